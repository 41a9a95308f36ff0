package isky.user.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import carpool.server.CarpoolServer;
import isky.carpool.service.PublishService;
import isky.carpool.service.RegisterService;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.Encrypt;
import isky.user.owner.view.MenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the tests: a fresh app data folder, the app's global state as at start,
 * and the backend stand-in on this machine with the carpool.host setting pointed at it. Each test has
 * its own server; an earlier one is left running, so a screen thread of an earlier test that still
 * asks it (some of the app's threads retry until answered) gets its answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressPage.class)
public abstract class AppTestBase {
    protected static final File DATA_DIR = new File("/data/data/isky.user.view");
    protected CarpoolServer server;
    /** What ended one of the app's threads; on a device it ends the app. */
    protected final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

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
        CommonHelper.intent = null;
        CommonHelper.calledSeconds = 0;
        CommonHelper.calledTime = 0;
        CommonHelper.inners = new ArrayList<>();
        CommonHelper.outsides = new ArrayList<>();
        CommonHelper.locationChangedListener = null;
        AddressPage.opened.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        server = new CarpoolServer();
        System.setProperty("carpool.host", "127.0.0.1:" + server.start(0));
    }

    /**
     * The device would end the app's countdown threads with the app; here they would outlive the
     * test and post into the next one, so they are interrupted (they stop when interrupted).
     */
    @After
    public void endTheAppsCountdowns() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().startsWith("isky."))
                thread.interrupt();
    }

    /** A backend that takes every request and holds it unanswered; closing it fails them all. */
    protected static ServerSocket holdingBackend() throws IOException {
        ServerSocket holding = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("carpool.host", "127.0.0.1:" + holding.getLocalPort());
        return holding;
    }

    /** A backend that answers every request with the same text, one the app does not expect. */
    protected static void backendAnswering(String payload) throws IOException {
        HttpServer odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        odd.createContext("/", exchange -> {
            byte[] bytes = ("{" + payload + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        odd.start();
        System.setProperty("carpool.host", "127.0.0.1:" + odd.getAddress().getPort());
    }

    /** Registers a user through the app's RegisterService; returns the new user id. */
    protected int signUp(String mobile, String pwd, String nickName) throws Exception {
        Replies replies = new Replies();
        RegisterService.getInstance().delegate = replies;
        RegisterService.getInstance().RegisterUser("mobileNum=" + mobile + "&loginPwd=" + Encrypt.encryptMD5(pwd)
                + "&perName=" + nickName + "&gender=2&userDes=&headId=2&userName=&userIdUnique=&channelCode=3"
                + "&version_code=1.0&osType=1&imei_num=&os_version=15&screen_type=480*800&neMode=wifi&ipAddr=&emailAddr=");
        return Integer.parseInt(replies.next().toString());
    }

    /** Publishes an in-city carpool through the app's PublishService, from a place to Guomao; its id. */
    protected int publishInner(int userId, int infoType, String from, double lat, double lng) throws Exception {
        return publishInner(userId, infoType, from, lat, lng, "");
    }

    /** The same, once on the date given (year-month-day); weekly on weekdays when it is empty. */
    protected int publishInner(int userId, int infoType, String from, double lat, double lng, String onceDate)
            throws Exception {
        Replies replies = new Replies();
        PublishService.getInstance().delegate = replies;
        PublishService.getInstance().publishInnerInfo("userId=" + userId + "&infoType=" + infoType + "&cityId=1000"
                + "&leaveAddr=" + from + "&leaveAddrLongi=" + lng + "&leaveAddrLati=" + lat + "&arriveAddr=国贸"
                + "&arriveAddrLongi=116.461&arriveAddrLati=39.909&splieFee=10&leaveTime=08:00&passengerNum=1"
                + "&leaveSeat=3&remark=准时出发&infoId=0&currCityName=北京&periodInfo=" + (onceDate.isEmpty() ? "1111100" : "")
                + "&onceLeaveTime=" + onceDate + "&durationType=" + (onceDate.isEmpty() ? 1 : 0));
        String reply = replies.next().toString();
        if (!reply.startsWith("success&"))
            throw new AssertionError(reply);
        return Integer.parseInt(reply.split("&")[1]);
    }

    /** Publishes a weekly cross-city carpool through the app's PublishService; its id. */
    protected int publishOutside(int userId, int infoType, String fromCity, String toCity) throws Exception {
        Replies replies = new Replies();
        PublishService.getInstance().delegate = replies;
        PublishService.getInstance().PublishOutsideInfo("userId=" + userId + "&infoType=" + infoType + "&splieFee=50"
                + "&leaveSeat=3&passengerNum=2&infoId=0&durationType=1&leaveCityName=" + fromCity + "&arriveCityName="
                + toCity + "&leavePlace=&arrivePlace=&leaveTime=07:00&remark=&periodInfo=0000011&onceLeaveTime=");
        return Integer.parseInt(replies.next().toString().split("&")[1]);
    }

    /** Chooses an entry of the main screen's menu. */
    protected static void menu(Main main, int position) throws Exception {
        click(main, R.id.menuLayout);
        ListView menus = ((MenuView) field(main, "menuView")).view.findViewById(R.menu_popup_id.lvMenus);
        menus.performItemClick(null, position, position);
        settle(100);
    }

    /** Logs in as the app does at start: from the last login kept in config.dat. */
    protected void logIn(String mobile, String pwd) {
        CommonMethod.RecordUserLoginInfo(mobile + "&" + pwd);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        CommonMethod.AutoLogin(act, act, 1);
    }

    /** The device's part: a position fix, and what the platform's geocoder says of it. */
    protected static void giveLocation(Main main, double lat, double lng, String street, String city)
            throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field geocoder = Main.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, street);
        address.setLocality(city);
        shadowOf((Geocoder) geocoder.get(main)).setFromLocation(Collections.singletonList(address));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** A private field of a screen, for waiting until it has set itself up. */
    protected static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The list is scrolled to its last row, as a finger would. */
    protected static void scrollToEnd(ListView list) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        int count = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) field.get(list)).onScroll(list, count - 3, 3, count);
    }

    /** The device is shaken. */
    protected static void shake() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float[] values : new float[][] { { 0, 0, 9.8f }, { 15, 12, 9.8f } })
            shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Words said into the speech dialog that is showing. */
    protected static void speak(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> edits = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(edits, "确定", View.FIND_VIEWS_WITH_TEXT);
        ViewGroup content = (ViewGroup) edits.get(0).getParent();
        ((EditText) content.getChildAt(0)).setText(words);
        edits.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view as a person would. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The field a person is typing in (Robolectric keeps an activity's focus apart from its views). */
    protected static void focus(Activity activity, int id) {
        shadowOf(activity).setCurrentFocus(activity.findViewById(id));
    }

    /** Clicks the first view that shows the text. */
    protected static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle(100);
    }

    /** The next activity the screen starts, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper (and its delayed messages) until the condition holds, at most 15 s. A
     * condition that throws (a list without its adapter yet) is not reached yet.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        RuntimeException notYet = null;
        while (true) {
            looper.idleFor(Duration.ofMillis(100));
            try {
                if (condition.getAsBoolean())
                    return;
            } catch (RuntimeException e) {
                notYet = e;
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached", notYet);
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
