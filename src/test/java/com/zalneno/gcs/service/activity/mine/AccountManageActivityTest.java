/*
 * Exercises the account screen and the screens its rows lead to against the in-process backend,
 * each test starting from a reset Store. Users 10001, 10002 and 10003 differ in identity state
 * (verified, not verified, under review), and 10002 starts without a password, so each test picks
 * the user that reaches its branch. Helpers read and type through LoginEditText's inner field,
 * follow the next started intent into a built screen, and cycle the account screen through the
 * background so it reloads. Backend calls finish off the main thread, so tests poll with
 * Backend.waitFor on a toast, a text or isFinishing before asserting.
 */
package com.zalneno.gcs.service.activity.mine;

import static com.zalneno.gcs.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.zalneno.gcs.service.AppTestRunner;
import com.zalneno.gcs.service.Backend;
import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.LoginActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.utils.EditChangedListener;
import com.zalneno.gcs.service.utils.Encrypt;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.view.LoginEditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.Store;

/** The account screen and the screens its rows open: password, phone, e-mail, identity; log-out. */
@RunWith(AppTestRunner.class)
public class AccountManageActivityTest {
    private Store store;

    @Before
    public void setUp() {
        // Only the reset happens here; each test signs in as the user it needs through account,
        // password or logIn.
        store = Backend.reset();
    }

    /**
     * LoginEditText keeps its text box as the child R.id.editText, so the helpers resolve to that
     * child; any other view is used as the TextView itself.
     */
    private static TextView field(View v) {
        return (TextView) (v instanceof LoginEditText ? v.findViewById(R.id.editText) : v);
    }

    private static String text(Activity a, int id) {
        return field(a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        field(a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The screen the activity started, built from the intent it sent. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Checking the class first makes a wrong destination fail here rather than as a missing
        // view later.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private static ActivityController<AccountManageActivity> account(String userId) {
        Backend.signIn(userId);
        ActivityController<AccountManageActivity> c = Robolectric.buildActivity(AccountManageActivity.class).setup();
        // The phone number appears only after the account info arrives, so its text serves as the
        // load marker.
        Backend.waitFor(() -> !text(c.get(), R.id.telephoneNum).isEmpty());
        return c;
    }

    /** Back from a screen the account opened: it loads comsumer/info again. */
    private static void back(ActivityController<AccountManageActivity> c, int id, String expected) {
        // The full lifecycle pass runs the screen's return-to-foreground path, which loads the
        // info again; the caller then waits for the field to show the new value.
        c.pause().stop().restart().start().resume();
        Backend.waitFor(() -> text(c.get(), id).equals(expected));
    }

    private static ChangeCodeActivtiy password(String userId) {
        Backend.signIn(userId);
        return Robolectric.buildActivity(ChangeCodeActivtiy.class).setup().get();
    }

    private static void submit(Activity a, String old, String next, String confirm) {
        type(a, R.id.oldPasswordEdit, old);
        type(a, R.id.newPasswordEdit, next);
        type(a, R.id.confirmNewPasswrodEdit, confirm);
        click(a, R.id.passwordComplete);
    }

    /**
     * The stored password is the MD5 form from Encrypt.EncoderByMd5, which the password tests
     * compare against.
     */
    private String storedPassword() {
        synchronized (store) {
            return store.customers.get("10001").get("password").getAsString();
        }
    }

    private static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editName, phone);
        type(login, R.id.editPassword, password);
        click(login, R.id.loginButton);
        // The login screen finishes once login succeeds, so finishing marks success.
        Backend.waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void accountShowsNameStateMailAndPhoneAndItsRowsOpenTheirScreens() {
        AccountManageActivity a = account("10001").get();
        assertEquals("李明", text(a, R.id.accountName));
        assertEquals("已认证", text(a, R.id.identity_tv));
        assertEquals("liming@example.com", text(a, R.id.email_tv));
        assertEquals("13800138000", text(a, R.id.telephoneNum));

        // A verified identity row shows a toast and starts no screen.
        click(a, R.id.identity_Rl);
        assertEquals("您的身份已通过验证", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.email_Rl);
        assertEquals("liming@example.com", text(next(a, EmalbindActivity.class).get(), R.id.inputYouEmail));
        click(a, R.id.telephoneNum_Rl);
        assertEquals("13800138000", text(next(a, ChangePhoneActivity.class).get(), R.id.currentPhoneNum));
        click(a, R.id.activity_accountmanager_setcoderl);
        next(a, ChangeCodeActivtiy.class);
    }

    @Test
    public void identityRowFollowsTheState() {
        AccountManageActivity unverified = account("10002").get();
        assertEquals("未认证", text(unverified, R.id.identity_tv));
        // For an unverified user the name row is hidden and the identity row opens the approval
        // screen.
        assertEquals(View.GONE, unverified.findViewById(R.id.activity_accountmanager_nameRl).getVisibility());
        click(unverified, R.id.identity_Rl);
        next(unverified, IdentityApproveActivity.class);

        AccountManageActivity review = account("10003").get();
        assertEquals("审核中", text(review, R.id.identity_tv));
        // Under review, the row only shows a toast.
        click(review, R.id.identity_Rl);
        assertEquals("您的身份正在审核中", toast());
        assertNull(shadowOf(review).getNextStartedActivity());

        synchronized (store) {
            // Removing isRealname leaves the state unknown: the row text is empty and tapping it
            // opens nothing.
            store.customers.get("10003").remove("isRealname");
        }
        AccountManageActivity unknown = account("10003").get();
        assertEquals("", text(unknown, R.id.identity_tv));
        click(unknown, R.id.identity_Rl);
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void logOutClearsTheTokenClosesMainOpensLoginAndLeavesTheChat() {
        LoginActivity login = logIn("13800138000", "123456");
        // The chat login finishes after the app login; the chat user name is the user id prefixed
        // with "kh".
        Backend.waitFor(() -> "kh10001".equals(EMClient.getInstance().getCurrentUser()));
        MainActivity main = next(login, MainActivity.class).get();
        click(main, R.id.rb_mine);
        Backend.waitFor(() -> main.findViewById(R.id.fragment_mine_myaccount) != null);
        click(main, R.id.fragment_mine_myaccount);
        AccountManageActivity a = next(main, AccountManageActivity.class).get();

        click(a, R.id.activity_account_out);
        // Log-out must finish the main screen behind the account screen as well as the account
        // screen itself.
        Backend.waitFor(main::isFinishing);
        assertNull(ShareUtils.getString(a, "access_token", null));
        assertTrue(a.isFinishing());
        next(a, LoginActivity.class);
        // The chat session is ended along with the app session.
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void anAccountWithoutPasswordSetsOneAndLogsInWithIt() {
        ChangeCodeActivtiy a = password("10002");
        // Without a password the old-password block is hidden, so an empty old password is
        // accepted.
        assertEquals(View.GONE, a.findViewById(R.id.activity_changecodeLl).getVisibility());
        submit(a, "", "abc123", "abc123");
        Backend.waitFor(a::isFinishing);
        assertEquals("密码修改成功!", toast());
        assertEquals("1", ShareUtils.getString(a, "hasPassword", null));

        // Clearing the token forces a real login with the new password instead of reusing the
        // session.
        ShareUtils.setString(a, "access_token", null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(logIn("13900139000", "abc123")).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeNeedsAllFieldsADifferentMatchingNewOneAndTheRightOldOne() {
        ChangeCodeActivtiy a = password("10001");
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_changecodeLl).getVisibility());
        // Checks run in order: all fields filled, new differs from old, confirmation matches, then
        // the backend checks the old password; each submit here trips exactly one of them.
        submit(a, "123456", "654321", "");
        assertEquals("请将信息填写完整", toast());
        submit(a, "123456", "123456", "123456");
        assertEquals("旧密码不能与新密码一样!", toast());
        submit(a, "123456", "654321", "654320");
        assertEquals("两次输入密码不一致!", toast());
        submit(a, "111111", "654321", "654321");
        Backend.waitFor(() -> "密码修改失败!".equals(toast()));
        // A wrong old password leaves the stored hash unchanged.
        assertEquals(Encrypt.EncoderByMd5("123456"), storedPassword());

        submit(a, "123456", "654321", "654321");
        Backend.waitFor(a::isFinishing);
        assertEquals("密码修改成功!", toast());
        assertEquals(Encrypt.EncoderByMd5("654321"), storedPassword());
    }

    @Test
    public void passwordChangeWithAnExpiredLoginClearsItAndGoesBackToLogIn() {
        ChangeCodeActivtiy a = password("10001");
        // An unknown token makes the backend answer as for an expired login.
        ShareUtils.setString(a, "access_token", "expired");
        submit(a, "123456", "654321", "654321");
        Backend.waitFor(() -> ShadowToast.showedToast("登陆失效,请重新登陆!"));
        // The main looper is advanced a second so the delayed move to the login screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        next(a, LoginActivity.class);
        // The stored user id is cleared along with the login.
        assertNull(ShareUtils.getString(a, "userId", null));
    }

    @Test
    public void newPhoneNumberGetsACodeAndTheAccountShowsIt() {
        ActivityController<AccountManageActivity> c = account("10001");
        click(c.get(), R.id.telephoneNum_Rl);
        ChangePhoneActivity p = next(c.get(), ChangePhoneActivity.class).get();
        // A ten-digit number is refused before any request is sent.
        type(p, R.id.activity_changephoneNum, "1381111222");
        click(p, R.id.sendCodechange);
        assertEquals("请输入正确的手机号", toast());

        type(p, R.id.activity_changephoneNum, "13811112222");
        click(p, R.id.sendCodechange);
        Backend.waitFor(() -> "验证码发送成功!".equals(toast()));
        // BackendServer.smsCode gives the code sent to that number; prefixing "x" turns it into a
        // wrong code to exercise the refusal.
        type(p, R.id.activtiy_changePhonecode, "x" + BackendServer.smsCode("13811112222"));
        click(p, R.id.preview);
        Backend.waitFor(() -> "验证码发送失败!".equals(toast()));

        type(p, R.id.activtiy_changePhonecode, BackendServer.smsCode("13811112222"));
        click(p, R.id.preview);
        Backend.waitFor(() -> "验证码发送成功!".equals(toast()));
        // The phone screen is closed by hand, then the account screen must show the new number
        // after reloading.
        p.finish();
        back(c, R.id.telephoneNum, "13811112222");
    }

    @Test
    public void eMailIsBoundWithTheCodeSentToItAndTheAccountShowsIt() {
        ActivityController<AccountManageActivity> c = account("10002");
        click(c.get(), R.id.email_Rl);
        EmalbindActivity e = next(c.get(), EmalbindActivity.class).get();
        // Sending a code with no address is refused first, and submitting an address with no code
        // is refused next.
        click(e, R.id.sendEmailCode);
        assertEquals("请先输入您的邮箱", toast());
        type(e, R.id.inputYouEmail, "wang@example.com");
        click(e, R.id.submitEmail);
        assertEquals("请先填写完整您的邮箱和验证码", toast());

        click(e, R.id.sendEmailCode);
        Backend.waitFor(() -> "验证码发送成功!".equals(toast()));
        type(e, R.id.EmailCodeEdit, "x" + BackendServer.emailCode("wang@example.com"));
        click(e, R.id.submitEmail);
        // A wrong code keeps the bind screen open for another try.
        Backend.waitFor(() -> "绑定失败，请重试!".equals(toast()));
        assertFalse(e.isFinishing());

        type(e, R.id.EmailCodeEdit, BackendServer.emailCode("wang@example.com"));
        click(e, R.id.submitEmail);
        Backend.waitFor(e::isFinishing);
        assertEquals("绑定成功!", toast());
        back(c, R.id.email_tv, "wang@example.com");
    }

    @Test
    public void identityWithACheckedNumberAndAnUploadedPhotoGoesUnderReview() throws Exception {
        AccountManageActivity a = account("10002").get();
        click(a, R.id.identity_Rl);
        IdentityApproveActivity approve = next(a, IdentityApproveActivity.class).get();
        click(approve, R.id.activity_identity_push);
        InputIdentityActivity input = next(approve, InputIdentityActivity.class).get();
        type(input, R.id.editName, "张三");
        type(input, R.id.pleaseInputIdentifyCardNum, "110105194912310021");
        // The two ID numbers differ only in the last character; the first makes the field show the
        // checker's message and keeps the next button disabled, the second clears the message.
        assertEquals(EditChangedListener.checkIdCard("110105194912310021"), text(input, R.id.textView47));
        assertFalse(input.findViewById(R.id.nextStep).isEnabled());
        type(input, R.id.pleaseInputIdentifyCardNum, "11010519491231002X");
        assertEquals("", text(input, R.id.textView47));
        click(input, R.id.nextStep);

        IdentityCommitActivity commit = next(input, IdentityCommitActivity.class).get();
        click(commit, R.id.identity_commit_submit);
        assertEquals("请上传身份证照片", toast());
        click(commit, R.id.identity_commit_photo);
        // The photo button opens a popup whose take-photo entry starts the camera for a result,
        // passing an output file URI.
        shadowOf(commit.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_photo_takep).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(commit).getNextStartedActivityForResult();
        // The test plays the camera: it writes a small PNG to the requested path before returning
        // RESULT_OK, because the screen reads and uploads that file.
        File photo = new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 25, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(commit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The upload runs in the background; submitting works only after its success toast.
        Backend.waitFor(() -> "图片上传成功！".equals(toast()));

        click(commit, R.id.identity_commit_submit);
        Backend.waitFor(commit::isFinishing);
        // This toast uses a custom view, so its text is read from that view rather than through
        // getTextOfLatestToast.
        assertEquals("已提交，请等待审核", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The submit must store the name, the ID number and a non-empty picture reference on the
        // customer.
        synchronized (store) {
            JsonObject c = store.customers.get("10002");
            assertEquals("张三", c.get("fullName").getAsString());
            assertEquals("11010519491231002X", c.get("idNumber").getAsString());
            assertFalse(c.get("idCardPicture").getAsString().isEmpty());
        }
        // After submitting, the commit screen opens the account screen, which must then show the
        // review state.
        AccountManageActivity again = next(commit, AccountManageActivity.class).get();
        Backend.waitFor(() -> text(again, R.id.identity_tv).equals("审核中"));
    }
}
