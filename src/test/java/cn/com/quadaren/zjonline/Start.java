/*
 * Follows the app's start-up chain inside Robolectric. It builds each activity that an intent
 * resolves to within the app, lets the looper run for three seconds, then follows the next
 * activity that one started, and prints the last activity reached. For the main activity it also
 * prints the loaded URL, the selected tab, and whether the player, nav bar and logo panel are
 * visible.
 */
package cn.com.quadaren.zjonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app in Robolectric as Android starts it (the launcher, or the
 * activity that takes -Duri) and prints what the screen shows. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // An empty or absent property gives the launcher intent; any other value is opened as a
        // VIEW intent.
        String uri = System.getProperty("uri", "");
        Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Limits resolution to this app's own activities.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Auto-rotate off, the setting in which the player's fullscreen button may change
        // orientation.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Activity activity = null;
        ResolveInfo target;
        // The loop stops when an activity starts no other activity, or when the started intent
        // resolves to nothing.
        while (intent != null && (target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)) != null) {
            activity = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            // Three seconds covers delayed forwards such as SchemeActivity's, which arrives within
            // 500 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("activity:     " + activity.getClass().getName());
        if (activity instanceof MainActivity) {
            System.out.println("loaded URL:   " + shadowOf((SystemWebView) activity.findViewById(R.id.cordovaWebView)).getLastLoadedUrl());
            ViewGroup navBar = activity.findViewById(R.id.navBar);
            for (int i = 0; i < navBar.getChildCount(); i++) {
                // Only selected children are cast, so each selected tab must be a TextView.
                if (navBar.getChildAt(i).isSelected()) System.out.println("selected tab: " + ((TextView) navBar.getChildAt(i)).getText());
            }
            for (int id : new int[] {R.id.playerView, R.id.navBar, R.id.mainLogoPanel}) {
                View view = activity.findViewById(id);
                // Anything not VISIBLE, whether INVISIBLE or GONE, prints as hidden.
                System.out.println(activity.getResources().getResourceEntryName(id) + ": " + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            }
        }
    }
}
