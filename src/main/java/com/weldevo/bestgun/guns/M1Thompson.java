/*
 * Drives a touch-controlled gun screen. Holding the layout fires repeatedly after a short delay, a
 * quick tap fires once, and a wide horizontal swipe or a device shake starts a reload. All timing
 * goes through one Handler. The round count bulletOnMagazine is shared state that the shot, refill
 * and repaint methods keep in step with a row of indicator images. onResume restores the count and
 * the magazine flag from SharedPreferences, lays every part out relative to the scaled main bitmap
 * and rebuilds the SoundPool. onStop releases resources and writes both values back.
 */
package com.weldevo.bestgun.guns;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevo.bestgun.DecodeBitmap;
import com.weldevo.bestgun.Globals;
import com.weldevo.bestgun.R;
import com.weldevo.bestgun.ShakeEventListener;

import java.util.Random;

public class M1Thompson extends Fragment {
	
	private ImageView pistol,shot,spust,magazynek, shakeOrSwipe;
	public static final String MyPREFERENCES = "bullets";
	private TextView gunNameTv;
	private RelativeLayout globalLayoutPistol;
	/**
	 * Main-thread Handler shared by every delayed action; onStop removes the runnables listed in
	 * removeCallbacksAndMessages.
	 */
	public Handler handler = new Handler();
	SharedPreferences sharedpreferences;
	/**
	 * Held in fields so the same instance can later be passed to removeCallbacks.
	 */
	private Runnable autoShooting,  reloadAnimation, shotVisibility,textShow, singleShotDelay;
	private SoundPool soundPool;
	private int soundShot, noAmmoSound;
	public Vibrator vibrator;
	/**
	 * Static, so it outlives a single fragment instance; onActivityCreated releases any player
	 * left by an earlier instance before creating its own.
	 */
	private static MediaPlayer soundsMediaPlayer;
	
	/**
	 * Rounds left, from 0 to BULLETS_COUNT; it is also the index where filled indicator images end
	 * and empty ones begin.
	 */
	private int bulletOnMagazine = 0;
	private LinearLayout bulletsLayout;
	/**
	 * Size and position of each ejected image, derived from ratio in setUpScreen and read by
	 * obslugaLusek.
	 */
	private int luskaWidth, luskaHeight, luskaLeftMargin, luskaTopMargin;
	private View.OnTouchListener layoutListener;
	/**
	 * wasAutoShooting tells ACTION_UP that the held press already fired, so no extra single shot
	 * follows. wasReloaded is true while the magazine image is shown; it is persisted so the
	 * removal animation plays once per emptied magazine.
	 */
	private boolean wasAutoShooting = false, wasReloaded = true;
	
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;


	/**
	 * ratio converts drawable pixels to screen pixels, and every part offset is multiplied by it;
	 * layoutHeight stays 0 until the first measurement.
	 */
	float layoutHeight, layoutWidth, bitmapHeight, bitmapWidth, ratio = 0f;
	private Bitmap bmp;

	private float pistolWidth = 0.f;

	/**
	 * X position at ACTION_DOWN, the origin for measuring a swipe.
	 */
	private float swipeBeforeX = 0.f;

	static public final int GUN_VIEWS_COUNT = 30;
	/**
	 * Both the full magazine size and the number of indicator images created.
	 */
	static public final int BULLETS_COUNT = 30;
	 
	public M1Thompson() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle aSavedState) {
		return inflater.inflate(R.layout.fragment_m1_thomson, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle aSavedState) {
		super.onActivityCreated(aSavedState);
		
		// Views are looked up through the activity rather than through the fragment's own root.
		pistol = getActivity().findViewById(R.id.m1_thompson_pistol);
		 spust = getActivity().findViewById(R.id.m1_thompson_spust);
		magazynek = getActivity().findViewById(R.id.m1_thompson_magazynek);
		shot =getActivity().findViewById(R.id.m1_thompson_shot);
		globalLayoutPistol = getActivity().findViewById(R.id.pistolGlobalLayout);
		gunNameTv = getActivity().findViewById(R.id.gunNameTv);
		shakeOrSwipe = getActivity().findViewById(R.id.swipeOrShake);
		bulletsLayout = getActivity().findViewById(R.id.m1_thompson_pociski);
		
		 sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		 
		gunNameTv.setTypeface(Globals.myTypeface);
		// Text height is 11.5% of screen height in pixels, e.g. 1920 gives 220.8 px.
		gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,Globals.screenHeight*0.23f*0.5f);
		
		// Prompt size scales with the screen, e.g. on 1080x1920 the height is 457*1920*0.0015 =
		// 1316 and the width 340*1080*0.0015 = 550 px.
		shakeOrSwipe.getLayoutParams().height = (int) (457*Globals.screenHeight*0.0015f);
		shakeOrSwipe.getLayoutParams().width = (int) (340*Globals.screenWidth*0.0015f);
		
		mSensorManager=(SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE );
		layoutListener = new OnTouchListener() {
		    @Override
		        public boolean onTouch(View v, MotionEvent motionEvent) {
		        int action = motionEvent.getAction();
		        
		        float eventX = motionEvent.getX();
		        
		        // The movable part slides 1% of the screen width to the left; fresh animations are
		        // built on every touch event.
		        final float translationDistance = -Globals.screenWidth*0.01f;
				
				TranslateAnimation spustAnimation  = new TranslateAnimation(.0f, translationDistance, 0.0f, 0.0f);
				spustAnimation.setDuration(200);
				spustAnimation.setFillAfter(true);
				TranslateAnimation spustAnimationReverse  = new TranslateAnimation(translationDistance, .0f, 0.0f, 0.0f);
				spustAnimationReverse.setDuration(200);
				spustAnimationReverse.setFillAfter(true);
		        switch (action) {
				case MotionEvent.ACTION_DOWN:
					swipeBeforeX = eventX;
					spust.startAnimation(spustAnimation);
					// Automatic fire starts 200 ms after the press and repeats every 85 ms, so a
					// full magazine of 30 ends at 200 + 29*85 = 2665 ms.
					handler.postDelayed(autoShooting = new Runnable(){
                           @Override
                           public void run() {
                                wasAutoShooting = true;
                                gunShot();
                                handler.postDelayed(this, 85);
                           }
                    }, 200);
					break;
				case MotionEvent.ACTION_MOVE:
					// The threshold is 20% of screen width in either direction, e.g. 216 px on a
					// 1080-wide screen. Further moves may call reloadGun again, but it starts
					// nothing new while the reload sound plays.
					float moveDistance = motionEvent.getX() - swipeBeforeX ;
					if ( moveDistance>= Globals.screenWidth * 0.2f|| moveDistance <= -Globals.screenWidth * 0.2f){
						reloadGun();
						spust.startAnimation(spustAnimationReverse);
						handler.removeCallbacks(autoShooting);
					}
					break;
				case MotionEvent.ACTION_UP:
					spust.startAnimation(spustAnimationReverse);
					handler.removeCallbacks(autoShooting);
					// A press released before the 200 ms delay fires one shot. Touch is detached
					// for 75 ms afterwards, which limits how fast taps can fire.
					if(!wasAutoShooting){
						gunShot();
						globalLayoutPistol.setOnTouchListener(null);
						handler.postDelayed(singleShotDelay = ()->
							globalLayoutPistol.setOnTouchListener(layoutListener)
							, 75);
						
					}
					wasAutoShooting = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					// A gesture taken over by a parent ends automatic fire without a shot.
					handler.removeCallbacks(autoShooting);
					wasAutoShooting = false;
					break;
				}

		        return true;
		    }
		};
		
		globalLayoutPistol.setOnTouchListener(layoutListener);
		// A shake triggers the same reload path as a swipe.
		mSensorListener.setOnShakeListener(()->{
		 reloadGun();
		});
		if (soundsMediaPlayer != null)
			soundsMediaPlayer.release();
		soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.m1thompson_reload);
		
	}
	
	/**
	 * Fires one round if removeLastBullet succeeds. The flash view shows for 30 ms and the whole
	 * layout recoils. An image is ejected, the device vibrates if enabled, and the shot sound
	 * plays.
	 */
	public void gunShot(){

		if( removeLastBullet()){
			shot.setVisibility( View.VISIBLE);
			handler.postDelayed(()->shot.setVisibility(View.INVISIBLE), 30);
			
			// Recoil combines a 100 ms slide of 2% of screen width with a rotation from -1 degree
			// about a point 10% across and 90% down.
			Animation pistolTranslateAnimation = new TranslateAnimation(0.0f, -Globals.screenWidth * 0.02f, 0.0f, 0.0f);
			pistolTranslateAnimation.setDuration(100);
			RotateAnimation pistolRotateAnimation = new RotateAnimation(-1.f, 0f, 
					Animation.RELATIVE_TO_SELF, .1f, 
					Animation.RELATIVE_TO_SELF, .9f);
			pistolRotateAnimation.setDuration(100);
			// false lets each child animation keep its own interpolator.
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(pistolTranslateAnimation);
			animationSet.addAnimation(pistolRotateAnimation);
			globalLayoutPistol.startAnimation(animationSet);
			
			obslugaLusek();
			
			if (Globals.vibration){
				vibrator.vibrate(100);
			}
			soundPool.play(soundShot, 1, 1, 1, 0, 1);
		}else{
			// The pending hide is removed before a new one is posted, so repeated empty triggers
			// keep the prompt visible for a full second after the last one.
			handler.removeCallbacks(textShow);
			shakeOrSwipe.setVisibility(View.VISIBLE);
			 magazineAnimation();
			 Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);
				shakeOrSwipe.startAnimation(anim);
				handler.postDelayed(textShow=()-> 
				shakeOrSwipe.setVisibility(View.INVISIBLE), 1000);
				soundPool.play(noAmmoSound, 1, 1, 1, 0, 1);
		}
	}
	
	private void magazineAnimation(){
		// Plays the removal animation only once until a reload completes and sets wasReloaded
		// again.
		if(wasReloaded){
			magazynek.setVisibility(View.GONE);
			Animation magazynekAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.magazynek_from_center_to_bot);
			magazynek.setAnimation(magazynekAnimation);
			wasReloaded = false;
		}
	}
	
	private void reloadGun(){
		
        try {
			// A reload starts only when no reload sound is playing, so repeated shakes or swipes
			// during a reload do not restart it. Touch stays detached until the sound completes,
			// and automatic fire ends here, as its release won't arrive.
			if(!soundsMediaPlayer.isPlaying()){
				globalLayoutPistol.setOnTouchListener( null);
				handler.removeCallbacks(autoShooting);
				wasAutoShooting = false;
				soundsMediaPlayer.release();
				soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.m1thompson_reload);
				soundsMediaPlayer.start();
				magazynek.setVisibility( View.VISIBLE);
				Animation magazynekAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.magazynek_from_bot_to_center);
				magazynek.setAnimation(magazynekAnimation);
			}
			
			// Set on every call, even while a reload plays; a MediaPlayer holds one completion
			// listener, so this replaces the earlier one. On completion the magazine refills and
			// touch is reattached.
			soundsMediaPlayer.setOnCompletionListener((MediaPlayer mp) ->{
				//przeladowanie
					resetBullets();	
					wasReloaded = true;
					globalLayoutPistol.setOnTouchListener(layoutListener);
					
			});
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
	}
	public void reloadSoundPool(){
		// Recreated on every resume because onStop releases the pool; a pool still held is
		// released first. Up to 10 streams can play at once.
		if (soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener((SoundPool p,int soundId,int status) ->{
		});
		
		 // The ids returned here are what play() later uses in gunShot.
		 soundShot = soundPool.load(getActivity(), R.raw.m1thompson_shot, 1);
		noAmmoSound=  soundPool.load(getActivity(), R.raw.m1thompson_noammo, 1);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Views are cleared before the bitmap is recycled, so they no longer draw it.
		pistol.setImageBitmap(null);
		spust.setImageBitmap(null);
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		soundPool.release();
		
		// commit writes synchronously; onResume reads these keys back.
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putInt("m1thomson_bullets",bulletOnMagazine );
		editor.putBoolean("m1thomson_magazine",wasReloaded );
		editor.commit();
		removeCallbacksAndMessages();
		shakeOrSwipe.setVisibility(View.INVISIBLE);
	}
	
	
	private void removeCallbacksAndMessages(){
		handler.removeCallbacks(autoShooting);
		handler.removeCallbacks(singleShotDelay);
		handler.removeCallbacks(shotVisibility);
		handler.removeCallbacks(reloadAnimation);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Shake detection runs only while the fragment is resumed.
		mSensorManager.unregisterListener(mSensorListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		
		// Without saved values, the screen starts with a full magazine of 30 and the magazine
		// image shown.
		bulletOnMagazine = sharedpreferences.getInt("m1thomson_bullets",BULLETS_COUNT );
		wasReloaded = sharedpreferences.getBoolean("m1thomson_magazine",true );
		if(!wasReloaded)
			magazynek.setVisibility(View.GONE);
		setUpScreen();
		
		reloadSoundPool();
	}


	
	
	

	private void setUpScreen() {
		// Posted so the layout has been measured before its size is read.
		globalLayoutPistol.post(() -> {
			// The fit is computed only on the first run, because the layout is resized to the
			// bitmap below and a later measurement would differ. Bitmaps are decoded on every
			// call, since onStop recycles them.
			if (layoutHeight == 0) {
				layoutHeight = globalLayoutPistol.getMeasuredHeight() * 0.8f;
				layoutWidth = globalLayoutPistol.getMeasuredWidth() * 0.8f;
				pistolWidth = layoutWidth;
				bitmapWidth = getResources().getDrawable(R.drawable.m1_thompson_pistol).getIntrinsicWidth();
				bitmapHeight = getResources().getDrawable(R.drawable.m1_thompson_pistol).getIntrinsicHeight();
				// Fits the drawable into 80% of the layout, keeping its aspect. E.g. a 1000x500
				// layout gives 800x400 (aspect 2). A 1600x600 drawable (aspect 2.67) is limited by
				// width, so ratio is 0.5 and the result is 800x300.
				if(layoutWidth / layoutHeight <= bitmapWidth/bitmapHeight ){					
					ratio = layoutWidth/bitmapWidth;
					bitmapWidth = layoutWidth;
					bitmapHeight *= ratio;
				}else{
					ratio = layoutHeight/bitmapHeight;
					bitmapHeight = layoutHeight;
					bitmapWidth *= ratio;
				}
			}
			bmp = DecodeBitmap.decodeSampledBitmapFromResource(
					getResources(), R.drawable.m1_thompson_pistol, (int)bitmapWidth, (int)bitmapHeight);
			pistol.setImageBitmap(bmp);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int)bitmapWidth, (int)bitmapHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			pistol.setLayoutParams(lp);

			// With ratio 0.5 the ejected image is 30x13 px at left 275, top 69.
			luskaWidth = (int)(ratio*61f);
			luskaHeight = (int)(ratio*26f);
			luskaLeftMargin = (int)(ratio*551f);
			luskaTopMargin = (int)(ratio*138f);


			RelativeLayout.LayoutParams lpGlobalLayout = new RelativeLayout.LayoutParams(
					(int)bitmapWidth, (int)bitmapHeight);
			lpGlobalLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			globalLayoutPistol.setLayoutParams(lpGlobalLayout);


			float magazynekWidth=ratio*56f,
					magazynekHeight =ratio* 253f, 
					magazynekMarginLeft = ratio* 807f,
					magazynekMarginTop =ratio*146f;
			RelativeLayout.LayoutParams lpMagazynekLayout = new RelativeLayout.LayoutParams(
					(int) magazynekWidth, (int)magazynekHeight);
			lpMagazynekLayout.leftMargin = (int) magazynekMarginLeft;
			lpMagazynekLayout.topMargin = (int) magazynekMarginTop;
			magazynek.setLayoutParams(lpMagazynekLayout);
			bmp = DecodeBitmap.decodeSampledBitmapFromResource(
					getResources(), R.drawable.m1_thompson_magazynek, (int) magazynekWidth, (int) magazynekHeight);
			magazynek.setImageBitmap(bmp);

			float spustWidth=ratio*42f,
					spustHeight =ratio* 45f, 
					spustMarginLeft = ratio* 722f,
					spustMarginTop =ratio*208f;
			RelativeLayout.LayoutParams lpSpustLayout = new RelativeLayout.LayoutParams(
					(int) spustWidth, (int)spustHeight);
			lpSpustLayout.leftMargin = (int) spustMarginLeft;
			lpSpustLayout.topMargin = (int) spustMarginTop;
			spust.setLayoutParams(lpSpustLayout);
			bmp = DecodeBitmap.decodeSampledBitmapFromResource(
					getResources(), R.drawable.m1_thompson_spust, (int) spustWidth, (int)spustHeight);
			spust.setImageBitmap(bmp);

			float shotWidth=ratio*142f,
					shotHeight =ratio* 88f, 
					shotMarginLeft = ratio* 1330f,
					shotMarginTop =ratio*80f;
			// Reuses the view's existing params, which must be RelativeLayout.LayoutParams for
			// this cast to succeed.
			RelativeLayout.LayoutParams lpShotLayout = (RelativeLayout.LayoutParams) shot.getLayoutParams();
			lpShotLayout.width = (int) shotWidth;
			lpShotLayout.height= (int)shotHeight;
			lpShotLayout.leftMargin =(int)shotMarginLeft;
			lpShotLayout.topMargin =(int)shotMarginTop;
			shot.setLayoutParams(lpShotLayout);


		

			
			
			// Indicators are added only when the container is empty, so repeated resumes do not
			// duplicate them; the repaint then matches the current count.
			setupBullets();
			invalidateBullets();
		});
	}
	
	private void setupBullets(){
		// Creates BULLETS_COUNT indicators once, in the order the count indexes them.
		if( bulletsLayout.getChildCount() == 0)
		for (int i = 0; i < BULLETS_COUNT ; i++){
			ImageView imageViewPocisk = getBulletImageView();
			bulletsLayout.addView(imageViewPocisk);
		}
		
	}
	
	/**
	 * Expects exactly BULLETS_COUNT children; the first bulletOnMagazine are drawn filled and the
	 * rest empty.
	 */
	private void invalidateBullets(){
		//NA ON
		for (int i = 0; i < ((bulletOnMagazine )); i++){			
			((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.pocisk_on);
		}
		
		//NA OFF
		for (int i = (bulletOnMagazine); i < (BULLETS_COUNT ); i++){
			((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.pocisk_off);
		}
	}
	
	private ImageView getBulletImageView(){
		// Width is 2.25% of screen width and height three times that, e.g. 1080x1920 gives 24x72
		// px with left margin 3 and bottom margin 380.
		int width =(int) (Globals.screenWidth * 0.0225f);
		int leftMargin = width/7, bottomMargin = 60 + Globals.screenHeight/6;
		int height =  width * 6/2;
		ImageView imageViewPocisk = new ImageView(getActivity());
		imageViewPocisk.setScaleType(ScaleType.FIT_END);
		RelativeLayout.LayoutParams lpPocisk = new RelativeLayout.LayoutParams(
				width, height);
		lpPocisk.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpPocisk.leftMargin = leftMargin;
		lpPocisk.bottomMargin = bottomMargin;
		imageViewPocisk.setLayoutParams(lpPocisk);
		return imageViewPocisk;
	}
	
	/**
	 * Returns false with nothing changed on an empty magazine. Otherwise it empties the highest
	 * filled indicator, so they clear from the end.
	 */
	private boolean removeLastBullet(){
		if(bulletOnMagazine == 0){
			bulletOnMagazine = 0;
			return false;
		}
		((ImageView) bulletsLayout.getChildAt(bulletOnMagazine-1)).setImageResource(R.drawable.pocisk_off);
		--bulletOnMagazine;
		return true;
	}
	
	/**
	 * Fills from the current count upward and leaves bulletOnMagazine at BULLETS_COUNT, e.g. from
	 * 12 it runs 18 times over indexes 12 to 29.
	 */
	private void resetBullets(){
		for (int i = bulletOnMagazine; i < (BULLETS_COUNT ); i++)
			((ImageView) bulletsLayout.getChildAt(bulletOnMagazine++)).setImageResource(R.drawable.pocisk_on);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void obslugaLusek(){
		Random generator = new Random(); 
		ImageView luska = new ImageView(getActivity());
		RelativeLayout.LayoutParams lpLuska = new RelativeLayout.LayoutParams(
				luskaWidth, luskaHeight);
		lpLuska.leftMargin = luskaLeftMargin;
		lpLuska.topMargin = luskaTopMargin;
		luska.setLayoutParams(lpLuska);
		luska.setImageResource(R.drawable.ak_luska);
		if (android.os.Build.VERSION.SDK_INT >= 11){
			luska.setRotationX(generator.nextInt(100)-50);
			luska.setRotationY(generator.nextInt(100)-50);
		}
		RelativeLayout globalLayout = getActivity().findViewById(R.id.luskiLayout);
		// Once the layout holds more than two children, its oldest child is removed before the new
		// one is added.
		if(globalLayout.getChildCount()  > 2)
			globalLayout.removeViewAt(0);
		globalLayout.addView(luska);

		final long animationTime = 1500;

		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setInterpolator((val)->0f
				);
		rotateAnim.setDuration(50 + generator.nextInt(150));
		rotateAnim.setRepeatCount((int)(animationTime/ rotateAnim.getDuration()));
		animationSet.addAnimation(rotateAnim);
		// Over 1500 ms the image drops 1 to 2 parent heights and drifts right by 0.1 to 0.6 of the
		// parent width, accelerating as it goes. fillAfter keeps it at the end point.
		TranslateAnimation translateAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, generator.nextFloat()/2f+0.1f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 1f + generator.nextFloat() );
		translateAnim.setDuration(animationTime );
		translateAnim.setInterpolator(new AccelerateInterpolator(1.0f));
		animationSet.addAnimation(translateAnim);
		animationSet.setFillAfter(true);
		luska.startAnimation(animationSet);
	}
}
