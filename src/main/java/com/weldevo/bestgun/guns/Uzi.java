/*
 * Shows a submachine-gun screen built from several overlaid images, and simulates firing and
 * reloading with animations, sounds and vibration. Pressing the gun area fires one round on
 * release, or fires automatically while held after 200 ms. A wide horizontal swipe or a shake
 * reloads. The round count in bulletOnMagazine is mirrored by a row of indicator views in
 * bulletsLayout, saved to shared preferences in onStop and read back in onResume.
 * onActivityCreated must run before onResume because it looks up the views and creates the sensor
 * listener and the reload player that the later callbacks use.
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

public class Uzi extends Fragment {


    /**
     * Name of the preferences file; the keys "uzi_bullets" and "uzi_magazine" in it hold the round
     * count and whether the magazine is in the gun.
     */
    public static final String MyPREFERENCES = "bullets";
    /**
     * Upper bound of bulletOnMagazine; invalidateBullets and resetBullets index bulletsLayout
     * children up to this value, so it must not exceed GUN_VIEWS_COUNT.
     */
    public static final int BULLETS_COUNT = 30;
    public static final int GUN_VIEWS_COUNT = 30;

    // Sound ids
    private int soundShot, soundSeries;

    private ImageView pistol, dziura, spust, zaslepka, shot;

    public Vibrator vibrator;

    private ImageView magazynek;

    private TextView gunNameTv;

    /**
     * All timed work (automatic fire, hiding the muzzle flash, hiding the reload hint) is posted
     * here, and cancelling it needs the same Runnable references that are kept in fields.
     */
    public Handler handler = new Handler();

    /**
     * X position at ACTION_DOWN; swipe distance during ACTION_MOVE is measured from it.
     */
    private float swipeBeforeX = 0F;


    /**
     * Rounds left, from 0 to BULLETS_COUNT; indicator child i shows luska_on exactly when i <
     * bulletOnMagazine.
     */
    private int bulletOnMagazine = 0;

    private float pistolWidth = 0F;
    /**
     * Set once the repeating runnable has fired, so ACTION_UP knows not to add a single shot after
     * automatic fire.
     */
    private boolean wasAutoShooting = false;

    /**
     * Holds only the most recently decoded bitmap; each decode in setUpScreen overwrites it, and
     * onStop recycles whichever is left.
     */
    private Bitmap bmp;

    private int noAmmoSound;

    private static MediaPlayer soundsMediaPlayer;

    /**
     * True while the magazine image sits in the gun; cleared when an empty trigger pull drops it,
     * and set again when the reload sound completes.
     */
    private boolean wasReloaded = true;

    private RelativeLayout globalLayoutPistol;

    private LinearLayout bulletsLayout;

    SharedPreferences sharedpreferences;

    /**
     * Scale from pistol drawable pixel coordinates to on-screen pixels; every part's size and
     * margin below is a drawable coordinate times this value.
     */
    float ratio = 0F;
    float bitmapWidth, bitmapHeight;
    float layoutHeight, layoutWidth;
    /**
     * Rectangle where ejected casings appear, used by obslugaLusek.
     */
    private int luskaWidth, luskaHeight, luskaLeftMargin, luskaTopMargin;

    private View.OnTouchListener layoutListener;

    /**
     * Posted so it runs after layout, when measured sizes are non-zero. The fit is computed only
     * while layoutHeight is still 0, so later resumes reuse the cached scale. Example: a 1000x556
     * layout gives 900x500; a 1000x800 drawable has aspect 1.25 < 1.8, so ratio = 500/800 = 0.625
     * and the image becomes 625x500.
     */
    private void setUpScreen() {

        globalLayoutPistol.post(() -> {
            if (layoutHeight == 0F) {

                layoutHeight = globalLayoutPistol.getMeasuredHeight() * 0.9F;
                layoutWidth = pistolWidth = globalLayoutPistol.getMeasuredWidth() * 0.9F;

                bitmapWidth = getResources().getDrawable(R.drawable.uzi_pistol).getIntrinsicWidth();
                bitmapHeight = getResources().getDrawable(R.drawable.uzi_pistol).getIntrinsicHeight();

                if (layoutWidth / layoutHeight > bitmapWidth / bitmapHeight) { // zdjęcie wypełnia na wysokość
                    ratio = layoutHeight / bitmapHeight;
                    bitmapHeight = layoutHeight;
                    bitmapWidth *= ratio;
                } else { // to zdjęcie wypełnia tylko na szerokość
                    ratio = layoutWidth / bitmapWidth;
                    bitmapWidth = layoutWidth;
                    bitmapHeight *= ratio;
                }
            }

            // The decoded bitmap is sized to the scaled dimensions, so large drawables are not
            // kept at full resolution.
            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.uzi_pistol, (int) bitmapWidth, (int) bitmapHeight);
            pistol.setImageBitmap(bmp);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            pistol.setLayoutParams(params);

            // ustawiam layout do włączania swipe i najechania na magazyn

            luskaWidth = (int) (ratio * 153);
            luskaHeight = (int) (ratio * 66);
            luskaLeftMargin = (int) (ratio * 245);
            luskaTopMargin = (int) (ratio * 64);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) bitmapWidth, (int) bitmapHeight);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The container is shrunk to the image size so the parts' left and top margins line up
            // with the pistol's top-left corner.
            globalLayoutPistol.setLayoutParams(params1);

            int sizeWidth, sizeHeight, marginLeft, marginTop;

            // With ratio 0.625 this part becomes 138x56 at margins 153,40.
            sizeWidth = (int) (ratio * 222);
            sizeHeight = (int) (ratio * 91);
            marginLeft = (int) (ratio * 245);
            marginTop = (int) (ratio * 64);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizeWidth, sizeHeight);
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
            dziura.setLayoutParams(layoutParams);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.uzi_dziura, sizeWidth, sizeHeight);
            dziura.setImageBitmap(bmp);

            sizeWidth = (int) (ratio * 41);
            sizeHeight = (int) (ratio * 81);
            marginLeft = (int) (ratio * 460);
            marginTop = (int) (ratio * 279);

            layoutParams = new RelativeLayout.LayoutParams(sizeWidth, sizeHeight);
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
            spust.setLayoutParams(layoutParams);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.uzi_spust, sizeWidth, sizeHeight);
            spust.setImageBitmap(bmp);

            sizeWidth = (int) (ratio * 186);
            sizeHeight = (int) (ratio * 76);
            marginLeft = (int) (ratio * 256);
            marginTop = (int) (ratio * 69);

            layoutParams = new RelativeLayout.LayoutParams(sizeWidth, sizeHeight);
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
            zaslepka.setLayoutParams(layoutParams);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.uzi_zaslepka, sizeWidth, sizeHeight);
            zaslepka.setImageBitmap(bmp);

            sizeWidth = (int) (ratio * 120);
            sizeHeight = (int) (ratio * 255);
            marginLeft = (int) (ratio * 278);
            marginTop = (int) (ratio * 595);

            layoutParams = new RelativeLayout.LayoutParams(sizeWidth, sizeHeight);
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
            magazynek.setLayoutParams(layoutParams);

            bmp = DecodeBitmap.decodeSampledBitmapFromResource(getResources(), R.drawable.uzi_magazynek, sizeWidth, sizeHeight);
            magazynek.setImageBitmap(bmp);

            sizeWidth = (int) (ratio * 197);
            sizeHeight = (int) (ratio * 122);
            marginLeft = (int) (ratio * 851);
            marginTop = (int) (ratio * 97);

            // Reuses the params from the layout file, keeping their existing rules while replacing
            // size and margins.
            layoutParams = (RelativeLayout.LayoutParams) shot.getLayoutParams();
            layoutParams.width = sizeWidth;
            layoutParams.height = sizeHeight;
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
            shot.setLayoutParams(layoutParams);
            shot.setImageResource(R.drawable.shot);


            // The indicator views must exist before invalidateBullets indexes them by position.
            setupBullets();

            invalidateBullets();

        });

    }


    /**
     * Creates the indicator views only on the first call; later calls from each resume keep the
     * existing ones.
     */
    private void setupBullets() {
        // first initial gun view bullet positions
        if (bulletsLayout.getChildCount() == 0) {
            for (int i = 0; i < GUN_VIEWS_COUNT; i++) {
                ImageView bulletView = getBulletImageView();
                bulletsLayout.addView(bulletView);
            }
        }
    }

    /**
     * Example: with 12 rounds, children 0 to 11 show luska_on and 12 to 29 show luska_off.
     */
    private void invalidateBullets() {
        // invalidate content of the gun views
        for (int i = 0; i < bulletOnMagazine; i++) {
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.luska_on);
        }
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ((ImageView) bulletsLayout.getChildAt(i)).setImageResource(R.drawable.luska_off);
        }
    }

    /**
     * Sizes come from the screen width. For a 1080-pixel screen: width 23, margin 23/7 = 3, height
     * 6*23/2 = 69; the bottom margin is screenHeight/6 + 60.
     */
    private ImageView getBulletImageView() {
        int gunViewBulletWidth = (int) (Globals.screenWidth * 0.022F);
        int gunViewMargin = (gunViewBulletWidth / 7);
        int gunViewBulletHeight = 6 * gunViewBulletWidth / 2;
        ImageView bulletView = new ImageView(getActivity());
        bulletView.setScaleType(ImageView.ScaleType.FIT_END);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gunViewBulletWidth, gunViewBulletHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.leftMargin = gunViewMargin;
        layoutParams.bottomMargin = Globals.screenHeight / 6 + 60;
        bulletView.setLayoutParams(layoutParams);
        return bulletView;
    }

    /**
     * Returns false and changes nothing when empty. Otherwise it switches off the top lit
     * indicator (index count-1) and then decrements the count. gunShot uses the result to choose
     * between firing and the empty-gun path.
     */
    private boolean removeLastBullet() {
        if (bulletOnMagazine == 0) {
            bulletOnMagazine = 0;
            return false;
        } else {
            ((ImageView) bulletsLayout.getChildAt(bulletOnMagazine - 1)).setImageResource(R.drawable.luska_off);
            bulletOnMagazine--;
            return true;
        }
    }

    /**
     * The count is incremented inside the getChildAt call, so each pass lights the next indicator
     * and the loop ends with bulletOnMagazine equal to BULLETS_COUNT. Example: from 25, children
     * 25 to 29 are lit.
     */
    private void resetBullets() {
        for (int i = bulletOnMagazine; i < BULLETS_COUNT; i++) {
            ((ImageView) bulletsLayout.getChildAt(bulletOnMagazine++)).setImageResource(R.drawable.luska_on);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uzi, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, so the fragment layout must already be
        // attached; this is why the lookups happen here and not in onCreateView.
        pistol = getActivity().findViewById(R.id.uzi_pistol);
        dziura = getActivity().findViewById(R.id.uzi_dziura);
        spust = getActivity().findViewById(R.id.uzi_spust);
        zaslepka = getActivity().findViewById(R.id.uzi_zaslepka);
        magazynek = getActivity().findViewById(R.id.uzi_magazynek);
        globalLayoutPistol = getActivity().findViewById(R.id.pistolGlobalLayout);
        gunNameTv = getActivity().findViewById(R.id.gunNameTv);
        shot = getActivity().findViewById(R.id.uzi_shot);
        shakeOrSwipe = getActivity().findViewById(R.id.swipeOrShake);
        bulletsLayout = getActivity().findViewById(R.id.uzi_pociski);
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        gunNameTv.setTypeface(Globals.myTypeface);

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels: 11.5% of the screen
        // height.
        gunNameTv.setTextSize(0, 0.23F * Globals.screenHeight * 0.5F);

        shakeOrSwipe.getLayoutParams().height = (int) (457F * Globals.screenHeight * 0.0015F);
        shakeOrSwipe.getLayoutParams().width = (int) (340F * Globals.screenWidth * 0.0015F);

        //shake
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Kept in a field so reloadGun can detach it during a reload and the completion listener
        // can reattach it.
        layoutListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                float x = event.getX();

                // The trigger image slides left by 1.5% of the screen width on press and back on
                // release; fillAfter keeps it at the end position.
                final TranslateAnimation animacja = new TranslateAnimation(0, -Globals.screenWidth * 0.015F, 0, 0);
                animacja.setDuration(200);
                animacja.setFillAfter(true);
                final TranslateAnimation animacja2 = new TranslateAnimation(-Globals.screenWidth * 0.015F, 0, 0, 0);
                animacja2.setDuration(200);
                animacja2.setFillAfter(true);

                switch (action) {
                    // A first shot is scheduled 200 ms after the press; if the press is still held
                    // then, the runnable fires and reposts itself every 100 ms. It is stored in
                    // autoShooting so the other cases can cancel it.
                    case MotionEvent.ACTION_DOWN:
                        swipeBeforeX = x;
                        spust.startAnimation(animacja);
                        handler.postDelayed(autoShooting = new Runnable() {
                            @Override
                            public void run() {
                                wasAutoShooting = true;
                                gunShot();
                                handler.postDelayed(this, 100);
                            }
                        }, 200);
                        break;

                    // A release before the 200 ms delay gives exactly one shot; after automatic
                    // fire has started, releasing adds none.
                    case MotionEvent.ACTION_UP:
                        spust.startAnimation(animacja2);
                        handler.removeCallbacks(autoShooting);
                        if (!wasAutoShooting) gunShot();
                        wasAutoShooting = false;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken over by a parent ends automatic fire without a shot.
                        handler.removeCallbacks(autoShooting);
                        wasAutoShooting = false;
                        break;

                    // A drag of 20% of the screen width either way counts as a swipe, for example
                    // 216 pixels on a 1080-pixel screen. It reloads and stops any automatic fire.
                    case MotionEvent.ACTION_MOVE:
                        float difX = event.getX() - swipeBeforeX;
                        if (difX >= Globals.screenWidth * 0.2F || difX <= -Globals.screenWidth * 0.2F) {
                            reloadGun();
                            spust.startAnimation(animacja2);
                            handler.removeCallbacks(autoShooting);
                        }
                        break;
                }

                return true;
            }
        };

        globalLayoutPistol.setOnTouchListener(layoutListener);

        // A shake runs the same reload as a swipe.
        mSensorListener.setOnShakeListener(this::reloadGun);

        // The reload player is static, so it is shared by all instances of this fragment, and the
        // one it replaces is released.
        if (soundsMediaPlayer != null) {
            soundsMediaPlayer.release();
        }
        soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.uzi_reload);

    }

    /**
     * Posted runnables are kept in fields so removeCallbacks can find them later.
     */
    private Runnable autoShooting, singleShotDelay, shotVisibility, textShow, reloadAnimation;

    /**
     * Fires one round if any are left. The flash shows for 30 ms, the cover slides back by 10% of
     * the screen width, and the whole gun recoils by 2% of the width with a 1-degree tilt about a
     * point near its lower-left (0.1, 0.9 of its size). A casing is then spawned, the phone
     * vibrates for 60 ms if vibration is enabled, and the shot sound plays.
     */
    public void gunShot() {
        if (removeLastBullet()) {

            shot.setVisibility(View.VISIBLE);
            handler.postDelayed(() -> shot.setVisibility(View.INVISIBLE), 30);

            TranslateAnimation animacja = new TranslateAnimation(0, -Globals.screenWidth * 0.02F, 0, 0);
            animacja.setDuration(100);

            TranslateAnimation animacja2 = new TranslateAnimation(0, -Globals.screenWidth * 0.1F, 0, 0);
            animacja2.setDuration(100);
            zaslepka.startAnimation(animacja2);

            RotateAnimation rotateAnimation = new RotateAnimation(-1, 0, Animation.RELATIVE_TO_SELF, 0.1F, Animation.RELATIVE_TO_SELF, 0.9F);
            rotateAnimation.setDuration(100);

            AnimationSet set = new AnimationSet(false);
            set.addAnimation(animacja);
            set.addAnimation(rotateAnimation);
            globalLayoutPistol.startAnimation(set);
            obslugaLusek();

            if (Globals.vibration) {
                vibrator.vibrate(60);
            }

            soundPool.play(soundShot, 1, 1, 1, 0, 1);

        } else {
            // The previous hide runnable is cancelled first, so the hint stays visible for 1 s
            // after the latest empty pull rather than the first.
            handler.removeCallbacks(textShow);
            shakeOrSwipe.setVisibility(View.VISIBLE);
            magazineAnimation();
            Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation);
            shakeOrSwipe.startAnimation(shakeAnimation);
            handler.postDelayed(textShow = () -> shakeOrSwipe.setVisibility(View.INVISIBLE), 1000);
            soundPool.play(noAmmoSound, 1, 1, 1, 0, 1);
        }

    }

    /**
     * Only the first empty pull after a reload drops the magazine out; later pulls skip this until
     * the reload completion sets wasReloaded again.
     */
    private void magazineAnimation() {
        if (wasReloaded) {
            magazynek.setVisibility(View.GONE);

            Animation magazynekAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.magazynek_from_center_to_bot);
            magazynek.setAnimation(magazynekAnimation);
            wasReloaded = false;
        }
    }


    /**
     * The isPlaying guard stops a reload that is already running from restarting, including
     * repeated swipe moves and shakes. Each reload creates a new player because the old one is
     * released. If a player call fails with IllegalStateException, the exception is caught and
     * logged and the reload does not happen.
     */
    private void reloadGun() {
        try {
            if (!soundsMediaPlayer.isPlaying()) {

                // Touch input is detached for the length of the reload sound, so no shots or
                // second swipe happen mid-reload. Automatic fire ends here, as its release won't
                // arrive.
                globalLayoutPistol.setOnTouchListener(null);
                handler.removeCallbacks(autoShooting);
                wasAutoShooting = false;
                soundsMediaPlayer.release();
                soundsMediaPlayer = MediaPlayer.create(getActivity(), R.raw.uzi_reload);
                soundsMediaPlayer.start();

                magazynek.setVisibility(View.VISIBLE);
                Animation magazynekAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.magazynek_from_bot_to_center);
                magazynek.setAnimation(magazynekAnimation);
            }

            // Set on every call, even while a reload is playing. On completion it refills the
            // magazine, marks it as inserted and restores touch input.
            soundsMediaPlayer.setOnCompletionListener(mp -> {

                resetBullets();
                wasReloaded = true;
                //for sure that it wont activate while bulletsView is not ready
                globalLayoutPistol.setOnTouchListener(layoutListener);
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private ImageView shakeOrSwipe;
    private SoundPool soundPool;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    /**
     * A new pool each resume, because onStop releases the previous one; a pool still held is
     * released here. Sound ids are valid only for this pool.
     */
    public void reloadSoundPool() {
        if (soundPool != null) {
            soundPool.release();
        }

        // Up to 10 streams can play at once, so rapid shots can overlap.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
        });
        // Loading is asynchronous, and the returned ids are what gunShot and the empty-gun path
        // pass to play.
        soundShot = soundPool.load(getActivity(), R.raw.uzi_single_shot, 1);
        soundSeries = soundPool.load(getActivity(), R.raw.uzi_series, 1);
        noAmmoSound = soundPool.load(getActivity(), R.raw.uzi_noammo, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so shakes are detected only while the fragment
        // is resumed.
        mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Images are detached from the views before the bitmap is recycled, so no view draws a
        // recycled bitmap.
        pistol.setImageBitmap(null);
        dziura.setImageBitmap(null);
        spust.setImageBitmap(null);
        zaslepka.setImageBitmap(null);
        magazynek.setImageBitmap(null);
        shot.setImageBitmap(null);

        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }

        soundPool.release();
        // commit writes synchronously; onResume reads these values back, defaulting to a full
        // magazine that is inserted.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("uzi_bullets", bulletOnMagazine);
        editor.putBoolean("uzi_magazine", wasReloaded);
        editor.commit();
        removeCallbacksAndMessages();
        shakeOrSwipe.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels pending work so automatic fire does not continue after the fragment stops.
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
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        bulletOnMagazine = sharedpreferences.getInt("uzi_bullets", BULLETS_COUNT);
        wasReloaded = sharedpreferences.getBoolean("uzi_magazine", true);

        // A magazine that had dropped out before the stop stays hidden until the next reload.
        if (!wasReloaded) {
            magazynek.setVisibility(View.GONE);
        }

        // setUpScreen only posts its layout work; reloadSoundPool creates the pool that must exist
        // before any shot plays.
        setUpScreen();
        reloadSoundPool();
    }

    /**
     * Spawns one casing at the luska rectangle, tilts it randomly in 3D, and drops it with an
     * accelerating 1500 ms animation. fillAfter keeps it at its landing point, which lies 10 to
     * 60% of the parent's width to the right and 100 to 200% of its height down.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void obslugaLusek() {
        Random rn = new Random();

        final ImageView jedenObrazek = new ImageView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(luskaWidth, luskaHeight);
        layoutParams.leftMargin = luskaLeftMargin;
        layoutParams.topMargin = luskaTopMargin;
        jedenObrazek.setLayoutParams(layoutParams);
        jedenObrazek.setImageResource(R.drawable.ak_luska);

        if (Build.VERSION.SDK_INT >= 11) {
            // nextInt(100) - 50 gives a tilt from -50 to 49 degrees on each axis.
            int losowaRotacja = rn.nextInt(100) - 50;
            jedenObrazek.setRotationX(losowaRotacja);
            losowaRotacja = rn.nextInt(100) - 50;
            jedenObrazek.setRotationY(losowaRotacja);
        }
        RelativeLayout luskiLayout = getActivity().findViewById(R.id.luskiLayout);
        // Removing the oldest casing when more than two exist keeps at most three in the layout.
        if (luskiLayout.getChildCount() > 2) {
            luskiLayout.removeViewAt(0);
        }
        luskiLayout.addView(jedenObrazek);


        AnimationSet set = new AnimationSet(true);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setInterpolator(input -> 0F);
        // The duration is 50 to 199 ms, and the repeat count stretches the rotation over the fall;
        // for example, 120 ms gives 1500/120 = 12 repeats.
        rotateAnimation.setDuration(rn.nextInt(150) + 50);
        rotateAnimation.setRepeatCount((int) (1500 / rotateAnimation.getDuration()));

        set.addAnimation(rotateAnimation);

        TranslateAnimation animacja = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0.1F + rn.nextFloat() / 2,
                Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 1F + rn.nextFloat());

        animacja.setDuration(1500);
        AccelerateInterpolator interpolator = new AccelerateInterpolator(1.0f);
        animacja.setInterpolator(interpolator);
        set.addAnimation(animacja);
        set.setFillAfter(true);

        jedenObrazek.startAnimation(set);
    }
}
