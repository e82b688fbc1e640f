/*
 * Runs a photo editing screen that shows one base image in frameImage and lets the user filter it
 * with GPUImage effects, flip it, lay an overlay drawable sized to the picture, and add movable
 * sticker views built from asset images or from rendered text. The base image comes either from
 * AppStorage.currentBitmap or from a Glide load of the imageUri extra, and it seeds both
 * originalBitmap and currentBitmap. Toolbar taps go through onClick, which closes other panels,
 * marks one icon as selected and toggles that button's own panel. Sticker selection goes through
 * selectSticker and the sticker's onEdit callback, and both clear the previous sticker before
 * marking the new one. Saving enables mainLayout's drawing cache, hands the captured bitmap to
 * SaveImageTask, and on success opens ViewCreatedImage with the file path. The inner adapters feed
 * the sticker category strip, the single-page category pager, the overlay strip and the text
 * dialog's font spinner.
 */
package com.raltetec.tatoos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltetec.movie.effect.photo.maker.R;
import com.raltetec.tatoos.EffectFactory.EffectType;
import com.raltetec.tatoos.data.CategoryRepository;
import com.raltetec.tatoos.model.CategoryItem;
import com.raltetec.tatoos.fragment.CategoryFragment;
import com.raltetec.tatoos.view.StickerView;
import com.raltetec.tatoos.storage.AppStorage;
import com.raltetec.tatoos.storage.SpacingItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Acts as the click listener for the five toolbar buttons (flip, effects, sticker, text, overlay).
 * Effect buttons inside the effects scroll reach buttonClicked instead, and the category, overlay
 * and font lists use their own inner adapters.
 */
public class BlendEditorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * frameImage shows the base picture with any effect applied. Each of the five tool buttons
     * swaps between a selected and an unselected drawable. bgOverlayImage shows the chosen overlay
     * and is sized to frameImage's measured height.
     */
    private ImageView frameImage, effectsButton, overlayButton, textButton,
            flipButton, stickerButton, bgOverlayImage;
    /**
     * mainLayout holds frameImage and every sticker view and is the view captured on save.
     * pagerContainer hosts the category pager and is shown or hidden directly, without the slide
     * animation.
     */
    private RelativeLayout mainLayout, pagerContainer;
    private LinearLayout bottomLayout;
    private HorizontalScrollView effectsScroll;
    /**
     * Absolute path of the last saved PNG, set in onSaveFinished just before openCreatedImage
     * sends it to the viewer.
     */
    private String savedImagePath;

    private RecyclerView overlayList;
    private ProgressBar progressBar;
    /**
     * Holds the single progress dialog. Null means none is showing, and showProgress only creates
     * a new dialog in that state.
     */
    private ProgressDialog progressDialog;

    private ViewPager pager;
    /**
     * Shared with CategoryPagerAdapter as its titles list. A category tap clears it and adds the
     * tapped category's name, so it holds exactly one entry whenever the pager is shown.
     */
    private ArrayList<String> categories;
    /**
     * Name of the category whose panel is open; the empty string means no panel is open. Comparing
     * against it lets a second tap on the same category close the panel.
     */
    private String selectedCategory = "";

    /**
     * The sticker currently in edit mode. It stays null until the first sticker is added.
     */
    private StickerView selectedSticker;
    /**
     * Stickers in the order they were added, with onTop moving an entry to the end. The list is
     * created at the end of onCreate.
     */
    private ArrayList<View> stickerViews;

    /**
     * originalBitmap is the unfiltered base that effect_none restores. currentBitmap is the input
     * every effect is applied to. cacheBitmap is the drawing-cache capture of mainLayout that
     * SaveImageTask writes to disk.
     */
    private Bitmap originalBitmap, cacheBitmap, currentBitmap;
    /**
     * The six overlay entries built in onCreate. Index 0 is the none entry, whose tap hides the
     * overlay.
     */
    public ArrayList<OverlayItem> overlayItems = new ArrayList<>();
    private boolean isProcessing = false;


    /**
     * Returns a mirrored copy of source, or null for any type other than 1 or 2. Type 2 scales x
     * by -1, so on a 100 pixel wide image the pixel at x 0 lands at x 99; the filter flag passed
     * to createBitmap is true. The flip button only ever passes 2.
     */
    public static Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        switch (type) {
            case 1: // flip vertical
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2: // flip horizontal
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Change the Frame bitmap
     */
    private void setFrameBitmap(Bitmap bm) {

        // Only the displayed image changes here; originalBitmap and currentBitmap keep their
        // values, so a filtered result shown this way is not the input of the next effect.
        frameImage.setImageBitmap(bm);
    }

    /**
     * Reset Toolbar icons before selecting
     */
    private void resetToolbarIcons(View v) {
        // Every button goes back to its unselected drawable, and the caller then sets the selected
        // drawable on the one button it handles.
        effectsButton.setImageResource(R.drawable.effectunselected);
        stickerButton.setImageResource(R.drawable.stickerunselected);
        flipButton.setImageResource(R.drawable.flipunselected);
        textButton.setImageResource(R.drawable.textsunelected);
        overlayButton.setImageResource(R.drawable.themeunselected);
    }

    /**
     * Show/Hide view with slide animation
     */
    private void animateToggle(View v, View from) {
        // Visibility changes at once without waiting for the 500 ms animation, so a getVisibility
        // check right after this call already sees the new state.
        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(createSlideOutAnimation());
            v.setVisibility(View.GONE);
        } else {
            v.startAnimation(createSlideInAnimation());
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Select a sticker from list of stickers which are added in image
     */
    private void selectSticker(StickerView sticker) {
        // Clearing the previous sticker first keeps at most one sticker in edit mode at a time.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * When a dialog already exists this does nothing, so the message stays whatever the first
     * caller set until dismissProgress clears the field.
     */
    private void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    /**
     * Open the saved image
     */
    private void openCreatedImage() {
        // Passes the saved file path under the imageUri extra and the string No under
        // isfrom_gallery.
        Intent intent = new Intent(BlendEditorActivity.this, ViewCreatedImage.class);
        intent.putExtra("imageUri", savedImagePath);
        intent.putExtra("isfrom_gallery", "No");
        startActivity(intent);
    }

    /**
     * Add the sticker to view
     */
    private void addStickerView(Bitmap res) {
        // The listener closes over this sticker, so a delete removes exactly this view from both
        // stickerViews and mainLayout.
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(res);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(sticker);
                mainLayout.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Moves edit mode from the current selection to the tapped sticker. It relies on
                // selectedSticker being non-null, which holds because addStickerView selects every
                // sticker it adds.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the tapped sticker to the end of stickerViews, and a sticker that is
                // already last is left alone. For the list [A, B, C] with A tapped, remove(0)
                // leaves [B, C] and add at index 2 gives [B, C, A].
                int position = stickerViews.indexOf(stickerView);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                StickerView bringSticker = (StickerView) stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), bringSticker);
            }
        });
        // The sticker spans the layout's full width and takes frameImage's measured height, so it
        // covers the picture area. Because it is added last, RelativeLayout draws it above the
        // existing children of mainLayout.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, frameImage.getMeasuredHeight());
        mainLayout.addView(sticker, relativeParams);
        stickerViews.add(sticker);
        // Every newly added sticker becomes the one in edit mode, and the previous sticker leaves
        // edit mode.
        selectSticker(sticker);
    }

    /**
     * Hide the view with animation
     */
    private void hideWithAnimation(View v) {
        // Does nothing for a view that is already hidden, so callers can hide every panel without
        // checking which one is open.
        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(createSlideOutAnimation());
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Select the category and set the category to pager
     */
    private void selectCategory(String category) {
        // A second tap on the open category closes the panel. Any other category gets a fresh
        // one-page adapter built for it, and the panel is shown.
        if (selectedCategory.equals(category)) {
            selectedCategory = "";
            hideCategoryPanel();
        } else {
            selectedCategory = category;
            CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories, category);
            pager.setAdapter(adapter);
            showCategoryPanel();
        }
    }

    /**
     * Save the image to storage
     */
    private void saveImage() {
        // With the drawing cache on, getDrawingCache returns a bitmap of mainLayout that includes
        // the picture and every sticker; onSaveFinished turns the cache off again.
        mainLayout.setDrawingCacheEnabled(true);
        cacheBitmap = mainLayout.getDrawingCache();
        if (cacheBitmap != null) {
            // When the capture is null, nothing is saved and no message is shown.
            new SaveImageTask().execute();
        }
    }

    private void dismissProgress() {
        // The field goes back to null only after a showing dialog is dismissed, and that reset is
        // what lets showProgress create the next dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showCategoryPanel() {
        pagerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Slide In animation
     */
    private Animation createSlideInAnimation() {
        // Moves the view from one full parent width to the right back into place over 500 ms,
        // speeding up as it goes.
        Animation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slideIn.setDuration(500);
        slideIn.setInterpolator(new AccelerateInterpolator());
        return slideIn;
    }

    /**
     * Sliding animation
     */
    private Animation createSlideOutAnimation() {
        // Mirror of the slide-in animation: moves the view from its place to one parent width to
        // the right over 500 ms.
        Animation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slideOut.setDuration(500);
        slideOut.setInterpolator(new AccelerateInterpolator());
        return slideOut;
    }

    /**
     * Hide the category panel
     */
    public void hideCategoryPanel() {
        // Clearing selectedCategory here means the next tap on any category, even the one just
        // shown, opens the panel again.
        selectedCategory = "";
        pagerContainer.setVisibility(View.GONE);
    }

    /**
     * Apply the effect to bitmap
     *
     * @param type Type of effect
     */
    public void applyEffect(final EffectType type) {
        // Does nothing until a base image is loaded. Each call filters currentBitmap rather than
        // the shown image, so picking sepia and then contrast shows only contrast applied to
        // currentBitmap.
        if (currentBitmap != null) {

            // A new GPUImage is made for each call. getBitmapWithFilterApplied runs the filter
            // from EffectFactory and returns the filtered bitmap, which goes only to the display.
            final GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(BlendEditorActivity.this.currentBitmap);
            gpuImage.setFilter(EffectFactory.createFilter(BlendEditorActivity.this, type));
            setFrameBitmap(gpuImage.getBitmapWithFilterApplied());
        }
    }

    /********** Apply Sticker to the Frame *******/
    public void addStickerFromAsset(String assetPath, String category) {
        // Hides the category panel first, then decodes the asset into a bitmap and adds it as a
        // new, selected sticker. An IOException from opening or closing the stream shows a toast
        // and adds nothing.
        InputStream inputStream = null;
        AssetManager assetManager = getApplicationContext().getAssets();
        try {
            hideCategoryPanel();
            // Get input stream
            inputStream = assetManager.open(assetPath);
            Bitmap blendingImage = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            addStickerView(blendingImage);
        } catch (IOException ignored) {
            Toast.makeText(getApplicationContext(), "Please try another sticker", Toast.LENGTH_SHORT).show();
        }
    }

    /********** Apply a filter to the Frame *********/
    public void buttonClicked(View view) {
        // The dialog is shown before the filter runs on the UI thread, and the delayed task below
        // dismisses it.
        showProgress("Applying Effect");
        // effect_none puts originalBitmap back on the display. It is not part of the chain below,
        // so no filter is applied after it.
        if (view.getId() == R.id.effect_none) {
            setFrameBitmap(originalBitmap);
        }


        // Each effect id maps to one EffectType. An id that matches none of them only shows and
        // then dismisses the progress dialog.
        if (view.getId() == R.id.e_amatorka) {
            applyEffect(EffectType.LOOKUP_AMATORKA);

        } else if (view.getId() == R.id.e_colorbalance) {
            applyEffect(EffectType.COLOR_BALANCE);

        } else if (view.getId() == R.id.e_contrast) {
            applyEffect(EffectType.CONTRAST);

        } else if (view.getId() == R.id.e_emboss) {
            applyEffect(EffectType.EMBOSS);

        } else if (view.getId() == R.id.e_exposure) {
            applyEffect(EffectType.EXPOSURE);

        } else if (view.getId() == R.id.e_falsecolor) {
            applyEffect(EffectType.FALSE_COLOR);

        } else if (view.getId() == R.id.e_gamma) {
            applyEffect(EffectType.GAMMA);

        } else if (view.getId() == R.id.e_haze) {
            applyEffect(EffectType.HAZE);

        } else if (view.getId() == R.id.e_hightlightshadow) {
            applyEffect(EffectType.HIGHLIGHT_SHADOW);

        } else if (view.getId() == R.id.e_hue) {
            applyEffect(EffectType.HUE);

        } else if (view.getId() == R.id.e_kuwahra) {
            applyEffect(EffectType.KUWAHARA);

        } else if (view.getId() == R.id.e_monochrome) {
            applyEffect(EffectType.MONOCHROME);

        } else if (view.getId() == R.id.e_posterize) {
            applyEffect(EffectType.POSTERIZE);

        } else if (view.getId() == R.id.e_saturation) {
            applyEffect(EffectType.SATURATION);

        } else if (view.getId() == R.id.e_sepia) {
            applyEffect(EffectType.SEPIA);

        } else if (view.getId() == R.id.e_sharpness) {
            applyEffect(EffectType.SHARPEN);

        } else if (view.getId() == R.id.e_tonecurve) {
            applyEffect(EffectType.TONE_CURVE);

        } else if (view.getId() == R.id.e_vintage) {
            applyEffect(EffectType.VIGNETTE);
        }

        // Dismissal waits a fixed 1000 ms after the click, however long the filter took.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Each press closes at most one panel, checked in the order effects, stickers, overlays.
        // Only when all three are hidden does the activity handle back as usual. The category
        // panel is not checked here.
        if (effectsScroll.getVisibility() == View.VISIBLE) {
            hideWithAnimation(effectsScroll);
        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideWithAnimation(bottomLayout);
        } else if (overlayList.getVisibility() == View.VISIBLE) {
            hideWithAnimation(overlayList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch takes the selected sticker out of edit mode, closes some or all of the other
        // panels, resets the icons, marks its own button as selected and closes the category
        // panel.
        switch (v.getId()) {
            case R.id.ivFlip:
                // Needs a loaded image. The displayed drawable must be a BitmapDrawable for the
                // casts below to work.
                if (frameImage != null && currentBitmap != null) {
                    if (selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }
                    hideWithAnimation(effectsScroll);
                    hideWithAnimation(bottomLayout);

                    resetToolbarIcons(flipButton);
                    // Both the unfiltered original and the shown image are flipped horizontally,
                    // so effect_none keeps the flip. currentBitmap becomes the flipped shown
                    // image, which may already carry a filter, so later effects start from that
                    // filtered image.
                    Bitmap displayed = ((BitmapDrawable) frameImage.getDrawable()).getBitmap();
                    originalBitmap = flipBitmap(originalBitmap, 2);
                    frameImage.setImageBitmap(flipBitmap(displayed, 2));
                    currentBitmap = ((BitmapDrawable) frameImage.getDrawable()).getBitmap();
                    flipButton.setImageResource(R.drawable.flipselected);
                    selectedCategory = "";
                    hideCategoryPanel();
                }
                break;
            case R.id.ivEffects:
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                hideWithAnimation(bottomLayout);
                hideWithAnimation(overlayList);

                resetToolbarIcons(effectsButton);
                // Toggling means a second tap on effects closes its scroll, while the icon is
                // still set to selected.
                animateToggle(effectsScroll, effectsButton);
                effectsButton.setImageResource(R.drawable.effectselected);
                selectedCategory = "";
                hideCategoryPanel();
                break;

            case R.id.ivSticker:
                hideWithAnimation(effectsScroll);
                hideWithAnimation(overlayList);

                resetToolbarIcons(stickerButton);
                animateToggle(bottomLayout, stickerButton);
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                stickerButton.setImageResource(R.drawable.stickerselected);
                selectedCategory = "";
                hideCategoryPanel();

                break;
            case R.id.ivText:
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                hideWithAnimation(bottomLayout);
                hideWithAnimation(effectsScroll);
                hideWithAnimation(overlayList);
                resetToolbarIcons(textButton);
                // The text dialog opens directly rather than as a sliding panel. Its cancel path
                // and its successful ok path put the text icon back to unselected.
                new TextDialog(this).show();
                textButton.setImageResource(R.drawable.textselected);
                selectedCategory = "";
                hideCategoryPanel();
                break;
            case R.id.ivOverlay:
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                hideWithAnimation(bottomLayout);
                hideWithAnimation(effectsScroll);
                resetToolbarIcons(overlayButton);
                // Same toggle as effects: a second tap on the overlay button hides the overlay
                // strip again.
                animateToggle(overlayList, overlayButton);
                overlayButton.setImageResource(R.drawable.themeselected);
                selectedCategory = "";
                hideCategoryPanel();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blendeditoractivity);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The toolbar acts as the action bar with an up arrow, whose tap onOptionsItemSelected
        // routes to onBackPressed.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Edit Photo");
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        mainLayout = findViewById(R.id.rlMain);
        frameImage = findViewById(R.id.ivFrame);

        effectsButton = findViewById(R.id.ivEffects);
        overlayButton = findViewById(R.id.ivOverlay);
        pagerContainer = findViewById(R.id.ll_fullview);
        textButton = findViewById(R.id.ivText);
        effectsScroll = findViewById(R.id.scrollEffects);
        bottomLayout = findViewById(R.id.ll_bottomview);
        RecyclerView stickersList = findViewById(R.id.rv_sticker);
        stickerButton = findViewById(R.id.ivSticker);
        flipButton = findViewById(R.id.ivFlip);
        overlayList = findViewById(R.id.mRecycleview);
        bgOverlayImage = findViewById(R.id.bgOverlay);
        progressBar = findViewById(R.id.progressbar);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        categories = new ArrayList<String>();

        // A missing isfromBlend extra counts as true. In that case the bitmap already in
        // AppStorage.currentBitmap becomes the display, the original and the filter input, and
        // nothing is loaded.
        if (getIntent().getBooleanExtra("isfromBlend", true)) {
            frameImage.setImageBitmap(AppStorage.currentBitmap);
            currentBitmap = AppStorage.currentBitmap;
            originalBitmap = AppStorage.currentBitmap;
        } else {
            progressBar.setVisibility(View.VISIBLE);
            try {

                // submit calls back on Glide's own thread, so both callbacks do their UI work on
                // the UI thread.
                // The progress bar is hidden in both callbacks. Returning false from them lets
                // Glide go on with its normal handling of the result. Any exception thrown while
                // building or running the request is only logged.
                Glide.with(getApplicationContext()).asBitmap().load(getIntent().getStringExtra("imageUri"))
                        .apply((new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(true))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        try {
                                            // A null resource leaves the shown image as it was but
                                            // still stores null in both bitmaps, so applyEffect
                                            // and flip then do nothing.
                                            if (resource != null) {

                                                frameImage.setImageBitmap(resource);
                                            }

                                            currentBitmap = resource;
                                            originalBitmap = resource;
                                        } catch (Exception e) {
                                            // Any exception while setting the image is reported to
                                            // the user as an unsupported GIF.
                                            Toast.makeText(getApplicationContext(), "Gif images not supported", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return false;
                            }
                        }).submit(640, 480).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Touching the picture takes the current sticker out of edit mode.
        frameImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }

                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });
        //overlay list settings
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        overlayList.setLayoutManager(layoutManager);
        LinearLayoutManager stickerslayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickersList.setLayoutManager(stickerslayoutManager);
        // The sticker strip lists the categories from CategoryRepository in a horizontal row; the
        // overlay strip above uses its own horizontal layout manager.
        CategoryAdapter categoryAdapter = new CategoryAdapter(CategoryRepository.getCategories(getApplicationContext()));
        stickersList.setAdapter(categoryAdapter);
        // Spacing between sticker category thumbnails comes from the two dimension resource,
        // converted to pixels.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.two);
        stickersList.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        pager = findViewById(R.id.pager);
        PagerTabStrip pagerTabStrip = findViewById(R.id.pager_tab_strip);
        // The pager's tab indicator is drawn in the white color resource.
        pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        //overlay items
        overlayItems.add(new OverlayItem(R.drawable.enone));
        overlayItems.add(new OverlayItem(R.drawable.ol1));
        overlayItems.add(new OverlayItem(R.drawable.ol2));
        overlayItems.add(new OverlayItem(R.drawable.ol3));
        overlayItems.add(new OverlayItem(R.drawable.ol4));
        overlayItems.add(new OverlayItem(R.drawable.ol5));

        // Index 0 (enone) is the entry whose tap hides the overlay; indexes 1 to 5 show ol1 to
        // ol5.
        OverlayAdapter overlayAdapter = new OverlayAdapter(overlayItems);
        overlayList.setAdapter(overlayAdapter);
        // The overlay strip starts hidden; onClick toggles it and onBackPressed closes it.
        overlayList.setVisibility(View.GONE);
        Toast.makeText(BlendEditorActivity.this, "Processing...", Toast.LENGTH_SHORT).show();
        overlayButton.setOnClickListener(this);
        effectsButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        // stickerViews is created here, so stickers can only be added after onCreate has run.
        stickerViews = new ArrayList<View>();
    }

    /**
     * Inflates the menu that holds the save action.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Home acts like back, so an open panel closes before the activity does. Save first takes the
     * sticker out of edit mode and hides the three panels before saveImage captures mainLayout.
     * Both paths then also go to the superclass handler.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId == R.id.save) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                hideWithAnimation(overlayList);
                hideWithAnimation(effectsScroll);
                hideWithAnimation(bottomLayout);
                saveImage();
            }
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /*********** Stickers categories ********/
    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Category list from CategoryRepository, used for the thumbnails and for the name sent on
         * a tap.
         */
        ArrayList<CategoryItem> items;

        private CategoryAdapter(ArrayList<CategoryItem> data) {
            this.items = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof CategoryViewHolder) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                // Thumbnails load from AppStorage.categoryAssetUrl followed by the item's
                // thumbnail name, center-cropped into the row.
                Glide.with(BlendEditorActivity.this).load(AppStorage.categoryAssetUrl + items.get(position).getThumbnail())
                        .apply((new RequestOptions()).centerCrop())
                        .into(categoryViewHolder.thumbnail);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class CategoryViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;

            private CategoryViewHolder(View v) {
                super(v);
                thumbnail = v.findViewById(R.id.img_display);
                // The tap reads the holder's current adapter position, so it names the category
                // now shown in this row, not the one the row was created for.
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shared categories list is cleared and then refilled with only the
                        // tapped name before selectCategory builds the pager.
                        categories.clear();
                        categories.add(items.get(getAdapterPosition()).getName());
                        selectCategory(items.get(getAdapterPosition()).getName());
                    }
                });
            }
        }
    }

    /**
     * Category pager adapter
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * titles is the activity's categories list, not a copy, so it reflects the last category
         * tap.
         */
        ArrayList<String> titles;
        String category;

        private CategoryPagerAdapter(FragmentManager fm, ArrayList<String> titles, String category) {
            super(fm);
            this.titles = titles;
            this.category = category;
        }

        /**
         * The single page is a CategoryFragment given the category name under the category key.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putSerializable("category", category);
            Fragment fragment = new CategoryFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // One page only, so its title is titles.get(0).
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to drop and recreate the fragment whenever the adapter
            // data is refreshed.
            return POSITION_NONE;
        }
    }

    /**
     * Show and apply overlay
     */
    public class OverlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The activity's overlayItems list, read directly by the row click handler.
         */
        private ArrayList<OverlayItem> items;

        private OverlayAdapter(ArrayList<OverlayItem> items) {
            this.items = items;
        }


        public int getItemCount() {
            return items.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OverlayViewHolder viewHolder = (OverlayViewHolder) holder;
            final OverlayItem item = items.get(position);
            // Each row shows its drawable, loaded by resource id through Glide.
            Glide.with(BlendEditorActivity.this).load(item.resourceId).into(viewHolder.thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_item, viewGroup, false);
            return new OverlayViewHolder(view);
        }

        public class OverlayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView thumbnail;

            private OverlayViewHolder(View v) {
                super(v);
                thumbnail = v.findViewById(R.id.ivImage);
                thumbnail.setOnClickListener(this);
            }

            public void onClick(View view) {
                if (view.getId() == R.id.ivImage) {
                    // Row 0 hides the overlay. Any other row shows it, fits it to the picture's
                    // height and sets that row's drawable.
                    if (getAdapterPosition() == 0) {
                        bgOverlayImage.setVisibility(View.GONE);

                    } else {
                        bgOverlayImage.setVisibility(View.VISIBLE);

                        // Sizing the overlay to frameImage's measured height lines it up with the
                        // picture, and requestLayout applies the new height.
                        int height = frameImage.getMeasuredHeight();
                        bgOverlayImage.getLayoutParams().height = height;
                        bgOverlayImage.requestLayout();
                        bgOverlayImage.setImageResource(items.get(getAdapterPosition()).resourceId);
                    }
                }
            }
        }


    }

    /**
     * Frame effect/overlay item
     */
    public class OverlayItem {
        /**
         * Drawable resource id shown both in the strip and as the overlay.
         */
        int resourceId;

        OverlayItem(int id) {
            resourceId = id;
        }
    }

    /**
     * Builds a text sticker: the user types, styles and sizes text inside canvasLayout, and ok
     * renders that layout to a bitmap that becomes a sticker on the main layout.
     */
    public class TextDialog extends Dialog implements View.OnClickListener {
        EditText textInput;
        ImageView colorButton;
        TextView okButton, cancelButton;
        ImageView boldButton, italicButton, boldItalicButton, normalButton, alignLeftButton,
                alignCenterButton, alignRightButton;
        RelativeLayout canvasLayout;
        /**
         * Font loaded by the spinner from the fonts assets folder. While it is null, the style
         * buttons apply their style to the platform default font.
         */
        Typeface typeface;
        Spinner fontSpinner;

        private TextDialog(Activity a) {
            super(a);
        }

        private void pickTextColor() {
            // The listener given with the ok label passes selectedColor to applyTextColor, so only
            // that path changes the text color; the cancel listener and the first callback have
            // empty bodies.
            com.a.a.a.b.a(BlendEditorActivity.this).a("Choose color").a(Color.WHITE).a(com.a.a.c_2.a_2.FLOWER).b(12).a(new com.a.a.e() {
                public void a(int selectedColor) {
                }
            }).a("ok", new com.a.a.a.a_2() {
                public void a(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    applyTextColor(selectedColor);
                }
            }).a("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).a().show();
        }

        private void applyTextColor(int color) {
            textInput.setTextColor(color);
        }

        /**
         * Render text bitmap to create as a stickerview
         */
        private Bitmap renderTextBitmap() {
            // The bitmap matches canvasLayout's size, so the layout must already be laid out with
            // a nonzero width and height, because createBitmap rejects zero sizes. Drawing the
            // layout captures the text with its color, font, style, alignment and size.
            Bitmap b = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            canvasLayout.draw(c);
            return b;
        }

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llcancelbutton:
                    dismiss();

                    textButton.setImageResource(R.drawable.textsunelected);
                    return;
                case R.id.llokbutton:
                    // Empty text shows a toast and keeps the dialog open. Otherwise the cursor is
                    // hidden before rendering so it is not drawn into the sticker.
                    if (!textInput.getText().toString().equals("")) {
                        textInput.setCursorVisible(false);
                        addStickerView(renderTextBitmap());

                        dismiss();

                        textButton.setImageResource(R.drawable.textsunelected);
                        return;
                    }
                    Toast.makeText(getApplicationContext(), "Please write text.", Toast.LENGTH_LONG).show();
                    return;
                // The style buttons reapply the chosen font with a style, so they keep the current
                // font choice.
                case R.id.textstypebold:
                    textInput.setTypeface(typeface, Typeface.BOLD);
                    return;
                case R.id.textstypebolditalik:
                    textInput.setTypeface(typeface, Typeface.BOLD_ITALIC);
                    return;
                case R.id.textstypeitalik:
                    textInput.setTypeface(typeface, Typeface.ITALIC);
                    return;
                case R.id.textstypenormal:
                    textInput.setTypeface(typeface, Typeface.NORMAL);
                    return;
                case R.id.imgtextcolor:
                    pickTextColor();
                    return;
                // START and END follow the layout direction, so in a right-to-left locale the left
                // and right buttons swap sides.
                case R.id.acenter:
                    textInput.setGravity(Gravity.CENTER);
                    return;
                case R.id.alignleft:
                    textInput.setGravity(Gravity.START);
                    return;
                case R.id.aright:
                    textInput.setGravity(Gravity.END);
                    return;
                default:
                    return;
            }
        }

        /**
         * Wires every control in the popup to this dialog's onClick, fills the font spinner and
         * links the seek bar to the text size.
         */
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popupdialogtext);
            // Each entry of the fontcategory array is a file name under the assets fonts folder.
            final List<String> fontCategories = Arrays.asList(getResources().getStringArray(R.array.fontcategory));

            canvasLayout = findViewById(R.id.imglayout);
            okButton = findViewById(R.id.llokbutton);
            textInput = findViewById(R.id.tatootext);
            colorButton = findViewById(R.id.imgtextcolor);
            cancelButton = findViewById(R.id.llcancelbutton);
            boldButton = findViewById(R.id.textstypebold);
            italicButton = findViewById(R.id.textstypeitalik);
            boldItalicButton = findViewById(R.id.textstypebolditalik);
            normalButton = findViewById(R.id.textstypenormal);
            alignLeftButton = findViewById(R.id.alignleft);
            alignCenterButton = findViewById(R.id.acenter);
            alignRightButton = findViewById(R.id.aright);
            fontSpinner = findViewById(R.id.buttonchange);
            FontAdapter adapter = new FontAdapter(getApplicationContext(), fontCategories);
            fontSpinner.setAdapter(adapter);
            fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Loads the chosen file from assets each time; a name with no matching asset
                    // makes createFromAsset throw.
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontCategories.get(position));
                    textInput.setTypeface(typeface);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            alignRightButton.setOnClickListener(this);
            alignLeftButton.setOnClickListener(this);
            alignCenterButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            colorButton.setOnClickListener(this);
            boldButton.setOnClickListener(this);
            italicButton.setOnClickListener(this);
            boldItalicButton.setOnClickListener(this);
            normalButton.setOnClickListener(this);
            DiscreteSeekBar seekBar = findViewById(R.id.seekbarbrightness);
            // Progress is set to 25 before the listener is attached, so the text keeps its layout
            // size until the user moves the bar. Each later value becomes the text size in sp.
            seekBar.setProgress(25);
            seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    textInput.setTextSize(value);
                }

                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }
            });
        }

        private class FontAdapter extends BaseAdapter {

            Context context;
            List<String> font_categories;

            /**
             * Holds the dialog's application context, used to inflate rows and to load fonts.
             */
            private FontAdapter(Context context, List<String> font_categories) {
                this.context = context;
                this.font_categories = font_categories;
            }

            public int getCount() {
                return this.font_categories.size();
            }

            public Object getItem(int position) {
                return this.font_categories.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            /**
             * Reuses the row and its holder when the spinner passes one back, and inflates
             * spinneritem only for a new row.
             */
            public View getView(int position, View contentView, ViewGroup parent) {
                FontViewHolder holder;
                View view;
                if (contentView == null) {
                    holder = new FontViewHolder();
                    view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinneritem, parent, false);

                    holder.label = view.findViewById(R.id.txttype);

                    view.setTag(holder);
                } else {
                    holder = (FontViewHolder) contentView.getTag();
                    view = contentView;
                }


                // Drops the first character and the last four. For example, 1Arial.ttf, with
                // length 10, gives substring(1, 6), which is Arial. Names shorter than five
                // characters make substring throw.
                holder.label.setText(this.font_categories.get(position).substring(1, this.font_categories.get(position).length() - 4));
                holder.label.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/" + this.font_categories.get(position)));
                return view;
            }

            class FontViewHolder {
                TextView label;
            }
        }
    }

    /**
     * Saves cacheBitmap under <external storage>/<AppStorage.appTitle>/BlendChristmas<millis>.png.
     * The millisecond stamp gives each save its own name, for example
     * BlendChristmas1700000000000.png. doInBackground always returns null, so the path reaches
     * onSaveFinished through the savedPath field, not through the result argument; a failed save
     * leaves that field null.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, String> {
        /**
         * Starts empty, holds the file path once doInBackground builds it, and is null after a
         * failed write.
         */
        String savedPath = "";

        protected String doInBackground(Void... unused) {
            // Creates the folder under external storage if needed. If it cannot be made, creating
            // or writing the file throws inside the try block below, which clears savedPath.
            File savedImage = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppStorage.appTitle);
            savedImage.mkdirs();
            savedImage = new File(savedImage, "BlendChristmas" + System.currentTimeMillis() + ".png");
            savedPath = savedImage.getAbsolutePath();
            // Because the name carries the timestamp, the file normally does not exist yet; an
            // existing file with the same name is deleted and made again.
            if (savedImage.exists()) {
                savedImage.delete();
            }
            try {
                if (!savedImage.exists()) {
                    savedImage.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(savedImage);
                // The bitmap is encoded as PNG, and the PNG encoder ignores the quality value of
                // 100. If anything in this block fails, it is logged and savedPath is cleared, so
                // onSaveFinished shows an error instead of opening the viewer.
                cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // The media scanner broadcast with a file URI lets the gallery pick up the new
                // image.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(new File(savedPath)));
                sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
                savedPath = null;
            }
            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns.
         */
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        protected void onSaveFinished(String path) {
            // Nothing happens once the activity is finishing, so no viewer opens and the dialog is
            // not dismissed.
            if (!isFinishing()) {
                // Turning the cache off releases the capture taken in saveImage.
                mainLayout.setDrawingCacheEnabled(false);
                dismissProgress();
                if (savedPath == null) {
                    Toast.makeText(getApplicationContext(), "Unable to save image", Toast.LENGTH_LONG).show();
                    return;
                }
                savedImagePath = savedPath;

                openCreatedImage();
            }
        }

        /**
         * Runs on the UI thread before doInBackground. If a dialog is already showing,
         * showProgress keeps it with its old message.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getResources().getString(R.string.save_image_progress));
        }
    }

    /**
     * Only forwards to the superclass; no editor state is saved or released here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only forwards to the superclass; nothing is reloaded when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
