/*
 * Robolectric tests of how the editor gets its photo: from the launcher's pick, from a path that
 * does not exist, and from the static stored bitmap when no extras are given. They also check the
 * order in which back and the home arrow close the editor's panels before closing the activity
 * itself.
 */
package com.raltetec.tatoos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.raltetec.movie.effect.photo.maker.R;
import com.raltetec.tatoos.storage.AppStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenPhotoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensThePickedPhoto() throws Exception {
        BlendEditorActivity editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        Bitmap shown = Editor.shown((ImageView) editor.findViewById(R.id.ivFrame));
        // x = 10 lies in the red half and width - 10 in the blue half, read at mid height of the
        // bitmap actually shown.
        assertEquals(Color.RED, shown.getPixel(10, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 10, shown.getHeight() / 2));
        assertEquals(View.GONE, editor.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void missingFileToastsFileNotFound() throws Exception {
        BlendEditorActivity editor = Editor.start(new Intent(RuntimeEnvironment.getApplication(), BlendEditorActivity.class)
                .putExtra("imageUri", "/no/such/photo.jpg").putExtra("isfromBlend", false));
        // The toast appears only after looper work, so the test polls for it.
        Editor.idleUntil(() -> "File Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.progressbar).getVisibility());
        editor.findViewById(R.id.ivFlip).performClick();
        // With no photo loaded, flip leaves the frame without a drawable.
        assertNull(((ImageView) editor.findViewById(R.id.ivFrame)).getDrawable());
    }

    @Test
    public void withoutExtrasShowsTheStoredBitmap() {
        // An 8x8 blank bitmap is enough, since only identity is checked.
        AppStorage.currentBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        BlendEditorActivity editor = Editor.start(new Intent(RuntimeEnvironment.getApplication(), BlendEditorActivity.class));
        // The same instance is shown, not a copy.
        assertSame(AppStorage.currentBitmap, Editor.shown((ImageView) editor.findViewById(R.id.ivFrame)));
    }

    @Test
    public void backAndHomeCloseTheOpenPanelThenLeave() {
        AppStorage.currentBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        BlendEditorActivity editor = Editor.start(new Intent(RuntimeEnvironment.getApplication(), BlendEditorActivity.class));
        View effects = editor.findViewById(R.id.scrollEffects), stickers = editor.findViewById(R.id.ll_bottomview),
                overlays = editor.findViewById(R.id.mRecycleview);
        effects.setVisibility(View.VISIBLE);
        stickers.setVisibility(View.VISIBLE);
        overlays.setVisibility(View.VISIBLE);
        // Back first closes only the effects panel; the sticker panel stays open.
        editor.onBackPressed();
        assertEquals(View.GONE, effects.getVisibility());
        assertEquals(View.VISIBLE, stickers.getVisibility());
        // The toolbar's home arrow closes the sticker panel.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, stickers.getVisibility());
        editor.onBackPressed();
        assertEquals(View.GONE, overlays.getVisibility());
        // The overlay list is closed by this back press, yet the activity has still not begun to
        // finish.
        assertTrue(!editor.isFinishing());
        editor.onBackPressed();
        // Only a back press with all three panels closed finishes the editor.
        assertTrue(editor.isFinishing());
    }
}
