/*
 * Puts one view per adapter item into a vertical LinearLayout, built lazily and dropped whenever
 * the adapter or its data changes. It paints that column translated so item currentItem, moved by
 * scrollingOffset pixels, sits under a translucent band in the middle. Touches go through a
 * GestureDetector: drags call doScroll directly, and flings run a Scroller through the animation
 * runnable. A release after scrolling calls justify, which animates the leftover offset to zero
 * before finishScrolling notifies scroll listeners. A release without scrolling counts as a tap on
 * the item under the finger. Changing listeners fire from setCurrentItem, also while scrolling.
 */
package com.ellatro.esign.wheelview;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ellatro.esign.wheelview.adapter.WheelViewAdapter;

/**
 * A vertical wheel that shows the items of a WheelViewAdapter with the current item in the
 * middle. Dragging and flinging scroll it; when the scrolling stops the nearest item becomes the
 * current one.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int DEF_ITEM_HEIGHT_DP = 40;
	/**
	 * Milliseconds for the snap animation started by justify.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;

	// All item views, one under the other, drawn shifted so that the current one is centred
	private LinearLayout itemsLayout;
	private int itemHeight = 0;
	// Pixels the items are moved down from the position of the current item
	private int scrollingOffset = 0;
	/**
	 * True from the first drag or fling until finishScrolling. The animation runnable stops once
	 * it is false.
	 */
	private boolean isScrollingPerformed;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position already applied, so each frame scrolls only by the difference. It is reset
	 * to 0 before every fling or snap.
	 */
	private int lastScrollY;
	/**
	 * Set while the Scroller runs a snap from justify, so the snap's end finishes scrolling
	 * instead of snapping again.
	 */
	private boolean justifying;

	private Paint centerPaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/**
	 * Any data change drops the built item views and re-clamps currentItem.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		centerPaint = new Paint();
		// Translucent blue at alpha 0x40, drawn over the middle item.
		centerPaint.setColor(Color.argb(0x40, 0x1e, 0x90, 0xff));
	}

	/**
	 * The measured height becomes itemHeight times count. The current item stays centred, so an
	 * odd count shows equal numbers of items above and below.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Moves the observer to the new adapter so the old one can no longer reset this wheel.
	 * invalidateWheel keeps currentItem if it is still in range, so callers reset it themselves,
	 * as WheelDialogView does.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes the item at index the current one, without animation. An index out of the
	 * adapter's range is ignored.
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items there is nothing to select, and listeners are not called.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		if (index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// Any partial scroll is dropped so the new item is drawn exactly centred. doScroll relies
		// on this and restores its remainder afterwards.
		scrollingOffset = 0;
		// Listeners fire only on a real change, with the old and new index. They may update other
		// wheels, as the region picker does.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	/**
	 * Forces buildItems to recreate the item views on the next measure or draw. For example, 10
	 * items with currentItem 7 replaced by 3 items gives currentItem 2, without notifying changing
	 * listeners.
	 */
	private void invalidateWheel() {
		itemsLayout = null;
		scrollingOffset = 0;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Creates one view per item once and keeps them until invalidateWheel. The adapter is never
	 * given a view to convert. With no adapter the layout stays empty.
	 */
	private void buildItems() {
		if (itemsLayout != null) {
			return;
		}
		itemsLayout = new LinearLayout(getContext());
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		if (viewAdapter == null) {
			return;
		}
		for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
			itemsLayout.addView(viewAdapter.getItem(i, null, itemsLayout),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Measures the whole column at its natural height. itemHeight comes from the first item, so
	 * every item is assumed to be that tall. With no items or a zero height it falls back to 40dp,
	 * for example 120 pixels at density 3.0.
	 */
	private void measureItems(int width, int widthMode) {
		buildItems();
		int widthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		if (itemHeight <= 0) {
			itemHeight = (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		measureItems(widthSize, widthMode);
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// For example, 5 visible items of 120 pixels ask for 600, which resolveSize trims to the
		// parent's limit.
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Remeasures the items at the final width, which may differ from the one onMeasure
		// received.
		measureItems(w, MeasureSpec.EXACTLY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// The column is never attached as a child, so it is measured, laid out and drawn by hand
		// on every frame at the current width.
		measureItems(getWidth(), MeasureSpec.EXACTLY);
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
		int center = getHeight() / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		// Places item currentItem's top half an item above the centre line. For example, with
		// height 600, itemHeight 120 and currentItem 3 the shift is 300 - 60 - 360 = -120. Item 0
		// then falls above the top, items 1 and 2 show above, and item 3 spans 240 to 360. A
		// positive scrollingOffset moves everything down.
		canvas.translate(0, center - itemHeight / 2 - currentItem * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// Drawn after restore, so the band stays fixed while the items move beneath it.
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty, so they never reach views
		// below.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction();
		// Once the finger moves, the parent, such as a ScrollView, may no longer intercept, so
		// vertical drags stay with the wheel.
		if (action == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Only an up or cancel that the detector left unhandled ends the gesture here. An up that
		// completes a fling returns true from onFling and leaves the scroll to the animation.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			if (!isScrollingPerformed) {
				// A cancelled touch that never scrolled does nothing.
				if (action == MotionEvent.ACTION_CANCEL) {
					return true;
				}
				// Converts the finger's distance from the centre into whole items, rounded to the
				// nearest. For example, with itemHeight 120 a tap 190 pixels below centre gives
				// (190 + 60) / 120 = 2, the item two after the current one. Indexes past either
				// end are ignored.
				int distance = (int) event.getY() - getHeight() / 2;
				int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				int index = currentItem + items;
				if (index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			} else {
				justify();
			}
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A finger landing on a moving wheel stops the fling or snap where it is. The
			// scrolling flag stays set, so the following release calls justify.
			if (isScrollingPerformed) {
				removeCallbacks(animation);
				scroller.forceFinished(true);
				justifying = false;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous position minus the current one, so negating it makes a
			// downward drag a positive delta that moves items down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			justifying = false;
			// Flings from 0 with the finger's velocity, bounded either way by the height of all
			// items. doScroll still clamps at the first and last item.
			int max = itemHeight * viewAdapter.getItemsCount();
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
			postOnAnimation(animation);
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items down by delta pixels (up when negative), changing the current item. */
	private void doScroll(int delta) {
		// Turns the accumulated offset into whole items, truncating toward zero. For example, with
		// itemHeight 120, currentItem 4 and offset 250: count 2, pos 2, and 10 pixels remain. An
		// offset of -250 gives pos 6. pos is clamped to 0..last, with count reduced to match.
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int last = viewAdapter.getItemsCount() - 1;
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos > last) {
			count = currentItem - last;
			pos = last;
		}
		int offset = scrollingOffset - count * itemHeight;
		if (pos != currentItem) {
			// setCurrentItem zeroes scrollingOffset and fires listeners; the remainder is put back
			// below.
			setCurrentItem(pos);
		}
		// No scrolling past the first and the last item
		if ((pos == 0 && offset > 0) || (pos == last && offset < 0)) {
			offset = 0;
		}
		scrollingOffset = offset;
		invalidate();
	}

	/** Scrolls to the item nearest to the middle. */
	private void justify() {
		lastScrollY = 0;
		int offset = scrollingOffset;
		// Picks the nearer item. With itemHeight 120, an offset of 80 becomes -40, so the Scroller
		// adds 40 more and doScroll turns the full 120 into one item toward the start. An offset
		// of 30 is simply scrolled back to 0.
		if (Math.abs(offset) > itemHeight / 2) {
			offset = offset > 0 ? offset - itemHeight : offset + itemHeight;
		}
		if (offset == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		// Starts at 0 so lastScrollY, reset above, turns Scroller positions into deltas for
		// doScroll.
		scroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
		postOnAnimation(animation);
	}

	private void finishScrolling() {
		justifying = false;
		// Listeners get one onScrollingFinished per gesture, matching the single
		// onScrollingStarted.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			// A frame still pending after finishScrolling has ended the gesture does nothing.
			if (!isScrollingPerformed) {
				return;
			}
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// While the Scroller runs, the next frame is scheduled. A finished snap ends the
			// gesture, and a finished fling is followed by a snap to the nearest item.
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};
}
