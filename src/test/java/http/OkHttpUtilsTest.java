package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import http.callback.FileCallBack;
import http.callback.StringCallback;
import okhttp3.Call;
import okhttp3.MediaType;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + body.toString(StandardCharsets.UTF_8.name())).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/file", exchange -> {
            byte[] reply = new byte[20000];
            reply[19999] = 7;
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void waitFor(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
    }

    private static StringCallback recorder(AtomicReference<Object> result, AtomicReference<Thread> thread) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                thread.set(Thread.currentThread());
                result.set(e);
            }

            @Override
            public void onResponse(String response, int id) {
                thread.set(Thread.currentThread());
                result.set(response);
            }
        };
    }

    @Test
    public void repliesAndErrorsArriveOnTheMainThread() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        OkHttpUtils.postString().url(base + "/echo").addHeader("Connection", "close").content("{\"1\":{}}")
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(recorder(result, thread));
        waitFor(result);
        assertEquals("POST null {\"1\":{}}", result.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());

        result.set(null);
        OkHttpUtils.get().url(base + "/echo").addParams("code", "abc").build().execute(recorder(result, thread));
        waitFor(result);
        assertEquals("GET code=abc ", result.get());

        result.set(null);
        OkHttpUtils.get().url(base + "/missing").build().execute(recorder(result, thread));
        waitFor(result);
        assertTrue(result.get() instanceof Exception);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void fileCallBackWritesTheBodyAndReportsProgress() throws Exception {
        File dir = Files.createTempDirectory("download").toFile();
        AtomicReference<File> result = new AtomicReference<>();
        AtomicReference<Float> lastProgress = new AtomicReference<>(0f);
        OkHttpUtils.get().url(base + "/file").build().execute(new FileCallBack(dir.getPath(), "doc.pdf") {
            @Override
            public void inProgress(float progress, long total, int id) {
                assertEquals(20000, total);
                lastProgress.set(progress);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(File response, int id) {
                result.set(response);
            }
        });
        waitFor(result);
        assertEquals(new File(dir, "doc.pdf"), result.get());
        byte[] written = Files.readAllBytes(result.get().toPath());
        assertEquals(20000, written.length);
        assertEquals(7, written[19999]);
        assertEquals(1f, lastProgress.get(), 0f);
    }
}
