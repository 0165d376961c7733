/*
 * Floats a content view over other apps as a system overlay window, moves it when the user drags
 * registered handles, and keeps it inside the screen bounds. When a drag pushes it far enough past
 * a screen edge, it swaps in a left or right pinned view; swipes or taps on that pinned view
 * restore the content view or move the pin to the other edge. Only one view, mCurrentView, is
 * attached at a time, and setCurrentView performs every swap. Call setContentView before show,
 * because show throws without a content view. Listeners are notified by posting to the main
 * looper, except onPreHide, which runs inside hide.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * manage touch drag, pinning
 */
public class Overlayor {
    /**
     * pin(int) compares against these two values; any other value changes no view but still clears
     * both pinned flags.
     */
    private static int PIN_LEFT = 0;
    private static int PIN_RIGHT = 1;
    private static String TAG = Overlayor.class.getSimpleName();
    private volatile boolean mIsDragging = false;
    /**
     * True between show and hide. Most public operations return early when it is false, and dragTo
     * only updates the window while it is true.
     */
    private volatile boolean mIsVisible = false;
    /**
     * Offset from the window's top-left corner to the finger, captured on ACTION_DOWN; dragTo
     * subtracts it so the window does not jump under the finger. moveTo and pin zero it so their
     * coordinates are taken as absolute.
     */
    private int mStartDraggingX;
    private int mStartDraggingY;
    /**
     * show rewrites the flags, size and x/y here before setCurrentView adds each view with these
     * params.
     */
    private WindowManager.LayoutParams mOverlayLayoutParams;
    /**
     * Copied from the overlay params in initWinManager, before show changes them, and used only
     * for the ConfigChangeView window.
     */
    private WindowManager.LayoutParams mHelperOverlayLayoutParams;
    private WindowManager mWinManager;
    /**
     * The single view attached to the window manager: the content view, a pinned view, or null
     * while hidden.
     */
    private View mCurrentView;
    private ViewGroup mContentView;
    private View mRightPinnedView;
    private View mLeftPinnedView;
    private boolean mEnableRightPinning;
    private boolean mEnableLeftPinning;
    /**
     * Fraction of the view width that must pass an edge before that edge pins; both default to
     * 0.1.
     */
    float mLeftPinSensitivity;
    float mRightPinSensitivity;
    boolean mEnableFocus;
    /**
     * Clamping bounds, recomputed in onScreenRotation.
     */
    int mScreenRawWidth;
    int mScreenRawHeight;
    private boolean mEnableFullscreen;
    private boolean mEnableRemoveOverlay;
    protected Context mContext;
    private DragOnTouchListener mDragOnTouchListener;
    private List<View> mDragHandles;
    private UnpinTouchListener mUnpinToucnListener;
    private boolean mIsPinViewMoved;
    private WeakArrayList<OverlayorListener> mOverlayorListeners;
    /**
     * Added as its own tiny window while visible so that configuration changes reach
     * onScreenRotation.
     */
    private ConfigChangeView mConfigChangeView;
    private boolean mIsRightPinned;
    private boolean mIsLeftPinned;
    private View.OnTouchListener mPinnedViewTouchListener;
    /**
     * Shown on touch-down when enabled; releasing a touch while it is in hover state fires
     * onRemove.
     */
    private CancelOverlay mRemoveOverlay;

    /**
     * Main-looper handler through which the notify methods post, so listeners run after the
     * synchronized caller returns.
     */
    private Handler mUiHandler;

    /**
     * No-op base class: subclasses override only the callbacks they need.
     */
    public static class OverlayorListener {

        public void onContentViewVisibilityChange(boolean visible) {
        }

        public void onViewLoaded() {
        }

        public void onPositionChanged() {
        }

        public void onScreenRotation() {
        }

        public void onShow() {
        }

        public void onHide() {
        }

        public void onUnpin() {
        }

        public void onRemove() {
        }

        public void onPreHide() {
        }

        public void onPostHide() {
        }
    }

    public Overlayor(Context context) {
        mContext = context;
        init();
        initWinManager();

    }

    /**
     * Sets defaults only; nothing is attached to the window manager until show.
     */
    private void init() {

        mIsVisible = false;
        mEnableRightPinning = false;
        mIsRightPinned = false;
        mIsLeftPinned = false;
        mOverlayorListeners = new WeakArrayList<>();
        mUnpinToucnListener = new UnpinTouchListener(this);
        mDragOnTouchListener = new DragOnTouchListener(this);
        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext) - 2;//keep a two pixel margin on the right edge
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);
        mLeftPinSensitivity = 0.1f;
        mRightPinSensitivity = 0.1f;
        mIsPinViewMoved = false;
        mDragHandles = new ArrayList<>();
        mEnableFullscreen = false;
        mEnableRemoveOverlay = false;
        mEnableFocus = false;
        // Created once and added again on every show, then removed in hide.
        mConfigChangeView = new ConfigChangeView(mContext, this);
        mRemoveOverlay = new CancelOverlay(mContext);
        mUiHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Called at the start of show so a reopened overlay starts unpinned, with no stale drag
     * offset.
     */
    private void resetParams() {
        mIsRightPinned = false;
        mIsLeftPinned = false;
        mIsDragging = false;
        mIsPinViewMoved = false;
        mStartDraggingX = 0;
        mStartDraggingY = 0;
    }




    /**
     * Drives the remove target from any touch on a drag handle or pinned view. DOWN shows it when
     * enabled. MOVE turns hover on while the raw point lies inside its bounds. UP, CANCEL or
     * OUTSIDE either reports a removal, if hovering, or hides it.
     */
    private void processRemoveOverlay(MotionEvent event) {
        // Raw screen coordinates make the hit test independent of which view received the event.
        int x_cord = (int) event.getRawX();
        int y_cord = (int) event.getRawY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mEnableRemoveOverlay) {
                mRemoveOverlay.show();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {

            if (mRemoveOverlay.isShowing()) {
                if (mRemoveOverlay.isHoveringStateEnabled()) {
                    // The target is left showing here; hide() closes it if it is still up.
                    notifyOnRemoveListeners();
                } else {
                    mRemoveOverlay.hide();
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mRemoveOverlay.isShowing()) {
                if (mRemoveOverlay.getBounds().contains(x_cord, y_cord)) {
                    mRemoveOverlay.enbleHoverState(true);
                } else {
                    mRemoveOverlay.enbleHoverState(false);
                }
            }
        }
    }

    /**
     * Turns a finger position into the window's top-left by subtracting the drag offset, then
     * clamps y and either clamps x or pins. Example: screen height 2000, view height 300, newY
     * 1800 gives newY 1700.
     */
    private synchronized void dragTo(int x, int y) {

        View view = mCurrentView;

        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();

        int newX = Math.round(x - mStartDraggingX);
        int newY = Math.round(y - mStartDraggingY);

        if ((mIsLeftPinned || mIsRightPinned) && newY > newX) {
            mIsPinViewMoved = true;
        } else {
            mIsPinViewMoved = false;
        }

        if (newY < 0) {
            newY = 0;
        } else if ((newY + view.getHeight()) >= mScreenRawHeight) {
            newY = mScreenRawHeight - view.getHeight();
        }

        if (newX < 0) {
            // Example: view width 200 at sensitivity 0.1 gives a threshold of 20, so newX -21 pins
            // left and newX -20 clamps to 0. The int cast truncates, so a width of 155 gives 15.
            if (newX < -(int) (view.getWidth() * mLeftPinSensitivity)) {
                if (mEnableLeftPinning && !mIsLeftPinned) {
                    pin(PIN_LEFT);
                    // Returns without updating the layout, because pin swaps in another view and
                    // schedules that view's own move.
                    return;
                }
            }
            newX = 0;
        } else if ((newX + view.getWidth()) >= mScreenRawWidth) {
            int threashold = (int) (view.getWidth() * mRightPinSensitivity);

            // Example: usable width 1078, view width 200, newX 900 overshoots by 22, which is more
            // than 20, so the view pins right. With an overshoot of 20 it only clamps to 878.
            if (newX + view.getWidth() - mScreenRawWidth > threashold) {
                if (mEnableRightPinning && !mIsRightPinned) {
                    pin(PIN_RIGHT);
                    return;
                }
            }
            // Also reached when the view is already pinned right, which keeps the pinned view
            // flush with the edge.
            newX = mScreenRawWidth - view.getWidth();

        }

        layoutParams.x = newX;
        layoutParams.y = newY;
        // A hidden view is not attached, so the window manager must not be asked to update it.
        if (mIsVisible) {
            mWinManager.updateViewLayout(view, layoutParams);
        }

    }

    /**
     * Clears the drag state and pulls the current window back inside the bounds. It uses strict
     * comparisons, so a window exactly touching an edge is left where it is.
     */
    public void resetTouchDrag() {

        mIsDragging = false;
        mStartDraggingX = 0;
        mStartDraggingY = 0;
        if (mIsVisible) {
            if (mCurrentView == null)
                return;
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();
            int newX = layoutParams.x;
            int newY = layoutParams.y;

            if (newX < 0)
                newX = 0;
            if (newX + mCurrentView.getWidth() > mScreenRawWidth)
                newX = mScreenRawWidth - mCurrentView.getWidth();
            if (newY < 0)
                newY = 0;
            if (newY + mCurrentView.getHeight() > mScreenRawHeight)
                newY = mScreenRawHeight - mCurrentView.getHeight();

            layoutParams.x = newX;
            layoutParams.y = newY;
            mWinManager.updateViewLayout(mCurrentView, layoutParams);
        }
    }

    /**
     * Ignores moves for views that are not currently on screen.
     */
    private synchronized void onDrag(View v, int x, int y) {

        if (!v.isShown())
            return;

        dragTo(x, y);

    }


    /**
     * Runs after the content view's first layout, when getWidth and getHeight are real. It clamps
     * the position passed to show and re-applies it through dragTo with the zero offsets set by
     * resetParams.
     */
    private void onViewLoaded() {
        Point pos = getPosition();
        if (pos != null) {
            if (clampPosition(pos)) {
                dragTo(pos.x, pos.y);
            }
        }
        notifyViewLoadedListeners();
    }

    /**
     * Does nothing if already visible. Otherwise it resets state, wires the drag handles, applies
     * the focus and fullscreen options, then attaches the config view and the content view.
     */
    public synchronized void show(int x, int y) {
        if (mIsVisible) {
            return;
        }
        if (mContentView == null) {
            throw new RuntimeException("Content view null cannot be null");
        }
        resetParams();
        setupDragHandles();

        // Without FLAG_NOT_FOCUSABLE the overlay can take key input. FLAG_NOT_TOUCH_MODAL lets
        // touches outside the overlay reach the windows behind it.
        if (mEnableFocus) {
            mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (mEnableFullscreen) {
            mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // Pixels from the top-left corner, because initWinManager sets TOP|LEFT gravity.
        mOverlayLayoutParams.x = x;
        mOverlayLayoutParams.y = y;

        // Registered before the view is added so that it catches the layout triggered by adding
        // it.
        ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
            @Override
            public void run() {
                onViewLoaded();
            }
        });

        mWinManager.addView(mConfigChangeView, mHelperOverlayLayoutParams);
        setCurrentView(mContentView);

        // Set only after both windows are attached, so dragTo inside setCurrentView's listeners
        // will not update a half-built state.
        mIsVisible = true;
        notifyOnShowListeners();

    }



    /**
     * Returns a fresh Point holding the current window's x/y, or null when there is no current
     * view or it has no layout params. pin and onScreenRotation dereference the result, so they
     * rely on a current view.
     */
    public synchronized Point getPosition() {
        if (mCurrentView != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();
            Point pos = new Point();
            if (layoutParams != null) {
                pos.x = layoutParams.x;
                pos.y = layoutParams.y;
                return pos;
            }
            return null;
        } else {
            return null;
        }
    }


    /**
     * Edits pos in place and needs mCurrentView. Because the checks use >=, an edge-touching
     * position counts as changed. Example: screen height 2000, view height 300, y 1700 stays 1700
     * but returns true.
     */
    public synchronized boolean clampPosition(Point pos) {

        boolean hasChanged = false;

        if (pos.y < 0) {
            pos.y = 0;
            hasChanged = true;
        } else if ((pos.y + mCurrentView.getHeight()) >= mScreenRawHeight) {
            pos.y = mScreenRawHeight - mCurrentView.getHeight();
            hasChanged = true;
        }

        if (pos.x < 0) {
            pos.x = 0;
        } else if ((pos.x + mCurrentView.getWidth()) >= mScreenRawWidth) {
            pos.x = mScreenRawWidth - mCurrentView.getWidth();
        } else {
            return hasChanged;
        }

        return true;
    }

    /**
     * Absolute move: zeroing the offsets makes dragTo treat x/y as the top-left. Edges can still
     * trigger pinning.
     */
    public synchronized void moveTo(int x, int y) {

        if (!mIsVisible)
            return;

        mStartDraggingX = 0;
        mStartDraggingY = 0;

        dragTo(x, y);

    }


    /**
     * onPreHide runs synchronously while the overlay is still attached. After that the remove
     * target, the config view and the current view are detached and the handles are unwired.
     */
    public synchronized void hide() {
        if (!mIsVisible)
            return;

        notifyOnPreHideListeners();

        if (mRemoveOverlay.isShowing()) {
            mRemoveOverlay.hide();
        }
        mWinManager.removeView(mConfigChangeView);
        setCurrentView(null);

        notifyOnHideListeners();


        // This also empties the handle list, so setDragHandles must be called again before the
        // next show for dragging to work.
        unsetupDragHandles();

        mIsVisible = false;

        notifyOnPostHideListeners();
    }

    /**
     * Triggered by ConfigChangeView for any configuration change. A pinned view is snapped back to
     * its edge; an unpinned view keeps its position.
     */
    public synchronized void onScreenRotation() {
        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext) - 2;//keep a two pixel margin on the right edge
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);
        if (mIsVisible) {
            if (mIsRightPinned) {
                // x equals the right limit, so dragTo's overshoot is 0, which is not above the
                // threshold, and it only clamps y.
                dragTo(mScreenRawWidth - mCurrentView.getWidth(), getPosition().y);
            } else if (mIsLeftPinned) {
                dragTo(0, getPosition().y);
            }
            notifyOnScreenRotationListeners();
        }
    }

    /**
     * Picks an edge by comparing the window's left x with half the width. Example: 1078 / 2 = 539,
     * so x 540 pins right and x 539 pins left.
     */
    public synchronized void pin() {
        if (mCurrentView == null)
            return;

        if (getPosition().x > (mScreenRawWidth / 2)) {
            pin(PIN_RIGHT);
        } else {
            pin(PIN_LEFT);
        }
    }

    /**
     * Hides the remove target, records the pinned side and schedules a centred move for after the
     * pinned view has been laid out, since its height is unknown before that. Finally it swaps
     * that view in.
     */
    public synchronized void pin(int which) {

        if (!mIsVisible)
            return;

        if (mRemoveOverlay.isShowing()) {
            mRemoveOverlay.hide();
        }

        Point pos = getPosition();

        mIsLeftPinned = false;
        mIsRightPinned = false;

        // keep the pinned view vertically centred on the content view
        if (which == PIN_LEFT) {

            final int posY = pos.y + mContentView.getHeight() / 2;

            mIsLeftPinned = true;

            ViewHelper.addOnGlobalLayoutTask(mLeftPinnedView, new Runnable() {
                @Override
                public void run() {
                    if (mLeftPinnedView != null) {
                        // x 0 cannot pass the left threshold, so this only clamps y.
                        moveTo(0, posY - mLeftPinnedView.getHeight() / 2);
                    }
                }
            });


            setCurrentView(mLeftPinnedView);

        }
        else if (which == PIN_RIGHT) {
            final int posY = pos.y + mContentView.getHeight() / 2;
            mIsRightPinned = true;

            ViewHelper.addOnGlobalLayoutTask(mRightPinnedView, new Runnable() {
                @Override
                public void run() {
                    if (mRightPinnedView != null) {
                        // dragTo sees an overshoot of the full view width, but mIsRightPinned is
                        // already true, so it clamps x to mScreenRawWidth minus the view width
                        // instead of pinning again.
                        moveTo(mScreenRawWidth, posY - mRightPinnedView.getHeight() / 2);
                    }
                }
            });


            setCurrentView(mRightPinnedView);
        }



        // Leaves no drag offset measured against the previous view.
        mStartDraggingY = 0;
        mStartDraggingX = 0;
    }

    /**
     * Brings back the content view at the pinned view's x, centred on its vertical centre.
     * Example: pinned at y 500 with height 100 gives a centre of 550; content height 400 gives y
     * 350, then dragTo clamps. The pinned flags clear only inside the deferred task, so isPinned
     * stays true until the content view is laid out.
     */
    public synchronized void unpin() {

        if (!mIsVisible)
            return;

        Point pos = getPosition();

        if (mIsLeftPinned) {
            final int posY = pos.y + mLeftPinnedView.getHeight() / 2;
            final int posX = pos.x;
            ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
                @Override
                public void run() {
                    if (mContentView != null) {
                        moveTo(posX, posY - mContentView.getHeight() / 2);
                        mIsLeftPinned = false;
                    }
                }
            });
        } else if (mIsRightPinned) {
            final int posY = pos.y + mRightPinnedView.getHeight() / 2;
            final int posX = pos.x;

            ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
                @Override
                public void run() {
                    if (mContentView != null) {
                        moveTo(posX, posY - mContentView.getHeight() / 2);
                        mIsRightPinned = false;
                    }
                }
            });
        }

        setCurrentView(mContentView);
        notifyOnUnpinListeners();

        mStartDraggingY = 0;
        mStartDraggingX = 0;

    }

    /**
     * Detaches the drag listener from each handle and forgets them all.
     */
    private void unsetupDragHandles() {
        for (View view : mDragHandles) {
            view.setOnTouchListener(null);
        }
        mDragHandles.clear();
    }

    /**
     * Clickable views claim the whole gesture in their onTouchEvent, so the listeners keep
     * receiving MOVE and UP after DOWN.
     */
    private void setupDragHandles() {
        if (mDragHandles != null) {
            for (View view : mDragHandles) {
                view.setClickable(true);
                view.setOnTouchListener(mDragOnTouchListener);
            }
        }
        if (mRightPinnedView != null) {
            mRightPinnedView.setClickable(true);
        }
        if (mLeftPinnedView != null) {
            mLeftPinnedView.setClickable(true);
        }
    }


    public synchronized boolean isPinned() {
        return mIsLeftPinned || mIsRightPinned;
    }

    public synchronized boolean isVisible() {
        return mIsVisible;
    }

    /*
     * Set content view
     */
    public synchronized void setContentView(ViewGroup view) {
        mContentView = view;
        if (mIsVisible && !isPinned()) {
            setCurrentView(mContentView);
        }

    }

    /**
     * Removes the old window before adding the new one, so one overlay window exists at a time.
     * Listeners then learn whether the content view is the one showing: false when null or pinned.
     */
    private void setCurrentView(View view) {
        if (mCurrentView != null) {
            mWinManager.removeView(mCurrentView);
        }

        if (view != null) {
            mWinManager.addView(view, mOverlayLayoutParams);
        }

        mCurrentView = view;

        notifyOnContentViewVisiblityListeners(mCurrentView == mContentView);
    }

    /*
     * Set pinned left view
     */
    public void setLeftPinnedView(View view) {
        mLeftPinnedView = view;
        mLeftPinnedView.setOnTouchListener(mUnpinToucnListener);
        mLeftPinnedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Called by UnpinTouchListener after its own pin handling; its return value is ignored.
     */
    public void setPinnedViewTouchListener(View.OnTouchListener mPinnedViewTouchListener) {
        this.mPinnedViewTouchListener = mPinnedViewTouchListener;
    }

    /*
     * Set pinned right view
     */
    public void setRightPinnedView(View view) {
        mRightPinnedView = view;
        mRightPinnedView.setOnTouchListener(mUnpinToucnListener);
        mRightPinnedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /*
     * Set views that are used to handle view drag
     */
    public void setDragHandles(List<View> handles) {
        unsetupDragHandles();
        if (handles != null) {
            mDragHandles.addAll(handles);
        }
        if (mIsVisible) {
            setupDragHandles();
        }
    }

    public void enableLeftPinning(boolean enable) {
        mEnableLeftPinning = enable;
    }

    /**
     * Read on each drag, so changes apply at once; same for the right-edge setter.
     */
    public void setLeftPinSensitivity(float sensitivity) {
        mLeftPinSensitivity = sensitivity;
    }

    public void enableRightPinning(boolean enable) {
        mEnableRightPinning = enable;
    }

    public void setRightPinSensitivity(float sensitivity) {
        mRightPinSensitivity = sensitivity;
    }

    public void enableFocus(boolean enable) {
        mEnableFocus = enable;
    }

    public void enableFullscreen(boolean enable) {
        mEnableFullscreen = enable;
    }

    /**
     * TYPE_APPLICATION_OVERLAY is the overlay type Android requires from O onward, and TYPE_PHONE
     * is used before that. Either type needs the draw-over-other-apps permission.
     */
    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        mHelperOverlayLayoutParams = new WindowManager.LayoutParams();
        // Copied before show alters the params, so the helper window keeps WRAP_CONTENT and the
        // non-focusable flags.
        mHelperOverlayLayoutParams.copyFrom(mOverlayLayoutParams);

    }

    public void enableRemoveOverlay(boolean enable) {
        mEnableRemoveOverlay = enable;
    }

    public void addListener(OverlayorListener listener) {
        mOverlayorListeners.addUnique(listener);
    }

    public void removeListener(OverlayorListener listener) {
        mOverlayorListeners.remove(listener);
    }

    /**
     * Hides the overlay if it is showing, then drops the views and detaches the handles. show
     * throws afterwards until setContentView is called again.
     */
    public synchronized void release() {
        if (mIsVisible) {
            hide();
        }

        mContentView = null;

        if (mRightPinnedView != null) {
            mRightPinnedView.setOnClickListener(null);
        }
        mRightPinnedView = null;

        if (mLeftPinnedView != null) {
            mLeftPinnedView.setOnClickListener(null);
        }
        mLeftPinnedView = null;

        for (View view : mDragHandles) {
            view.setOnTouchListener(null);
        }
        mDragHandles.clear();
    }

    /**
     * Holds Overlayor only weakly, so a pinned view keeping this listener does not keep the
     * overlay alive; once it is collected, touches are ignored.
     */
    private static class UnpinTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Overlayor outer = outerPtr.get();
            if (outer == null) {
                return false;
            }
            // The remove target is updated before the visibility check.
            outer.processRemoveOverlay(event);

            if (!outer.isVisible())
                return false;

            int x_cord = (int) event.getRawX();
            int y_cord = (int) event.getRawY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartX = x_cord;
                mStartY = y_cord;
                mIsDown = true;
                mMoved = false;

            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                if (mIsDown) {
                    int dx = Math.abs(Math.abs(mStartX) - Math.abs(x_cord));
                    int dy = Math.abs(Math.abs(mStartY) - Math.abs(y_cord));

                    Size screenSize = DisplayHelper.getScreenSize(outer.mContext);

                    // Gesture rules: a mostly vertical swipe (dy > 3·dx) is ignored; less than
                    // half the screen width sideways unpins, and a plain tap with dx 0 counts too;
                    // a longer swipe flips to the other edge. Example at width 1080: dx 100, dy 50
                    // unpins; dx 600, dy 100 flips; dx 30, dy 200 does nothing.
                    if (dy > (dx * 3))
                        ;
                        // do nothing, bad swipe
                    else if (dx < (screenSize.width / 2)) {
                        outer.unpin();
                    } else {
                        if (outer.mIsRightPinned) {
                            outer.pin(PIN_LEFT);
                        } else {
                            outer.pin(PIN_RIGHT);
                        }
                    }
                }
                mIsDown = false;
            }

            if (outer.mPinnedViewTouchListener != null) {
                outer.mPinnedViewTouchListener.onTouch(v, event);
            }

            // Forwarding to the drag listener lets a pinned view also be dragged along its edge.
            outer.mDragOnTouchListener.onTouch(v, event);

            // Returning false lets the view's own onTouchEvent, made clickable, run as well.
            return false;
        }


        WeakReference<Overlayor> outerPtr;
        boolean mIsDown = false;
        boolean mMoved = false;
        int mStartX = 0;
        int mStartY = 0;

        public UnpinTouchListener(Overlayor outer) {
            outerPtr = new WeakReference<>(outer);
        }

    }

    /**
     * Starts a drag on DOWN, moves the window on MOVE while the finger is down, and reports a
     * position change on UP or CANCEL.
     */
    private static class DragOnTouchListener implements View.OnTouchListener {

        WeakReference<Overlayor> outerPtr;
        boolean mIsDown = false;
        boolean mEnabled = true;

        public DragOnTouchListener(Overlayor outer) {
            outerPtr = new WeakReference<>(outer);

        }

        /**
         * When disabled, MOVE events are ignored but DOWN and UP are still handled.
         */
        public void enable(boolean enable) {
            mEnabled = enable;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Overlayor outer = outerPtr.get();
            if (outer == null) {
                return false;
            }

            outer.processRemoveOverlay(event);

            if (!outer.isVisible())
                return false;

            int x_cord = (int) event.getRawX();
            int y_cord = (int) event.getRawY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) outer.mCurrentView.getLayoutParams();
                // Example: touch at x 300 with the window at x 250 stores 50, so a later touch at
                // 400 places the window at 350.
                outer.mStartDraggingX = x_cord - layoutParams.x;
                outer.mStartDraggingY = y_cord - layoutParams.y;

                mIsDown = true;

            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                mIsDown = false;

                // Fires on every release, even when nothing moved.
                outer.notifyOnPositionChangedListeners();

            } else if ((event.getAction() == MotionEvent.ACTION_MOVE)) {
                if (mIsDown && mEnabled) {
                    outer.onDrag(v, x_cord, y_cord);
                }
            }

            return false;
        }
    }

    /**
     * Click listener that reads mIsPinViewMoved through a weak reference and takes no action
     * either way.
     */
    private static class UnpinListener implements View.OnClickListener {

        WeakReference<Overlayor> outerPtr;

        public UnpinListener(Overlayor outer) {
            outerPtr = new WeakReference<>(outer);
        }

        @Override
        public void onClick(View v) {
            Overlayor outer = outerPtr.get();
            if (outer == null) {
                return;
            }

            if (outer.mIsPinViewMoved) {
                // nothing to do for a click on the pinned view
            }
        }
    }


    /**
     * Invisible 1x1 window whose onConfigurationChanged forwards every configuration change to
     * onScreenRotation.
     */
    static class ConfigChangeView extends View {

        private Overlayor mOverlayor;

        public ConfigChangeView(Context context, Overlayor overlayor) {
            super(context);
            mOverlayor = overlayor;
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });


        }


        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            mOverlayor.onScreenRotation();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces a 1x1 size, whatever WRAP_CONTENT would measure.
            super.onMeasure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
        }
    }


    /**
     * Posting delivers the callback later on the main thread, outside the caller's lock, in the
     * order the notifications were posted.
     */
    public void notifyOnContentViewVisiblityListeners(final boolean visible) {

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onContentViewVisibilityChange(visible);
                }
            }
        });
    }

    public void notifyViewLoadedListeners() {

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onViewLoaded();
                }
            }
        });
    }

    public void notifyOnPositionChangedListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onPositionChanged();
                }
            }
        });
    }

    public void notifyOnScreenRotationListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onScreenRotation();
                }
            }
        });
    }

    public void notifyOnShowListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onShow();
                }
            }
        });
    }

    public void notifyOnHideListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onHide();
                }
            }
        });
    }

    public void notifyOnUnpinListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onUnpin();
                }
            }
        });
    }

    public void notifyOnRemoveListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onRemove();
                }
            }
        });
    }


    /**
     * Runs synchronously on the calling thread within hide, before any view is removed.
     */
    public void notifyOnPreHideListeners() {
        for (OverlayorListener listener : mOverlayorListeners) {
            listener.onPreHide();
        }
    }

    public void notifyOnPostHideListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OverlayorListener listener : mOverlayorListeners) {
                    listener.onPostHide();
                }
            }
        });
    }

}
