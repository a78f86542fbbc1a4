/*
 * Wraps an anonymous NanoHTTPD that sends every request to the static relay method, which opens
 * one HttpURLConnection per request and hands its stream to NanoHTTPD to copy out. getPort has a
 * port to report only after start, and stop closes the socket. relay and status keep no state, so
 * requests served at the same time don't interfere.
 */
package proxy;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * A local HTTP relay on 127.0.0.1, so the player and the visualizer can read remote audio through
 * it: GET or HEAD /?url=<percent-encoded http(s) URL> fetches that URL and relays its status,
 * headers and body as it streams, forwarding the client's Range header so seeking works.
 */
public class ProxyServer {
    private static final String TAG = "ProxyServer";
    /**
     * Only these upstream headers are copied onto the answer. Content-Type goes in through the
     * response type and the length through the response constructor; every other header is
     * dropped.
     */
    private static final String[] RELAYED_HEADERS = {"Content-Range", "Accept-Ranges"};

    private final NanoHTTPD http = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            return relay(session);
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            // The body is relayed byte for byte, so the upstream Content-Length stays true.
            return false;
        }
    };

    /** Starts the server on a free port and returns that port. */
    public int start() throws IOException {
        // The second argument makes the listener threads daemons, so they don't keep the process
        // alive on their own.
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        Log.i(TAG, "listening on 127.0.0.1:" + getPort());
        return getPort();
    }

    public int getPort() {
        return http.getListeningPort();
    }

    public void stop() {
        http.stop();
        Log.i(TAG, "stopped");
    }

    private static NanoHTTPD.Response relay(NanoHTTPD.IHTTPSession session) {
        // Parameters arrive already decoded; when url appears more than once, only the first value
        // is used.
        List<String> urls = session.getParameters().get("url");
        String url = urls == null ? null : urls.get(0);
        if (url == null || !url.matches("(?i)https?://.+")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST,
                    NanoHTTPD.MIME_PLAINTEXT, "missing or unsupported url");
        }
        // Any method other than HEAD, POST included, is relayed as GET.
        boolean head = session.getMethod() == NanoHTTPD.Method.HEAD;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(head ? "HEAD" : "GET");
            // NanoHTTPD stores request header names in lower case, so the lookup uses range.
            String range = session.getHeaders().get("range");
            if (range != null) connection.setRequestProperty("Range", range);
            // This call sends the request; an upstream 206 for bytes=0-99 is relayed with that
            // same code.
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            // A HEAD answer keeps the upstream length with an empty body.
            InputStream body = head ? new ByteArrayInputStream(new byte[0])
                    : code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Minus one means the upstream gave no length, and the body is then sent chunked; a
            // length of 1000 gives a fixed 1000-byte answer.
            long length = connection.getContentLengthLong();
            NanoHTTPD.Response.IStatus status = status(code, message == null ? "" : message);
            String type = connection.getContentType();
            NanoHTTPD.Response response = length >= 0
                    ? NanoHTTPD.newFixedLengthResponse(status, type, body, length)
                    : NanoHTTPD.newChunkedResponse(status, type, body);
            for (String name : RELAYED_HEADERS) {
                String value = connection.getHeaderField(name);
                if (value != null) response.addHeader(name, value);
            }
            Log.d(TAG, session.getMethod() + " " + url + (range == null ? "" : " " + range) + " -> " + code);
            return response;
        } catch (IOException e) {
            Log.w(TAG, "upstream failed: " + url, e);
            return NanoHTTPD.newFixedLengthResponse(status(502, "Bad Gateway"),
                    NanoHTTPD.MIME_PLAINTEXT, "upstream unreachable: " + e.getMessage());
        }
    }

    /** NanoHTTPD names only some statuses, so each relayed one is given by its code. */
    private static NanoHTTPD.Response.IStatus status(int code, String message) {
        return new NanoHTTPD.Response.IStatus() {
            @Override
            public String getDescription() {
                // This text becomes the status line, so code 206 with message Partial Content
                // reads 206 Partial Content.
                return code + " " + message;
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
    }
}
