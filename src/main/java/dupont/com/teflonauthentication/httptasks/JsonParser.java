/*
 * Downloads text from an HTTPS URL with GET and either returns it as a string (getJSON) or parses
 * it as a JSON array (getFromURL). Each method builds its own HttpsURLConnection whose hostname
 * check delegates to the platform default, and it reads the body line by line only for status 200.
 * getFromURL stores its buffer, stream, status and array in instance fields, so an instance keeps
 * the state of its latest call. getJSON uses only local variables.
 */
package dupont.com.teflonauthentication.httptasks;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is getting a json string from the specified url and parse into JSONArray
 */
public class JsonParser {

    HttpResponse response;
    HttpGet httpGet;
    InputStream inputStream;
    HttpClient client;
    StringBuilder sb;
    int statuscode;
    StatusLine statusLine;
    String data;

    JSONArray jsonArray;

    /**
     * Reads the body into a string. The result is "" for a non-200 status below 400, and on any
     * failure it is the exception message, which may be null.
     */
    public String getJSON(String url) {
        StringBuilder response = new StringBuilder();
        HostnameVerifier hv = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
        InputStream inputStream = null;
        String jsonStr = null;
        try {
            URL wsURL = new URL(url);
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) wsURL.openConnection();
            httpsURLConnection.setHostnameVerifier(hv);
            httpsURLConnection.setRequestMethod("GET");
            inputStream = httpsURLConnection.getInputStream();
            // Statuses of 400 or more have already made getInputStream throw, so only other
            // non-200 codes skip the read.
            int status = httpsURLConnection.getResponseCode();
            if (status == HttpsURLConnection.HTTP_OK) {
                BufferedReader input = new BufferedReader(
                        new InputStreamReader(inputStream));
                String strLine;
                while ((strLine = input.readLine()) != null) {
                    // readLine strips line breaks, so multi-line JSON is joined into one line,
                    // which the JSON parser still accepts.
                    response.append(strLine);
                }
            }
            jsonStr = response.toString();
        } catch (Exception e) {
            // On failure the error message is returned instead of the body
            jsonStr = e.getMessage();
        }
        return jsonStr;

    }

    /**
     * Parses the body as a JSON array. On a failure the result is null.
     */
    public JSONArray getFromURL(String url) {
        HostnameVerifier hv = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
        // Reset on every call so that text or an array from an earlier call is not kept.
        sb = new StringBuilder();
        jsonArray = null;
        try {
            URL wsURL = new URL(url);
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) wsURL.openConnection();
            httpsURLConnection.setHostnameVerifier(hv);
            httpsURLConnection.setRequestMethod("GET");
            inputStream = httpsURLConnection.getInputStream();
            // The status is kept in the field, so the last one stays readable on the instance from
            // this package.
            statuscode = httpsURLConnection.getResponseCode();
            if (statuscode == HttpsURLConnection.HTTP_OK) {
                BufferedReader input = new BufferedReader(
                        new InputStreamReader(inputStream));
                String strLine;
                while ((strLine = input.readLine()) != null) {
                    sb.append(strLine);
                }
            } else {
                // This is reached only for non-200 codes below 400, such as 204, because higher
                // codes throw from getInputStream.
                Log.e("==>", "Failed to download file");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // MalformedURLException and connection errors land here. Runtime failures, such as a
            // ClassCastException for a plain http URL, are not caught and reach the caller.
            e.printStackTrace();
        }
        try {
            // This runs even after a failed download; an empty buffer throws JSONException, so
            // jsonArray stays null.
            jsonArray = new JSONArray(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;

    }

}
