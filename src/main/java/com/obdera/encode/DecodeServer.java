/*
 * A small HTTP server on the loopback address that serves encrypted video as plain video/mp4. Each
 * accepted connection gets its own thread, which reads one request line and its headers, opens the
 * source, checks it with Encode.Decoder and writes the requested byte range through the decoder.
 * The online flag, read per request, picks the source: a remote file fetched over HTTP from host,
 * or a local file named by the path. host, key and online are volatile, so setters take effect
 * from the next request; every reply closes its connection.
 */
package com.obdera.encode;

import android.content.Context;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 本地解密代理，监听127.0.0.1:11211。
 * <p>
 * 在线：/ssec/xxx 转发到 http://host/sec/xxx（请求头DeviceID带上密钥），边读边解密；
 * 本地：路径即本地加密文件路径，用setKey的密钥解密。两种都支持Range请求。
 */
public class DecodeServer {

    public static final int PORT = 11211;

    private volatile boolean online;
    private volatile String host = "";
    /**
     * Starts as the device id. It is sent as the DeviceID header when online and given to
     * Decoder.open for both sources.
     */
    private volatile String key;
    private ServerSocket serverSocket;

    public DecodeServer(Context context) {
        key = DeviceUtil.getDeviceId(context);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 已启动时只沿用新的设置
     */
    public synchronized void start() {
        // A second start keeps the running socket; setters need no restart because each request
        // reads the fields anew.
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(PORT, 16, InetAddress.getByName("127.0.0.1"));
            serverSocket.setReuseAddress(true);
        } catch (IOException e) {
            Logger.e("DecodeServer", "start failed " + e);
            serverSocket = null;
            return;
        }
        // The loop keeps its own reference, so stop clearing the field does not touch it. Closing
        // the socket makes accept throw, which ends the loop.
        final ServerSocket socket = serverSocket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "DecodeServer-client").start();
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }, "DecodeServer");
        // Daemon, so this loop never keeps the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so that a later start can bind again.
            serverSocket = null;
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            String line = reader.readLine();
            // A connection that sends nothing gives no parts and is answered 400.
            String[] request = line == null ? new String[0] : line.split(" ");
            long from = 0, to = -1;
            boolean ranged = false;
            // Headers are read up to the blank line; only Range is used, matched in any letter
            // case.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("range:") && line.contains("bytes=")) {
                    // Split with limit -1 keeps an empty end part. bytes=100-199 gives from 100
                    // and to 199; bytes=100- gives to -1, which is read below as the end of the
                    // data.
                    String[] range = line.substring(line.indexOf("bytes=") + 6).trim().split("-", -1);
                    ranged = true;
                    from = range[0].length() > 0 ? Long.parseLong(range[0]) : 0;
                    to = range.length > 1 && range[1].length() > 0 ? Long.parseLong(range[1]) : -1;
                }
            }
            if (request.length < 2) {
                status(out, "400 Bad Request");
            } else {
                InputStream in = null;
                HttpURLConnection conn = null;
                long length;
                if (online) {
                    String path = request[1];
                    // /ssec/a.mp4 is fetched as /sec/a.mp4; other paths are fetched unchanged.
                    if (path.startsWith("/ssec")) {
                        path = "/sec" + path.substring(5);
                    }
                    conn = (HttpURLConnection) new URL("http://" + host + path).openConnection();
                    conn.setRequestProperty("DeviceID", key);
                    // Any upstream status other than 200 is passed on as it is, with no body.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        status(out, conn.getResponseCode() + " Upstream");
                        conn.disconnect();
                        // status has already flushed, so closing the socket here loses nothing.
                        client.close();
                        return;
                    }
                    in = new BufferedInputStream(conn.getInputStream());
                    // The plain length is the sent length less Encode.HEADER_LENGTH.
                    // getContentLength returns -1 when the length is unknown, which makes this
                    // negative.
                    length = conn.getContentLength() - Encode.HEADER_LENGTH;
                } else {
                    String path = request[1];
                    // The query is dropped, then the raw path is tried before its URL-decoded
                    // form, so a path sent with %20 still finds a file whose name has a space.
                    if (path.contains("?")) {
                        path = path.substring(0, path.indexOf('?'));
                    }
                    File file = new File(path);
                    if (!file.isFile()) {
                        file = new File(URLDecoder.decode(path, "UTF-8"));
                    }
                    if (!file.isFile()) {
                        status(out, "404 Not Found");
                        client.close();
                        return;
                    }
                    in = new BufferedInputStream(new FileInputStream(file));
                    length = file.length() - Encode.HEADER_LENGTH;
                }
                try {
                    // A null decoder from open is answered 403 with no body.
                    Encode.Decoder decoder = Encode.Decoder.open(in, key);
                    if (decoder == null) {
                        status(out, "403 Forbidden");
                    } else {
                        // An open or too-large end is clamped to the last byte: with length 1000,
                        // bytes=200- gives to 999.
                        if (to < 0 || to >= length) {
                            to = length - 1;
                        }
                        // With length 1000, bytes=1200- gives from 1200, past to 999, and so a
                        // 416. When length is 0 or less this test is skipped.
                        if (from > to && length > 0) {
                            status(out, "416 Range Not Satisfiable");
                        } else {
                            // Inclusive size: 200 to 999 is 800 bytes. When to falls below from
                            // for an empty length, the count is 0.
                            long count = Math.max(0, to - from + 1);
                            StringBuilder head = new StringBuilder();
                            // 206 only when the client sent Range; without one, from is 0 and the
                            // whole plain file is sent with 200.
                            head.append(ranged ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
                            head.append("Content-Type: video/mp4\r\n");
                            head.append("Accept-Ranges: bytes\r\n");
                            if (ranged) {
                                head.append("Content-Range: bytes ").append(from).append('-').append(to)
                                        .append('/').append(length).append("\r\n");
                            }
                            head.append("Content-Length: ").append(count).append("\r\n");
                            head.append("Connection: close\r\n\r\n");
                            out.write(head.toString().getBytes("UTF-8"));
                            // HEAD gets the same headers, Content-Length included, and no body.
                            if (!"HEAD".equals(request[0])) {
                                long skipped = 0;
                                // skip may move fewer bytes than asked, so it repeats until from
                                // is reached; a zero return stops it early.
                                while (skipped < from) {
                                    long s = in.skip(from - skipped);
                                    if (s <= 0) {
                                        break;
                                    }
                                    skipped += s;
                                }
                                decoder.copy(in, out, from, count);
                            }
                        }
                    }
                } finally {
                    // Runs even when decoding throws, so the source and the upstream connection
                    // are released. The exception then reaches the outer handler, which closes the
                    // client.
                    in.close();
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            out.flush();
            client.close();
        } catch (IOException e) {
            // I/O failures, including a failed upstream connect, are logged and the socket is
            // closed, so the player sees the connection end.
            Logger.e("DecodeServer", e.toString());
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void status(OutputStream out, String status) throws IOException {
        // Shared by every error reply: a status line, zero Content-Length and Connection: close,
        // flushed at once because the caller closes the socket soon after.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }
}
