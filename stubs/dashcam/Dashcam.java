/*
 * A plain stand-in for the Wi-Fi dashcam (a device, not rebuilt here), for trying the app and for
 * its tests. Run: java stubs/dashcam/Dashcam.java <root> <http-port>
 *
 * It answers the app's commands from the files under <root>: <root>/CARDV/{MOVIE,PHOTO,RO} is the
 * memory card (RO = locked files; no CARDV: no card), <root>/TF the TF card (none: no TF card).
 * It serves the card's files (with Range) and JPG thumbnails, listens on 127.0.0.1 only, prints
 * each request it serves, and sends each status typed on its standard input as a notification on
 * port 3333.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dashcam {
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    static final Pattern NAME_TIME = Pattern.compile("(\\d{4})_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})(\\d{2})");
    static final List<Socket> listeners = new ArrayList<>();
    static File root;

    public static void main(String[] args) throws Exception {
        root = new File(args[0]).getCanonicalFile();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(args[1])), 0);
        http.createContext("/", Dashcam::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ServerSocket notify = new ServerSocket(3333, 50, loopback);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = notify.accept();
                    synchronized (listeners) {
                        listeners.add(socket);
                    }
                    System.out.println("notification link from " + socket.getRemoteSocketAddress());
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.out.println("dashcam on " + loopback.getHostAddress() + ":" + args[1] + ", card " + root);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) sendNotification(line.trim());
        }
    }

    static void sendNotification(String status) {
        byte[] xml = (XML + "<Function><Cmd>3020</Cmd><Status>" + status + "</Status></Function>\n").getBytes(StandardCharsets.UTF_8);
        synchronized (listeners) {
            listeners.removeIf(socket -> {
                try {
                    socket.getOutputStream().write(xml);
                    socket.getOutputStream().flush();
                    return false;
                } catch (IOException e) {
                    return true;
                }
            });
        }
        System.out.println("notification " + status);
    }

    static void serve(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if ("/".equals(path) && "1".equals(query.get("custom"))) {
                reply(ex, 200, command(query.get("cmd"), query.get("par"), query.get("str")).getBytes(StandardCharsets.UTF_8), "text/xml");
            } else {
                serveFile(ex, new File(root, path), "4001".equals(query.get("cmd")));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    static String command(String cmd, String par, String str) throws IOException {
        File card = new File(root, "CARDV");
        File tf = new File(root, "TF");
        switch (String.valueOf(cmd)) {
            case "3015":
                return fileList(card);
            case "3024":
                return function(cmd, 0, card.isDirectory() ? "1" : "0");
            case "9947":
                return function(cmd, 0, tf.isDirectory() ? "1" : "0");
            case "3001":
                return function(cmd, 0, null);
            case "4003": {
                File file = devicePath(str);
                return function(cmd, file != null && file.isFile() && file.delete() ? 0 : -1, null);
            }
            case "3010":
                if (!tf.isDirectory() || !"1".equals(par)) return function(cmd, -1, null);
                for (File file : listFiles(tf)) file.delete();
                return function(cmd, 0, null);
            case "9948": {
                File source = new File(root, String.valueOf(str));
                if (!tf.isDirectory() || !source.isFile() || !source.getCanonicalPath().startsWith(root.getPath())) return function(cmd, -1, null);
                Files.copy(source.toPath(), new File(tf, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return function(cmd, 0, null);
            }
            case "9983":
                return function(cmd, 0, null);
            default:
                return function(cmd, -256, null);
        }
    }

    static String function(String cmd, int status, String value) {
        return XML + "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>"
                + (value == null ? "" : "<Value>" + value + "</Value>") + "</Function>";
    }

    static String fileList(File card) {
        StringBuilder xml = new StringBuilder(XML + "<LIST>");
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (String folder : new String[]{"MOVIE", "PHOTO", "RO"}) {
            for (File file : listFiles(new File(card, folder))) {
                Matcher m = NAME_TIME.matcher(file.getName());
                String time = m.find() ? m.group(1) + "/" + m.group(2) + "/" + m.group(3) + " " + m.group(4) + ":" + m.group(5) + ":" + m.group(6)
                        : format.format(new Date(file.lastModified()));
                xml.append("<ALLFile><File><NAME>").append(file.getName())
                        .append("</NAME><FPATH>A:\\CARDV\\").append(folder).append('\\').append(file.getName())
                        .append("</FPATH><SIZE>").append(file.length())
                        .append("</SIZE><TIMECODE>").append(file.lastModified() / 1000)
                        .append("</TIMECODE><TIME>").append(time)
                        .append("</TIME><ATTR>").append("RO".equals(folder) ? 33 : 32)
                        .append("</ATTR></File></ALLFile>");
            }
        }
        return xml.append("</LIST>").toString();
    }

    /** A:\CARDV\MOVIE\x.MP4 as a file under the root, or null when it lies elsewhere. */
    static File devicePath(String fpath) throws IOException {
        if (fpath == null || !fpath.startsWith("A:\\")) return null;
        File file = new File(root, fpath.substring(3).replace('\\', '/')).getCanonicalFile();
        return file.getPath().startsWith(root.getPath()) ? file : null;
    }

    static List<File> listFiles(File folder) {
        File[] files = folder.listFiles(File::isFile);
        if (files == null) return new ArrayList<>();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    static void serveFile(HttpExchange ex, File file, boolean thumbnail) throws IOException {
        file = file.getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath()) || !file.isFile() || (thumbnail && !file.getName().toUpperCase().endsWith(".JPG"))) {
            reply(ex, 404, new byte[0], "text/plain");
            return;
        }
        String type = file.getName().toUpperCase().endsWith(".JPG") ? "image/jpeg" : "video/mp4";
        if (thumbnail) {
            reply(ex, 200, Files.readAllBytes(file.toPath()), type);
            return;
        }
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) start = Math.min(Long.parseLong(range.substring(6, range.length() - 1)), file.length());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        long length = file.length() - start;
        ex.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
    }

    static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
