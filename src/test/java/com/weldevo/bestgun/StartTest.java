/*
 * Robolectric tests of the launcher activity. The first checks the starting state: the Colt1911A1
 * gun with its name, 12 lit rounds, the background colour, music playing and the three menus
 * invisible. The second checks that a pause followed by a resume starts a new playing MediaPlayer
 * and releases the old one.
 */
package com.weldevo.bestgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevo.bestgun.guns.Colt1911A1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensColt1911WithFullMagazineMusicAndHiddenMenus() {
        MainMenu activity = Host.launch();

        assertTrue(Host.shown(activity) instanceof Colt1911A1);
        assertEquals("Colt 1911", ((TextView) Host.view(activity, R.id.gunNameTv)).getText().toString());
        assertEquals(12, Host.lit(activity));
        ImageView background = Host.view(activity, R.id.global_background);
        // getPixel returns an ARGB int, so the expected value carries the opaque alpha byte; the
        // cast fails if the background is not a BitmapDrawable.
        assertEquals(0xFF2E5D8A, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
        // mediaPlayer is read by reflection, so renaming that field breaks this test.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).isPlaying());
        for (int id : new int[] {R.id.topMenuGlobal, R.id.rightMenuGlobalLayout, R.id.leftMenuGlobalLayout}) {
            assertEquals(View.INVISIBLE, Host.view(activity, id).getVisibility());
        }
    }

    @Test
    public void theMusicPlaysAgainAfterAPauseAndTheOldPlayerIsReleased() {
        ActivityController<MainMenu> controller = Host.start();
        // The first player is kept before the pause so its state can still be checked after the
        // activity swaps in a new one.
        MediaPlayer before = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
        controller.pause().resume();
        Host.idle(100);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(controller.get(), "mediaPlayer")).isPlaying());
        // END is the state a MediaPlayer enters after release(), so this shows the first player
        // was released rather than reused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }
}
