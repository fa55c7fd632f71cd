/*
 * Slides the content view sideways over the menu view using translationX, with no new layout pass:
 * both children sit at the origin, and setOffset is the one place that moves them and redraws.
 * onInterceptTouchEvent and onTouchEvent share the pointer state kept by startTouch, determineDrag
 * and endDrag to decide whether a gesture is a drag. A drag sets the offset directly, and lifting
 * the finger hands off to settle. settle runs a Scroller that mSettle steps once per animation
 * frame. completeScroll then snaps to the end position and reports to a listener only when the
 * state differs from the last one reported.
 */
package com.cymeza.in.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.cymeza.in.lib.Constants;

/**
 * Sliding menu: the menu (behind) lies under the content (above), and the content slides right by
 * the behind width (layout width minus the behind offset) to show the menu. Dragging, flinging,
 * showMenu, showContent and toggle move it; the open and close listeners fire once per change.
 */
public class RASlideLayout extends ViewGroup {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	/** Width of the left strip that starts a drag in TOUCHMODE_MARGIN. */
	private static final int MARGIN_DIPS = 48;

	private View mBehind;
	private View mAbove;

	private int mBehindOffset;
	private float mScrollScale;
	private float mFadeDegree;
	private Drawable mShadow;
	private int mShadowWidth;
	private final Paint mFadePaint = new Paint();

	private boolean mEnabled = true;
	private int mTouchMode = Constants.TOUCHMODE_MARGIN;

	/** Pixels the content is moved right; 0 is closed, getBehindWidth() open. */
	private int mOffset;
	/** Where the menu is or is settling to. */
	private boolean mMenuShowing;
	/** The state the listeners were last told about. */
	private boolean mNotifiedOpen;

	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private final int mFlingDistance;
	private final int mMarginWidth;

	private VelocityTracker mVelocityTracker;
	private int mActivePointerId = Constants.INVALID_POINTER;
	private float mInitialX;
	private float mLastX;
	private float mLastY;
	private boolean mIsDragging;
	private boolean mIsUnableToDrag;

	/**
	 * Each frame advances the Scroller and reposts itself until the scroll is finished, then
	 * completeScroll sets the exact end position. settle and determineDrag remove it first, so
	 * only the newest slide keeps running.
	 */
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset() && !mScroller.isFinished()) {
				setOffset(mScroller.getCurrX());
				postOnAnimation(this);
			} else {
				completeScroll();
			}
		}
	};

	public RASlideLayout(Context context) {
		this(context, null);
	}

	public RASlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mScroller = new Scroller(context, Constants.interpolator);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		float density = context.getResources().getDisplayMetrics().density;
		// Dip values become pixels by the screen density; e.g. at density 2 the 48-dip margin is
		// 96 pixels.
		mFlingDistance = (int) (Constants.MIN_DISTANCE_FOR_FLING * density);
		mMarginWidth = (int) (MARGIN_DIPS * density);
		mFadePaint.setColor(Color.BLACK);
	}

	/** The menu, drawn under the content. */
	public void setMenu(View v) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = v;
		// Index 0 draws the menu first, so it stays under the content even if the content was
		// added before it.
		addView(mBehind, 0);
	}

	/** The content, drawn over the menu. */
	public void setContent(View v) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = v;
		// Added last so it draws on top; setOffset then gives the new view the current slide
		// position.
		addView(mAbove);
		setOffset(mOffset);
	}

	public View getMenu() {
		return mBehind;
	}

	public View getContent() {
		return mAbove;
	}

	public void setSlidingEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/** Constants.TOUCHMODE_MARGIN or TOUCHMODE_FULLSCREEN; any other value lets no touch open the menu. */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindOffsetRes(int resID) {
		// The behind offset sets the menu's measured width, so a new layout pass is needed.
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** How far the menu moves per pixel the content moves: 0 keeps it still, 1 moves it along. */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		// Reapplies the menu translation at the new scale without moving the content.
		setOffset(mOffset);
	}

	/** How dark the menu is when it is just about closed (0 to 1). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		settle(true, 0);
	}

	public void showContent() {
		settle(false, 0);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Distance the content travels to open; e.g. a width of 1080 with an offset of 200 gives 880.
	 * The floor of 0 covers an offset wider than the layout and a layout not yet sized, whose
	 * width is 0.
	 */
	private int getBehindWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setOffset(int offset) {
		mOffset = offset;
		if (mAbove != null) {
			mAbove.setTranslationX(offset);
		}
		if (mBehind != null) {
			// The menu trails by the distance still closed times the scale; e.g. with width 880
			// and scale 0.25 it sits at -220 when closed and reaches 0 when fully open.
			mBehind.setTranslationX(-(getBehindWidth() - offset) * mScrollScale);
		}
		invalidate();
	}

	private void settle(boolean open, int velocity) {
		// The target state is set before any movement, so isMenuShowing and completeScroll already
		// see where the slide is going.
		mMenuShowing = open;
		removeCallbacks(mSettle);
		mScroller.abortAnimation();
		int width = getBehindWidth();
		int dx = (open ? width : 0) - mOffset;
		if (dx == 0) {
			completeScroll();
			return;
		}
		// Time scales with the distance left: with width 880, a 440-pixel move takes half of
		// MAX_SETTLE_DURATION. Math.max guards against dividing by a zero width.
		int duration = Constants.MAX_SETTLE_DURATION * Math.abs(dx) / Math.max(width, 1);
		if (velocity != 0) {
			// A fling may shorten this to three times the time its speed needs; e.g. at 2000 px/s,
			// 440 px gives 3*1000*440/2000 = 660 ms.
			duration = Math.min(duration, 3 * 1000 * Math.abs(dx) / Math.abs(velocity));
		}
		mScroller.startScroll(mOffset, 0, dx, 0, Math.min(duration, Constants.MAX_SETTLE_DURATION));
		postOnAnimation(mSettle);
	}

	private void completeScroll() {
		mScroller.abortAnimation();
		// Snapping to the end here makes the final position exact, whatever the last frame set.
		setOffset(mMenuShowing ? getBehindWidth() : 0);
		// Comparing with mNotifiedOpen means repeated showMenu calls, or a drag that settles back
		// where it began, fire no listener.
		if (mNotifiedOpen != mMenuShowing) {
			mNotifiedOpen = mMenuShowing;
			if (mMenuShowing && mOpenListener != null) {
				mOpenListener.onOpen();
			} else if (!mMenuShowing && mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The layout takes whatever size the parent's spec gives, or 0 when the spec is
		// unspecified.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mBehind != null) {
			// The menu is narrower by the behind offset; both children get the full height
			// exactly.
			mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
		}
		if (mAbove != null) {
			mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mBehind != null) {
			// Both children stay at the origin; their sideways position comes only from
			// translationX.
			mBehind.layout(0, 0, mBehind.getMeasuredWidth(), mBehind.getMeasuredHeight());
		}
		if (mAbove != null) {
			mAbove.layout(0, 0, mAbove.getMeasuredWidth(), mAbove.getMeasuredHeight());
		}
		// A new size moves the open position; a running slide or drag keeps its place.
		if (!mIsDragging && mScroller.isFinished()) {
			setOffset(mMenuShowing ? getBehindWidth() : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The shadow is drawn just before the content, in the strip left of the content's edge at
		// mOffset.
		if (child == mAbove && mOffset > 0 && mShadow != null && mShadowWidth > 0) {
			mShadow.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadow.draw(canvas);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		int width = getBehindWidth();
		if (child == mBehind && mOffset > 0 && mFadeDegree > 0 && width > 0) {
			// Darkness falls as the menu opens; e.g. degree 0.5 at offset 440 of 880 gives alpha
			// 63. It covers only the menu strip left of the content's edge.
			mFadePaint.setAlpha((int) (mFadeDegree * 255 * (1 - (float) mOffset / width)));
			canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
		}
		return more;
	}

	/** Whether a touch going down at x may slide the content. */
	private boolean canStartDrag(float x) {
		if (mMenuShowing) {
			// With the menu open, only the visible content right of mOffset can start a drag; a
			// touch on the menu itself goes to the menu.
			return x >= mOffset;
		}
		if (mTouchMode == Constants.TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return mTouchMode == Constants.TOUCHMODE_MARGIN && x <= mMarginWidth;
	}

	private void startTouch(MotionEvent ev) {
		mActivePointerId = ev.getPointerId(0);
		mInitialX = mLastX = ev.getX();
		mLastY = ev.getY();
		mIsDragging = false;
		// Settled once per touch; later moves can only set this to true.
		mIsUnableToDrag = !canStartDrag(mInitialX);
	}

	/** Starts a drag once the pointer has moved far enough sideways, the way the menu can go. */
	private void determineDrag(MotionEvent ev) {
		int index = ev.findPointerIndex(mActivePointerId);
		// The tracked pointer may be missing from this event; the move is then ignored.
		if (mActivePointerId == Constants.INVALID_POINTER || index < 0) {
			return;
		}
		float x = ev.getX(index);
		float dx = x - mLastX;
		float ady = Math.abs(ev.getY(index) - mLastY);
		// The move must pass the slop, be more sideways than vertical, and point toward closing
		// when open or toward opening when closed. A move the wrong way only gives up the touch if
		// its vertical part passes the slop.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > ady && (mMenuShowing ? dx < 0 : dx > 0)) {
			mIsDragging = true;
			// Restarting from the current x keeps the content from jumping by the slop distance.
			mLastX = x;
			removeCallbacks(mSettle);
			mScroller.abortAnimation();
			if (getParent() != null) {
				// This stops a scrolling parent from taking the gesture once the slide has begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (ady > mTouchSlop) {
			mIsUnableToDrag = true;
		}
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		int index = ev.getActionIndex();
		if (ev.getPointerId(index) == mActivePointerId) {
			// When the tracked pointer lifts, the other of the first two pointers takes over. Its
			// x becomes the new base, and the velocity history of the old pointer is dropped.
			int newIndex = index == 0 ? 1 : 0;
			mLastX = ev.getX(newIndex);
			mActivePointerId = ev.getPointerId(newIndex);
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}
		}
	}

	private void endDrag() {
		mIsDragging = false;
		mIsUnableToDrag = false;
		mActivePointerId = Constants.INVALID_POINTER;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled, children receive every touch.
		if (!mEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// While the menu is open, a touch on the visible content belongs to the menu layout:
			// a tap closes the menu and a drag slides it.
			if (!mIsUnableToDrag && mMenuShowing) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging && !mIsUnableToDrag) {
				determineDrag(ev);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			return false;
		}
		// Tracking starts as soon as the drag starts here, so the fling speed includes these early
		// moves.
		if (mIsDragging) {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
		}
		// Returning true takes the rest of the gesture from the children.
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnabled) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
			// A down reaches here when no child took it; claiming it when a drag could start keeps
			// the later events coming.
			return !mIsUnableToDrag;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging && !mIsUnableToDrag) {
				determineDrag(ev);
			}
			if (mIsDragging) {
				int index = ev.findPointerIndex(mActivePointerId);
				if (index < 0) {
					break;
				}
				float x = ev.getX(index);
				// Moves by the pointer's change since the last event, clamped between closed and
				// open; e.g. offset 300 with the pointer going from 500 to 560 gives 360.
				int offset = (int) (mOffset + x - mLastX);
				mLastX = x;
				setOffset(Math.max(0, Math.min(getBehindWidth(), offset)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity(mActivePointerId);
				int index = ev.findPointerIndex(mActivePointerId);
				// Falls back to the last x seen when the tracked pointer is missing from this
				// event.
				float distance = (index < 0 ? mLastX : ev.getX(index)) - mInitialX;
				boolean open;
				// A swipe that is fast enough and long enough goes the way it was flung. Otherwise
				// the content settles to the nearer end; e.g. 500 of 880 opens, since it is past
				// 440.
				if (Math.abs(velocity) > mMinimumVelocity && Math.abs(distance) > mFlingDistance) {
					open = velocity > 0;
				} else {
					open = mOffset > getBehindWidth() / 2;
				}
				settle(open, velocity);
			} else if (mMenuShowing && !mIsUnableToDrag) {
				showContent();
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				// A cancelled drag settles to the nearer end with no fling speed.
				settle(mOffset > getBehindWidth() / 2, 0);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			int index = ev.getActionIndex();
			mLastX = ev.getX(index);
			// A new finger becomes the tracked pointer, starting from its own x.
			mActivePointerId = ev.getPointerId(index);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		return true;
	}
}
