package isky.user.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import carpool.server.CarpoolServer;
import isky.help.tool.CommonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the tests: a fresh app data folder, the app's global state as at start,
 * and the backend stand-in on this machine with the carpool.host setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final File DATA_DIR = new File("/data/data/isky.user.view");
    protected CarpoolServer server;

    @Before
    public void startDeviceAndServer() throws Exception {
        DATA_DIR.mkdirs();
        for (File f : DATA_DIR.listFiles())
            f.delete();
        CommonHelper.user_id = 0;
        CommonHelper.city = "北京";
        CommonHelper.city_id = 1000;
        CommonHelper.currLocation = null;
        CommonHelper.currLocationInfo = "";
        CommonHelper.district = "";
        CommonHelper.readMsgCount = 0;
        CommonHelper.intent = null;
        CommonHelper.calledSeconds = 0;
        CommonHelper.calledTime = 0;
        CommonHelper.inners = new ArrayList<>();
        CommonHelper.outsides = new ArrayList<>();
        CommonHelper.locationChangedListener = null;
        server = new CarpoolServer();
        System.setProperty("carpool.host", "127.0.0.1:" + server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, at most 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's threads and the main looper run for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
