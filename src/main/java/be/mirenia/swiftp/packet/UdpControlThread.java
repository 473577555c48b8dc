/*
 * Receives UDP datagrams from a PC client, dispatches each one by its type and answers on the same
 * socket to the sender's address and port. A type 0 login with a matching captcha and uid
 * broadcasts the start action and binds the session to the sender's address. After that,
 * heartbeat, disconnect and upload packets (types 1 to 4) are accepted only from that address.
 * Results reach the UI through the Handler. shutdown ends the loop, closes the socket, broadcasts
 * the stop action and unregisters the receiver. run returns at once when no socket has been set.
 */
package be.mirenia.swiftp.packet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

// Listens for UDP control packets from the PC client and starts/stops the FTP server accordingly
public class UdpControlThread extends Thread {

    private static final String TAG = UdpControlThread.class.getSimpleName();
    private Handler handler;

    /** Keeps the receive loop going while true */
    public boolean running;
    private DatagramSocket socket;
    private int remotePort;
    private String serverName;
    public String expectedCaptcha;
    /**
     * Besides the login check, FtpSettings.getUsername reads this static as its default user name.
     */
    public static String expectedUid;

    /**
     * True only after a successful login. Together with clientAddress it gates every packet type
     * other than 0, and shutdown resets it.
     */
    public boolean connected;

    /** Address of the PC client that completed the login */
    private InetAddress clientAddress;

    /**
     * Used as the body of the login reply and as the default password in FtpSettings.getPassword,
     * so both always share one value.
     */
    public static String defaultPayload = "";

    /**
     * Overwritten on every received datagram, so these fields only describe the latest one.
     */
    private int packetType;
    private int packetLength;
    private Context context;
    private BroadcastReceiver actionReceiver;

    private void unregisterActions() {
        Logger.debug(TAG, "取消注册 FTPServer actions");
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must pair with exactly one registration.
        context.unregisterReceiver(this.actionReceiver);
    }

    private void startFtpServer() {
        // Only broadcasts the action. The server is started by whichever receiver handles it, so
        // this can return before the server is running.
        Intent intent = new Intent("be.mirenia.swiftp.ACTION_START_FTPSERVER");
        context.sendBroadcast(intent);
    }

    private void stopFtpServer() {
        Intent intent = new Intent("be.mirenia.swiftp.ACTION_STOP_FTPSERVER");
        context.sendBroadcast(intent);
    }

    @Override
    public void run() {
        if (socket == null) {
            return;
        }
        while (running) {
            Logger.info(TAG, "serverSocket is running");
            try {
                // A fresh 256-byte buffer is made for each datagram; DatagramSocket.receive
                // truncates longer datagrams to 256 bytes. receive blocks until data arrives or
                // shutdown closes the socket.
                byte[] buf = new byte[256];
                // 创建一个DatagramPacket
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                // 接收客户端数据
                socket.receive(packet);
                Logger.info(TAG, "准备接收数据...");
                // 获取地址
                InetAddress address = packet.getAddress();
                // 获取端口
                remotePort = packet.getPort();
                // 接收到数据的大小
                packetLength = packet.getLength();
                // Zero-length datagrams are skipped. The text is decoded with the platform default
                // charset before it is parsed.
                if (packetLength > 0) {
                    // 获取到客户端发送的数据
                    String info = new String(packet.getData(), 0, packetLength);
                    Logger.info(TAG, "接收到数据Received Data:" + info);
                    Logger.info(TAG, "接收到数据长度Length:" + packetLength);
                    Logger.info(TAG, "数据的Offset:" + packet.getOffset());
                    Logger.info(TAG, "接收端口Port:" + remotePort);
                    Logger.info(TAG, "接收地址Address:" + address);
                    // 解析数据包数据
                    packetType = PacketParser.parseType(info);
                    // PacketParser.parseType returns a negative type for a datagram it cannot
                    // parse, and such a datagram is dropped without a reply.
                    if (packetType < 0) {
                        Logger.error(TAG, "解析包数据出错");
                        continue;
                    }
                    // Before login only type 0 gets through. Any other type must come from the
                    // address that logged in, so a heartbeat from a second PC is ignored even
                    // while connected. Only the address is compared, not the port.
                    if (packetType != 0 && (!connected || address == null || !address.equals(clientAddress))) {
                        Logger.error(TAG, "未登录的客户端数据包，忽略");
                        continue;
                    }
                    switch (packetType) {
                        case 0:
                            Logger.info(TAG, "广播包类型");

                            LoginPacket loginPacket = new LoginPacket();
                            loginPacket.decode(info);

                            String captcha = loginPacket.getCaptcha();
                            String uid = loginPacket.getUid();
                            // A mismatch on either field drops the login silently: there is no
                            // reply and no server start, and connected keeps its previous value.
                            if (!expectedCaptcha.equals(captcha) || !expectedUid.equals(uid)) {
                                break;
                            }
                            Logger.info(TAG, "连接成功，正在启动FTPServer");
                            // The start broadcast and the reply come before the address is
                            // recorded. A later matching login from another host replaces
                            // clientAddress.
                            startFtpServer();
                            sendPacket(loginPacket.encode(defaultPayload), address, remotePort);
                            clientAddress = address;
                            connected = true;
                            break;
                        case 1:
                            Logger.info(TAG, "心跳包类型");
                            Packet heartbeatPacket = new HeartbeatPacket();
                            heartbeatPacket.decode(info);
                            // The reply carries the server name, or "1OK" when it is empty, and
                            // the decoded heartbeat payload goes to the handler as message 1.
                            sendPacket(heartbeatPacket.encode(serverName), address, remotePort);
                            handler.sendMessage(handler.obtainMessage(1, heartbeatPacket.getResult()));
                            break;
                        case 2:
                            Logger.info(TAG, "断开包类型");
                            // shutdown clears running, so the loop exits after this iteration;
                            // message 2 is sent only after the socket has been closed.
                            shutdown();
                            handler.sendEmptyMessage(2);
                            break;
                        case 3:
                            Logger.info(TAG, "开始上传课件包类型");
                            Packet uploadStartPacket = new UploadStartPacket();
                            uploadStartPacket.decode(info);

                            String returnResult = uploadStartPacket.getResult();

                            // Courseware that is already downloaded is answered with "3DOWNLOADED"
                            // and sends no handler message, so no transfer starts.
                            if (isDownloaded(returnResult)) {
                                Logger.info(TAG, "课件已下载，中断传输");
                                sendPacket(uploadStartPacket.encode("DOWNLOADED"), address, remotePort);
                                break;
                            }

                            // An empty download path is treated as lack of space: the reply is
                            // "3NOSPACE" and the handling stops.
                            if (StringUtil.isEmpty(com.obdera.frame.cwarepackage.download.DownloadStorage.getDownloadPath())) {
                                Logger.info(TAG, "空间不足，中断传输");
                                sendPacket(uploadStartPacket.encode("NOSPACE"), address, remotePort);
                                break;
                            }

                            // An empty argument encodes as "3OK", and the JSON payload then goes
                            // to the handler as message 3.
                            sendPacket(uploadStartPacket.encode(""), address, remotePort);

                            handler.sendMessage(handler.obtainMessage(3, returnResult));

                            break;
                        case 4:
                            Logger.info(TAG, "上传完成课件包类型");
                            Packet uploadDonePacket = new UploadDonePacket();
                            uploadDonePacket.decode(info);
                            sendPacket(uploadDonePacket.encode(""), address, remotePort);
                            // Upload completion also uses message 3, but it carries the absolute
                            // chroot path from UploadDonePacket.getResult instead of anything
                            // taken from the client's packet.
                            handler.sendMessage(handler.obtainMessage(3,
                                    uploadDonePacket.getResult()));
                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                // Every exception is logged and the loop checks running again, so one bad datagram
                // does not end the thread. This includes the exception receive throws once
                // shutdown closes the socket.
                Logger.error(TAG, "Exception: " + e);
                e.printStackTrace();
            }
        }
    }

    // 课件是否已经在送课终端下载
    private boolean isDownloaded(String payload) {
        String cWareID;
        String cVideoID;
        try {
            // Invalid JSON, or a missing "CWareID" or "VideoID" key, throws JSONException and
            // counts as not downloaded.
            JSONObject json = new JSONObject(payload);
            cWareID = json.getString("CWareID");
            cVideoID = json.getString("VideoID");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if (StringUtil.isEmpty(cWareID) || StringUtil.isEmpty(cVideoID)) {
            return false;
        }
        // VideoID is matched against the table's _id column. Only the first matching row counts,
        // and it means downloaded only when isDownload reads exactly "1".
        String sql = "select isDownload from download where  CwareID = ? and _id = ?";
        String[] vars = {cWareID, cVideoID};
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, vars);
        boolean isDownloaded = false;
        if (cursor.moveToNext()) {
            String isDownloadWare = cursor.getString(0);
            isDownloaded = "1".equals(isDownloadWare);
        }
        cursor.close();
        return isDownloaded;
    }

    private void sendPacket(byte[] bytes, InetAddress address, int port) {
        // Null or empty payloads are not sent. Send failures are printed and swallowed, so callers
        // never learn whether the reply left.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
        try {
            socket.send(packet);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Logger.info(TAG, "向PC客户端发送消息：" + bytes.toString());
    }

    /** Stops the receive loop, closes the socket, stops the FTP server and unregisters the receiver. */
    public void shutdown() {
        // The flags are cleared before the socket is closed, so the receive call that the close
        // unblocks fails inside a loop that then exits. The stop broadcast and unregistering come
        // last.
        running = false;
        connected = false;
        clientAddress = null;
        if (socket != null) {
            socket.disconnect();
            socket.close();
        }
        socket = null;
        stopFtpServer();
        unregisterActions();
    }
}
