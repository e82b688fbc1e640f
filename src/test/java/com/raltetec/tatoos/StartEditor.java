package com.raltetec.tatoos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.raltetec.movie.effect.photo.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: the launcher under Robolectric, with the photo named by -Dphoto as the
 * user's pick. Prints what the editor shows and writes a PNG of the screen.
 * mvn -B test -Dtest=StartEditor -Dphoto=PATH
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartEditor {

    @Test
    public void start() throws Exception {
        BlendEditorActivity editor = Editor.open(new File(System.getProperty("photo")).getAbsoluteFile());
        ImageView frame = editor.findViewById(R.id.ivFrame);
        System.out.println(frame.getDrawable() == null ? "ivFrame shows nothing: " + ShadowToast.getTextOfLatestToast()
                : "ivFrame shows a " + Editor.shown(frame).getWidth() + "x" + Editor.shown(frame).getHeight() + " bitmap");
        View screen = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
