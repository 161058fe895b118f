/*
 * Shows a rifle whose trigger, magazine, muzzle flash and a row of 30 round icons are sized to the
 * screen and driven by touch. Pressing the gun layout fires one shot on release, or automatic fire
 * every 75 ms once held for 200 ms. A horizontal swipe of 20% of the screen width, or a shake,
 * reloads the gun. Each shot removes a round, flashes, recoils, ejects a casing and plays a
 * SoundPool sample. onActivityCreated must run before onResume, since onResume uses its views,
 * preferences and sensor objects. The round count and magazine state are saved in onStop and
 * restored in onResume.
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

public class SIG_516 extends Fragment {

    /**
     * Preferences file holding the keys sig516_bullets and sig516_magazine, written in onStop and
     * read in onResume.
     */
    public static final String MyPREFERENCES = "bullets";
    /**
     * Magazine capacity, and also the number of round icons built into bulletsLayout.
     */
    public static final int BULLETS_COUNT = 30;
    public static final int GUN_VIEWS_COUNT = BULLETS_COUNT;
    /**
     * Runs the automatic-fire loop, the 30 ms flash hide and the 1 s hint hide on the thread that
     * created the fragment.
     */
    public Handler handler = new Handler();
    SharedPreferences sharedpreferences;
    private SoundPool soundPool;
    public Vibrator vibrator;
    private int soundShot;
    private Bitmap bmp;
    private ImageView pistol, spust, magazynek, shakeOrSwipe, shot;
    private TextView gunNameTv;
    private RelativeLayout globalLayoutPistol;
    private SensorManager sensorMgr;
    private ShakeEventListener mSensorListener;
    /**
     * autoShooting and textShow are assigned at the moment they are posted, so later
     * removeCallbacks calls can cancel exactly those runnables.
     */
    private Runnable autoShooting, singleShotDelay, shotVisibility, reloadAnimation, textShow;
    private View.OnTouchListener layoutListener;
    private static MediaPlayer soundsMediaPlayer;
    private int noAmmoSound;
    /**
     * bitmapWidth and bitmapHeight first hold the drawable's intrinsic size, then its scaled
     * on-screen size, which later resumes reuse.
     */
    float bitmapWidth, bitmapHeight, layoutWidth, layoutHeight;
    /**
     * Scale from drawable pixels to screen pixels. Every part offset below is multiplied by it,
     * and it stays 0 until the first layout pass.
     */
    float ratio = 0; // PRZY RESIZACJI

    /**
     * swipeBeforeX is the X position at ACTION_DOWN, the origin for measuring a reload swipe.
     */
    private float pistolWidth = 0, swipeBeforeX = 0;
    /**
     * bulletOnMagazine runs from 0 to 30 and is also the index of the first unlit icon. The luska
     * fields are the scaled size and start offset of ejected casings.
     */
    private int bulletOnMagazine = 0, luskaWidth, luskaHeight, luskaLeftMargin,
            luskaTopMargin;

    /**
     * wasAutoShooting stops the release from adding a single shot after automatic fire.
     * wasReloaded limits the magazine drop-out to the first empty trigger pull.
     */
    private boolean wasAutoShooting = false, wasReloaded = true;

    private LinearLayout bulletsLayout;

    private void setUpScreen() {
        resizeGraphics();
    }

    private void resizeGraphics() {
        // The work is posted so it runs after layout, when getMeasuredWidth and getMeasuredHeight
        // return real sizes.
        globalLayoutPistol.post(() -> {

            RelativeLayout.LayoutParams pistolLayoutParams;

            // the scale is computed only once, from the first measured layout
            if (layoutHeight == 0) {

                // The gun takes at most 80% of the measured layout in each direction.
                layoutHeight = globalLayoutPistol.getMeasuredHeight() * 0.8f;
                layoutWidth = globalLayoutPistol.getMeasuredWidth() * 0.8f;
                pistolWidth = layoutWidth;

                bitmapWidth = getResources().getDrawable(R.drawable.sig_516_pistol).getIntrinsicWidth();
                bitmapHeight = getResources().getDrawable(R.drawable.sig_516_pistol).getIntrinsicHeight();

                // Aspect fit. With an 800x400 area (aspect 2) and a 1800x600 drawable (aspect 3),
                // width limits, so ratio is about 0.444 and the size becomes 800x267. A wider area
                // would let the height limit instead.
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

            // bmp is reassigned twice below, for the trigger and then the magazine, so it ends up
            // holding the magazine bitmap.
            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.sig_516_pistol,
                    (int) bitmapWidth, (int) bitmapHeight);
            pistol.setImageBitmap(bmp);

            pistolLayoutParams = new RelativeLayout.LayoutParams((int) bitmapWidth,
                    (int) bitmapHeight);
            pistolLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            pistol.setLayoutParams(pistolLayoutParams);

            // Casing offsets are drawable coordinates. For example, ratio 0.5 gives a 30x13 casing
            // at left 324, top 30.
            luskaWidth = (int) (61 * ratio);
            luskaHeight = (int) (26 * ratio);
            luskaLeftMargin = (int) (649 * ratio);
            luskaTopMargin = (int) (60 * ratio);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) bitmapWidth, (int) bitmapHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The layout shrinks to the scaled gun's bounds. A later measurement would see this
            // smaller size, which is why the scale is computed only while layoutHeight is still 0.
            globalLayoutPistol.setLayoutParams(layoutParams);

            // SPUST
            int spustWidth = (int) (25 * ratio);
            int spustHeight = (int) (48 * ratio);
            int spustLeftMargin = (int) (533 * ratio);
            int spustTopMargin = (int) (151 * ratio);

            pistolLayoutParams = new RelativeLayout.LayoutParams(spustWidth,
                    spustHeight);// 25,48

            pistolLayoutParams.leftMargin = spustLeftMargin;
            pistolLayoutParams.topMargin = spustTopMargin;

            spust.setLayoutParams(pistolLayoutParams);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.sig_516_spust,
                    spustWidth, spustHeight);
            spust.setImageBitmap(bmp);

            //MAGAZYNEK
            int magazynekWidth = (int) (138 * ratio);
            int magazynekHeight = (int) (216 * ratio);
            int magazynekLeftMargin = (int) (619 * ratio);
            int magazynekTopMargin = (int) (189 * ratio);

            pistolLayoutParams = new RelativeLayout.LayoutParams(magazynekWidth,
                    magazynekHeight);

            pistolLayoutParams.leftMargin = magazynekLeftMargin;
            pistolLayoutParams.topMargin = magazynekTopMargin;

            magazynek.setLayoutParams(pistolLayoutParams);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.sig_516_magazynek,
                    magazynekWidth, magazynekHeight);
            magazynek.setImageBitmap(bmp);

            // SHOT
            int shotWidth = (int) (151 * ratio);
            int shotHeight = (int) (94 * ratio);
            int shotLeftMargin = (int) (1531 * ratio);
            int shotTopMargin = (int) (12 * ratio);

            // The flash keeps the layout params from its XML, including its rules, and only its
            // size and margins change. The cast requires its parent to be a RelativeLayout.
            pistolLayoutParams = (RelativeLayout.LayoutParams) shot.getLayoutParams();

            pistolLayoutParams.width = shotWidth;
            pistolLayoutParams.height = shotHeight;
            pistolLayoutParams.leftMargin = shotLeftMargin;
            pistolLayoutParams.topMargin = shotTopMargin;

            shot.setLayoutParams(pistolLayoutParams);

            // Icons must exist before invalidateBullets indexes bulletsLayout's children.
            setupBullets();
            invalidateBullets();
        });
    }

    private void setupBullets() {
        // Icons are built only when the row is empty, so repeated resumes reuse the same 30 views.
        if (bulletsLayout.getChildCount() == 0) {
            for (int i = 0; i < BULLETS_COUNT; i++) {
                ImageView imageView = getBulletImageView();
                bulletsLayout.addView(imageView);
            }
        }
    }

    private void invalidateBullets() {
        // With 12 rounds, icons 0 to 11 show pocisk_on and icons 12 to 29 show pocisk_off.
        for (int i = 0; i < bulletOnMagazine; i++) {
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.pocisk_on);
        }
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.pocisk_off);
        }
    }

    private ImageView getBulletImageView() {
        // Icon width is 2.2% of the screen width. A 1080 px screen gives width 23, spacing 3
        // (23/7) and height 69 (6*23/2).
        int width = (int) (Globals.screenWidth * 0.022f);
        int horizontalDistance = width / 7;
        int height = 6 * width / 2;
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_END);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.leftMargin = horizontalDistance;
        layoutParams.bottomMargin = Globals.screenHeight / 6 + 60;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private boolean removeLastBullet() {
        // An empty magazine returns false, which sends gunShot to the empty-click branch.
        if (bulletOnMagazine == 0) {
            bulletOnMagazine = 0;
            return false;
        } else {
            ((ImageView) bulletsLayout.getChildAt(bulletOnMagazine - 1)).setImageResource(R.drawable.pocisk_off);
            bulletOnMagazine = bulletOnMagazine - 1;
            return true;
        }
    }

    private void resetBullets() {
        // i and bulletOnMagazine advance together, so every icon from the first unlit one to 29
        // lights up and the count ends at 30. For example, 5 rounds lights icons 5 to 29.
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ((ImageView) bulletsLayout.getChildAt(bulletOnMagazine++)).setImageResource(R.drawable.pocisk_on);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sig_516, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up on the activity, so they must be in its hierarchy by the time this
        // callback runs.
        pistol = getActivity().findViewById(R.id.sig_516_pistol);
        spust = getActivity().findViewById(R.id.sig_516_spust);
        magazynek = getActivity().findViewById(R.id.sig_516_magazynek);
        globalLayoutPistol = getActivity().findViewById(R.id.pistolGlobalLayout);
        shot = getActivity().findViewById(R.id.sig_516_shot);
        gunNameTv = getActivity().findViewById(R.id.gunNameTv);
        shakeOrSwipe = getActivity().findViewById(R.id.swipeOrShake);
        bulletsLayout = getActivity().findViewById(R.id.sig_516_pociski);

        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        gunNameTv.setTypeface(Globals.myTypeface);
        // Text size in pixels is 11.5% of the screen height.
        gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight * 0.23f * 0.5f);
        // The hint is about 69% of the screen height (457*0.0015) and 51% of the screen width
        // (340*0.0015).
        shakeOrSwipe.getLayoutParams().height = (int) (Globals.screenHeight * 457 * 0.0015f);
        shakeOrSwipe.getLayoutParams().width = (int) (Globals.screenWidth * 340 * 0.0015f);

        sensorMgr = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        layoutListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // The action is not masked, so secondary-pointer events carry other codes and fall
                // through to default.
                int action = motionEvent.getAction();
                float actionX = motionEvent.getX();
                // The trigger slides 1% of screen width left. fillAfter holds it pressed until
                // spustAnimationReverse returns it.
                TranslateAnimation spustAnimation = new TranslateAnimation(0,
                        -Globals.screenWidth * 0.01f, 0, 0);
                spustAnimation.setDuration(200);
                spustAnimation.setFillAfter(true);

                TranslateAnimation spustAnimationReverse = new TranslateAnimation(
                        -Globals.screenWidth * 0.01f, 0, 0, 0);
                spustAnimationReverse.setDuration(200);
                spustAnimationReverse.setFillAfter(true);

                float swipeTotalDistance;

                switch (action) {

                    case MotionEvent.ACTION_DOWN:

                        swipeBeforeX = actionX;
                        spust.startAnimation(spustAnimation);

                        // The first automatic shot comes 200 ms after the press. The runnable then
                        // reposts itself every 75 ms until removed. A tap shorter than 200 ms
                        // never runs it.
                        handler.postDelayed(autoShooting = new Runnable() {

                            @Override
                            public void run() {
                                wasAutoShooting = true;
                                gunShot();
                                handler.postDelayed(this, 75);
                            }
                        }, 200);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Either direction counts as a swipe. On a 1080 px wide screen, a move of
                        // 216 px or more from the press point reloads.
                        swipeTotalDistance = motionEvent.getX() - swipeBeforeX;
                        if ((swipeTotalDistance >= Globals.screenWidth * 0.2f)
                                || (swipeTotalDistance <= -Globals.screenWidth * 0.2f)) {
                            reloadGun();
                            spust.startAnimation(spustAnimationReverse);
                            handler.removeCallbacks(autoShooting);
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        spust.startAnimation(spustAnimationReverse);
                        handler.removeCallbacks(autoShooting);

                        // A quick tap fires exactly one shot here. After a hold, the shots already
                        // came from autoShooting.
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

                    default:
                        break;
                }
                // Consuming ACTION_DOWN is what keeps MOVE, UP and CANCEL coming to this listener.
                return true;
            }
        };
        globalLayoutPistol.setOnTouchListener(layoutListener);
        // The shake callback goes straight to reloadGun, the same path as a swipe.
        mSensorListener.setOnShakeListener(this::reloadGun);

        // The player is static, so it is shared by every instance of this fragment, and the one
        // it replaces is released.
        if (soundsMediaPlayer != null) {
            soundsMediaPlayer.release();
        }
        soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.sig_516_reload);
    }

    public void gunShot() {

        if (removeLastBullet()) {

            shot.setVisibility(View.VISIBLE);
            // The muzzle flash stays visible for 30 ms per shot.
            handler.postDelayed(() -> shot.setVisibility(View.INVISIBLE), 30);

            TranslateAnimation shotAnimation0 = new TranslateAnimation(0, -Globals.screenWidth * 0.02f, 0, 0);
            shotAnimation0.setDuration(100);

            // A 1-degree kick pivoting near the lower-left of the layout (10% across, 90% down),
            // together with a 2%-of-width slide back, makes the recoil.
            RotateAnimation shotAnimation1 = new RotateAnimation(-1, 0, RotateAnimation.RELATIVE_TO_SELF, 0.1f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.9f);
            shotAnimation1.setDuration(100);

            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(shotAnimation0);
            animationSet.addAnimation(shotAnimation1);
            globalLayoutPistol.startAnimation(animationSet);

            obslugaLusek();

            if (Globals.vibration) {
                vibrator.vibrate(100);
            }

            // The arguments are full volume on both channels, priority 1, no loop and normal rate.
            soundPool.play(soundShot, 1, 1, 1, 0, 1);
        } else {

            // The pending hide is cancelled, so repeated empty pulls keep the hint up for a full
            // second after the latest one.
            handler.removeCallbacks(textShow);

            shakeOrSwipe.setVisibility(View.VISIBLE);
            // The magazine drops out only on the first empty pull after a reload, because
            // magazineAnimation checks wasReloaded.
            magazineAnimation();
            Animation shakeAnim = AnimationUtils
                    .loadAnimation(getActivity(), R.anim.shake_animation);

            shakeOrSwipe.startAnimation(shakeAnim);

            handler.postDelayed(textShow = () -> shakeOrSwipe.setVisibility(View.INVISIBLE), 1000);

            soundPool.play(noAmmoSound, 1, 1, 1, 0, 1);
        }

    }

    private void magazineAnimation() {
        if (wasReloaded) {
            // wasReloaded=false is saved in onStop, so onResume hides the magazine again after a
            // restart.
            magazynek.setVisibility(View.GONE);
            Animation magazynekAnimation = AnimationUtils
                    .loadAnimation(getActivity(), R.anim.magazynek_from_center_to_bot);
            magazynek.setAnimation(magazynekAnimation);
            wasReloaded = false;
        }
    }

    private void reloadGun() {
        try {
            // A reload only starts when the reload sound isn't playing, so swipes or shakes during
            // a reload don't restart it.
            if (!soundsMediaPlayer.isPlaying() && soundsMediaPlayer != null) {
                // Touch input is detached while the reload sound plays, so the gun cannot fire
                // mid-reload. The completion listener below restores it. Automatic fire ends here,
                // as its release won't arrive.
                globalLayoutPistol.setOnTouchListener(null);
                handler.removeCallbacks(autoShooting);
                wasAutoShooting = false;
                // Each reload plays on a freshly created player, and the completion listener below
                // attaches to that new player.
                soundsMediaPlayer.release();
                soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.sig_516_reload);
                soundsMediaPlayer.start();

                magazynek.setVisibility(View.VISIBLE);
                Animation magazynekAnimation = AnimationUtils
                        .loadAnimation(getActivity(), R.anim.magazynek_from_bot_to_center);
                magazynek.setAnimation(magazynekAnimation);
            }
            // The listener is set even when no reload started. Rounds refill only when the sound
            // finishes, and that is also when touch input is restored.
            soundsMediaPlayer.setOnCompletionListener(player -> {
                resetBullets();
                wasReloaded = true;
                globalLayoutPistol.setOnTouchListener(layoutListener);
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void reloadSoundPool() {
        // A new pool is built on every onResume because onStop releases the old one; a pool still
        // held is released here. Loading is asynchronous, so a shot before loading completes plays
        // no sound.
        if (soundPool != null) {
            soundPool.release();
        }
        // Ten streams let the overlapping 75 ms automatic shots sound together.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) ->
        {
        });
        // load returns the sample IDs that gunShot passes to play.
        soundShot = soundPool.load(getActivity(), R.raw.sig_516_z_luska, 1);
        noAmmoSound = soundPool.load(getActivity(), R.raw.sig_516_pusty_zabezpieczony, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so shakes are only detected while the fragment
        // is resumed.
        sensorMgr.unregisterListener(mSensorListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The image views are cleared before bmp is recycled, so a recycled bitmap is not drawn.
        pistol.setImageBitmap(null);
        spust.setImageBitmap(null);
        magazynek.setImageBitmap(null);
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        soundPool.release();

        // commit writes synchronously, so the count is stored before onStop returns.
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putInt("sig516_bullets", bulletOnMagazine);
        editor.putBoolean("sig516_magazine", wasReloaded);

        editor.commit();
        // Stops automatic fire so no shots run while the fragment is stopped.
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
        sensorMgr.registerListener(mSensorListener,
                sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);

        // Without saved values the gun starts full, with its magazine inserted.
        bulletOnMagazine = sharedpreferences.getInt("sig516_bullets", BULLETS_COUNT);
        wasReloaded = sharedpreferences.getBoolean("sig516_magazine", true);
        if (!wasReloaded) {
            magazynek.setVisibility(View.GONE);
        }

        // setUpScreen only posts the sizing work, while the sound pool is built right away.
        setUpScreen();
        reloadSoundPool();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void obslugaLusek() {

        Random r = new Random();

        ImageView luskaImageView = new ImageView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                luskaWidth, luskaHeight);

        layoutParams.leftMargin = luskaLeftMargin;
        layoutParams.topMargin = luskaTopMargin;

        luskaImageView.setLayoutParams(layoutParams);
        luskaImageView.setImageResource(R.drawable.ak_luska);

        // setRotationX and setRotationY need API 11.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Each casing gets a random tilt of -50 to 49 degrees on both axes.
            luskaImageView.setRotationX(r.nextInt(100) - 50);
            luskaImageView.setRotationY(r.nextInt(100) - 50);
        }

        RelativeLayout layout = getActivity().findViewById(R.id.luskiLayout);
        // Once luskiLayout has 5 children, the oldest is removed before the new casing is added,
        // so it holds at most 5.
        if (layout.getChildCount() > 4) {
            layout.removeViewAt(0);
        }
        layout.addView(luskaImageView);

        AnimationSet animationSet = new AnimationSet(true);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(v -> 0);
        // The spin period is 50 to 199 ms, and the repeat count fills about 1500 ms. For example,
        // 100 ms gives 15 repeats.
        rotateAnimation.setDuration(50 + r.nextInt(150));
        int animationFill = (int) (1500 / rotateAnimation.getDuration());
        rotateAnimation.setRepeatCount(animationFill);

        animationSet.addAnimation(rotateAnimation);

        // The casing falls 10% to 60% of the parent's width to the side and 100% to 200% of its
        // height down, over 1500 ms.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                0, TranslateAnimation.RELATIVE_TO_PARENT, 0.1f + r.nextFloat() / 2,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 1 + r.nextFloat());
        animation.setDuration(1500);
        animation.setInterpolator(new AccelerateInterpolator(1f));

        animationSet.addAnimation(animation);

        // fillAfter leaves the casing at its end position until the cap above removes it.
        animationSet.setFillAfter(true);

        luskaImageView.startAnimation(animationSet);

    }
}
