/*
 * Robolectric tests of the VoIP call screens. Each test starts the app at Index, which connects
 * the voice device, logs in a passenger and follows Main's nearby list to one driver's carpool
 * detail. From there the tests place outgoing calls (answered, refused by the device, over the
 * daily free time) and answer or reject incoming calls raised on the shared Device. The activity
 * controllers are kept in fields so that a test can drive each screen's lifecycle after a call
 * ends.
 */
package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.Device;

import isky.app.config.MyApp;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.sqlite.tool.InstallManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

public class VoipTest extends AppTestBase {

    private ActivityController<CarpoolDetailInfo> detailScreen;
    /**
     * Standard output captured while Index started, checked for the VoIP registration message.
     */
    private String startOutput;

    /** From the start (Index, which connects the VoIP device) to a nearby carpool's detail. */
    private CarpoolDetailInfo detailFromTheStart() throws Exception {
        int driver = signUp("13800000001", "abc123", "老王");
        // The driver's carpool lies a few metres from the fix given to Main below, so the nearby
        // list shows exactly this one entry.
        publishInner(driver, 1, "中关村", 39.984, 116.317);
        signUp("13800000002", "abc123", "小李");
        InstallManager.RecordInstallInfo(CommonMethod.getAppVersionName(RuntimeEnvironment.getApplication()));
        // With an install recorded and the passenger as last login, Index goes straight to Main as
        // the passenger.
        CommonMethod.RecordUserLoginInfo("13800000002&abc123");

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is redirected only while Index starts and is restored in finally, so a failing
        // start does not leave System.out swapped.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        Intent toMain;
        try {
            Index index = Robolectric.buildActivity(Index.class).setup().get();
            toMain = nextStarted(index);
        } finally {
            System.setOut(out);
        }
        startOutput = printed.toString("UTF-8");
        Main main = Robolectric.buildActivity(Main.class, toMain).setup().get();
        giveLocation(main, 39.9834, 116.3162, "海淀区中关村大街27号", "北京市");
        waitFor(() -> CommonHelper.currLocationInfo.length() > 0);
        clickText(main, "附近拼车");
        NeiSearchResult nearby = Robolectric.buildActivity(NeiSearchResult.class, nextStarted(main)).setup().get();
        // The list is reached through its field by name.
        ListView list = (ListView) field(nearby, "lvInners");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Clicks the first and only row.
        list.performItemClick(null, 0, 0);
        detailScreen = Robolectric.buildActivity(CarpoolDetailInfo.class, nextStarted(nearby)).setup();
        CarpoolDetailInfo detail = detailScreen.get();
        // The detail screen is used only after its adapter field is set.
        waitFor(() -> field(detail, "adapter") != null);
        return detail;
    }

    private ActivityController<CallOutActivity> callScreen;

    private CallOutActivity call(CarpoolDetailInfo detail) {
        click(detail, R.carpool_detail_id.layoutVOIHoldOn);
        callScreen = Robolectric.buildActivity(CallOutActivity.class, nextStarted(detail)).setup();
        return callScreen.get();
    }

    /**
     * The same label shows the elapsed time as mm:ss, or the failure text when a call fails.
     */
    private static String state(CallOutActivity call) {
        return ((TextView) call.findViewById(R.id.layout_callin_duration)).getText().toString();
    }

    @Test
    public void callThePublisherHearItAnsweredSwitchMuteAndHandsFreeHangUpAndCountTheSeconds() throws Exception {
        CarpoolDetailInfo detail = detailFromTheStart();
        // The captured output is the assertion message, so a failure shows what Index printed.
        assertTrue(startOutput, startOutput.contains("成功连接到云讯通服务器，注册成功"));
        CallOutActivity call = call(detail);
        assertEquals("13800000001", ((TextView) call.findViewById(R.id.layout_callin_number)).getText().toString());
        // "00:02" means two seconds were counted after the call was answered.
        waitFor(() -> state(call).equals("00:02"));
        Device device = MyApp.getInstance().getVoiceHelper().getDevice();
        click(call, R.id.layout_callin_mute);
        assertTrue(device.getMuteStatus());
        click(call, R.id.layout_callin_handfree);
        assertTrue(device.getLoudsSpeakerStatus());
        click(call, R.id.layout_callin_mute);
        // A second mute click turns mute off again.
        assertTrue(!device.getMuteStatus());

        click(call, R.id.layout_call_reject);
        assertTrue(call.isFinishing());
        // Pausing the call screen, bringing the detail screen back, and only then destroying the
        // call screen follows the order Android uses when a finished activity returns to the
        // previous one. The call length is stored in the "voip" preferences.
        callScreen.pause();
        detailScreen.pause().stop().restart().start().resume();
        callScreen.stop().destroy();
        int seconds = detail.getSharedPreferences("voip", 0).getInt("seconds", 0);
        assertTrue(String.valueOf(seconds), seconds >= 2);

        // This record brings the day's total to 598 seconds (e.g. 3 counted seconds plus 595
        // added). The next call carries 598 as calledTime, closes by itself and shows the used-up
        // toast.
        CommonMethod.AddVOIPRecord(detail, 0, 1, 598 - seconds);
        CallOutActivity next = call(detail);
        assertEquals(598, next.getIntent().getIntExtra("calledTime", 0));
        waitFor(next::isFinishing);
        assertEquals("你已经使用完今天的免费通话时间，请改天再次使用。", ShadowToast.getTextOfLatestToast());
        callScreen.destroy();
    }

    @Test
    public void aCallTheDeviceRefusesIsReportedAndTheScreenCloses() throws Exception {
        CarpoolDetailInfo detail = detailFromTheStart();
        // With no active network the device refuses the call. The screen shows the failure text
        // and finishes once six seconds are idled on the main looper.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CallOutActivity call = call(detail);
        waitFor(() -> state(call).equals(call.getString(R.string.voip_call_fail)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(call.isFinishing());
        callScreen.destroy();
    }

    @Test
    public void answerAnIncomingCallThenHangUpOrRejectOne() throws Exception {
        detailFromTheStart();
        Device device = MyApp.getInstance().getVoiceHelper().getDevice();
        // The incoming call starts CallInActivity from the application, so its intent is taken
        // from the application's shadow.
        device.incomingCall(RuntimeEnvironment.getApplication(), "13900000009");
        ActivityController<CallInActivity> incomingScreen = Robolectric.buildActivity(CallInActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CallInActivity incoming = incomingScreen.get();
        assertEquals("13900000009", ((TextView) incoming.findViewById(R.id.layout_callin_number)).getText().toString());
        click(incoming, R.id.layout_callin_accept);
        // Accepting hides the bottom layout, and the duration starts counting.
        assertEquals(View.GONE, incoming.findViewById(R.id.layout_callin_bottom).getVisibility());
        waitFor(() -> ((TextView) incoming.findViewById(R.id.layout_callin_duration)).getText().toString().equals("00:01"));
        click(incoming, R.id.layout_callin_mute);
        assertTrue(device.getMuteStatus());
        click(incoming, R.id.layout_call_reject);
        assertTrue(incoming.isFinishing());
        incomingScreen.destroy();

        device.incomingCall(RuntimeEnvironment.getApplication(), "13900000008");
        CallInActivity second = Robolectric.buildActivity(CallInActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Cancelling an unanswered call also finishes the screen.
        click(second, R.id.layout_callin_cancel);
        assertTrue(second.isFinishing());
    }
}
