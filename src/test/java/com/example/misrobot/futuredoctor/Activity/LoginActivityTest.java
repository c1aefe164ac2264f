/*
 * Drives LoginActivity, and the password and update screens it starts, through Robolectric against
 * the test server that AppRun provides as server. Tests set up stored state with storeSite and
 * setHistoryUserInfo, start the activity with start(), act through click and login, and poll with
 * waitUntil for results that arrive after network replies. Assertions read back toasts, dialogs,
 * popups, started intents and what BaseApplication stored.
 */
package com.example.misrobot.futuredoctor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.AppRun;
import com.example.misrobot.futuredoctor.Base.BaseApplication;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.IpConfResponse;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import custom.MyLetterListView;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppRun {
    private static final String NIFTY = "com.gitonway.lee.niftymodaldialogeffects.lib";

    @Before
    public void noNewerVersion() {
        // Every test starts with versionCode 1 on the server; only the update test raises it to 2
        // and expects the update question, so the other tests run without that dialog.
        server.version().addProperty("versionCode", 1);
    }


    /**
     * setup() creates, starts and resumes the activity, and idling the main looper then runs the
     * tasks it posted.
     */
    static LoginActivity start() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the latest popup window shown in the application, or null if none has been shown
     * yet.
     */
    private static PopupWindow sitePopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Text of the most recent toast, so each check sees only the latest message.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void login(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.edit_user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_user_password)).setText(password);
        click(activity.findViewById(R.id.btn_login));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the condition keeps it in a
     * one-element array instead of asking again; the array also lets the lambda assign a captured
     * variable.
     */
    private static Intent waitForStart(android.app.Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void firstStartChoosesASiteFromTheCenterList() {
        LoginActivity activity = start();
        waitUntil("the site popup", () -> sitePopup() != null);
        View popup = sitePopup().getContentView();

        // Cancelling with no site stored keeps the popup.
        click(popup.findViewById(R.id.btn_cancel));
        assertEquals("首次使用请选择所在单位", toast());
        assertTrue(sitePopup().isShowing());

        // The letter index jumps to the first site of a letter.
        MyLetterListView letters = popup.findViewById(R.id.cityLetterListView);
        // Laying the strip out at 270 pixels gives each of the 27 letters 10 pixels, so the touch
        // at y 195 falls in slot 19, 'S'.
        letters.layout(0, 0, 30, 270);
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 195, 0));
        TextView overlay = popup.findViewById(R.id.txt_overlay);
        assertEquals("S", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        ListView list = popup.findViewById(R.id.city_list);
        // Selects list position 1; the assertions below expect its site name in the unit field,
        // the stored conf and the history.
        list.performItemClick(null, 1, 1);
        click(popup.findViewById(R.id.btn_complet));
        // Idles again so the work posted by 完成 has run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("北京协和医院", ((EditText) activity.findViewById(R.id.edit_user_danwei)).getText().toString());
        BaseApplication app = BaseApplication.getInstance();
        IpConfResponse.IpConfBean stored = new Gson().fromJson(app.getBasicConfInfo(), IpConfResponse.IpConfBean.class);
        assertEquals("北京协和医院", stored.getParamvalue());
        // The base URL stored for later requests is expected to point at the test server.
        assertEquals(server.baseUrl(), app.getBasicUrl());
        assertEquals("北京协和医院", app.getHistoryUserInfo()[2]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_registered_user).getVisibility());
        assertEquals("PUMCH-Exam", app.getGlobalInfo().getIdentifyWiFiSSID());
        assertFalse(sitePopup().isShowing());
    }

    @Test
    public void unreachableCenterOffersARetryAndNoClosesTheScreen() {
        // Port 1 on the local machine serves as an address nothing answers on, so the config
        // request fails.
        BaseApplication.getInstance().setCenterURL("http://127.0.0.1:1/");
        LoginActivity activity = start();
        waitUntil("the failure dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请求配置参数失败", ((TextView) niftyButton(dialog, "alertTitle")).getText().toString());

        // 是 asks again, now of the running center.
        BaseApplication.getInstance().setCenterURL(server.baseUrl());
        // button1 is the dialog's 是 and button2 its 否; the center URL is switched before the click
        // so the retry reaches the running server.
        click(niftyButton(dialog, "button1"));
        waitUntil("the site popup", () -> sitePopup() != null);

        BaseApplication.getInstance().setCenterURL("http://127.0.0.1:1/");
        click(activity.findViewById(R.id.edit_user_danwei));
        // A new dialog object shows the second failure, and comparing by reference avoids matching
        // the first one.
        waitUntil("the second failure dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        click(niftyButton(ShadowDialog.getLatestDialog(), "button2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartFillsTheFormWhenTheCenterAnswersWithoutTheList() {
        storeSite("上海瑞金医院");
        BaseApplication.getInstance().setHistoryUserInfo(new String[]{"zhangsan", "123456", "上海瑞金医院"});
        // The center answers the list request with an empty object, and the stored user must still
        // be filled in.
        replyWith("/commparaconf/querycommparaconflist", "{}");
        LoginActivity activity = start();
        waitUntil("the stored user", () -> "zhangsan".equals(((EditText) activity.findViewById(R.id.edit_user_name)).getText().toString()));
    }

    @Test
    public void laterStartRefreshesTheStoredSiteAndTapReopensTheListOnIt() {
        storeSite("上海瑞金医院");
        BaseApplication.getInstance().setHistoryUserInfo(new String[]{"zhangsan", "123456", "上海瑞金医院"});
        // The stored copy has an old Wi-Fi name; the center now says RJ-Exam.
        LoginActivity activity = start();
        // Polls the stored conf text until the refresh has replaced the old Wi-Fi name.
        waitUntil("the refreshed site", () -> BaseApplication.getInstance().getBasicConfInfo().contains("RJ-Exam"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("zhangsan", ((EditText) activity.findViewById(R.id.edit_user_name)).getText().toString());
        assertEquals("上海瑞金医院", ((EditText) activity.findViewById(R.id.edit_user_danwei)).getText().toString());
        // The link is expected hidden on a later start, while the first start shows it after a
        // site is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_registered_user).getVisibility());
        assertEquals("RJ-Exam", BaseApplication.getInstance().getGlobalInfo().getIdentifyWiFiSSID());
        // The refresh alone must not open the site popup.
        assertNull(sitePopup());

        click(activity.findViewById(R.id.edit_user_danwei));
        waitUntil("the site popup", () -> sitePopup() != null);
        // The stored site is highlighted, and 完成 keeps it.
        click(sitePopup().getContentView().findViewById(R.id.btn_complet));
        assertEquals("上海瑞金医院", new Gson().fromJson(BaseApplication.getInstance().getBasicConfInfo(),
                IpConfResponse.IpConfBean.class).getParamvalue());
    }

    @Test
    public void loginStartsTheMainScreenWithTheUserInfo() throws Exception {
        storeSite("北京协和医院");
        LoginActivity activity = start();
        // An empty name is rejected locally with a toast, and no screen is started.
        login(activity, "", "123456");
        assertEquals("用户名和密码不能为空,请先完善用户名和密码!", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Puts the server clock 90 minutes, 5,400,000 ms, ahead; the stored time difference must
        // match within 5 seconds.
        server.setClockAhead(90 * 60_000);
        login(activity, "zhangsan", "123456");
        Intent main = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The user info travels as a JSON string extra under USER_INFO_TAG.
        JSONObject userInfo = new JSONObject(main.getStringExtra(LoginActivity.USER_INFO_TAG));
        assertEquals("1001", userInfo.getString("userid"));
        assertEquals("123456", userInfo.getString("password"));
        assertEquals("张三", userInfo.getString("username"));
        assertFalse(userInfo.getString("sessionid").isEmpty());
        // The alias preference is expected as pumch_1001, ending in the returned user id 1001.
        assertEquals("pumch_1001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("JPushInterface", 0).getString("alias", null));
        // Readers add the difference to local time to get the server's time.
        assertTrue(Math.abs(BaseApplication.getInstance().getGlobalInfo().getSystemTimeDiff() - 90 * 60_000) < 5000);
        // The history holds user name, password and site name, in that order.
        assertArrayEquals(new String[]{"zhangsan", "123456", "北京协和医院"}, BaseApplication.getInstance().getHistoryUserInfo());
    }

    @Test
    public void loginErrorsAreShownAsTheCodeSays() {
        storeSite("北京协和医院");
        LoginActivity activity = start();
        // Each test user makes the server answer differently: a wrong password, an account without
        // login rights, a password that is too simple, and a first login.
        login(activity, "zhangsan", "wrong");
        waitUntil("the wrong password toast", () -> "登录失败，请检查用户名或密码！".equals(toast()));
        login(activity, "lisi", "123456");
        waitUntil("the 61 toast", () -> "该账号无权限登录，请联系管理员！".equals(toast()));

        login(activity, "wangwu", "123456");
        waitUntil("the tips dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("密码过于简单，请修改密码", ((TextView) tips.findViewById(R.id.txt_dialog_content)).getText().toString());
        // Its reset button opens ResetPasswordModeActivity with error code 2734 and the typed
        // account and old password.
        click(tips.findViewById(R.id.btn_complet_reset));
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPasswordModeActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("2734", reset.getStringExtra("errorcode"));
        assertEquals("wangwu", reset.getStringExtra("useraccount"));
        assertEquals("123456", reset.getStringExtra("oldpassword"));

        login(activity, "zhaoliu", "123456");
        // Compared by reference so the wait ends only on a dialog newer than the first tips
        // dialog.
        waitUntil("the 900 tips dialog", () -> ShadowDialog.getLatestDialog() != tips);
        assertEquals("首次登录，请修改密码", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_content)).getText().toString());

        // With the server stopped the login cannot connect; finally restarts it so later tests
        // still have a server even if the wait fails.
        server.stop();
        try {
            login(activity, "zhangsan", "123456");
            waitUntil("the unreachable toast", () -> "连接服务器失败，请确认你当前所处的网络能否连接到服务器".equals(toast()));
        } finally {
            restartServer();
        }
    }


    @Test
    public void hiddenSettingsPointTheAppAtATypedAddress() {
        storeSite("北京协和医院");
        LoginActivity activity = start();
        View settings = activity.findViewById(R.id.btn_pop_setting);
        // Four taps leave the settings hidden, and the fifth opens the dialog.
        for (int i = 0; i < 4; i++) click(settings);
        assertNull(ShadowDialog.getLatestDialog());
        click(settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        EditText address = dialog.findViewById(R.id.ServerAddressEditText);
        EditText wifi = dialog.findViewById(R.id.WifiNameEditText);
        // The address field starts with the current server URL.
        assertEquals(server.baseUrl(), address.getText().toString());

        address.setText("");
        click(dialog.findViewById(R.id.ConfirmButton));
        assertEquals("请输入服务器地址！", toast());
        address.setText("127.0.0.1:8080");
        wifi.setText("");
        click(dialog.findViewById(R.id.ConfirmButton));
        assertEquals("请输入WiFi名！", toast());
        wifi.setText("Test-WiFi");
        click(dialog.findViewById(R.id.ConfirmButton));
        assertEquals("您填写的域名有问题，请重新填写！", toast());

        String url = server.baseUrl();
        address.setText(url);
        click(dialog.findViewById(R.id.ConfirmButton));
        assertFalse(dialog.isShowing());
        IpConfResponse.IpConfBean stored = new Gson().fromJson(BaseApplication.getInstance().getBasicConfInfo(), IpConfResponse.IpConfBean.class);
        assertEquals("测试专用", stored.getParamvalue());
        assertEquals("http://127.0.0.1", stored.getParam1());
        assertEquals(String.valueOf(server.port()), stored.getParam2());
        assertEquals("Test-WiFi", stored.getParam3());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_registered_user).getVisibility());
        assertEquals("测试专用", ((EditText) activity.findViewById(R.id.edit_user_danwei)).getText().toString());

        // Logging in then reaches the main screen through the typed address.
        login(activity, "zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksItsFieldsAndClearsTheSavedPassword() {
        storeSite("北京协和医院");
        BaseApplication.getInstance().setHistoryUserInfo(new String[]{"wangwu", "123456", "北京协和医院"});
        LoginActivity login = start();
        Intent intent = new Intent(login, ResetPasswordModeActivity.class)
                .putExtra("errorcode", "2734").putExtra("useraccount", "wangwu").putExtra("oldpassword", "123456");
        // Starting for result from the login screen lets receiveResult below hand it the reset
        // screen's result.
        login.startActivityForResult(intent, LoginActivity.START_ACTIVITY_REQUEST_CODE);
        ResetPasswordModeActivity activity = Robolectric.buildActivity(ResetPasswordModeActivity.class, intent).setup().get();
        EditText old = activity.findViewById(R.id.edit_old_password);
        EditText one = activity.findViewById(R.id.edit_new_password_one);
        EditText two = activity.findViewById(R.id.edit_new_password_two);
        View done = activity.findViewById(R.id.btn_complet_reset);

        old.setText("123456");
        one.setText("123456");
        // Done stays disabled until all three fields have text.
        assertFalse(done.isEnabled());
        two.setText("123456");
        assertTrue(done.isEnabled());
        click(done);
        // The local checks come first: a new password equal to the old one, then two new passwords
        // that differ.
        assertEquals("和旧密码重复！", toast());
        one.setText("abcdef1");
        two.setText("abcdef2");
        click(done);
        assertEquals("两次输入的密码不一致！", toast());

        old.setText("nope00");
        two.setText("abcdef1");
        click(done);
        // A wrong old password is only reported after the server answers.
        waitUntil("the wrong old password toast", () -> "原始密码错误！".equals(toast()));
        old.setText("123456");
        click(done);
        waitUntil("the change", () -> activity.isFinishing());
        // Success finishes with result code 1, blanks the saved password in the history and
        // changes the password on the server.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{"wangwu", "", "北京协和医院"}, BaseApplication.getInstance().getHistoryUserInfo());
        assertEquals("abcdef1", server.user("wangwu").get("password").getAsString());

        ((EditText) login.findViewById(R.id.edit_user_password)).setText("123456");
        // Delivering result 1 to the login screen clears its password field.
        shadowOf(login).receiveResult(intent, 1, new Intent());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_user_password)).getText().toString());
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCode() {
        storeSite("北京协和医院");
        LoginActivity login = start();
        click(login.findViewById(R.id.tv_reset_password));
        Intent getMessage = shadowOf(login).getNextStartedActivity();
        GetMessageActivity phone = Robolectric.buildActivity(GetMessageActivity.class, getMessage).setup().get();
        EditText number = phone.findViewById(R.id.edit_user_name);
        View send = phone.findViewById(R.id.btn_getmsg);
        click(send);
        assertEquals("手机号不能为空,请先完善手机号!", toast());
        // Phone checks: empty input, ten digits and 12800000001 are refused locally, and an
        // unbound eleven-digit number is refused by the server.
        number.setText("1380000000");
        click(send);
        assertEquals("手机号输入有误!", toast());
        number.setText("12800000001");
        click(send);
        assertEquals("手机号输入有误!", toast());
        number.setText("13900000009");
        click(send);
        waitUntil("the unknown phone toast", () -> "该手机号没有用户绑定！".equals(toast()));
        assertNull(shadowOf(phone).getNextStartedActivity());

        number.setText("13800000001");
        click(send);
        Intent resetIntent = waitForStart(phone);
        // The reset screen receives the phone number as user_account.
        assertEquals("13800000001", resetIntent.getStringExtra("user_account"));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, resetIntent).setup().get();
        ((EditText) reset.findViewById(R.id.edit_new_password_one)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.edit_new_password_two)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.edit_verify_code)).setText(server.verificationCode("13800000001"));
        click(reset.findViewById(R.id.btn_complet_reset));
        waitUntil("the reset", () -> reset.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // RESULT_OK from the reset screen finishes the phone screen, and its result code is passed
        // on to the login screen, which clears the password.
        shadowOf(phone).receiveResult(resetIntent, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(phone.isFinishing());
        ((EditText) login.findViewById(R.id.edit_user_password)).setText("123456");
        shadowOf(login).receiveResult(getMessage, shadowOf(phone).getResultCode(), new Intent());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_user_password)).getText().toString());

        // Logging in as the account bound to that phone with the new password reaches the main
        // screen.
        login(login, "zhangsan", "newpass1");
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        // Raising versionCode to 2 makes the start show the update question, titled with version
        // 1.1.0.
        server.version().addProperty("versionCode", 2);
        storeSite("北京协和医院");
        // With install permission denied, the positive button first opens the unknown-sources
        // settings screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        LoginActivity activity = start();
        waitUntil("the update question", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1.0", shadowOf(ask).getTitle().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        Intent permission = waitForStart(activity);
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.getAction());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Once permission is granted, returning from settings starts the install intent for the
        // APK through the app's file provider authority.
        shadowOf(activity).receiveResult(permission, android.app.Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.example.misrobot.futuredoctor.provider", install.getData().getAuthority());
    }
}
