// Stand-in for the check API (api.example) and the stats service (stats.example), servers that can't be had here:
// one HTTPS server on 127.0.0.1:443, its key pair made by keytool at build time (build-res.sh); stubs/hosts points both
// names at it. Started by the tests, or alone: see README.md.
package example;

import com.bravinia.antiplagiat.MainFragment;
import com.bravinia.antiplagiat.TextJson;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public static final String RESULT_URL = "https://api.example/antiplagiat/result/";
    // received checks in order, check N at index N - 1; uniqueness in percent by result URL; stats hits as "path size";
    // result URLs polled once: a check is queued (an empty answer) until its first poll
    public static final List<TextJson> checks = new ArrayList<>();
    private static final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private static final Set<String> polled = ConcurrentHashMap.newKeySet();
    public static final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("api.example and stats.example on https://127.0.0.1:443");
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String type = "application/json; charset=utf-8";
        String answer = "";
        int code = 200;
        if (exchange.getRequestHeaders().getFirst("Host").startsWith("stats.example")) {
            String hit = path + " " + param(query, "size");
            hits.add(hit);
            System.out.println("stats hit: " + hit);
        } else if (path.equals("/antiplagiat/post")) {
            answer = post(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else if (path.equals("/antiplagiat/get")) {
            String url = param(query, "url");
            boolean ok = url != null && scores.containsKey(url) && MainFragment.md5(url + MainFragment.API_KEY).equals(param(query, "api_key"));
            answer = ok && polled.add(url) ? "" : "{\"status\":\"" + (ok ? "success" : "error") + "\"}";
        } else if (scores.containsKey("https://api.example" + path)) {
            type = "text/html; charset=utf-8";
            answer = "<html><body><h1>Уникальность: " + scores.get("https://api.example" + path) + "%</h1></body></html>";
        } else {
            code = 404;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String post(String json) {
        TextJson check = new Gson().fromJson(json, TextJson.class);
        TextJson answer = new TextJson();
        answer.status = "error";
        if (check.text != null && MainFragment.md5(check.text + MainFragment.API_KEY).equals(check.api_key)
                && (check.oplata == null || MainFragment.md5("1" + MainFragment.API_KEY).equals(check.oplata))) {
            synchronized (checks) {
                int uniqueness = uniqueness(check.text);
                checks.add(check);
                answer.status = "success";
                answer.url = RESULT_URL + checks.size();
                if (uniqueness >= 0) {
                    scores.put(answer.url, uniqueness);
                }
            }
        }
        return new Gson().toJson(answer);
    }

    // share of the text's word triples found in no text checked before it, in percent; -1 (the check fails) with none
    private static int uniqueness(String text) {
        Set<String> triples = triples(text);
        int all = triples.size();
        for (TextJson check : checks) {
            triples.removeAll(triples(check.text));
        }
        return all == 0 ? -1 : 100 * triples.size() / all;
    }

    private static Set<String> triples(String text) {
        String[] words = text.toLowerCase().split("[^\\p{L}\\p{N}]+");
        Set<String> triples = new HashSet<>();
        for (int i = 0; i + 2 < words.length; i++) {
            triples.add(words[i] + " " + words[i + 1] + " " + words[i + 2]);
        }
        return triples;
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
