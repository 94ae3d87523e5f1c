package com.fenvetec.lysa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetec.lysa.main.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its users do, against the league server stand-in, and reads its screen.
 */
public final class Host {
    private Host() {}

    /** Launches MainActivity and waits until its load has shown the first screen. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return controller;
    }

    /** Taps the view with that ID and waits until the content frame shows the screen. */
    public static void tap(MainActivity activity, int id, Class<? extends Fragment> screen) {
        activity.findViewById(id).performClick();
        waitFor(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
    }

    public static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of every shown TextView, one a line, in screen order. */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(text(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
