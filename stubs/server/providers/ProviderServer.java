/*
 * Working replacement of the four servers that FullScreenStreamingService asks for a video's title
 * and thumbnail, which can't be had here: the YouTube Data API (www.googleapis.com), the
 * Dailymotion API (api.dailymotion.com), Vimeo's player config (player.vimeo.com) and Facebook's
 * video pages (www.facebook.com). One HTTPS server on 127.0.0.1:443 answers by the Host header and
 * the path, from the videos in videos.tsv beside this file. The test JVM's hosts file and trust
 * store (pom.xml's argLine) point the app's fixed URLs at it; its key is the trust store's.
 */
package providers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProviderServer {

    private final HttpsServer server;
    /** "provider/id" to {title, thumbnail}. */
    private final Map<String, String[]> videos = new HashMap<>();

    public ProviderServer() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/server/videos.tsv"))) {
            String[] f = line.split("\t");
            if (!line.startsWith("#")) videos.put(f[0] + "/" + f[1], new String[]{f[2], f[3]});
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        List<String> path = Arrays.asList(exchange.getRequestURI().getPath().split("/"));
        String provider = null, id = null;
        switch (host) {
            case "www.googleapis.com":
                provider = "youtube";
                id = query.replaceFirst("^(.*&)?id=([^&]*).*$", "$2");
                break;
            case "api.dailymotion.com":
            case "player.vimeo.com":
                provider = host.equals("player.vimeo.com") ? "vimeo" : "dailymotion";
                id = after(path, "video");
                break;
            case "www.facebook.com":
                provider = "facebook";
                id = after(path, "videos");
                break;
        }
        String[] video = videos.get(provider + "/" + id);
        String body;
        int status = 200;
        if ("youtube".equals(provider)) {
            // The Data API answers an unknown id with an empty list.
            body = "{\"items\":[" + (video == null ? "" : "{\"id\":" + quote(id) + ",\"snippet\":{\"title\":" + quote(video[0]) + "}}") + "]}";
        } else if (video == null) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        } else if (provider.equals("dailymotion")) {
            body = "{\"id\":" + quote(id) + ",\"title\":" + quote(video[0]) + "}";
        } else if (provider.equals("vimeo")) {
            body = "{\"video\":{\"id\":" + quote(id) + ",\"title\":" + quote(video[0]) + ",\"thumbs\":{\"640\":" + quote(video[1]) + "}}}";
        } else {
            body = "<!DOCTYPE html><html><head><title>" + video[0].replace("&", "&amp;").replace("<", "&lt;")
                    + "</title></head><body></body></html>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String after(List<String> path, String segment) {
        int i = path.indexOf(segment);
        return i >= 0 && i + 1 < path.size() ? path.get(i + 1) : null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
