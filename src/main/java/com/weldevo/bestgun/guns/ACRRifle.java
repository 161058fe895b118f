/*
 * A fragment that draws a rifle image scaled to fit its layout, fires when touched and reloads on
 * a sideways swipe or a shake. onResume restores the bullet count and magazine flag from shared
 * preferences, then setUpScreen sizes the image and its parts, and reloadSoundPool loads the
 * sounds; onStop saves both values back and frees bitmaps and sounds. Pressing starts a runnable
 * on the shared handler that fires every 75 ms after a 200 ms delay, and a release before then
 * fires a single shot. gunShot spends a bullet through removeLastBullet, or shows the reload
 * prompt when the magazine is empty. reloadGun detaches touch input until the reload sound
 * completes, then refills the magazine.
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

public class ACRRifle extends Fragment {

    private RelativeLayout globalLayoutPistol;
    private ImageView pistol;
    private ImageView spust;
    private ImageView magazynek;
    private ImageView shakeOrSwipe;
    private ImageView shot;
    private LinearLayout bulletsLayout;
    private Runnable textShow;

    /**
     * Holds the drawable's intrinsic size at first and, after setUpScreen scales it, the displayed
     * size.
     */
    float bitmapWidth;
    float bitmapHeight;
    /**
     * Scale from source-image pixels to screen pixels; every part's size and margin is a
     * source-pixel value multiplied by it.
     */
    float ratio = 0.0f;
    /**
     * Stays 0 until the layout is first measured, and setUpScreen uses that to compute the scaling
     * only once.
     */
    float layoutHeight;
    float layoutWidth;
    private Bitmap bmp;

    private View.OnTouchListener layoutListener;
    /**
     * X position at touch down, from which a swipe distance is measured.
     */
    private float swipeBeforeX = 0.0f;
    /**
     * Both the number of indicator views and the capacity of a full magazine.
     */
    public static final int BULLETS_COUNT = 30;
    /**
     * Ranges from 0 to BULLETS_COUNT; indicator views with an index below it are shown as loaded.
     */
    private int bulletOnMagazine = 0;

    private Runnable autoShooting;
    /**
     * Set by the automatic-fire runnable, so that the release knows a shot was already fired and
     * adds none.
     */
    private boolean wasAutoShooting = false;
    public Handler handler = new Handler();

    /**
     * Static, so one instance outlives this fragment; each new player is created only after the
     * old one is released.
     */
    private static MediaPlayer soundsMediaPlayer;
    private SoundPool soundPool;
    private int soundShot;
    private int noAmmoSound;
    public Vibrator vibrator;

    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;

    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "bullets";


    /**
     * True while the magazine view is shown; it is cleared when the empty magazine drops and set
     * again when a reload completes.
     */
    private boolean wasReloaded = true;

    /**
     * Size and position of each spawned obslugaLusek view, computed in setUpScreen from ratio.
     */
    private int luskaWidth;
    private int luskaHeight;
    private int luskaLeftMargin;
    private int luskaTopMargin;





    private void setUpScreen() {
        // Posted so that it runs after the layout is measured, since the measured sizes read below
        // are 0 before that.
        globalLayoutPistol.post(() -> {
            // The container is resized to the image further down, so measuring it again on a later
            // resume would shrink the result; this guard keeps the first result.
            if (layoutHeight == 0.0f) {
                layoutHeight = globalLayoutPistol.getMeasuredHeight() * 0.8f;
                layoutWidth = globalLayoutPistol.getMeasuredWidth() * 0.8f;

                bitmapWidth = getResources().getDrawable(R.drawable.acr_rifle_pistol).getIntrinsicWidth();
                bitmapHeight = getResources().getDrawable(R.drawable.acr_rifle_pistol).getIntrinsicHeight();

                // Fits the image inside 80% of the layout by its tighter dimension. Example: a
                // layout of 800x400 (aspect 2) and an image of 2000x600 (aspect 3.33) gives 2 <=
                // 3.33, so ratio = 0.4 and the image becomes 800x240.
                if (layoutWidth / layoutHeight <= bitmapWidth / bitmapHeight) {
                    ratio = layoutWidth / bitmapWidth;
                    bitmapWidth = layoutWidth;
                    bitmapHeight = bitmapHeight * ratio;
                } else {
                    ratio = layoutHeight / bitmapHeight;
                    bitmapHeight = layoutHeight;
                    bitmapWidth = bitmapWidth * ratio;
                }
            }

            // Decodes at the displayed size rather than the full source size.
            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.acr_rifle_pistol, (int) bitmapWidth, (int) bitmapHeight);
            pistol.setImageBitmap(bmp);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            pistol.setLayoutParams(params);

            // With ratio 0.4, the left margin of 645 source pixels becomes 258 screen pixels.
            luskaWidth = (int) (ratio * 61f);
            luskaHeight = (int) (ratio * 26f);
            luskaLeftMargin = (int) (ratio * 645f);
            luskaTopMargin = (int) (ratio * 92f);

            // The container shrinks to the image, so the margins of the parts below count from the
            // image's top-left corner.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            globalLayoutPistol.setLayoutParams(params1);

            float spust_width = ratio * 37;
            float spust_height = ratio * 45;
            float spust_leftMargin = ratio * 529;
            float spust_topMargin = ratio * 189;
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) spust_width, (int) spust_height);
            params2.leftMargin = (int) spust_leftMargin;
            params2.topMargin = (int) spust_topMargin;
            spust.setLayoutParams(params2);
            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.acr_rifle_spust, (int) spust_width, (int) spust_height);
            spust.setImageBitmap(bmp);

            float magazyn_width = ratio * 144;
            float magazyn_height = ratio * 220;
            float magazyn_leftMargin = ratio * 639;
            float magazyn_topMargin = ratio * 223;
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) magazyn_width, (int) magazyn_height);
            params3.leftMargin = (int) magazyn_leftMargin;
            params3.topMargin = (int) magazyn_topMargin;
            magazynek.setLayoutParams(params3);
            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.acr_rifle_magazynek, (int) magazyn_width, (int) magazyn_height);
            magazynek.setImageBitmap(bmp);

            float shot_height = ratio * 104;
            float shot_width = ratio * 167;
            float shot_leftMargin = ratio * 1535;
            float shot_topMargin = ratio * 55;
            // Reuses the layout params from the inflated layout, so any rules set there are kept
            // and only the size and margins change.
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) shot.getLayoutParams();
            params4.width = (int) shot_width;
            params4.height = (int) shot_height;
            params4.leftMargin = (int) shot_leftMargin;
            params4.topMargin = (int) shot_topMargin;
            shot.setLayoutParams(params4);


            // Runs on each resume; setupBullets adds views only once, and invalidateBullets
            // repaints them from the restored count.
            setupBullets();
            invalidateBullets();
        });

    }

    /**
     * Creates the views only when the layout is empty, so repeated setUpScreen calls don't add
     * duplicates.
     */
    private void setupBullets() {
        if (bulletsLayout.getChildCount() == 0) {
            for (int i = 0; i < BULLETS_COUNT; i++) {
                ImageView imageView = getBulletImageView();
                bulletsLayout.addView(imageView);
            }
        }
    }

    /**
     * Example: with 12 bullets, indices 0 to 11 show as loaded and 12 to 29 as empty.
     */
    private void invalidateBullets() {
        for (int i = 0; i < bulletOnMagazine; i++) {
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.pocisk_on);
        }
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.pocisk_off);
        }
    }


    /**
     * Sized from the screen width: a width of 1920 gives bullets 43 px wide and 129 px tall, 7 px
     * apart.
     */
    private ImageView getBulletImageView() {
        int bulletWidth = (int) (Globals.screenWidth * 0.0225f);
        int leftMarginGlue = bulletWidth / 6;

        int bulletHeight = bulletWidth * 6 / 2;

        ImageView pocisk = new ImageView(getActivity());
        pocisk.setScaleType(ImageView.ScaleType.FIT_END);
        RelativeLayout.LayoutParams bulletParams = new RelativeLayout.LayoutParams(bulletWidth, bulletHeight);
        bulletParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bulletParams.leftMargin = leftMarginGlue;

        bulletParams.bottomMargin = Globals.screenHeight / 6 + 10 * 6;
        pocisk.setLayoutParams(bulletParams);
        return pocisk;
    }

    /**
     * Returns whether a shot can be fired; on success it turns off the highest loaded index and
     * then lowers the count.
     */
    private boolean removeLastBullet() {
        if (bulletOnMagazine == 0) {
            bulletOnMagazine = 0;
            return false;
        } else {
            ((ImageView) bulletsLayout.getChildAt(bulletOnMagazine - 1)).setImageResource(R.drawable.pocisk_off);
            bulletOnMagazine--;
            return true;
        }
    }

    /**
     * Fills from the first empty index to the end; it reads the child at bulletOnMagazine before
     * raising it, so every empty slot gets lit in turn.
     */
    private void resetBullets() {
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ImageView bullet = (ImageView) bulletsLayout.getChildAt(bulletOnMagazine);
            bulletOnMagazine++;
            bullet.setImageResource(R.drawable.pocisk_on);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acr_rifle, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Views are looked up through the activity, so these ids must exist in its current view
        // tree.
        pistol = getActivity().findViewById(R.id.acr_rifle_pistol);
        spust = getActivity().findViewById(R.id.acr_rifle_spust);
        magazynek = getActivity().findViewById(R.id.acr_rifle_magazynek);
        globalLayoutPistol = getActivity().findViewById(R.id.pistolGlobalLayout);
        shot = getActivity().findViewById(R.id.acr_rifle_shot);
        TextView name = getActivity().findViewById(R.id.gunNameTv);
        shakeOrSwipe = getActivity().findViewById(R.id.swipeOrShake);
        bulletsLayout = getActivity().findViewById(R.id.acr_rifle_pociski);

        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        name.setTypeface(Globals.myTypeface);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight * 0.23f * 0.5f);

        // set shake or swipe width/height
        int swipeHeight = (int) (Globals.screenHeight * 457f * 0.0015f);
        int swipeWidth = (int) (Globals.screenWidth * 340f * 0.0015f);
        shakeOrSwipe.getLayoutParams().height = swipeHeight;
        shakeOrSwipe.getLayoutParams().width = swipeWidth;

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Stored in a field so that reloadGun can detach it and the reload completion can attach
        // it again.
        layoutListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                int action = event.getAction();
                float event_x = event.getX();
                // The trigger moves 1% of the screen width: animation1 pulls it back and
                // animation2 returns it, and fill-after holds each end position.
                float dx = 0.01f;
                TranslateAnimation animation1 = new TranslateAnimation(0f, -Globals.screenWidth * dx, 0.0f, 0.0f);
                animation1.setDuration(200L);
                animation1.setFillAfter(true);
                TranslateAnimation animation2 = new TranslateAnimation(-Globals.screenWidth * dx, 0f, 0.0f, 0.0f);
                animation2.setDuration(200L);
                animation2.setFillAfter(true);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        swipeBeforeX = event_x;
                        spust.startAnimation(animation1);
                        // The runnable reposts itself every 75 ms. The field keeps the latest
                        // instance, so the removeCallbacks calls stop the chain.
                        handler.postDelayed(autoShooting = new Runnable() {

                            @Override
                            public void run() {
                                wasAutoShooting = true;
                                gunShot();
                                handler.postDelayed(this, 75);
                            }
                        }, 200);
                        break;
                    case MotionEvent.ACTION_UP:
                        spust.startAnimation(animation2);
                        handler.removeCallbacks(autoShooting);
                        // A press shorter than 200 ms ends before the runnable ever runs, so the
                        // single shot is fired here.
                        if (!wasAutoShooting) {
                            gunShot();
                        }
                        wasAutoShooting = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken over by a parent ends automatic fire without a shot.
                        handler.removeCallbacks(autoShooting);
                        wasAutoShooting = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dif = event.getX() - swipeBeforeX;
                        // A swipe of 20% of the screen width in either direction from the
                        // touch-down point reloads; on a screen 1080 px wide, that is 216 px.
                        if (dif >= Globals.screenWidth * 0.20f || dif <= -Globals.screenWidth * 0.20f) {
                            reloadGun();
                            spust.startAnimation(animation2);
                            // Stops automatic fire even when reloadGun skipped its own cleanup
                            // because a reload was already playing.
                            handler.removeCallbacks(autoShooting);
                        }
                        break;
                }
                return true;
            }
        };
        globalLayoutPistol.setOnTouchListener(layoutListener);

        // A shake reloads in the same way as a swipe.
        mSensorListener.setOnShakeListener(() -> {
            reloadGun();
        });

        // Releases a player left by an earlier instance before making a new one.
        if (soundsMediaPlayer != null) {
            soundsMediaPlayer.release();
        }
        soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.acr_rifle_reload);
    }

    /**
     * Called both by a single tap and by each automatic-fire tick.
     */
    public void gunShot() {
        if (removeLastBullet()) {
            shot.setVisibility(View.VISIBLE);
            // The muzzle flash stays visible for 30 ms.
            handler.postDelayed(() -> {
                shot.setVisibility(View.INVISIBLE);
            }, 30);
            final TranslateAnimation animation1 = new TranslateAnimation(0.0f, -Globals.screenWidth * 0.02f, 0.0f, 0.0f);
            animation1.setDuration(100);
            // A kick of one degree about a point near the image's lower-left corner, played
            // together with the 2% backward shift.
            final RotateAnimation animation2 = new RotateAnimation(-1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.9f);
            animation2.setDuration(100);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animation1);
            animationSet.addAnimation(animation2);
            globalLayoutPistol.startAnimation(animationSet);
            obslugaLusek();
            if (Globals.vibration) {
                vibrator.vibrate(100);
            }
            soundPool.play(soundShot, 1f, 1f, 1, 0, 1f);
        } else {
            // Cancels a pending hide, so repeated empty shots keep the prompt on screen until one
            // second after the last of them.
            handler.removeCallbacks(textShow);
            shakeOrSwipe.setVisibility(View.VISIBLE);
            magazineAnimation();
            Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);
            shakeOrSwipe.startAnimation(shakeAnimation);
            textShow = () -> {
                shakeOrSwipe.setVisibility(View.INVISIBLE);
            };
            handler.postDelayed(textShow, 1000);
            soundPool.play(noAmmoSound, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * Drops the magazine once per emptying, because wasReloaded stays false until a reload
     * completes.
     */
    private void magazineAnimation() {
        if (wasReloaded) {
            magazynek.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.magazynek_from_center_to_bot);
            magazynek.setAnimation(animation);
            wasReloaded = false;
        }
    }

    private void reloadGun() {
        try {
            // While the reload sound is already playing, another swipe or shake doesn't restart it
            // and only replaces the completion listener below.
            if (!soundsMediaPlayer.isPlaying()) {
                // Touch input is detached so that no shots fire while reloading. The completion
                // listener attaches it again. Automatic fire ends here, as its release won't arrive.
                globalLayoutPistol.setOnTouchListener(null);
                handler.removeCallbacks(autoShooting);
                wasAutoShooting = false;
                // A fresh player is created for each reload, so the sound always starts from its
                // beginning.
                soundsMediaPlayer.release();
                soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.acr_rifle_reload);
                soundsMediaPlayer.start();
                magazynek.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.magazynek_from_bot_to_center);
                magazynek.setAnimation(animation);
            }
            // Set on every call and replaces the previous listener; on completion the magazine is
            // refilled, marked as shown, and touch input comes back.
            soundsMediaPlayer.setOnCompletionListener((MediaPlayer player) -> {
                resetBullets();
                wasReloaded = true;
                globalLayoutPistol.setOnTouchListener(layoutListener);
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void reloadSoundPool() {
        // Created on every resume and released in onStop, or here after a resume without a stop.
        // It allows up to 10 overlapping streams for rapid fire.
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {

        });
        // The returned ids are what play() takes; loading runs in the background, so a play before
        // it finishes can be silent.
        soundShot = soundPool.load(getActivity(), R.raw.acr_rifle_shot, 1);
        noAmmoSound = soundPool.load(getActivity(), R.raw.acr_rifle_noammo, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so shakes are heard only while the fragment is
        // resumed.
        mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The views are cleared first so that none of them keeps drawing a bitmap after it is
        // recycled.
        pistol.setImageBitmap(null);
        spust.setImageBitmap(null);
        magazynek.setImageBitmap(null);
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        soundPool.release();
        // Saved under the same keys that onResume reads back.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("acr_rifle_bullets", bulletOnMagazine);
        editor.putBoolean("acr_rifle_magazine", wasReloaded);
        editor.apply();
        removeCallbacksAndMessages();
        shakeOrSwipe.setVisibility(View.INVISIBLE);
    }

    private void removeCallbacksAndMessages() {
        // Removes a pending automatic-fire runnable, so it stops firing once the screen stops.
        handler.removeCallbacks(autoShooting);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        // With nothing saved yet, the magazine starts full and shown.
        bulletOnMagazine = sharedpreferences.getInt("acr_rifle_bullets", BULLETS_COUNT);
        wasReloaded = sharedpreferences.getBoolean("acr_rifle_magazine", true);
        // Keeps the magazine hidden if it had dropped before the fragment stopped.
        if (!wasReloaded) {
            magazynek.setVisibility(View.GONE);
        }
        // The count is restored first, because setUpScreen ends by painting the indicators from
        // it.
        setUpScreen();
        reloadSoundPool();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void obslugaLusek() {
        // Spawns one view per shot at the position set in setUpScreen, tilted by a random -50 to
        // 49 degrees on each axis.
        final Random random = new Random();
        ImageView luska = new ImageView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(luskaWidth, luskaHeight);
        params.leftMargin = luskaLeftMargin;
        params.topMargin = luskaTopMargin;
        luska.setLayoutParams(params);
        luska.setImageResource(R.drawable.ak_luska);
        luska.setRotationX(random.nextInt(100) - 50);
        luska.setRotationY(random.nextInt(100) - 50);
        RelativeLayout container = getActivity().findViewById(R.id.luskiLayout);
        int luskaCount = container.getChildCount();
        // Removes the oldest view when more than two exist, so at most three stay in the container
        // at once.
        if (luskaCount > 2) {
            container.removeViewAt(0);
        }
        container.addView(luska);

        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator((float x) -> 0.0f);
        // The duration is a random 50 to 199 ms, and the repeat count fills about 1500 ms: for
        // example, 120 ms gives 12 repeats.
        rotateAnimation.setDuration(random.nextInt(150) + 50);
        rotateAnimation.setRepeatCount((int) (1500 / rotateAnimation.getDuration()));
        set.addAnimation(rotateAnimation);
        // Moves the view right by 10% to 60% of the parent's width and down by 100% to 200% of its
        // height, speeding up over 1500 ms, and fill-after leaves it at the end point.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.1f + random.nextFloat() / 2, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f + random.nextFloat());
        translateAnimation.setDuration(1500);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(translateAnimation);
        set.setFillAfter(true);
        luska.startAnimation(set);
    }


}
