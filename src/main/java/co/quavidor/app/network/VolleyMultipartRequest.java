/*
 * Builds a multipart/form-data body in memory for Volley and hands the raw NetworkResponse to the
 * listener. Subclasses supply the parts by overriding getParams for text fields and getByteData
 * for files. getBody writes every text part first, then every file part, each opened by the
 * boundary, and ends with the closing boundary. The boundary in the body must match the one in
 * getBodyContentType, so both read the same per-instance field.
 */
package co.quavidor.app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Class Description: a multipart/form-data request: the text fields of getParams() and the files
 * of getByteData(), with the headers of getHeaders(); the raw response goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String twoHyphens = "--";
    private static final String lineEnd = "\r\n";
    /**
     * Set once per instance from the current time in milliseconds, so getBodyContentType and
     * getBody always agree on it.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * @return the files to send, by part name
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // The default null means no file parts, and getBody then skips the file loop.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(bos, twoHyphens + boundary + lineEnd);
                    // Each text part is a boundary line, a Content-Disposition header, a blank
                    // line, then the value and CRLF; for key "a" and value "b" that gives the
                    // boundary line, the header naming "a", an empty line, then "b".
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd + lineEnd);
                    write(bos, entry.getValue() + lineEnd);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    write(bos, twoHyphens + boundary + lineEnd);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + entry.getValue().getFileName() + "\"" + lineEnd);
                    // Every file goes out as application/octet-stream whatever its name; its bytes
                    // are written raw, followed by CRLF.
                    write(bos, "Content-Type: application/octet-stream" + lineEnd + lineEnd);
                    bos.write(entry.getValue().getContent());
                    write(bos, lineEnd);
                }
            }
            // The closing delimiter is the boundary with two extra hyphens, which marks where the
            // last part ends.
            write(bos, twoHyphens + boundary + twoHyphens + lineEnd);
        } catch (IOException e) {
            // On IOException the bytes written so far are still returned.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole response is passed on unparsed, with cache headers read from it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * Class Description: a file part: its file name and its bytes.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }
    }
}
