/*
 * Robolectric tests of the account and member flows. They cover auto-login at start, login by
 * phone or email, and choosing a member and unlocking it with a PIN. They also cover the return to
 * login when the server reports a bad session, resetting the account password by SMS code, and
 * setting, changing and disabling a member PIN. setUp restarts and resets the stub server, binds
 * the sync service, grants storage and location and clears the GlobalObject session; tearDown
 * destroys every screen open() recorded. Screens started by a click are not built automatically:
 * started() drains the shadow's started intents until the wanted screen appears and open() builds
 * it from that intent, so each flow is a chain of open and started calls.
 */
package com.torvonex.medicalpad.app.ui;

import static com.torvonex.medicalpad.app.AppTestSupport.settle;
import static com.torvonex.medicalpad.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.LauncherFamilyData;
import com.torvonex.medicalpad.app.data.LauncherMemberData;
import com.torvonex.medicalpad.app.data.prefs.AppConfig;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ui.base.MedicalBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.torvonex.medicalpad.app.AppTestSupport;

import stubserver.StubServer;

/** Start, login, member choice, session expiry, account password, member PIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The account every flow uses; serverMember also logs in with it to read the server's members.
     */
    private static final String PHONE = "13800138000";
    private static final String PWD = "health123";
    /**
     * Every controller that open() built, in order; tearDown destroys them all, and one test
     * removes the last to destroy it early.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.bindSyncService();  // the main screen's downloads reach the real service
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        GlobalObject g = GlobalObject.getInstance();
        // Clears the process-wide session so a login from an earlier test cannot carry over.
        g.isLogin = false;
        g.allMember.clear();
        g.currentMember = null;
        g.tf02serverToken = null;
    }

    @After
    public void tearDown() {
        // Destroying the screens unregisters their SMS handlers, which are static in the stand-in.
        for (ActivityController<?> c : opened) {
            // A screen that has already finished or been destroyed can throw here; the error is
            // ignored so the other screens are still torn down.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Runs work the destruction posted.
        settle();
    }

    // ---- main paths ----

    @Test
    public void startLogsInByItselfAfterFirstLogin() {
        // A first login by typing stores the account, and the member choice opening shows the
        // login worked.
        typeLogin(PHONE, PWD);
        started(PWASelectMemberAfterLoginActivity.class);
        // Clearing the in-memory session leaves only the stored account, so the next start has to
        // log in from it.
        GlobalObject.getInstance().isLogin = false;
        GlobalObject.getInstance().allMember.clear();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must point to the login screen.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, launch);   // no typing: stored account
        started(PWASelectMemberAfterLoginActivity.class);
        assertTrue(login.isFinishing());
        // The login screen finishes itself, and the family's three members are loaded.
        assertEquals(3, GlobalObject.getInstance().allMember.size());
    }

    @Test
    public void loginWithPhoneOpensMemberChoice() {
        LoginActivity login = typeLogin(PHONE, PWD);
        started(PWASelectMemberAfterLoginActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(PHONE, GlobalObject.getInstance().currentFamily.tel);
        // A successful login leaves the remember checkbox checked.
        assertTrue(((android.widget.CheckBox) login.findViewById(R.id.login_checkbox)).isChecked());
    }

    @Test
    public void lockedMemberNeedsRightPin() {
        PWASelectMemberAfterLoginActivity a = memberChoice();
        // The pw_ prefix picks this screen's keypad ids; the wrong PIN 0000 gives a toast and
        // starts nothing.
        tapMember(a, "妈妈");
        keys(a, "pw_", "0000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The right PIN 1234 opens the main screen as that member.
        keys(a, "pw_", "1234");
        started(MainActivity.class);
        assertEquals("妈妈", GlobalObject.getInstance().currentMember.nickName);
    }

    @Test
    public void code7099ReturnsToLogin() {
        PWCSettingPassWordActivity p = pinSettingsOf("妈妈", "1234");
        StubServer.reset();   // the server forgets every session
        // Any PIN action now reaches the server with a stale session, and the reply sends the app
        // back to login.
        click(p, R.id.switch_layout_password);
        keys(p, "", "1234");
        started(LoginActivity.class);
        assertEquals("身份验证出错，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalObject.getInstance().isLogin);
        // The default is true, so this assertion passes only if auto-login was written as false.
        assertFalse(new AppConfig(app).getPrefs().getBoolean("auto_login", true));
    }

    @Test
    public void forgotPasswordSetsNewOne() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.button_forget_password);
        // The click only records the intent; started() takes it and open() builds the screen.
        RetrievePasswordFirstActivity r = open(RetrievePasswordFirstActivity.class,
                started(RetrievePasswordFirstActivity.class));
        requestAndEnterCode(r, PHONE);
        type(r, R.id.new_psw, "newpass8");
        type(r, R.id.new_psw_again, "newpass8");
        System.setProperty("medicalpad.server", "http://127.0.0.1:1");  // no server: the change fails and says so
        try {
            click(r, R.id.password_vevise);
        } finally {
            // Restarts the stub server whether or not the click threw, so the retry below reaches
            // it.
            StubServer.start();
        }
        assertEquals("密码修改失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // Sending the same fields again, with the server back, succeeds and closes the screen.
        click(r, R.id.password_vevise);
        waitFor(r::isFinishing);
        assertEquals("密码修改成功，请重新登陆", ShadowToast.getTextOfLatestToast());
        typeLogin(PHONE, PWD);
        // The old password is now refused.
        assertFalse(GlobalObject.getInstance().isLogin);
        typeLogin(PHONE, "newpass8");
        started(PWASelectMemberAfterLoginActivity.class);
    }

    @Test
    public void forgotMemberPinSetsNewOneBySms() {
        PWBGetVerifyForChangeMemberPassWordActivity v = forgotPinOfMum();
        String code = smsCodeAfter(v, R.id.cound_show);
        // The wrong code is picked to differ from the real one (1111 when the real code is 0000);
        // it shows the error view and stays on the screen.
        type(v, R.id.edit_get_verify, code.equals("0000") ? "1111" : "0000");
        shadowOf(v).clickMenuItem(R.id.next_step);
        waitFor(() -> v.findViewById(R.id.error_code).getVisibility() == View.VISIBLE);
        // The right code opens the new-PIN screen, where 5678 entered twice confirms the PIN and
        // opens the main screen.
        PWBChangeMemberPassWordActivity c = newPinScreen(v, code);
        keys(c, "", "5678");
        keys(c, "", "5678");
        started(MainActivity.class);
        assertEquals("5678", serverMember("妈妈").ppwd);
    }

    @Test
    public void memberPinChangeDisableAndFirstEnable() {
        PWCSettingPassWordActivity p = pinSettingsOf("妈妈", "1234");
        Switch lock = p.findViewById(R.id.setting_password_switcher);
        assertTrue(lock.isChecked());
        // The settings screen shows the lock on for a member whose PIN is set.
        click(p, R.id.change_pass_word_layout);   // change: old PIN, then the new one twice
        keys(p, "", "1234");
        keys(p, "", "4321");
        keys(p, "", "4321");
        click(p, R.id.switch_layout_password);    // disable with the (new) old PIN
        // Disabling asks for the current PIN, which is now 4321.
        keys(p, "", "4321");
        waitFor(() -> !((Switch) p.findViewById(R.id.setting_password_switcher)).isChecked());
        Member m = serverMember("妈妈");
        assertEquals("4321", m.ppwd);
        // The server ends with the new PIN and status 0 after disabling; the enable case below
        // ends with status 1.
        assertEquals(0, m.status);

        // With no PIN set, the member choice goes straight to the main screen, and turning the
        // lock on first asks for an SMS code before the keypad appears.
        PWCSettingPassWordActivity q = pinSettingsOf("爸爸", null);   // no PIN yet: SMS code first
        click(q, R.id.switch_layout_password);
        type(q, R.id.edit_get_verify, smsCodeAfter(q, R.id.cound_show));
        shadowOf(q).clickMenuItem(R.id.next_step);
        // The keypad appears only after the code is accepted.
        waitFor(() -> q.findViewById(R.id.circle_button_1) != null);
        keys(q, "", "2468");
        keys(q, "", "2468");
        waitFor(() -> ((Switch) q.findViewById(R.id.setting_password_switcher)).isChecked());
        m = serverMember("爸爸");
        assertEquals("2468", m.ppwd);
        assertEquals(1, m.status);
    }

    // ---- rules and error paths ----

    @Test
    public void aNewMemberPinIsKeptWhenTheScreenIsLeftBeforeTheReply() {
        PWBGetVerifyForChangeMemberPassWordActivity v = forgotPinOfMum();
        // The code is taken and the new-PIN screen opened in one step.
        PWBChangeMemberPassWordActivity c = newPinScreen(v, smsCodeAfter(v, R.id.cound_show));
        keys(c, "", "5678");
        // The second entry clicks the keys without settling, so the reply is still pending when
        // the screen is destroyed.
        for (char d : "5678".toCharArray()) {
            c.findViewById(c.getResources().getIdentifier("circle_button_" + d, "id", c.getPackageName())).performClick();
        }
        // The last controller opened is this screen; removing it from the list keeps tearDown from
        // destroying it a second time.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        settle();
        // Both the server and the in-memory current member must hold the new PIN, even though the
        // screen was gone before the reply.
        assertEquals("5678", serverMember("妈妈").ppwd);
        assertEquals("5678", GlobalObject.getInstance().currentMember.ppwd);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndTakesEmail() {
        // An empty password is refused before any request is sent.
        typeLogin(PHONE, "");
        assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin(PHONE, "wrong999");
        assertFalse(GlobalObject.getInstance().isLogin);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // An email address in the account field logs in the same way a phone number does.
        typeLogin("family@example.com", PWD);
        started(PWASelectMemberAfterLoginActivity.class);
    }

    @Test
    public void retrievePasswordChecksPhoneCodeAndPasswordRule() {
        RetrievePasswordFirstActivity r = open(RetrievePasswordFirstActivity.class, null);
        type(r, R.id.editText_phone_number, "13900000000");
        // Asking for a code with an unregistered number is refused with a toast.
        click(r, R.id.button_get_identify_code);
        waitFor(() -> "手机号未被注册".equals(ShadowToast.getTextOfLatestToast()));
        type(r, R.id.editText_phone_number, PHONE);
        String code = smsCodeAfter(r, R.id.button_get_identify_code);
        // The wrong code is picked to differ from the real one, as in the PIN test.
        type(r, R.id.editText_get_password, code.equals("0000") ? "1111" : "0000");
        click(r, R.id.password_findback);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(r, R.id.editText_get_password, code);
        click(r, R.id.password_findback);
        waitFor(() -> r.findViewById(R.id.new_psw) != null);
        // Each row holds the new password, its repeat and the expected toast: letters only, digits
        // only, five characters, and two entries that do not match.
        String[][] refused = {{"abcdefg", "abcdefg", "密码格式或长度错误"}, {"12345678", "12345678", "密码格式或长度错误"},
                {"abc12", "abc12", "密码格式或长度错误"}, {"abc123", "abc124", "两次密码不一致"}};
        for (String[] c : refused) {
            type(r, R.id.new_psw, c[0]);
            type(r, R.id.new_psw_again, c[1]);
            click(r, R.id.password_vevise);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rows is accepted, so the screen stays open.
        assertFalse(r.isFinishing());
    }

    @Test
    public void storageRefusedForGoodShowsTipsAndClosingThemLeaves() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Storage is refused and the result is delivered to the screen by hand as denied.
        shadowOf(app).denyPermissions(storage);
        LoginActivity login = open(LoginActivity.class, null);
        login.onRequestPermissionsResult(0x150, new String[]{storage},
                new int[]{PackageManager.PERMISSION_DENIED});
        PopupWindow tips = shadowOf(app).getLatestPopupWindow();
        assertTrue(tips.isShowing());
        tips.dismiss();
        // Closing the tips popup finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void pinScreensAddAPageAfterRecreation() {
        // Logs in through the health support, so these PIN screens open without going through the
        // login flow.
        com.torvonex.medicalpad.app.HealthTestSupport.login();
        ActivityController<PWCSettingPassWordActivity> c = Robolectric.buildActivity(PWCSettingPassWordActivity.class).setup();
        opened.add(c);
        // The fragment is added on the recreated instance, which must still place it in its
        // container.
        PWCSettingPassWordActivity p = c.recreate().get();
        PWCSettingPassWordGetVerifyFragment verify = PWCSettingPassWordGetVerifyFragment.getInstance();
        p.addFragment(verify, "get_verify");
        p.getSupportFragmentManager().executePendingTransactions();
        assertSame(verify, p.getSupportFragmentManager().findFragmentById(R.id.frament_container));

        ActivityController<PWASelectMemberAfterLoginActivity> m = Robolectric.buildActivity(PWASelectMemberAfterLoginActivity.class).setup();
        opened.add(m);
        // Same check for the member choice screen after it is recreated.
        PWASelectMemberAfterLoginActivity a = m.recreate().get();
        PWASelectMemberAfterLoginEnterPassWordToOppenAppFragment pin = PWASelectMemberAfterLoginEnterPassWordToOppenAppFragment.getInstance();
        a.addFragment(pin, "pin");
        a.getSupportFragmentManager().executePendingTransactions();
        assertSame(pin, a.getSupportFragmentManager().findFragmentById(R.id.frament_container));
    }

    @Test
    public void baseToolbarShowsSubtitleAndOverflowIconAndReadsAStyledTitle() {
        ActivityController<MedicalBaseActivity> c = Robolectric.buildActivity(MedicalBaseActivity.class);
        // The theme is set on the built but not yet created screen, because it must be in place
        // before onCreate.
        c.get().setTheme(R.style.AppTheme_NoActionBar);  // the base screen puts its own toolbar up
        MedicalBaseActivity screen = c.setup().get();
        screen.setToolbarSubTitle("妈妈");
        assertEquals("妈妈", screen.getToolbar().getSubtitle());
        Drawable icon = new ColorDrawable(Color.RED);
        screen.setToolbarOverflowIcon(icon);
        assertSame(icon, screen.getToolbar().getOverflowIcon());
        screen.getToolbar().setTitle(Html.fromHtml("<b>设置</b>"));
        // A title styled with HTML reads back as its plain text, without the bold markup.
        assertEquals("设置", screen.getToolbarTitle().toString());
    }

    // ---- helpers ----

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds, creates, starts and resumes the screen with the given intent (null gives a
        // default one), records it for tearDown and settles.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    /** Takes the started intents in order until one for the given screen comes. */
    private Intent started(Class<? extends Activity> type) {
        // A one-slot array lets the lambda hand the intent it found back out.
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            // Intents for other screens are taken and dropped, so a later started() call cannot
            // see them.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    private LoginActivity typeLogin(String account, String pwd) {
        // Opens a fresh login screen each time, so the returned screen is the one whose login
        // button was pressed.
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.editText_account, account);
        type(login, R.id.editText_password, pwd);
        click(login, R.id.button_login);
        return login;
    }

    private PWASelectMemberAfterLoginActivity memberChoice() {
        typeLogin(PHONE, PWD);
        // The member choice is built from the intent that the login started.
        return open(PWASelectMemberAfterLoginActivity.class, started(PWASelectMemberAfterLoginActivity.class));
    }

    /** Logs in, chooses the member (with its PIN if it has one), opens the PIN settings from my-family. */
    private PWCSettingPassWordActivity pinSettingsOf(String nick, String pin) {
        PWASelectMemberAfterLoginActivity a = memberChoice();
        tapMember(a, nick);
        // A null PIN means the member has no lock, and the main screen follows the tap.
        if (pin != null) {
            keys(a, "pw_", pin);
        }
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        // Page 3 of the main pager holds the PIN settings entry.
        click(main, R.id.family_pin_settings);
        return open(PWCSettingPassWordActivity.class, started(PWCSettingPassWordActivity.class));
    }

    /** The member choice's forgot-PIN link for 妈妈, whose PIN is set: the SMS code screen. */
    private PWBGetVerifyForChangeMemberPassWordActivity forgotPinOfMum() {
        PWASelectMemberAfterLoginActivity a = memberChoice();
        tapMember(a, "妈妈");
        click(a, R.id.pw_forget_pass_word);
        return open(PWBGetVerifyForChangeMemberPassWordActivity.class,
                started(PWBGetVerifyForChangeMemberPassWordActivity.class));
    }

    private PWBChangeMemberPassWordActivity newPinScreen(PWBGetVerifyForChangeMemberPassWordActivity v, String code) {
        type(v, R.id.edit_get_verify, code);
        shadowOf(v).clickMenuItem(R.id.next_step);
        return open(PWBChangeMemberPassWordActivity.class, started(PWBChangeMemberPassWordActivity.class));
    }

    private void tapMember(PWASelectMemberAfterLoginActivity a, String nick) {
        RecyclerView rv = a.findViewById(R.id.teach_recycler);
        // The list is measured and laid out at 1200 by 1200 so its rows exist as children; a
        // member outside the laid-out rows ends in the AssertionError below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1200, 1200);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            if (nick.equals(((TextView) item.findViewById(R.id.teach_item_name)).getText().toString())) {
                item.findViewById(R.id.member_select_show).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no member " + nick);
    }

    private void keys(Activity a, String prefix, String digits) {
        for (char d : digits.toCharArray()) {
            // Each id name is built from the prefix and a digit, so prefix pw_ and digit 1 give
            // pw_circle_button_1; an unknown name yields no view, and the click then throws.
            a.findViewById(a.getResources().getIdentifier(prefix + "circle_button_" + d, "id",
                    a.getPackageName())).performClick();
        }
        settle();
    }

    private void requestAndEnterCode(RetrievePasswordFirstActivity r, String phone) {
        type(r, R.id.editText_phone_number, phone);
        type(r, R.id.editText_get_password, smsCodeAfter(r, R.id.button_get_identify_code));
        click(r, R.id.password_findback);
        waitFor(() -> r.findViewById(R.id.new_psw) != null);
    }

    /** The SMS stand-in logs each code it sends under tag SMSSDK, the code ending the line. */
    private String smsCodeAfter(Activity a, int button) {
        // Counts the log lines before the click, so the wait ends only on a new line.
        int sent = ShadowLog.getLogsForTag("SMSSDK").size();
        click(a, button);
        waitFor(() -> ShadowLog.getLogsForTag("SMSSDK").size() > sent);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        // The code is the line's last four characters.
        return msg.substring(msg.length() - 4);
    }

    /** What the server holds now for the member, read through the app's own data classes. */
    private Member serverMember(String nick) {
        // Called only for its effect; its result is not used, and the member list is read
        // afterwards.
        new LauncherFamilyData(app).getData(PHONE, PWD);
        for (Member m : new LauncherMemberData(app).getData()) {
            if (nick.equals(m.nickName)) {
                return m;
            }
        }
        throw new AssertionError("no member " + nick);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }
}
