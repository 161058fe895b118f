package com.weldevo.bestgun;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android does, with Robolectric as the host: mvn -q test -Dtest=RunMainMenu.
 * Prints what the screen shows and saves a screenshot under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunMainMenu {

    @Test
    public void run() throws Exception {
        // The host's part: every sound plays, for a second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainMenu activity = Robolectric.buildActivity(MainMenu.class).setup().get();
        shadowOf(getMainLooper()).idle();

        ViewGroup gun = activity.findViewById(R.id.pistolGlobalLayout);
        TextView name = activity.findViewById(R.id.gunNameTv);
        LinearLayout bullets = (LinearLayout) ((ViewGroup) name.getParent()).getChildAt(2);
        int lit = 0;
        for (int i = 0; i < bullets.getChildCount(); i++) {
            ImageView bullet = (ImageView) bullets.getChildAt(i);
            if (bullet.getDrawable().getConstantState()
                    == activity.getDrawable(R.drawable.luska_on).getConstantState()
                    || bullet.getDrawable().getConstantState()
                    == activity.getDrawable(R.drawable.pocisk_on).getConstantState()) {
                lit++;
            }
        }
        System.out.println("gun on screen: "
                + activity.getSupportFragmentManager().findFragmentById(R.id.myfragment).getClass().getSimpleName()
                + ", name: " + name.getText() + ", rounds lit: " + lit + " of " + bullets.getChildCount()
                + ", gun picture " + gun.getWidth() + "x" + gun.getHeight());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, "main_menu.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out);
    }
}
