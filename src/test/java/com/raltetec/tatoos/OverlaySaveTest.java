/*
 * Robolectric tests of the overlay list and of saving. An overlay tints a layer over the photo.
 * Saving renders the main layout into a new numbered PNG in the app's folder on external storage
 * and opens the viewer on it, while a blocked folder gives a toast instead. The save helper clicks
 * the menu item and polls the looper until the editor starts its next activity.
 */
package com.raltetec.tatoos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.raltetec.movie.effect.photo.maker.R;
import com.raltetec.tatoos.storage.AppStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaySaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void overlayLiesOverThePhotoAndTheFirstItemTakesItAway() throws Exception {
        BlendEditorActivity editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        RecyclerView overlays = editor.findViewById(R.id.mRecycleview);
        ImageView overlay = editor.findViewById(R.id.bgOverlay);
        editor.findViewById(R.id.ivOverlay).performClick();
        // Lets the list lay out its rows so view holders can be found by position.
        Editor.idle();
        assertEquals(View.VISIBLE, overlays.getVisibility());
        // Six overlay choices; position 0 is the one that removes the overlay.
        assertEquals(6, overlays.getAdapter().getItemCount());
        overlays.findViewHolderForAdapterPosition(2).itemView.performClick();
        Editor.idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay layer is sized to the photo frame's height.
        assertEquals(editor.findViewById(R.id.ivFrame).getHeight(), overlay.getHeight());
        int tint = Editor.shown(overlay).getPixel(1, 1);
        // Alpha 90 of 255 leaves the photo visible under a mostly green tint with no red or blue.
        assertTrue(Color.alpha(tint) == 90 && Color.green(tint) > 150 && Color.red(tint) + Color.blue(tint) == 0);
        overlays.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        editor.findViewById(R.id.ivOverlay).performClick();
        // A second click on the overlay button hides the list.
        assertEquals(View.GONE, overlays.getVisibility());
    }

    /** Saves through the menu and returns the intent that opens the viewer */
    Intent save(BlendEditorActivity editor) throws InterruptedException {
        ShadowActivity shadow = shadowOf(editor);
        shadow.clickMenuItem(R.id.save);
        assertEquals(editor.getString(R.string.save_image_progress),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Polls with peek so the started intent is left for getNextStartedActivity to take.
        Editor.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void saveWritesThePictureAndTheViewerShowsIt() throws Exception {
        BlendEditorActivity editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        editor.findViewById(R.id.ivOverlay).performClick();
        Editor.idle();
        ((RecyclerView) editor.findViewById(R.id.mRecycleview)).findViewHolderForAdapterPosition(3).itemView.performClick();
        Editor.idle();
        Intent view = save(editor);
        String path = view.getStringExtra("imageUri");
        assertEquals(ViewCreatedImage.class.getName(), view.getComponent().getClassName());
        // Files go into the app's folder under external storage, named with a run of digits.
        assertTrue(path.matches(Environment.getExternalStorageDirectory() + "/Movie Effect Photo Editor/BlendChristmas\\d+\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        View main = editor.findViewById(R.id.rlMain);
        // The saved width equals the main layout's width, so the file is drawn at that layout's
        // size.
        assertEquals(main.getWidth(), saved.getWidth());
        int left = saved.getPixel(10, saved.getHeight() / 2);
        // The photo is pure red at this point, so a nonzero blue channel shows the overlay was
        // drawn into the file.
        assertTrue(Color.red(left) > 0 && Color.blue(left) > 0);
        String second = save(editor).getStringExtra("imageUri");
        // A second save must pick a new name and keep the first file.
        assertNotEquals(path, second);
        assertTrue(new File(path).isFile() && new File(second).isFile());

        ViewCreatedImage viewer = Robolectric.buildActivity(ViewCreatedImage.class, view).setup().get();
        assertEquals(saved.getWidth(), Editor.shown((ImageView) viewer.findViewById(R.id.ivCreated)).getWidth());
    }

    @Test
    public void failedSaveSaysSoAndOpensNoViewer() throws Exception {
        BlendEditorActivity editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        // A plain file where the app's folder should go stops the folder being made, which makes
        // the save fail.
        new File(Environment.getExternalStorageDirectory(), "Movie Effect Photo Editor").createNewFile();
        // Drops activities started while opening, so only a start caused by the save would show up
        // below.
        shadowOf(editor).clearNextStartedActivities();
        shadowOf(editor).clickMenuItem(R.id.save);
        Editor.idleUntil(() -> "Unable to save image".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unable to save image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void appDirectoryIsMadeOnceAndNamedByTheApp() {
        String path = AppStorage.ensureAppDirectory(RuntimeEnvironment.getApplication());
        assertEquals(Environment.getExternalStorageDirectory() + "/Movie Effect Photo Editor", path);
        assertTrue(new File(path).isDirectory());
        // A second call finds the folder and returns the same path.
        assertEquals(path, AppStorage.ensureAppDirectory(RuntimeEnvironment.getApplication()));
    }
}
