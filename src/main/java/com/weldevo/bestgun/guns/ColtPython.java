/*
 * Shows a revolver built from a scaled main bitmap with separately positioned overlay parts, fires
 * on tap or repeatedly while held, and reloads on a horizontal swipe or a shake. setUpScreen is
 * posted until after layout, so it can fit the main bitmap to 80% of the container and place each
 * part with the same scale ratio. It also builds one indicator image per cartridge. The touch
 * listener feeds gunShot, which takes one cartridge or plays the dry-fire hint. reloadGun detaches
 * touch until the reload sound completes, then refills the magazine. The cartridge count is saved
 * in SharedPreferences in onStop and restored in onResume, and each delayed Runnable is kept in a
 * field so lifecycle code can cancel it.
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

public class ColtPython extends Fragment {


    /**
     * BULLETS_COUNT is the magazine size: setupBullets creates that many indicator children, and
     * invalidateBullets and resetBullets index them from 0 up to it.
     */
    public static final int GUN_VIEWS_COUNT = 6, BULLETS_COUNT = 6;
    private ImageView pistol, kurek, spust, shot, beben, shakeOrSwipe;
    private TextView gunNameTv;
    private RelativeLayout globalLayoutPistol;
    private LinearLayout bulletsLayout;


    /**
     * Every delayed action (auto fire, muzzle flash, hint hiding, tap debounce) is posted to this
     * one handler, so removeCallbacks on it can cancel them.
     */
    public Handler handler = new Handler();
    /**
     * Each field keeps the most recently posted Runnable of its kind, because removeCallbacks
     * needs that same instance to cancel it.
     */
    private Runnable autoShooting, reloadAnimation, textShow, singleShotDelay, shotVisibility;
    /**
     * layoutHeight stays 0 until the first measurement and serves as the "sizes already computed"
     * flag; ratio converts source-bitmap pixels to on-screen pixels.
     */
    float layoutHeight, layoutWidth, ratio = 0, bitmapHeight, bitmapWidth;
    private float pistolWidth = 0;
    /**
     * X position recorded at ACTION_DOWN; swipe distance is measured from it, not from the
     * previous move event.
     */
    private float swipeBeforeX = 0;
    private Bitmap bmp;
    private SoundPool soundPool;
    /**
     * bulletOnMagazine ranges from 0 to BULLETS_COUNT and equals the number of leading indicator
     * images shown as loaded.
     */
    private int soundShot, noAmmoSound, bulletOnMagazine = 0;
    /**
     * Set by the repeating auto-fire runnable, so that ACTION_UP after a hold does not add an
     * extra single shot.
     */
    private boolean wasAutoShooting = false;
    /**
     * Static, so it outlives a fragment instance; onActivityCreated releases any player left by a
     * previous instance before creating a new one.
     */
    private static MediaPlayer soundsMediaPlayer;
    private View.OnTouchListener layoutListener;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    public Vibrator vibrator;

    SharedPreferences sharedpreferences;
    /**
     * Preferences file name; the count is stored under the key "colt_python_bullets".
     */
    public static final String MyPREFERENCES = "bullets";

    /**
     * Posted to the container so it runs after a layout pass, when getMeasuredWidth and
     * getMeasuredHeight are no longer 0.
     */
    private void setUpScreen() {

        // Only 80% of the measured container is used, leaving a margin around the gun.
        final float multiplier = 0.8f;

        globalLayoutPistol.post(new Runnable() {
            @Override
            public void run() {

                // Scaled sizes are computed only on the first run; later resumes reuse them, but
                // the bitmaps are decoded again because onStop clears them.
                if (layoutHeight == 0) {
                    layoutHeight = globalLayoutPistol.getMeasuredHeight() * multiplier;
                    layoutWidth = globalLayoutPistol.getMeasuredWidth() * multiplier;

                    pistolWidth = layoutWidth;
                    bitmapWidth = getResources().getDrawable(R.drawable.colt_python_pistol).getIntrinsicWidth();
                    bitmapHeight = getResources().getDrawable(R.drawable.colt_python_pistol).getIntrinsicHeight();

                    // The side that fills first decides the scale. Example: a 1000x500 layout
                    // becomes 800x400 (aspect 2). A 2000x600 bitmap has aspect 3.33, and 2 <=
                    // 3.33, so ratio = 800/2000 = 0.4, width 800, height 2000... rather 600*0.4 =
                    // 240.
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

                // bmp is reassigned for each decoded part, so after this method it refers to the
                // trigger's bitmap.
                bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(),
                        R.drawable.colt_python_pistol,
                        (int) bitmapWidth,
                        (int) bitmapHeight);
                pistol.setImageBitmap(bmp);


                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                pistol.setLayoutParams(layoutParams);

                // The container is shrunk to exactly the scaled pistol size, so the parts' left
                // and top margins are measured from the pistol's top-left corner.
                RelativeLayout.LayoutParams globalParams = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
                globalParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                globalLayoutPistol.setLayoutParams(globalParams);

                // Part positions and sizes are in source bitmap pixels, scaled by ratio
                float width = 137 * ratio;
                float height = 82 * ratio;
                // With ratio 0.4 the hammer gets a left margin of 333*0.4 = 133.2, truncated to
                // 133 px, and a top margin of 34 px.
                float leftMargin = ratio * 333;
                float topMargin = ratio * 87;
                RelativeLayout.LayoutParams kurekParams = new RelativeLayout.LayoutParams((int) width, (int) height);
                kurekParams.leftMargin = (int) leftMargin;
                kurekParams.topMargin = (int) topMargin;
                kurek.setLayoutParams(kurekParams);
                bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(),
                        R.drawable.colt_python_kurek,
                        (int) width,
                        (int) height);
                kurek.setImageBitmap(bmp);


                width = 146 * ratio;
                height = 139 * ratio;
                leftMargin = ratio * 489;
                topMargin = ratio * 361;
                RelativeLayout.LayoutParams spustParams = new RelativeLayout.LayoutParams((int) width, (int) height);
                spustParams.leftMargin = (int) leftMargin;
                spustParams.topMargin = (int) topMargin;
                spust.setLayoutParams(spustParams);
                bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(),
                        R.drawable.colt_python_spust,
                        (int) width,
                        (int) height);
                spust.setImageBitmap(bmp);


                width = 219 * ratio;
                height = 197 * ratio;
                leftMargin = ratio * 504;
                topMargin = ratio * 97;
                RelativeLayout.LayoutParams bebenParams = new RelativeLayout.LayoutParams((int) width, (int) height);
                bebenParams.leftMargin = (int) leftMargin;
                bebenParams.topMargin = (int) topMargin;
                beben.setLayoutParams(bebenParams);
                // The drum gets a frame animation as its background instead of a bitmap; gunShot
                // and reloadGun cast this background to AnimationDrawable, so the resource must
                // stay an animation list.
                beben.setBackgroundResource(R.anim.colt_python_drum_anim);


                width = 293 * ratio;
                height = 182 * ratio;
                leftMargin = ratio * 1633;
                topMargin = ratio * 37;
                // The flash keeps its layout params from XML, including any rules, and only its
                // size and margins are overwritten; the cast requires a RelativeLayout parent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shot.getLayoutParams();
                params.width = (int) width;
                params.height = (int) height;
                params.leftMargin = (int) leftMargin;
                params.topMargin = (int) topMargin;
                shot.setLayoutParams(params);


                // The indicators must exist before invalidateBullets, which reads children 0 to
                // BULLETS_COUNT-1.
                setupBullets();
                invalidateBullets();

            }
        });
    }

    /**
     * setUpScreen runs on every resume, so the child-count guard keeps the indicator row from
     * growing by six images each time.
     */
    private void setupBullets() {

        if (bulletsLayout.getChildCount() == 0) {
            for (int i = 0; i < BULLETS_COUNT; i++) {

                ImageView bullet = getBulletImageView();

                bulletsLayout.addView(bullet);
            }
        }
    }

    /**
     * Shows the first bulletOnMagazine indicators as loaded and the rest as empty. For example, 4
     * lights indices 0-3 and clears 4-5. The count must lie within 0..BULLETS_COUNT, because
     * getChildAt outside the children returns null.
     */
    private void invalidateBullets() {

        for (int i = 0; i < bulletOnMagazine; i++)
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.luska_on);
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++)
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.luska_off);
    }

    /**
     * Width is 3% of screen width and height is three times that. Example: 1080 px gives width 32
     * (from 32.4), margin 4 and height 96.
     */
    private ImageView getBulletImageView() {
        int bulletWidth = (int) (Globals.screenWidth * 0.030f);
        int bulletMargin = bulletWidth / 7;
        @SuppressWarnings("SuspiciousNameCombination")
        int bulletHeight = (bulletWidth * 6) / 2;

        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                bulletWidth,
                bulletHeight
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.leftMargin = bulletMargin;
        // A 1200 px height gives 200 + 60 = 260.
        layoutParams.bottomMargin = (Globals.screenHeight / 6) + 60;

        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Clears the highest loaded indicator, then decrements the count. Returning false on an empty
     * magazine sends gunShot to the dry-fire branch.
     */
    private boolean removeLastBullet() {
        if (bulletOnMagazine == 0) {
            bulletOnMagazine = 0;
            return false;
        }
        ((ImageView) bulletsLayout.getChildAt(bulletOnMagazine - 1)).setImageResource(R.drawable.luska_off);
        --bulletOnMagazine;
        return true;
    }

    /**
     * The child index is bulletOnMagazine++ and it advances in step with i, so the indicators from
     * the current count up to the last one are lit, and the count ends at BULLETS_COUNT. Example:
     * 2 lights indices 2-5 and leaves 6.
     */
    private void resetBullets() {
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++)
            ((ImageView) bulletsLayout.getChildAt(bulletOnMagazine++)).setImageResource(R.drawable.luska_on);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_colt_python, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are found through the activity, so each id must resolve to this fragment's
        // view within the activity's whole hierarchy.
        pistol = getActivity().findViewById(R.id.colt_python_pistol);
        kurek = getActivity().findViewById(R.id.colt_python_kurek);
        spust = getActivity().findViewById(R.id.colt_python_spust);
        shot = getActivity().findViewById(R.id.colt_python_shot);
        beben = getActivity().findViewById(R.id.colt_python_beben);
        globalLayoutPistol = getActivity().findViewById(R.id.pistolGlobalLayout);
        gunNameTv = getActivity().findViewById(R.id.gunNameTv);
        shakeOrSwipe = getActivity().findViewById(R.id.swipeOrShake);
        bulletsLayout = getActivity().findViewById(R.id.colt_python_pociski);

        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        gunNameTv.setTypeface(Globals.myTypeface);
        // The name text is sized in raw pixels at 11.5% of screen height; for example, 1920 px
        // gives 220.8 px.
        gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight * 0.23f * 0.5f);
        // The hint image takes 0.6855 of screen height and 0.51 of screen width (457*0.0015 and
        // 340*0.0015).
        shakeOrSwipe.getLayoutParams().height =
                (int) (Globals.screenHeight * 457f * 0.0015f);
        shakeOrSwipe.getLayoutParams().width =
                (int) (Globals.screenWidth * 340f * 0.0015f);

        // The shake listener is only created here; it is registered with the accelerometer in
        // onResume and unregistered in onPause.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        layoutListener = new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                final float x = event.getX();

                float swipeCurrentX;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        swipeBeforeX = x;
                        // While the finger is held, the first automatic shot fires after 500 ms
                        // and the runnable reposts itself every 500 ms until it is removed.
                        handler.postDelayed(autoShooting = new Runnable() {
                            @Override
                            public void run() {
                                wasAutoShooting = true;
                                gunShot();
                                handler.postDelayed(this, 500);
                            }
                        }, 500);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        swipeCurrentX = event.getX();
                        float swipe = swipeCurrentX - swipeBeforeX;

                        // A reload needs a horizontal travel of 20% of screen width in either
                        // direction (216 px at 1080 px). Every further move event past the
                        // threshold calls reloadGun again, where the isPlaying check stops it from
                        // restarting.
                        if (swipe >= Globals.screenWidth * 0.2f || swipe <= -Globals.screenWidth * 0.2f) {
                            reloadGun();
                            handler.removeCallbacks(autoShooting);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken over by a parent ends automatic fire without a shot.
                        handler.removeCallbacks(autoShooting);
                        wasAutoShooting = false;
                        break;

                    // A release before any automatic shot counts as a tap: one shot, then touch is
                    // detached for 100 ms, so a quick second tap is ignored.
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(autoShooting);

                        if (!wasAutoShooting) {
                            gunShot();
                            globalLayoutPistol.setOnTouchListener(null);
                            handler.postDelayed(singleShotDelay = new Runnable() {
                                @Override
                                public void run() {
                                    globalLayoutPistol.setOnTouchListener(layoutListener);
                                }
                            }, 100);
                        }
                        wasAutoShooting = false;
                        break;


                }
                // Consuming every event keeps MOVE and UP coming to this listener for the whole
                // gesture.
                return true;
            }
        };
        globalLayoutPistol.setOnTouchListener(layoutListener);

        // reloadSoundPool releases any pool it already holds, so the call in onResume replaces the
        // one made here.
        reloadSoundPool();

        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

            @Override
            public void onShake() {
                reloadGun();
            }
        });

        if (soundsMediaPlayer != null) {
            soundsMediaPlayer.release();
        }
        // Created up front so reloadGun can call isPlaying on the first swipe.
        soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.colt_python_reload);
    }

    /**
     * The trigger and hammer animations run on every pull, even with an empty magazine. Only the
     * branch below tells a real shot from a dry fire.
     */
    public void gunShot() {

        Animation gunShotButtonAnimation = new TranslateAnimation(0, -Globals.screenWidth * 0.05f, 0, 0);
        gunShotButtonAnimation.setDuration(100);
        spust.startAnimation(gunShotButtonAnimation);

        // The hammer swings from -15 degrees back to rest, pivoting at 90% of its width and
        // height.
        Animation kurekAnimation = new RotateAnimation(-15, 0,

                RotateAnimation.RELATIVE_TO_SELF, 0.9f,
                RotateAnimation.RELATIVE_TO_SELF, 0.9f);
        kurekAnimation.setDuration(100);
        kurek.startAnimation(kurekAnimation);

        if (removeLastBullet()) {
            shot.setVisibility(View.VISIBLE);
            // The muzzle flash stays visible for only 30 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shot.setVisibility(View.INVISIBLE);
                }
            }, 30);


            Animation animation = new TranslateAnimation(0, -Globals.screenWidth * 0.05f, 0, 0);
            animation.setDuration(300);

            Animation rotateAnimation = new RotateAnimation(-2, 0, RotateAnimation.RELATIVE_TO_SELF, 0.1f, RotateAnimation.RELATIVE_TO_SELF, 0.9f);
            rotateAnimation.setDuration(300);

            final AnimationDrawable frameAnimation = (AnimationDrawable) beben.getBackground();

            // Stopping before starting restarts the drum from its first frame, and one-shot mode
            // plays a single turn per shot.
            frameAnimation.stop();
            frameAnimation.setOneShot(true);
            frameAnimation.start();

            // false lets each recoil part keep its own interpolator: a 5%-of-screen-width kick to
            // the left plus a 2-degree tilt, both over 300 ms.
            AnimationSet gunAnimation = new AnimationSet(false);
            gunAnimation.addAnimation(animation);
            gunAnimation.addAnimation(rotateAnimation);

            globalLayoutPistol.startAnimation(gunAnimation);

            if (Globals.vibration)
                vibrator.vibrate(60);
            soundPool.play(soundShot, 1, 1, 1, 0, 1f);

        } else {
            // The pending hide is cancelled first, so repeated dry fires keep the hint visible for
            // a full second after the latest one.
            handler.removeCallbacks(textShow);
            shakeOrSwipe.setVisibility(View.VISIBLE);
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);

            shakeOrSwipe.startAnimation(shake);
            handler.postDelayed(textShow = new Runnable() {
                @Override
                public void run() {
                    shakeOrSwipe.setVisibility(View.INVISIBLE);
                }
            }, 1000);

            soundPool.play(noAmmoSound, 1, 1, 1, 0, 1f);
        }
    }

    private void reloadGun() {
        try {
            // The drum loops (one-shot off) for the whole reload; the completion callback stops
            // it.
            final AnimationDrawable frameAnimation = (AnimationDrawable) beben.getBackground();
            // While the reload sound is still playing, a repeated swipe or shake does not restart
            // the reload; touch is detached so the gun cannot fire mid-reload, and automatic fire
            // ends here, as its release won't arrive.
            if (!soundsMediaPlayer.isPlaying()) {
                globalLayoutPistol.setOnTouchListener(null);
                handler.removeCallbacks(autoShooting);
                wasAutoShooting = false;

                frameAnimation.stop();
                frameAnimation.setOneShot(false);
                frameAnimation.start();

                // The player is released and recreated on each reload, so the sound always starts
                // from the beginning.
                soundsMediaPlayer.release();
                soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.colt_python_reload);
                soundsMediaPlayer.start();
            }
            // The listener is set on every call, including calls during playback, so the latest
            // reload's callback refills the magazine, stops the drum and reattaches touch when the
            // sound ends.
            soundsMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetBullets();
                    frameAnimation.stop();
                    globalLayoutPistol.setOnTouchListener(layoutListener);
                }
            });
        } catch (IllegalStateException e) {
            // IllegalStateException from a MediaPlayer call made in the wrong state is logged, and
            // the reload attempt is dropped.
            e.printStackTrace();
        }
    }

    public void reloadSoundPool() {
        // Up to 10 simultaneous streams on the music stream; it is recreated on every resume
        // because onStop releases it. A pool still held is released first.
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool,
                                       int sampleId, int status) {
            }
        });
        // The returned sample ids are what gunShot passes to play.
        soundShot = soundPool.load(getActivity(), R.raw.colt_python_shot, 1);
        noAmmoSound = soundPool.load(getActivity(), R.raw.colt_python_noammo, 1);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops shake callbacks while the fragment is not in the foreground; onResume registers
        // the listener again.
        mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    public void onStop() {
        super.onStop();


        // The image views drop their bitmaps before recycle, so no recycled bitmap is drawn.
        pistol.setImageBitmap(null);
        kurek.setImageBitmap(null);
        spust.setImageBitmap(null);

        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }

        soundPool.release();

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("colt_python_bullets", bulletOnMagazine);
        // commit writes synchronously, so the count is stored before the fragment goes further
        // down its lifecycle.
        editor.commit();

        // Pending auto-fire and debounce runnables are cancelled, so none runs while the fragment
        // is stopped.
        removeCallbacksAndMessages();

        shakeOrSwipe.setVisibility(View.INVISIBLE);
    }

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

        // A first launch with nothing stored starts with a full magazine.
        bulletOnMagazine = sharedpreferences.getInt("colt_python_bullets", BULLETS_COUNT);
        // Called after the count is restored, so the invalidateBullets call inside the posted
        // runnable shows the saved count.
        setUpScreen();
        reloadSoundPool();
    }
}
