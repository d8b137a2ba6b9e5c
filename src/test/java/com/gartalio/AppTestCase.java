package com.gartalio;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a MockWebServer on 127.0.0.1, unless the server address
 * setting is given already (then against that server, such as the stand-in in stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final MockWebServer server = new MockWebServer();
    private boolean pointedAtServer;

    @Before
    public void pointAtServer() throws IOException {
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start();
        if (System.getProperty(AndroidApp.SERVER_PROPERTY) == null) {
            System.setProperty(AndroidApp.SERVER_PROPERTY, server.url("/").toString());
            pointedAtServer = true;
        }
    }

    @After
    public void stopServer() throws IOException {
        if (pointedAtServer) System.clearProperty(AndroidApp.SERVER_PROPERTY);
        server.shutdown();
    }

    protected void enqueue(int status, String body) {
        server.enqueue(new MockResponse().setResponseCode(status).setBody(body));
    }

    /** Runs the main looper until the condition holds, while other threads do their work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idleFor(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

}
