package com.tortetec;

import android.os.Handler;
import android.util.Log;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * The dashcam's commands (GET /?custom=1&cmd=C, answered by a Function XML) and its notification
 * link (TCP port 3333 on the device's host, a Function XML for each status).
 */
public class NVTKitModel {
    private static final String TAG = NVTKitModel.class.getSimpleName();
    private static final int NOTIFY_PORT = 3333;
    private static Handler wifiEventHandler;
    private static Socket notifySocket;

    public static String commandUrl(String cmd) {
        return "http://" + Util.getDeviceIP() + "/?custom=1&cmd=" + cmd;
    }

    /**
     * Sends a request and returns the reply's body, or null when the device does not answer.
     */
    public static String customFunctionForCommand(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, url + ": " + e);
            return null;
        }
    }

    /**
     * The Value of the command's reply, "" when there is none.
     */
    public static String customCommand(String cmd) {
        String xml = customFunctionForCommand(commandUrl(cmd));
        String value = xml == null ? null : ParseResult.tag(xml, "Value");
        return value == null ? "" : value;
    }

    public static String qryCardStatus() {
        return customCommand("3024");
    }

    /**
     * Switches the device's mode (2 playback, 1 movie): "success", else the reply's status.
     */
    public static String changeMode(int mode) {
        String status = status(customFunctionForCommand(commandUrl("3001") + "&par=" + mode));
        return "0".equals(status) ? "success" : status;
    }

    /**
     * Switches the device's mode without waiting for the reply.
     */
    public static void setPlayMode(final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                changeMode(mode);
            }
        }).start();
    }

    /**
     * Formats the TF card: the reply, or "" when it failed.
     */
    public static String devFormatStorage(String par) {
        String xml = customFunctionForCommand(commandUrl("3010") + "&par=" + par);
        return "0".equals(status(xml)) ? xml : "";
    }

    /**
     * The Status of a command's reply, or null when there was no reply.
     */
    static String status(String xml) {
        return xml == null ? null : ParseResult.tag(xml, "Status");
    }

    /**
     * Hands each device notification's status to handler as msg.obj; "-1001" when the link cannot
     * be made, "-1002" when it drops.
     */
    public static synchronized void setWifiEventListener(Handler handler) {
        removeWifiEventListener();
        wifiEventHandler = handler;
        final Socket socket = new Socket();
        notifySocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(Util.getDeviceIP().split(":")[0], NOTIFY_PORT), 5000);
                } catch (IOException e) {
                    post(socket, "-1001");
                    return;
                }
                try (Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8")) {
                    StringBuilder xml = new StringBuilder();
                    for (int c; (c = in.read()) != -1; ) {
                        xml.append((char) c);
                        if (xml.indexOf("</Function>") >= 0) {
                            post(socket, status(xml.toString()));
                            xml.setLength(0);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "notification link: " + e);
                }
                post(socket, "-1002");
            }
        }).start();
    }

    /**
     * Only the link that is still open reports; one that was removed stays quiet.
     */
    private static synchronized void post(Socket socket, String status) {
        if (socket == notifySocket && wifiEventHandler != null) {
            wifiEventHandler.obtainMessage(0, status).sendToTarget();
        }
    }

    public static synchronized void removeWifiEventListener() {
        wifiEventHandler = null;
        if (notifySocket != null) {
            try {
                notifySocket.close();
            } catch (IOException ignored) {
            }
            notifySocket = null;
        }
    }
}
