/*
 * Shows an interactive pistol: the pistol image is scaled to fit its container, and the overlays
 * kurek, spust, zamek and shot are placed over it in proportion, with a row of 12 bullet icons as
 * the magazine. A tap fires one shot, holding the finger down fires every 500 ms, and a horizontal
 * swipe or a shake starts a reload. Each shot animates the parts; if a round is left it also shows
 * the flash, recoil, sound and optional vibration, and if none is left it shows a hint and plays a
 * dry-fire sound. The round count is saved to shared preferences in onStop and read back in
 * onResume before the layout is rebuilt. onActivityCreated must run before onResume, since it
 * finds the views and creates the sensor manager, listener and media player that the later methods
 * use.
 */
package com.weldevo.bestgun.guns;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import static com.weldevo.bestgun.Globals.myTypeface;
import static com.weldevo.bestgun.Globals.screenHeight;
import static com.weldevo.bestgun.Globals.screenWidth;

public class Colt1911A1 extends Fragment {

    private Bitmap bmp;
    private ImageView pistol;
    private RelativeLayout globalLayoutPistol;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    private ImageView kurek;
    private ImageView spust;
    private ImageView zamek;
    private ImageView shot;
    public Handler handler = new Handler();
    float layoutWidth;
    float layoutHeight;
    float bitmapWidth;
    float bitmapHeight;
    /**
     * Scale from the drawable's intrinsic pixels to screen pixels; every overlay size and offset
     * in setUpScreen is given in those source pixels and multiplied by this.
     */
    float ratio = 0;
    /**
     * X position of the last ACTION_DOWN, the point a swipe distance is measured from.
     */
    private float swipeBeforeX = 0;
    private View.OnTouchListener layoutListener;
    private TextView gunNameTv;
    private SoundPool soundPool;
    private int soundShot;
    /**
     * Kept in a field so release, cancel, swipe, reload and onStop can remove the repeating shot.
     */
    private Runnable autoShooting;
    private Runnable singleShotDelay;
    private ImageView shakeOrSwipe;
    private Runnable textShow;
    private int noAmmoSound;
    public Vibrator vibrator;
    private LinearLayout bulletsLayout;
    /**
     * Rounds left, from 0 to BULLETS_COUNT; it is also the index of the first empty icon in
     * bulletsLayout.
     */
    private int bulletOnMagazine = BULLETS_COUNT;
    /**
     * Static, so it outlives a single fragment instance; onActivityCreated releases any earlier
     * player before creating a new one.
     */
    private static MediaPlayer soundsMediaPlayer;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "bullets" ;
    public static final int BULLETS_COUNT = 12;
    /**
     * Set once the repeating runnable has fired, so the finger's release doesn't add one more
     * single shot.
     */
    private boolean wasAutoShooting = false;

    public Colt1911A1() {
    }

    private void setUpScreen() {
        // Runs after layout, so getMeasuredWidth and getMeasuredHeight return real sizes instead
        // of zero.
        globalLayoutPistol.post(() -> {
            // Sizes are computed once; later calls reuse them, because the container is shrunk to
            // the bitmap size further down and measuring it again would give a smaller area.
            if (layoutHeight == 0) {
                layoutHeight = globalLayoutPistol.getMeasuredHeight() * 0.9f;
                layoutWidth = globalLayoutPistol.getMeasuredWidth() * 0.9f;

                bitmapWidth = getResources().getDrawable(R.drawable.colt1911_pistol).getIntrinsicWidth();
                bitmapHeight = getResources().getDrawable(R.drawable.colt1911_pistol).getIntrinsicHeight();
                // Fits the image inside 90% of the container while keeping its aspect ratio. For
                // example, with a 900x450 area (ratio 2) and an 1800x600 image (ratio 3), 2 <= 3,
                // so width limits: ratio 0.5 and the image becomes 900x300.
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

            // Decoded on every call, because onStop recycles the last bitmap and clears the views.
            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.colt1911_pistol, (int) bitmapWidth, (int) bitmapHeight);
            pistol.setImageBitmap(bmp);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            pistol.setLayoutParams(layoutParams);

            // The container takes the bitmap's size, so overlay margins measured from its corner
            // line up with the pistol image.
            RelativeLayout.LayoutParams globalLayoutParams = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
            globalLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            globalLayoutPistol.setLayoutParams(globalLayoutParams);

            // Source-pixel rectangle for kurek; with ratio 0.5 it becomes 61x54 at (62, 49).
            float width = ratio * 123f;
            float height = ratio * 108f;
            float x = ratio * 124f;
            float y = ratio * 99f;
            RelativeLayout.LayoutParams layoutParamsKurek = new RelativeLayout.LayoutParams((int) width, (int) height);
            layoutParamsKurek.leftMargin = (int) x;
            layoutParamsKurek.topMargin = (int) y;
            kurek.setLayoutParams(layoutParamsKurek);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.colt1911_kurek, (int) width, (int) height);
            kurek.setImageBitmap(bmp);

            width = ratio * 83f;
            height = ratio * 185f;
            x = ratio * 660f;
            y = ratio * 335f;
            RelativeLayout.LayoutParams layoutParamsSpust = new RelativeLayout.LayoutParams((int) width, (int) height);
            layoutParamsSpust.leftMargin = (int) x;
            layoutParamsSpust.topMargin = (int) y;
            spust.setLayoutParams(layoutParamsSpust);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.colt1911_spust, (int) width, (int) height);
            spust.setImageBitmap(bmp);

            width = ratio * 1341f;
            height = ratio * 211f;
            x = ratio * 202f;
            y = ratio * 40f;
            RelativeLayout.LayoutParams layoutParamsZamek = new RelativeLayout.LayoutParams((int) width, (int) height);
            layoutParamsZamek.leftMargin = (int) x;
            layoutParamsZamek.topMargin = (int) y;
            zamek.setLayoutParams(layoutParamsZamek);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.colt1911_zamek, (int) width, (int) height);
            zamek.setImageBitmap(bmp);

            width = ratio * 293f;
            height = ratio * 182f;
            x = ratio * 1532f;
            y = ratio * 70;
            // shot keeps its existing layout params, so any rules from the layout file stay and
            // only its size and margins change.
            RelativeLayout.LayoutParams layoutParamsShot = (RelativeLayout.LayoutParams) shot.getLayoutParams();
            layoutParamsShot.width  = (int) width;
            layoutParamsShot.height  = (int) height;
            layoutParamsShot.leftMargin = (int) x;
            layoutParamsShot.topMargin = (int) y;
            shot.setLayoutParams(layoutParamsShot);
            // Icons must exist before invalidateBullets reads them by index.
            setupBullets();
            invalidateBullets();
        });
    }

    private void setupBullets() {
        // Guard so each onResume doesn't add another 12 icons to the same layout.
        if (bulletsLayout.getChildCount() == 0) {
            for (int i = 0; i < BULLETS_COUNT; i++) {
                ImageView bulletView = getBulletImageView();
                bulletsLayout.addView(bulletView);
            }
        }
    }

    /**
     * Fills the first bulletOnMagazine icons and empties the rest; with 5 rounds, children 0 to 4
     * are full and 5 to 11 are empty.
     */
    private void invalidateBullets() {
        for (int i = 0; i < bulletOnMagazine; i++) {
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.luska_on);
        }
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.luska_off);
        }
    }

    private ImageView getBulletImageView() {
        // Width is 3% of the screen and height three times that; on a 1080 px wide screen an icon
        // is 32x96.
        int viewWidth = (int) (screenWidth * 0.03f);
        int viewHeight = viewWidth * 6 / 2;
        ImageView bulletView = new ImageView(getActivity());
        bulletView.setScaleType(ImageView.ScaleType.FIT_END);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.leftMargin = viewWidth / 7;
        layoutParams.bottomMargin = screenHeight / 6 + 60;
        bulletView.setLayoutParams(layoutParams);
        return bulletView;
    }

    /**
     * Returns false on an empty magazine so gunShot takes its dry-fire branch; otherwise it
     * empties the last full icon, e.g. 12 rounds turns child 11 off and leaves 11.
     */
    private boolean removeLastBullet() {
        if (bulletOnMagazine == 0) {
            bulletOnMagazine = 0;
            return false;
        }
        ((ImageView) bulletsLayout.getChildAt(bulletOnMagazine - 1)).setImageResource(R.drawable.luska_off);
        bulletOnMagazine--;
        return true;
    }

    /**
     * Turns on the icon at the current count and then raises it, repeating until the count reaches
     * BULLETS_COUNT; from 9 this refills children 9, 10 and 11.
     */
    private void resetBullets() {
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ((ImageView)(bulletsLayout.getChildAt(bulletOnMagazine))).setImageResource(R.drawable.luska_on);
            bulletOnMagazine++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_colt1911a1, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up in the activity, so the fragment's layout must already be attached.
        pistol = getActivity().findViewById(R.id.colt1991_pistol);
        kurek = getActivity().findViewById(R.id.colt1991_kurek);
        spust = getActivity().findViewById(R.id.colt1991_spust);
        zamek = getActivity().findViewById(R.id.colt1991_zamek);
        shot = getActivity().findViewById(R.id.colt1991_shot);
        globalLayoutPistol = getActivity().findViewById(R.id.pistolGlobalLayout);
        gunNameTv = getActivity().findViewById(R.id.gunNameTv);
        shakeOrSwipe = getActivity().findViewById(R.id.swipeOrShake);
        bulletsLayout = getActivity().findViewById(R.id.col1911_pociski);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        gunNameTv.setTypeface(myTypeface);
        gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.23f * 0.50f);

        // Scales the hint image from a 340x457 source size to the screen.
        shakeOrSwipe.getLayoutParams().height = (int) (screenHeight * 457f * 0.0015f);
        shakeOrSwipe.getLayoutParams().width = (int) (screenWidth * 340f * 0.0015f);

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        layoutListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float x = event.getX();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The first automatic shot comes 500 ms after the press, and the runnable
                        // then reposts itself every 500 ms until removed.
                        swipeBeforeX = x;
                        // holding the finger down starts automatic fire
                        handler.postDelayed(autoShooting = new Runnable() {
                            @Override
                            public void run() {
                                wasAutoShooting = true;
                                gunShot();
                                handler.postDelayed(this, 500);
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(autoShooting);
                        // A release before the first automatic shot counts as a tap. It fires once
                        // and then ignores touches for 100 ms, which limits how fast taps can
                        // fire.
                        if (!wasAutoShooting) {
                            gunShot();
                            globalLayoutPistol.setOnTouchListener(null);
                            handler.postDelayed(singleShotDelay = () -> globalLayoutPistol.setOnTouchListener(layoutListener), 100);
                        }
                        wasAutoShooting = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken over by a parent ends automatic fire without a shot.
                        handler.removeCallbacks(autoShooting);
                        wasAutoShooting = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // a horizontal swipe reloads the gun
                        float distanceX = event.getX() - swipeBeforeX;
                        // The distance is measured from the press point and must reach 20% of the
                        // screen width in either direction; on a 1080 px screen that is 216 px.
                        if (distanceX >= screenWidth * 0.2f || distanceX <= -screenWidth * 0.2f) {
                            reloadGun();
                            handler.removeCallbacks(autoShooting);
                        }
                        break;
                }
                // Consuming every event keeps the move and up events of the gesture coming to this
                // listener.
                return true;
            }
        };
        globalLayoutPistol.setOnTouchListener(layoutListener);
        reloadSoundPool();
        mSensorListener.setOnShakeListener(this::reloadGun);
        if (soundsMediaPlayer != null) {
            soundsMediaPlayer.release();
        }
        soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.colt1911_reload);
    }

    /**
     * The parts animate on every call, even with an empty magazine; the flash, recoil, vibration
     * and shot sound follow only when a round was removed.
     */
    public void gunShot() {
        TranslateAnimation translateAnimationZamek = new TranslateAnimation(0, -screenWidth * 0.1f, 0, 0);
        translateAnimationZamek.setDuration(150);
        zamek.startAnimation(translateAnimationZamek);

        TranslateAnimation translateAnimationSpust = new TranslateAnimation(0, -screenWidth * 0.08f, 0, 0);
        translateAnimationSpust.setDuration(150);
        spust.startAnimation(translateAnimationSpust);

        // Swings kurek from -15 degrees back to 0 around a point at 90% of its width and height.
        RotateAnimation rotateAnimationKurek = new RotateAnimation(-15f, 0f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.9f);
        rotateAnimationKurek.setDuration(150);
        kurek.startAnimation(rotateAnimationKurek);

        if (removeLastBullet()) {
            shot.setVisibility(View.VISIBLE);
            // The flash stays visible for 30 ms.
            handler.postDelayed(() -> shot.setVisibility(View.INVISIBLE), 30);

            TranslateAnimation translateAnimationPistol = new TranslateAnimation(0, -screenWidth * 0.05f, 0, 0);
            translateAnimationPistol.setDuration(150);
            RotateAnimation rotateAnimationPistol = new RotateAnimation(-2f, 0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.9f);
            rotateAnimationPistol.setDuration(150);
            // false means each animation keeps its own interpolator; both run for 150 ms.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(translateAnimationPistol);
            animationSet.addAnimation(rotateAnimationPistol);
            globalLayoutPistol.startAnimation(animationSet);

            if (Globals.vibration) {
                vibrator.vibrate(60);
            }
            // Arguments are sound ID, left and right volume, priority, loop count 0 to play once,
            // and normal rate.
            soundPool.play(soundShot, 1, 1, 1, 0, 1f);
        } else {
            // Removes any earlier hide callback, so a repeated dry fire keeps the hint up for a
            // full 1000 ms from the latest try.
            handler.removeCallbacks(textShow);
            shakeOrSwipe.setVisibility(View.VISIBLE);
            Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);
            shakeOrSwipe.startAnimation(myAnim);
            handler.postDelayed(textShow = () -> shakeOrSwipe.setVisibility(View.INVISIBLE), 1000);

            soundPool.play(noAmmoSound, 1, 1, 1, 0, 1f);
        }
    }

    private void reloadGun() {
        try {
            // A reload that starts while the reload sound is still playing doesn't restart the
            // animation or the sound.
            if (!soundsMediaPlayer.isPlaying()) {
                // Touch input stays off until the reload sound completes. The slide animation
                // lasts 1600 ms because it runs once out and once back. Automatic fire ends here,
                // as its release won't arrive.
                globalLayoutPistol.setOnTouchListener(null);
                handler.removeCallbacks(autoShooting);
                wasAutoShooting = false;
                TranslateAnimation anim = new TranslateAnimation(0, -Globals.screenWidth * 0.1f, 0, 0);
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setDuration(800);
                RotateAnimation rotateAnimation = new RotateAnimation(-15f, 0f, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.9f);
                rotateAnimation.setDuration(800);
                kurek.startAnimation(rotateAnimation);
                zamek.startAnimation(anim);
                // The player is released and created again from the resource for each reload, then
                // started.
                soundsMediaPlayer.release();
                soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.colt1911_reload);
                soundsMediaPlayer.start();
            }
            // Set on every call, even while the sound is already playing. When it completes, the
            // magazine is refilled and touch input comes back, so the round count only changes at
            // the end of the reload.
            soundsMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                resetBullets();
                globalLayoutPistol.setOnTouchListener(layoutListener);
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void reloadSoundPool() {
        // Called again from onResume because onStop releases the pool; a pool still held is
        // released first. Up to 10 sounds can play at the same time.
        if (soundPool != null) {
            soundPool.release();
        }
        // Sound IDs from load are only valid for this pool, so both are loaded again after each
        // new pool.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundShot = soundPool.load(getActivity(), R.raw.colt_1911_shot, 1);
        noAmmoSound = soundPool.load(getActivity(), R.raw.colt1911_noammo, 1);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Shake detection runs only while the fragment is resumed; onResume registers it again.
        mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Views are cleared before the bitmap is recycled, so none of them draws a recycled
        // bitmap.
        pistol.setImageBitmap(null);
        kurek.setImageBitmap(null);
        spust.setImageBitmap(null);
        zamek.setImageBitmap(null);
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        soundPool.release();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saved under the key that onResume reads back.
        editor.putInt("colt1911_bullets", bulletOnMagazine);
        editor.apply();
        // Stops pending automatic fire and any pending re-enable of touch input.
        removeCallbacksAndMessages();
        shakeOrSwipe.setVisibility(View.INVISIBLE);
    }

    private void removeCallbacksAndMessages() {
        handler.removeCallbacks(autoShooting);
        handler.removeCallbacks(singleShotDelay);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        // Defaults to a full magazine when nothing has been saved yet.
        bulletOnMagazine = sharedpreferences.getInt("colt1911_bullets", BULLETS_COUNT);
        // Rebuilds the bitmaps and bullet icons that onStop cleared, then shows the restored
        // count.
        setUpScreen();
        reloadSoundPool();
    }
}
