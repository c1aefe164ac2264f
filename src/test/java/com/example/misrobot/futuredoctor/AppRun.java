package com.example.misrobot.futuredoctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Base.BaseApplication;
import com.example.misrobot.futuredoctor.Response.IpConfResponse;
import com.google.gson.Gson;

import com.gzsll.jsbridge.WVJBWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import http.OkHttpUtils;
import stubserver.StubServer;

/**
 * What every run of the app shares: the servers' stand-in, the settings that point the app at it,
 * the granted permissions, and waiting on the main looper for answers.
 */
public abstract class AppRun {
    protected static StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void pointTheAppAtTheStandIn() throws IOException {
        server = new StubServer();
        BaseApplication app = BaseApplication.getInstance();
        app.setCenterURL(server.baseUrl());
        app.setMQServerIP("127.0.0.1");
        OkHttpUtils.setOkHttpClient(server.client());
        forgetFileProviderRoots();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE);
    }

    /**
     * FileProvider keeps the roots it read in a static cache, but each test has its own storage
     * folders.
     */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the stand-in again on the port it had, after a run stopped it to cut the app off. */
    public static void restartServer() {
        try {
            server = new StubServer(server.port());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** From now on the app gets this body, not the stand-in's answer, for each call to the path. */
    public static void replyWith(String path, String body) {
        OkHttpUtils.setOkHttpClient(server.client().newBuilder().addInterceptor(chain -> {
            okhttp3.Response answer = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().equals(path)) return answer;
            answer.close();
            return answer.newBuilder().code(200).body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json"), body)).build();
        }).build());
    }

    /** A view of a NiftyDialog (title, message, buttons), found by its id name in the library's layout. */
    public static View niftyButton(android.app.Dialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * A tap as a person makes it, some time after the last one: xUtils drops a click that follows
     * the last one within 300 ms of System.currentTimeMillis, so that last time is moved back.
     */
    public static void click(View view) {
        try {
            java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        view.performClick();
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Draws a window's view tree into target/screenshots/NAME.png. */
    public static File screenshot(View root, String name) throws IOException {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The site the login screen keeps once it is chosen: this stand-in, under the given name. */
    public static void storeSite(String name) {
        String url = server.baseUrl();
        IpConfResponse.IpConfBean site = new IpConfResponse.IpConfBean();
        site.setParamcode("ip_routinglist");
        site.setParamvalue(name);
        site.setParam1("http://127.0.0.1");
        site.setParam2(url.substring(url.lastIndexOf(':') + 1, url.length() - 1));
        site.setParam3("PUMCH-Exam");
        site.setParam5("pumch");
        site.setParam8(url + "upload");
        site.setParam10("北京协和医院".equals(name) ? url + "register.html" : "");
        BaseApplication.getInstance().setBasicConfInfo(new Gson().toJson(site));
        BaseApplication.getInstance().setHistoryUserInfo(new String[]{"", "", name});
    }

    /** The JSON the bridge last sent to the page. */
    public static JSONObject lastToPage(WVJBWebView webView) throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    /** A picked image, as Android's picker hands it back. */
    public static Intent pickedImage(File dir) throws Exception {
        Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 140, 200));
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }
}
