/*
 * Builds and sends one HTTP request per call to execute or executeSync, and turns the reply bytes
 * into an HttpResponse through the subclass. Subclasses give the URL, the method choice and the
 * parameters through fillParams, and can attach files with addFile before sending. Both entry
 * points gather the parameters on the calling thread; respond then runs send, turns an IOException
 * into a null body, and puts a data error in place of a null result from getResponse. For POST,
 * send writes a multipart body, and it returns the raw reply body, including the body of an error
 * status.
 */
package com.calberix.lib.anetier;

import android.os.Handler;
import android.os.Looper;

import com.calberix.lib.multipart.FilePartSource;
import com.calberix.lib.multipart.PartSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * One request to the server: GET with the parameters in the query (postOrGet() == 1), or POST
 * multipart/form-data with the parameters as text parts and the added files as file parts (0).
 */
public abstract class HttpRequest {

    public static interface OnResponseListener {
        void onGetResponse(HttpResponse resp);
    }

    /**
     * In milliseconds, applied separately as the connect timeout and as the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Maps part name to file. Insertion order sets the order of the file parts, a repeated name
     * replaces the earlier file, and nothing here clears the map between sends.
     */
    private final Map<String, PartSource> mFiles = new LinkedHashMap<String, PartSource>();

    protected void fillParams(List<NameValuePair> params) {
    }

    protected abstract String getUrl();

    protected abstract HttpResponse getResponse(byte[] rst, Object tag);

    protected abstract int postOrGet();

    protected void addFile(String partName, File file) {
        mFiles.put(partName, new FilePartSource(file));
    }

    protected HttpUriRequest fetchGet(List<NameValuePair> params) throws UnsupportedEncodingException {
        String query = URLEncodedUtils.format(params, "UTF-8");
        String url = getUrl();
        return new HttpGet(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
    }

    /**
     * Sends the request on a worker thread and answers on the main thread, never with null. The
     * parameters are taken at the call, on the calling thread.
     */
    public void execute(final OnResponseListener l) {
        // Bound to the main looper, so the listener runs on the UI thread whichever thread calls
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        fillParams(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse resp = respond(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request is still sent when the listener is null; the response is
                        // then dropped.
                        if (l != null) {
                            l.onGetResponse(resp);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the request on the calling thread; a failed request answers with error != 0.
     */
    public HttpResponse executeSync() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        fillParams(params);
        return respond(params);
    }

    private HttpResponse respond(List<NameValuePair> params) {
        byte[] body;
        try {
            body = send(params);
        } catch (IOException e) {
            body = null;
        }
        HttpResponse resp = getResponse(body, null);
        // Keeps execute's promise of a non-null response when a subclass returns none.
        if (resp == null) {
            resp = new HttpResponse();
            resp.error = HttpResponse.ERROR_DATA;
            resp.errorMsg = "No answer";
        }
        return resp;
    }

    private byte[] send(List<NameValuePair> params) throws IOException {
        boolean get = postOrGet() == 1;
        HttpURLConnection conn = (HttpURLConnection) new URL(get ? fetchGet(params).getURI().toString() : getUrl())
                .openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (!get) {
            // A random UUID makes it unlikely that the boundary text appears inside any part.
            String boundary = "----" + UUID.randomUUID().toString();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // A chunk length of 0 selects the default, so the body streams without being buffered
            // first to learn its length.
            conn.setChunkedStreamingMode(0);
            OutputStream out = conn.getOutputStream();
            // Each text part is written as --boundary, its two header lines, a blank line, the
            // UTF-8 value, then CRLF.
            for (NameValuePair p : params) {
                writeHead(out, boundary, "form-data; name=\"" + p.getName() + "\"", "text/plain; charset=UTF-8");
                out.write(p.getValue().getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            for (Map.Entry<String, PartSource> f : mFiles.entrySet()) {
                PartSource src = f.getValue();
                writeHead(out, boundary, "form-data; name=\"" + f.getKey() + "\"; filename=\"" + src.getFileName() + "\"",
                        "application/octet-stream");
                InputStream in = src.createInputStream();
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter is the boundary with two trailing dashes, which ends the
            // multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        }
        try {
            // A status of 400 or above is read from the error stream, so the server's error body
            // still reaches getResponse. A missing stream gives a null body.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                copy(in, buf);
            } finally {
                in.close();
            }
            return buf.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private static void writeHead(OutputStream out, String boundary, String disposition, String type) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\nContent-Type: " + type
                + "\r\n\r\n").getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        int n;
        // Stops when read returns -1 at end of stream.
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }
}
