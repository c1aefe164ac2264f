/*
 * Exercises BaseActivity through ResetPasswordActivity, a screen that extends it. It covers font
 * scales kept in shared preferences and applied to view trees, toasts and croutons, and the log
 * file. It also covers closing every open screen and hiding the keyboard when a touch lands
 * outside the focused field.
 */
package com.example.misrobot.futuredoctor.Base;

import static com.example.misrobot.futuredoctor.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Activity.ResetPasswordActivity;
import com.example.misrobot.futuredoctor.R;
import com.example.utils.FilePathUtil;
import com.example.utils.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * BaseActivity's public calls, through one of the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static BaseActivity start() {
        return Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    /**
     * The size is set in raw pixels, so expected sizes compare directly with getTextSize.
     */
    private static TextView textOfSize(BaseActivity activity, LinearLayout group, float px) {
        TextView text = new TextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        group.addView(text);
        return text;
    }

    @Test
    public void fontScaleIsSavedAppliedAndRescaled() {
        // The saved scale 1.25 is read back when the screen starts and maps to the large key.
        ShareData.saveSharedPrefrences(RuntimeEnvironment.getApplication(), BaseActivity.FONT_INFO_KEY, "1.25");
        BaseActivity activity = start();
        assertEquals(1.25f, activity.getFontScale(), 0f);
        assertEquals(BaseActivity.LARGE_FONT_SIZE_KEY, activity.getFontKey(activity.getFontScale()));

        LinearLayout group = new LinearLayout(activity);
        TextView shown = textOfSize(activity, group, 25f);
        activity.setFont(group, BaseActivity.HUGE_FONT_SIZE_KEY);
        // The expected 30 equals 25 × 1.5 / 1.25: setFont moves the size from the current 1.25
        // scale to the huge key's 1.5. updateFontInfo then saves that scale as "1.5".
        assertEquals(30f, shown.getTextSize(), 0.01f);
        activity.updateFontInfo(BaseActivity.HUGE_FONT_SIZE_KEY);
        assertEquals("1.5", activity.getLocalFontScale());

        LinearLayout fresh = new LinearLayout(activity);
        LinearLayout inner = new LinearLayout(activity);
        fresh.addView(inner);
        TextView nested = textOfSize(activity, inner, 20f);
        // The text sits one group deeper, so initFont must walk nested groups. The expected 15 is
        // 20 × 0.75: the tiny scale applies to the size as set, not relative to the 1.5 saved just
        // before.
        activity.initFont(fresh, BaseActivity.TINY_FONT_SIZE_KEY);
        assertEquals(15f, nested.getTextSize(), 0.01f);
        // The not-set key must leave the size unchanged.
        activity.initFont(fresh, BaseActivity.NOT_SET_FONT_SIZE_KEY);
        assertEquals(15f, nested.getTextSize(), 0.01f);

        assertEquals(BaseActivity.TINY_FONT_SIZE_KEY, activity.getFontKey(0.75f));
        assertEquals(BaseActivity.NORMAL_FONT_SIZE_KEY, activity.getFontKey(1.0f));
        assertEquals(BaseActivity.HUGE_FONT_SIZE_KEY, activity.getFontKey(1.5f));
        // A scale that matches no key, such as 1.1, gives the not-set key.
        assertEquals(BaseActivity.NOT_SET_FONT_SIZE_KEY, activity.getFontKey(1.1f));
    }

    @Test
    public void toastsAndCroutons() {
        BaseActivity activity = start();
        activity.showToast(R.string.net_connect_error);
        assertEquals(activity.getString(R.string.net_connect_error), ShadowToast.getTextOfLatestToast());
        activity.showToast("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        activity.CustomToast("居中提示");
        assertEquals("居中提示", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        // The crouton's text is found in the window's view tree once the main looper has run.
        activity.showCrouton("网络已断开");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("网络已断开"));
    }

    @Test
    public void exitFinishesEveryOpenScreenAndLogsGoToTheFile() throws Exception {
        BaseActivity first = start();
        BaseActivity second = start();
        // Entries are appended to Json Log.txt in the log folder. The first starts after a row of
        // asterisks and ends with a newline, and the later entry follows it.
        first.printLogToFile("{\"1\":{}}");
        first.printLogToFile("second entry");
        String log = new String(Files.readAllBytes(new File(FilePathUtil.getLogDirPath(), "Json Log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("*************************************{\"1\":{}}\n"));
        assertTrue(log.indexOf("second entry") > log.indexOf("{\"1\":{}}"));

        // Exiting from one screen must finish the other open screen too.
        second.exitProgram();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void touchOutsideTheFocusedFieldHidesTheKeyboard() {
        BaseActivity activity = start();
        EditText field = activity.findViewById(R.id.edit_verify_code);
        field.requestFocus();
        // Robolectric reports the activity's focus only as it is told.
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A press at the field's centre keeps the keyboard up. A press 100 px below the field's
        // bottom edge lies outside it and must hide the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + field.getWidth() / 2f, at[1] + field.getHeight() / 2f, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + field.getHeight() + 100, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
