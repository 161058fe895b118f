/*
 * Runs a gun browser screen: one of eight gun fragments or a gun description is shown over a
 * full-screen background image, with three slide-in panels (rightMenuGlobal, leftMenuGlobal and a
 * top icon bar), several popups, menu sounds, looping music and full-screen ads between gun
 * changes. onCreate looks up the views and works out the usable screen size below the banner. Each
 * resume calls createActivity, which defers sizing, sound and settings work until after layout,
 * and then loadFragments, which rebuilds the fragments and shows the last gun. Gun picks go
 * through changeFragment and showFragment, and background picks through changeBackground and
 * loadBackground. fragmentCounter and backgroundCounter are shared indexes that drive the
 * highlight and scroll position, while settings stored in the "settings" preferences are applied
 * by commitSettings to fields and Globals.
 */
package com.weldevo.bestgun;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.weldevo.bestgun.guns.ACRRifle;
import com.weldevo.bestgun.guns.Colt1911A1;
import com.weldevo.bestgun.guns.ColtPython;
import com.weldevo.bestgun.guns.GunsDescription;
import com.weldevo.bestgun.guns.M1Thompson;
import com.weldevo.bestgun.guns.M60_E;
import com.weldevo.bestgun.guns.RevolverLefaucheux;
import com.weldevo.bestgun.guns.SIG_516;
import com.weldevo.bestgun.guns.Uzi;

import pl.weldevo.netigenapi.AdmobManager;
import pl.weldevo.netigenapi.BaseBannerActivity;
import pl.weldevo.netigenapi.OnAddClosedCallback;
import pl.weldevo.netigenapi.Utils;

public class MainMenu extends BaseBannerActivity {

	/* number of fragments shown; every fourth gun fragment tries a full-screen ad */
	private int counter;
	/* OPTIONS MENU */
	public static final int MENU_ABOUT = Menu.FIRST;
	/**
	 * The options-menu ids follow on one by one from Menu.FIRST, and onOptionsItemSelected
	 * switches on them, so each value must stay distinct.
	 */
	public static final int MENU_SLIDES = MENU_ABOUT + 1;	
	public static final int MENU_RATE_ME = MENU_ABOUT + 2;
	public static final int MENU_FACEBOOK = MENU_ABOUT + 3;
	public static final int MENU_WEBSITE = MENU_ABOUT + 4;
	public static final int MENU_QUIT = MENU_ABOUT + 5;
	public static final int MENU_SETTINGS = MENU_ABOUT + 6;


	/* BACKGROUND */
	private ImageView globalBackground;

	/* MENU VIEW */
	public Handler handler = new Handler();
	/**
	 * The bitmap now shown in globalBackground; it is recycled by loadBackground and onDestroy
	 * after the view has let go of it.
	 */
	private Bitmap bmp;
	/**
	 * The exit popup, or null when none is shown; showMenu checks this so repeated back presses do
	 * not stack popups.
	 */
	PopupWindow pw = null;
	/**
	 * Shared by the about, settings and gun-info popups; each one assigns it when opened and sets
	 * it to null from its own buttons.
	 */
	PopupWindow apw = null;
	PopupWindow acw = null;
	private ImageView showMenuIcon;
	private LinearLayout menuZprawej, menuZlewej;
	private RelativeLayout leftMenuGlobal, rightMenuGlobal, topMenuGlobal;
	/**
	 * Whether rightMenuGlobal is shown; only showMenuLeft flips it.
	 */
	private boolean isMenuRightShow;
	/**
	 * Whether leftMenuGlobal is shown; only showMenuRight flips it.
	 */
	private boolean isMenuLeftShow;
	/**
	 * canExecute debounces changeFragment: it is false for 50 ms after an accepted call, and
	 * during that window the fragment switch is skipped.
	 */
	private boolean isMenuTopShow = false, canExecute = true;
	/**
	 * Indexes 0..7 match fragmentCounter and the ids bron1..bron8, so the order must agree with
	 * the cases in changeFragment.
	 */
	private ImageView []gunsRightMenu;
    private ImageView [] backgroundsLeftMenu;
	/**
	 * The icons now carrying the focus background, kept so that only one icon in each list is
	 * highlighted.
	 */
	private ImageView lastPickedGun, lastPickedBackground;
	private ImageView about_menu, slides_menu, rate_menu, more_menu, website_menu,
	info_menu, facebook_menu, settings_menu;
	private ScrollView leftScrollView, rightScrollView;

	/**
	 * These mirror the stored settings and are reloaded by commitSettings; holdRightMenu stops
	 * showMenuLeft from hiding its panel.
	 */
	private boolean holdRightMenu, turnOffMusic, turnOffVibration = false;

	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Height of a smart banner on this device, in pixels; it is taken off the usable screen height
	 * and used to size the gun-info popup.
	 */
	int bannerHeightPixels;
	
	/**
	 * fragmentCounter is the current gun index, 0..7, and is also sent as "gunNumber" to the
	 * description; backgroundCounter is the current background index, 0..4.
	 */
	private int fragmentCounter = 0, backgroundCounter = 0;
	/**
	 * Panel sizes measured after layout in createActivity; all the icon sizes are fractions of
	 * them.
	 */
	private int horScroolViewWidth, horScroolViewHeight;
	private int verScroolViewWidth, verScroolViewHeight = 0;
	private ImageView gradientRightTop;
	/**
	 * True while GunsDescription is on screen; onBackPressed and showMenuLeft act on it.
	 */
	private boolean inDescriptionMenu = false;

	 /**
	  * Opened in onCreate on the private "settings" file; the keys are written by the settings
	  * popup and read by commitSettings.
	  */
	 SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "settings" ;
    
	/**
	 * Gives BaseBannerActivity the adsLayout container from the content view.
	 */
	@Override
	public RelativeLayout getBannerRelativeLayout() {
		return findViewById(R.id.adsLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No content view is set in this method, so the lookups below rely on it being in place
		// once super.onCreate returns.
		super.onCreate(savedInstanceState);

        globalBackground = findViewById(R.id.global_background);
        menuZprawej = findViewById(R.id.rightMenuLayout);
        menuZlewej = findViewById(R.id.leftMenuLayout);
        leftMenuGlobal = findViewById(R.id.leftMenuGlobalLayout);
        rightMenuGlobal = findViewById(R.id.rightMenuGlobalLayout);
        topMenuGlobal = findViewById(R.id.topMenuGlobal);
        // Eight slots, one per gun. setupVerScroolViews reads Globals.gunsIconsId at the same
        // indexes, so that array needs at least eight entries.
        gunsRightMenu = new ImageView[8];
        
        
		gunsRightMenu[0] = findViewById(R.id.bron1);
		gunsRightMenu[1] = findViewById(R.id.bron2);
		gunsRightMenu[2] = findViewById(R.id.bron3);
		gunsRightMenu[3] = findViewById(R.id.bron4);
		gunsRightMenu[4] = findViewById(R.id.bron5);
		gunsRightMenu[5] = findViewById(R.id.bron6);
		gunsRightMenu[6] = findViewById(R.id.bron7);
		gunsRightMenu[7] = findViewById(R.id.bron8);
		// Starts with the first gun highlighted, matching the initial fragmentCounter of 0.
		lastPickedGun = gunsRightMenu[0];
		
		// Five slots, matching indexes 0..4 of Globals.backgroundIconsId and
		// Globals.backgroundsId.
		backgroundsLeftMenu = new ImageView[5];
		backgroundsLeftMenu[0] = findViewById(R.id.tlo1);
		backgroundsLeftMenu[1] = findViewById(R.id.tlo2);
		backgroundsLeftMenu[2] = findViewById(R.id.tlo3);
		backgroundsLeftMenu[3] = findViewById(R.id.tlo4);
		backgroundsLeftMenu[4] = findViewById(R.id.tlo5);
		lastPickedBackground = backgroundsLeftMenu[0];


		lastPickedGun.setBackgroundResource(R.drawable.focus_menu_item);
		lastPickedBackground.setBackgroundResource(R.drawable.focus_menu_item);

		about_menu = findViewById(R.id.about_menu);
		slides_menu = findViewById(R.id.slides_menu);
		rate_menu = findViewById(R.id.rateMe_menu);
		more_menu = findViewById(R.id.othersApp_menu);
		info_menu = findViewById(R.id.info_menu);
		website_menu = findViewById(R.id.website_menu);
		facebook_menu = findViewById(R.id.facebook_menu);
		settings_menu = findViewById(R.id.settings_menu);

		showMenuIcon = findViewById(R.id.showMenu_icon);
		gradientRightTop = findViewById(R.id.gradientRightTop);

		leftScrollView = findViewById(R.id.leftScroolView);
		rightScrollView = findViewById(R.id.rightScrollView);
		
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();


		screenWidth = dm.widthPixels;
		// The smart banner height depends on the device, so it is measured here and not fixed.
		bannerHeightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);
		// The usable height is the screen minus the banner minus 3 pixels; for example, 1920 - 150
		// - 3 = 1767.
		screenHeight = dm.heightPixels -  bannerHeightPixels - 3;

		// Published in Globals for other code; popupGunsInfo reads Globals.screenHeight back.
		Globals.screenWidth = screenWidth;
		Globals.screenHeight = screenHeight;
		
	}
	
	
	 /**
	  * Posted to a view, so the panel sizes are read after the window's first layout pass: a plain
	  * post from onPostResume runs before it. A size read before the first layout pass is 0, and
	  * every icon dimension derived from it would be 0 too. Order matters:
	  * commitSettings uses the mediaPlayer created by setupSound. soundsId must exist before the
	  * menu button can toggle sounds. The SoundPool released in onStop is rebuilt here on every
	  * resume.
	  */
	 void createActivity(){
		 menuZprawej.post(() -> {


             verScroolViewHeight = menuZprawej.getHeight();
             verScroolViewWidth = menuZprawej.getWidth();
             setupVerScroolViews();

             horScroolViewHeight = topMenuGlobal.getHeight();
             horScroolViewWidth = topMenuGlobal.getWidth();
             setupTopMenu();

             showMenuIcon.setOnClickListener(view -> showTopAndRightAndLeftMenus());
             setupSound();
             // soundsId[0] holds the stream of the open sound and soundsId[1] that of the close
             // sound, so each toggle can stop the other stream.
             soundsId = new int[2];
             if(mediaPlayer != null)
                 mediaPlayer.start();
             commitSettings(true);
             reloadSoundPool();
         });
	}
	
	
	/**
	 * Sizes the eight top-bar icons as fractions of the bar and sets their images. One
	 * LayoutParams object is shared by all of them, so a change to it affects every icon. For
	 * example, a bar 1000 by 100 gives icons 100 by 80, with 14 px side margins and 10 px top and
	 * bottom margins.
	 */
	private void setupTopMenu(){

		 ImageView[] topIcons = new ImageView[8];
		 topIcons[0] = findViewById(R.id.about_menu);
		 topIcons[1] = findViewById(R.id.slides_menu);
		 topIcons[2] = findViewById(R.id.rateMe_menu);
		 topIcons[3] = findViewById(R.id.othersApp_menu);
		 topIcons[4] = findViewById(R.id.info_menu);
		 topIcons[5] = findViewById(R.id.website_menu);
		 topIcons[6] = findViewById(R.id.facebook_menu);
		 topIcons[7] = findViewById(R.id.settings_menu);

		 LinearLayout.LayoutParams menuLayoutParamsTop = new LinearLayout.LayoutParams((int)(0.1f * horScroolViewWidth),
					(int)(0.8f * horScroolViewHeight));
			menuLayoutParamsTop.rightMargin = (int)(0.014f * horScroolViewWidth);
			menuLayoutParamsTop.leftMargin = (int)(0.014f * horScroolViewWidth);
			menuLayoutParamsTop.topMargin = (int)(0.1f * horScroolViewHeight);
			menuLayoutParamsTop.bottomMargin = (int)(0.1f * horScroolViewHeight);

		 for(int i =0; i < topIcons.length; i++){
			 // Globals.menuIconsId must list its images in the same order as topIcons above.
			 topIcons[i].setImageResource(Globals.menuIconsId[i]);
			 topIcons[i].setLayoutParams(menuLayoutParamsTop);
		 }
	}
	
	/**
	 * Makes every side-panel icon a square whose side is 80% of menuZprawej's width, with 10% side
	 * margins so that icon and margins fill the width exactly. Example: width 200 gives 160 px
	 * squares with 20 px margins. Backgrounds get a bottom gap of 40 px, while guns get none.
	 */
	private void setupVerScroolViews(){
		LinearLayout.LayoutParams menuLayoutParamsLeft = new LinearLayout.LayoutParams((int)(0.8f * verScroolViewWidth),
				(int)(0.8f * verScroolViewWidth));
		menuLayoutParamsLeft.rightMargin = (int)(0.1f * verScroolViewWidth);
		menuLayoutParamsLeft.leftMargin = (int)(0.1f * verScroolViewWidth);
		menuLayoutParamsLeft.bottomMargin = (int)(0.2f * verScroolViewWidth);

        for(int i = 0; i < backgroundsLeftMenu.length; i++){
        	backgroundsLeftMenu[i].setImageResource(Globals.backgroundIconsId[i]);
        	backgroundsLeftMenu[i].setLayoutParams(menuLayoutParamsLeft);
		}        

		LinearLayout.LayoutParams menuLayoutParamsRight = new LinearLayout.LayoutParams((int)(0.8f * verScroolViewWidth),
				(int)(0.8f * verScroolViewWidth));
		menuLayoutParamsRight.rightMargin = (int)(0.1f * verScroolViewWidth);
		menuLayoutParamsRight.leftMargin = (int)(0.1f * verScroolViewWidth);
		menuLayoutParamsRight.bottomMargin = (int)(0 * verScroolViewWidth);
				
		for(int i =0; i < gunsRightMenu.length; i++){
			gunsRightMenu[i].setImageResource(Globals.gunsIconsId[i]);
			gunsRightMenu[i].setLayoutParams(menuLayoutParamsRight);
		}
	}
	

	/**
	 * One instance per gun, recreated on each loadFragments; changeFragment switches among these
	 * instances.
	 */
	private Colt1911A1 colt1911a1;
	private ColtPython coltpython;
	private ACRRifle acrRifle;
	private M1Thompson m1Thompson;
	private RevolverLefaucheux revolverLefaucheux;
	private M60_E m60;
	private SIG_516 sig516;
	private Uzi uzi;
	private GunsDescription gunsDescription;
	/**
	 * Set only when a gun is picked, never for the description. It is not reset by loadFragments,
	 * so a resume reopens the last gun, using the instance created before the rebuild.
	 */
	private Fragment lastFragment;
	
	
	/**
	 * Runs on every resume: it shows background 0, builds fresh fragment instances and shows
	 * lastFragment, which is Colt1911A1 on the first run.
	 */
	void loadFragments(){
	
		loadBackground(0);
				
		colt1911a1 = new Colt1911A1();
		coltpython = new ColtPython();
		acrRifle = new ACRRifle();
		m1Thompson = new M1Thompson();
		revolverLefaucheux = new RevolverLefaucheux();
		m60 = new M60_E();
		sig516 = new SIG_516();
		uzi = new Uzi();
		gunsDescription = new GunsDescription();
		inDescriptionMenu = false;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(lastFragment == null)
			lastFragment = colt1911a1;
		
		showFragment(ft, lastFragment);
		
		// Only this transaction is added to the back stack; changeFragment commits without adding
		// one.
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	  super.onSaveInstanceState(outState, outPersistentState);
	} 
	
	@Override
	 public void onPostResume() {
	    super.onPostResume();

		// createActivity only posts its work, so loadFragments runs first, before the panels are
		// sized and before soundPool is rebuilt.
		createActivity();
	    loadFragments();

	 }
	
	
	@Override
	public void onPause(){
		super.onPause();
		// Music stops while the screen is in the background; the next resume builds a new player
		// through setupSound.
		if(mediaPlayer != null)
			mediaPlayer.pause();
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		// The next resume's posted work rebuilds the pool in reloadSoundPool; until then soundPool
		// refers to the released pool.
		soundPool.release();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
			
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
		mediaPlayer.release();
		// The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
		globalBackground.setImageBitmap(null);
		if(bmp !=null)
		    bmp.recycle();
		bmp = null;
	}	
	
	private MediaPlayer mediaPlayer;
	private int chooseGunSound, chooseBackground, chooseBackgroundStream;
	private int showMenuSound;

	private void setupSound() {
		// The music track is found by its resource name in raw and not by a constant R id.
		int resID = getResources().getIdentifier("gun_podklad_main", "raw", getPackageName());
		// Each resume calls this again, so the previous player is released before a new one
		// replaces it.
		if(mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(getApplicationContext(), resID);
		// The volume set here is replaced moments later by commitSettings, which reads the music
		// setting.
		mediaPlayer.setVolume(Globals.musicVolume / 100, Globals.musicVolume / 100);
		mediaPlayer.start();
		mediaPlayer.setLooping(true);
	}
	
	/**
	 * index picks one of the five Globals.backgroundsId, 0..4. The view is cleared
	 * before the old bitmap is recycled, so it never draws a recycled bitmap. Decoding is sampled
	 * to the screen size to limit memory.
	 */
	private void loadBackground(int index){
		globalBackground.setImageBitmap(null);
		if(bmp != null)
			bmp.recycle();
		bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), Globals.backgroundsId[index], screenWidth, screenHeight);
		globalBackground.setImageBitmap(bmp);
	}
	
	/**
	 * Maps a clicked view to its id. The arrow handlers pass gun icons here, and any id not
	 * handled by changeFragment falls to its default case.
	 */
	public void nextFragment(View view) {
		changeFragment(view.getId());
	}
	
	public void nextBackground(View view) {
		changeBackground(view.getId());
	}
	
	/**
	 * Routes a view id to a fragment. An id from bron1 to bron8 shows that gun and sets
	 * fragmentCounter to its index. info_menu shows a new GunsDescription for the current
	 * fragmentCounter and toggles the menus.
	 */
	public void changeFragment(int id){

		FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		inDescriptionMenu = false;
		
		// Only an accepted call schedules the reset. Trace: a call at 0 ms posts the reset for 50
		// ms and then clears the flag, so a call at 20 ms skips the switch, and canExecute is true
		// again at 50 ms.
		if(canExecute){
			handler.postDelayed(() -> canExecute = true, 50);
		}
		
		if(canExecute){
			switch (id) {
			case R.id.bron1:
				showFragment(ft, colt1911a1);
				fragmentCounter = 0;
				lastFragment = colt1911a1;
				break;
			case R.id.bron2:
				showFragment(ft, coltpython);
				fragmentCounter = 1;
				lastFragment = coltpython;
				break;
			case R.id.bron3:
				showFragment(ft,acrRifle);
				fragmentCounter = 2;
				lastFragment = acrRifle;
				break;
			case R.id.bron4:
				showFragment(ft,m1Thompson);
				fragmentCounter = 3;
				lastFragment = m1Thompson;
				break;
			case R.id.bron5:
				showFragment(ft,revolverLefaucheux);
				fragmentCounter = 4;
				lastFragment = revolverLefaucheux;
				break;
				
			case R.id.bron6:
				showFragment(ft,m60);
				fragmentCounter = 5;
				lastFragment = m60;
				break;
			case R.id.bron7:
				showFragment(ft,sig516);
				fragmentCounter = 6;
				lastFragment = sig516;
				break;
			case R.id.bron8:
				showFragment(ft,uzi);
				fragmentCounter = 7;
				lastFragment = uzi;
				break;
			case R.id.info_menu:{
				inDescriptionMenu = true;
				// A new instance each time, so the bundle carries the current gunNumber.
				// showFragment compares against this field, so the description skips the ad check.
				gunsDescription = new GunsDescription();
				Bundle bundle = new Bundle();
				bundle.putInt("gunNumber", fragmentCounter);
				gunsDescription.setArguments(bundle);
				
				showFragment(ft, gunsDescription);
				
				// Toggles all three panels. This path starts from the top bar's info icon, which
				// has a listener only while the bar is shown.
				showTopAndRightAndLeftMenus();
			}
			break;
			default:
				break;
			}
		}

		// This runs for dropped calls too, and the highlight, sound and commit below still run
		// then.
		canExecute = false;
		// The highlight follows fragmentCounter even when the switch was skipped.
		setUpBackgroundRightScroll();
		soundPool.play(chooseGunSound, 1, 1, 1, 0, 1f);

		// When showFragment deferred the replace to an ad callback, this transaction has nothing
		// in it.
		ft.commit();
		
	}
	
	/**
	 * On every call where counter is a multiple of 4 (0, 4, 8, ...), a full-screen ad is tried
	 * first, and the replace is deferred until the ad closes or fails to load; it then goes in a
	 * transaction of its own, since the caller's has been committed by then. The description
	 * fragment never waits for an ad. It still advances counter, so it can shift which gun gets
	 * the ad.
	 */
	private void showFragment(final FragmentTransaction fragmentTransaction, final Fragment fragment){
		if(fragment != gunsDescription && counter % 4 == 0){
			AdmobManager admobManager = getAdmobManager();
			admobManager.setOnAddClosedCallback(new OnAddClosedCallback() {
				@Override
				public void addClosed() {
					// Allowing state loss stops this commit from throwing if the callback comes
					// after the activity's state has been saved.
					getSupportFragmentManager().beginTransaction().replace(R.id.myfragment, fragment).commitAllowingStateLoss();
				}

				@Override
				public void notLoaded() {
					getSupportFragmentManager().beginTransaction().replace(R.id.myfragment, fragment).commitAllowingStateLoss();
				}
			});
			// The replace happens only in the callbacks, so the gun appears after the ad closes or
			// once loading has failed.
			admobManager.showFullScreenIfPossible();
		}else{
			fragmentTransaction.replace(R.id.myfragment, fragment);
		}
		// Example: the startup load uses counter 0 and tries an ad, the next three gun picks
		// replace at once, and the fourth, at counter 4, tries again.
		counter++;
	}


	/**
	 * Opens the exit popup only when none is shown.
	 */
	public void showMenu(){
		if(pw==null){
			menuExit();}
	}

	@Override
	public void onBackPressed() {
		// Back from a description returns to its gun; for example, the description for gun 2 calls
		// changeFragment(bron3). Otherwise it opens the exit popup, and the back press itself
		// never leaves the screen.
		if(inDescriptionMenu)
			changeFragment(gunsRightMenu[fragmentCounter].getId());
		else
			showMenu();
	}

	/**
	 * Builds the exit popup. Each button that leaves or opens something else first dismisses it
	 * and clears pw.
	 */
	public void menuExit(){
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.menu_exit, null);
		
		pw = new PopupWindow(
				layout,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A background drawable is set; together with setFocusable(true) below, this lets back
		// presses and outside touches dismiss the popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		layout.findViewById(R.id.quit).setOnClickListener(v -> {
            pw.dismiss();
            pw = null;
            // doBackPress runs the default back handling from the parent class, which the override
            // in this class would otherwise turn into reopening the popup.
            doBackPress();
            finish();
        });
		
		// Rate leaves the popup open, unlike the other buttons.
		layout.findViewById(R.id.rate).setOnClickListener(v -> rateMe());

		layout.findViewById(R.id.facebook).setOnClickListener(v -> {
            pw.dismiss();
            pw = null;
            goUrl(R.string.facebook_url);
        });
			
		layout.findViewById(R.id.slides).setOnClickListener(v -> {
            pw.dismiss();
            pw = null;
            // This activity finishes before the slides activity starts, so back from there does
            // not return here.
            finish();
            startActivity(new Intent(MainMenu.this, SlidesMainMenu.class));
        });
		
		layout.findViewById(R.id.settings_menu).setOnClickListener(v -> {
            pw.dismiss();
            pw = null;
            MenuSettings();
        });
		
		
		layout.findViewById(R.id.website).setOnClickListener(v -> {
            pw.dismiss();
            pw = null;
            goUrl(R.string.website_url);
        });
		
		layout.findViewById(R.id.about).setOnClickListener(v -> {
            pw.dismiss();
            pw = null;
            MenuAbout();
        });
			
		layout.findViewById(R.id.others).setOnClickListener(v -> {
            pw.dismiss();
            pw = null;
            startActivity(new Intent(MainMenu.this, OtherApps.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

		// This also clears pw when the popup is dismissed by a touch outside it, so showMenu can
		// open it again.
		pw.setOnDismissListener(() -> pw = null);
		pw.setFocusable(true);
		pw.showAtLocation((View) findViewById(R.id.globalLayout), Gravity.CENTER, 0, 0);
	}

	/**
	 * Lets the popup and menu quit actions reach Activity's own back handling, bypassing this
	 * class's onBackPressed.
	 */
	public void doBackPress(){
		super.onBackPressed();
	}

	/**
	 * Shows the about popup at full width; OK dismisses it and clears apw.
	 */
	private void MenuAbout(){
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.menu_about, null);
		apw = new PopupWindow(
				layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		apw.setBackgroundDrawable(new BitmapDrawable());
		layout.findViewById(R.id.buttonOK).setOnClickListener(v -> {
            apw.dismiss();
            apw = null;
        });

		apw.setFocusable(true);
		apw.showAtLocation((View) findViewById(R.id.globalLayout), Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows the settings popup with three boxes that reflect and change the stored settings.
	 */
	private void MenuSettings(){
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.settings_popup, null);
		apw = new PopupWindow(
				layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		apw.setBackgroundDrawable(new BitmapDrawable());
		layout.findViewById(R.id.buttonOK).setOnClickListener(v -> {
            apw.dismiss();
            apw = null;
        });

		// One editor is shared by all three boxes. Each change is committed at once and the
		// settings are reapplied. The keys match those read in commitSettings. Each box is
		// checked before its listener is set, so showing the stored state changes nothing.
		SharedPreferences.Editor editor = sharedpreferences.edit();
		
		CheckBox hold = layout.findViewById(R.id.checkbox_hold);
		hold.setChecked(holdRightMenu);
		hold.setOnCheckedChangeListener((buttonView, isChecked) -> {
            
            editor.putBoolean("hold_right_menu", isChecked);
            editor.commit();
            commitSettings(false);
        });
		
		
		CheckBox music = layout.findViewById(R.id.checkbox_music);
		music.setChecked(turnOffMusic);
		music.setOnCheckedChangeListener((buttonView, isChecked) -> {
            
            editor.putBoolean("turn_off_music", isChecked);
            editor.commit();
            commitSettings(false);
        });
		
		CheckBox vib = layout.findViewById(R.id.checkbox_vib);
		vib.setChecked(turnOffVibration);
		vib.setOnCheckedChangeListener((buttonView, isChecked) -> {

            editor.putBoolean("turn_off_vibration", isChecked);
            editor.commit();
            commitSettings(false);
        });
		
		apw.setFocusable(true);
		apw.showAtLocation((View) findViewById(R.id.globalLayout), Gravity.CENTER, 0, 0);	
	}
	
	
	/**
	 * atStart is true only on the startup call from createActivity, and false when a settings
	 * checkbox changes. At startup the panel is opened only if "hold_right_menu" is set. After a
	 * checkbox change it is toggled whenever the top menu is hidden.
	 */
	private void commitSettings(boolean atStart){
		
		turnOffMusic = sharedpreferences.getBoolean("turn_off_music", false);
		
			// Music off sets Globals.musicVolume to 0, and music on sets it to 50.
			if(turnOffMusic){
				Globals.musicVolume = 0;
				mediaPlayer.setVolume(Globals.musicVolume, Globals.musicVolume);
			}else{
				Globals.musicVolume = 50;
				mediaPlayer.setVolume(Globals.musicVolume / 100, Globals.musicVolume / 100);
			}
			
			holdRightMenu = sharedpreferences.getBoolean("hold_right_menu", false);
			// With the top bar hidden, a checkbox change toggles showMenuLeft's panel, while the
			// startup call opens it only if hold is set.
			if(topMenuGlobal.getVisibility() != View.VISIBLE){
				if(!atStart){
					showMenuLeft();	
				}else{
					if(holdRightMenu && atStart){
						showMenuLeft();	
					}
				}
			}else{
				// With the top bar shown, the panel is opened only when hold is set; an open panel
				// stays open because hold stops showMenuLeft from hiding it.
				if(holdRightMenu){	
					showMenuLeft();
				}
			}
			
				// The stored flag is inverted into Globals.vibration, which is true unless
				// vibration is turned off.
				turnOffVibration = sharedpreferences.getBoolean("turn_off_vibration", false);
			if(turnOffVibration){
				Globals.vibration = false;
			}else{
				Globals.vibration = true;
			}
	}
	
	/**
	 * Gun-info popup with an info icon and a gun icon for each of the eight guns. Its height is
	 * the usable height minus 2.1 banner heights; for example, 1767 - 2.1 * 150 = 1452 px.
	 */
	public void popupGunsInfo(){
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.guns_info_popup, null);
		apw = new PopupWindow(
				layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int)(Globals.screenHeight - bannerHeightPixels * 2.1f));

		apw.setBackgroundDrawable(new BitmapDrawable());
		// The width is replaced by the screen width in pixels, in place of MATCH_PARENT.
		apw.setWidth(this.screenWidth);


		ImageView[] info = new ImageView[8];
		info[0] = layout.findViewById(R.id.colt1991_popup_info);
		info[1] = layout.findViewById(R.id.colt_python_popup_info);
		info[2] = layout.findViewById(R.id.acr_rifle_popup_info);
		info[3] = layout.findViewById(R.id.m1_thompson_popup_info);
		info[4] = layout.findViewById(R.id.revolver_lefaucheux_popup_info);
		info[5] = layout.findViewById(R.id.m60_popup_info);
		info[6] = layout.findViewById(R.id.sig516_popup_info);
		info[7] = layout.findViewById(R.id.uzi_popup_info);
		
		// Each info icon sets fragmentCounter to its gun before info_menu, so the description
		// receives that gun's gunNumber.
		info[0].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 0;
            changeFragment(R.id.info_menu);
        });
		
		info[1].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 1;
            changeFragment(R.id.info_menu);
        });

		info[2].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 2;
            changeFragment(R.id.info_menu);
        });	

		info[3].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 3;
            changeFragment(R.id.info_menu);
        });	
	
		info[4].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 4;
            changeFragment(R.id.info_menu);
        });	

		info[5].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 5;
            changeFragment(R.id.info_menu);
        });	
		
		info[6].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 6;
            changeFragment(R.id.info_menu);
        });	
		
		info[7].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.info_menu);
        });	
		
		ImageView[] gun = new ImageView[8];
		gun[0] = layout.findViewById(R.id.colt1911_popup_gun);
		gun[1] = layout.findViewById(R.id.colt_python_popup_gun);
		gun[2] = layout.findViewById(R.id.acr_rifle_popup_gun);
		gun[3] = layout.findViewById(R.id.m1_thompson_popup_gun);
		gun[4] = layout.findViewById(R.id.revolver_lefaucheux_popup_gun);
		gun[5] = layout.findViewById(R.id.m60_popup_gun);
		gun[6] = layout.findViewById(R.id.sig516_popup_gun);
		gun[7] = layout.findViewById(R.id.uzi_popup_gun);
		
        // Each gun icon sets fragmentCounter to 7 first; changeFragment replaces it with the
        // chosen gun's index when the call is accepted.
        gun[0].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.bron1);
        });

        gun[1].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.bron2);
        });

        gun[2].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.bron3);
        });

        gun[3].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.bron4);
        });

        gun[4].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.bron5);
        });

        gun[5].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.bron6);
        });

        gun[6].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.bron7);
        });

        gun[7].setOnClickListener(view -> {
            apw.dismiss();
            apw = null;
            fragmentCounter = 7;
            changeFragment(R.id.bron8);
        });		
		// OK closes the popup without changing the fragment.
		layout.findViewById(R.id.buttonOK).setOnClickListener(v -> {
            apw.dismiss();
            apw = null;
        });
			
		apw.setFocusable(true);
		apw.showAtLocation((View) findViewById(R.id.globalLayout), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Opens the URL held in a string resource; if no app can handle the view intent, a short toast
	 * is shown in its place.
	 */
	private void goUrl(int id){
		String url = getString(id);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					getBaseContext(),
					getString(R.string.msg_browsernotfound),
					Toast.LENGTH_SHORT).show();
		}
	}

	
	
	/**
	 * Every item has order 0 in group 0, so they appear in the order they are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ABOUT, 0 , getString(R.string.about));
		menu.add(0, MENU_SLIDES, 0, getString(R.string.slides));
		menu.add(0, MENU_RATE_ME, 0, getString(R.string.rate_me));
		menu.add(0, MENU_FACEBOOK, 0, getString(R.string.facebook));
		menu.add(0, MENU_WEBSITE, 0, getString(R.string.website));
		menu.add(0, MENU_QUIT, 0, getString(R.string.quit));
		menu.add(0, MENU_SETTINGS, 0, getString(R.string.sett));
		return true;
	}

	/**
	 * Each item does what the same button of the exit popup does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ABOUT:
			MenuAbout();
			return true;
		case MENU_SLIDES:
			finish();
			startActivity(new Intent(MainMenu.this, SlidesMainMenu.class));
			return true;
		case MENU_RATE_ME:
			rateMe();
			return true;
		case MENU_FACEBOOK:
			goUrl(R.string.facebook_url);
			return true;
		case MENU_WEBSITE:
			goUrl(R.string.website_url);
			return true;
		case MENU_QUIT:
			doBackPress();
			finish();
			return true;
		case MENU_SETTINGS:
			MenuSettings();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Rebuilt by reloadSoundPool on every resume; the sample ids below belong to the current pool.
	 */
	private SoundPool soundPool;
	private int[] soundsId;
	
	/**
	 * Stops the previous background sound's stream before playing again, so quick taps do not
	 * overlap. An unknown id still plays the sound but leaves the image and backgroundCounter
	 * unchanged.
	 */
	public void changeBackground(int id){
		 soundPool.stop(chooseBackgroundStream);
		 chooseBackgroundStream = soundPool.play(chooseBackground, 1, 1, 1, 0, 1f);
		switch (id) {
		case R.id.tlo1:
			loadBackground(0);
			backgroundCounter = 0;
			break;
		case R.id.tlo2:
			loadBackground(1);
			backgroundCounter = 1;
			break;
		case R.id.tlo3:
			loadBackground(2);
			backgroundCounter = 2;
			break;
		case R.id.tlo4:
			loadBackground(3);
			backgroundCounter = 3;
			break;
		case R.id.tlo5:
			loadBackground(4);
			backgroundCounter = 4;
			break;

		default:
			break;
		}
		
		// The highlight moves to backgroundCounter; nothing changes when it is already there.
		setUpBackgroundLeftScroll();
		}
	
	
	
	/**
	 * Toggles leftMenuGlobal. The background icons get click listeners only while it is shown, and
	 * they are removed when it is hidden, so hidden icons ignore taps.
	 */
	public void showMenuRight(){
		Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fade_in.setFillAfter(true);
		Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fade_out.setFillAfter(true);
		

					if(!isMenuLeftShow){
						leftMenuGlobal.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_from_right);
						leftMenuGlobal.setAnimation(animation);
						isMenuLeftShow = true;
					
						backgroundsLeftMenu[0].setOnClickListener(v -> changeBackground(R.id.tlo1));
                        backgroundsLeftMenu[1].setOnClickListener(v -> changeBackground(R.id.tlo2));
                        backgroundsLeftMenu[2].setOnClickListener(v -> changeBackground(R.id.tlo3));
                        backgroundsLeftMenu[3].setOnClickListener(v -> changeBackground(R.id.tlo4));
                        backgroundsLeftMenu[4].setOnClickListener(v -> changeBackground(R.id.tlo5));
						
						
						// A translucent black wash on gradientRightTop marks the open panel;
						// hiding the panel restores transparency.
						gradientRightTop.setBackgroundColor(Color.parseColor("#33000000"));
						
	}else{
		isMenuLeftShow = false;
		leftMenuGlobal.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_to_right);
		leftMenuGlobal.setAnimation(animation);
		
		gradientRightTop.setBackgroundColor(Color.TRANSPARENT);
		
		for(int i = 0; i < this.backgroundsLeftMenu.length; i++){
			backgroundsLeftMenu[i].setOnClickListener(null);
		}
	}
	}
	
	/**
	 * Toggles the top icon bar, attaching the icon listeners when it is shown and nulling those
	 * listed in the else branch when it is hidden.
	 */
	public  void showMenuTop(){
		
		if(!isMenuTopShow){ 
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_from_top);
			topMenuGlobal.setVisibility(View.VISIBLE);
			topMenuGlobal.setAnimation(animation);
			isMenuTopShow = true;
			
			about_menu.setOnClickListener(v -> MenuAbout());
			
			slides_menu.setOnClickListener(v -> {
                finish();
                startActivity(new Intent(MainMenu.this, SlidesMainMenu.class));
            });
			
			rate_menu.setOnClickListener(v -> rateMe());
			
			more_menu.setOnClickListener(v -> {
                startActivity(new Intent(MainMenu.this, OtherApps.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });
			
			info_menu.setOnClickListener(v -> popupGunsInfo());
			
			website_menu.setOnClickListener(v -> goUrl(R.string.website_url));
			
			facebook_menu.setOnClickListener(v -> goUrl(R.string.facebook_url));
			
			settings_menu.setOnClickListener(v -> MenuSettings());
			
	}else{
		isMenuTopShow = false;
		topMenuGlobal.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_to_top);
		topMenuGlobal.setAnimation(animation);
		
		about_menu.setOnClickListener(null);
		rate_menu.setOnClickListener(null);
		more_menu.setOnClickListener(null);
		info_menu.setOnClickListener(null);
		website_menu.setOnClickListener(null);
		facebook_menu.setOnClickListener(null);
		settings_menu.setOnClickListener(null);
	}
	}
	
	
	
	
	/**
	 * Holds at most 10 streams on the music stream. The ids from load are valid only for this
	 * pool, so they are reloaded with every new pool.
	 */
	public void reloadSoundPool(){
		if(soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		 
        showMenuSound = soundPool.load(this, R.raw.menu_sound_1, 1);
		chooseGunSound = soundPool.load(this, R.raw.menu_sound_4, 1);
		chooseBackground = soundPool.load(this, R.raw.menu_sound_3, 1);

	}
	
	/**
	 * Scrolls so the item before the current one sits at the top, keeping a neighbour visible
	 * above. A counter of 0 is clamped to 1, so index-1 is never -1. Example:
	 * fragmentCounter 5 scrolls to gunsRightMenu[4], and 0 scrolls to gunsRightMenu[0].
	 */
	private void focusOnViewRightScroll(){   
		// Posted so the scroll runs after the current event is finished, reading the icon's top at
		// that point.
		new Handler().post(() -> {
           int index = fragmentCounter == 0? 1:fragmentCounter;
           
           rightScrollView.setSmoothScrollingEnabled(true);
                 
           rightScrollView.smoothScrollTo(0, gunsRightMenu[index-1].getTop());
       });
	}
	
	/**
	 * Moves the focus background to the icon at fragmentCounter and clears the one before; it does
	 * nothing when they are the same.
	 */
	private void setUpBackgroundRightScroll(){

		   if(gunsRightMenu[fragmentCounter] != lastPickedGun){
			   gunsRightMenu[fragmentCounter].setBackgroundResource(R.drawable.focus_menu_item);
			   lastPickedGun.setBackgroundResource(0);
			   lastPickedGun = gunsRightMenu[fragmentCounter];
		   }
	}

	/**
	 * Steps one gun back and stops at 0. Example: from 3 it goes to 2, scrolls to icon 1 and shows
	 * bron3.
	 */
	public void right_arrow_gora(View V){
		if(fragmentCounter != 0){
			fragmentCounter--;
	
				focusOnViewRightScroll();
				nextFragment(gunsRightMenu[fragmentCounter]);				
		}
	}
	
	/**
	 * Steps one gun forward and stops at the last index, 7.
	 */
	public void right_arrow_dol(View V){
		if(fragmentCounter != 7){
			fragmentCounter++;
		
				focusOnViewRightScroll();
			nextFragment(gunsRightMenu[fragmentCounter]);			
		}
	}
	
	/**
	 * Steps one background back and stops at 0; left_arrow_dol below stops at 4.
	 */
	public void left_arrow_gora(View V){
		if(backgroundCounter != 0){
			backgroundCounter--;
				focusOnViewLeftScroll();				
				nextBackground(backgroundsLeftMenu[backgroundCounter]);
            }
	}
	
	public void left_arrow_dol(View V){
		if(backgroundCounter != 4){
			backgroundCounter++;
				focusOnViewLeftScroll();
				nextBackground(backgroundsLeftMenu[backgroundCounter]);	
		}
	}

	/**
	 * The same clamping as focusOnViewRightScroll, but the scroll jumps without animation.
	 */
	private void focusOnViewLeftScroll(){
		new Handler().post(() -> {
            int index = backgroundCounter == 0? 1:backgroundCounter;
            leftScrollView.scrollTo(0, backgroundsLeftMenu[index-1].getTop());
        });
	}
	
	private void setUpBackgroundLeftScroll(){

		   if(backgroundsLeftMenu[backgroundCounter] != lastPickedBackground){
			   backgroundsLeftMenu[backgroundCounter].setBackgroundResource(R.drawable.focus_menu_item);
			   lastPickedBackground.setBackgroundResource(0);
			   lastPickedBackground = backgroundsLeftMenu[backgroundCounter];
		   }
	}
	
	/**
	 * Toggles rightMenuGlobal. Showing it re-scrolls both lists to their current items; while
	 * holdRightMenu is set, a hide request leaves it open. The description is told only while it
	 * is on screen.
	 */
	public void showMenuLeft(){
		if(!isMenuRightShow){
			rightMenuGlobal.setVisibility(View.VISIBLE);	
			focusOnViewRightScroll();
			focusOnViewLeftScroll();	
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_from_left);
			rightMenuGlobal.setAnimation(animation);
			isMenuRightShow = true;
			if(inDescriptionMenu)
				gunsDescription.setWeight(true, menuShow);
			
		}else{
			if(!holdRightMenu){
				rightMenuGlobal.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_to_left);
				rightMenuGlobal.setAnimation(animation);
				isMenuRightShow = false;
				if(inDescriptionMenu)
					gunsDescription.setWeight(false, menuShow);
			}else{
				 if(inDescriptionMenu)
					gunsDescription.setWeight(true, menuShow);
			}
		}
	}
	
	/**
	 * True after the three-panel toggle has opened the menus and false after it closes them; it is
	 * passed on to the description in showMenuLeft.
	 */
	private boolean menuShow;
	
	/**
	 * The open or close branch is chosen by isMenuTopShow. Both branches call the same three
	 * toggles and differ only in the icon and sound. With hold set, closing hides the other two
	 * panels but leaves rightMenuGlobal open.
	 */
	public void showTopAndRightAndLeftMenus(){
		
		if(!isMenuTopShow){ 
			showMenuIcon.setImageResource(R.drawable.menu_hide);
			
			
			// Stops the close sound's stream before playing the open sound, so the two never
			// overlap.
			soundPool.stop(soundsId[1]);
			soundsId[0] = soundPool.play(showMenuSound, 1, 1, 1, 0, 1f);
			menuShow = true;
			showMenuLeft();
			showMenuTop();
			showMenuRight();
		} else{
			showMenuIcon.setImageResource(R.drawable.menu_open);
			menuShow = false;
			
			soundPool.stop(soundsId[0]);
			soundsId[1] = soundPool.play(showMenuSound, 1, 1, 1, 0, 1f);
			showMenuLeft();
			showMenuTop();
			showMenuRight();
		}
	}
	
	private void rateMe(){	
		Utils.openMarketLink(this, getPackageName());
	}

	@Override
	public String getAdmobAppID() {
		return "ca-app-pub-0000000000000000~0000000000";
	}

	@Override
	public String getBannerId() {
		return "ca-app-pub-0000000000000000/0000000000";
	}

	/**
	 * The layout that holds every view id looked up in onCreate.
	 */
	@Override
	public int getContentViewID() {
		return R.layout.activity_main_menu;
	}

	@Override
	public String getFullScreenId() {
		return "ca-app-pub-0000000000000000/0000000001";
	}


	@Override
	public boolean isMultiFullScreenApp() {
		return true;
	}
}
