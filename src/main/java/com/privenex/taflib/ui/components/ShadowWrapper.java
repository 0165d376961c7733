/*
 * Frame layout that paints a blurred shadow behind its children from an offscreen bitmap. XML
 * attributes give the shadow color and a shape, rectangle or oval. onSizeChanged sizes the bitmap
 * and its canvas, drawShadow repaints the bitmap, and onDraw copies it to the screen. A touch down
 * clears the shadow and an up or cancel restores it, so the wrapped content looks pressed, while
 * the padding leaves room for the blur.
 */
package com.privenex.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import listeners.ShadowTouchListener;
import state.AttrIds;

public class ShadowWrapper extends FrameLayout {
    public int shadowColor = DEFAULT_SHADOW_COLOR;
    public int shape;
    /**
     * These stay at -1 until the first size change stores the measured size; drawShadow uses them
     * as the shadow's right and bottom bounds.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    /**
     * The bitmap and its canvas are created together in onSizeChanged and replaced on each later
     * size change that has a positive size.
     */
    public Bitmap shadowBitmap;
    public Canvas bitmapCanvas;
    public Paint bitmapPaint;
    public Paint shadowPaint;
    /**
     * True between a touch down and the following up or cancel; while it is set, drawShadow leaves
     * the bitmap empty.
     */
    public boolean pressed = false;
    public static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#99000000");

    public ShadowWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styled attributes is the color and index 1 is the shape; the loop ignores
        // any other index.
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.colorAttrs);
        int indexCount = array.getIndexCount();

        for(int i = 0; i < indexCount; ++i) {
            int index = array.getIndex(i);
            if (index == 0) {
                this.shadowColor = array.getColor(index, DEFAULT_SHADOW_COLOR);
            } else if (index == 1) {
                // shape is clamped to 0..1 (1 draws an oval)
                Integer value = array.getInt(index, 0);
                Integer min = 0;
                Integer max = 1;
                if (value.compareTo(min) < 0) {
                    value = min;
                } else if (value.compareTo(max) > 0) {
                    value = max;
                }

                this.shape = value;
            }
        }

        array.recycle();
        // A FrameLayout skips onDraw by default; clearing this flag lets the shadow bitmap be
        // drawn.
        this.setWillNotDraw(false);
        // Being clickable makes this view consume the down event, so it goes on receiving the rest
        // of the gesture even when no child takes it.
        this.setClickable(true);
        this.shadowPaint = new Paint();
        this.shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint.setDither(true);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setFilterBitmap(true);
        this.bitmapPaint.setDither(true);
        ShadowTouchListener touchListener = new ShadowTouchListener(this);
        this.setOnTouchListener(touchListener);
    }

    public final void drawShadow() {
        Canvas canvas = this.bitmapCanvas;
        // The whole bitmap is cleared first, so a pressed redraw leaves it empty and a released
        // one starts fresh.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Integer[] paddings = new Integer[] {this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom()};
        Integer maxPadding = paddings[0];

        for(int i = 0; i < 4; ++i) {
            if (paddings[i].compareTo(maxPadding) > 0) {
                maxPadding = paddings[i];
            }
        }

        // The largest of the four paddings becomes the blur radius; for example, paddings 8, 12, 8
        // and 16 give 16.
        int blurRadius = maxPadding;
        if (!this.pressed) {
            RectF rect = new RectF();
            // Each edge sits twice the radius in from the view edge, less that side's own padding.
            // With radius 10, all paddings 10 and a 200x100 view, the rect runs from 10,10 to
            // 190,90.
            int inset = blurRadius * 2;
            float left = (float)(inset - this.getPaddingLeft());
            float top = (float)(inset - this.getPaddingTop());
            float right = (float)this.viewWidth;
            float offset = (float)(inset - this.getPaddingRight());
            right -= offset;
            float bottom = (float)this.viewHeight;
            offset = (float)(inset - this.getPaddingBottom());
            bottom -= offset;
            rect.set(left, top, right, bottom);
            this.shadowPaint.setColor(this.shadowColor);
            BlurMaskFilter blurFilter = new BlurMaskFilter((float)blurRadius, BlurMaskFilter.Blur.NORMAL);
            this.shadowPaint.setMaskFilter(blurFilter);
            // Only shape 1 draws an oval; 0, or any other value set through setShape, draws a
            // rectangle.
            if (this.shape == 1) {
                canvas.drawOval(rect, this.shadowPaint);
            } else {
                canvas.drawRect(rect, this.shadowPaint);
            }
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // The shadow is redrawn and the view invalidated before the event is passed on. The super
        // result is returned unchanged, so children still get their touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.pressed = true;
            this.drawShadow();
            this.invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.pressed = false;
            this.drawShadow();
            this.invalidate();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Bitmap bitmap = this.shadowBitmap;
        if (bitmap != null) {
            // Children are drawn after onDraw, so the shadow ends up beneath them; nothing is
            // drawn until a bitmap exists.
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, this.bitmapPaint);
        }

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The measured size is used rather than the w and h arguments, and a bitmap is made only
        // when both are positive.
        this.viewWidth = this.getMeasuredWidth();
        this.viewHeight = this.getMeasuredHeight();
        int width = this.viewWidth;
        if (width > 0) {
            int height = this.viewHeight;
            if (height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                this.shadowBitmap = bitmap;
                Canvas canvas = new Canvas(bitmap);
                this.bitmapCanvas = canvas;
                this.drawShadow();
            }
        }

    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Before the first size change there is no canvas, so the color is only stored and is used
        // on the first drawShadow.
        if (this.bitmapCanvas != null) {
            this.drawShadow();
            this.invalidate();
        }
    }

    public void setShape(int shape) {
        // The view is not redrawn here; the new shape shows on the next drawShadow, triggered by a
        // touch, a size change or setShadowColor.
        this.shape = shape;
    }
}
