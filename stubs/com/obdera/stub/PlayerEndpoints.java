/*
 * Stand-in part, not part of the app: the protected media stream the player reads through its
 * local decoding proxy (com.obdera.encode.DecodeServer). GET /sec/<cwid>/<lectureId>.mp4|.mp3
 * answers the lecture's media file (EduServer.mp4) encoded with the app's own media codec
 * (com.obdera.encode.Encode) for the device id the proxy sends in the DeviceID header, so only that
 * device can play it. The play address (/mobile/getSingleIp.do) and the lecture notes (type 6) are
 * EduServer's. Wiring: PlayerEndpoints.register(http, data) after EduServer creates its HttpServer.
 */
package com.obdera.stub;

import com.obdera.encode.Encode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class PlayerEndpoints {

    public static final String SECURE_PREFIX = "/sec/";

    /** Adds /sec/ to the stand-in; data is the root of stubs/edu-data.xml. */
    public static void register(HttpServer http, final Element data) {
        http.createContext(SECURE_PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = null;
                int status = 404;
                String device = ex.getRequestHeaders().getFirst("DeviceID");
                Element lecture = lecture(data, ex.getRequestURI().getPath());
                if (lecture != null && (device == null || device.isEmpty())) {
                    status = 403;
                } else if (lecture != null) {
                    body = encode(EduServer.mp4(lecture), device);
                    status = 200;
                }
                ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/octet-stream" : "text/plain");
                ex.sendResponseHeaders(status, body == null ? -1 : body.length);
                OutputStream out = ex.getResponseBody();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
        });
    }

    /** /sec/<cwid>/<lectureId>.mp4 or .mp3 -> the lecture element, or null. */
    static Element lecture(Element data, String path) {
        String[] parts = path.substring(SECURE_PREFIX.length()).split("/");
        if (parts.length != 2 || !(parts[1].endsWith(".mp4") || parts[1].endsWith(".mp3"))) {
            return null;
        }
        Element course = EduServer.first(data, "course", "cwid", parts[0]);
        return course == null ? null
                : EduServer.first(course, "lecture", "id", parts[1].substring(0, parts[1].length() - 4));
    }

    /** The app's codec works on files: encode a temporary copy for the device. */
    static byte[] encode(byte[] plain, String deviceId) throws IOException {
        File tmp = File.createTempFile("sec", ".mp4");
        try {
            Files.write(tmp.toPath(), plain);
            if (Encode.Encodefile4self(tmp.getPath(), deviceId) != 0) {
                throw new IOException("encode failed");
            }
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }
}
