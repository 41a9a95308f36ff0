/*
 * Drives the account flows end to end through the real screens under Robolectric: SMS
 * registration, the first-run guide, login through switch account, password reset and change,
 * profile editing and feedback. The tests start from Main or Index, follow the intents each screen
 * starts, type and click as a user would, then check the server's records, the login saved by
 * UserInfoManager, MyApp.loginUser and CommonHelper.user_id. Several end by pointing carpool.host
 * at a backend that holds or garbles requests, destroying the screen, and asserting that no app
 * thread crashed.
 */
package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import isky.app.config.MyApp;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.URLTool;
import isky.help.tool.UserInfoManager;
import isky.sqlite.tool.InstallManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

/** The account jobs, each from the main screen against the backend stand-in. */
public class AccountsTest extends AppTestBase {

    /**
     * Builds a new Main each call through setup(), so calling it again shows what a freshly
     * started main screen displays.
     */
    private Main main() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Checks that the started intent targets the expected screen before building it, so a wrong
     * navigation fails here rather than at a later view lookup.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void registerANewAccountWithAnSmsCode() throws Exception {
        Main main = main();
        // Menu entry 2 shows a prompt; the test cancels it and then expects MobileRegister to be
        // the next screen started.
        menu(main, 2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.own_dialog_id.btnCancel).performClick();
        MobileRegister register = open(MobileRegister.class, nextStarted(main));

        // Seven digits: after requesting a code and a 300 ms settle, no message is recorded for
        // this number.
        type(register, R.mobile_register_id.etLoginId, "1380000");
        click(register, R.mobile_register_id.btnGetValidateCode);
        settle(300);
        assertTrue(server.sentMessages("1380000").isEmpty());

        type(register, R.mobile_register_id.etLoginId, "13800000001");
        click(register, R.mobile_register_id.btnGetValidateCode);
        // Runs the looper until exactly one message is recorded for the eleven-digit number; the
        // settle then lets the screen handle the reply.
        waitFor(() -> server.sentMessages("13800000001").size() == 1);
        settle(300);
        // A wrong code with a valid password: RegisterNewUser must leave loginUser null.
        type(register, R.mobile_register_id.etValidateCode, "0000");
        type(register, R.mobile_register_id.etLoginPwd, "abc123");
        focus(register, R.mobile_register_id.etLoginPwd);
        register.RegisterNewUser(null);
        settle(300);
        assertNull(((MyApp) register.getApplication()).loginUser);

        // The first recorded message is typed as the code; registering then finishes the screen,
        // saves the login as "mobile&password", and this test's own server gives the first user id
        // 1.
        type(register, R.mobile_register_id.etValidateCode, server.sentMessages("13800000001").get(0));
        register.RegisterNewUser(null);
        waitFor(register::isFinishing);
        assertEquals("13800000001&abc123", UserInfoManager.ReadUserLoginInfo());
        assertEquals(1, ((MyApp) register.getApplication()).loginUser.getUserId());
        assertEquals(1, CommonHelper.user_id);
        assertEquals("pinker365", text(main(), R.id.tvPetName));

        ((MyApp) register.getApplication()).loginUser = null;
        // With loginUser and user_id cleared and install info recorded for the current version,
        // Index is expected to start Main, which must show the user again from the saved login
        // alone.
        CommonHelper.user_id = 0;
        InstallManager.RecordInstallInfo(CommonMethod.getAppVersionName(register));
        Index relaunch = Robolectric.buildActivity(Index.class).setup().get();
        assertEquals("pinker365", text(open(Main.class, nextStarted(relaunch)), R.id.tvPetName));
    }

    @Test
    public void newUserFromTheGuideValidatesTheNumberSetsAPasswordAndLandsOnMain() throws Exception {
        // In this test Index, with no install info recorded, is expected to start the Help guide.
        Help help = open(Help.class, nextStarted(Robolectric.buildActivity(Index.class).setup().get()));
        type(help, R.help_id.etNickName, "小李");
        type(help, R.help_id.etMobileNum, "13800000002");
        click(help, R.help_id.btnEntryMain);
        // The controller is kept so the screen can be paused, stopped and destroyed later for the
        // crash check.
        ActivityController<MobileNumValidate> validateScreen = Robolectric.buildActivity(MobileNumValidate.class,
                nextStarted(help)).setup();
        MobileNumValidate validate = validateScreen.get();
        click(validate, R.mobile_num_validate_id.btnGetValidateCode);
        waitFor(() -> server.sentMessages("13800000002").size() == 1);
        settle(300);
        // A wrong code leaves the screen on the code step with a toast asking for the received
        // code; the recorded code moves it on.
        type(validate, R.mobile_num_validate_id.etValidateCode, "1000");
        click(validate, R.mobile_num_validate_id.btnNext);
        assertEquals("请正确填写你收到的验证码", ShadowToast.getTextOfLatestToast());

        type(validate, R.mobile_num_validate_id.etValidateCode, server.sentMessages("13800000002").get(0));
        click(validate, R.mobile_num_validate_id.btnNext);
        // Ticking show-password must switch the field to a visible-password text input type.
        click(validate, R.mobile_num_validate_id.ckbShowPwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) validate.findViewById(R.mobile_num_validate_id.etLoginPwd)).getInputType());
        // Five characters are refused and no screen starts; six are accepted and open Main with
        // the nickname from the guide.
        type(validate, R.mobile_num_validate_id.etLoginPwd, "abc12");
        click(validate, R.mobile_num_validate_id.btnFinish);
        assertNull(shadowOf(validate).getNextStartedActivity());
        type(validate, R.mobile_num_validate_id.etLoginPwd, "abc123");
        click(validate, R.mobile_num_validate_id.btnFinish);
        assertEquals("小李", text(open(Main.class, nextStarted(validate)), R.id.tvPetName));
        assertEquals(1, ((MyApp) validate.getApplication()).loginUser.getUserId());
        // After the screen is destroyed and 1.5 s pass, crashes must be empty: whatever work it
        // left running must not fail once it is gone.
        validateScreen.pause().stop().destroy();
        settle(1500);
        assertEquals("[]", crashes.toString());

        // Saved because holdingBackend repoints carpool.host; restored after the crash check so
        // the login at the end reaches this test's server again.
        String host = System.getProperty("carpool.host");
        ServerSocket holding = holdingBackend();
        ActivityController<MobileNumValidate> leftScreen = Robolectric.buildActivity(MobileNumValidate.class,
                new Intent().putExtra("loginId", "13800000003")).setup();
        // The code request hangs on the holding backend, the screen is destroyed, then closing the
        // socket fails the request; that failure must not end an app thread.
        click(leftScreen.get(), R.mobile_num_validate_id.btnGetValidateCode);
        leftScreen.pause().stop().destroy();
        holding.close();
        settle(500);
        assertEquals("[]", crashes.toString());
        System.setProperty("carpool.host", host);

        // The password set in the guide comes back filled in on Login for that number.
        Login login = logInThroughSwitchAccount(main(), "13800000002");
        assertEquals("abc123", text(login, R.login_id.etLoginPwd));
    }

    /**
     * Menu entry 3 opens SwitchAccount; entering a number and pressing login is expected to start
     * Login, which is returned built.
     */
    private Login logInThroughSwitchAccount(Main main, String mobile) throws Exception {
        menu(main, 3);
        SwitchAccount switchAccount = open(SwitchAccount.class, nextStarted(main));
        type(switchAccount, R.switch_account_id.etLoginId, mobile);
        click(switchAccount, R.switch_account_id.btnLogin);
        return open(Login.class, nextStarted(switchAccount));
    }

    @Test
    public void logInWithMobileNumberAndPasswordThenTheMainScreenShowsTheUser() throws Exception {
        signUp("13800000001", "abc123", "老王");
        Main main = main();
        menu(main, 3);
        SwitchAccount switchAccount = open(SwitchAccount.class, nextStarted(main));
        // An unknown number keeps SwitchAccount open with a toast saying the account does not
        // exist.
        type(switchAccount, R.switch_account_id.etLoginId, "13800000009");
        click(switchAccount, R.switch_account_id.btnLogin);
        waitFor(() -> "登录账号不存在".equals(ShadowToast.getTextOfLatestToast()));

        Login login = logInThroughSwitchAccount(main, "13800000001");
        // Before any login on this device the password field is empty; after a successful login
        // the same path shows the saved password.
        assertEquals("", text(login, R.login_id.etLoginPwd));
        click(login, R.login_id.ckbShowPwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.login_id.etLoginPwd)).getInputType());
        // A wrong password gives a toast that the number or password is incorrect, and the screen
        // stays open.
        type(login, R.login_id.etLoginPwd, "abc999");
        click(login, R.login_id.btnLogin);
        waitFor(() -> "手机号或登录密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.login_id.etLoginPwd, "abc123");
        click(login, R.login_id.btnLogin);
        waitFor(login::isFinishing);

        Main again = main();
        assertEquals("老王", text(again, R.id.tvPetName));
        assertEquals("abc123", text(logInThroughSwitchAccount(again, "13800000001"), R.login_id.etLoginPwd));

        // Same crash check for a login request left hanging while SwitchAccount is destroyed;
        // carpool.host is not restored since nothing after it needs the server.
        ServerSocket holding = holdingBackend();
        ActivityController<SwitchAccount> leftScreen = Robolectric.buildActivity(SwitchAccount.class).setup();
        type(leftScreen.get(), R.switch_account_id.etLoginId, "13800000001");
        click(leftScreen.get(), R.switch_account_id.btnLogin);
        leftScreen.pause().stop().destroy();
        holding.close();
        settle(500);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void getANewPasswordBySmsAndLogInWithIt() throws Exception {
        signUp("13800000001", "abc123", "老王");
        Login login = logInThroughSwitchAccount(main(), "13800000001");
        clickText(login, "获取新密码");
        waitFor(() -> server.sentMessages("13800000001").size() == 1);
        settle(300);
        String newPwd = server.sentMessages("13800000001").get(0);
        // The new password arrives as the recorded message, six characters long; logging in with
        // it replaces the saved login.
        assertEquals(6, newPwd.length());
        type(login, R.login_id.etLoginPwd, newPwd);
        click(login, R.login_id.btnLogin);
        waitFor(login::isFinishing);
        assertEquals("13800000001&" + newPwd, UserInfoManager.ReadUserLoginInfo());
    }

    @Test
    public void changeThePasswordAndTheNextLoginUsesTheNewOne() throws Exception {
        signUp("13800000001", "abc123", "老王");
        logIn("13800000001", "abc123");
        Main main = main();
        menu(main, 0);
        // Menu entry 0 starts UpdateUserInfo for a result, so the intent is read from the
        // for-result queue, not through nextStarted.
        UpdateUserInfo settings = open(UpdateUserInfo.class, shadowOf(main).getNextStartedActivityForResult().intent);
        settle(300);
        click(settings, R.update_person_info_id.btnModifyPwd);
        // Only the new password is set in this dialog; saving succeeds and the saved login becomes
        // new456.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.modity_pwd_id.etNewPwd)).setText("new456");
        dialog.findViewById(R.modity_pwd_id.btnSave).performClick();
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000001&new456", UserInfoManager.ReadUserLoginInfo());

        click(settings, R.update_person_info_id.btnModifyPwd);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.modity_pwd_id.etOriginalPwd)).setText("abc123");
        ((EditText) again.findViewById(R.modity_pwd_id.etNewPwd)).setText("new789");
        // The original given is the old password, not the current new456, so the save is refused
        // with a mismatch toast, checked at once with no wait.
        again.findViewById(R.modity_pwd_id.btnSave).performClick();
        assertEquals("输入的原密码与登陆密码不匹配", ShadowToast.getTextOfLatestToast());

        // Logging in from saved info with new456 sets user_id back to 1, proving the server took
        // the first change.
        CommonHelper.user_id = 0;
        logIn("13800000001", "new456");
        assertEquals(1, CommonHelper.user_id);
    }

    @Test
    public void editTheProfileAndKeepTheWeiboToken() throws Exception {
        signUp("13800000001", "abc123", "老王");
        // Stores a social id and token for user 1 straight through URLTool, so the end of the test
        // can check that saving the profile keeps them.
        URLTool.request("CityCarpoolServlet?handleParams=updateToken&socialId=5001&accessToken=tok1&userId=1", null,
                512, new Replies());
        logIn("13800000001", "abc123");
        Main main = main();
        menu(main, 0);
        UpdateUserInfo settings = open(UpdateUserInfo.class, shadowOf(main).getNextStartedActivityForResult().intent);
        settle(300);
        // An empty nickname is refused with a toast asking for a name.
        type(settings, R.update_person_info_id.etNickName, "");
        focus(settings, R.update_person_info_id.etNickName);
        settings.SavePersonInfo(null);
        assertEquals("请输入称呼让大家记住你", ShadowToast.getTextOfLatestToast());

        type(settings, R.update_person_info_id.etNickName, "王师傅");
        // A volume key is not consumed by this screen: onKeyDown returns false.
        assertFalse(settings.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        click(settings, R.update_person_info_id.ckbMan);
        click(settings, R.update_person_info_id.tvDriver);
        type(settings, R.update_person_info_id.etCarType, "捷达");
        settings.SavePersonInfo(null);
        waitFor(settings::isFinishing);
        // Saving finishes the screen with result code 200.
        assertEquals(200, shadowOf(settings).getResultCode());

        // A fresh login reloads the user, so the nickname, gender (1 after ticking ckbMan), car
        // type and the earlier token are all read back as stored.
        CommonHelper.user_id = 0;
        logIn("13800000001", "abc123");
        MyApp app = (MyApp) main.getApplication();
        assertEquals("王师傅", app.loginUser.getNickName());
        assertEquals(1, app.loginUser.getGender());
        assertEquals("捷达", app.loginUser.getCarType());
        assertEquals("tok1", app.loginUser.getOauthToken());
        assertEquals("5001", app.loginUser.getSocialId());
    }

    @Test
    public void sendFeedback() throws Exception {
        signUp("13800000001", "abc123", "老王");
        logIn("13800000001", "abc123");
        Main main = main();
        menu(main, 4);
        UserFeedback feedback = open(UserFeedback.class, nextStarted(main));
        feedback.CommitFeedBackTOServer(null);
        assertEquals("请输入你的意见", ShadowToast.getTextOfLatestToast());
        // A volume key must not close the feedback screen.
        feedback.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(feedback.isFinishing());
        // The ampersand checks that the content reaches the server whole instead of being split
        // into another parameter; contact is the logged-in number and user_id must not be 0.
        type(feedback, R.user_feedback_id.etContent, "希望增加周末拼车 & 节假日");
        feedback.CommitFeedBackTOServer(null);
        waitFor(feedback::isFinishing);
        List<Map<String, String>> received = server.feedback();
        assertEquals("希望增加周末拼车 & 节假日", received.get(0).get("content"));
        assertEquals("13800000001", received.get(0).get("contact"));
        assertFalse(received.get(0).get("user_id").equals("0"));

        // From here each request gets a reply the app does not expect; submitting must show the
        // server-busy toast and leave no dialog showing.
        backendAnswering("received");
        UserFeedback again = open(UserFeedback.class, new Intent(main, UserFeedback.class));
        type(again, R.user_feedback_id.etContent, "再来一条");
        again.CommitFeedBackTOServer(null);
        waitFor(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
