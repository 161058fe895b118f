package com.weldevo.bestgun;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part in the tests: starting MainMenu, the clock, touches and what the screen shows. */
final class Host {

    /** Every sound but the music lasts this long; the magazine refills when the reload sound ends. */
    static final int SOUND_MS = 1000;
    private static final DataSource MUSIC =
            DataSource.toDataSource("android.resource://com.weldevo.bestgun/" + R.raw.gun_podklad_main);

    static ActivityController<MainMenu> start() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
                new ShadowMediaPlayer.MediaInfo(dataSource.equals(MUSIC) ? 3_600_000 : SOUND_MS, 0));
        // Frames wait for the clock, as on a device, instead of moving it on themselves.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        idle(100);
        return controller;
    }

    static MainMenu launch() {
        return start().get();
    }

    /**
     * Runs the clock on in small steps, as a device does: a frame every 15 ms lifts the sync
     * barrier of a pending layout, which holds posted work back until then.
     */
    static void idle(long ms) {
        for (long done = 0; done < ms; done += 5) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(5, ms - done)));
        }
    }

    static Fragment shown(MainMenu activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myfragment);
    }

    static <T extends View> T view(MainMenu activity, int id) {
        return activity.findViewById(id);
    }

    /** Rounds lit in the gun's magazine row, the bullets LinearLayout of the fragment. */
    static int lit(MainMenu activity) {
        ViewGroup row = (ViewGroup) ((ViewGroup) shown(activity).getView().findViewById(R.id.swipeOrShake).getParent())
                .getChildAt(2);
        int lit = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            Object state = ((ImageView) row.getChildAt(i)).getDrawable().getConstantState();
            if (state == activity.getDrawable(R.drawable.luska_on).getConstantState()
                    || state == activity.getDrawable(R.drawable.pocisk_on).getConstantState()) {
                lit++;
            }
        }
        return lit;
    }

    static void touch(MainMenu activity, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view(activity, R.id.pistolGlobalLayout).dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap, then the 100 ms in which some guns ignore touches after a single shot. */
    static void tap(MainMenu activity) {
        touch(activity, MotionEvent.ACTION_DOWN, 10);
        touch(activity, MotionEvent.ACTION_UP, 10);
        idle(100);
    }

    static void swipe(MainMenu activity, float fractionOfWidth) {
        touch(activity, MotionEvent.ACTION_DOWN, 10);
        touch(activity, MotionEvent.ACTION_MOVE, 10 + Globals.screenWidth * fractionOfWidth);
        touch(activity, MotionEvent.ACTION_UP, 10 + Globals.screenWidth * fractionOfWidth);
    }

    /** A click on a guns-column icon, then the 50 ms in which MainMenu ignores another switch. */
    static void pickGun(MainMenu activity, int iconId) {
        view(activity, iconId).performClick();
        idle(60);
    }
}
