/*
 * Tests the retry manager and the request classes against a local HttpServer on 127.0.0.1. The
 * server records each request as "METHOD URI body token=header". It keeps paths under /hold
 * waiting on the hold latch, answers 500 for /fail and a three-element array for /array, and
 * otherwise returns a JSON object echoing the path. newStart clears the manager singleton to stand
 * for an app restart while its database keeps the stored rows. Listener callbacks append to
 * events, and waitFor drains the main looper while polling so those callbacks run.
 */
package com.evdelix.net_retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evdelix.net_retry.callback.IRetryListener;
import com.evdelix.net_retry.http.request.JSONArrayRequest;
import com.evdelix.net_retry.http.request.JSONObjectRequest;
import com.evdelix.net_retry.http.request.Request;
import com.evdelix.net_retry.http.response.HttpResponse;
import com.evdelix.union.dl_base.channelapi.DataReportManager;
import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EvdelixRetryManagerTest {
    private HttpServer server;
    private String base;
    /**
     * Both lists are synchronized because the server's handler thread and the main looper append
     * while the test thread reads.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * The latch is opened by the queue test or by tearDown, so handlers held on /hold never
     * outlive the test by more than their 10 s wait.
     */
    private final CountDownLatch hold = new CountDownLatch(1);
    private Context context;
    /**
     * The domain is captured at construction so tearDown can restore it after a test points it at
     * the local server.
     */
    private final String zeus = DomainConfigUtil.getInstance().get(DomainConfigUtil.ZEUS);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base uses the actual port, which a test later
        // reuses to bring the server back at the same address.
        serve(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        newStart();
    }

    private void serve(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // For example, model("/report") is recorded as "POST /report a=1& token=t1"; a GET
            // without a body shows two spaces before token.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                    + " token=" + exchange.getRequestHeaders().getFirst("token"));
            if (path.startsWith("/hold")) {
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            int code = path.startsWith("/fail") ? 500 : 200;
            String answer = path.startsWith("/array") ? "[1,2,3]" : "{\"path\":\"" + path + "\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** A fresh manager, as after a new start of the app. */
    private static void newStart() throws Exception {
        // Nulling INSTANCE makes the next getInstance build a new manager, as after a restart; the
        // listener set on the old one is lost and must be set again.
        Field instance = EvdelixRetryManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        hold.countDown();
        server.stop(0);
        DomainConfigUtil.getInstance().put(DomainConfigUtil.ZEUS, zeus);
    }

    /**
     * Polls every 20 ms for up to 10 s. The final idle runs callbacks posted after the last check,
     * and the failure message lists both events and received.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out; events " + events + ", received " + received, condition.getAsBoolean());
    }

    /**
     * Every model posts the form data a=1 with header token=t1 to base + path.
     */
    private EvdelixRetryModel model(String path) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", "t1");
        EvdelixRetryModel model = new EvdelixRetryModel(base + path, Request.RequestMethod.POST, headers, 0L, 1L);
        Map<String, Object> data = new HashMap<>();
        data.put("a", 1);
        model.setData(data, Request.DataType.HTTP);
        return model;
    }

    private void listen() {
        EvdelixRetryManager.getInstance().setRetryListener(new IRetryListener() {
            @Override
            public void onError(EvdelixRetryModel model, IOException e) {
                events.add("error " + model.getUrl());
            }

            @Override
            public void onSuccess(EvdelixRetryModel model, String result) {
                events.add("success " + result);
            }
        });
    }

    @Test
    public void savedRequestIsSentDeletedAndLeftoversAreSentAfterInit() throws Exception {
        // an earlier run: a game action report made while the union server can't be reached stays stored
        DomainConfigUtil.getInstance().put(DomainConfigUtil.ZEUS, base);
        // Pointing ZEUS at the server and then stopping it makes the game action report fail, so
        // it stays stored for the next start.
        server.stop(0);
        EvdelixRetryManager.getInstance().init(context);
        listen();
        DataReportManager.reportGameActionData(13, "lv=2");
        waitFor(() -> events.size() >= 1);
        // One error event and exactly one stored row are expected from the failed report.
        assertEquals(1, new EvdelixRetryDb(context).getAll().size());

        // the next start, with the server back
        serve(URI.create(base).getPort());
        // The server is back on the same port, so the stored row's URL reaches it after the fresh
        // manager is initialised.
        newStart();
        events.clear();
        EvdelixRetryManager manager = EvdelixRetryManager.getInstance();
        manager.init(context);
        listen();
        manager.push(model("/report"), true);

        // Two successes are expected: the leftover report sent after init, and the newly pushed
        // /report.
        waitFor(() -> events.size() >= 2);
        assertTrue(events.contains("success {\"path\":\"/sdk/data/report\"}"));
        assertTrue(events.contains("success {\"path\":\"/report\"}"));
        assertTrue(received.contains("POST /report a=1& token=t1"));
        // The leftover went to /sdk/data/report with action=13, its data form-encoded as lv%3D2,
        // and a game_id field.
        assertTrue(received.toString(), received.stream().anyMatch(r -> r.startsWith("POST /sdk/data/report ")
                && r.contains("action=13") && r.contains("data=lv%3D2") && r.contains("game_id=")));
        // both rows are deleted once sent
        assertEquals(0, new EvdelixRetryDb(context).getAll().size());
    }

    @Test
    public void failedRequestStaysStoredAndDestroyedModelIsDropped() throws Exception {
        EvdelixRetryManager manager = EvdelixRetryManager.getInstance();
        // The second argument to init is called with each model; here it marks the /drop model as
        // destroyed.
        manager.init(context, model -> {
            if (model.getUrl().endsWith("/drop")) {
                model.setDestroy(true);
            }
        });
        listen();
        manager.push(model("/drop"), true);
        manager.push(model("/fail"), true);

        waitFor(() -> events.size() >= 1);
        // Only /fail produces a listener event, and both pushed models are still in the database
        // afterwards.
        assertEquals(Collections.singletonList("error " + base + "/fail"), events);
        List<EvdelixRetryModel> left = new EvdelixRetryDb(context).getAll();
        assertEquals(2, left.size());
        // The stored row keeps the model's header map along with its URL.
        assertEquals("t1", left.get(0).getHeaderMap().get("token"));
    }

    @Test
    public void requestQueueReportsParsedJsonOnTheMainThreadAndErrors() throws Exception {
        EvdelixRetryManager.getInstance().init(context);
        new JSONObjectRequest(base + "/obj").head("token", "t2").response(listener("obj")).execute();
        new JSONArrayRequest(base + "/array").response(listener("arr")).execute();
        // Nothing listens on port 1, so this request must end in onError, still on the main
        // thread, followed by onFinish.
        new JSONObjectRequest("http://127.0.0.1:1/none").response(listener("none")).execute();

        // Every request ends with a finish event whether it succeeds or fails, so three finishes
        // mean all three are done.
        waitFor(() -> events.stream().filter(e -> e.endsWith("finish")).count() == 3);
        assertTrue(events.contains("obj response /obj main=true"));
        assertTrue(events.contains("arr response 3 main=true"));
        assertTrue(events.contains("none error main=true"));
        // The callbacks must come in the order onStart, then onResponse, then onFinish.
        assertTrue(events.indexOf("obj start") < events.indexOf("obj response /obj main=true"));
        assertTrue(events.indexOf("obj response /obj main=true") < events.indexOf("obj finish"));
        assertTrue(received.toString(), received.contains("GET /obj  token=t2"));
    }

    @Test
    public void requestsQueuedWhileTheWorkersWaitAllFinish() throws Exception {
        EvdelixRetryManager.getInstance().init(context);
        // the server holds the first request, so every worker waits on an answer and the rest queue up
        new JSONObjectRequest(base + "/hold").response(listener("r")).execute();
        // The server holds the first request; waiting until it is received ensures the 40 that
        // follow queue behind a busy worker.
        waitFor(() -> received.size() == 1);
        for (int i = 0; i < 40; i++) {
            new JSONObjectRequest(base + "/obj" + i).response(listener("r")).execute();
        }
        hold.countDown();
        // After the latch opens, all 41 requests must finish, the last queued one included.
        waitFor(() -> events.stream().filter(e -> e.equals("r finish")).count() == 41);
        assertTrue(events.contains("r response /obj39 main=true"));
    }

    private <T> HttpResponse.Listener<T> listener(String name) {
        return new HttpResponse.Listener<T>() {
            @Override
            public void onStart() {
                events.add(name + " start");
            }

            @Override
            public void onResponse(T result) {
                // Arrays are recorded by length and objects by their "path" field, so "/array"
                // yields "arr response 3".
                String text = result instanceof JSONArray ? String.valueOf(((JSONArray) result).length())
                        : ((JSONObject) result).optString("path");
                // main=true shows the callback ran on the main looper rather than on a worker
                // thread.
                events.add(name + " response " + text + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onError(IOException e) {
                events.add(name + " error main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFinish() {
                events.add(name + " finish");
            }
        };
    }
}
