/*
 * Draws a revolver from layered image views scaled off one reference bitmap, and turns touch and
 * shake input into shots and reloads. A tap fires once, holding fires every 500 ms, and a
 * horizontal swipe or a shake reloads. The round count bulletOnMagazine is shared by gunShot,
 * removeLastBullet, invalidateBullets and resetBullets, and it drives the indicator views.
 * onResume restores the count, posts setUpScreen and rebuilds the sound pool. onStop saves the
 * count, then releases the bitmaps and the pool. During a reload, touch stays detached until the
 * reload sound completes.
 */
package com.weldevo.bestgun.guns;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevo.bestgun.DecodeBitmap;
import com.weldevo.bestgun.Globals;
import com.weldevo.bestgun.R;
import com.weldevo.bestgun.ShakeEventListener;

public class RevolverLefaucheux extends Fragment{

	/**
	 * These views are looked up in the activity's hierarchy in onActivityCreated, and setUpScreen
	 * sizes and positions them.
	 */
	private ImageView kurek, spust, pistol, beben, shot, shakeOrSwipe;
    public static final String MyPREFERENCES = "bullets";
	SharedPreferences sharedpreferences;
	private Bitmap bmp;
	public Handler handler=new Handler();
	private TextView gunNameTv;
	/**
	 * invalidateBullets reads indicator children up to BULLETS_COUNT-1, so GUN_VIEWS_COUNT must be
	 * at least BULLETS_COUNT for every index to exist.
	 */
	public final static int BULLETS_COUNT=20;
    public final static int GUN_VIEWS_COUNT=20;
	private float pistolWidth=0;
	
	/**
	 * Set by the repeating runnable so that ACTION_UP knows a hold already fired and adds no extra
	 * single shot.
	 */
	private boolean wasAutoShooting=false;
	
	/**
	 * X at ACTION_DOWN, the baseline that ACTION_MOVE measures swipe distance against.
	 */
	private float swipeBeforeX=0;
	/**
	 * Rounds left, from 0 to BULLETS_COUNT. Views 0 to bulletOnMagazine-1 show luska_on.
	 */
	private int bulletOnMagazine=0;
	
	private Runnable autoShooting, singleShotDelay, shotVisibility, reloadAnimation, textShow;
	
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
    
	/**
	 * Static, so it is shared by all instances. onActivityCreated and reloadGun release the old
	 * player before creating a new one.
	 */
	private static MediaPlayer soundsMediaPlayer;
	private SoundPool soundPool;
	private int soundShot, noAmmoSound;
	
	public Vibrator vibrator;
	private RelativeLayout globalLayoutPistol;
	
	private LinearLayout bulletsLayout;
	private View.OnTouchListener layoutListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_revolver_lefaucheux, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		pistol=getActivity().findViewById(R.id.revolver_lefaucheux_pistol);
		kurek=getActivity().findViewById(R.id.revolver_lefaucheux_kurek);
		spust=getActivity().findViewById(R.id.revolver_lefaucheux_spust);
		beben=getActivity().findViewById(R.id.revolver_lefaucheux_beben);
		globalLayoutPistol=getActivity().findViewById(R.id.pistolGlobalLayout);
		shot=getActivity().findViewById(R.id.revolver_lefaucheux_shot);
		gunNameTv=getActivity().findViewById(R.id.gunNameTv);
		shakeOrSwipe=getActivity().findViewById(R.id.swipeOrShake);
		bulletsLayout=getActivity().findViewById(R.id.revolver_lefaucheux_pociski);
		sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		gunNameTv.setTypeface(Globals.myTypeface);
		// Half of 23% of screen height, so a 1000 px screen gives 115 px text.
		gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight*0.23f*0.5f);

		// For a 1000 px high screen, 457*0.0015 gives 685 px.
		shakeOrSwipe.getLayoutParams().height=(int)(Globals.screenHeight*457f*0.0015f);
		shakeOrSwipe.getLayoutParams().width=(int)(Globals.screenWidth*340f*0.0015f);

		// ShakeListener
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();

		vibrator=(Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		layoutListener=new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

                int action = event.getAction();
				final float x=event.getX();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					swipeBeforeX=x;
					// The first automatic shot comes after a 500 ms hold, then one every 500 ms
					// until ACTION_UP, CANCEL or a swipe removes it. A tap shorter than 500 ms
					// never triggers it.
					handler.postDelayed(autoShooting=new Runnable() {
						@Override
						public void run() {
							wasAutoShooting=true;
							gunShot();
							handler.postDelayed(this, 500);
						}
					}, 500);
					break;
				case MotionEvent.ACTION_UP :
					handler.removeCallbacks(autoShooting);
					if(!wasAutoShooting){
						gunShot();
						// Touch is detached for 100 ms after a tap so that quick repeated taps are
						// ignored. singleShotDelay reattaches it.
						globalLayoutPistol.setOnTouchListener(null);
						handler.postDelayed(singleShotDelay=new Runnable() {
							@Override
							public void run() {
								globalLayoutPistol.setOnTouchListener(layoutListener);
							}
						}, 100);
					}
					wasAutoShooting=false;
					break;
				case MotionEvent.ACTION_CANCEL :
					// A gesture taken over by a parent ends automatic fire without a shot.
					handler.removeCallbacks(autoShooting);
					wasAutoShooting=false;
					break;
				case MotionEvent.ACTION_MOVE :
					final float distance=event.getX()-swipeBeforeX;

					// The threshold is 20% of screen width in either direction, so 216 px on a
					// 1080 px screen.
					if(distance >= Globals.screenWidth*0.2f || distance <= -Globals.screenWidth*0.2f) {
						reloadGun();
						handler.removeCallbacks(autoShooting);
					}
					break;
				}
				// Consuming ACTION_DOWN keeps MOVE and UP events coming to this listener.
				return true;

			}
		};
		globalLayoutPistol.setOnTouchListener(layoutListener);
		
		mSensorListener.setOnShakeListener(() -> reloadGun());

		if(soundsMediaPlayer!=null)soundsMediaPlayer.release();
		soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.revolver_lefaucheux_reload);
	}
	
	
	public void gunShot(){

		// Rotates from -15 degrees back to 0 around a pivot 10% across and 90% down the view.
		final RotateAnimation kurekAnimation=new RotateAnimation(-15, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.9f);
		kurekAnimation.setDuration(300);
		kurek.startAnimation(kurekAnimation);

		
		final TranslateAnimation spustAnimation=new TranslateAnimation(0, -Globals.screenWidth*0.03f, 0, 0);
		spustAnimation.setDuration(300);
		spust.startAnimation(spustAnimation);
		
		
		// removeLastBullet both picks the branch and turns off the indicator of the spent round.
		if(removeLastBullet()){
			shot.setVisibility(View.VISIBLE);
			// The muzzle flash stays visible for 30 ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					shot.setVisibility(View.INVISIBLE);
				}
			}, 30);
			
			final TranslateAnimation globalLayoutTranslate=new TranslateAnimation(0, -Globals.screenWidth*0.05f, 0, 0);
			globalLayoutTranslate.setDuration(300);
			
			final RotateAnimation globalLayoutRotate=new RotateAnimation(-2, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.9f);
			globalLayoutRotate.setDuration(300);
			
			// The cast relies on setUpScreen having set an animation drawable as background.
			// stop() before start() restarts it from the first frame, and one-shot gives one cycle
			// per shot.
			final AnimationDrawable bebenAnimation=(AnimationDrawable) beben.getBackground();
			bebenAnimation.stop();
			bebenAnimation.setOneShot(true);
			bebenAnimation.start();
			
			// false lets each child keep its own interpolator. Both 300 ms animations run together
			// on the whole gun.
			AnimationSet animationSet=new AnimationSet(false);
			animationSet.addAnimation(globalLayoutTranslate);
			animationSet.addAnimation(globalLayoutRotate);

			globalLayoutPistol.startAnimation(animationSet);
			
			if(Globals.vibration)vibrator.vibrate(60);
			// Full volume on both channels, priority 1, no loop, normal rate.
			soundPool.play(soundShot, 1, 1, 1, 0, 1f);
		}else{
			// Dropping the pending hide keeps the hint up for a full 1000 ms after the latest
			// empty shot.
			handler.removeCallbacks(textShow);
			shakeOrSwipe.setVisibility(View.VISIBLE);
			Animation shakeAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);
			shakeOrSwipe.startAnimation(shakeAnimation);
			handler.postDelayed(textShow=new Runnable() {
				public void run() {
					shakeOrSwipe.setVisibility(View.INVISIBLE);
				}
			}, 1000);

			soundPool.play(noAmmoSound, 1, 1, 1, 0, 1f);
		}
	}
	
	private void reloadGun(){
		try {
			final AnimationDrawable bebenAnimation=(AnimationDrawable) beben.getBackground();
			
			// While the reload sound is playing, only the completion listener is set again, so no
			// second reload starts.
			if(!soundsMediaPlayer.isPlaying()){
				// Touch stays disabled for the whole reload. The completion listener refills the
				// magazine and reattaches it. Automatic fire ends here, as its release won't arrive.
				globalLayoutPistol.setOnTouchListener(null);
				handler.removeCallbacks(autoShooting);
				wasAutoShooting=false;
				bebenAnimation.stop();
				// Loops the drum animation for the whole reload. The completion listener stops it.
				bebenAnimation.setOneShot(false);
				bebenAnimation.start();
				// A fresh player makes the reload sound start from its beginning.
				soundsMediaPlayer.release();
				soundsMediaPlayer=MediaPlayer.create(getActivity(), R.raw.revolver_lefaucheux_reload);
				soundsMediaPlayer.start();
			}
			// Set on whichever player is current. When it completes, the magazine is refilled and
			// touch returns.
			soundsMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					resetBullets();
					bebenAnimation.stop();
					globalLayoutPistol.setOnTouchListener(layoutListener);
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
    /**
     * Called on each resume, because onStop releases the pool.
     */
    public void reloadSoundPool() {
    	// At most 10 sounds play at once. A pool still held is released first.
    	if(soundPool!=null)soundPool.release();
    	soundPool=new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    	
    	soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			}
		});
        
    	// The returned sample ids are what gunShot passes to play.
    	soundShot = soundPool.load(getActivity(), R.raw.revolver_lefaucheux_shot, 1);
    	noAmmoSound= soundPool.load(getActivity(), R.raw.revolver_lefaucheux_noammo, 1);
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Shake reloads work only between onResume, which registers the sensor, and onPause.
		mSensorManager.unregisterListener(mSensorListener);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Images are cleared before bmp is recycled. bmp holds only the last bitmap decoded in
		// setUpScreen.
		pistol.setImageBitmap(null);
		kurek.setImageBitmap(null);
		spust.setImageBitmap(null);
		beben.setImageBitmap(null);
		if(bmp!=null){
			bmp.recycle();
			bmp=null;
		}
		soundPool.release();
		// commit writes synchronously under the same key that onResume reads.
		SharedPreferences.Editor editor = sharedpreferences.edit();
	    editor.putInt("revolver_lefaucheux_bullets", bulletOnMagazine);
	    editor.commit();
		removeCallbacksAndMessages();
		shakeOrSwipe.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Cancels the pending runnables stored in these fields, so none runs after the fragment stops.
	 */
	private void removeCallbacksAndMessages() {
		handler.removeCallbacks(autoShooting);
		handler.removeCallbacks(singleShotDelay);
		handler.removeCallbacks(shotVisibility);
		handler.removeCallbacks(reloadAnimation);
	}

	@Override
	public void onResume() {
		super.onResume();
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
         		SensorManager.SENSOR_DELAY_UI);
        // Starts with a full magazine when nothing has been stored yet.
        bulletOnMagazine=sharedpreferences.getInt("revolver_lefaucheux_bullets", BULLETS_COUNT);
		setUpScreen();
		reloadSoundPool();
	}
	
	private void setUpScreen() {
		// Posting runs this after layout, when the measured sizes are available.
		globalLayoutPistol.post(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams rl;
				// The layout is measured only once. Later resumes reuse the stored sizes and
				// ratio.
				if (layoutHeight == 0) {
					layoutHeight = globalLayoutPistol.getMeasuredHeight();
					layoutWidth = globalLayoutPistol.getMeasuredWidth();
					pistolWidth=layoutWidth;
					bitmapWidth = getResources().getDrawable(R.drawable.revolver_lefaucheux_pistol).getIntrinsicWidth();
					bitmapHeight = getResources().getDrawable(R.drawable.revolver_lefaucheux_pistol).getIntrinsicHeight();

					// Fits the bitmap inside the layout while keeping its aspect ratio. Example:
					// layout 1600x800 (2.0) and bitmap 2000x800 (2.5); 2.0 <= 2.5, so ratio is 0.8
					// and the bitmap becomes 1600x640.
					if ((layoutWidth / layoutHeight) <= (bitmapWidth / bitmapHeight)) {
						ratio = layoutWidth / bitmapWidth;
						bitmapWidth = layoutWidth;
						bitmapHeight *= ratio;
					} else {
						ratio = layoutHeight / bitmapHeight;
						bitmapHeight = layoutHeight;
						bitmapWidth *= ratio;
					}
				}
				/*------------------------pistol----------------------------*/
				bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.revolver_lefaucheux_pistol, (int) bitmapWidth, (int) bitmapHeight);
				pistol.setImageBitmap(bmp);
				rl = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
				rl.addRule(RelativeLayout.CENTER_IN_PARENT);
				pistol.setLayoutParams(rl);
				rl = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
				rl.addRule(RelativeLayout.CENTER_IN_PARENT);
				globalLayoutPistol.setLayoutParams(rl);

				/*------------------------kurek----------------------------*/
				float kurekX = 283*ratio;
				float kurekY = 45*ratio;
				final float kurekWidth = 218*ratio;
				final float kurekHeight = 202*ratio;
				rl = new RelativeLayout.LayoutParams((int) kurekWidth, (int) kurekHeight);
				rl.leftMargin = (int) kurekX;
				rl.topMargin = (int) kurekY;
				kurek.setLayoutParams(rl);
				bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.revolver_lefaucheux_kurek, (int) kurekWidth, (int) kurekHeight);
				kurek.setImageBitmap(bmp);

				/*------------------------spust----------------------------*/
				float spustX = 453*ratio;
				float spustY = 337*ratio;
				final float spustWidth = 120*ratio;
				final float spustHeight = 153*ratio;
				rl = new RelativeLayout.LayoutParams((int) spustWidth, (int) spustHeight);
				rl.leftMargin = (int) spustX;
				rl.topMargin = (int) spustY;
				spust.setLayoutParams(rl);
				bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.revolver_lefaucheux_spust, (int) spustWidth, (int) spustHeight);
				spust.setImageBitmap(bmp);
				
				/*------------------------beben----------------------------*/
				float bebenX = 466*ratio;
				float bebenY = 65*ratio;
				float bebenWidth = 179*ratio;
				float bebenHeight = 222*ratio;
				rl=new RelativeLayout.LayoutParams((int) bebenWidth, (int) bebenHeight);
				rl.leftMargin=(int) bebenX;
				rl.topMargin=(int) bebenY;
				beben.setLayoutParams(rl);

                // This animation drawable is what gunShot and reloadGun cast the background to.
                beben.setBackgroundResource(R.anim.revolver_lefaucheux_drum_animation);

				/*---------------------------shot-------------------------*/
				float shotWidth=293*ratio;
				float shotHeight=182*ratio;
				// Placed far right of the pistol's origin, 1390 source pixels times ratio.
				float shotX=1390*ratio;
				float shotY=1*ratio;
				rl=(RelativeLayout.LayoutParams) shot.getLayoutParams();
				rl.width=(int) shotWidth;
				rl.height=(int) shotHeight;
				rl.leftMargin=(int) shotX;
				rl.topMargin=(int) shotY;
				shot.setLayoutParams(rl);
				setupBullets();
				invalidateBullets();
			}
		});
	}

	private void setupBullets(){
        // The views are created only once, and later resumes reuse them.
        if(bulletsLayout.getChildCount()==0) {
            for (int i = 0; i < GUN_VIEWS_COUNT; i++) {
                ImageView bulletImageView = getBulletImageView();
                bulletsLayout.addView(bulletImageView);
            }
        }
	}

    private void invalidateBullets() {
        // Views below the count show luska_on, and the rest up to BULLETS_COUNT show luska_off.
        for (int i = 0; i < bulletOnMagazine; i++) {
            ImageView imageView=(ImageView) bulletsLayout.getChildAt(i);
            imageView.setImageResource(R.drawable.luska_on);
        }
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ImageView imageView=(ImageView) bulletsLayout.getChildAt(i);
            imageView.setImageResource(R.drawable.luska_off);
        }
    }

	private ImageView getBulletImageView(){
        // On a 1080 px wide screen this gives 32 px width, a 4 px margin and 96 px height.
        int bulletWidth=(int)(Globals.screenWidth*0.03f);
        int leftMargin=bulletWidth/7;
        int bulletHeight=6*bulletWidth/2;
        ImageView imageView=new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(bulletWidth, bulletHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin=leftMargin;
        params.bottomMargin=Globals.screenHeight/6+60;
        imageView.setLayoutParams(params);
		return imageView;
	}
	
	private boolean removeLastBullet(){
		if(bulletOnMagazine==0){
			bulletOnMagazine=0;
			return false;
		}
        // The last loaded round sits at index bulletOnMagazine-1, so the on-state views stay a
        // prefix.
        ImageView imageView=(ImageView)bulletsLayout.getChildAt(bulletOnMagazine-1);
        imageView.setImageResource(R.drawable.luska_off);
		bulletOnMagazine--;
		return true;
	}
	
	private void resetBullets(){
        // Counts up to BULLETS_COUNT and lights each view it passes. From 18, views 18 and 19 turn
        // on and the count ends at 20.
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ImageView imageView=(ImageView)bulletsLayout.getChildAt(bulletOnMagazine);
            bulletOnMagazine++;
            imageView.setImageResource(R.drawable.luska_on);
        }
	}


	/**
	 * Measured layout size, 0 until setUpScreen first runs, which is the test it uses to measure
	 * once.
	 */
	float layoutHeight;
	float layoutWidth;
	float bitmapWidth;
	float bitmapHeight;
	/**
	 * Scale from source-image pixels to screen pixels, shared by every part placed in setUpScreen.
	 */
	float ratio = 0f;
}
