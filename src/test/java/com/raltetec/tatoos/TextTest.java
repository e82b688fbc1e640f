/*
 * Opens the editor on a small photo, taps the text button and drives the dialog fetched through
 * ShadowDialog. One test walks the dialog's controls, rejects empty text, picks a colour from the
 * nested colour dialog and confirms, then checks that the text was added to the main layout as a
 * StickerView drawn in that colour. The other checks that cancel closes the dialog and that the
 * text button's icon switches resource between open and closed.
 */
package com.raltetec.tatoos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltetec.movie.effect.photo.maker.R;
import com.raltetec.tatoos.view.StickerView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typedTextBecomesASticker() throws Exception {
        BlendEditorActivity editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        ViewGroup main = editor.findViewById(R.id.rlMain);
        int children = main.getChildCount();
        editor.findViewById(R.id.ivText).performClick();
        Editor.idle();
        // The click and idle have just shown the text dialog, so it is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llokbutton).performClick();
        // With no text typed, OK only shows this toast and leaves the dialog open.
        assertEquals("Please write text.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        EditText text = dialog.findViewById(R.id.tatootext);
        text.setText("Hello");
        ((Spinner) dialog.findViewById(R.id.buttonchange)).setSelection(1);
        // The spinner applies its selection on a later pass, so the selected view is read only
        // after idling.
        Editor.idle();
        assertEquals("Serif", ((TextView) ((Spinner) dialog.findViewById(R.id.buttonchange)).getSelectedView()).getText());
        dialog.findViewById(R.id.textstypebolditalik).performClick();
        assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        dialog.findViewById(R.id.aright).performClick();
        // getGravity also carries vertical bits, so only the END bits are compared.
        assertEquals(Gravity.END, text.getGravity() & Gravity.END);
        float size = text.getTextSize();
        ((DiscreteSeekBar) dialog.findViewById(R.id.seekbarbrightness)).setProgress(60);
        assertTrue(text.getTextSize() > size);

        dialog.findViewById(R.id.imgtextcolor).performClick();
        Editor.idle();
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.custom is the frame AlertDialog puts its set view in; from its parent the
        // loop follows first children until it reaches a c_2 or a view with no children.
        ViewGroup swatches = (ViewGroup) colors.findViewById(android.R.id.custom).getParent();
        while (swatches.getChildCount() > 0 && !(swatches instanceof com.a.a.c_2)) {
            swatches = (ViewGroup) swatches.getChildAt(0);
        }
        // c_2 adds one swatch per density it is given, so 12 children means the text dialog asked
        // for a density of 12.
        assertEquals(12, swatches.getChildCount());
        swatches.getChildAt(4).performClick();
        colors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Editor.idle();
        // setBackgroundColor leaves a ColorDrawable as the swatch background, so the tapped colour
        // is read back from it.
        int picked = ((ColorDrawable) swatches.getChildAt(4).getBackground()).getColor();
        assertEquals(picked, text.getCurrentTextColor());

        dialog.findViewById(R.id.llokbutton).performClick();
        Editor.idle();
        assertFalse(dialog.isShowing());
        assertEquals(children + 1, main.getChildCount());
        // The sticker is appended, so it sits at the old child count.
        StickerView sticker = (StickerView) main.getChildAt(children);
        // Taken out of edit state before drawing, so the capture shows the sticker as it looks
        // once editing ends.
        sticker.setInEdit(false);
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        int textPixels = 0;
        for (int pixel : pixels) {
            textPixels += pixel == picked ? 1 : 0;
        }
        // Anti-aliased edges blend with the background, so the test asks only for at least one
        // pixel exactly in the picked colour.
        assertNotEquals(0, textPixels);
    }

    @Test
    public void cancelClosesTheDialog() throws Exception {
        BlendEditorActivity editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        editor.findViewById(R.id.ivText).performClick();
        Editor.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView textButton = editor.findViewById(R.id.ivText);
        // Opening the dialog switches the text button to the textselected icon, and cancel
        // switches it to textsunelected.
        assertEquals(R.drawable.textselected, shadowOf(textButton.getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.llcancelbutton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.textsunelected, shadowOf(textButton.getDrawable()).getCreatedFromResId());
    }
}
