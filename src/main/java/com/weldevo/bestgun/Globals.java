package com.weldevo.bestgun;

import android.graphics.Typeface;

/**
 * Values shared by MainMenu and the gun fragments. MainMenu sets the screen sizes and applies the
 * settings (music volume, vibration) here.
 */
public class Globals {

	public static int screenWidth;
	public static int screenHeight;
	public static Typeface myTypeface = Typeface.DEFAULT_BOLD;
	/* 0..100, scaled to the player's 0..1 range where it is used */
	public static float musicVolume = 50;
	public static boolean vibration = true;

	public static int[] backgroundsId = {R.drawable.background1, R.drawable.background2,
			R.drawable.background3, R.drawable.background4, R.drawable.background5};

	public static int[] backgroundIconsId = {R.drawable.background_icon1, R.drawable.background_icon2,
			R.drawable.background_icon3, R.drawable.background_icon4, R.drawable.background_icon5};

	/* guns column order: bron1..bron8 */
	public static int[] gunsIconsId = {R.drawable.colt1911_pistol_small, R.drawable.colt_python_pistol_small,
			R.drawable.acr_rifle_pistol_small, R.drawable.m1_thompson_pistol_small,
			R.drawable.revolver_lefaucheux_pistol_small, R.drawable.m60_pistol_small,
			R.drawable.sig_516_pistol_small, R.drawable.uzi_pistol_small};

	/* top bar order: about, slides, rate, other apps, info, website, facebook, settings */
	public static int[] menuIconsId = {R.drawable.menu_about, R.drawable.menu_slides, R.drawable.menu_rate,
			R.drawable.menu_other_apps, R.drawable.menu_info, R.drawable.menu_website,
			R.drawable.menu_facebook, R.drawable.menu_settings};
}
