package app.game;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the body it got; /missing answers 404 with a body of its own.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] reply = (missing ? "no such page" : exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsTheJoinedValuesAndReadsTheReply() throws Exception {
        Map<String, String> post = new LinkedHashMap<>();
        post.put("a", "x=1");
        post.put("b", "{\"k\":2}");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Test", "h");
        UrlResponse response = HttpUtils.postWithBody(url + "/cfg", headers, post, 2000, 2000);
        assertEquals(200, response.getStatusCode());
        assertEquals("POST h x=1&{\"k\":2}", response.getContent());
    }

    @Test
    public void errorStatusKeepsItsBody() throws Exception {
        UrlResponse response = HttpUtils.post(url + "/missing", null, 2000, 2000);
        assertEquals(404, response.getStatusCode());
        assertEquals("no such page", response.getContent());
    }
}
