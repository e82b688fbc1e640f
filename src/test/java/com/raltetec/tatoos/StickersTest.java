/*
 * Drives the blend editor under Robolectric on a generated 64x48 photo: it opens the sticker bar,
 * taps categories and stickers, and sends raw touch events to the main layout. Results are checked
 * by drawing that layout into a bitmap and reading single pixels. The helpers share the editor and
 * main fields, so each test sets them first, directly or through openWithTwoSquares. Each picked
 * sticker becomes the last child of the main layout, which is how tapSticker finds it.
 */
package com.raltetec.tatoos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltetec.movie.effect.photo.maker.R;
import com.raltetec.tatoos.view.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {
    /**
     * Opaque ARGB values, compared as whole ints with Bitmap.getPixel, so the alpha byte must stay
     * 0xFF to match drawn pixels.
     */
    static final int ORANGE = 0xFFFFC800, CYAN = 0xFF00FFFF, RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    /**
     * Holds the photo that Editor.photo writes for each test and is emptied after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    BlendEditorActivity editor;
    ViewGroup main;

    /** Taps the category at that position in the sticker bar */
    void tapCategory(int position) throws InterruptedException {
        RecyclerView categories = editor.findViewById(R.id.rv_sticker);
        // The bar binds its rows after layout, so without this wait
        // findViewHolderForAdapterPosition can still return null.
        Editor.idleUntil(() -> categories.findViewHolderForAdapterPosition(position) != null);
        categories.findViewHolderForAdapterPosition(position).itemView.performClick();
        Editor.idle();
    }

    /** Taps the sticker at that position in the open category's page */
    StickerView tapSticker(int position) throws InterruptedException {
        ViewPager pager = editor.findViewById(R.id.pager);
        // Takes the pager's last child as the open page, so this relies on the current page being
        // the most recently added child.
        RecyclerView stickers = (RecyclerView) pager.getChildAt(pager.getChildCount() - 1);
        stickers.findViewHolderForAdapterPosition(position).itemView.performClick();
        Editor.idle();
        // The new sticker is appended to the main layout, so the last child is the one just added.
        return (StickerView) main.getChildAt(main.getChildCount() - 1);
    }

    void touch(int action, float x, float y) {
        // Down time and event time are both 0 and the coordinates are relative to the main layout.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    int pixel(int x, int y) throws InterruptedException {
        // Waits out pending layout, such as a sticker just brought to the top, so the drawn frame
        // matches the current child order.
        Editor.idleUntil(() -> !main.isLayoutRequested());
        Bitmap snapshot = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        main.draw(new Canvas(snapshot));
        return snapshot.getPixel(x, y);
    }

    StickerView openWithTwoSquares() throws Exception {
        editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        main = editor.findViewById(R.id.rlMain);
        editor.findViewById(R.id.ivSticker).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_bottomview).getVisibility());
        tapCategory(1);
        // Picking a sticker hides the panel, so category 1 is tapped again before the second pick;
        // the orange square ends second to last and the cyan one last.
        tapSticker(0);
        tapCategory(1);
        return tapSticker(1);
    }

    @Test
    public void pickStickersFromACategory() throws Exception {
        editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        main = editor.findViewById(R.id.rlMain);
        View panel = editor.findViewById(R.id.ll_fullview);
        editor.findViewById(R.id.ivSticker).performClick();
        tapCategory(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("squares", ((ViewPager) editor.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        // A second tap on the open category hides the panel and a third opens it again, so the
        // category button toggles.
        tapCategory(1);
        assertEquals(View.GONE, panel.getVisibility());
        tapCategory(1);
        int children = main.getChildCount();
        tapSticker(0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(children + 1, main.getChildCount());
        int cx = main.getWidth() / 2, cy = main.getHeight() / 2;
        assertEquals(ORANGE, pixel(cx, cy));
        // 48 px left of the centre lies outside the sticker, so the photo shows there.
        assertEquals(WHITE, pixel(cx - 48, cy));
        tapCategory(1);
        tapSticker(1);
        assertEquals(CYAN, pixel(cx, cy));
    }

    @Test
    public void dragSelectScaleRotateAndDeleteStickers() throws Exception {
        StickerView cyan = openWithTwoSquares();
        StickerView orange = (StickerView) main.getChildAt(main.getChildCount() - 2);
        int cx = main.getWidth() / 2, cy = main.getHeight() / 2;
        // drag the cyan sticker 80 to the right
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 80, cy);
        touch(MotionEvent.ACTION_UP, cx + 80, cy);
        assertEquals(ORANGE, pixel(cx, cy));
        assertEquals(CYAN, pixel(cx + 80, cy));
        assertEquals(WHITE, pixel(cx + 128, cy));
        // a touch on the orange one selects it and brings it on top
        touch(MotionEvent.ACTION_DOWN, cx - 30, cy);
        touch(MotionEvent.ACTION_UP, cx - 30, cy);
        assertSame(orange, main.getChildAt(main.getChildCount() - 1));
        assertEquals(WHITE, pixel(cx - 48, cy));
        assertEquals(BLUE, pixel(cx + 128, cy - 20));
        // touching the photo ends editing
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(RED, pixel(cx - 48, cy - 20));
        // the handle on the bottom right doubles it and turns it by 45 degrees
        touch(MotionEvent.ACTION_DOWN, cx - 30, cy);
        touch(MotionEvent.ACTION_UP, cx - 30, cy);
        // The handle starts 48 px right and down of the centre, 67.9 px away at 45 degrees; moving
        // it to 136 px straight right gives 136 / 67.9 ≈ 2 for the scale and 0 degrees, hence the
        // 45-degree turn.
        touch(MotionEvent.ACTION_DOWN, cx + 48, cy + 48);
        touch(MotionEvent.ACTION_MOVE, cx + 136, cy);
        touch(MotionEvent.ACTION_UP, cx + 136, cy);
        assertEquals(ORANGE, pixel(cx + 100, cy));
        assertEquals(RED, pixel(cx - 70, cy - 70));
        // the handle on the top left, now left of the centre, deletes it
        touch(MotionEvent.ACTION_DOWN, cx - 134, cy);
        assertNull(orange.getParent());
        assertEquals(CYAN, pixel(cx + 80, cy));
    }
}
