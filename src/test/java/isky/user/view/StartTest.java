/*
 * Robolectric tests of the app's start path, driven screen by screen against the backend reached
 * through the base class's `server`. First and later launches of Index go to Help or straight to
 * Main, and the guide sends a number to validation and login. Main then takes a location fix,
 * opens the other screens, runs its menu entries and counts unread matches. Accounts, logins and
 * carpools are set up first through the base class helpers, and each step builds the next activity
 * from the intent the previous one started.
 */
package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import isky.app.config.MyApp;
import isky.app.interfaceDefine.LocationChangedListener;
import isky.carpool.service.NeiUsersService;
import isky.entity.bean.NeiUserBean;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.FileHandler;
import isky.sqlite.tool.InstallManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunRecordsTheInstallAddsTheShortcutAndOpensTheGuide() throws Exception {
        // Unlike the later-run test, nothing records an install beforehand, so Index takes the
        // first-run path and hands off to the Help guide.
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        assertEquals(Help.class.getName(), nextStarted(index).getComponent().getClassName());
        waitFor(index::isFinishing);
        // The first broadcast the application sent must be the launcher's install-shortcut action.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // The flag is read with a default of true, so false proves Index wrote it (the key name is
        // used exactly as the app spells it).
        assertFalse(index.getSharedPreferences("first", 0).getBoolean("isfrist", true));
        // The install report reaches the backend asynchronously, so its arrival is awaited before
        // the body is matched against a fixed '&'-joined fragment.
        waitFor(() -> server.installs().size() == 1);
        assertTrue(server.installs().get(0).contains("&1.0&3&0&d&"));

        // With install.txt gone, the next Index start counts as a first run again and should again
        // end on Help.
        new File(DATA_DIR, "install.txt").delete();
        // From here a start of an activity Robolectric cannot resolve fails instead of only being
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // While this socket stays open, the new Index must not move on and must not crash. Once it
        // is closed below, Help follows.
        ServerSocket holding = holdingBackend();
        Index slow = Robolectric.buildActivity(Index.class).setup().get();
        settle(11000);
        assertNull(shadowOf(slow).getNextStartedActivity());
        // The crash list prints as "[]" only when nothing was recorded.
        assertEquals("[]", crashes.toString());
        holding.close();
        assertEquals(Help.class.getName(), nextStarted(slow).getComponent().getClassName());
    }

    @Test
    public void laterRunLogsInFromTheLastLoginAndOpensTheMainScreen() throws Exception {
        // Recording the install under the current version name, plus a stored "mobile&password"
        // last login, is what makes Index log in and skip the guide.
        InstallManager.RecordInstallInfo(CommonMethod.getAppVersionName(RuntimeEnvironment.getApplication()));
        signUp("13800000001", "abc123", "老王");
        CommonMethod.RecordUserLoginInfo("13800000001&abc123");
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        Intent next = nextStarted(index);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        // Main is built from the very intent Index started, and the nickname label shows the
        // signed-up name only if that login went through.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        assertEquals("老王", ((TextView) main.findViewById(R.id.tvPetName)).getText().toString());
    }

    @Test
    public void guideSendsANumberToValidationOrEntersWithoutOne() throws Exception {
        signUp("13800000001", "abc123", "老王");
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        ((EditText) help.findViewById(R.help_id.etMobileNum)).setText("1380000");
        // A seven-digit number is refused: no activity starts.
        click(help, R.help_id.btnEntryMain);
        assertNull(shadowOf(help).getNextStartedActivity());

        ((EditText) help.findViewById(R.help_id.etNickName)).setText("小李");
        ((EditText) help.findViewById(R.help_id.etMobileNum)).setText("13800000002");
        click(help, R.help_id.btnEntryMain);
        Intent validate = nextStarted(help);
        assertEquals(MobileNumValidate.class.getName(), validate.getComponent().getClassName());
        assertEquals("小李", validate.getStringExtra("nickName"));
        assertTrue(validate.getBooleanExtra("isNewUser", false));
        assertTrue(validate.getBooleanExtra("isHelp", false) && validate.getBooleanExtra("isSwitch", false));
        assertTrue(help.isFinishing());

        help = Robolectric.buildActivity(Help.class).setup().get();
        // A fresh guide with an empty number field enters Main directly.
        click(help, R.help_id.btnEntryMain);
        assertEquals(Main.class.getName(), nextStarted(help).getComponent().getClassName());
    }

    @Test
    public void guideLoginOfAnExistingUserEndsOnTheMainScreen() throws Exception {
        signUp("13800000001", "abc123", "老王");
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        ((EditText) help.findViewById(R.help_id.etMobileNum)).setText("13800000001");
        click(help, R.help_id.btnEntryMain);
        MobileNumValidate validate = Robolectric.buildActivity(MobileNumValidate.class, nextStarted(help)).setup().get();
        click(validate, R.mobile_num_validate_id.btnGetValidateCode);
        // The code the backend kept for this number is typed into the field, so exactly one
        // message must be waited for.
        waitFor(() -> server.sentMessages("13800000001").size() == 1);
        settle(300);
        ((EditText) validate.findViewById(R.mobile_num_validate_id.etValidateCode))
                .setText(server.sentMessages("13800000001").get(0));
        click(validate, R.mobile_num_validate_id.btnNext);
        Intent loginIntent = nextStarted(validate);
        // isHelp travels on from the guide into the login screen.
        assertTrue(loginIntent.getBooleanExtra("isHelp", false));

        Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.login_id.etLoginPwd)).setText("abc123");
        click(login, R.login_id.btnLogin);
        assertEquals(Main.class.getName(), nextStarted(login).getComponent().getClassName());
        // After login the application object holds the logged-in user.
        assertEquals("13800000001", ((MyApp) login.getApplication()).loginUser.getMobileNum());
    }

    @Test
    public void mainScreenIsTheLocationSourceAndReportsThePosition() throws Exception {
        // signUp returns the new user's id, which is later expected at the top of the nearby-users
        // list.
        int me = signUp("13800000001", "abc123", "老王");
        signUp("13800000002", "abc123", "小李");
        logIn("13800000001", "abc123");
        List<String> heard = new ArrayList<>();
        // The static listener records both callbacks in order: the fix first, then the street info
        // passed to onResever.
        CommonHelper.locationChangedListener = new LocationChangedListener() {
            public void onChanged(Location location) {
                heard.add("changed " + location.getLatitude());
            }

            public void onResever(Bundle info) {
                heard.add("street " + info.getString("street"));
            }
        };
        // The id is reset here, so the 1100 checked below must have been set by Main from the
        // reported city.
        CommonHelper.city_id = 0;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        giveLocation(main, 31.19, 121.43, "徐汇区漕溪北路88号", "上海市");
        waitFor(() -> heard.size() == 2);
        assertEquals("[changed 31.19, street 徐汇区漕溪北路88号]", heard.toString());
        assertEquals("徐汇区漕溪北路88号", ((TextView) main.findViewById(R.id.tvLocation)).getText().toString());
        // "上海市" is kept as "上海", with the trailing 市 dropped.
        assertEquals("上海", CommonHelper.city);
        assertEquals(1100, CommonHelper.city_id);

        Replies replies = new Replies();
        NeiUsersService.getInstance().delegate = replies;
        settle(500);
        // The query is made as user id 2, so the first user, whose position Main reported, is what
        // comes back.
        CommonHelper.user_id = 2;
        // Longitude goes first and latitude second here, matching the fix given above (31.19,
        // 121.43).
        NeiUsersService.getInstance().getNeiUsers("121.43", "31.19", 0, -1);
        @SuppressWarnings("unchecked")
        List<NeiUserBean> near = (List<NeiUserBean>) replies.next();
        assertEquals(me, near.get(0).getUserId());
    }

    @Test
    public void mainScreenOpensTheAppsScreens() throws Exception {
        // No one is logged in yet.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        giveLocation(main, 39.98, 116.31, "海淀区中关村大街1号", "北京市");
        // The entry buttons are clicked only once a location text exists.
        waitFor(() -> CommonHelper.currLocationInfo.length() > 0);
        clickText(main, "线路搜索");
        assertEquals(RouteSearch.class.getName(), nextStarted(main).getComponent().getClassName());
        clickText(main, "附近拼车");
        Intent nei = nextStarted(main);
        assertEquals(NeiSearchResult.class.getName(), nei.getComponent().getClassName());
        // The nearby-carpool screen gets the fix as string extras.
        assertEquals("39.98", nei.getStringExtra("lati"));
        assertEquals("116.31", nei.getStringExtra("longi"));
        clickText(main, "附近的人");
        assertEquals(NeiUsers.class.getName(), nextStarted(main).getComponent().getClassName());
        clickText(main, "发布拼车");
        // Without a logged-in user, publishing opens nothing. Main was built before the login
        // below, so the login state is read at click time.
        assertNull(shadowOf(main).getNextStartedActivity());

        signUp("13800000001", "abc123", "老王");
        logIn("13800000001", "abc123");
        clickText(main, "发布拼车");
        assertEquals(Publish.class.getName(), nextStarted(main).getComponent().getClassName());
        clickText(main, "我的拼车");
        assertEquals(OwnCarpoolInfo.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void menuEntriesDoTheirJobs() throws Exception {
        signUp("13800000001", "abc123", "老王");
        logIn("13800000001", "abc123");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        menu(main, 0);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UpdateUserInfo.class.getName(), settings.intent.getComponent().getClassName());
        // Menu entry 0 opens the profile editor for a result, with request code 200.
        assertEquals(200, settings.requestCode);

        // Indexed by menu position. Positions 0 to 2 are checked separately, and position 5 starts
        // a chooser with no component, so its action is compared instead.
        String[] started = { null, null, null, SwitchAccount.class.getName(), UserFeedback.class.getName(),
                Intent.ACTION_CHOOSER };
        for (int position : new int[] { 3, 4, 5 }) {
            menu(main, position);
            Intent next = nextStarted(main);
            assertEquals(started[position],
                    next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }

        menu(main, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Entry 2 logs out: it clears the user, the id and config.dat and resets the label.
        menu(main, 2);
        assertNull(((MyApp) main.getApplication()).loginUser);
        assertEquals(0, CommonHelper.user_id);
        assertFalse(new java.io.File(DATA_DIR, "config.dat").exists());
        assertEquals("未登录", ((TextView) main.findViewById(R.id.tvPetName)).getText().toString());

        menu(main, 6);
        // Entry 6 asks first, and only the positive button finishes Main.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenCountsUnreadMatchesOfMyCarpools() throws Exception {
        int driver = signUp("13800000001", "abc123", "老王"), passenger = signUp("13800000002", "abc123", "小李");
        // The other user's two carpools sit at the same place and carry the other info type, so
        // Main should count 2 unread matches for this one.
        int mine = publishInner(driver, 1, "中关村", 39.983, 116.316);
        int match = publishInner(passenger, 2, "中关村", 39.983, 116.316);
        publishInner(passenger, 2, "中关村", 39.983, 116.316);
        logIn("13800000001", "abc123");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Button unread = controller.get().findViewById(R.id.btnUnReadInfoCount);
        waitFor(() -> unread.getText().toString().equals("2"));
        assertEquals(View.VISIBLE, unread.getVisibility());

        // A file named "i" plus this carpool's id, holding one match's id, brings the count down
        // from 2 to 1 on the next resume.
        FileHandler.writeDataToFile("i" + mine + ".txt", String.valueOf(match));
        controller.pause().resume();
        waitFor(() -> unread.getText().toString().equals("1"));

        // Going through resume, finish, stop and destroy while a count refresh may still be
        // pending must record no crash.
        controller.pause().resume();
        controller.get().finish();
        controller.pause().stop().destroy();
        settle(500);
        assertEquals("[]", crashes.toString());
    }

}
