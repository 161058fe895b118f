/*
 * Tests of MainMenu's own controls. They cover the guns column and its arrows, the full-screen ad
 * request on gun switches, the menu icon and its panels, the info, about, settings and exit
 * popups, links out, the options menu and the slides screen. Each test starts from a fresh
 * MainMenu made in start(). The click helpers idle 60 ms after each click, which is past the 50 ms
 * in which MainMenu ignores another switch. Popups are read as the application's latest
 * PopupWindow, and launched screens as the next intent started by an activity.
 */
package com.weldevo.bestgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldevo.bestgun.guns.ACRRifle;
import com.weldevo.bestgun.guns.ColtPython;
import com.weldevo.bestgun.guns.GunsDescription;
import com.weldevo.bestgun.guns.M1Thompson;
import com.weldevo.bestgun.guns.M60_E;
import com.weldevo.bestgun.guns.RevolverLefaucheux;
import com.weldevo.bestgun.guns.Uzi;

import pl.weldevo.netigenapi.AdmobManager;
import pl.weldevo.netigenapi.OnAddClosedCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which backgroundColour reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

    /**
     * These are the expected top-left pixels of the five backgrounds, in the order of the
     * tlo1..tlo5 icons.
     */
    private static final int[] BACKGROUND_COLOURS = {0xFF2E5D8A, 0xFF6B8E23, 0xFF8B4513, 0xFF4B0082, 0xFF2F4F4F};

    /**
     * Some tests replace this with a newly launched activity to check what a restart reads back.
     */
    private MainMenu activity;

    @Before
    public void start() {
        activity = Host.launch();
    }

    private void click(int id) {
        // performClick calls the listener directly, with no touch hit testing, so views covered by
        // others can still be clicked this way.
        Host.view(activity, id).performClick();
        Host.idle(60);
    }

    private PopupWindow popup() {
        // This is only the most recently shown window. After a second popup opens, the helpers act
        // on the new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void clickInPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
        Host.idle(60);
    }

    private void back() {
        // A down and up pair forms a whole back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle(60);
    }

    private boolean highlighted(int id) {
        // A highlighted icon is told apart only by having a background set, and the others must
        // have none.
        return Host.view(activity, id).getBackground() != null;
    }

    private int backgroundColour() {
        ImageView background = Host.view(activity, R.id.global_background);
        // The cast requires the background view to hold a BitmapDrawable.
        return ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private String text(int id) {
        return ((TextView) Host.view(activity, id)).getText().toString();
    }

    private String viewed() {
        // Each call takes the next intent off the activity's queue of started intents, so
        // consecutive calls check consecutive launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private boolean aboutShowing() {
        // The about popup is recognised by its first child being a TextView with the about text,
        // since other popups share the latest-window slot.
        View text = ((ViewGroup) popup().getContentView()).getChildAt(0);
        return popup().isShowing() && text instanceof TextView
                && activity.getString(R.string.about_text).equals(((TextView) text).getText().toString());
    }

    /**
     * bron6 is the M60. The up arrow moves to the previous column entry and the down arrow to the
     * next, and the highlight moves with each switch.
     */
    @Test
    public void gunIconsAndArrowsSwitchTheGunAndTheHighlightFollows() {
        click(R.id.bron6);
        assertTrue(Host.shown(activity) instanceof M60_E);
        assertTrue(highlighted(R.id.bron6));
        assertFalse(highlighted(R.id.bron1));

        click(R.id.right_arrow_up);
        assertTrue(Host.shown(activity) instanceof RevolverLefaucheux);
        assertTrue(highlighted(R.id.bron5));
        assertFalse(highlighted(R.id.bron6));
        click(R.id.right_arrow_down);
        assertTrue(Host.shown(activity) instanceof M60_E);
    }

    /**
     * Choosing the shown gun again must not recreate it, or its count would be back at 30 instead
     * of 29.
     */
    @Test
    public void pickingTheGunOnScreenAgainKeepsItAndItsRounds() {
        click(R.id.bron3);
        Host.tap(activity);
        click(R.id.bron3);
        assertTrue(Host.shown(activity) instanceof ACRRifle);
        assertEquals(29, Host.lit(activity));
    }

    /**
     * The up arrow on the first gun and the down arrow on the last gun both leave the gun, and its
     * highlight, as they are.
     */
    @Test
    public void gunArrowsStopAtTheFirstAndTheLastGun() {
        click(R.id.right_arrow_up);
        assertEquals("Colt1911A1", Host.shown(activity).getClass().getSimpleName());
        click(R.id.bron8);
        click(R.id.right_arrow_down);
        assertTrue(Host.shown(activity) instanceof Uzi);
        assertTrue(highlighted(R.id.bron8));
    }

    /**
     * The ad manager's callback field changes each time a full-screen ad is asked for. It must be
     * set at launch, and then change on switches 4 and 8 only, since (i + 1) % 4 is 0 just there.
     * The eighth click returns to bron1.
     */
    @Test
    public void aFullScreenAdIsAskedAtTheStartAndOnEveryFourthSwitchOnly() {
        int[] icons = {R.id.bron2, R.id.bron3, R.id.bron4, R.id.bron5, R.id.bron6, R.id.bron7, R.id.bron8, R.id.bron1};
        Object callback = ReflectionHelpers.getField(activity.getAdmobManager(), "callback");
        assertNotNull(callback);
        for (int i = 0; i < icons.length; i++) {
            click(icons[i]);
            Object now = ReflectionHelpers.getField(activity.getAdmobManager(), "callback");
            assertEquals("switch " + (i + 1), (i + 1) % 4 == 0, now != callback);
            callback = now;
        }
        assertEquals("Colt1911A1", Host.shown(activity).getClass().getSimpleName());
    }

    @Test
    public void aGunPickedWhileTheAdIsAnsweringShowsWhenTheAnswerComes() {
        // This stub never answers, so the switch that asks for an ad stays pending until the test
        // calls the callback itself.
        AdmobManager answersLater = new AdmobManager() {
            @Override
            public void showFullScreenIfPossible() {
            }
        };
        ReflectionHelpers.setField(activity, "admobManager", answersLater);
        click(R.id.bron2);
        click(R.id.bron3);
        click(R.id.bron4);
        click(R.id.bron5);
        // The fourth switch, to bron5, asked for the ad, so the third gun, bron4, is still shown.
        assertTrue(Host.shown(activity) instanceof M1Thompson);
        OnAddClosedCallback callback = ReflectionHelpers.getField(answersLater, "callback");
        // A "not loaded" answer must still carry out the pending switch.
        callback.notLoaded();
        Host.idle(60);
        assertTrue(Host.shown(activity) instanceof RevolverLefaucheux);
    }

    @Test
    public void aSecondSwitchWithin50msIsIgnored() {
        // Without the 60 ms idle between them, the second click comes within 50 ms and must be
        // dropped.
        Host.view(activity, R.id.bron2).performClick();
        Host.view(activity, R.id.bron3).performClick();
        Host.idle(60);
        assertTrue(Host.shown(activity) instanceof ColtPython);
    }

    @Test
    public void backgroundIconsWorkWhileTheColumnIsOpenAndTheArrowsStopAtTheEnds() {
        // The menu is closed here, so the click must leave the first background.
        click(R.id.tlo3);
        assertEquals(BACKGROUND_COLOURS[0], backgroundColour());

        click(R.id.showMenu_icon);
        click(R.id.tlo3);
        assertEquals(BACKGROUND_COLOURS[2], backgroundColour());
        assertTrue(highlighted(R.id.tlo3));
        assertFalse(highlighted(R.id.tlo1));
        // From the third background, three steps down would go past the fifth. The arrow stops at
        // the fifth.
        click(R.id.left_arrow_down);
        click(R.id.left_arrow_down);
        click(R.id.left_arrow_down);
        assertEquals(BACKGROUND_COLOURS[4], backgroundColour());
        assertTrue(highlighted(R.id.tlo5));
        // Five steps up from the fifth go past the first, and the arrow stops there.
        for (int i = 0; i < 5; i++) {
            click(R.id.left_arrow_up);
        }
        assertEquals(BACKGROUND_COLOURS[0], backgroundColour());
        assertTrue(highlighted(R.id.tlo1));
    }

    /**
     * One click shows the top bar and both columns, swaps the icon picture and plays the menu
     * sound. A second click hides all three and restores the picture.
     */
    @Test
    public void theMenuIconOpensAndClosesTheTopBarAndBothColumnsWithASound() {
        int[] panels = {R.id.topMenuGlobal, R.id.rightMenuGlobalLayout, R.id.leftMenuGlobalLayout};
        ImageView icon = Host.view(activity, R.id.showMenu_icon);
        click(R.id.showMenu_icon);
        for (int id : panels) {
            assertEquals(View.VISIBLE, Host.view(activity, id).getVisibility());
        }
        for (int id : new int[] {R.id.bron1, R.id.tlo1, R.id.about_menu}) {
            // A width above zero shows the icons were laid out inside their panels once those
            // became visible.
            assertTrue("icons are sized from their panel", Host.view(activity, id).getWidth() > 0);
        }
        assertSame(activity.getDrawable(R.drawable.menu_hide).getConstantState(), icon.getDrawable().getConstantState());
        // MainMenu's sound pool is read from its field named soundPool by reflection.
        SoundPool sounds = ReflectionHelpers.getField(activity, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.menu_sound_1));

        click(R.id.showMenu_icon);
        for (int id : panels) {
            assertEquals(View.GONE, Host.view(activity, id).getVisibility());
        }
        assertSame(activity.getDrawable(R.drawable.menu_open).getConstantState(), icon.getDrawable().getConstantState());
    }

    /**
     * The gun info popup opens a description fragment. Its next and previous buttons step through
     * the guns in column order and wrap at both ends, and back returns to the gun whose entry was
     * chosen.
     */
    @Test
    public void gunInfoOpensTheDescriptionThatWrapsBothWaysAndReturnsToItsGun() {
        click(R.id.showMenu_icon);
        click(R.id.info_menu);
        clickInPopup(R.id.m60_popup_info);
        assertTrue(Host.shown(activity) instanceof GunsDescription);
        assertEquals("M60", text(R.id.gunNameTv_info));
        assertEquals(activity.getString(R.string.m60_description), text(R.id.gunDescription));
        assertNotNull(((ImageView) Host.view(activity, R.id.gunImage)).getDrawable());
        assertNotNull(((ImageView) Host.view(activity, R.id.background_info)).getDrawable());

        // From the M60, two steps pass the SIG and reach the Uzi, the last gun. One more step
        // wraps to the Colt 1911.
        click(R.id.nextDescription);
        click(R.id.nextDescription);
        assertEquals("Uzi", text(R.id.gunNameTv_info));
        click(R.id.nextDescription);
        assertEquals("Colt 1911", text(R.id.gunNameTv_info));
        click(R.id.previousDescription);
        assertEquals("Uzi", text(R.id.gunNameTv_info));

        // Back shows the M60, not the gun shown before the info popup opened, which was the first
        // gun.
        back();
        assertTrue(Host.shown(activity) instanceof M60_E);
        assertTrue(highlighted(R.id.bron6));
    }

    /**
     * The description's picture switches to the gun it shows. A gun entry in the info popup
     * switches directly and closes the popup, and OK closes the popup without a switch.
     */
    @Test
    public void theDescriptionPictureAndThePopupGunEntriesSwitchToThatGun() {
        click(R.id.showMenu_icon);
        click(R.id.info_menu);
        clickInPopup(R.id.colt_python_popup_info);
        // One step on from the Colt Python reaches the ACR, so the picture click must switch to
        // that gun.
        click(R.id.nextDescription);
        click(R.id.gunImage);
        assertTrue(Host.shown(activity) instanceof ACRRifle);

        click(R.id.showMenu_icon);
        click(R.id.info_menu);
        clickInPopup(R.id.uzi_popup_gun);
        assertTrue(Host.shown(activity) instanceof Uzi);
        assertFalse(popup().isShowing());

        // The menu icon is not clicked again, so the top bar is still open after the popup entry's
        // switch.
        click(R.id.info_menu);
        clickInPopup(R.id.buttonOK);
        assertFalse(popup().isShowing());
    }

    /**
     * Each setting checkbox is written to the "settings" preferences and applied at once. A new
     * launch reads all three back.
     */
    @Test
    public void settingsAreSavedAppliedAndReadAgainAtTheNextStart() {
        click(R.id.showMenu_icon);
        click(R.id.settings_menu);
        clickInPopup(R.id.checkbox_hold);
        clickInPopup(R.id.checkbox_music);
        clickInPopup(R.id.checkbox_vib);

        SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean("hold_right_menu", false));
        assertTrue(settings.getBoolean("turn_off_music", false));
        assertTrue(settings.getBoolean("turn_off_vibration", false));
        MediaPlayer music = ReflectionHelpers.getField(activity, "mediaPlayer");
        // The music's left volume is read as the sign that it was muted.
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
        assertFalse(Globals.vibration);
        // With the right column held open, closing the menu hides the top bar but not the column.
        click(R.id.showMenu_icon);
        assertEquals(View.VISIBLE, Host.view(activity, R.id.rightMenuGlobalLayout).getVisibility());
        assertEquals(View.GONE, Host.view(activity, R.id.topMenuGlobal).getVisibility());

        activity = Host.launch();
        assertEquals(View.VISIBLE, Host.view(activity, R.id.rightMenuGlobalLayout).getVisibility());
        music = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
        ShadowVibrator.reset();
        Host.tap(activity);
        // A tap on the first gun still fires (12 - 1 = 11), but it gives no vibration.
        assertEquals(11, Host.lit(activity));
        assertEquals(0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    /** A touch down and up at the centre of the view, dispatched to the root of its window. */
    private static void touchCentre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        Host.idle(60);
    }

    /**
     * A real touch on the top bar's settings icon must reach it, open the settings popup, and
     * leave the top bar open.
     */
    @Test
    public void theTopBarsSettingsIconOpensSettingsWhenTouchedAndTheMenusStayOpen() {
        click(R.id.showMenu_icon);
        touchCentre(Host.view(activity, R.id.settings_menu));
        assertNotNull(popup().getContentView().findViewById(R.id.checkbox_hold));
        assertTrue(popup().isShowing());
        assertEquals(View.VISIBLE, Host.view(activity, R.id.topMenuGlobal).getVisibility());
    }

    @Test
    public void theExitPopupsLastButtonCanBeScrolledToAndTouched() {
        back();
        View others = popup().getContentView().findViewById(R.id.others);
        assertTrue(others.getHeight() > 0);
        // This asks the popup to scroll the button fully into view before it is touched.
        others.requestRectangleOnScreen(new Rect(0, 0, others.getWidth(), others.getHeight()), true);
        Host.idle(60);
        touchCentre(others);
        assertEquals(OtherApps.class.getName(), started(activity));
    }

    @Test
    public void theAboutPopupOpensAndOkClosesIt() {
        click(R.id.showMenu_icon);
        click(R.id.about_menu);
        assertTrue(aboutShowing());
        clickInPopup(R.id.buttonOK);
        assertFalse(popup().isShowing());
    }

    /**
     * A second back press while the exit popup shows must not open another one. Quit closes the
     * popup and finishes MainMenu.
     */
    @Test
    public void backOpensOneExitPopupWhoseQuitClosesTheApp() {
        back();
        PopupWindow exit = popup();
        assertTrue(exit.isShowing());
        back();
        assertSame(exit, popup());
        clickInPopup(R.id.quit);
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitPopupButtonsOpenTheirScreens() {
        // After rate, the exit popup is still up, so facebook is clicked without another back.
        // Every later button needs back to reopen the popup.
        back();
        clickInPopup(R.id.rate);
        assertEquals("market://details?id=com.weldevo.bestgun", viewed());
        clickInPopup(R.id.facebook);
        assertEquals(activity.getString(R.string.facebook_url), viewed());
        back();
        clickInPopup(R.id.website);
        assertEquals(activity.getString(R.string.website_url), viewed());
        back();
        clickInPopup(R.id.about);
        assertTrue(aboutShowing());
        back();
        clickInPopup(R.id.settings_menu);
        assertNotNull(popup().getContentView().findViewById(R.id.checkbox_hold));
        back();
        clickInPopup(R.id.others);
        assertEquals(OtherApps.class.getName(), started(activity));
        back();
        clickInPopup(R.id.slides);
        // Slides finishes MainMenu as it starts the slides screen.
        assertTrue(activity.isFinishing());
        assertEquals(SlidesMainMenu.class.getName(), started(activity));
    }

    @Test
    public void topBarRateWebsiteAndFacebookOpenTheirAddresses() {
        click(R.id.showMenu_icon);
        click(R.id.rateMe_menu);
        assertEquals("market://details?id=com.weldevo.bestgun", viewed());
        click(R.id.website_menu);
        assertEquals(activity.getString(R.string.website_url), viewed());
        click(R.id.facebook_menu);
        assertEquals(activity.getString(R.string.facebook_url), viewed());
    }

    @Test
    public void linksShowTheNoBrowserToastWhenNothingCanOpenThem() {
        // With activity checking on, a start with no activity that can handle the intent throws.
        // MainMenu must catch this, show the toast and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.showMenu_icon);
        click(R.id.website_menu);
        assertEquals(activity.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherAppsOpensTheStoreListOrTheToastAndFinishes() {
        click(R.id.showMenu_icon);
        click(R.id.othersApp_menu);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The other-apps screen is built from the very intent the menu started.
        OtherApps other = Robolectric.buildActivity(OtherApps.class, intent).setup().get();
        Intent store = shadowOf(other).getNextStartedActivity();
        assertEquals(activity.getString(R.string.other_apps_url), store.getDataString());
        assertTrue(other.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The second build runs with activity checking on, so the store link finds no viewer and
        // only the toast appears.
        other = Robolectric.buildActivity(OtherApps.class, intent).setup().get();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals(activity.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }

    @Test
    public void slidesReplaceMainMenuStepOnATapAndReturn() {
        click(R.id.showMenu_icon);
        click(R.id.slides_menu);
        assertTrue(activity.isFinishing());
        assertEquals(SlidesMainMenu.class.getName(), started(activity));

        SlidesMainMenu slides = Robolectric.buildActivity(SlidesMainMenu.class).setup().get();
        TextView name = slides.findViewById(R.id.slideName);
        assertEquals("Colt 1911", name.getText().toString());
        // The first picture shows gun 0. Seven taps reach gun 7, the Uzi, and an eighth tap wraps
        // to 8 % 8 = 0, the Colt 1911.
        for (int i = 0; i < 7; i++) {
            slides.findViewById(R.id.slideImage).performClick();
        }
        assertEquals("Uzi", name.getText().toString());
        slides.findViewById(R.id.slideImage).performClick();
        assertEquals("Colt 1911", name.getText().toString());
        slides.findViewById(R.id.slidesBack).performClick();
        assertEquals(MainMenu.class.getName(), started(slides));
        assertTrue(slides.isFinishing());
    }

    @Test
    public void optionsMenuItemsDoWhatTheExitPopupButtonsDo() {
        // clickMenuItem reports whether the item was handled, and only this first call checks
        // that.
        assertTrue(shadowOf(activity).clickMenuItem(MainMenu.MENU_ABOUT));
        assertTrue(aboutShowing());
        shadowOf(activity).clickMenuItem(MainMenu.MENU_SETTINGS);
        assertNotNull(popup().getContentView().findViewById(R.id.checkbox_hold));
        shadowOf(activity).clickMenuItem(MainMenu.MENU_RATE_ME);
        assertEquals("market://details?id=com.weldevo.bestgun", viewed());
        shadowOf(activity).clickMenuItem(MainMenu.MENU_FACEBOOK);
        assertEquals(activity.getString(R.string.facebook_url), viewed());
        shadowOf(activity).clickMenuItem(MainMenu.MENU_WEBSITE);
        assertEquals(activity.getString(R.string.website_url), viewed());
        shadowOf(activity).clickMenuItem(MainMenu.MENU_SLIDES);
        assertTrue(activity.isFinishing());
        assertEquals(SlidesMainMenu.class.getName(), started(activity));

        // Slides finished the previous activity, so quit is tried on a new one.
        activity = Host.launch();
        shadowOf(activity).clickMenuItem(MainMenu.MENU_QUIT);
        assertTrue(activity.isFinishing());
    }
}
