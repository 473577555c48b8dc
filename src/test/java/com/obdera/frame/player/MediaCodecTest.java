package com.obdera.frame.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.obdera.encode.DecodeServer;
import com.obdera.encode.Encode;
import com.obdera.lib.crypto.FileCrypto;
import com.obdera.stub.EduServer;
import com.obdera.stub.PlayerEndpoints;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaCodecTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] sample() {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7 % 256);
        }
        return data;
    }

    @Test
    public void encodedFilePlaysBackOnlyWithItsDeviceId() throws Exception {
        byte[] plain = sample();
        File video = tmp.newFile("videofile.mp4");
        Files.write(video.toPath(), plain);
        assertEquals(0, Encode.Encodefile4self(video.getPath(), "device-A"));
        assertEquals(1, Encode.isEncode(video.getPath()));
        assertEquals(-2, Encode.Decodefile(video.getPath(), "device-B"));
        assertEquals(0, Encode.Decodefile(video.getPath(), "device-A"));
        assertArrayEquals(plain, Files.readAllBytes(video.toPath()));

        File dat = tmp.newFile("videofile.dat");
        FileCrypto.encrypt(video, new RandomAccessFile(dat, "rw"), "device-A");
        File out = tmp.newFile("out.mp4");
        try {
            FileCrypto.decrypt(dat, new RandomAccessFile(out, "rwd"), "device-B");
            fail("decrypted with another device id");
        } catch (BadPaddingException expected) {
        }
        FileCrypto.decrypt(dat, new RandomAccessFile(out, "rwd"), "device-A");
        assertArrayEquals(plain, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void decodeServerServesDecodedRanges() throws Exception {
        DecodeServer server = new DecodeServer(RuntimeEnvironment.getApplication());
        HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try {
            // a local file encoded for the device
            byte[] plain = sample();
            File video = tmp.newFile("videofile.mp4");
            Files.write(video.toPath(), plain);
            Encode.Encodefile4self(video.getPath(), "device-A");
            server.setOnline(false);
            server.setKey("device-A");
            server.start();
            assertArrayEquals(Arrays.copyOfRange(plain, 1000, 1100),
                    get("http://127.0.0.1:11211" + video.getPath(), "bytes=1000-1099", 206));
            server.setKey("device-B");
            get("http://127.0.0.1:11211" + video.getPath(), "bytes=1000-1099", 403);

            // the stand-in's protected stream, fetched for the device and decoded on the way
            Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("stubs/edu-data.xml")).getDocumentElement();
            PlayerEndpoints.register(media, data);
            media.start();
            server.setOnline(true);
            server.setHost("127.0.0.1:" + media.getAddress().getPort());
            EduServer.start();
            byte[] mp4 = get("http://127.0.0.1/media/7-88/880101.mp4", null, 200);
            assertArrayEquals(Arrays.copyOfRange(mp4, 8, mp4.length),
                    get("http://127.0.0.1:11211/ssec/7-88/880101.mp4", "bytes=8-", 206));
        } finally {
            server.stop();
            media.stop(0);
        }
    }

    private static byte[] get(String url, String range, int status) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        assertEquals(status, conn.getResponseCode());
        if (status >= 300) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        byte[] buf = new byte[4096];
        int r;
        while ((r = in.read(buf)) > 0) {
            out.write(buf, 0, r);
        }
        in.close();
        return out.toByteArray();
    }
}
