package com.zalneno.gcs.service.activity;

import static com.zalneno.gcs.service.Screens.open;
import static com.zalneno.gcs.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.mine.HelpActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.view.ValidePhoneView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.Store;

/** Password login, SMS-code login and registration, from the login screen. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    private Store store;

    @Before
    public void setUp() {
        store = Backend.reset();
        EMClient.getInstance().logout(false);
    }

    @Test
    public void passwordLoginSavesTheAccountLogsIntoChatAndOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.editPassword).findViewById(R.id.editText);
        // The password field must mask input: text class combined with the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        type(login, R.id.editName, "13800138000");
        type(login, R.id.editPassword, "123456");
        login.findViewById(R.id.loginButton).performClick();
        Backend.waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        JsonObject c = store.customers.get("10001");
        for (String key : new String[]{"userId", "phonenumber", "isRealname", "acount", "eMail", "fullName", "hxPassword",
                "idCardPicture", "idNumber", "validperiod", "headPortrait"}) {
            // The key doubles as the assertion message, so a failure names the field that differs
            // between the Store's customer 10001 and the saved preference.
            assertEquals(key, c.get(key).getAsString(), pref(key));
        }
        assertEquals("1", pref("hasPassword"));
        // Only the token's length is fixed here, 32 characters; its value comes from the server.
        assertEquals(32, pref("access_token").length());
        assertEquals("13800138000", pref("bbAcount"));
        // Compared with the Store's password field rather than with the typed 123456.
        assertEquals(c.get("password").getAsString(), pref("bbPassword"));
        Backend.waitFor(() -> "kh10001".equals(EMClient.getInstance().getCurrentUser()));
    }

    @Test
    public void passwordLoginRefusesAShortPhoneAnEmptyPasswordAndShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits, one short of a phone number. The check happens before any request, so the
        // toast is asserted at once with no wait.
        type(login, R.id.editName, "1380013800");
        type(login, R.id.editPassword, "123456");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("手机号位数不对哦", ShadowToast.getTextOfLatestToast());

        type(login, R.id.editName, "13800138000");
        type(login, R.id.editPassword, "");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("密码不能为空哦", ShadowToast.getTextOfLatestToast());

        // A wrong password reaches the server, so its message is waited for. Afterwards the screen
        // must stay open and no access_token may be saved.
        type(login, R.id.editPassword, "654321");
        login.findViewById(R.id.loginButton).performClick();
        Backend.waitFor(() -> "没有数据返回密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(pref("access_token"));
    }

    @Test
    public void codeLoginSendsACodeAndLogsInWithIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginFail).performClick();
        CodeLoginActivity codeLogin = (CodeLoginActivity) open(shadowOf(login).getNextStartedActivity());
        type(codeLogin, R.id.phoneNumLogin, "13900139000");
        codeLogin.findViewById(R.id.sendLoginCode).performClick();
        Backend.waitFor(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts means the second wait can only be met by a new toast from the
        // FINDPASSWORD send.
        ShadowToast.reset();
        ((ValidePhoneView) codeLogin.findViewById(R.id.sendLoginCode)).sendPhoneMessage(ValidePhoneView.FINDPASSWORD);
        Backend.waitFor(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));

        type(codeLogin, R.id.phoneCodeEditlogin, BackendServer.smsCode("13900139000"));
        codeLogin.findViewById(R.id.activity_code_login_loginButton).performClick();
        Backend.waitFor(codeLogin::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(codeLogin).getNextStartedActivity().getComponent().getClassName());
        // Here 13900139000 logs in as customer 10002, and hasPassword is 0 for it.
        assertEquals("10002", pref("userId"));
        assertEquals("0", pref("hasPassword"));
        assertNotNull(pref("access_token"));
    }

    @Test
    public void codeLoginAsksForTheCodeAndShowsTheServersMessageForAWrongOne() {
        CodeLoginActivity codeLogin = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
        type(codeLogin, R.id.phoneNumLogin, "13900139000");
        codeLogin.findViewById(R.id.activity_code_login_loginButton).performClick();
        // Without a code the screen refuses locally, so the toast from Screens.toast is read at
        // once.
        assertEquals("请输入验证码", toast());

        codeLogin.findViewById(R.id.sendLoginCode).performClick();
        Backend.waitFor(() -> BackendServer.smsCode("13900139000") != null);
        // Seven digits, not the issued code, so the server's error message is waited for.
        type(codeLogin, R.id.phoneCodeEditlogin, "1234567");
        codeLogin.findViewById(R.id.activity_code_login_loginButton).performClick();
        Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(codeLogin.isFinishing());
    }

    @Test
    public void registrationShowsTheTermsAndRegistersANewPhoneWithItsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        ResgiterActivity register = (ResgiterActivity) open(shadowOf(login).getNextStartedActivity());

        TextView clause = register.findViewById(R.id.textClause);
        ((Spanned) clause.getText()).getSpans(0, clause.length(), ClickableSpan.class)[0].onClick(clause);
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("注册协议", terms.getStringExtra("WOOID"));

        type(register, R.id.phoneEdit, "13600136000");
        register.findViewById(R.id.sendCode).performClick();
        Backend.waitFor(() -> BackendServer.smsCode("13600136000") != null);
        type(register, R.id.phoneCodeEdit, BackendServer.smsCode("13600136000"));
        register.findViewById(R.id.activity_resgiter_btn).performClick();
        Backend.waitFor(register::isFinishing);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        synchronized (store) {
            // The new customer is looked up by phone under the Store's lock, and its userId must
            // be the one saved on the device.
            assertEquals(store.customerByPhone("13600136000").get("userId").getAsString(), pref("userId"));
        }
        assertEquals("0", pref("hasPassword"));
    }

    /**
     * The id names the wrapper view; its inner EditText has the shared id editText.
     */
    private static void type(Activity activity, int loginEditText, String text) {
        ((EditText) activity.findViewById(loginEditText).findViewById(R.id.editText)).setText(text);
    }

    private static String pref(String key) {
        // The default is null, so a key never saved reads as null, which the failed-login check
        // relies on.
        return ShareUtils.getString(DigitalApp.context, key, null);
    }
}
