package com.raltetec.tatoos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltetec.movie.effect.photo.maker.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a photo file, the editor opened on it from the launcher, and waiting on the main looper.
 */
public class Editor {

    public static File photo(File dir, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The launcher is handed the photo as the user's pick; the editor it starts waits for it to show */
    public static BlendEditorActivity open(File photo) throws InterruptedException {
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get());
        Intent pick = launcher.getNextStartedActivityForResult().intent;
        launcher.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final BlendEditorActivity editor = start(launcher.getNextStartedActivity());
        idleUntil(() -> ((ImageView) editor.findViewById(R.id.ivFrame)).getDrawable() != null);
        return editor;
    }

    /** Glide keeps one engine for the process, so each test starts it anew with its own application */
    public static BlendEditorActivity start(Intent intent) {
        Glide.tearDown();
        return Robolectric.buildActivity(BlendEditorActivity.class, intent).setup().get();
    }

    public static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }
}
