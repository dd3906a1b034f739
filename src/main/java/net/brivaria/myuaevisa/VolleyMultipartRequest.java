/*
 * Builds the whole multipart/form-data body in memory from two hooks a subclass overrides:
 * Volley's getParams() for text fields and getByteData() for files. getBodyContentType gives the
 * boundary that getBody writes between parts, so both read the same per-request boundary field.
 * Responses are not parsed: the raw NetworkResponse goes to the listener on success.
 */
package net.brivaria.myuaevisa;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: one part for each getParams() entry (a null value is left out)
 * and one file part for each getByteData() entry. The whole NetworkResponse goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Made once per request from the clock, so every part and the content type of one request
     * share it.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, keyed by part name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A subclass overrides this to add files; null here means the body has text parts only.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // This boundary must equal the one getBody writes, or the server cannot split the parts.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, which gives a body of the closing line
            // only.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // A null value would otherwise throw on getBytes; such a field is simply not
                    // sent.
                    if (param.getValue() != null) {
                        // Text parts pass no type, so their header has no Content-Type line.
                        writePartHeader(out, "form-data; name=\"" + param.getKey() + "\"", null);
                        out.write(param.getValue().getBytes(StandardCharsets.UTF_8));
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> file : data.entrySet()) {
                    DataPart part = file.getValue();
                    // The file name is written as given, inside quotes; a null type again leaves
                    // out Content-Type.
                    writePartHeader(out, "form-data; name=\"" + file.getKey() + "\"; filename=\"" + part.fileName + "\"", part.type);
                    out.write(part.content);
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
            }
            // The last boundary ends with two dashes, marking the end of the body.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private void writePartHeader(ByteArrayOutputStream out, String disposition, String type) throws IOException {
        // For name "app" and no type the header is "--volley-<millis>\r\nContent-Disposition:
        // form-data; name=\"app\"\r\n\r\n": the blank line ends the header and the content
        // follows.
        String header = "--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n";
        out.write(header.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Any response Volley counts as a success is passed on whole; cache headers are parsed
        // from it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: the name written as filename, the bytes, and the MIME type written as
     * Content-Type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
