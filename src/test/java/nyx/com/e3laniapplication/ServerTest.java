package nyx.com.e3laniapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.stub.StubServer;

/**
 * Base of the job tests: the stand-in server, started once, is the app's server (e3lani.server),
 * and the app's singletons start afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTest {
    /**
     * Static, so one server serves every test class in the JVM, and its data persists between
     * tests.
     */
    protected static StubServer server;

    @Before
    public void setUpServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            // Port 0 lets the system pick a free port.
            server.start(0);
            // Must be set before the app first reads its server address.
            System.setProperty("e3lani.server", server.getUrl());
        }
        // fail(null, 0) clears any failing path a previous test set.
        server.fail(null, 0);
        // A fresh device's locale: the home screen switches the JVM's default to Arabic.
        Locale.setDefault(Locale.US);
        // Retrofit posts its callbacks to the main looper only where it sees Android.
        String vm = System.getProperty("java.vm.name");
        // Loading retrofit2.Platform runs its static setup once per JVM. Doing it while the VM
        // name reads "Dalvik" fixes the Android choice for all later tests.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            // Restored so other code sees the real VM name.
            System.setProperty("java.vm.name", vm);
        }
        // Clears the stored singletons so a log-in or setup from one test does not carry into the
        // next.
        reset("nyx.com.e3laniapplication.helper.SharedPrefManager");
        reset("nyx.com.e3laniapplication.helper.v3.BackgroundServices");
    }

    private static void reset(String className) throws Exception {
        // Relies on each class keeping its singleton in a static field named mInstance.
        Field f = Class.forName(className).getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (background calls finish on their own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // In paused looper mode, queued main-thread work runs only when idled like this.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // Sleeping briefly lets background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the replies still under way arrive (half a second of the main looper). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition is time itself, so the main looper keeps running for the whole 500 ms.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the action, then waits for the error status of a failing server (StubServer.fail) to be shown as a failed call. */
    protected static void errorShown(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        // Needs both a new toast and that it starts with "HTTP 500"; an earlier toast alone does
        // not count.
        waitFor(() -> ShadowToast.shownToastCount() > shown
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("HTTP 500"));
    }

    /** Logs a phone in on the server as the app does, and stores the user as the app does. */
    protected static User login(String phone) throws Exception {
        get("api/public/api/v2/phones/req2/963" + phone);
        // The app sends the number with 963 in front. The code requested just before is read back
        // from the server.
        JsonObject res = JsonParser.parseString(get("api/public/api/v2/phones/login/963" + phone + "/"
                + server.lastCode(phone) + "/x")).getAsJsonObject();
        // The user object sits under "res_body".
        User user = new com.google.gson.Gson().fromJson(res.get("res_body"), User.class);
        SharedPrefManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).userLogin(user);
        return user;
    }

    protected static String get(String path) throws Exception {
        try (InputStream in = new URL(server.getUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
