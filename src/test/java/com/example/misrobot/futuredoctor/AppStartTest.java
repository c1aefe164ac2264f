/*
 * Checks that the launcher screen, started with the StubServer as center server, ends up showing a
 * popup of the three sites it serves, in order. Both windows must draw to non-empty PNG files.
 */
package com.example.misrobot.futuredoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.misrobot.futuredoctor.Adapter.ListAdapter;
import com.example.misrobot.futuredoctor.Bean.SchoolInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The start: the launcher activity, resolved from the manifest as Android resolves it, is created
 * with the servers' stand-in as the center server. It prints the texts on screen and saves a
 * screenshot of each window (the login screen, and the site popup over it) under
 * target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppRun {

    @Test
    public void startsToTheSiteListServedByTheStandIn() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only launcher activities in this package are asked for, so exactly one must match. Its
        // class is loaded by name, and the class name is set on the intent to make it explicit.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The popup appears only after the site list arrives, so the main looper runs until
        // Robolectric records a popup window.
        waitUntil("the site popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // One more idle runs whatever is still queued before the list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView sites = popup.getContentView().findViewById(R.id.city_list);
        ListAdapter adapter = (ListAdapter) sites.getAdapter();
        // The items are SchoolInfo entries, checked by name at each position.
        assertEquals(3, adapter.getCount());
        assertEquals("安徽医科大学", ((SchoolInfo) adapter.getItem(0)).getName());
        assertEquals("北京协和医院", ((SchoolInfo) adapter.getItem(1)).getName());
        assertEquals("上海瑞金医院", ((SchoolInfo) adapter.getItem(2)).getName());

        // texts walks the visible view tree and collects the non-empty TextView texts. These are
        // printed for reading, not checked.
        System.out.println("Login screen: " + texts(activity.getWindow().getDecorView()));
        System.out.println("Site popup: " + texts(popup.getContentView()));
        assertTrue(screenshot(activity.getWindow().getDecorView(), "login").length() > 0);
        assertTrue(screenshot(popup.getContentView().getRootView(), "site-popup").length() > 0);
    }
}
