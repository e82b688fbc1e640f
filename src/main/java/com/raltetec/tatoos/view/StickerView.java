/*
 * Draws one bitmap through a Matrix that maps bitmap pixels to view pixels, and changes that
 * matrix from touches. onSizeChanged fits the bitmap once, and onDraw paints it plus, in edit, its
 * frame and two handles. onTouchEvent maps the corners afresh on every event to hit-test them. A
 * bitmap must be set before layout or drawing, since both read its size. The host hears of
 * deletes, grabs and first edits through OperationListener.
 */
package com.raltetec.tatoos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the photo. One finger on its bitmap drags it. While in edit it shows a frame
 * with a delete handle on the top left corner and a scale-and-rotate handle on the bottom right.
 * Touches outside its bitmap pass through to the views below.
 */
public class StickerView extends View {
    /**
     * Chosen at touch-down and read by the moves that follow; every other action, including up,
     * cancel and a second finger, resets it to NONE.
     */
    private static final int NONE = 0, DRAG = 1, ROTATE = 2;

    private Bitmap bitmap;
    /**
     * Every change is post-concatenated, so drags, turns and scales act in view coordinates.
     */
    private Matrix matrix = new Matrix();
    private boolean inEdit;
    private OperationListener operationListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float handleRadius;
    private int mode = NONE;
    private float lastX, lastY;

    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        // 12 dp in pixels: at density 2 the handles are drawn with a 24 px radius and, through
        // isOnHandle, are hit within 48 px.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The bitmap's corners on the view: left-top, right-top, right-bottom, left-bottom
     */
    private float[] getCorners() {
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    /**
     * Maps the touch back through the inverse matrix, so the test follows the rotated, scaled
     * outline rather than a box around it.
     */
    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private boolean isOnHandle(float x, float y, float handleX, float handleY) {
        return inEdit && Math.hypot(x - handleX, y - handleY) <= handleRadius * 2;
    }

    /**
     * The sticker starts in the middle of the view, at most half its size
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fits only on the first layout, when the old size is zero, so later size changes keep the
        // user's edits. Example: a 400x300 bitmap in a 600x800 view gives scale min(1, 0.75, 1.33)
        // = 0.75, a 300x225 image placed at (150, 287.5).
        if (oldw == 0 && oldh == 0) {
            float scale = Math.min(1, Math.min(w / 2f / bitmap.getWidth(), h / 2f / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] corners = getCorners();
            paint.setColor(Color.WHITE);
            // The modulo wraps the fourth edge from left-bottom back to left-top.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(corners[0], corners[1], handleRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(corners[4], corners[5], handleRadius, paint);
        }
    }

    /**
     * The rotate handle turns and scales the bitmap about its centre by the finger's angle and
     * distance from it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float[] corners = getCorners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Delete is checked first and ends the touch; isOnHandle needs inEdit, so outside
                // edit only the bitmap itself can be grabbed.
                if (isOnHandle(x, y, corners[0], corners[1])) {
                    operationListener.onDelete();
                    return true;
                }
                if (isOnHandle(x, y, corners[4], corners[5])) {
                    mode = ROTATE;
                } else if (isOnBitmap(x, y)) {
                    mode = DRAG;
                } else {
                    // Returning false on the down passes the gesture to views underneath, and this
                    // view then gets none of its later events.
                    return false;
                }
                lastX = x;
                lastY = y;
                bringToFront();
                operationListener.onTop(this);
                if (!inEdit) {
                    operationListener.onEdit(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ROTATE) {
                    // The midpoint of the left-top and right-bottom corners stays the bitmap
                    // centre under any scale, turn or shift.
                    float centerX = (corners[0] + corners[4]) / 2, centerY = (corners[1] + corners[5]) / 2;
                    // Example: a finger going from 100 px to 120 px from the centre scales by 1.2;
                    // the angle it sweeps turns the bitmap by the same amount.
                    float scale = (float) (Math.hypot(x - centerX, y - centerY) / Math.hypot(lastX - centerX, lastY - centerY));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - Math.atan2(lastY - centerY, lastX - centerX));
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(degrees, centerX, centerY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                mode = NONE;
                return true;
        }
    }
}
