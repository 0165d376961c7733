/*
 * Draws a round start/power button as a square custom view and handles its touches. The button
 * keeps an off, on or busy ("process") state and can show a circular progress ring with a moving
 * thumb. Measurement forces a square, and each size change rebuilds two full-size offscreen
 * bitmaps: a static layer and a dynamic layer holding the shadow, ring, inner button and icon.
 * State, press and progress changes redraw only the dynamic layer, under a shared mutex, and
 * onDraw just blits both layers. Redraws are skipped until the first size change has created the
 * bitmaps.
 */
package com.privenex.killalm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.privenex.killalm.R;
import com.privenex.taflib.helpers.DrawableHelper;
import com.privenex.taflib.helpers.ViewLayoutUtils;

public class StartButtonView extends View {
	String TAG = "StartButtonView";
	private boolean mIsVisible = true;
	
	static public int TYPE_POWER = 0;
	static public int TYPE_PLAY = 1;
	
	
	
	/**
	 * Stay -1 until measured, which keeps isBackgroundReady false so no drawing happens before the
	 * bitmaps exist.
	 */
	int mWidth = -1;
	int mHeight = -1;
	int mHCenter = -1;
	int mVCenter = -1;
	private RectF viewRect;
	
	
	/**
	 * Volatile because setState may run on a thread other than the handler's, and the posted
	 * redraw must read the latest value.
	 */
	private volatile int mState = STATE_OFF;
	
	private Context mContext;
	
	// Progress State
	private float mProgress = 0;
	/**
	 * When true, the track and thumb are drawn and the inner button shadow is suppressed.
	 */
	private boolean mIsProgressing;
	
	// Button State
	private boolean mIsPressed = false; 

	
	// Touch Interaction
	private OnClickListener mOnClickListener;
	private boolean mEnableShadow;
	
	// Sync
	Handler mUiHandler;
	/**
	 * Guards both layer bitmaps, so onDraw never blits while regenerateDynamicBG is clearing and
	 * repainting the dynamic layer.
	 */
	private Object mDrawMutex = new Object();
	
	/**
	 * STATE_PROCESS blocks touch-down and grays the icon; the other two pick which icon is
	 * decoded.
	 */
	static public int STATE_OFF = 0;
	static public int STATE_ON = 1;
	static public int STATE_PROCESS =2 ;
	
	
	

	// Images
	private int mOnIconResID;
	/**
	 * A value of 0 means unset; drawPowerButton draws no icon until both ids are non-zero.
	 */
	private int mOffIconResID;
	
	// Bitmaps
		
	Bitmap mPowerButtonBitmap = null;
	/**
	 * Static layer, cleared on each size change.
	 */
	Bitmap mBackground;
	/**
	 * Redrawn on every state, press or progress change.
	 */
	Bitmap mDynamicBG;
		
	
	// Canvas
	Canvas mBackgroundCanvas;
	Canvas mDynamicBGCanvas;
	
	// Paints
	Paint mPowerButtonPaint;
	Paint mProgressPaint;
	Paint mProgressThumbPaint;
	Paint mDropShadowPaint;
	Paint mProgressTrackPaint;
	Paint mInnerRimOverlapPaint;
	Paint mInnerBtnShadowPaint;
	Paint mInnerBtnPaint;
	Paint mInnerDipPaint;
	private Paint backgroundPaint;
	
	// Rect
	RectF mProgressRect;
	RectF mProgressTrackRect;
	RectF mInnerBtnRect;
	RectF mInnerBtnShadowRect;
	RectF mInnerDipRect;

	/**
	 * Unit-space size (fraction of the view width), set in initDrawingTools: with the 0.05 padding
	 * the track is 0.9 wide, so the rim is 0.09 and the track stroke 0.03.
	 */
	float mOuterRimSize;
	
	// Colors
	private int mShadowColor;
	private int mGlowColor;
	private int mProgressTrackBgColor;
	private int mProgressColor;
	private int mInnerBtnBgStartColor;
	private int mInnerBtnBgEndColor;
	private int mInnerDipBgStartColor;
	private int mInnerDipBgEndColor;
	
	
	
	
	// Dimensions
	
	float mProgressTrackSize;
	/**
	 * Unit-space sizes derived in initSizes: 0.09 × 0.25 = 0.0225 and 0.09 × 0.05 = 0.0045.
	 */
	float mShadowBigSize;
	float mShadowSmallSize;
	
	// Theme Adjustables
	float mShadowBigSizeFactor = .25f; 
	float mShadowSmallSizeFactor = .05f; 
	/**
	 * Inset of the track rectangle on each side in unit space, giving a track from 0.05 to 0.95.
	 */
	float mPadding = .05f;
	
	


	/**
	 * Colors must be loaded before init, because initDrawingTools copies some of them into paints.
	 */
	public StartButtonView(Context context) {
		super(context);
		mContext = context;
		loadDefaultValues();
		init();

	}


	/**
	 * Attributes are parsed after the defaults so they can override them, and before init so the
	 * paints pick them up.
	 */
	public StartButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		loadDefaultValues();
		parseAttrs(attrs);
		
        init();

	}
	
	/**
	 * Icon ids start at 0, so no icon is drawn until setOnIcon and setOffIcon are called.
	 */
	private void loadDefaultValues(){
		mOnIconResID = 0;
		mOffIconResID = 0;
		
		mShadowColor =  DrawableHelper.getColor(mContext, R.color.taf_startButton_dropShadow_bc);
  		mGlowColor =  DrawableHelper.getColor(mContext, R.color.taf_startButton_glow_bc);
  		mProgressTrackBgColor =  DrawableHelper.getColor(mContext, R.color.taf_startButton_progressTrack_bc);
  		mProgressColor =  DrawableHelper.getColor(mContext, R.color.taf_startButton_progress_bc);
  		
  		
  		mInnerBtnBgStartColor =  DrawableHelper.getColor(mContext, R.color.taf_startButton_innerBtn_bc_start);
  		mInnerBtnBgEndColor =  DrawableHelper.getColor(mContext, R.color.taf_startButton_innerBtn_bc_end);
  		mInnerDipBgStartColor =  DrawableHelper.getColor(mContext, R.color.taf_startButton_innerDip_bc_start);
  		mInnerDipBgEndColor =  DrawableHelper.getColor(mContext, R.color.taf_startButton_innerDip_bc_end);
	}
	
	public void parseAttrs(AttributeSet attrs) {
    }	
	
	
	
    /**
     * Stored only; drawPowerButton decodes the resource on the next dynamic-layer redraw.
     */
    public void setOnIcon(int resID){
    	mOnIconResID = resID;
    }
    
    public void setOffIcon(int resID){
    	mOffIconResID = resID;
    }    
    
    
	// true: on, false: off
	public void setState( boolean state ) {
    	
		// Maps true to STATE_ON and false to STATE_OFF.
		if (state)
			setState(STATE_ON);
		else
			setState(STATE_OFF);
    }
	
	
	
	
	/**
	 * The redraw is posted to the handler created in init, so callers must not reach here before
	 * init has run.
	 */
	private void setState( int state ) {
    	mState = state;
    	
    	mUiHandler.post(new Runnable() {        
            @Override
            public void run() {

            updateDynamicBG();
            }
    	});
    }
	
	
	
    


	/*
	 * Constructor helpers
	 */
	public  void setup() {	
		
        // Recreates every paint from the current color fields; stroke widths are set only in
        // initSizes, so they apply after the next size change.
        initDrawingTools();

	}
	

	public void init() {
		mIsProgressing = false;	
		
        // Handler() binds to the looper of the constructing thread, so posted redraws and
        // invalidations run there.
        mUiHandler = new Handler();
        
		initDrawingTools();

	}
	
	/**
	 * Converts 100 dp to pixels; at density 2 this gives 200. An empty DisplayMetrics is used when
	 * no resources are available.
	 */
	private int getPreferredSize() {
		Context context = mContext;
		DisplayMetrics metrics = new DisplayMetrics();
		Resources r = context.getResources();

	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  100, r != null ? r.getDisplayMetrics() : metrics);
		
	}
	/**
	 * Uses the spec size for AT_MOST and EXACTLY, otherwise the 100 dp preferred size.
	 */
	private int chooseDimension(int mode, int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return getPreferredSize();
		} 
	}
	
	/*
	 * Construction Helpers
	 */
	private void initDrawingTools() {
		// All geometry below is in unit space (0..1) and is scaled by the view width at draw time.
		mProgressRect = new RectF();
		mProgressPaint = new Paint();
		mProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setDither(true);
		mProgressPaint.setColor(mProgressColor);
		mProgressPaint.setStyle(Paint.Style.STROKE);

		mProgressThumbPaint = new Paint();
		mProgressThumbPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mProgressThumbPaint.setDither(true);
		mProgressThumbPaint.setColor(mProgressColor);
		mProgressThumbPaint.setStyle(Paint.Style.FILL);

		mPowerButtonPaint = new Paint();
		mPowerButtonPaint.setFilterBitmap(true);

		
		mDropShadowPaint = new Paint();
		mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mDropShadowPaint.setDither(true);
		mDropShadowPaint.setStyle(Paint.Style.FILL);
		

		mProgressTrackRect = new RectF();
		mProgressTrackPaint = new Paint();
		mProgressTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mProgressTrackPaint.setDither(true);
		mProgressTrackPaint.setStyle(Paint.Style.STROKE);
		mProgressTrackPaint.setColor(mProgressTrackBgColor);

		
		mInnerRimOverlapPaint = new Paint();
		mInnerRimOverlapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mInnerRimOverlapPaint.setDither(true);
		mInnerRimOverlapPaint.setColor(Color.rgb(61, 61, 61));
		mInnerRimOverlapPaint.setStyle(Paint.Style.FILL);		
		

		mInnerBtnShadowRect=new RectF();
		mInnerBtnShadowPaint=new Paint();
		mInnerBtnShadowPaint=new Paint();
		mInnerBtnShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mInnerBtnShadowPaint.setDither(true);
		mInnerBtnShadowPaint.setStyle(Paint.Style.FILL);		
		
				
		mInnerBtnRect = new RectF();
		mInnerBtnPaint = new Paint();
		mInnerBtnPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mInnerBtnPaint.setDither(true);
		mInnerBtnPaint.setStyle(Paint.Style.FILL);		
		
		
		mInnerDipRect = new RectF();
		mInnerDipPaint = new Paint();
		mInnerDipPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mInnerDipPaint.setDither(true);
		mInnerDipPaint.setStyle(Paint.Style.FILL);
		
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setDither(true);
		
		
		
		// (0.05, 0.05, 0.95, 0.95): rim 0.9 × 0.1 = 0.09, track stroke 0.03.
		mProgressTrackRect = new	RectF(mPadding, mPadding, 1f - mPadding, 1f - mPadding);
		mOuterRimSize = mProgressTrackRect.width() * 0.1f;
		mProgressTrackSize = mOuterRimSize / 3f;
		
	}
	

	
	/**
	 * Converts the measured size into derived unit-space rectangles; with the defaults the inner
	 * button spans 0.14 to 0.86 (0.72 wide).
	 */
	public void initSizes() {
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		mHCenter = mWidth / 2;
		mVCenter = mHeight / 2;
		
		mProgressPaint.setStrokeWidth(mProgressTrackSize);
		mProgressTrackPaint.setStrokeWidth(mProgressTrackSize);

		
		mShadowBigSize = mOuterRimSize * mShadowBigSizeFactor;
		mShadowSmallSize = mOuterRimSize * mShadowSmallSizeFactor;		
		
		// Init innerBtnRect
		mInnerBtnRect.set(
				mProgressTrackRect.left + mOuterRimSize,
				mProgressTrackRect.top + mOuterRimSize,
				mProgressTrackRect.right - mOuterRimSize,
				mProgressTrackRect.bottom - mOuterRimSize
		);
		
		// Extends 0.0045 above and 0.0225 below the inner button, so its shadow falls mostly
		// downward.
		mInnerBtnShadowRect.set(
				mInnerBtnRect.left,
				mInnerBtnRect.top - mShadowSmallSize,
				mInnerBtnRect.right ,
				mInnerBtnRect.bottom + mShadowBigSize
	
		);
		
		
		
		// init innerDipRect
		float padding = mInnerBtnRect.height() * 0.20f;
		// Inset by 20% of the inner height: 0.72 × 0.2 = 0.144, giving 0.284 to 0.716.
		mInnerDipRect.set(
				mInnerBtnRect.left + padding,
				mInnerBtnRect.top + padding,
				mInnerBtnRect.right - padding,
				mInnerBtnRect.bottom - padding
		);
	}

	/**
	 * Called on each size change with the new pixel size; Bitmap.createBitmap throws if a
	 * dimension is zero or less.
	 */
	private void initBackground() {
		mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mBackgroundCanvas = new Canvas(mBackground);
		mDynamicBG = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mDynamicBGCanvas = new Canvas(mDynamicBG);

	}
	

	/**
	 * Scales by the ratio of sizes, e.g. 512 px to 40 px uses 40/512 ≈ 0.078; with a non-positive
	 * target size the input is returned as is.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
	    if (wantedWidth>0 && wantedHeight>0){
	    	   Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
		    float scaleX = (float)wantedWidth/bitmap.getWidth();
		    float scaleY = (float)wantedHeight/bitmap.getHeight();

		    Matrix m = new Matrix();
		    m.setScale(scaleX, scaleY, 0,0);
		    Canvas canvas = new Canvas(output);
		    canvas.setMatrix(m);
		    canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		    
		    return output;
	    }
	    else{
	    	return bitmap;
	    }
	 
	}

	/**
	 * Skips drawing until both layers exist, then paints the dynamic layer over the static one.
	 */
	private void drawBackground(Canvas canvas) {
		if (mBackground == null || mDynamicBG == null ) {
        	return;
        }

		synchronized (mDrawMutex) {
			canvas.drawBitmap( mBackground, 0, 0, backgroundPaint);
			canvas.drawBitmap(mDynamicBG, 0, 0, backgroundPaint);
		
		}

	}
	
	
	/**
	 * Decodes the on icon for STATE_ON and the off icon otherwise, on every call. For a 200 px
	 * view the icon is 40 px at (100 − 20) = 80 on both axes, which centers it because the view is
	 * square.
	 */
	private void drawPowerButton(Canvas c ) {
		if (mOnIconResID ==0 || mOffIconResID==0)
			return;
		
		
		if (mPowerButtonBitmap !=null) {
			int flag = ViewLayoutUtils.DEFAULT_VALUE;
		}
		
		Resources res = this.getContext().getResources();
		if  (res != null ) {
			
			if (mState == STATE_ON) {
				mPowerButtonBitmap = BitmapFactory.decodeResource(res, mOnIconResID);
			}
			else {
				mPowerButtonBitmap = BitmapFactory.decodeResource(res, mOffIconResID);
			}					
		} 
		
		int iconSize = mWidth/5;
		float left = (mHeight/2) - (iconSize/2);
		
		mPowerButtonBitmap = scaleBitmap(mPowerButtonBitmap, iconSize, iconSize);
			
		// The grayscale filter is set only for this draw and cleared afterwards, so other states
		// render in color.
		if (mState == STATE_PROCESS)
			addGrayscaleFilter(mPowerButtonPaint);
		c.drawBitmap(mPowerButtonBitmap, left, left, mPowerButtonPaint);
		if (mState == STATE_PROCESS)
			removeGrayscaleFilter(mPowerButtonPaint);
 
	}	
	
	/**
	 * A saturation of 0 maps every color to its luminance.
	 */
	public void addGrayscaleFilter(Paint paint ) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter( new ColorMatrixColorFilter(cm));
	}	
	public void removeGrayscaleFilter(Paint paint){
		
		paint.setColorFilter(paint.setColorFilter(null));
	}	
	private void drawProgressTrack(Canvas c) {
		c.drawArc(mProgressTrackRect, 0, 360, false, mProgressTrackPaint);
		
	}	
	/**
	 * The arc starts at 12 o'clock (−90°) and sweeps clockwise by progress × 360, e.g. 0.25 gives
	 * 90°, ending at 3 o'clock.
	 */
	private void drawProgress(Canvas c) {
		float  arc = 360 * mProgress;
		
		c.drawArc(mProgressTrackRect, -90, arc, false, mProgressPaint);
		
		if (mIsProgressing) {	
			// Thumb center on the track circle: r = 0.45, so progress 0.25 gives sin = 1 and cos =
			// 0, placing it at (0.95, 0.5) with radius 0.03 × 1.5 = 0.045.
			float r = mProgressTrackRect.width() / 2f;
			float thumbSize = mProgressTrackSize* 1.5f; 
			PointF p = new PointF();
			p.x = 0.5f + (float) (r * Math.sin(mProgress * 2f * Math.PI ));
			p.y = 0.5f - (float) (r * Math.cos(mProgress * 2f * Math.PI ));
			c.drawCircle(p.x, p.y, thumbSize, mProgressThumbPaint);		}
	}		

	private void drawInnerBtn(Canvas c) {
		
		// Vertical gradients from top (0) to bottom (1) in unit space, rebuilt on every call so
		// the color setters take effect on the next redraw.
		mInnerBtnPaint.setShader(new LinearGradient(
				0.5f,0f,
				0.5f,1f,
				new int[] { mInnerBtnBgStartColor, mInnerBtnBgEndColor },
				new float[] {0f,1f}, Shader.TileMode.CLAMP
		));

		mInnerDipPaint.setShader(new LinearGradient(
				0.5f,0f,
				0.5f,1f,
				new int[] { mInnerDipBgStartColor, mInnerDipBgEndColor },
				new float[] {0f,1f}, Shader.TileMode.CLAMP
		));
		
		
		// Copies keep the stored rectangles intact while pressing shrinks both ovals by 0.01 per
		// side.
		RectF innerBtnRect = new RectF(mInnerBtnRect);
		RectF innerDipRect = new RectF(mInnerDipRect);
		if (mIsPressed) {
			float padding = 0.01f;			
			innerBtnRect.top += padding;
			innerBtnRect.bottom -=padding;
			innerBtnRect.left +=padding;
			innerBtnRect.right -=padding;
		
			innerDipRect.top += padding;
			innerDipRect.bottom -=padding;
			innerDipRect.left +=padding;
			innerDipRect.right -=padding;
		}
		c.drawOval(innerBtnRect, mInnerBtnPaint);
		c.drawOval(innerDipRect, mInnerDipPaint);
	}	
	
	/**
	 * Runs before the canvas is scaled, so unit rectangles are multiplied by the pixel size here.
	 * It is drawn only when the button is neither pressed nor progressing, so a press visibly
	 * flattens the button.
	 */
	private void drawInnerBtnShadow(Canvas c) {
		int color = mShadowColor;
		
		if (!mIsPressed && !mIsProgressing) {
			RectF gradientRect = new RectF ();
			gradientRect.set(
					mWidth * mInnerBtnShadowRect.left,
					mHeight * mInnerBtnShadowRect.top,
					mWidth * mInnerBtnShadowRect.right,
					mHeight * mInnerBtnShadowRect.bottom
			);		
			
			
		
			// Both gradient stops use the same color, so the fill is the plain shadow color and
			// the blur below softens its edge.
			mInnerBtnShadowPaint.setShader(new RadialGradient(
						0.5f,0.5f,
						gradientRect.height() / 2f,
						new int[] {color,color},
						new float[] {0.5f, 1f},
						Shader.TileMode.CLAMP
			) ); 
			
			// For a 200 px view: 200 × 0.0225 = 4.5 px of blur.
			float radius = mWidth * mShadowBigSize;
			BlurMaskFilter blur = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
			mInnerBtnShadowPaint.setMaskFilter(blur);
			c.drawOval(gradientRect, mInnerBtnShadowPaint);

	 }
	}	
	
	

	/**
	 * A click fires only when the press began inside the button and the finger lifts inside it.
	 */
	private void onTouchUp(float x, float y) {
		
		if  (mIsPressed) {
			mIsPressed = false;	
			regenerateDynamicBG();
			invalidate();
			
			// perform clickAction;
			if  (isTouchIn(x,y)) {
				onClickAction();
			}
		}

	}
	
	
	/**
	 * Clears the press without firing a click.
	 */
	private void onCancelTouch() {
		mIsPressed = false;	
		regenerateDynamicBG();
		invalidate();
	}	

	
	/**
	 * Touches are ignored while busy, so no press or click can start.
	 */
	private void onTouchDown(float x, float y) {
		if (getState() == STATE_PROCESS)
			return;
		
		if  (isTouchIn(x,y)) {
			mIsPressed = true;	
			regenerateDynamicBG();
			invalidate();
		}
	}	
	
	/**
	 * Circle hit test in pixels. For 200 px the center is (100, 100) and the radius 72; (150, 150)
	 * gives 5000 < 5184, so it is inside.
	 */
	private boolean isTouchIn(float x, float y ) {
		boolean result = false;
		
		float centerX = mWidth * mInnerBtnRect.centerX();
		float centerY = mHeight * mInnerBtnRect.centerY();;
		float radius = mWidth * mInnerBtnRect.width() / 2; 
		double distance = Math.pow((x-centerX), 2) + Math.pow((y-centerY),2);
		
		
		result = distance < Math.pow(radius, 2);
		
		return result;
	}		
	
	
	/*
	 * Event Handlers
	 */

	public void onClickAction() {
		// Only On Click listener supported
		notifyOnClickListeners(this);
	}	
	
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	   @Override
	    public void onSizeChanged(int w, int h, int oldw, int oldh) {

		   initSizes();
		   initBackground();
		   regenerateBackground();
		   regenerateDynamicBG();
	    }
	    

	   @Override
	   public void onDraw(Canvas canvas) { 
		   drawBackground(canvas);
	   }	   

	   
	   // The maximize Square that fits in the area
	   @Override
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		   // Takes the smaller spec size as both sides; UNSPECIFIED counts as 100 raw pixels.
		   // Width AT_MOST 300 and height EXACTLY 200 give 200 × 200.
		   int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

	        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	        
	        int chosenWidth = (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) ? widthSize : 100;
	        int chosenHeight = (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) ? heightSize : 100;
	 
	        int dimension = Math.min(chosenWidth, chosenHeight);
	 
	        setMeasuredDimension(dimension, dimension);

	    	 if (dimension>0) {
	    		 mIsVisible = true;
		 	 }
	    	 else {
	    		 mIsVisible =false;
	    	 }

		 viewRect = new RectF(0, 0, dimension, dimension);

		 
		 
		 mWidth = dimension;
		 mHeight = dimension;

	   }

	
		public int getState() {
			
			return mState;
		}	
		
	   
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Returns true for every event so the view keeps receiving the gesture; moves are
	        // ignored, so lifting outside the circle drops the press without a click.
	        int action = event.getAction();
	            
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	                onTouchDown(event.getX(), event.getY());
	                break;
	            case MotionEvent.ACTION_MOVE:
	                break;
	            case MotionEvent.ACTION_UP:
	                onTouchUp(event.getX(), event.getY());
	                break;
	                
	            case MotionEvent.ACTION_OUTSIDE:
	            	onCancelTouch();
	            	break;
	                
	            case MotionEvent.ACTION_CANCEL:
	            	onCancelTouch();
	            	break;
	        }
	        
	        return true;
	    }	

	    
	    /**
	     * Clears the static layer to transparent under the mutex.
	     */
	    private void regenerateBackground() {
	    	synchronized (mDrawMutex) {
				mBackgroundCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				float scale = getWidth();
				mBackgroundCanvas.save();
				mBackgroundCanvas.scale(scale, scale) ;
				mBackgroundCanvas.restore();
			}
		}

	    
	    /**
	     * Runs on the calling thread, under the mutex. The draw order is the stacking order:
	     * shadow in pixels, then in unit space the track (only while progressing), inner button
	     * and progress arc, and finally the icon in pixels after the scale is restored.
	     */
	    private void regenerateDynamicBG() {	
	    	synchronized (mDrawMutex) {
	    		if (!isBackgroundReady() ) 
	        		return;
	    		
	    		mDynamicBGCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	    		
	    		float scale = mWidth ;

	    		
	    		drawInnerBtnShadow(mDynamicBGCanvas);
		    	
		    	mDynamicBGCanvas.save();
	    		mDynamicBGCanvas.scale(scale, scale) ;
	    		

	    		if (mIsProgressing) {
	    			drawProgressTrack(mDynamicBGCanvas);
	    		}
	    		drawInnerBtn(mDynamicBGCanvas);

	    		drawProgress(mDynamicBGCanvas);
	    		
	    		

	    		mDynamicBGCanvas.restore();
	    		
	    		drawPowerButton(mDynamicBGCanvas);
	    		
					
			}
		}
	    
	    
	    private boolean isBackgroundReady() {		
			
			return (mWidth >0 && mHeight > 0 && mBackground != null && mDynamicBG != null );
		}	    
	   
		/**
		 * Target of the runnable posted by setState; it redraws the layer, then schedules
		 * invalidation.
		 */
		private void updateDynamicBG() {	
	    	
			if (!isBackgroundReady() ) 
	    		return;
	    	
	    	regenerateDynamicBG();
	    	invalidateOnUi();
		}		    
	    
	    public void notifyOnClickListeners(View v) {
			if (mOnClickListener != null ) {
			    mOnClickListener.onClick(v);
			}
			
		}
	    
	    /**
	     * Keeps the listener locally; clicks are delivered through onClickAction from onTouchUp,
	     * since onTouchEvent never passes events to the superclass.
	     */
	    @Override
	    public  void setOnClickListener( OnClickListener onClickListener) {
			
			mOnClickListener = onClickListener;
		}
	    
		/**
		 * Stores the value only; it is drawn on the next redraw, unlike updateProgress.
		 */
		public void setProgress(float progress) {	
			mProgress = progress;
		}

		/**
		 * When called on the handler's thread, the posted redraw runs after this returns, so it
		 * sees progress reset to 0 and the flag set.
		 */
		public void startProgress() {	
			switchBusy();
			mProgress = 0;
			mIsProgressing = true;	
			
		}		
	    
		public void switchBusy() {	
			setState(STATE_PROCESS);
		}	
		
		/**
		 * Updates both paints at once, so the change shows on the next redraw.
		 */
		public void  setProgressColor(int color) {
			mProgressColor = color;
			mProgressPaint.setColor(color);
			mProgressThumbPaint.setColor(color);
		}		
		
		/**
		 * Redraws on the calling thread but posts the invalidate, so it can be called from a
		 * worker thread.
		 */
		public void updateProgress(float progress) {	
			mProgress = progress;
			regenerateDynamicBG();
			invalidateOnUi();

		}	
		
		private void invalidateOnUi() { 
			mUiHandler.post(new Runnable() {
	              
	            @Override
	            public void run() {
				    invalidate();
	            }
	    	});
		}
		
		public boolean isOn() {
			return mState==STATE_ON;
		}	
		
		public boolean isOff() {
			return mState==STATE_OFF;
		}		
		
		/**
		 * Progress is cleared before switching state, so the posted redraw draws no track or
		 * thumb.
		 */
		public void finishProgress(boolean success) {	
			mProgress = 0;
			mIsProgressing = false;
			
			if  (success) {
				switchOn();
			}
			else {
				switchOff();
			}
		}		
		
		public void switchOff() {	
			setState(STATE_OFF);
		}
		
		public void switchOn() {
			setState(STATE_ON );
		}

		/**
		 * Read by drawInnerBtnShadow, so it applies on the next dynamic-layer redraw.
		 */
		public void setDropShadowColor(int color) {
			mShadowColor = color;
		}
		public void enableShadow(boolean enable) {
			mEnableShadow = enable;
		}

		


		/**
		 * Read in drawInnerBtn on every redraw.
		 */
		public void setInnerBtnBgColors(int startColor, int endColor) {
			mInnerBtnBgStartColor = startColor;
			mInnerBtnBgEndColor = endColor;
		}
		public void setInnerDipBgColors(int startColor, int endColor) {
			mInnerDipBgStartColor = startColor;
			mInnerDipBgEndColor = endColor;
		}		
		/**
		 * Updates the stored color and the track paint together.
		 */
		private void setProgressTrackBgColor(int color) {
			mProgressTrackBgColor = color;
			mProgressTrackPaint.setColor(color);
		}
		
	
}
