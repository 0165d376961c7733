/*
 * Draws a selection overlay: a translucent fill over the whole view, a rectangle stroked inside
 * its edges, and four oval handles of type SelectorHotspot. Drawing goes into an offscreen bitmap,
 * and onDraw only copies that bitmap to the screen. onSizeChanged must run with a nonzero size
 * before anything is visible, because it reads the density, resizes the handles, allocates the
 * bitmap and paints it. applyCurrentColor repaints the bitmap with a new stroke color, and a
 * RectSelectorTouchListener handles touches. The rect getters report the view's frame in parent or
 * window coordinates.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.privenex.taflib.helpers.ViewLayoutUtils;

import touch.RectSelectorTouchListener;
import touch.SelectorHotspot;

import java.util.ArrayList;

public class RectSelectorView extends View {
    public final Context context;

    public int measuredWidth = 0;
    public int measuredHeight = 0;

    // the average dp size of the Hotspot (including thickness)
    public int handleSize;
    public int dragOffsetX = 0;
    public int dragOffsetY = 0;

    public float density;

    public int currentColor;
    public int bgColor;
    public int selectorColor, selectorActiveColor;

    /**
     * Holds four handles, created in init with indices 0 to 3; onSizeChanged sets their thickness
     * and calls updateBounds before they are drawn.
     */
    public ArrayList<SelectorHotspot> handles;

    public Paint   bitmapPaint ;
    public Paint fillPaint, strokePaint;
    public Bitmap  bitmap;
    /**
     * Starts with no bitmap behind it; only after onSizeChanged with a nonzero size does drawing
     * land in the bitmap that onDraw copies.
     */
    public Canvas canvas;

    /**
     * Held both while the bitmap is cleared and repainted and while onDraw copies it, so a copy
     * never sees a half-painted frame.
     */
    public final Object lock = new Object();
    public volatile boolean dragging = false;
    public int augmentPadding;

    public RectSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RectSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    // Changes the selector stroke color and redraws the cached selector bitmap.
    public static void applyCurrentColor(RectSelectorView view, int color) {
        view.currentColor = color;
        view.strokePaint.setColor(color);
        synchronized (view.lock) {
            // Clears to transparent first because drawSelector lays the translucent bgColor over
            // whatever pixels are already there, so the old stroke would otherwise show through.
            view.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            view.drawSelector(view.canvas);
        }
        view.invalidate();
    }

    public final void init() {

        bitmapPaint = new Paint();
        fillPaint = new Paint();
        strokePaint = new Paint();
        canvas = new Canvas();
        // setting outer bg color
        bgColor = Color.parseColor("#44000000");
        selectorColor= Color.parseColor("#33ffffff");
        selectorActiveColor= Color.parseColor("#ffffff");
        currentColor = selectorColor;


        setFocusable(true);
        setClickable(true);
        DisplayMetrics metrics = new DisplayMetrics();
        Resources r = this.context.getResources();
        DisplayMetrics displayMetrics;
        if (r != null) {
            displayMetrics = r.getDisplayMetrics();
        } else {
            displayMetrics = metrics;
        }
        augmentPadding = 25;
        // Converts 25 dp to pixels; at density 2 this gives 50 px, the margin added to each side
        // by getAugmentedRect.
        augmentPadding = (int) (augmentPadding * displayMetrics.density);
        // Only the size handed to the hotspot constructors; onSizeChanged replaces it with 15 dp
        // in pixels.
        handleSize = 50;

        handles = new ArrayList<>();




        handles.add(new SelectorHotspot(this, 0, handleSize, currentColor));
        handles.add(new SelectorHotspot(this, 1, handleSize, currentColor));
        handles.add(new SelectorHotspot(this, 2, handleSize, currentColor));
        handles.add(new SelectorHotspot(this, 3, handleSize, currentColor));


        setOnTouchListener(new RectSelectorTouchListener(this));

        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(bgColor);

        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(currentColor);


        // The handles use selectorActiveColor, while the rectangle stroke starts with
        // currentColor, which is selectorColor.
        for (SelectorHotspot p:handles) {
            p.color= selectorActiveColor
            ;
            p.paint.setColor(p.color);
        }
    }

    @Override public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Stays null until the first size change with nonzero width and height, so nothing is
        // drawn before then.
        if (bitmap != null && !bitmap.isRecycled()) {
                synchronized (lock) {
                    canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
                }

        }
    }

    public final void drawSelector(Canvas canvas) {

        // Fills the whole canvas, including the area inside the rectangle, with bgColor.
        canvas.drawColor(bgColor);

        int handleThickness = handleSize/2;
        int handleThicknessFactor = (int)(density/2);
        // Insets the rectangle by half the handle size plus half the stroke width, so the stroke
        // runs under the handle centers; at density 2.625, handleSize is 39, giving 19 + 1 = 20
        // px.
        int offset = handleThickness+handleThicknessFactor;
        strokePaint.setStrokeWidth(density);
        canvas.drawRect(offset, offset, measuredWidth-offset, measuredHeight-offset, strokePaint);

        for (SelectorHotspot p: handles) {
            canvas.drawOval(p.bounds, p.paint);
        }
    }



    /**
     * Returns the frame in parent coordinates, the same values as getRect.
     */
    public Rect getSelected()
    {
        Rect rect = new Rect(this.getLeft(), this.getTop(),
                this.getRight(), this.getBottom());

        return rect;
    }

    @Override public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        Resources r = context.getResources();
        DisplayMetrics displayMetrics;
        if (r != null) {
            displayMetrics = r.getDisplayMetrics();
        } else {
            displayMetrics = metrics;
        }

        density = displayMetrics.density;
        // Sets the handle thickness to 15 dp, truncated; at density 2.625 this is 39 px.
        handleSize = (int)(density * 15) ;

        for (SelectorHotspot p: handles) {
            p.thickness = handleSize ;
            p.updateBounds();
        }


        invalidate();

        // For a zero size the old canvas and bitmap stay as they were, and the repaint below draws
        // into them.
        if (measuredWidth != 0 && measuredHeight != 0) {
            bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        synchronized (lock) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawSelector(canvas);
        }
        invalidate();

    }

    public Rect getRect() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    // this will return the rect relative to
    // device WIDTH and HEIGHT, not the parent view.
    public Rect getAbsRect() {
        // Builds the rect from the view's window location plus its current width and height.
        Point loc = ViewLayoutUtils.getWindowLocation(this );
        int right = loc.x  + getWidth();
        int bottom = loc.y + getHeight();
        return new Rect(loc.x , loc.y, right , bottom);

    }

    /**
     * At density 2 this grows each side by 50 px, so a 100 x 100 view at window position (10, 10)
     * gives (-40, -40, 160, 160).
     */
    public Rect getAugmentedRect() {
        Rect rect = getAbsRect();

        rect.top= rect.top - augmentPadding;
        rect.left= rect.left- augmentPadding;
        rect.bottom= rect.bottom+ augmentPadding;
        rect.right= rect.right+ augmentPadding;

        return rect;

    }

    public  Rect getSelectedArea()  {
        Rect rect= getAbsRect();
        return rect;
    }

    public Point getPosition()
    {
        Point position = new Point();
        // getX and getY include any translation and are truncated to int.
        position.x = (int)getX();
        position.y = (int)getY();

        return  position;
    }

    /**
     * Read only by drawSelector, so the new color shows on the next repaint of the bitmap.
     */
    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setSelectorColor(int color) {
        selectorColor = color;
    }

    public void setSelectorActiveColor(int color) {
        selectorActiveColor = color;
    }


}
