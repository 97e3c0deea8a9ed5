/*
 * main runs the inner class through JUnitCore, so the Robolectric runner sets up Android before
 * start runs, and exits with status 0 on success and 1 on any failure. start loops: it builds the
 * screen named by the current intent, settle idles it until it fires another explicit intent, and
 * the loop ends when a screen fires none within about five seconds. That last screen is printed as
 * its title plus its visible text, and the server is stopped in every case.
 */
package com.welvatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatec.server.StubServer;
import com.welvatec.utils.Utils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: Robolectric is its Android host. Starts the server stand-in on this machine,
 * points the app's server setting at it, launches the manifest's launcher activity as Android does,
 * follows each screen it opens and prints what the last one shows.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        // Only the stack traces of failures are printed, to standard error.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            StubServer server = StubServer.start();
            // The finally stops the server even when building a screen throws or a class lookup
            // fails.
            try {
                Application app = RuntimeEnvironment.getApplication();
                Utils.getPrefereces(app).edit().putString("server_url", server.url()).commit();
                // getLaunchIntentForPackage resolves the activity the manifest marks as launcher.
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity activity = null;
                while (intent != null) {
                    // The intent's component names the class to build; asSubclass throws
                    // ClassCastException if it is not an Activity.
                    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("== " + screen.getSimpleName());
                    activity = Robolectric.buildActivity(screen, intent).setup().get();
                    // Each screen replaces the previous one in activity, so after the loop it
                    // holds the last screen, the one that opened nothing.
                    intent = settle(activity);
                }
                print(activity);
            } finally {
                server.stop();
            }
        }

        /** Lets the screen's work finish; returns the screen it opens, or null when it stays. */
        private static Intent settle(Activity activity) throws InterruptedException {
            // Up to 100 rounds of idling and a 50 ms sleep, about five seconds, giving background
            // tasks time to finish and post their results.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Only intents with an explicit component are followed; getNextStartedActivity has
                // already taken any other, so the wait simply goes on.
                if (next != null && next.getComponent() != null) {
                    return next;
                }
                Thread.sleep(50);
            }
            return null;
        }

        private static void print(Activity activity) {
            // Uses the support action bar's title when the screen has one, and otherwise the
            // window title.
            CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                    ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + title + ")");
            print(activity.getWindow().getDecorView(), "  ");
        }

        private static void print(View view, String indent) {
            // A view that is not visible is skipped together with all its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof EditText) {
                // Edit fields print as [hint: text], so an empty field still shows what it asks
                // for.
                System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
            // Children get the same indent, so the output is a flat list rather than a nested one.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
