/*
 * Volley POST request whose body is a multipart form built once in the constructor from one file
 * part and optional text fields. When Volley asks for the body, getBody writes that form through
 * ProgressOutputStream, which reports the bytes written and a percentage to the optional
 * UploadProgressListener. getHeaders and getBodyContentType both take the content type from the
 * same entity. The reply bytes are decoded as UTF-8 and handed to the success listener.
 */
package app.net;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartUploadRequest extends Request<String> {

    public String tag = MultipartUploadRequest.class.getSimpleName();
    public final Response.Listener<String> listener;
    public final File file;
    public final Map<String, String> textParams;
    public MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
    public HttpEntity entity;
    public String fileFieldName = "fileItem";
    /**
     * Supplied by the caller rather than measured from the file; it is the divisor for the
     * percentage reported during upload.
     */
    public long totalBytes = 0;

    public final UploadProgressListener progressListener;
    public Map<String, String> headers;

    public MultipartUploadRequest(String url,
                                  Response.ErrorListener errorListener,
                                  Response.Listener<String> listener,
                                  File file,
                                  long totalBytes,
                                  Map<String, String> textParams, Map<String, String> headers, String fileFieldName,
                                  UploadProgressListener progressListener) {
        super(Method.POST, url, errorListener);

        this.listener = listener;
        this.file = file;

        this.totalBytes = totalBytes;
        this.textParams = textParams;
        this.headers = headers;
        this.fileFieldName = fileFieldName;
        this.progressListener = progressListener;
        // This mode decides which form class build() chooses further down.
        multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            Charset charset;
            try {
                charset = Charset.forName("UTF-8");
            } catch (UnsupportedCharsetException e) {
                throw new UnsupportedEncodingException("UTF-8");
            }
            multipartBuilder.setCharset(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //Add Params
        multipartBuilder.addPart(fileFieldName, new FileBody(file, ContentType.create("image/gif"), file.getName()));

        if (textParams != null) {
            for(Map.Entry<String, String> entry : textParams.entrySet()) {
                multipartBuilder.addPart(entry.getKey(), new StringBody(entry.getValue(), ContentType.DEFAULT_TEXT));
            }
        }

        // The entity is fixed here, so textParams entries added after construction do not reach
        // the body.
        entity = multipartBuilder.build();
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String responseString = "";
        try {
            responseString = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // This fallback decodes with the platform default charset.
            responseString = new String(response.data);
        }

        // getCacheEntry() is whatever cache entry the request already holds; no response headers
        // are parsed here.
        return Response.success(responseString, getCacheEntry());
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(new ProgressOutputStream(bos, totalBytes, progressListener));
        } catch (IOException e) {
            // On a write failure only a log line is written, and the bytes collected so far are
            // returned as the body.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    /**
     * Counts every byte of the encoded form, boundaries and text fields included, not just the
     * file.
     */
    public static class ProgressOutputStream extends FilterOutputStream {
        public final UploadProgressListener listener;
        public long total;
        public long bytesWritten;

        public ProgressOutputStream(OutputStream out, long total, UploadProgressListener listener) {
            super(out);
            this.total = total;
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            if (listener != null) {
                bytesWritten += 1;
                listener.onProgress(bytesWritten, (int) ((100 * bytesWritten) / total));
            }
        }

        /**
         * Overridden as well as the single-byte write because FilterOutputStream's array write
         * would otherwise forward byte by byte. Here the whole block goes to the wrapped stream at
         * once and one progress call covers len bytes. Example: with total 2000, 500 bytes written
         * report 25.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            if (listener != null) {
                bytesWritten += len;
                listener.onProgress(bytesWritten, (int) ((100 * bytesWritten) / total));
            }
        }
    }

    public interface UploadProgressListener {
        void onProgress(long transferred, int progress);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The caller's map is changed in place and must be non-null; Authorization is set only
        // when absent.
        if (!headers.containsKey("Authorization"))
            headers.put("Authorization", "Bearer "+null);
        // Drops the "Content-Type:" prefix from the header text, leaving the value that getBodyContentType()
        // returns.
        headers.put("Content-Type", entity.getContentType().toString().replace("Content-Type:","").trim());
        for (Object key : headers.keySet()) {
            // The Authorization value is masked in the log; all other headers are logged as they
            // are.
            Object value = "Authorization".equals(key) ? "<hidden>" : headers.get(key);
            Log.e(tag, "getHeaders: " + key + " - " + value + " ");
        }

        return headers;
    }
}
