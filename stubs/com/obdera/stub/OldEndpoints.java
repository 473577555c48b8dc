/*
 * Stand-in part, not part of the app: the other version's region list address that ui.SplashCity
 * asks, http://edu-api.example/MobileApi/CreatXML/, answering the region list of stubs/edu-data.xml
 * in the same XML as EduServer's /edu_flat/login/view.do?op=CreatXML (areas, regions, login types
 * with their fields, data APIs); and the point key of that version's player (player.Player, its
 * question request: Pkey = md5("YOUR_POINT_KEY_SALT" + Ptime)), which EduServer's questions accept too.
 * Wiring: OldEndpoints.register(http, data) after EduServer creates its HttpServer.
 */
package com.obdera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class OldEndpoints {

    public static final String REGION_PATH = "/MobileApi/CreatXML/";

    public static void register(HttpServer http, final Element data) {
        http.createContext(REGION_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + EduServer.regions(data)).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    /** The old player's point key (HashUtil.hash = the app's DigestUtil.md5). */
    static boolean pointKeyOk(String pkey, String ptime) {
        return pkey.equals(com.obdera.lib.crypto.DigestUtil.md5("YOUR_POINT_KEY_SALT" + ptime));
    }
}
