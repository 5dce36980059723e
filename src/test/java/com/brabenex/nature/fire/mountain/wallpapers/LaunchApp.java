/*
 * Launches WallpaperActivity through Robolectric's full lifecycle and prints the gallery's count
 * and selection, whether the preview holds a bitmap, and the three button labels. It then draws
 * the whole window into a PNG. Nothing is asserted, so it reports the screen's state instead of
 * failing on it.
 */
package com.brabenex.nature.fire.mountain.wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start: launches WallpaperActivity as the launcher does and prints what the
 * screen shows. Run it with mvn -q test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // The first idle runs work already posted. The pause leaves time for work on other threads
        // to post back, and the second idle runs what they posted.
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        Gallery gallery = activity.findViewById(R.id.glenn);
        ImageView preview = activity.findViewById(R.id.seiko);
        System.out.println("gallery items: " + gallery.getCount() + ", selected: " + gallery.getSelectedItemPosition());
        System.out.println("preview holds a bitmap: " + (preview.getDrawable() instanceof BitmapDrawable));
        for (int id : new int[] {R.id.earrings, R.id.lumber, R.id.classy}) {
            System.out.println("button: " + ((Button) activity.findViewById(id)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view with zero width or height would
        // make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative path, resolved against the process's working directory.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }
}
