/*
 * Fetches a URL over HTTPS with GET and returns the body, either parsed as a JSON array by JSA or
 * as raw text by JSA1. Both methods encode spaces and open an HttpsURLConnection whose hostname
 * check delegates to the platform default verifier. They collect the body lines only when the
 * status is 200. Network and parse failures are caught, so JSA then yields an empty array and JSA1
 * an empty string.
 */
package dupont.com.teflonauthentication;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;

public class JArraty {
    public JSONArray JSA(String url) {
        // Hostname checks are handed to the platform's default verifier.
        HostnameVerifier hv = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };

        StringBuilder response = new StringBuilder();
        JSONArray obj = new JSONArray();
        // Only spaces are encoded, so "a b" becomes "a%20b"; other reserved characters pass
        // through unchanged.
        String url1 = url.replace(" ", "%20");
        try {
            URL wsURL = new URL(url1);
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) wsURL.openConnection();
            httpsURLConnection.setHostnameVerifier(hv);
            httpsURLConnection.setRequestMethod("GET");
            InputStream in = httpsURLConnection.getInputStream();
            // A status of 400 or more makes getInputStream throw before this check, so that case
            // ends in the catch with nothing read.
            int status = httpsURLConnection.getResponseCode();
            if (status == HttpsURLConnection.HTTP_OK) {
                BufferedReader input = new BufferedReader(new InputStreamReader(in));
                String strLine;
                // readLine drops line terminators, so a body "[1,\n2]" is appended as "[1,2]".
                while ((strLine = input.readLine()) != null) {
                    response.append(strLine);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Whatever was read, even after a failure, is parsed
        try {
            // If nothing was read, parsing the empty string throws and obj stays the empty array
            // created above.
            obj = new JSONArray(response.toString());
        } catch (Exception e) {
        }
        return obj;

    }

    public String JSA1(String url) throws IOException {
        final String LOG_TAG = "URL";

        String url1 = url.replace(" ", "%20");
        // The encoded URL is logged at error level on every call.
        Log.e(LOG_TAG, url1);
        StringBuilder response = new StringBuilder();

        HostnameVerifier hv = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
        InputStream in = null;
        try {
            URL wsURL = new URL(url1);
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) wsURL.openConnection();
            httpsURLConnection.setHostnameVerifier(hv);
            httpsURLConnection.setRequestMethod("GET");
            in = httpsURLConnection.getInputStream();
            int status = httpsURLConnection.getResponseCode();
            if (status == HttpsURLConnection.HTTP_OK) {
                BufferedReader input = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = input.readLine()) != null) {
                    response.append(strLine);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even after a failure; an IOException from close is the only
            // exception this method lets out.
            if (in != null) {
                in.close();
            }
        }
        // The result is empty when the request failed or the status was not 200, since the
        // exception is only printed.
        return response.toString();

    }
}
