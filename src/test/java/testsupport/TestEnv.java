package testsupport;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: clears process singletons between tests, waits for background work, and starts the
 * stub server that the JVM's http proxy settings point every plain-http request at.
 */
public class TestEnv {
    private static final String[] SINGLETONS = {"unnamed.DataProvider", "unnamed.DatabaseFactory",
            "unnamed.ChapterDownloadManager", "unnamed.DownloadManager"};
    private static StubServer server;

    public static void reset() throws Exception {
        // background work ends first: a request that the server's stop cuts off can wait forever
        settle();
        stopServer();
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == type || field.getName().equals("database"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Waits until queued AsyncTasks are done and the main looper has nothing left to run. */
    public static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            FutureTask<Void> barrier = new FutureTask<Void>(new Runnable() {
                public void run() {
                }
            }, null);
            AsyncTask.SERIAL_EXECUTOR.execute(barrier);
            barrier.get(30, TimeUnit.SECONDS);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
