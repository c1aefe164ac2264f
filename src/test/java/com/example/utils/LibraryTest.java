/*
 * Tests the app's small utility classes one at a time against Robolectric shadows: a Wi-Fi helper
 * over the shadowed WifiManager, a countdown timer driven by the main looper's clock,
 * drag-and-drop helpers fed hand-built drag events, version info, an emptiness check, pinyin
 * conversion, shaped image views and a list adapter. Native graphics mode makes the views actually
 * render, so the shape tests can read real pixel values. The two private helpers build inputs no
 * public constructor provides: draw renders a view into a 100×100 bitmap, and drag creates a
 * DragEvent through the framework's hidden factory.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Adapter.WheelAdapter;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.utils.PinYinUtil;
import com.example.utils.Common.CheckData;
import com.example.utils.CountDownTimer.Time.CustomCountDownTimer;
import com.github.siyamed.shapeimageview.shader.BubbleShader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ShapeImageView.BubbleImageView;
import ShapeImageView.CircularImageView;
import ShapeImageView.RoundedImageView;
import custom.DragDropEvent;

/**
 * Native graphics is needed because the shape tests read back pixels; without it drawing leaves
 * nothing to check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    @Test
    public void wifiUtilDrivesTheWifiManager() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WiFiUtil wifi = new WiFiUtil(app);
        // Closing first puts the manager in a known state: disabled and with no configured
        // networks.
        wifi.close();
        assertEquals(WiFiUtil.WIFI_STATE_DISABLED, wifi.checkState());
        assertTrue(wifi.getConfigWiFiList().isEmpty());
        wifi.open();
        assertEquals(WiFiUtil.WIFI_STATE_ENABLED, wifi.checkState());

        // Connecting by SSID alone fails until a password connect has added a configuration; after
        // that the configuration has a real id and the plain connect succeeds.
        assertFalse(wifi.isConfigured("Exam-5G"));
        assertFalse(wifi.connect("Exam-5G"));
        assertEquals(-1, wifi.getConfiguredID("Exam-5G"));
        assertTrue(wifi.connect("Exam-5G", "secret123"));
        assertTrue(wifi.isConfigured("Exam-5G"));
        int id = wifi.getConfiguredID("Exam-5G");
        assertNotEquals(-1, id);
        assertTrue(wifi.connect("Exam-5G"));
        // One entry after two successful connects shows the second connect reused the existing
        // configuration instead of adding another.
        assertEquals(1, wifi.getConfigWiFiList().size());

        ScanResult result = new ScanResult();
        result.SSID = "Exam-5G";
        // getAllWiFiList returns what the manager's scan results hold, here one result set through
        // the shadow.
        shadowOf(manager).setScanResults(Collections.singletonList(result));
        assertEquals("Exam-5G", wifi.getAllWiFiList().get(0).SSID);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Exam-5G");
        shadowOf(manager).setConnectionInfo(info);
        assertEquals(info, wifi.getCurrentConnection());
        // The SSID comes back in quotes, as WifiInfo reports it, so callers comparing names must
        // allow for the quotes.
        assertEquals("\"Exam-5G\"", wifi.getCurrentWiFiSSID());

        // Removing a configuration succeeds once; a second removal finds nothing and returns
        // false.
        assertTrue(wifi.CancelConfigured("Exam-5G"));
        assertFalse(wifi.isConfigured("Exam-5G"));
        assertFalse(wifi.CancelConfigured("Exam-5G"));
    }

    @Test
    public void countDownTicksEachSecondAndFinishes() {
        CustomCountDownTimer timer = new CustomCountDownTimer();
        List<Long> ticks = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        // Ticks record the remaining time, so the values fall from one tick to the next.
        timer.setOnTickListener(ticks::add);
        timer.setOnFinishListener(() -> finished.add("done"));
        assertFalse(timer.isRunning());
        timer.start(3000);
        assertTrue(timer.isRunning());
        // Idling 3100 ms of a 3000 ms timer gives three ticks, one per second, and exactly one
        // finish call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(3, ticks.size());
        assertTrue(ticks.get(0) > ticks.get(1));
        assertEquals(List.of("done"), finished);
        // The timer ended on its own, so it no longer runs.
        assertFalse(timer.isRunning());
        timer.stop();
        assertFalse(timer.isRunning());

        // Stopping one second into a 5000 ms run must cancel both the remaining ticks and the
        // finish callback; five further seconds of idling change nothing.
        timer.start(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        timer.setOnFinishListener(() -> finished.add("done"));
        timer.stop();
        int ticksAtStop = ticks.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(ticksAtStop, ticks.size());
        assertEquals(1, finished.size());
        // onFinish called directly still runs the current listener, so the count goes from one to
        // two.
        timer.onFinish();
        assertEquals(2, finished.size());
    }

    /** A drag event as the framework builds it, through its widest obtain method. */
    private static DragEvent drag(int action, ClipData data) {
        // The overload with the most parameters is chosen, and each parameter is filled by type:
        // the first int is the action, any later int is 0, floats are 0, booleans true, and the
        // clip description and data come from the clip. Any other parameter type is left null.
        try {
            java.lang.reflect.Method widest = null;
            for (java.lang.reflect.Method m : DragEvent.class.getDeclaredMethods()) {
                if (m.getName().equals("obtain") && (widest == null || m.getParameterCount() > widest.getParameterCount())) widest = m;
            }
            Class<?>[] types = widest.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean actionSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) { args[i] = actionSet ? 0 : action; actionSet = true; }
                else if (types[i] == float.class) args[i] = 0f;
                else if (types[i] == boolean.class) args[i] = true;
                else if (types[i] == ClipDescription.class) args[i] = data.getDescription();
                else if (types[i] == ClipData.class) args[i] = data;
            }
            // The obtain method is not public, so access must be forced before the static invoke;
            // any reflection failure becomes an AssertionError and fails the test.
            widest.setAccessible(true);
            return (DragEvent) widest.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dragAndDropTintsOrReportsAndHandsOnTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View target = new View(activity);
        // The view is laid out at 100×50 so the shadow builder has a size to scale from.
        target.layout(0, 0, 100, 50);
        DragDropEvent.DragShadowBuilder shadow = new DragDropEvent.DragShadowBuilder(target, new ColorDrawable(Color.RED));
        Point size = new Point();
        Point touch = new Point();
        shadow.onProvideShadowMetrics(size, touch);
        // For the 100×50 view the shadow is 66×33, and the touch point sits at half of that, 33 by
        // 16, with 33/2 rounded down.
        assertEquals(new Point(66, 33), size);
        assertEquals(new Point(33, 16), touch);

        DragDropEvent.DragEventListener listener = new DragDropEvent.DragEventListener(new View[]{target});
        ClipData clip = ClipData.newPlainText("station", "第三考站");
        // Without a progress listener the drag listener signals state by tinting the target: blue
        // when a plain-text drag starts, green on enter, white when the drag ends. Accepting the
        // start returns true.
        assertTrue(listener.onDrag(target, drag(DragEvent.ACTION_DRAG_STARTED, clip)));
        assertEquals(Color.BLUE, ((ColorDrawable) target.getBackground()).getColor());
        listener.onDrag(target, drag(DragEvent.ACTION_DRAG_ENTERED, clip));
        assertEquals(Color.GREEN, ((ColorDrawable) target.getBackground()).getColor());
        listener.onDrag(target, drag(DragEvent.ACTION_DRAG_ENDED, clip));
        assertEquals(Color.WHITE, ((ColorDrawable) target.getBackground()).getColor());

        List<String> events = new ArrayList<>();
        // Once a progress listener is set, the listener reports each phase to it, and a drop hands
        // over the clip's text.
        listener.setOnProgressListener(new DragDropEvent.DragEventListener.OnProgressListener() {
            public void OnStart(View view) { events.add("start"); }
            public void OnDrop(View view, CharSequence c) { events.add("drop " + c); }
            public void OnEntered(View view) { events.add("entered"); }
            public void OnExited(View view) { events.add("exited"); }
            public void OnEventEnded(View view, boolean result) { events.add("ended " + result); }
        });
        listener.onDrag(target, drag(DragEvent.ACTION_DRAG_STARTED, clip));
        listener.onDrag(target, drag(DragEvent.ACTION_DRAG_ENTERED, clip));
        listener.onDrag(target, drag(DragEvent.ACTION_DRAG_EXITED, clip));
        assertTrue(listener.onDrag(target, drag(DragEvent.ACTION_DROP, clip)));
        listener.onDrag(target, drag(DragEvent.ACTION_DRAG_ENDED, clip));
        assertEquals(List.of("start", "entered", "exited", "drop 第三考站", "ended true"), events);
        ClipData html = ClipData.newHtmlText("station", "x", "<b>x</b>");
        // An HTML clip is refused at drag start, so only plain-text drags are accepted.
        assertFalse(listener.onDrag(target, drag(DragEvent.ACTION_DRAG_STARTED, html)));
    }

    @Test
    public void programInfoCheckDataAndPinyin() {
        // The expected values come from the test app's manifest and string resources.
        ProgramInfo info = ProgramInfo.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, info.getCurVerCode());
        assertEquals("1.0.0", info.getCurVerName());
        assertEquals("com.example.misrobot.futuredoctor", info.getPakageName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), info.getProgramname());

        CheckData check = new CheckData();
        // Null, an empty string and an empty list count as empty, while a non-empty list or array
        // does not. A value of another type, here the Integer 5, counts as empty too.
        assertTrue(check.isNullOrEmpty(null));
        assertTrue(check.isNullOrEmpty(""));
        assertFalse(check.isNullOrEmpty("a"));
        assertTrue(check.isNullOrEmpty(new ArrayList<String>()));
        assertFalse(check.isNullOrEmpty(new ArrayList<>(List.of("a"))));
        assertFalse(check.isNullOrEmpty(new Object[]{1}));
        assertTrue(check.isNullOrEmpty(5));

        // Full pinyin is upper case and drops characters that are not Chinese, so "中国A1" gives
        // only ZHONGGUO.
        assertEquals("BEIJINGXIEHEYIYUAN", PinYinUtil.getFullPinYin("北京协和医院"));
        assertEquals("ZHONGGUO", PinYinUtil.getFullPinYin("中国A1"));
        // The first letter of a Chinese string is its upper-case pinyin initial; a Latin letter is
        // returned as it is, and a digit or an empty string gives "#".
        assertEquals("S", PinYinUtil.getFirstPinYin("上海瑞金医院"));
        assertEquals("a", PinYinUtil.getFirstPinYin("abc"));
        assertEquals("#", PinYinUtil.getFirstPinYin("1号楼"));
        assertEquals("#", PinYinUtil.getFirstPinYin(""));
    }

    private static Bitmap draw(View view) {
        // Exact 100×100 measure specs and layout fix the view's size, so pixel coordinates in the
        // tests are known. The fresh bitmap starts fully transparent, so any pixel the shape
        // leaves out keeps alpha 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void shapedImageViewsDrawTheirShape() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);

        CircularImageView circle = new CircularImageView(activity);
        circle.setImageDrawable(new BitmapDrawable(activity.getResources(), photo));
        // The circle keeps the red centre while the corner pixel at (1,1) stays transparent,
        // outside the circle.
        Bitmap round = draw(circle);
        assertEquals(Color.RED, round.getPixel(50, 50));
        assertEquals(0, Color.alpha(round.getPixel(1, 1)));

        RoundedImageView rounded = new RoundedImageView(activity);
        // A 30-pixel corner radius cuts the top-left pixel out of the drawn area while the centre
        // stays red.
        rounded.setRadius(30);
        rounded.setImageDrawable(new BitmapDrawable(activity.getResources(), photo));
        Bitmap corners = draw(rounded);
        assertEquals(Color.RED, corners.getPixel(50, 50));
        assertEquals(0, Color.alpha(corners.getPixel(1, 1)));

        BubbleImageView bubble = new BubbleImageView(activity);
        // With a 20-pixel arrow on the right, a point left of centre is red; the point at (98, 5),
        // near the right edge and high above the centre line, lies outside the bubble and stays
        // transparent.
        bubble.setArrowPosition(BubbleShader.ArrowPosition.RIGHT);
        bubble.setTriangleHeightPx(20);
        bubble.setImageDrawable(new BitmapDrawable(activity.getResources(), photo));
        Bitmap speech = draw(bubble);
        assertEquals(Color.RED, speech.getPixel(40, 50));
        assertEquals(0, Color.alpha(speech.getPixel(98, 5)));
    }

    @Test
    public void wheelAdapterBindsItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelAdapter adapter = new WheelAdapter(activity);
        adapter.setData(Arrays.asList("张三", "李四"));
        LinearLayout parent = new LinearLayout(activity);
        // Position 1 binds the second name; passing that row back as the convert view returns the
        // same view, now rebound to position 0.
        View row = adapter.getView(1, null, parent);
        assertEquals("李四", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        assertEquals(row, adapter.getView(0, row, parent));
        assertEquals("张三", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
    }
}
