/*
 * Exercises the login screen against the fake server: password login, the no-team route, failures,
 * the expired-session flag, SMS registration, password reset, the agreement dialog and the
 * countdown view. Forms are filled through type or login and submitted by clicking their buttons.
 * Results are checked through the next started intent, toasts, saved preferences or the server's
 * state. Registration and reset first need a captcha, which freshCaptcha gets by waiting for both
 * captcha images and tapping one to load a new code the server records.
 */
package com.evsatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatro.AppTest;
import com.evsatro.global.GlobalVariables;
import com.alibaba.fastjson.JSON;
import com.evsatro.normalMode.activities.NormalModeActivity;
import com.evsatro.util.SharedPreferenceUtil;
import com.evsatro.views.AgreementDialog;
import com.evsatro.views.TimeView;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void seededCourierLogsInAndSeesHisState() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_tel)).setText(TEL);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();

        // A successful login starts the normal-mode main screen and leaves the token and the user
        // in GlobalVariables.
        assertEquals(NormalModeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(GlobalVariables.INSTANCE.getToken());
        assertEquals(TEL, GlobalVariables.INSTANCE.getUser().getTel());

        NormalModeActivity home = start(NormalModeActivity.class);
        TextView state = home.findViewById(R.id.tv_change_state);
        // The seeded courier is in order-taking state, so the home screen shows that status text.
        assertEquals("您当前在接单中", state.getText().toString());
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_tel)).setText(TEL);
        // Only the phone is filled, so the empty password alone causes the refusal toast.
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("请把信息填写完整！");
    }

    /**
     * Opens a fresh login screen, fills both fields and taps login; callers check the outcome.
     */
    private LoginActivity login(String tel, String pwd) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_tel)).setText(tel);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void courierWithoutTeamIsSentToChooseOneWithHisLoginSaved() {
        // This seeded phone has no team, so login routes to team selection with need_select_team
        // set to 1 instead of the main screen. By then the token, the user JSON and the topics
        // have already been saved to preferences.
        login("13800000003", PASSWORD);
        Intent next = nextStarted();
        assertEquals(CooperationTeamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("need_select_team", 0));
        assertEquals(GlobalVariables.INSTANCE.getToken(), SharedPreferenceUtil.getString("token"));
        assertEquals("13800000003", JSON.parseObject(SharedPreferenceUtil.getString("user")).getString("tel"));
        assertTrue(SharedPreferenceUtil.getString("topics").contains("courier_"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndGivesTheButtonBack() {
        // After a rejected login the button must read 登录 and be clickable again, so the user can
        // try once more.
        LoginActivity login = login(TEL, "654321");
        waitForToast("账号或密码错误");
        Button button = login.findViewById(R.id.btn_login);
        assertEquals("登录", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void reLoginFlagTellsTheLoginExpired() {
        // A reLogin value in the flag extra makes the screen announce the expired session as soon
        // as it opens.
        start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("flag", "reLogin"));
        waitForToast("登录失效，请重新登录");
    }

    /** Waits for both captchas, then taps the given one for a fresh code that is the server's last. */
    private String freshCaptcha(LoginActivity login, int image) {
        // Waits until the server holds two captchas and both images are set, so the tap below
        // starts a new load rather than racing the first ones.
        waitFor(() -> server.state().getJSONObject("captchas").size() == 2
                && ((ImageView) login.findViewById(R.id.iv_verify_code_register)).getDrawable() != null
                && ((ImageView) login.findViewById(R.id.iv_verify_code_reset)).getDrawable() != null);
        Drawable old = ((ImageView) login.findViewById(image)).getDrawable();
        login.findViewById(image).performClick();
        // The drawable's identity changes only when the new image arrives; only then is
        // lastCaptchaCode the code on screen.
        waitFor(() -> ((ImageView) login.findViewById(image)).getDrawable() != old);
        return server.lastCaptchaCode();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newCourierRegistersWithTheSmsCodeAndLogsIn() {
        String tel = "13900000009";
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        type(login, R.id.et_tel_register, tel);
        type(login, R.id.et_verify_code_register, freshCaptcha(login, R.id.iv_verify_code_register));
        // Sending the SMS turns the same button into a countdown: its text contains 59 and it
        // stops being clickable.
        login.findViewById(R.id.btn_get_message_register).performClick();
        waitForToast("短信发送成功");
        TextView countdown = login.findViewById(R.id.btn_get_message_register);
        assertTrue(countdown.getText().toString().contains("59"));
        assertFalse(countdown.isClickable());

        // The SMS code is read back from the server as it was issued for this phone.
        type(login, R.id.et_message_code_register, server.smsCode(tel));
        type(login, R.id.et_pwd_register, "abcdef");
        type(login, R.id.et_pwd_register_repeat, "abcdef");
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        // With the agreement box checked, both codes entered and a six-character password typed
        // twice, registration succeeds and the courier exists on the server.
        login.findViewById(R.id.btn_register).performClick();
        waitForToast("注册成功!");
        assertNotNull(server.courierByTel(tel));

        type(login, R.id.et_tel, tel);
        type(login, R.id.et_pwd, "abcdef");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(NormalModeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerChecksInOrderAndSendsNothingUntilAllPass() {
        LoginActivity login = start(LoginActivity.class);
        View register = login.findViewById(R.id.btn_register);
        // The checks run in this order: agreement, empty fields, phone format, matching passwords,
        // password length. Each click fixes one cause and exposes the next. The latest toast is
        // read at once, with no waiting, because these refusals need no server call.
        register.performClick();
        assertEquals("请勾选同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        register.performClick();
        assertEquals("请把信息填写完整", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the phone check, and abcde against abcdf fails the match. Once the
        // repeat is made to match, abcde has only five characters and fails the length check.
        type(login, R.id.et_tel_register, "1390000000");
        type(login, R.id.et_message_code_register, "123456");
        type(login, R.id.et_pwd_register, "abcde");
        type(login, R.id.et_pwd_register_repeat, "abcdf");
        register.performClick();
        assertEquals("电话号码格式不对，请重新输入!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_tel_register, "13900000009");
        register.performClick();
        assertEquals("两次密码不匹配，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd_register_repeat, "abcde");
        register.performClick();
        assertEquals("密码长度需大于6位！", ShadowToast.getTextOfLatestToast());
        // The button still reads 注册 and no courier exists for the phone, so no request created
        // one.
        assertEquals("注册", ((Button) register).getText().toString());
        assertNull(server.courierByTel("13900000009"));
    }

    @Test
    public void resetPasswordReplacesTheOldOne() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        type(login, R.id.et_tel_reset, TEL);
        type(login, R.id.et_verify_code_reset, freshCaptcha(login, R.id.iv_verify_code_reset));
        login.findViewById(R.id.btn_get_message_reset).performClick();
        waitForToast("短信发送成功");
        type(login, R.id.et_message_code_reset, server.smsCode(TEL));
        type(login, R.id.et_pwd_reset, "newpass1");
        type(login, R.id.et_pwd_reset_repeat, "newpass1");
        login.findViewById(R.id.btn_reset).performClick();
        waitForToast("密码重置成功!");

        type(login, R.id.et_tel, TEL);
        type(login, R.id.et_pwd, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("账号或密码错误");
        type(login, R.id.et_pwd, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(NormalModeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Asserts the intent targets AgreementActivity, starts that page from it and returns the page
     * title.
     */
    private String agreementTitle(Intent intent) {
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        AgreementActivity page = start(AgreementActivity.class, intent);
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void agreementDialogShowsOnceAndItsLinksOpenTheirAgreements() {
        LoginActivity login = start(LoginActivity.class);
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("AgreementDialog") != null);
        AgreementDialog dialog = (AgreementDialog) login.getSupportFragmentManager().findFragmentByTag("AgreementDialog");
        TextView content = dialog.getDialog().findViewById(R.id.tv_content);
        // The dialog text holds the three links as ClickableSpans, in the same order as titles;
        // each click must open the page with the matching title.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class);
        String[] titles = {"用户协议", "隐私政策", "免责声明"};
        for (int i = 0; i < 3; i++) {
            links[i].onClick(content);
            assertEquals(titles[i], agreementTitle(nextStarted()));
        }

        LoginActivity again = start(LoginActivity.class);
        // Once the agreements preference is non-empty, a later launch does not show the dialog.
        // Idling the main looper lets any pending show run before its absence is asserted.
        waitFor(() -> !SharedPreferenceUtil.getString("agreements").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("AgreementDialog"));
        int[] views = {R.id.tv_user_agreement, R.id.tv_privacy_policy, R.id.tv_disclaimer_agreement};
        for (int i = 0; i < 3; i++) {
            again.findViewById(views[i]).performClick();
            assertEquals(titles[i], agreementTitle(nextStarted()));
        }
    }

    @Test
    public void clockSetTwiceStillAdvancesOnceASecond() throws InterruptedException {
        // The reset form's SMS button is a TimeView, and here it is used as a running clock.
        TimeView clock = start(LoginActivity.class).findViewById(R.id.btn_get_message_reset);
        // A second setTimes must replace the first timing, not add a second one. After the first
        // change from zero plus 300 ms more, the text must still read one second.
        clock.setTimes(new long[]{0, 0, 0});
        clock.setTimes(new long[]{0, 0, 0});
        waitFor(() -> !clock.getText().toString().equals("0时0分0秒"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0时0分1秒", clock.getText().toString());
    }
}
