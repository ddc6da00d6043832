/*
 * An Apache DefaultHttpClient subclass whose HTTPS connections trust only certificates in a
 * keystore loaded from a raw BKS resource, with strict hostname checking. getDataFromServer builds
 * a fresh client from the given Context, runs a GET and reads the entity through
 * getASCIIContentFromEntity. The superclass builds the connection manager lazily through
 * createClientConnectionManager, which calls newSslSocketFactory. That factory needs the Context
 * set by the two-argument constructor.
 */
package dupont.com.teflonauthentication.httptasks;

import android.content.Context;
import android.util.Log;

import dupont.com.teflonauthentication.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class MyHttpClient extends DefaultHttpClient {

    private Context context;

    public MyHttpClient() {
        super();
    }

    public MyHttpClient(HttpParams params, Context context) {
        super(params);
        this.context = context;

    }

    /**
     * The connection manager passed here is used as is, so the override below and its keystore are
     * bypassed.
     */
    public MyHttpClient(ClientConnectionManager conMgr, HttpParams params) {
        super(conMgr, params);
    }

    /**
     * Plain http stays on port 80 with no certificate checks. https on 443 goes through the
     * keystore-backed factory. SingleClientConnManager manages a single connection.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", newSslSocketFactory(), 443));
        return new SingleClientConnManager(getParams(), registry);
    }

    private SSLSocketFactory newSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            // This needs the context field, which only the (HttpParams, Context) constructor sets.
            InputStream in = context.getResources().openRawResource(R.raw.chemourssslcertbks_prod);
            try {
                trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                // The resource stream is closed whether or not loading succeeds.
                in.close();
            }
            SSLSocketFactory factory = new SSLSocketFactory(trusted);
            factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            return factory;
        } catch (Exception e) {
            // Any failure here, such as a missing resource or a keystore that cannot be loaded,
            // surfaces as an unchecked AssertionError while the connection manager is built.
            throw new AssertionError(e);
        }
    }

    /**
     * strUrl is fetched with a GET. A new client is built for each call. The literal
     * "Exception" is returned on failure.
     */
    public String getDataFromServer(String strUrl, Context context) {
        String strResponse = "";

        // The keystore comes from the context argument, not from this instance's field.
        DefaultHttpClient client = new MyHttpClient(new BasicHttpParams(), context);
        HttpGet httpGet = new HttpGet(strUrl);

        try {
            HttpResponse resp = client.execute(httpGet, new BasicHttpContext());
            HttpEntity entity = resp.getEntity();
            // getContentLength is -1 when the length is unknown, as with a chunked response.
            Log.e("MyHttpClient", "Response length received = " + entity.getContentLength());
            Log.e("MyHttpClient", "Response  = " + resp.toString());
            strResponse = this.getASCIIContentFromEntity(entity);
            Log.i("MyHttpClient", "response = " + strResponse);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing entity fails at the length log above and also ends here.
            strResponse = "Exception";
            Log.e("MyHttpClient", "Response  = " + strResponse);
        }
        return strResponse;
    }

    protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
        InputStream in = entity.getContent();
        StringBuffer out = new StringBuffer();
        // n starts at 1 only to enter the loop, and read returning -1 at end of stream ends it. A
        // 10000-byte body may arrive as 4096, 4096 and 1808 bytes, though read can return fewer
        // bytes per call.
        int n = 1;
        while (n > 0) {
            byte[] b = new byte[4096];
            n = in.read(b);
            // Each chunk is decoded on its own with the platform default charset.
            if (n > 0)
                out.append(new String(b, 0, n));
        }
        return out.toString();
    }
}
