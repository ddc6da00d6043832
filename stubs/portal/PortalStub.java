/*
 * Stand-in for the company portal's web service CustSignUp.asmx, which cannot be had here.
 * A small HTTPS server on this machine that does its work for real: CustSignUps stores or
 * updates a customer by email and "mails" a fresh one-time code (prints it and keeps it in
 * mailedCodes), VerificationCode answers the customer's id for the code last mailed, else "DONE".
 * It serves the certificate in stubs/localhost.p12, whose copy is the app's res/raw keystore.
 * Start it alone from the project root: java stubs/portal/PortalStub.java [port]
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalStub {
    public record Customer(String id, String name, String company, String mobile) {}

    /** Customers by email. */
    public static final Map<String, Customer> customers = new ConcurrentHashMap<>();
    /** The one-time code last mailed to each email. */
    public static final Map<String, String> mailedCodes = new ConcurrentHashMap<>();

    private static final char[] PASSWORD = "KEYSTORE_PASSWORD".toCharArray();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        start(port);
        System.out.println("Portal stand-in at https://localhost:" + port + "/");
    }

    /** Starts the server on localhost; port 0 takes a free one. */
    public static HttpsServer start(int port) throws Exception {
        return start(port, "stubs/localhost.p12");
    }

    /** Starts the server with another PKCS12 key of the same password. */
    public static HttpsServer start(int port, String keyFile) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/CustSignUp.asmx/", PortalStub::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        if (path.equals("/CustSignUp.asmx/CustSignUps")) {
            body = signUp(query.get("email"), query.get("companyname"), query.get("name"), query.get("mobileno"));
        } else if (path.equals("/CustSignUp.asmx/VerificationCode")) {
            String email = query.getOrDefault("email", "");
            Customer customer = customers.get(email);
            String code = mailedCodes.get(email);
            body = customer != null && code != null && code.equals(query.get("optcode")) ? customer.id() : "DONE";
        } else {
            status = 404;
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized String signUp(String email, String company, String name, String mobile) {
        if (isBlank(name) || isBlank(company) || email == null || !EMAIL.matcher(email).matches()) {
            return "0";
        }
        Customer old = customers.get(email);
        String id = old != null ? old.id() : String.valueOf(customers.size() + 1);
        customers.put(email, new Customer(id, name, company, mobile == null ? "" : mobile));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        mailedCodes.put(email, code);
        System.out.println("Mail to " + email + ": your one-time code is " + code);
        return "1";
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
