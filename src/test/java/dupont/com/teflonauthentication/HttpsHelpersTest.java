/*
 * Checks JArraty, JsonParser and SharedVariables.fromHtml against real HTTPS replies from a
 * PortalStub server on a free port, with two extra paths that serve fixed bodies. Before each test
 * the JVM-wide default socket factory of HttpsURLConnection is swapped for one that trusts the
 * certificate in stubs/localhost.p12; after it the server is stopped and the earlier factory put
 * back.
 */
package dupont.com.teflonauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.sun.net.httpserver.HttpsServer;

import dupont.com.teflonauthentication.httptasks.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalStub;

/** JArraty, JsonParser and fromHtml against a server on localhost that the device trusts. */
@RunWith(RobolectricTestRunner.class)
public class HttpsHelpersTest {
    /**
     * Holds a newline so the tests can see which helpers join the body's lines.
     */
    private static final String ARRAY = "[{\"id\":1},\n{\"id\":2}]";
    /**
     * Captured before startServer changes the default, so stopServer can restore it for other
     * tests in the same JVM.
     */
    private final SSLSocketFactory platformDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
    private HttpsServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            // The same store and password PortalStub serves from, used here only as trust
            // material.
            trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No key managers: the client presents no certificate and trusts only the store's entries.
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        server = PortalStub.start(0);
        base = "https://localhost:" + server.getAddress().getPort() + "/";
        serve("array", ARRAY);
        serve("text", "not an array");
    }

    private void serve(String path, String body) {
        server.createContext("/" + path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(platformDefault);
    }

    @Test
    public void jsaAndGetFromUrlParseTheArray() throws Exception {
        for (JSONArray array : new JSONArray[] {new JArraty().JSA(base + "array"), new JsonParser().getFromURL(base + "array")}) {
            assertEquals(2, array.length());
            assertEquals(2, array.getJSONObject(1).getInt("id"));
        }
    }

    @Test
    public void jsa1AndGetJsonGiveTheBodyWithLinesJoined() throws Exception {
        // The expected text is the body with its newline removed and nothing put in its place.
        assertEquals(ARRAY.replace("\n", ""), new JArraty().JSA1(base + "array"));
        assertEquals(ARRAY.replace("\n", ""), new JsonParser().getJSON(base + "array"));
    }

    @Test
    public void failuresGiveTheResultsTheCommentsGive() throws Exception {
        // A body that is not a JSON array yields an empty array from JSA.
        assertEquals(0, new JArraty().JSA(base + "text").length());
        JsonParser parser = new JsonParser();
        // A successful call first, so the null below shows that a failed parse does not hand back
        // the earlier result.
        parser.getFromURL(base + "array");
        assertNull(parser.getFromURL(base + "text"));
        // No context matches /missing, so the server answers 404; JSA1 then gives an empty string,
        // while getJSON gives text naming the path.
        assertEquals("", new JArraty().JSA1(base + "missing"));
        assertTrue(new JsonParser().getJSON(base + "missing").contains("/missing"));
    }

    @Test
    public void fromHtmlGivesStyledText() {
        // The bold tag becomes one BOLD StyleSpan over "Hi", chars 0 to 2, and the tags leave the
        // text.
        Spanned text = SharedVariables.fromHtml("<b>Hi</b> there");
        assertEquals("Hi there", text.toString());
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, text.getSpanStart(bold[0]));
        assertEquals(2, text.getSpanEnd(bold[0]));
    }
}
