package com.zallalio.visitaspromex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.WResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The API clients take their base URL from the settings and deliver answers on the main thread,
 * where the screens update their views.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/versions/promex", exchange -> {
            byte[] body = "{\"last_version\":\"2.0\",\"last_min_version\":\"1.5\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        new SPClass(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void answersComeOnTheMainThreadFromTheConfiguredServer() throws Exception {
        SPClass.strSetSP("urlRetrofitClient", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        AtomicReference<WResponse> answer = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        RetrofitClient.getInstance().getApi().getLastVersion().enqueue(new Callback<WResponse>() {
            @Override
            public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                thread.set(Thread.currentThread());
                answer.set(response.body());
            }

            @Override
            public void onFailure(Call<WResponse> call, Throwable t) {
                thread.set(Thread.currentThread());
            }
        });
        for (int i = 0; i < 100 && thread.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("2.0", answer.get().getLast_version());
        assertEquals("1.5", answer.get().getLast_min_version());
    }

    @Test
    public void clientFollowsItsSetting() {
        SPClass.deleteSP("urlAPIClient");
        APIClient unset = APIClient.getInstance();
        assertSame(unset, APIClient.getInstance());
        SPClass.strSetSP("urlAPIClient", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        APIClient configured = APIClient.getInstance();
        assertNotSame(unset, configured);
        assertTrue(configured.getApi().getPrices(5001).request().url().toString()
                .endsWith(":" + server.getAddress().getPort() + "/api/precios/5001"));
    }
}
