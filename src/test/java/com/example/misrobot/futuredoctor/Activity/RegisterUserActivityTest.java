/*
 * Opens RegisterUserActivity the way the login screen does, then sends it bridge messages as the
 * page would: JSON with handlerName, data and an optional callbackId. Photo handlers go through
 * the system picker, which the test answers with an image file. The test then waits until the
 * JavaScript last evaluated in the WVJBWebView carries that callbackId; the reply's responseData
 * holds the result. Further tests check that a recreated screen holds the page once and that back
 * walks the page history before the screen finishes.
 */
package com.example.misrobot.futuredoctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import http.OkHttpUtils;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserActivityTest extends AppRun {

    /**
     * Stores a site whose register address, set by AppRun.storeSite, is the StubServer's
     * register.html. It then taps the login screen's register link and checks that the started
     * intent carries that address as RegisterUrl. The registration screen is built from that same
     * intent.
     */
    private RegisterUserActivity openFromTheLoginScreen() {
        server.version().addProperty("versionCode", 1);
        storeSite("北京协和医院");
        LoginActivity login = LoginActivityTest.start();
        click(login.findViewById(R.id.tv_registered_user));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(server.baseUrl() + "register.html", intent.getStringExtra("RegisterUrl"));
        return Robolectric.buildActivity(RegisterUserActivity.class, intent).setup().get();
    }

    @Test
    public void registerPageHandlersAnswerThePage() throws Exception {
        RegisterUserActivity activity = openFromTheLoginScreen();
        WVJBWebView webView = activity.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "register.html", shadowOf(webView).getLastLoadedUrl());

        // Loading a blank page first makes the retry handler's effect visible: it must bring the
        // register address back.
        webView.loadUrl("about:blank");
        webView.handleMessage("{\"handlerName\":\"retry\",\"data\":\"\"}");
        assertEquals(server.baseUrl() + "register.html", shadowOf(webView).getLastLoadedUrl());

        // The photo handler opens an ACTION_GET_CONTENT picker, whose answer is handed straight to
        // the activity with receiveResult.
        webView.handleMessage("{\"handlerName\":\"RegisterTakeAndUploadPhoto\",\"data\":\"\",\"callbackId\":\"cb1\"}");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pickedImage(Files.createTempDirectory("pick").toFile()));
        // Each request uses its own callbackId because getLastEvaluatedJavascript keeps the
        // previous reply, so waiting on a reused id would return before the new reply arrived.
        waitUntil("the upload reply", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("cb1"));
        // responseData is itself a JSON string, so it is parsed a second time. Success carries
        // status 1, code 200 and a .jpg file name.
        JSONObject reply = new JSONObject(lastToPage(webView).getString("responseData"));
        assertEquals("1", reply.getString("status"));
        assertEquals("200", reply.getString("code"));
        assertTrue(reply.getString("fullname").endsWith(".jpg"));

        // A picked file that can no longer be read has no compressed copy.
        webView.handleMessage("{\"handlerName\":\"RegisterTakeAndUploadPhoto\",\"data\":\"\",\"callbackId\":\"unread\"}");
        // The data points at a file name that was never written, inside a fresh folder.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(Files.createTempDirectory("pick").toFile(), "gone.png"))));
        waitUntil("the unread reply", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("unread"));
        assertEquals("0", new JSONObject(lastToPage(webView).getString("responseData")).getString("status"));

        // A failed upload whose error has no message.
        OkHttpUtils.setOkHttpClient(server.client().newBuilder().addInterceptor(chain -> {
            throw new IOException();
        }).build());
        webView.handleMessage("{\"handlerName\":\"RegisterTakeAndUploadPhoto\",\"data\":\"\",\"callbackId\":\"lost\"}");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, pickedImage(Files.createTempDirectory("pick").toFile()));
        waitUntil("the lost upload reply", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("lost"));
        assertEquals("0", new JSONObject(lastToPage(webView).getString("responseData")).getString("status"));
        OkHttpUtils.setOkHttpClient(server.client());

        // A bad upload address answers status "0".
        IpConfResponse.IpConfBean site = new Gson().fromJson(BaseApplication.getInstance().getBasicConfInfo(), IpConfResponse.IpConfBean.class);
        site.setParam8("ftp-nowhere");
        BaseApplication.getInstance().setBasicConfInfo(new Gson().toJson(site));
        webView.handleMessage("{\"handlerName\":\"RegisterTakeAndUploadPhoto\",\"data\":\"\",\"callbackId\":\"cb2\"}");
        picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, pickedImage(Files.createTempDirectory("pick").toFile()));
        waitUntil("the failure reply", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("cb2"));
        assertEquals("0", new JSONObject(lastToPage(webView).getString("responseData")).getString("status"));

        webView.handleMessage("{\"handlerName\":\"Logout\",\"data\":\"\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenShowsThePageOnce() {
        storeSite("北京协和医院");
        // Starts the screen straight from an intent that carries RegisterUrl, without the login
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterUserActivity.class).putExtra("RegisterUrl", server.baseUrl() + "register.html");
        ActivityController<RegisterUserActivity> controller = Robolectric.buildActivity(RegisterUserActivity.class, intent).setup();
        // After recreation the fragment manager must hold exactly one fragment, so restoring the
        // screen does not stack a second page fragment.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        WVJBWebView webView = controller.get().findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "register.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backButtonWalksThePageHistoryThenFinishes() {
        RegisterUserActivity activity = openFromTheLoginScreen();
        WVJBWebView webView = activity.findViewById(R.id.webview);
        // The page follows a link.
        shadowOf(webView).pushEntryToHistory(server.baseUrl() + "register.html");
        shadowOf(webView).pushEntryToHistory(server.baseUrl() + "register-step2.html");
        // The first back tap steps the web view back one page. The second tap, with no earlier
        // entry left, finishes the screen.
        click(activity.findViewById(R.id.layout_register_back));
        assertFalse(activity.isFinishing());
        assertEquals(server.baseUrl() + "register.html", webView.copyBackForwardList().getCurrentItem().getUrl());
        click(activity.findViewById(R.id.layout_register_back));
        assertTrue(activity.isFinishing());
    }
}
