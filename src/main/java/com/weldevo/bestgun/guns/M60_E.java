/*
 * Runs one gun screen where a touch on the gun fires, holding it fires repeatedly, and a wide
 * horizontal swipe or a shake of the phone reloads. onActivityCreated wires the views, touch and
 * shake handling, the sound pool and the reload player. onResume then restores the saved round
 * count, lays out the scaled parts and rebuilds the sounds, and onStop frees the pictures and
 * sounds and saves the count. Every shot goes through gunShot, which takes a round through
 * removeLastBullet and plays recoil, flash, an ejected casing, vibration and sound, or shows the
 * reload hint when the magazine is empty.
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
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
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

import java.util.Random;

public class M60_E extends Fragment{

	public static final int GUN_VIEWS_COUNT = 30;
	public static final int BULLETS_COUNT = 30;
	/**
	 * Preferences file name; the round count is stored under the key "m60_bullets" in onStop and
	 * read back in onResume.
	 */
	public static final String MyPREFERENCES = "bullets";
	private ImageView pistol, spust, kwadrat, shot, shakeOrSwipe;
	private Bitmap bmp ;
	private RelativeLayout globalLayoutPistol;
	private TextView gunNameTv;
	private LinearLayout bulletsLayout;
	
	private static MediaPlayer soundsMediaPlayer;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	private SoundPool soundPool;
	private int soundShot, noAmmoSound;
	public Vibrator vibrator;
	SharedPreferences sharedpreferences;
	
	/**
	 * Runs the auto-fire loop and the flash and hint timers; runnables kept in fields can be
	 * removed from it later.
	 */
	public Handler handler = new Handler();
	
	private View.OnTouchListener layoutListener;

	/**
	 * ratio maps pixel coordinates of the source picture onto the screen; a layoutHeight of zero
	 * means the scale has not been computed yet.
	 */
	float ratio = 0, bitmapWidth, bitmapHeight, layoutWidth, layoutHeight;
	/**
	 * swipeBeforeX is the x of the last ACTION_DOWN, which ACTION_MOVE measures the swipe against.
	 */
	private float pistolWidth = 0, swipeBeforeX = 0;
	/**
	 * Rounds left, from 0 to BULLETS_COUNT; indicators 0 to n-1 show pocisk_on and the rest show
	 * pocisk_off.
	 */
	private int bulletOnMagazine = 0;
	
	/**
	 * Size and position of every ejected casing, set once in setUpScreen from the kwadrat's place.
	 */
	private int luskaWidth, luskaHeight, luskaLeftMargin, luskaTopMargin;
	/**
	 * Set by the first pass of the auto-fire loop so that ACTION_UP does not add a single shot
	 * after it.
	 */
	private boolean wasAutoShooting = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_m60_e, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pistol = getActivity().findViewById(R.id.m60_pistol);
		spust = getActivity().findViewById(R.id.m60_spust);
		kwadrat = getActivity().findViewById(R.id.m60_kwadrat);
		globalLayoutPistol = getActivity().findViewById(R.id.pistolGlobalLayout);
		shot = getActivity().findViewById(R.id.m60_shot);
		gunNameTv = getActivity().findViewById(R.id.gunNameTv);
		shakeOrSwipe = getActivity().findViewById(R.id.swipeOrShake);
		bulletsLayout = getActivity().findViewById(R.id.m60_pociski);
		
		sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		
		gunNameTv.setTypeface(Globals.myTypeface);
		// Text height is 11.5% of the screen height, given in pixels.
		gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight *0.23f *0.5f);
		// 457 * 0.0015 gives about 68.6% of the screen height, and 340 * 0.0015 gives 51% of the
		// width.
		shakeOrSwipe.getLayoutParams().height = (int)(Globals.screenHeight * 457f * 0.0015f);
		shakeOrSwipe.getLayoutParams().width = (int)(Globals.screenWidth * 340f * 0.0015f);
		
		mSensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();        

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		layoutListener = new View.OnTouchListener()
		  {
		    public boolean onTouch(View v, MotionEvent event)
		    {
		      int action;
		      final float eventX;

		      action = event.getAction();
		      eventX = event.getX();
		        
			// anim1 pulls the trigger left by 1% of the screen width and holds it there; anim2
			// brings it back from that offset.
			TranslateAnimation anim1 = new TranslateAnimation( 
					0f,
					-Globals.screenWidth*(0.01f), 
					0f, 
					0f);
			anim1.setDuration(200);
			anim1.setFillAfter(true);
			
			TranslateAnimation anim2 = new TranslateAnimation( 
					-Globals.screenWidth*(0.01f),
					0f, 
					0f, 
					0f);
			anim2.setDuration(200);
			anim2.setFillAfter(true);
			
		      switch (action)
		      {
		            case MotionEvent.ACTION_DOWN:
		            	swipeBeforeX = eventX;
			            spust.startAnimation(anim1);
		            	// Fire starts 200 ms after the press, and the runnable then reposts itself
		            	// every 92 ms, about 10.9 shots a second, until removed. A full magazine
		            	// of 30 empties at 200 + 29 * 92 = 2868 ms; later ticks take the empty
		            	// path of gunShot.
		            	handler.postDelayed(autoShooting = new Runnable()
		            	{
			        		public void run()
			        		{
			        			wasAutoShooting = true;
			        			gunShot();
			        			handler.postDelayed(this, 92);		
			        		}
		            	}, 200);
		                break;
		            case MotionEvent.ACTION_UP:
		            	spust.startAnimation(anim2);
		            	handler.removeCallbacks(autoShooting);
		            	// A tap released within 200 ms fires exactly one round here; once auto
		            	// fire has begun, the release adds no shot.
		            	if(!wasAutoShooting)
		            		gunShot();
		            	wasAutoShooting = false;
		                break;
		            case MotionEvent.ACTION_CANCEL:
		            	// A gesture taken over by a parent ends automatic fire without a shot.
		            	handler.removeCallbacks(autoShooting);
		            	wasAutoShooting = false;
		                break;
		            case MotionEvent.ACTION_MOVE:
		                // Distance is measured from the press point; with a screen width of 1080,
		                // moving past 216 px either way reloads. Each further move event calls
		                // reloadGun again, which skips work while the reload sound plays.
		                float ruch = event.getX() - swipeBeforeX;
		                if(ruch >= (Globals.screenWidth*(0.2f)) || ruch <= -(Globals.screenWidth*(0.2f)))
		                {
		                	reloadGun();
				            spust.startAnimation(anim2);
			            	handler.removeCallbacks(autoShooting);
		                }
		                break;
		      }
		      // Consuming every event keeps MOVE and UP events coming to this listener.
		      return true;
		    }
		  };
		  
		globalLayoutPistol.setOnTouchListener(layoutListener);

		reloadSoundPool();

		mSensorListener.setOnShakeListener(() -> reloadGun());
		// The player field is static and so outlives a fragment instance; the old player is
		// released before a fresh reload sound is prepared.
		if(soundsMediaPlayer != null)
			soundsMediaPlayer.release();
		soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.acr_rifle_reload);
	}
	
	private void setUpScreen()
	{
		// Posting delays the work until layout has run, so the measured sizes are filled in.
		globalLayoutPistol.post(new Runnable()
		{
			@Override
			public void run() 
			{
				float bitmapW, bitmapH;

				// The scale is computed only once and reused on later calls, because the layout is
				// then resized to the picture, which would change a fresh measurement.
				if(layoutHeight == 0)
				{
					layoutHeight = globalLayoutPistol.getMeasuredHeight() * 0.8f;
					layoutWidth = globalLayoutPistol.getMeasuredWidth() * 0.8f;

					pistolWidth = layoutWidth;

					bitmapWidth = getResources().getDrawable(R.drawable.m60_pistol).getIntrinsicWidth();
					bitmapHeight = getResources().getDrawable(R.drawable.m60_pistol).getIntrinsicHeight();

					// Example: a fit area of 1000x500 and a picture of 2000x800 give 2.0 <= 2.5,
					// so width limits, ratio is 0.5 and the picture is drawn at 1000x400. A
					// narrower picture takes the height branch.
					if(layoutWidth/ layoutHeight <= bitmapWidth / bitmapHeight)
					{
						ratio = layoutWidth / bitmapWidth;
						bitmapWidth = layoutWidth;
						bitmapHeight = bitmapHeight * ratio;
					}else
					{
						ratio = layoutHeight / bitmapHeight;
						bitmapHeight = layoutHeight;
						bitmapWidth = bitmapWidth * ratio;
					}
				}	

				//Loading res
				bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.m60_pistol, (int)bitmapWidth, (int) bitmapHeight);
				pistol.setImageBitmap(bmp);
				RelativeLayout.LayoutParams pistolParams = new RelativeLayout.LayoutParams((int)bitmapWidth,(int) bitmapHeight);
				pistolParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				pistol.setLayoutParams(pistolParams);

				RelativeLayout.LayoutParams paramsGlobal = new RelativeLayout.LayoutParams((int)bitmapWidth,(int) bitmapHeight);
				paramsGlobal.addRule(RelativeLayout.CENTER_IN_PARENT);
				globalLayoutPistol.setLayoutParams(paramsGlobal);

				//Ustawienie spustu
				bitmapW = 39 * ratio;
				bitmapH = 41 * ratio;
				float mainMargesLeft = 478 * ratio;
				float mainMargesTop = 226 * ratio;

				RelativeLayout.LayoutParams spustParams = new RelativeLayout.LayoutParams((int)bitmapW,(int) bitmapH);
				spustParams.leftMargin = (int) mainMargesLeft;
				spustParams.topMargin = (int) mainMargesTop;
				spust.setLayoutParams(spustParams);
				bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.m60_spust, (int)bitmapW, (int) bitmapH);
				spust.setImageBitmap(bmp);
				
				
				//Ustawienie kwadrata
				bitmapW = 100 * ratio;
				bitmapH = 52 * ratio;
				mainMargesLeft = 457 * ratio;
				mainMargesTop = 219 * ratio;

				RelativeLayout.LayoutParams kwadratParams = new RelativeLayout.LayoutParams((int)bitmapW,(int) bitmapH);
				kwadratParams.leftMargin = (int) mainMargesLeft;
				kwadratParams.topMargin = (int) mainMargesTop;
				kwadrat.setLayoutParams(kwadratParams);
				bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.m60_kwadrat, (int)bitmapW, (int) bitmapH);
				kwadrat.setImageBitmap(bmp);

				// The casing, the ak_luska picture at its own 61x26 size, is thrown from the kwadrat.
				luskaWidth = (int)(61 * ratio);
				luskaHeight = (int)(26 * ratio);
				luskaLeftMargin = (int) mainMargesLeft;
				luskaTopMargin = (int) mainMargesTop;
				
				//Ustawienia shot
				bitmapW = 126 * ratio;
				bitmapH = 79 * ratio;
				mainMargesLeft = 1507 * ratio;
				mainMargesTop = 87 * ratio;

				// The shot keeps the params it was inflated with; only its size and margins
				// change.
				RelativeLayout.LayoutParams shotParams = (RelativeLayout.LayoutParams)shot.getLayoutParams();	
				shotParams.width = (int)bitmapW;
				shotParams.height = (int) bitmapH;
				shotParams.leftMargin = (int) mainMargesLeft;
				shotParams.topMargin = (int) mainMargesTop;
				shot.setLayoutParams(shotParams);			
				
				setupBullets();
				
				invalidateBullets();
			}
		});
	}
	
	private void setupBullets()
	{
		// Indicators are added only to an empty layout, so repeated onResume calls do not add a
		// second set.
		if (bulletsLayout.getChildCount() == 0)
		{
			for(int i=0; i<BULLETS_COUNT; i++)
			{
				ImageView bullet = getBulletImageView();
				bulletsLayout.addView(bullet);
			}
		}
	}
	
	private void invalidateBullets()
	{
		// Needs all BULLETS_COUNT children from setupBullets; it recolours them from the count
		// read in onResume.
		for (int i=0; i<bulletOnMagazine; i++)
		{
			((ImageView)bulletsLayout.getChildAt(i)).setImageResource(R.drawable.pocisk_on);
		}
		
		for (int i=bulletOnMagazine; i<BULLETS_COUNT; i++)
		{
			((ImageView)bulletsLayout.getChildAt(i)).setImageResource(R.drawable.pocisk_off);
		}
	}
	
	private ImageView getBulletImageView()
	{
		// With a screen width of 1080 this gives a 24 px wide indicator, a 3 px gap and a height
		// of 72 px.
		int width = (int) (Globals.screenWidth * 0.0225f);
		int leftMargin = width / 7;
		int height = width * 6 / 2;
		ImageView bullet = new ImageView(getActivity());
		bullet.setScaleType(ImageView.ScaleType.FIT_END);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.leftMargin = leftMargin;
		params.bottomMargin = (Globals.screenHeight/6) + 60;
		bullet.setLayoutParams(params);
		return bullet;
	}
	
	private boolean removeLastBullet()
	{
		// An empty magazine stays at zero and reports false, so gunShot takes the no-ammo path.
		if (bulletOnMagazine == 0)
		{
			bulletOnMagazine = 0;
			return false;
		}
		else
		{
			((ImageView)bulletsLayout.getChildAt(bulletOnMagazine-1)).setImageResource(R.drawable.pocisk_off);
			bulletOnMagazine--;
			return true;
		}
	}
	
	private void resetBullets()
	{
		// The bound is fixed while bulletOnMagazine advances each pass; with 12 left it runs 18
		// times over indexes 12 to 29 and ends at 30.
		for(int i=bulletOnMagazine; i<BULLETS_COUNT; i++)
		{
			((ImageView)bulletsLayout.getChildAt(bulletOnMagazine++)).setImageResource(R.drawable.pocisk_on);
		}
	}

	/**
	 * autoShooting holds the current fire loop, replaced on each press, so release, cancel, reload
	 * and onStop can remove it.
	 */
	Runnable autoShooting;
	Runnable singleShotDelay;
	Runnable shotVisibility;
	Runnable reloadAnimation;
	public void gunShot()
	{
		if(removeLastBullet())
		{
			//SHOT
			shot.setVisibility(View.VISIBLE);
			// The muzzle flash stays visible for 30 ms.
			handler.postDelayed(() -> shot.setVisibility(View.INVISIBLE), 30);
			
			
			//pistolAnim
			TranslateAnimation pistolAnim1 = new TranslateAnimation( 
					0f,
					-Globals.screenWidth*(0.02f), 
					0f, 
					0f);
			pistolAnim1.setDuration(100);
			
			// Recoil is a leftward jolt of 2% of the screen width plus a turn from -1 degree back
			// to 0 around a point 10% across and 90% down. Both last 100 ms with no fill, so the
			// gun returns to rest.
			RotateAnimation rot = new RotateAnimation(-1,0,Animation.RELATIVE_TO_SELF ,0.1f,Animation.RELATIVE_TO_SELF ,0.9f );
			rot.setDuration(100);
	
			
			//Joining
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(pistolAnim1);
			set.addAnimation(rot);
			
			globalLayoutPistol.startAnimation(set);
			obslugaLusek();
			
			//Vibrator
			if (Globals.vibration)
			{
				vibrator.vibrate(100);
			}
			
			//Dzwiek
			soundPool.play(soundShot, 1, 1, 1, 0, 1);
		}
		else
		{
			// The previous hide timer is cancelled first, so the hint stays for 1000 ms after the
			// latest empty pull, not the first.
			handler.removeCallbacks(textShow);
			shakeOrSwipe.setVisibility(View.VISIBLE);

			final Animation animTranslate = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);
			shakeOrSwipe.startAnimation(animTranslate);
			
			handler.postDelayed(textShow = () -> shakeOrSwipe.setVisibility(View.INVISIBLE), 1000);
			
			//Noammo Dzwiek
			soundPool.play(noAmmoSound, 1, 1, 1, 0, 1);
		
		}

	}
	
	Runnable textShow;
	private void reloadGun()
	{
			try
			{
				// A reload already in progress is not restarted. Touch stays off until the sound
				// completes, and automatic fire ends here, as its release won't arrive.
				if(!soundsMediaPlayer.isPlaying())
				{
					globalLayoutPistol.setOnTouchListener(null);
					handler.removeCallbacks(autoShooting);
					wasAutoShooting = false;
					soundsMediaPlayer.release();
					soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.acr_rifle_reload);
					soundsMediaPlayer.start();
				}

				// The listener is set again even while a reload is already playing; on completion
				// it refills the magazine and turns touch back on.
				soundsMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						resetBullets();
						globalLayoutPistol.setOnTouchListener(layoutListener);
					}
				});
			}catch(IllegalStateException e)
			{
			// A player in a wrong state throws IllegalStateException from these calls; it is
			// printed and this reload attempt is dropped.
			e.printStackTrace();
			}
	}

	public void reloadSoundPool()
	{
		// The pool is rebuilt here because onStop releases it; a pool still held is released first.
		if(soundPool != null)
			soundPool.release();
		// Up to 10 streams play at once, so sounds from rapid fire overlap instead of cutting each
		// other off.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) ->
		{
		});
		// load returns sample ids, which gunShot passes to play.
		soundShot = soundPool.load(getActivity(), R.raw.m60_shot, 1);
		noAmmoSound = soundPool.load(getActivity(), R.raw.acr_rifle_noammo, 1);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// The views are cleared before recycling so none draws a recycled bitmap; bmp holds the
		// last picture decoded, the kwadrat's.
		pistol.setImageBitmap(null);
		kwadrat.setImageBitmap(null);
		spust.setImageBitmap(null);
		if (bmp != null)
		{
			bmp.recycle();
			bmp = null;
		}
		// Released here and rebuilt by onResume through reloadSoundPool.
		soundPool.release();
		//BULLETS
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putInt("m60_bullets", bulletOnMagazine);
		// commit writes synchronously, so the count is stored before onStop returns.
		editor.commit();
		removeCallbacksAndMessages();
		shakeOrSwipe.setVisibility(View.INVISIBLE);
	}
	
	private void removeCallbacksAndMessages()
	{
		handler.removeCallbacks(autoShooting);
		handler.removeCallbacks(singleShotDelay);
		handler.removeCallbacks(shotVisibility);
		handler.removeCallbacks(reloadAnimation);
	}
		
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void obslugaLusek()
	{
		Random r = new Random();
		
	    ImageView luska = new ImageView(getActivity());
	    RelativeLayout.LayoutParams paramsLuska = new RelativeLayout.LayoutParams(luskaWidth, luskaHeight);
	    
	    paramsLuska.leftMargin = luskaLeftMargin;
	    paramsLuska.topMargin = luskaTopMargin;
	    luska.setLayoutParams(paramsLuska);

	    luska.setImageResource(R.drawable.ak_luska);
	    // Random tilt is applied from API 11 on.
	    if(Build.VERSION.SDK_INT >=11)
	    {
	    	luska.setRotationX(r.nextInt(100)-50);
	    	luska.setRotationY(r.nextInt(100)-50);
	    }
	    
	    RelativeLayout globalLuska = getActivity().findViewById(R.id.luskiLayout);

	    // At most five casings exist: once more than four are shown, the oldest is removed before
	    // the new one is added.
	    if(globalLuska.getChildCount() > 4)
	    {
	    	globalLuska.removeViewAt(0);
	    }
	    globalLuska.addView(luska);
	    
	    AnimationSet animations = new AnimationSet(true);
	    	    
	    //ROTATE
	    RotateAnimation obrot =new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
	    // The set shares its own interpolator, which replaces this one, so the casing still spins.
	    obrot.setInterpolator(t -> 0.0f);
	    // One turn takes 50 to 199 ms and repeats 1500 / duration times, so spinning lasts about
	    // as long as the fall; at 100 ms that is 15 repeats.
	    obrot.setDuration(r.nextInt(150) +50);
	    obrot.setRepeatCount((int) (1500/obrot.getDuration()));
	    

	    animations.addAnimation(obrot);
	    
	    //Translate
	    TranslateAnimation anim = new TranslateAnimation(
	    		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.1f + r.nextFloat()/2, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f + r.nextFloat()
	    );
	    anim.setDuration(1500);
	    // Factor 1 makes the motion speed up steadily, like a fall.
	    anim.setInterpolator(new AccelerateInterpolator(1));
	    animations.addAnimation(anim);

	    // Fill after keeps the casing where it lands until it is removed as the oldest.
	    animations.setFillAfter(true);

	    luska.startAnimation(animations);
	}

	@Override
	public void onPause() 
	{
		super.onPause();    
	    // Shake detection runs only while the fragment is resumed.
	    mSensorManager.unregisterListener(mSensorListener);
	}

	@Override
	public void onResume() 
	{
		super.onResume();    
	    mSensorManager.registerListener(mSensorListener,
	            mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	            SensorManager.SENSOR_DELAY_UI);
		// A full magazine is the default when no count has been saved yet.
		bulletOnMagazine = sharedpreferences.getInt("m60_bullets", BULLETS_COUNT);
		// Rebuilds the pictures and sounds that onStop freed.
		setUpScreen();
		reloadSoundPool();
	}
}
