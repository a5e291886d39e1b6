/*
 * Drives the account screens end to end. Each test starts a screen, types into and clicks views by
 * id, follows each started intent with next, and waits on toasts or on a screen finishing while
 * server replies arrive. Accounts come from base helpers that register or log in directly over
 * HTTP. SMS codes are read back from the server, so no real message is needed. Six of the ten
 * tests end by checking that the paths their flow used never reached the server in clear.
 */
package com.cyneza.user;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.cyneza.user.login.ForgetPasswordActivity1;
import com.cyneza.user.login.ForgetPasswordActivity2;
import com.cyneza.user.login.LoginActivity;
import com.cyneza.user.login.LoginSmsActivity;
import com.cyneza.user.login.MessageCheckActivity;
import com.cyneza.user.login.RegisterActivity;
import com.cyneza.user.login.RegisterActivity2;
import com.cyneza.user.login.RevisePasswordActivity;
import com.cyneza.user.person.ImfActivity;
import com.cyneza.user.person.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import pub.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base class supplies the per-test setup: the shared server, the proxy pointed at it, and
 * granted permissions. Its teardown closes every started screen and resets the app's statics.
 */
public class AccountTest extends AppTestBase {

    /** Job 1: home's "me" button -> login -> register (phone, SMS code, terms, password twice) -> home, logged in. */
    @Test
    public void registersAndLandsOnHomeLoggedIn() throws Exception {
        // newPhone gives a number no earlier account used, so the taken-number check does not
        // fire.
        String phone = newPhone();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.headImg_little);
        // next asserts that the click started exactly this screen, then builds it from that same
        // intent, so any extras the caller put in carry over.
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.phone_edit, phone);
        click(login, R.id.register_btn);
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals(phone, text(register, R.id.phone_edit));
        click(register, R.id.code_btn);
        // The code button only asks the server to send. Waiting for the sent toast makes sure the
        // server holds a code before smsCode reads it.
        waitForToast("验证码已发送");
        type(register, R.id.register_code_edit, server.smsCode(phone));
        click(register, R.id.check_box);
        click(register, R.id.register_next);
        // The code is checked by the server, so the password screen opens only after its reply is
        // handled. waitOpened polls until the application has a started activity queued.
        waitOpened();
        RegisterActivity2 passwords = next(register, RegisterActivity2.class);
        type(passwords, R.id.register_password1, "secret1");
        type(passwords, R.id.register_password2, "secret1");
        click(passwords, R.id.register_btn2);
        waitOpened();
        HomeActivity loggedIn = next(passwords, HomeActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Finishing the register screens is not enough: the login screen opened at the start must
        // also be closing by now.
        assertTrue(login.isFinishing());
        click(loggedIn, R.id.headImg_little);
        // The same head button now shows the drawer's settings icon rather than starting the login
        // screen.
        assertTrue("the drawer opens instead of the login screen", loggedIn.findViewById(R.id.setting_img).isShown());
        // The account really exists on the server: a direct login with the chosen password and an
        // empty device id succeeds.
        assertTrue(loginReply(phone, "secret1", "").contains("\"code\":true"));
        // Only the paths this flow sends are checked against the server's record of clear-text
        // requests.
        sentOnlyOverTls("login/get_sms_code", "login/chk_sms_code", "register");
    }

    /** Job 2: log in with the password from home, then (after a logout) with an SMS code from the login screen. */
    @Test
    public void logsInWithPasswordAndWithSmsCode() throws Exception {
        // registered creates the account over HTTP with the password secret1, without touching the
        // app's stored login.
        String phone = registered();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.headImg_little);
        final LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, "secret1");
        click(login, R.id.login_btn);
        // waitFinished polls isFinishing, so it passes as soon as finish is called, before any
        // destroy.
        waitFinished(login);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The home screen started earlier stays alive under the login screen, and its drawer is
        // checked directly.
        assertTrue("the drawer opens after login", home.findViewById(R.id.setting_img).isShown());
        String userId = PrefUtils.getString(app, "user_id", "");
        assertFalse(userId.isEmpty());

        // Clearing user_id logs the app out while keeping the last phone, which the login screen
        // then fills in.
        PrefUtils.setString(app, "user_id", "");
        LoginActivity again = start(LoginActivity.class);
        assertEquals("the last phone is filled in", phone, text(again, R.id.phone_edit));
        click(again, R.id.sms_login_text);
        LoginSmsActivity sms = next(again, LoginSmsActivity.class);
        assertEquals(phone, text(sms, R.id.sms_login_phone));
        click(sms, R.id.tv_sms_login_code);
        waitForToast("验证码已发送");
        type(sms, R.id.sms_login_code_edit, server.smsCode(phone));
        click(sms, R.id.sms_login_btn);
        waitOpened();
        HomeActivity back = next(sms, HomeActivity.class);
        // HomeActivity is declared singleTask in the manifest, so reaching home from the SMS
        // screen reuses the existing home. The test reads the mode rather than counting instances.
        assertEquals("home comes back, not a second one", ActivityInfo.LAUNCH_SINGLE_TASK,
                back.getPackageManager().getActivityInfo(back.getComponentName(), 0).launchMode);
        // The SMS login must yield the same user id as the password login for this phone.
        assertEquals(userId, PrefUtils.getString(app, "user_id", ""));
        sentOnlyOverTls("login/do_check", "login/login_by_message");
    }

    /** Job 2: the account was last used on another device; the login is refused until the phone is verified by SMS. */
    @Test
    public void loginFromNewDeviceGoesThroughSmsCheck() throws Exception {
        String phone = registered();
        // A direct login with the device id old-phone ties the account to that device on the
        // server before the app ever logs in.
        call("login/do_check", "username=" + phone + "&password=secret1&device_id=old-phone");
        // Setting ANDROID_ID to new-phone gives this device an id different from the one the
        // account was last used with.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "new-phone");
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, "secret1");
        click(login, R.id.login_btn);
        waitForToast("您正在新设备上登录，请先验证手机号");
        MessageCheckActivity check = next(login, MessageCheckActivity.class);
        assertEquals(phone, text(check, R.id.phone_edit));
        click(check, R.id.code_btn);
        waitForToast("验证码已发送");
        type(check, R.id.code_edit, server.smsCode(phone));
        click(check, R.id.next_btn);
        waitFinished(check);
        assertEquals("验证成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The login screen stayed open while the check ran, so the same button is pressed again
        // with its fields still filled.
        click(login, R.id.login_btn);
        waitFinished(login);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A direct login with new-phone now succeeds, which shows that the check moved the account
        // to this device.
        assertTrue("the new device is now the account's", loginReply(phone, "secret1", "new-phone").contains("\"code\":true"));
        sentOnlyOverTls("login/reset_device");
    }

    /** Job 3: forgotten password reset with an SMS code, then a login with the new password. */
    @Test
    public void resetsForgottenPasswordAndLogsInWithNewOne() throws Exception {
        String phone = registered();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_edit, phone);
        // The phone typed on the login screen is the one the reset flow sends the code to; the
        // code step is given no phone here.
        click(login, R.id.iv_forget_password);
        ForgetPasswordActivity1 codeStep = next(login, ForgetPasswordActivity1.class);
        click(codeStep, R.id.code_btn);
        waitForToast("验证码已发送");
        type(codeStep, R.id.code_edit, server.smsCode(phone));
        click(codeStep, R.id.next_btn);
        waitOpened();
        ForgetPasswordActivity2 newPassword = next(codeStep, ForgetPasswordActivity2.class);
        type(newPassword, R.id.password_edit, "newpass1");
        type(newPassword, R.id.check_password_edit, "newpass1");
        click(newPassword, R.id.post_btn);
        waitFinished(newPassword);
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
        // The new-password screen was started for a result. returnResult feeds its result code and
        // intent back to the code step, which must then finish.
        returnResult(newPassword, codeStep);
        assertTrue(codeStep.isFinishing());
        // The first login screen is still open with its phone filled, so only the new password is
        // typed.
        type(login, R.id.password_edit, "newpass1");
        click(login, R.id.login_btn);
        waitFinished(login);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        sentOnlyOverTls("login/forget_pwd");
    }

    /** Job 3: the password changed from the profile screen (the only screen that opens the change). */
    @Test
    public void changesPasswordFromProfile() throws Exception {
        // loggedInUser writes user_id and lastName into the preferences. lastName holds the phone
        // read back at the final check.
        loggedInUser();
        final ImfActivity profile = start(ImfActivity.class);
        // The test waits until the password row has a click listener, because performClick on a
        // row without one does nothing.
        waitFor("profile", () -> profile.findViewById(R.id.password_layout).hasOnClickListeners());
        click(profile, R.id.password_layout);
        RevisePasswordActivity revise = next(profile, RevisePasswordActivity.class);
        type(revise, R.id.old_password_edit, "secret1");
        type(revise, R.id.password_edit, "newpass1");
        type(revise, R.id.check_password_edit, "newpass1");
        click(revise, R.id.post_btn);
        waitFinished(revise);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // lastName holds the phone, so this direct login proves the server now accepts the new
        // password.
        assertTrue(loginReply(PrefUtils.getString(app, "lastName", ""), "newpass1", "").contains("\"code\":true"));
        sentOnlyOverTls("users/user/change_password");
    }

    /** Job 4: logout from settings clears the login; the login screen opens and home asks to log in again. */
    @Test
    public void logsOutFromSettings() throws Exception {
        loggedInUser();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.headImg_little);
        // The drawer is opened first, then the settings icon is clicked.
        click(home, R.id.setting_img);
        SettingActivity settings = next(home, SettingActivity.class);
        click(settings, R.id.login_out_layout);
        waitFinished(settings);
        // next only asserts that the login screen was the one started. The returned activity is
        // not used.
        next(settings, LoginActivity.class);
        assertEquals("", PrefUtils.getString(app, "user_id", ""));
        // The home screen, still open, must now route the same button to login again.
        click(home, R.id.headImg_little);
        next(home, LoginActivity.class);
        sentOnlyOverTls("login/logout");
    }

    /** Login: bad phone and empty password are refused before a request; wrong password; network failure. */
    @Test
    public void loginRefusesBadInputWrongPasswordAndNetFailure() throws Exception {
        String phone = registered();
        LoginActivity login = start(LoginActivity.class);
        // Seven digits fail the phone check on the screen itself. The toast is set synchronously
        // by the click, so no wait is needed.
        type(login, R.id.phone_edit, "1380013");
        click(login, R.id.login_btn);
        assertEquals("您输入的手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_edit, phone);
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_edit, "wrong12");
        click(login, R.id.login_btn);
        // A wrong password is refused by the server, so this toast needs a wait.
        waitForToast("密码错误");
        // cutNetwork points the proxy port at a closed socket. The change lasts until the next
        // test's setup restores it.
        cutNetwork();
        type(login, R.id.password_edit, "secret1");
        click(login, R.id.login_btn);
        waitForToast("网络连接失败，请检查网络");
        assertFalse(login.isFinishing());
        // No step logged the app in, so user_id is still empty.
        assertEquals("", PrefUtils.getString(app, "user_id", ""));
    }

    /** Register: empty/bad/taken phone, empty code, terms not agreed, wrong code; then the two passwords must match;
     *  the password step opened without a checked code sends back to the code step. */
    @Test
    public void registerChecksPhoneCodeTermsAndPasswords() throws Exception {
        // taken already exists on the server; phone is fresh.
        String taken = registered(), phone = newPhone();
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.code_btn);
        assertEquals("请先输入手机号码再试", ShadowToast.getTextOfLatestToast());
        type(register, R.id.phone_edit, "12345");
        click(register, R.id.code_btn);
        assertEquals("您输入的手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(register, R.id.phone_edit, taken);
        click(register, R.id.code_btn);
        waitForToast("该手机号已注册");
        type(register, R.id.phone_edit, phone);
        click(register, R.id.code_btn);
        waitForToast("验证码已发送");
        click(register, R.id.register_next);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Code 000000 only passes the empty check. The terms box is still unchecked, so the terms
        // toast comes before any request.
        type(register, R.id.register_code_edit, "000000");
        click(register, R.id.register_next);
        assertEquals("请同意《车钦差用户协议》", ShadowToast.getTextOfLatestToast());
        click(register, R.id.check_box);
        click(register, R.id.register_next);
        waitForToast("验证码错误或已过期");
        // After the server refuses the code, no screen has been started.
        assertNull(shadowOf(register).peekNextStartedActivity());
        type(register, R.id.register_code_edit, server.smsCode(phone));
        click(register, R.id.register_next);
        waitOpened();
        RegisterActivity2 passwords = next(register, RegisterActivity2.class);
        type(passwords, R.id.register_password1, "secret1");
        type(passwords, R.id.register_password2, "secret2");
        click(passwords, R.id.register_btn2);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // 12345 also differs from secret1, yet the length toast shows, so the screen checks length
        // before it compares the two passwords.
        type(passwords, R.id.register_password2, "12345");
        click(passwords, R.id.register_btn2);
        assertEquals("密码最少六位数", ShadowToast.getTextOfLatestToast());
        // Neither attempt registered the phone: a direct login reports it as unknown.
        assertTrue(loginReply(phone, "secret1", "").contains("该手机号未注册"));

        RegisterActivity2 unchecked = start(RegisterActivity2.class); // opened without the first step's phone and code
        click(unchecked, R.id.register_btn2);
        // With no checked code, the password step refuses at once and starts the code step again.
        assertEquals("验证码失效，需要重新验证", ShadowToast.getTextOfLatestToast());
        next(unchecked, RegisterActivity.class);
    }

    /** SMS login: an empty code is refused on the screen, a wrong one by the server; the user stays logged out. */
    @Test
    public void smsLoginRefusesEmptyAndWrongCode() throws Exception {
        String phone = registered();
        LoginSmsActivity sms = start(LoginSmsActivity.class);
        // Started with a bare intent, the screen gets its phone only from typing.
        type(sms, R.id.sms_login_phone, phone);
        // The empty code is refused on the screen before any code has been requested.
        click(sms, R.id.sms_login_btn);
        assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(sms, R.id.tv_sms_login_code);
        waitForToast("验证码已发送");
        type(sms, R.id.sms_login_code_edit, "000000");
        click(sms, R.id.sms_login_btn);
        waitForToast("验证码错误或已过期");
        // The server's refusal keeps the SMS screen open.
        assertFalse(sms.isFinishing());
        assertEquals("", PrefUtils.getString(app, "user_id", ""));
    }

    /** Change password: empty fields and a mismatch are refused on the screen, a wrong old password by the server. */
    @Test
    public void changePasswordRefusesEmptyMismatchAndWrongOldPassword() throws Exception {
        loggedInUser();
        RevisePasswordActivity revise = start(RevisePasswordActivity.class);
        // With every field empty, the empty-password toast comes first.
        click(revise, R.id.post_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(revise, R.id.old_password_edit, "wrong12");
        type(revise, R.id.password_edit, "newpass1");
        type(revise, R.id.check_password_edit, "newpass2");
        click(revise, R.id.post_btn);
        // The mismatch is caught on the screen before the wrong old password ever reaches the
        // server.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(revise, R.id.check_password_edit, "newpass1");
        click(revise, R.id.post_btn);
        waitForToast("原密码错误");
        // The server's refusal keeps the change screen open.
        assertFalse(revise.isFinishing());
    }

    /** An account made straight on the server (password secret1), not yet logged in anywhere. */
    private static String loginReply(String phone, String password, String device) throws Exception {
        // Posts straight to the login path, bypassing the app, and returns the reply body as one
        // string. Tests pass an empty device when the device does not matter.
        return call("login/do_check", "username=" + phone + "&password=" + password + "&device_id=" + device);
    }

    /**
     * Peeking does not consume the intent, and any started screen satisfies the wait. next then
     * checks which one it was.
     */
    private void waitOpened() throws Exception {
        waitFor("a screen to open", () -> shadowOf(app).peekNextStartedActivity() != null);
    }

    /**
     * isFinishing turns true when finish is called, so this does not wait for destroy. waitFor
     * fails after fifteen seconds.
     */
    private void waitFinished(final Activity screen) throws Exception {
        waitFor(screen.getLocalClassName() + " to finish", () -> screen.isFinishing());
    }
}
