/*
 * Serves only the PUT route above, using the JDK's HttpsServer and a PKCS12 key store. handle
 * answers 400 for another method, another path or a body without pnsId, and compares the
 * Authorization header with Basic of client ID and password. It stores the new ID before comparing
 * it with the one it replaced, so both 200 and 304 leave the new ID in pnsIds.
 */
package ups;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the UPS server, which is outside this project: an HTTPS server on this machine
 * for PUT /ups/v1/tenants/{tenant}/clients/{client}/pns with a JSON body {"pnsId": ...}. It keeps
 * the last push ID of each tenant and client and answers 200 with {"profileName": ...} for a new
 * or changed ID, 304 for an unchanged one and 401 for wrong credentials.
 * Run: java stubs/ups/UpsStandIn.java PORT KEYSTORE STOREPASS CLIENT:PASSWORD:PROFILE...
 */
public final class UpsStandIn {
    private static final Pattern PATH = Pattern.compile("/ups/v1/tenants/([^/]+)/clients/([^/]+)/pns");
    private static final Pattern PNS_ID = Pattern.compile("\"pnsId\"\\s*:\\s*\"([^\"]*)\"");

    /** Client ID to {password, profile name}, given at the start. */
    private final Map<String, String[]> clients;
    /** "tenant/client" to the last push ID registered. */
    public final Map<String, String> pnsIds = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public UpsStandIn(int port, String keyStore, String storePass, Map<String, String[]> clients) throws IOException, GeneralSecurityException {
        this.clients = clients;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, storePass.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, storePass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ups/v1/tenants/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher pnsId = PNS_ID.matcher(body);
        if (!"PUT".equals(exchange.getRequestMethod()) || !path.matches() || !pnsId.find()) {
            answer(exchange, 400, null);
            return;
        }
        String[] client = clients.get(path.group(2));
        String basic = "Basic " + Base64.getEncoder().encodeToString((path.group(2) + ":" + (client == null ? "" : client[0])).getBytes(StandardCharsets.UTF_8));
        if (client == null || !basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, null);
        } else if (pnsId.group(1).equals(pnsIds.put(path.group(1) + "/" + path.group(2), pnsId.group(1)))) {
            answer(exchange, 304, null);
        } else {
            answer(exchange, 200, "{\"profileName\": \"" + client[1] + "\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String[]> clients = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            String[] client = args[i].split(":", 3);
            clients.put(client[0], new String[]{client[1], client[2]});
        }
        new UpsStandIn(Integer.parseInt(args[0]), args[1], args[2], clients);
        System.out.println("UPS stand-in listening on port " + args[0]);
    }
}
