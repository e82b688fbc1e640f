/*
 * Robolectric tests of the editor's effect panel and flip button, driven by clicks on the real
 * layout, plus a table check of EffectFactory. The photo is red on its left half and blue on its
 * right, so a single pixel shows whether it was mirrored. Whether the shown bitmap is the same
 * object tells whether the untouched original came back.
 */
package com.raltetec.tatoos;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.raltetec.movie.effect.photo.maker.R;
import com.raltetec.tatoos.EffectFactory.EffectType;
import com.raltetec.tatoos.storage.AppStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.filter.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode runs real bitmap decoding and pixel access, which the colour assertions
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void effectsApplyAndNonePutsBackTheOriginal() throws Exception {
        // A 64x48 photo: columns 0 to 31 red, 32 to 63 blue.
        BlendEditorActivity editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        ImageView frame = editor.findViewById(R.id.ivFrame);
        Bitmap original = Editor.shown(frame);
        View effects = editor.findViewById(R.id.scrollEffects);
        editor.findViewById(R.id.ivEffects).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());

        editor.findViewById(R.id.e_sepia).performClick();
        // The progress dialog is already showing, and the frame already holds the sepia bitmap,
        // when the click returns, without running the looper.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Applying Effect", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        Bitmap sepia = Editor.shown(frame);
        assertNotSame(original, sepia);
        assertEquals(original.getWidth(), sepia.getWidth());
        // Lets the editor's pending main-looper work run; after it the dialog must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        editor.findViewById(R.id.e_hue).performClick();
        assertNotSame(sepia, Editor.shown(frame));
        editor.findViewById(R.id.effect_none).performClick();
        // The "none" button must put back the very bitmap first shown, not a re-decoded copy.
        assertSame(original, Editor.shown(frame));
        editor.findViewById(R.id.ivEffects).performClick();
        assertEquals(View.GONE, effects.getVisibility());
    }

    @Test
    public void effectBeforeAnyPhotoDoesNothing() {
        // The stored bitmap is static and outlives a test, so it is cleared to model an editor
        // with no photo at all.
        AppStorage.currentBitmap = null;
        BlendEditorActivity editor = Editor.start(new android.content.Intent(RuntimeEnvironment.getApplication(), BlendEditorActivity.class));
        editor.findViewById(R.id.e_contrast).performClick();
        // The frame's drawable holds no bitmap, so clicking an effect with nothing loaded must
        // leave it empty.
        assertNull(Editor.shown((ImageView) editor.findViewById(R.id.ivFrame)));
    }

    @Test
    public void flipMirrorsThePhotoAndTheOriginal() throws Exception {
        BlendEditorActivity editor = Editor.open(Editor.photo(folder.getRoot(), 64, 48));
        ImageView frame = editor.findViewById(R.id.ivFrame);
        editor.findViewById(R.id.ivFlip).performClick();
        // Pixel (10,10) starts red; after a horizontal mirror it lies in the blue half.
        assertEquals(Color.BLUE, Editor.shown(frame).getPixel(10, 10));
        editor.findViewById(R.id.effect_none).performClick();
        // Still blue after "none", so the flip was applied to the kept original too, and effects
        // then work on the mirrored image.
        assertEquals(Color.BLUE, Editor.shown(frame).getPixel(10, 10));
        editor.findViewById(R.id.e_gamma).performClick();
        assertEquals(Color.BLUE, Editor.shown(frame).getPixel(10, 10));
        editor.findViewById(R.id.ivFlip).performClick();
        // A second flip restores red.
        assertEquals(Color.RED, Editor.shown(frame).getPixel(10, 10));
    }

    @Test
    public void eachEffectTypeGetsItsOwnFilter() {
        Object[][] expected = {
                {EffectType.LOOKUP_AMATORKA, GPUImageLookupFilter.class},
                {EffectType.COLOR_BALANCE, GPUImageColorBalanceFilter.class},
                {EffectType.CONTRAST, GPUImageContrastFilter.class},
                {EffectType.EMBOSS, GPUImageEmbossFilter.class},
                {EffectType.EXPOSURE, GPUImageExposureFilter.class},
                {EffectType.FALSE_COLOR, GPUImageFalseColorFilter.class},
                {EffectType.GAMMA, GPUImageGammaFilter.class},
                {EffectType.HAZE, GPUImageHazeFilter.class},
                {EffectType.HIGHLIGHT_SHADOW, GPUImageHighlightShadowFilter.class},
                {EffectType.HUE, GPUImageHueFilter.class},
                {EffectType.KUWAHARA, GPUImageKuwaharaFilter.class},
                {EffectType.MONOCHROME, GPUImageMonochromeFilter.class},
                {EffectType.POSTERIZE, GPUImagePosterizeFilter.class},
                {EffectType.SATURATION, GPUImageSaturationFilter.class},
                {EffectType.SEPIA, GPUImageSepiaToneFilter.class},
                {EffectType.SHARPEN, GPUImageSharpenFilter.class},
                {EffectType.TONE_CURVE, GPUImageToneCurveFilter.class},
                {EffectType.VIGNETTE, GPUImageVignetteFilter.class}};
        // Fails when a constant is added without a row here.
        assertEquals(EffectType.values().length, expected.length);
        for (Object[] pair : expected) {
            assertEquals(pair[0].toString(), pair[1],
                    EffectFactory.createFilter(RuntimeEnvironment.getApplication(), (EffectType) pair[0]).getClass());
        }
    }
}
