package misatra.health.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * One HTTP request: new HttpRequest(url).preparePost().withData(formBody) then one of the send
 * methods. Failures throw.
 */
public class HttpRequest {
    private final HttpURLConnection connection;
    private String data = "";

    public HttpRequest(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
    }

    /** Makes the request a POST of a form body (application/x-www-form-urlencoded). */
    public HttpRequest preparePost() throws ProtocolException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return this;
    }

    /** The already encoded form body, such as "a=1&b=2". */
    public HttpRequest withData(String formBody) {
        data = formBody;
        return this;
    }

    /** True when the server answers 200 OK. */
    public boolean send() throws IOException {
        writeData();
        int code = connection.getResponseCode();
        connection.disconnect();
        return code == HttpURLConnection.HTTP_OK;
    }

    /** The reply body as UTF-8 text; an error status throws. */
    public String sendAndReadString() throws IOException {
        writeData();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public JSONArray sendAndReadJSONArray() throws IOException, JSONException {
        return new JSONArray(sendAndReadString());
    }

    private void writeData() throws IOException {
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data.getBytes("UTF-8"));
        }
    }
}
