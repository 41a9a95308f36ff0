/*
 * Checks three helpers directly: turning a login reply into the logged-in user, validating mobile
 * numbers and passwords together with the MD5 helper, and automatic login from a recorded
 * number-and-password pair. Each test builds a plain Robolectric activity and reads results back
 * through shared state: MyApp.loginUser on the application, the static CommonHelper.user_id and
 * the "loginUser" shared preferences.
 */
package isky.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import isky.app.config.MyApp;
import isky.carpool.service.RegisterService;
import isky.entity.bean.User;
import isky.help.tool.CommonHelper;
import isky.help.tool.CommonMethod;
import isky.help.tool.Encrypt;
import isky.help.tool.ValidateTool;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OwnClassesTest extends AppTestBase {

    @Test
    public void loginReplyBecomesTheLoggedInUserOnlyWhenItIsAUser() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // A reply of "0", an empty reply and a userId of 0 each return null, and the assertion
        // after them confirms that none of them put a login user on the application.
        assertNull(CommonMethod.setLoginUser("0", act, 1, "abc123"));
        assertNull(CommonMethod.setLoginUser("", act, 1, "abc123"));
        assertNull(CommonMethod.setLoginUser("{\"userId\":0}", act, 1, "abc123"));
        assertNull(((MyApp) act.getApplication()).loginUser);

        // A reply with a non-zero userId yields a User holding the password passed in, since the
        // JSON has none. It also copies the id to CommonHelper.user_id, sets MyApp.loginUser and
        // stores the reply under "userInfo".
        User user = CommonMethod.setLoginUser("{\"userId\":7,\"mobileNum\":\"13800000001\",\"nick_name\":\"Tom\"}",
                act, 1, "abc123");
        assertEquals(7, user.getUserId());
        assertEquals("abc123", user.getUserPwd());
        assertEquals(7, CommonHelper.user_id);
        assertEquals("Tom", ((MyApp) act.getApplication()).loginUser.getNickName());
        assertTrue(act.getSharedPreferences("loginUser", 0).getString("userInfo", "").contains("\"userId\":7"));
    }

    @Test
    public void mobileNumbersAndPasswordsAreValidated() {
        // The cases show valid mobile numbers as eleven digits led by 1. Passwords pass at six
        // characters and fail at five, at seventeen or with a space.
        assertTrue(ValidateTool.ValidateMobileNum("13812345678"));
        assertFalse(ValidateTool.ValidateMobileNum("1381234567"));
        assertFalse(ValidateTool.ValidateMobileNum("23812345678"));
        assertTrue(ValidateTool.ValidateLoginPwd("abc123"));
        assertFalse(ValidateTool.ValidateLoginPwd("abc12"));
        assertFalse(ValidateTool.ValidateLoginPwd("abcdefghij1234567"));
        assertFalse(ValidateTool.ValidateLoginPwd("abc 123"));
        // The expected value is a 32-character lowercase hex string, the form the next test sends
        // as loginPwd when registering.
        assertEquals("e99a18c428cb38d5f260853678922e03", Encrypt.encryptMD5("abc123"));
    }

    @Test
    public void autoLoginUsesTheLastLoginInConfigDat() throws Exception {
        // Registers the account through RegisterService with a Replies delegate, and next() blocks
        // until the reply arrives, so the account exists before any auto-login. The later
        // assertions expect this account to have id 1.
        Replies replies = new Replies();
        RegisterService.getInstance().delegate = replies;
        RegisterService.getInstance().RegisterUser("mobileNum=13800000001&loginPwd=" + Encrypt.encryptMD5("abc123"));
        replies.next();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();

        // RecordUserLoginInfo takes "number&password"; with a wrong password AutoLogin leaves no
        // login user.
        CommonMethod.RecordUserLoginInfo("13800000001&wrong1");
        CommonMethod.AutoLogin(act, act, 1);
        assertNull(((MyApp) act.getApplication()).loginUser);

        // Recording the right pair afterwards makes AutoLogin succeed, so the latest record is the
        // one it reads.
        CommonMethod.RecordUserLoginInfo("13800000001&abc123");
        CommonMethod.AutoLogin(act, act, 1);
        assertEquals(1, ((MyApp) act.getApplication()).loginUser.getUserId());
        assertEquals(1, CommonHelper.user_id);
    }
}
