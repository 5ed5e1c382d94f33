/*
 * Starts the app's launcher activity under Robolectric against a local WorkSafetyServer and prints
 * the first screen. It stores the server's base address in the "server" preference, which
 * HeaderInterceptor uses to send requests for the built-in address there. It then finds the
 * launcher class from the package manager's launch intent, runs it through setup, walks the
 * window's view tree and stops the server.
 */
package norrira.com.norrira.worksafety;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.seadrainter.storage.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WorkSafetyServer;

/**
 * The app's start on its host: starts the stand-in server, points the "server" preference at it and
 * launches the launcher activity that the manifest declares, then prints what the first screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        WorkSafetyServer server = WorkSafetyServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the activity is built, so requests made while it starts already go to
        // this server.
        PrefsUtils.putString(app, AppGlobal.prefsName, "server", server.getBaseUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible, so the
        // printed views are the ones a user would first see.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("server " + server.getBaseUrl() + "; launcher " + launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "  ");
        server.stop();
    }

    /**
     * Prints one line per visible TextView or leaf view, recursing into groups with the same
     * indent, so the output is a flat list in child order.
     */
    private static void print(View view, String indent) {
        // A hidden view is skipped with its whole subtree, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextView subclasses, so they print here with their text,
            // and with their hint when one is set.
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        } else {
            System.out.println(indent + view.getClass().getSimpleName());
        }
    }
}
