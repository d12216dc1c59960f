package com.evtetor.wdeg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mappkit.stub.server.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared by the tests: the API server stand-in on a free loopback port, the app pointed at it through its setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() {
        startServer(Paths.get("stubs/server/api_data.json"));
    }

    protected void startServer(Path data) {
        if (server != null) server.stop();
        server = new ApiServer(0, data);
        System.setProperty("flowapp.api.host", "http://127.0.0.1:" + server.start());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Activities of one test are never destroyed; a new bus keeps their subscribers out of the next test.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs r while the app's host answers every request with HTTP 500 and no body or, with answers false, refuses it. */
    protected static void whileDown(boolean answers, Runnable r) throws IOException {
        String host = System.getProperty("flowapp.api.host");
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        h.createContext("/", x -> {
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        h.start();
        System.setProperty("flowapp.api.host", "http://127.0.0.1:" + h.getAddress().getPort());
        if (!answers) h.stop(0);
        try {
            r.run();
        } finally {
            if (answers) h.stop(0);
            System.setProperty("flowapp.api.host", host);
        }
    }

    /** Runs the main looper until the condition holds, giving background work (HTTP, SQLite) time. */
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** The first view of the given type that is shown, searched depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
