/*
 * Tests the app's LocalProxy native module end to end. A JDK HttpServer on a free loopback port
 * serves a fixed 16-byte body and honours simple byte Ranges. The module is started through js,
 * and HttpURLConnection requests go to the proxy's port with the upstream URL as the url query
 * parameter. Each test cuts the port out of the "resolved <port>" answer of LocalProxy.start and
 * stops its servers in finally, so a failing assertion leaves nothing listening for the next test.
 * The last test swaps ProxyServer.start for a shadow that always throws BindException.
 */
package com.selsavo.music.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import proxy.ProxyServer;

public class LocalProxyTest extends AppTest {
  /**
   * Sixteen ASCII bytes, so the Content-Range total is 16 and offsets 2 to 5 hold "2345".
   */
  private static final byte[] SONG = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

  /** An upstream on this machine that serves SONG, honouring a "bytes=FROM-TO" Range. */
  private static HttpServer upstream() throws IOException {
    // Port 0 lets the system pick a free port, which is read back later through getAddress; a
    // backlog of 0 takes the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/song.mp3", exchange -> {
      String range = exchange.getRequestHeaders().getFirst("Range");
      byte[] body = SONG;
      int status = 200;
      exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
      exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
      if (range != null) {
        // Both ends are inclusive: "bytes=2-5" gives copyOfRange(SONG, 2, 6), which is four bytes.
        String[] bounds = range.substring("bytes=".length()).split("-");
        int from = Integer.parseInt(bounds[0]);
        int to = Integer.parseInt(bounds[1]);
        body = Arrays.copyOfRange(SONG, from, to + 1);
        status = 206;
        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + SONG.length);
      }
      // The length sent is the slice length, so a 206 for bytes=2-5 announces a Content-Length of
      // 4.
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }

  /**
   * The port arrives as text because it is cut from the js answer; the query follows the slash, so
   * "" requests the bare root.
   */
  private static HttpURLConnection get(String port, String query) throws IOException {
    return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + query).openConnection();
  }

  @Test
  public void proxyRelaysARangeOfAnUpstreamFile() throws IOException {
    start(null);
    HttpServer upstream = upstream();
    try {
      // LocalProxy.start answers "resolved <port>", and stripping the prefix leaves the port as
      // text.
      String port = js("LocalProxy.start").substring("resolved ".length());
      String url = "http://127.0.0.1:" + upstream.getAddress().getPort() + "/song.mp3";
      // The upstream URL is URL-encoded so that its colon and slashes survive as one query value.
      HttpURLConnection connection = get(port, "?url=" + URLEncoder.encode(url, "UTF-8"));
      // The Range header must reach the upstream through the proxy, and the 206, Content-Range,
      // Accept-Ranges and Content-Type must come back unchanged.
      connection.setRequestProperty("Range", "bytes=2-5");
      assertEquals(206, connection.getResponseCode());
      assertEquals("bytes 2-5/16", connection.getHeaderField("Content-Range"));
      assertEquals("bytes", connection.getHeaderField("Accept-Ranges"));
      assertEquals("audio/mpeg", connection.getContentType());
      assertEquals(4, connection.getContentLength());
      assertArrayEquals("2345".getBytes(StandardCharsets.US_ASCII), connection.getInputStream().readAllBytes());
    } finally {
      upstream.stop(0);
      js("LocalProxy.stop");
    }
  }

  @Test
  public void proxyAnswersBadRequestsAndUnreachableUpstreams() throws IOException {
    start(null);
    String port = js("LocalProxy.start").substring("resolved ".length());
    try {
      // A request with no url parameter is answered with 400.
      assertEquals(400, get(port, "").getResponseCode());
      HttpServer closed = upstream();
      // The stopped server leaves a loopback port with nothing listening, so the proxy's upstream
      // connection fails and it answers 502.
      closed.stop(0);
      String url = "http://127.0.0.1:" + closed.getAddress().getPort() + "/song.mp3";
      assertEquals(502, get(port, "?url=" + URLEncoder.encode(url, "UTF-8")).getResponseCode());
    } finally {
      js("LocalProxy.stop");
    }
  }

  @Test
  public void proxyStartsOnceAndStops() {
    start(null);
    // -1 means not running, both before the first start and after stop.
    assertEquals("resolved -1", js("LocalProxy.getPort"));
    String started = js("LocalProxy.start");
    // A second start gives the same answer, so it reuses the running server instead of opening
    // another port.
    assertEquals(started, js("LocalProxy.start"));
    assertEquals(started, js("LocalProxy.getPort"));
    js("LocalProxy.stop");
    assertEquals("resolved -1", js("LocalProxy.getPort"));
    // After stop nothing listens on the old port, so the connection is refused.
    assertThrows(ConnectException.class, () -> get(started.substring("resolved ".length()), "").getResponseCode());
  }

  /** A server whose port can't be bound. */
  @Implements(ProxyServer.class)
  public static class PortTaken {
    /**
     * This replaces ProxyServer.start for classes in the instrumented proxy package, so every
     * start attempt fails as if the port were in use.
     */
    @Implementation
    protected int start() throws IOException {
      throw new BindException("Address already in use");
    }
  }

  @Test
  @Config(shadows = PortTaken.class, instrumentedPackages = "proxy")
  public void aFailedStartIsTriedAgain() {
    start(null);
    // The rejection carries the code PROXY_START_FAILED and the BindException's message as its
    // text.
    assertEquals("rejected PROXY_START_FAILED: Address already in use", js("LocalProxy.start"));
    // A second start after the failure gets the same rejection, so the failure leaves no running
    // server behind for it to return.
    assertEquals("rejected PROXY_START_FAILED: Address already in use", js("LocalProxy.start"));
  }
}
