package app.net;

import android.util.Log;

import d.a.b.u;

import f.a.a.b.b.e_2;
import f.a.a.b.b.l.d_2;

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

/**
 * POST request whose body is a multipart form with one file part plus text fields. The form, its
 * length and its Content-Type are all fixed in the constructor.
 */
public class MultipartUploadRequest extends d.a.b.n {

    public String tag = MultipartUploadRequest.class.getSimpleName();
    public final d.a.b.p.b_2<String> listener;
    public final File file;
    public final Map<String, String> textParams;
    public f.a.a.b.b.j multipartBuilder = new f.a.a.b.b.j();
    public HttpEntity entity;
    public String fileFieldName = "fileItem";
    public long totalBytes = 0;

    public final UploadProgressListener progressListener;
    public Map<String, String> headers;

    public MultipartUploadRequest(String url,
                                  d.a.b.p.a errorListener,
                                  d.a.b.p.b_2<String> listener,
                                  File file,
                                  long totalBytes,
                                  Map<String, String> textParams, Map<String, String> headers, String fileFieldName,
                                  UploadProgressListener progressListener) {
        // method 1 is POST
        super(1, url, errorListener);

        this.listener = listener;
        this.file = file;

        this.totalBytes = totalBytes;
        this.textParams = textParams;
        this.headers = headers;
        this.fileFieldName = fileFieldName;
        this.progressListener = progressListener;
        // This mode decides which form class is chosen further down.
        multipartBuilder.b = e_2.BROWSER_COMPATIBLE;
        try {
            Charset charset;
            try {
                // Java platforms must support UTF-8, so the catch blocks here do not run.
                charset = Charset.forName("UTF-8");
            } catch (UnsupportedCharsetException e) {
                throw new UnsupportedEncodingException("UTF-8");
            }
            multipartBuilder.d = charset;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //Add Params
        multipartBuilder.a(fileFieldName, new f.a.a.b.b.l.c_2(file, new f.a.a.b.a("image/gif", null), file.getName()));

        // A null map adds no text fields. Otherwise fields follow the file, in the map's iteration
        // order.
        if (textParams != null) {
            for(Map.Entry<String, String> entry : textParams.entrySet()) {
                multipartBuilder.a(entry.getKey(), new d_2(entry.getValue(), f.a.a.b.a.g));
            }
        }

        String subtype = multipartBuilder.a;
        if (subtype == null) {
            subtype = "form-data";
        }
        Charset charset = multipartBuilder.d;
        String boundary = multipartBuilder.c;
        if (boundary == null) {
            // random boundary of 30 to 40 characters
            StringBuilder boundaryBuilder = new StringBuilder();
            Random random = new Random();
            int count = random.nextInt(11) + 30;
            for (int i = 0; i < count; i++) {
                char[] chars = f.a.a.b.b.j.f_4;
                boundaryBuilder.append(chars[random.nextInt(chars.length)]);
            }
            boundary = boundaryBuilder.toString();
        }
        List parts;
        if (multipartBuilder.e_4 != null) {
            // The copy keeps later changes to the builder's list out of this form.
            parts = new ArrayList<>(multipartBuilder.e_4);
        } else {
            parts = Collections.emptyList();
        }
        // pick the form implementation for the multipart mode
        e_2 mode = multipartBuilder.b;
        int ordinal = (mode == null ? e_2.STRICT : mode).ordinal();
        f.a.a.b.b.a form;
        if (ordinal != 1) {
            if (ordinal != 2) {
                form = new f.a.a.b.b.g(subtype, charset, boundary, parts);
            } else {
                form = new f.a.a.b.b.f_2(subtype, charset, boundary, parts);
            }
        } else {
            form = new f.a.a.b.b.d_2(subtype, charset, boundary, parts);
        }
        StringBuilder contentTypeBuilder = new StringBuilder();
        // The header always says form-data; subtype reaches only the form object.
        contentTypeBuilder.append("multipart/form-data; boundary=");
        contentTypeBuilder.append(boundary);
        if (charset != null) {
            contentTypeBuilder.append("; charset=");
            contentTypeBuilder.append(charset.name());
        }
        String contentType = contentTypeBuilder.toString();
        // total length, or -1 when a part has an unknown length
        Iterator<f.a.a.b.b.b_2> iterator = form.a().iterator();
        long partsLength = 0L;
        long contentLength;
        // Sums the part lengths and adds the bytes written by form.a(stream, false). Parts of 1000
        // and 20 plus 300 written give 1320. A negative part length gives -1.
        while (true) {
            boolean hasNext = iterator.hasNext();
            // Reset every pass, so each break exits with -1 unless the final sum succeeds.
            contentLength = -1L;
            if (!hasNext) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    form.a(stream, false);
                    contentLength = partsLength + stream.toByteArray().length;
                } catch (IOException e) {
                    // length stays unknown
                }
                break;
            }
            long partLength = iterator.next().c.getContentLength();
            if (partLength < 0L) {
                break;
            }
            partsLength += partLength;
        }
        entity = new f.a.a.b.b.k(form, contentType, contentLength);
    }

    @Override
    public void a(Object response) {
        listener.a((String)response);
    }

    @Override
    public d.a.b.p<String> a(d.a.b.l response) {
        String responseString = "";
        try {
            // The reply is decoded as UTF-8 whatever charset its headers name.
            responseString = new String(response.a, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            responseString = new String(response.a);
        }

        return new d.a.b.p<>(responseString, this.o);
    }

    @Override
    public byte[] a() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole body is built in memory on each call. Progress counts bytes copied into
            // this buffer, not bytes sent.
            entity.writeTo(new ProgressOutputStream(bos, totalBytes, progressListener));
        } catch (IOException e) {
            u.c("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    public String b() {
        return entity.getContentType().getValue();
    }

    /**
     * Counts bytes written and reports a percentage of the total given by the caller.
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
                // Percent is 100 * written / total, so 512 of 2048 gives 25. A zero total throws
                // ArithmeticException on the first write.
                listener.onProgress(bytesWritten, (int) ((100 * bytesWritten) / total));
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writing the array straight through skips FilterOutputStream's per-byte default,
            // which would call write(int) again for each byte.
            out.write(b, off, len);
            if (listener != null) {
                bytesWritten += len;
                listener.onProgress(bytesWritten, (int) ((100 * bytesWritten) / total));
            }
        }
    }

    public interface UploadProgressListener {
        /**
         * progress reaches 100 only when the total matches the bytes written.
         */
        void onProgress(long transferred, int progress);
    }

    @Override
    public Map d() {
        // headers must be non-null and writable, because entries are added to the caller's map.
        if (!headers.containsKey("Authorization"))
            headers.put("Authorization", "Bearer "+null);
        // Drops the "Content-Type:" prefix from the header text, leaving the value that b()
        // returns.
        headers.put("Content-Type", entity.getContentType().toString().replace("Content-Type:","").trim());
        for (Object key : headers.keySet()) {
            // The Authorization value is masked before logging.
            Object value = "Authorization".equals(key) ? "<hidden>" : headers.get(key);
            Log.e(tag, "getHeaders: " + key + " - " + value + " ");
        }

        return headers;
    }
}
