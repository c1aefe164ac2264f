/*
 * Drives MainActivity under Robolectric through its tabs, back key, push broadcast and page bridge
 * handlers, checking what each handler sends back to the page or which screen it starts. Each test
 * first calls start, which seeds the server, the stored site and the Wi-Fi name, builds the
 * activity with the user-info extra and keeps the sign tab's web view. Bridge messages go in
 * through handleMessage with callback id "cb". call waits for the matching answer, while send only
 * drains the main looper, for handlers whose effect is a toast, a dialog or a started screen.
 * forgetLastScript clears the last evaluated script so that a later wait cannot match an earlier
 * answer. The last test builds VideoActivity by itself.
 */
package com.example.misrobot.futuredoctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.net.Uri;

import com.example.misrobot.futuredoctor.AppRun;
import com.example.misrobot.futuredoctor.Base.BaseApplication;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.IpConfResponse;
import com.google.gson.Gson;
import com.gzsll.jsbridge.WVJBWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import custom.SignatureView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {
    /**
     * The activity gets this JSON as its user-info extra, and GetUserInfo must answer with exactly
     * this string.
     */
    static final String USER_INFO = "{\"userid\":\"1001\",\"password\":\"123456\",\"sessionid\":\"s-1\",\"username\":\"张三\"}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WVJBWebView webView;

    /**
     * Must run first in each MainActivity test. It seeds version code 1, the stored site and the
     * Wi-Fi name before the activity is built, because the handlers read them, and it idles the
     * main looper so the first tab's fragment exists before its web view is looked up.
     */
    private void start() {
        server.version().addProperty("versionCode", 1);
        storeSite("北京协和医院");
        BaseApplication.getInstance().getGlobalInfo().setIdentifyWiFiSSID("PUMCH-Exam");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(LoginActivity.USER_INFO_TAG, USER_INFO);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Pending main-thread work, such as the fragment transaction, runs here; without it
        // findFragmentByTag may return null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        webView = webViewOf("SignFragment");
    }

    /**
     * Returns the web view inside the fragment with the given tag; the fragment must be added and
     * have a view, or this throws a NullPointerException.
     */
    private WVJBWebView webViewOf(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView().findViewById(R.id.webview);
    }

    /** The page calls a handler; the answer is what the bridge sends back for callback id "cb". */
    private JSONObject call(String handler, String data) throws Exception {
        // The data goes into the message as raw JSON, so callers pass a quoted string such as
        // "\"\"" or an object literal.
        webView.handleMessage("{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"cb\"}");
        // Waits until the bridge evaluates a script carrying responseId "cb". An earlier answer to
        // any call would also match, which is why forgetLastScript runs between calls whose answer
        // must be told apart.
        waitUntil("the answer to " + handler, () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"responseId\":\"cb\""));
        JSONObject answer = lastToPage(webView);
        return answer;
    }

    /**
     * Posts the same message as call but only drains the main looper, without waiting for an
     * answer.
     */
    private void send(String handler, String data) {
        webView.handleMessage("{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"cb\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Makes the empty script the last evaluated one, so the next check for "responseId" sees only
     * a new answer.
     */
    private void forgetLastScript() {
        webView.evaluateJavascript("", null);
    }

    /**
     * Posts the bytes as a multipart "file" part to the server's upload path and returns the
     * data.url field of the JSON reply, which is the address the document handler then downloads.
     */
    private String uploadToTheStandIn(String name, byte[] content) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/pdf"), content)).build();
        String reply = server.client().newCall(new Request.Builder().url(server.baseUrl() + "upload").post(body).build()).execute().body().string();
        return new JSONObject(reply).getJSONObject("data").getString("url");
    }

    /**
     * Returns the resource id that the tab's first child, its icon, was drawn from.
     */
    private static int imageOf(LinearLayout tab) {
        return shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the text color of the tab's second child, its label.
     */
    private static int colorOf(LinearLayout tab) {
        return ((TextView) tab.getChildAt(1)).getCurrentTextColor();
    }

    /**
     * The sign tab starts chosen with a blue label. Switching tabs hides the previous page's
     * fragment instead of removing it, so after all three tabs are visited three fragments exist,
     * but a recreate keeps only the first.
     */
    @Test
    public void tabsLoadTheirPagesAndShowWhichIsChosen() {
        start();
        // The page address must end in "?i=" followed by 32 lowercase hex digits.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(java.util.regex.Pattern.quote(server.baseUrl() + "pages/futuredoctorapp/todo.html?i=") + "[0-9a-f]{32}"));
        LinearLayout sign = activity.findViewById(R.id.tab_sign);
        LinearLayout interaction = activity.findViewById(R.id.tab_interaction);
        LinearLayout personal = activity.findViewById(R.id.tab_personal);
        int blue = activity.getResources().getColor(R.color.blue_pressed);
        int gray = activity.getResources().getColor(R.color.gray);
        assertEquals(R.drawable.sign_pressed, imageOf(sign));
        assertEquals(blue, colorOf(sign));

        click(interaction);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment signFragment = activity.getSupportFragmentManager().findFragmentByTag("SignFragment");
        assertTrue(signFragment.isHidden());
        Fragment shown = null;
        // The one fragment that is not hidden is taken as the interaction page.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown = f;
        WVJBWebView interactionPage = shown.getView().findViewById(R.id.webview);
        assertTrue(shadowOf(interactionPage).getLastLoadedUrl().startsWith(server.baseUrl() + "pages/futuredoctorapp/interaction.html?i="));
        assertEquals(R.drawable.interaction_pressed, imageOf(interaction));
        assertEquals(blue, colorOf(interaction));
        assertEquals(R.drawable.sign_normal, imageOf(sign));
        assertEquals(gray, colorOf(sign));
        assertEquals(R.drawable.personal_normal, imageOf(personal));

        click(personal);
        click(sign);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(signFragment.isHidden());
        assertTrue(shown.isHidden());
        // Each tab's fragment is made once and reused, so visiting three tabs leaves exactly three
        // fragments.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(gray, colorOf(personal));
        assertEquals(R.drawable.sign_pressed, imageOf(sign));

        // A rotation builds the screen anew with its one first page.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * The back key does not finish the activity; it reaches the shown page as goBack with data
     * "GOBack". A push broadcast's content reaches the page unchanged as a Notification message.
     */
    @Test
    public void backKeyAndPushNotificationsReachThePage() throws Exception {
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JSONObject goBack = lastToPage(webView);
        assertEquals("goBack", goBack.getString("handlerName"));
        assertEquals("GOBack", goBack.getString("data"));
        assertFalse(activity.isFinishing());

        // The action and extra key are the ones the activity's receiver reads; idling the main
        // looper delivers the broadcast.
        activity.sendBroadcast(new Intent("JPushNotificationAction").putExtra("JPushNotificationContent", "{\"exam\":\"7\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject notification = lastToPage(webView);
        assertEquals("Notification", notification.getString("handlerName"));
        assertEquals("{\"exam\":\"7\"}", notification.getString("data"));

        // Back goes back in the page that shows.
        click(activity.findViewById(R.id.tab_interaction));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only the shown fragment's web view is checked, since back was pressed while the
            // interaction tab was showing.
            if (!f.isHidden()) assertEquals("goBack", lastToPage(f.getView().findViewById(R.id.webview)).getString("handlerName"));
        }
    }

    /**
     * Wi-Fi status reports the configured name as designWiFi and "unknown id" as the current one,
     * user info echoes the extra, and the version answer is "1.0.0". An empty string sent to
     * showJavaScriptContent shows a fallback toast instead of an empty one.
     */
    @Test
    public void simpleHandlersAnswerAsTheCodeSays() throws Exception {
        start();
        JSONObject wifi = new JSONObject(call("GetWiFiStatus", "\"\"").getString("responseData"));
        assertEquals("PUMCH-Exam", wifi.getString("designWiFi"));
        assertEquals("unknown id", wifi.getString("currentWiFi"));
        assertEquals(USER_INFO, call("GetUserInfo", "\"\"").getString("responseData"));
        assertEquals("1.0.0", call("GetCurrentVersion", "\"\"").getString("responseData"));

        send("showJavaScriptContent", "\"考试开始\"");
        assertEquals("考试开始", ShadowToast.getTextOfLatestToast());
        send("showJavaScriptContent", "\"\"");
        assertEquals("请传入数据", ShadowToast.getTextOfLatestToast());

        webView.loadUrl("about:blank");
        send("retry", "\"\"");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("todo.html"));

        assertEquals("Response from Android System PlayVideo Callback!",
                call("PlayVideo", "{\"url\":\"" + server.baseUrl() + "files/demo.mp4\"}").getString("responseData"));
        // PlayVideo starts VideoActivity with a one-item VideoURLListTag list holding the given
        // url.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/demo.mp4", video.getStringArrayListExtra("VideoURLListTag").get(0));
        // Clears the earlier PlayVideo answer so the next call waits for a new one. An empty url
        // still gets an answer but starts no screen.
        forgetLastScript();
        call("PlayVideo", "{\"url\":\"\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Logout finishes the activity and shows a toast.
        send("Logout", "\"\"");
        assertTrue(activity.isFinishing());
        assertEquals("注销成功！！！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both grade handlers start MarkGradeActivity with Tag "mark" or "course" and the page's data
     * unchanged. On return, result code 3 sends ckStuRefresh and result code 2 sends skToGrade to
     * the page. Empty data only shows a toast.
     */
    @Test
    public void gradeSheetsOpenAndTheirResultRefreshesThePage() throws Exception {
        start();
        String data = "{\"examineeid\":\"E1\",\"scoresheetcode\":\"MARK-001\"}";
        send("IntentMarkGradeActivity", data);
        Intent mark = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarkGradeActivity.class.getName(), mark.getComponent().getClassName());
        assertEquals("mark", mark.getStringExtra("Tag"));
        assertEquals(data, mark.getStringExtra("MarkGradeActivity"));
        // receiveResult delivers onActivityResult as if MarkGradeActivity had finished with code
        // 3.
        shadowOf(activity).receiveResult(mark, 3, new Intent());
        assertEquals("ckStuRefresh", lastToPage(webView).getString("handlerName"));

        send("IntentCourseGradeActivity", data);
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals("course", course.getStringExtra("Tag"));
        shadowOf(activity).receiveResult(course, 2, new Intent());
        assertEquals("skToGrade", lastToPage(webView).getString("handlerName"));

        send("IntentMarkGradeActivity", "\"\"");
        assertEquals("请传入数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Only one scan may be pending, so the second send while the first is open starts nothing.
     * RESULT_OK answers status "OK" with the scanned text, and RESULT_CANCELED answers "Cancel"
     * with an empty result.
     */
    @Test
    public void scanQRCodeAnswersTheScannedTextOrCancel() throws Exception {
        start();
        send("scanQRCode", "\"\"");
        send("scanQRCode", "\"\"");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRActivity.class.getName(), scan.getComponent().getClassName());
        assertNull("a second request while one is pending is ignored", shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(QRActivity.QR_SCAN_RESULT, "STU-2026-001"));
        JSONObject ok = new JSONObject(lastToPage(webView).getString("responseData"));
        assertEquals("OK", ok.getString("status"));
        assertEquals("STU-2026-001", ok.getString("result"));

        send("scanQRCode", "\"\"");
        scan = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra(QRActivity.QR_SCAN_RESULT, ""));
        JSONObject cancel = new JSONObject(lastToPage(webView).getString("responseData"));
        assertEquals("Cancel", cancel.getString("status"));
        assertEquals("", cancel.getString("result"));
    }

    /**
     * The first OpenDocument downloads behind a ProgressDialog into the temp dir as guide.pdf,
     * then opens it through the app's FileProvider authority with the pdf type. Filenames "guide"
     * and "guide.pdf" name the same cached file, so the second call opens it with the server
     * stopped and shows no dialog.
     */
    @Test
    public void openDocumentDownloadsOnceThenOpensTheCachedCopy() throws Exception {
        start();
        byte[] pdf = "%PDF-1.4 guide".getBytes();
        String url = uploadToTheStandIn("guide.pdf", pdf);
        call("OpenDocument", "{\"url\":\"" + url + "\",\"filename\":\"guide\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent[] view = new Intent[1];
        // The one-element array lets the lambda hand back the started intent it found.
        waitUntil("the document to open", () -> (view[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("com.example.misrobot.futuredoctor.provider", view[0].getData().getAuthority());
        assertEquals("application/pdf", view[0].getType());
        // The cached copy must match the uploaded bytes exactly.
        File cached = new File(com.example.utils.FilePathUtil.getTempDirPath(), "guide.pdf");
        assertTrue(java.util.Arrays.equals(pdf, Files.readAllBytes(cached.toPath())));

        // Stopping the server proves that the second open reads the cache. restartServer in
        // finally brings the server back for the rest of the test even if an assertion fails.
        server.stop();
        try {
            ShadowDialog.reset();
            call("OpenDocument", "{\"url\":\"" + url + "\",\"filename\":\"guide.pdf\"}");
            assertNull("no download this time", ShadowDialog.getLatestDialog());
            assertEquals(view[0].getData(), shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            restartServer();
        }

        // A filename that climbs out of the temp dir with "../" gives the error toast, and an
        // empty url gives the empty-path toast.
        call("OpenDocument", "{\"url\":\"" + url + "\",\"filename\":\"../../outside.pdf\"}");
        assertEquals("打开文件出错！", ShadowToast.getTextOfLatestToast());
        call("OpenDocument", "{\"url\":\"\"}");
        assertEquals("文件路径为空！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An image address that is not a URL stops with a toast before any dialog appears. A valid one
     * shows an AlertDialog of platforms, and picking the first gives the success toast.
     */
    @Test
    public void shareHandsTheContentToTheShareSheet() throws Exception {
        start();
        send("Share", "{\"title\":\"考站\",\"text\":\"今日考站\",\"imageurl\":\"not a url\",\"linkurl\":\"http://exam.example/today\"}");
        assertEquals("图片链接有误！", ShadowToast.getTextOfLatestToast());
        send("Share", "{\"title\":\"考站\",\"text\":\"今日考站\",\"imageurl\":\"http://img.example/logo.png\",\"linkurl\":\"http://exam.example/today\"}");
        AlertDialog platforms = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(platforms).clickOnItem(0);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The photo handler opens a GET_CONTENT picker and uploads the picked image; success answers
     * status "1" with code "200". A file that cannot be read, an empty param8 in the site conf,
     * and no site conf at all each answer status "0".
     */
    @Test
    public void takeAndUploadPhotoAnswersTheUploadedCopy() throws Exception {
        start();
        send("TakeAndUploadPhoto", "\"\"");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // pickedImage supplies the result intent for an image in a fresh temp dir.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pickedImage(Files.createTempDirectory("pick").toFile()));
        waitUntil("the upload answer", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("responseId"));
        JSONObject ok = new JSONObject(lastToPage(webView).getString("responseData"));
        assertEquals("1", ok.getString("status"));
        assertEquals("200", ok.getString("code"));

        // A picked file that can no longer be read has no compressed copy.
        forgetLastScript();
        // This file is never created, so the handler gets a URI it cannot read.
        File gone = new File(Files.createTempDirectory("pick").toFile(), "gone.png");
        send("TakeAndUploadPhoto", "\"\"");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        waitUntil("the unread answer", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("responseId"));
        assertEquals("0", new JSONObject(lastToPage(webView).getString("responseData")).getString("status"));

        forgetLastScript();
        // Reads the stored site conf back, clears param8 and stores it again, so only that field
        // changes.
        IpConfResponse.IpConfBean site = new Gson().fromJson(BaseApplication.getInstance().getBasicConfInfo(), IpConfResponse.IpConfBean.class);
        site.setParam8("");
        BaseApplication.getInstance().setBasicConfInfo(new Gson().toJson(site));
        send("TakeAndUploadPhoto", "\"\"");
        picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pickedImage(Files.createTempDirectory("pick").toFile()));
        waitUntil("the failure answer", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("responseId"));
        assertEquals("0", new JSONObject(lastToPage(webView).getString("responseData")).getString("status"));

        // No site conf at all answers the same way.
        forgetLastScript();
        // From here to the end of the test the stored site conf is null.
        BaseApplication.getInstance().setBasicConfInfo(null);
        send("TakeAndUploadPhoto", "\"\"");
        picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pickedImage(Files.createTempDirectory("pick").toFile()));
        waitUntil("the missing conf answer", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("responseId"));
        assertEquals("0", new JSONObject(lastToPage(webView).getString("responseData")).getString("status"));
    }

    /**
     * Confirming a blank pad only shows a toast. After one drawn stroke, confirm uploads the
     * image, answers status "1" with fullname Signature.png and a URL, and closes the dialog.
     */
    @Test
    public void signatureIsDrawnSavedAndUploaded() throws Exception {
        start();
        send("GetSingure", "\"\"");
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_confirm));
        assertEquals("您还没完成签名，请完成签名！", ShadowToast.getTextOfLatestToast());

        SignatureView pad = dialog.findViewById(R.id.signature_view);
        // Gives the pad a 400 by 200 size so the stroke points below fall inside it.
        pad.layout(0, 0, 400, 200);
        long now = SystemClock.uptimeMillis();
        // One stroke: down at (20,100), move to (200,60), up at (380,140).
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 380, 140, 0));
        click(dialog.findViewById(R.id.btn_confirm));
        waitUntil("the signature answer", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("responseId"));
        JSONObject ok = new JSONObject(lastToPage(webView).getString("responseData"));
        assertEquals("1", ok.getString("status"));
        assertEquals("Signature.png", ok.getString("fullname"));
        // The upload is fetched back from the answered URL; its first two bytes, 0x89 and 'P',
        // begin the PNG signature.
        byte[] uploaded = new URL(ok.getString("url")).openStream().readAllBytes();
        assertEquals((byte) 0x89, uploaded[0]);
        assertEquals('P', uploaded[1]);
        assertFalse(dialog.isShowing());
    }

    /**
     * VideoActivity takes the first URL from the VideoURLListTag list and is playing it right
     * after setup.
     */
    @Test
    public void videoActivityPlaysTheUrlItIsGiven() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(server.baseUrl() + "files/demo.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putStringArrayListExtra("VideoURLListTag", urls);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(Uri.parse(server.baseUrl() + "files/demo.mp4").toString(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
