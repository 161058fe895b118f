/*
 * Launches the main menu through Host under Robolectric, then logs the gun class on screen, the
 * text of gunNameTv and Host's lit-round count. After that it draws the window's decor view into a
 * bitmap and writes it out as a PNG file.
 */
package com.weldevo.bestgun;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, with Robolectric as the host: mvn -q test -Dtest=RunMainMenu.
 * Prints what the screen shows and saves a screenshot under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunMainMenu {

    @Test
    public void run() throws Exception {
        MainMenu activity = Host.launch();

        System.out.println("gun on screen: " + Host.shown(activity).getClass().getSimpleName()
                + ", name: " + ((TextView) activity.findViewById(R.id.gunNameTv)).getText()
                + ", rounds lit: " + Host.lit(activity));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so a view with zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir system property overrides the default folder, and mkdirs creates any
        // missing parent folders.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, "main_menu.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out);
    }
}
