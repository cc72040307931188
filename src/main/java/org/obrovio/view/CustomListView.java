/*
 * A ListView with a pull-to-refresh header and a load-more footer. onTouchEvent turns a downward
 * drag from the top into states held in mState, and setState alone changes the header's padding,
 * arrow, spinner and tip to match. Releasing in RELEASE_TO_REFRESH calls onRefresh, and the header
 * stays open until the caller calls onRefreshComplete. The footer's tap, or an idle scroll that
 * ends on the last row, goes through startLoadMore. The mLoadingMore flag blocks repeat calls
 * until onLoadMoreComplete.
 */
package org.obrovio.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.obrovio.model.CustomInterpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrovio.pulltorefresh_moreload_listview.R;

/**
 * A ListView with a pull-to-refresh header (row 0) and a load-more footer (the last row).
 * Pulling the header down past its own height and releasing calls OnRefreshListener.onRefresh;
 * a tap on the footer, or stopping the scroll at the last row, calls OnLoadMoreListener.onLoadMore
 * while load-more is allowed.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** The header follows the finger at a third of the distance pulled. */
	private static final int RATIO = 3;

	/**
	 * The drag only moves through these states in order DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH,
	 * REFRESHING. Only onRefreshComplete leaves REFRESHING.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	/**
	 * This is the header's natural height in pixels. It is both the hidden offset and the pull
	 * distance needed to arm a refresh.
	 */
	private int mHeadHeight;

	private View mEndRootView;
	private TextView mEndLoadTextView;
	private ProgressBar mEndProgressBar;

	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;

	private int mState = DONE;
	/**
	 * This is true while a gesture that began, or arrived, with row 0 visible is being tracked.
	 * mStartY is that gesture's starting y.
	 */
	private boolean mRecording;
	private int mStartY;

	private boolean mCanLoadMore;
	private boolean mLoadingMore;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private AbsListView.OnScrollListener mScrollListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = (LinearLayout) inflater.inflate(R.layout.head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured with no constraints before any layout, so its full height is
		// known now. Negative top padding of that height then slides it out of sight.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// The header is not selectable and sits at adapter position 0, so data rows start at
		// position 1.
		addHeaderView(mHeadView, null, false);

		mEndRootView = inflater.inflate(R.layout.listfooter_more, null);
		mEndLoadTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		mEndProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mEndRootView, null, false);
		// The footer row is added but its text and spinner stay gone until showLoadMoreView is
		// called.
		hidenLoadMoreView();

		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(new CustomInterpolator());
		mArrowAnim.setDuration(250);
		// fillAfter keeps the arrow at its final angle after the 250 ms turn, so it stays flipped
		// while the state is RELEASE_TO_REFRESH.
		mArrowAnim.setFillAfter(true);
		mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowReverseAnim.setInterpolator(new CustomInterpolator());
		mArrowReverseAnim.setDuration(250);
		mArrowReverseAnim.setFillAfter(true);

		// The list listens to itself through super. The overridden setter below only stores a
		// caller's listener, which is called after the list's own checks.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/** Keeps the caller's listener beside the list's own end-of-list check. */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
	}

	public void showLoadMoreView() {
		mEndLoadTextView.setText(R.string.p2refresh_end_click_load_more);
		mEndLoadTextView.setVisibility(View.VISIBLE);
		// The spinner shows only if a load is already running, so showing the footer mid-load
		// keeps its progress visible.
		mEndProgressBar.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
	}

	public void hidenLoadMoreView() {
		mEndLoadTextView.setVisibility(View.GONE);
		mEndProgressBar.setVisibility(View.GONE);
	}

	public void onRefreshComplete() {
		setState(DONE);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		mLastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ format.format(new Date()));
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mEndLoadTextView.setText(R.string.p2refresh_end_click_load_more);
		mEndProgressBar.setVisibility(View.GONE);
	}

	private void startLoadMore() {
		// Each guard blocks a call: load-more off, a load still running, or no listener. Any of
		// these makes taps and end-of-list stops do nothing.
		if (!mCanLoadMore || mLoadingMore || mLoadMoreListener == null) {
			return;
		}
		mLoadingMore = true;
		mEndLoadTextView.setText(R.string.p2refresh_doing_end_refresh);
		mEndProgressBar.setVisibility(View.VISIBLE);
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this matches only when the footer
		// itself is in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that started lower down starts tracking once the list reaches its top.
				// That point becomes the drag's origin.
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				if (mRecording && mState != REFRESHING) {
					// The header follows at a third of the finger's travel. For example, a 300 px
					// drag gives 100; with an 80 px header that is RELEASE_TO_REFRESH and 20 px of
					// top padding.
					int pulled = (y - mStartY) / RATIO;
					if (pulled > 0) {
						setState(pulled >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						mHeadView.setPadding(0, pulled - mHeadHeight, 0, 0);
						// Pins the list to its first row so the growing header stays in view
						// instead of the list scrolling.
						setSelection(0);
					} else {
						// Dragging back above the start point resets to DONE, and DONE's branch
						// hides the header again.
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Letting go short of the header height just closes it. While REFRESHING, neither
				// branch runs, so the open header waits for onRefreshComplete.
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					setState(DONE);
				}
				mRecording = false;
				break;
			default:
				break;
			}
		}
		// Touches always reach ListView too, so normal scrolling and clicks still work during a
		// pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		// Repeated moves ask for the same state many times. Returning early keeps the arrow
		// animation from restarting on every move.
		if (state == mState) {
			return;
		}
		int previous = mState;
		mState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			// The arrow turns back only when the pull falls back from RELEASE_TO_REFRESH; entering
			// PULL_TO_REFRESH from DONE leaves it unrotated.
			if (previous == RELEASE_TO_REFRESH) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mArrowReverseAnim);
			}
			break;
		case RELEASE_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mArrowAnim);
			break;
		case REFRESHING:
			// Zero padding shows the whole header at rest while the refresh runs.
			mHeadView.setPadding(0, 0, 0, 0);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			// DONE hides the header by moving it up its full height.
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}
}
