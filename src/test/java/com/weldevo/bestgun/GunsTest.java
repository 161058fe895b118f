/*
 * Tests of the eight gun fragments, run inside MainMenu through the Host helpers. Each test picks
 * a gun from the guns column, then drives touches, swipes, accelerometer readings and the clock.
 * It then checks the rounds lit, the flash, sounds, vibration, casings and the drum animation. The
 * GUNS table holds only what differs between guns, so most tests loop over all eight with the same
 * steps on one activity. Host.idle advances the paused main looper, so every hold delay, fire
 * period and sound length is counted in simulated milliseconds.
 */
package com.weldevo.bestgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric supplies shadows for the sensor manager, vibrator, sound pool and looper that the
 * helpers below read and drive.
 */
@RunWith(RobolectricTestRunner.class)
public class GunsTest {

    /** What tells the eight guns apart in their jobs; 0 where a gun has no such part. */
    record Gun(String name, int icon, int rounds, int flash, int shotSound, int noAmmoSound,
               int holdDelay, int period, int magazine, int drum, boolean casing) {}

    /**
     * The entries follow the bron1..bron8 column order. holdDelay is how long a touch is held
     * before automatic fire begins, and period is the gap between automatic shots. For the ACR, a
     * hold of 200 ms gives the first shot, and shots follow every 75 ms. magazine and drum are
     * view ids, and casing says whether each shot adds a casing view.
     */
    static final List<Gun> GUNS = List.of(
            new Gun("Colt1911A1", R.id.bron1, 12, R.id.colt1991_shot, R.raw.colt_1911_shot, R.raw.colt1911_noammo,
                    500, 500, 0, 0, false),
            new Gun("ColtPython", R.id.bron2, 6, R.id.colt_python_shot, R.raw.colt_python_shot,
                    R.raw.colt_python_noammo, 500, 500, 0, R.id.colt_python_beben, false),
            new Gun("ACRRifle", R.id.bron3, 30, R.id.acr_rifle_shot, R.raw.acr_rifle_shot, R.raw.acr_rifle_noammo,
                    200, 75, R.id.acr_rifle_magazynek, 0, true),
            new Gun("M1Thompson", R.id.bron4, 30, R.id.m1_thompson_shot, R.raw.m1thompson_shot,
                    R.raw.m1thompson_noammo, 200, 85, R.id.m1_thompson_magazynek, 0, true),
            new Gun("RevolverLefaucheux", R.id.bron5, 20, R.id.revolver_lefaucheux_shot,
                    R.raw.revolver_lefaucheux_shot, R.raw.revolver_lefaucheux_noammo, 500, 500, 0,
                    R.id.revolver_lefaucheux_beben, false),
            new Gun("M60_E", R.id.bron6, 30, R.id.m60_shot, R.raw.m60_shot, R.raw.acr_rifle_noammo,
                    200, 92, 0, 0, true),
            new Gun("SIG_516", R.id.bron7, 30, R.id.sig_516_shot, R.raw.sig_516_z_luska,
                    R.raw.sig_516_pusty_zabezpieczony, 200, 75, R.id.sig_516_magazynek, 0, true),
            new Gun("Uzi", R.id.bron8, 30, R.id.uzi_shot, R.raw.uzi_single_shot, R.raw.uzi_noammo,
                    200, 100, R.id.uzi_magazynek, 0, true));

    /**
     * Besides switching, this checks that the shown fragment's simple class name equals the
     * record's name, so each name here must match its fragment class exactly.
     */
    private static MainMenu pick(MainMenu activity, Gun gun) {
        Host.pickGun(activity, gun.icon());
        assertEquals(gun.name(), Host.shown(activity).getClass().getSimpleName());
        return activity;
    }

    private static SoundPool sounds(MainMenu activity) {
        // This reads the fragment's field named soundPool by reflection, so renaming that field
        // breaks every sound assertion.
        return ReflectionHelpers.getField(Host.shown(activity), "soundPool");
    }

    /** Holds the trigger until the magazine is empty. */
    private static void empty(MainMenu activity, Gun gun) {
        // A hold, not taps, is used so the whole magazine goes in one timed run.
        Host.touch(activity, MotionEvent.ACTION_DOWN, 10);
        // The hold lasts the delay plus one period and 15 ms of slack per round. For the ACR that
        // is 200 + (75 + 15) * 30 = 2900 ms, enough for all 30 shots.
        Host.idle(gun.holdDelay() + (gun.period() + 15L) * gun.rounds());
        Host.touch(activity, MotionEvent.ACTION_UP, 10);
        // This lets the last shot's posted work finish before the row is counted.
        Host.idle(100);
        assertEquals(0, Host.lit(activity));
    }

    /** Gives the host an accelerometer. */
    private static Sensor accelerometer() {
        // Both shake tests call this before Host.launch, so the sensor is already registered when
        // the activity starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
        return accelerometer;
    }

    /** An accelerometer reading of x and y beside gravity on z. */
    private static void sense(Sensor accelerometer, float x, float y) {
        // With z at standard gravity, (0, 0) gives a net acceleration of 0, and (25, 5) gives
        // about 17.5 m/s^2, which the listener counts as a shake.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[] {x, y, SensorManager.GRAVITY_EARTH}).build());
    }

    private static boolean drumTurns(MainMenu activity, Gun gun) {
        // The cast requires the drum view's background to be an AnimationDrawable. isRunning tells
        // a turning drum from a still one.
        return ((AnimationDrawable) Host.view(activity, gun.drum()).getBackground()).isRunning();
    }

    /**
     * One tap must fire exactly one round and give all its side effects. The flash has to hide
     * again within 100 ms.
     */
    @Test
    public void tapFiresOneShotWithFlashSoundVibrationAndCasing() {
        MainMenu activity = Host.launch();
        for (Gun gun : GUNS) {
            pick(activity, gun);
            // The vibrator is reset for each gun, so vibration left over from the previous gun
            // cannot satisfy the check.
            ShadowVibrator.reset();
            Host.touch(activity, MotionEvent.ACTION_DOWN, 10);
            // The shot lands on release. The holding test shows that a press alone fires nothing
            // before the hold delay.
            Host.touch(activity, MotionEvent.ACTION_UP, 10);

            assertEquals(gun.name(), gun.rounds() - 1, Host.lit(activity));
            assertEquals(gun.name(), View.VISIBLE, Host.view(activity, gun.flash()).getVisibility());
            assertTrue(gun.name(), shadowOf(sounds(activity)).wasResourcePlayed(gun.shotSound()));
            assertTrue(gun.name(), shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds() > 0);
            // Only the two revolvers have a drum id; a zero id skips the check.
            if (gun.drum() != 0) {
                assertTrue(gun.name(), drumTurns(activity, gun));
            }
            if (gun.casing()) {
                ViewGroup casings = Host.view(activity, R.id.luskiLayout);
                // The casing layout starts empty for each gun, since the fragment is new on each
                // pick, so one shot leaves exactly one child. It must have a real size, or it
                // would not be drawn.
                assertEquals(gun.name(), 1, casings.getChildCount());
                ViewGroup.LayoutParams casing = casings.getChildAt(0).getLayoutParams();
                assertTrue(gun.name(), casing.width > 0 && casing.height > 0);
            }
            Host.idle(100);
            assertEquals(gun.name(), View.INVISIBLE, Host.view(activity, gun.flash()).getVisibility());
        }
    }

    /**
     * A hold fires nothing until holdDelay, then one shot per period. Releasing during automatic
     * fire must not add the single shot a tap would.
     */
    @Test
    public void holdingFiresAtTheGunsRateAndTheReleaseAddsNoShot() {
        MainMenu activity = Host.launch();
        for (Gun gun : GUNS) {
            pick(activity, gun);
            Host.touch(activity, MotionEvent.ACTION_DOWN, 10);
            // At 1 ms short of the delay no round has gone.
            Host.idle(gun.holdDelay() - 1);
            assertEquals(gun.name(), gun.rounds(), Host.lit(activity));
            // The clock now stands at holdDelay + 2 periods + 45 ms. That covers the shots at
            // holdDelay, +1 period and +2 periods, so three rounds are gone, and the 45 ms margin
            // stays short of a fourth period for every gun.
            Host.idle(1 + 2L * gun.period() + 45);
            assertEquals(gun.name(), gun.rounds() - 3, Host.lit(activity));
            Host.touch(activity, MotionEvent.ACTION_UP, 10);
            // Two more periods pass with no shot, which shows both that the release fired nothing
            // and that automatic fire stopped.
            Host.idle(2L * gun.period());
            assertEquals(gun.name(), gun.rounds() - 3, Host.lit(activity));
        }
    }

    /**
     * A tap on an empty gun plays its own no-ammo sound, shows the swipe-or-shake hint for under a
     * second, and hides the magazine view where the gun has one.
     */
    @Test
    public void emptyMagazineGivesTheNoAmmoSoundTheHintAndDropsTheMagazine() {
        MainMenu activity = Host.launch();
        for (Gun gun : GUNS) {
            pick(activity, gun);
            empty(activity, gun);
            Host.tap(activity);

            // The empty tap must not change the count or wrap it around.
            assertEquals(gun.name(), 0, Host.lit(activity));
            assertTrue(gun.name(), shadowOf(sounds(activity)).wasResourcePlayed(gun.noAmmoSound()));
            View hint = Host.view(activity, R.id.swipeOrShake);
            assertEquals(gun.name(), View.VISIBLE, hint.getVisibility());
            if (gun.magazine() != 0) {
                assertEquals(gun.name(), View.GONE, Host.view(activity, gun.magazine()).getVisibility());
            }
            // After 1000 ms the hint is gone again.
            Host.idle(1000);
            assertEquals(gun.name(), View.INVISIBLE, hint.getVisibility());
        }
    }

    /**
     * The reload threshold is 20 % of Globals.screenWidth. On a 1000 px screen, a 190 px swipe
     * does nothing and a 200 px swipe reloads. The rounds appear only when the reload sound,
     * Host.SOUND_MS long, has ended.
     */
    @Test
    public void swipeOfAFifthOfTheWidthReloadsWhenTheReloadSoundEnds() {
        MainMenu activity = Host.launch();
        for (Gun gun : GUNS) {
            pick(activity, gun);
            empty(activity, gun);
            Host.swipe(activity, 0.19f);
            // The short swipe is given a whole sound length plus margin, to show it started no
            // reload at all.
            Host.idle(Host.SOUND_MS + 100);
            assertEquals(gun.name(), 0, Host.lit(activity));

            Host.swipe(activity, 0.2f);
            // The magazine shows again as soon as the reload begins, well before the rounds are
            // lit.
            if (gun.magazine() != 0) {
                assertEquals(gun.name(), View.VISIBLE, Host.view(activity, gun.magazine()).getVisibility());
            }
            if (gun.drum() != 0) {
                assertTrue(gun.name(), drumTurns(activity, gun));
            }
            // Halfway through the reload sound, another swipe and a tap are tried. Both must be
            // ignored, or the tap would fire and the count would differ.
            Host.idle(Host.SOUND_MS / 2);
            Host.swipe(activity, 0.2f);
            Host.tap(activity);
            assertEquals("touch is off during the reload: " + gun.name(), 0, Host.lit(activity));

            // The other half of the sound ends the reload, which lights the full count and stops
            // the drum.
            Host.idle(Host.SOUND_MS / 2);
            assertEquals(gun.name(), gun.rounds(), Host.lit(activity));
            if (gun.drum() != 0) {
                assertFalse(gun.name(), drumTurns(activity, gun));
            }
            // The gun fires normally again after the reload.
            Host.tap(activity);
            assertEquals(gun.name(), gun.rounds() - 1, Host.lit(activity));
        }
    }

    /**
     * Shake reloads a partly spent magazine without a swipe. A reading of gravity alone must not
     * count as a shake.
     */
    @Test
    public void shakingReloadsAPartialMagazineToTheFullCount() {
        Sensor accelerometer = accelerometer();
        MainMenu activity = Host.launch();
        for (Gun gun : GUNS) {
            pick(activity, gun);
            Host.tap(activity);
            Host.tap(activity);
            sense(accelerometer, 0, 0);
            Host.idle(Host.SOUND_MS + 100);
            // Two taps leave rounds - 2, and a whole sound length passes with no reload.
            assertEquals("lying still does not reload: " + gun.name(), gun.rounds() - 2, Host.lit(activity));

            // The net acceleration of about 17.5 m/s^2 is past the listener's threshold of 8.
            sense(accelerometer, 25, 5);
            Host.idle(Host.SOUND_MS + 100);
            assertEquals(gun.name(), gun.rounds(), Host.lit(activity));
        }
    }

    /**
     * A shake during a hold, or a cancelled touch, must stop automatic fire. The next tap must
     * then fire a single shot as usual.
     */
    @Test
    public void shakingOrACancelWhileHoldingEndsAutomaticFireAndTheNextTapFires() {
        Sensor accelerometer = accelerometer();
        MainMenu activity = Host.launch();
        for (Gun gun : GUNS) {
            pick(activity, gun);
            Host.touch(activity, MotionEvent.ACTION_DOWN, 10);
            // The clock is past the first automatic shot and halfway to the second.
            Host.idle(gun.holdDelay() + gun.period() / 2);
            sense(accelerometer, 25, 5);
            Host.touch(activity, MotionEvent.ACTION_UP, 10);
            Host.idle(Host.SOUND_MS + 5L * gun.period());
            // The count is full, so the shake reload replaced the round fired by the hold, and no
            // automatic shot followed during the five periods after it.
            assertEquals(gun.name(), gun.rounds(), Host.lit(activity));
            Host.tap(activity);
            assertEquals(gun.name(), gun.rounds() - 1, Host.lit(activity));

            // The count starts this hold at rounds - 1.
            Host.touch(activity, MotionEvent.ACTION_DOWN, 10);
            Host.idle(gun.holdDelay() + gun.period() / 2);
            Host.touch(activity, MotionEvent.ACTION_CANCEL, 10);
            Host.idle(5L * gun.period());
            // Only the first automatic shot fired before the cancel, which gives rounds - 2, and
            // the five idle periods add none.
            assertEquals(gun.name(), gun.rounds() - 2, Host.lit(activity));
            Host.tap(activity);
            assertEquals(gun.name(), gun.rounds() - 3, Host.lit(activity));
        }
    }

    /**
     * Each gun keeps its rounds and magazine state while another gun is shown. The shown gun and
     * its count also survive the activity going to the background and returning.
     */
    @Test
    public void roundsAndMagazineComeBackAfterLeavingTheGunAndTheApp() {
        ActivityController<MainMenu> controller = Host.start();
        MainMenu activity = controller.get();
        Gun acr = GUNS.get(2);
        Gun sig = GUNS.get(6);
        pick(activity, sig);
        // The SIG is emptied and given an empty tap, so its magazine view is GONE before the
        // switch.
        empty(activity, sig);
        Host.tap(activity);
        pick(activity, acr);
        Host.tap(activity);
        Host.tap(activity);

        pick(activity, sig);
        assertEquals(0, Host.lit(activity));
        assertEquals(View.GONE, Host.view(activity, sig.magazine()).getVisibility());
        pick(activity, acr);
        // The ACR's two taps leave 30 - 2 = 28.
        assertEquals(28, Host.lit(activity));

        // This takes the activity through a full stop and restart without recreating it.
        controller.pause().stop().restart().start().resume();
        Host.idle(100);
        assertEquals("ACRRifle", Host.shown(activity).getClass().getSimpleName());
        assertEquals(28, Host.lit(activity));
    }

    /**
     * After a stop and restart, the Uzi's flash must still hold a drawable with a bitmap, not just
     * become visible.
     */
    @Test
    public void theUziFlashShowsItsPictureAfterLeavingTheApp() {
        ActivityController<MainMenu> controller = Host.start();
        MainMenu activity = pick(controller.get(), GUNS.get(7));
        controller.pause().stop().restart().start().resume();
        Host.idle(100);
        Host.touch(activity, MotionEvent.ACTION_DOWN, 10);
        Host.touch(activity, MotionEvent.ACTION_UP, 10);
        ImageView flash = Host.view(activity, R.id.uzi_shot);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // The cast requires the flash to be a BitmapDrawable.
        assertNotNull(((BitmapDrawable) flash.getDrawable()).getBitmap());
    }

    /**
     * Stopping the activity during a hold must end automatic fire and its vibration, even without
     * a release.
     */
    @Test
    public void automaticFireStopsWhenTheGunScreenStops() {
        for (Gun gun : GUNS) {
            // Each gun gets its own activity, destroyed at the end of the loop, because the stop
            // cannot be undone within one loop.
            ActivityController<MainMenu> controller = Host.start();
            MainMenu activity = pick(controller.get(), gun);
            Host.touch(activity, MotionEvent.ACTION_DOWN, 10);
            // One automatic shot has fired, and the next is half a period away.
            Host.idle(gun.holdDelay() + gun.period() / 2);
            controller.pause().stop();
            // The vibrator is reset after the stop, so only vibration from later shots would show
            // up.
            ShadowVibrator.reset();
            Host.idle(5L * gun.period());
            // The count is still rounds - 1 after five periods, so no shot fired after the stop.
            assertEquals(gun.name(), gun.rounds() - 1, Host.lit(activity));
            assertEquals(gun.name(), 0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
            controller.destroy();
        }
    }
}
