/*
 * Checks under Robolectric that the package's launcher intent starts Dashboard on the scan tab,
 * and that each bottom navigation item swaps the container to its tab fragment with a view
 * attached to the window. A second test checks that several generated R ids resolve to the
 * expected resource type and entry name.
 */
package com.rennerel.qrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Custom_main;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.History_main;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Scan_main;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Settings_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The cast of Class.forName's result to Class<Activity> is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void launcherOpensScanTabAndEachBottomItemShowsItsTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the first assertion checks which
        // activity the launcher opens.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Dashboard.class.getName(), launch.getComponent().getClassName());
        // The activity is built from the class name the intent carries rather than from
        // Dashboard.class, so the test follows whatever the manifest declares.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof Scan_main);

        // The list ends on scan, so every tab, scan included, is reached by switching from another
        // tab.
        int[] items = {R.id.history, R.id.custom, R.id.settings, R.id.scan};
        Class<?>[] tabs = {History_main.class, Custom_main.class, Settings_main.class, Scan_main.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tabs[i].isInstance(shown(activity)));
            // A tab counts as shown only when its fragment's view is attached to the window.
            assertTrue(shown(activity).getView().isAttachedToWindow());
        }
    }

    @Test
    public void committedIdsNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("layout/fragment_scan_main", entry(res, R.layout.fragment_scan_main));
        assertEquals("id/bottom_navigation", entry(res, R.id.bottom_navigation));
        assertEquals("color/themeblue", entry(res, R.color.themeblue));
        assertEquals("style/Theme.QRScannerApp", entry(res, R.style.Theme_QRScannerApp));
        assertEquals("anim/slide_up_in", entry(res, R.anim.slide_up_in));
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Formats an id as "type/entry", for example "layout/fragment_scan_main".
     */
    private static String entry(Resources res, int id) {
        return res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
    }
}
