/*
 * Extends ListView with pull-down and pull-up refresh: a header above the first row and a footer
 * below the last are hidden by negative padding and revealed as the finger drags past either end.
 * onScroll records whether the top or the bottom of the list is showing, and onTouchEvent uses
 * that to record a start Y and run two matching state machines, DONE, PULL_To_REFRESH,
 * RELEASE_To_REFRESH and REFRESHING, one per edge. changeHeaderViewByState and
 * changeFooterViewByState redraw each panel from its state. Releasing past the threshold calls the
 * registered OnRefreshListener, and the caller must then call the matching complete method to
 * return the panel to DONE.
 */
package com.dalsalix.funny.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsalix.funny.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullListView extends ListView implements AbsListView.OnScrollListener {
    
    private static final String TAG = "maokai";
    
    /**
     * Gesture states shared by both edges; REFRESHING and LOADING both make touch handling leave
     * that edge's state alone.
     */
    private static final int PULL_To_REFRESH = 1;
    /**
     * Divisor from finger travel to panel reveal, so the panel opens at half the drag speed.
     */
    private static final int RATIO = 2;
    private static final int RELEASE_To_REFRESH = 0;
    private static final int REFRESHING = 2;
    private static final int LOADING = 4;
    private static final int DONE = 3;
    private Context mContext;
    
    private RotateAnimation mAnimation;
    private RotateAnimation mReverseAnimation;
    
    /*
     * Header
     */
    private LinearLayout mHeaderView;
    private TextView mHeaderTipsTextView;
    private TextView mHeaderLastUpdatedTextView;
    
    private ImageView mHeaderArrowImageView;
    
    /*
     * Footer
     */
    private LinearLayout mFooterView;
    private TextView mFooterTipsTextView;
    private TextView mFooterLastUpdatedTextView;
    private ImageView mFooterArrowImageView;

    
    /**
     * Index of the first visible row, copied from onScroll; 0 means the header row is at the top,
     * which is when a pull-down may begin.
     */
    private int mPullDownFirstItemIndex;
    /**
     * Y of the touch where the current pull-down began; it is only meaningful while
     * mPullDownIsRecordStartY is true.
     */
    private int mPullDownStartY;
    private boolean mPullDownIsRecordStartY;
    private int mPullDownState;
    
    /**
     * Measured natural sizes of the two panels; each height is both the hiding padding and the
     * reveal threshold.
     */
    private int mHeaderViewContentHeight;
    private int mHeaderViewContentWidth;
    
    private int mFooterViewContentHeight;
    private int mFooterViewContentWidth;
    
    private boolean mIsPullDownRefreshable;
    private boolean mIsPullUpRefreshable;
    
    /*
     * Our interface
     */
    private OnRefreshListener mPullDownRefreshListener;
    
    
    /*
     * Pull up refresh
     */  
    private int mPullUpStartY;
    private int mPullUpState;
    private boolean mPullUpIsRecordStartY;
    
    /**
     * True when the last adapter row, counting the footer, is on screen; a pull-up start Y is
     * recorded only then.
     */
    private boolean mPullUpIsLastItemDisplaying;
    private OnRefreshListener mPullUpRefreshListener;
    
    /**
     * Set on entering RELEASE_To_REFRESH so that a later drop back to PULL_To_REFRESH plays the
     * reverse arrow rotation once; touch-up clears it.
     */
    private boolean mPullDownIsBack;
    private boolean mPullUpIsBack;
    
    private LayoutInflater mInflater;
    
    public PullListView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }
    
    /**
     * Both constructors run this once to inflate, measure and hide the header and footer, register
     * the scroll listener and build the arrow animations. Both edges start disabled until a
     * listener is set.
     */
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        
        mIsPullDownRefreshable = false;
        mPullDownIsRecordStartY = false;
        mPullDownState = DONE;
        
        mHeaderView = (LinearLayout) mInflater.inflate(R.layout.pull_listview_header, null);
        
        mHeaderArrowImageView = (ImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
        // Minimum arrow size so the panel keeps its layout even when the arrow is hidden or the
        // image is swapped.
        mHeaderArrowImageView.setMinimumWidth(70);
        mHeaderArrowImageView.setMinimumHeight(50);
        mHeaderTipsTextView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
        mHeaderLastUpdatedTextView = (TextView) mHeaderView.findViewById(R.id.head_lastUpdatedTextView);

        // Measuring here, before any layout pass, is what gives the panel its height. The negative
        // padding below needs that height before the view is ever drawn.
        measureView(mHeaderView);
        mHeaderViewContentHeight = mHeaderView.getMeasuredHeight();
        mHeaderViewContentWidth = mHeaderView.getMeasuredWidth();

        // A top padding equal to minus the content height pushes the header fully above the list.
        // For example, a 100px header gets -100.
        mHeaderView.setPadding(0, -1 * mHeaderViewContentHeight, 0, 0);
        mHeaderView.invalidate();
        
        // Added as a non-selectable header, so it takes position 0 and shifts every adapter row
        // down by one.
        this.addHeaderView(mHeaderView, null, false);
        
        mIsPullUpRefreshable = false;
        mPullUpIsLastItemDisplaying = false;
        mPullUpIsRecordStartY = false;
        mPullUpState = DONE;
        
        mFooterView = (LinearLayout) mInflater.inflate(R.layout.pull_listview_footer, null);
        
        mFooterArrowImageView = (ImageView) mFooterView.findViewById(R.id.head_arrowImageView);
        mFooterArrowImageView.setMinimumWidth(70);
        mFooterArrowImageView.setMinimumHeight(50);
        mFooterTipsTextView = (TextView) mFooterView.findViewById(R.id.head_tipsTextView);
        mFooterLastUpdatedTextView = (TextView) mFooterView.findViewById(R.id.head_lastUpdatedTextView);
        
        measureView(mFooterView);
        mFooterViewContentHeight = mFooterView.getMeasuredHeight();
        mFooterViewContentWidth = mFooterView.getMeasuredWidth();
        
        // The footer is hidden with negative bottom padding, mirroring the header.
        mFooterView.setPadding(0, 0, 0, -1 * mFooterViewContentHeight);
        mFooterView.invalidate();
    
        this.addFooterView(mFooterView, null, false);
        // The view listens to its own scrolling so that the top and bottom flags stay current
        // before touch events read them.
        setOnScrollListener(this);
        
        // Flips the arrow from 0 to -180 degrees around its centre over 250ms; fill-after keeps it
        // flipped while the state stays RELEASE_To_REFRESH.
        mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(250);
        mAnimation.setFillAfter(true);

        // Undoes the flip, from -180 back to 0 over 200ms, used when a drag falls back below the
        // threshold.
        mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseAnimation.setInterpolator(new LinearInterpolator());
        mReverseAnimation.setDuration(200);
        mReverseAnimation.setFillAfter(true);
    }
    
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        
        mPullDownFirstItemIndex = firstVisibleItem;
            
        // totalItemCount includes the header and footer rows, so this is true only when the footer
        // row itself is in view.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            mPullUpIsLastItemDisplaying = true;
        }
        else {
            mPullUpIsLastItemDisplaying = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    /**
     * Runs the pull-up machine and then the pull-down machine on every event, then always passes
     * the event to ListView so normal scrolling continues. The order of checks within each move
     * matters, because one event can pass through two transitions.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        if (mIsPullUpRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: 
                    // The start Y is recorded at most once per gesture. If the bottom was not yet
                    // showing at touch-down, the first move after it appears records it instead.
                    if (true == mPullUpIsLastItemDisplaying && !mPullUpIsRecordStartY) {
                        mPullUpStartY = (int) event.getY();
                        mPullUpIsRecordStartY = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: 
                    // A release while refreshing leaves that state alone. A partial pull collapses
                    // back to DONE, and a pull past the threshold starts the refresh and fires the
                    // listener.
                    if (REFRESHING != mPullUpState && LOADING != mPullUpState) {

                        if (DONE == mPullUpState) {
                            
                        }

                        if (PULL_To_REFRESH == mPullUpState) {
                            mPullUpState = DONE;
                            changeFooterViewByState();
                        }

                        if (mPullUpState == RELEASE_To_REFRESH) {
                            mPullUpState = REFRESHING;
                            changeFooterViewByState();
                            onPullUpRefresh();
                        }
                    }
                    // Resetting the start flag means the next gesture measures its distance from a
                    // fresh touch point.
                    mPullUpIsRecordStartY = false;
                    mPullUpIsBack = false;
                    break;
                case MotionEvent.ACTION_MOVE: 
                    // For pull-up the drag distance is mPullUpStartY minus tempY, positive as the
                    // finger moves up.
                    int tempY = (int) event.getY();

                    if (true == mPullUpIsLastItemDisplaying && !mPullUpIsRecordStartY) {
                        mPullUpStartY = tempY;
                        mPullUpIsRecordStartY = true;
                    }

                    // Nothing moves until a start Y exists, so a drag that begins mid-list does
                    // nothing until the bottom is reached.
                    if (REFRESHING != mPullUpState && mPullUpIsRecordStartY && LOADING != mPullUpState) {

                        if (RELEASE_To_REFRESH == mPullUpState) {
                            // Keeps the list pinned to its last position, the footer, so the drag
                            // widens the footer instead of scrolling the rows.
                            setSelection(this.getAdapter().getCount() - 1);

                            // Falling below the threshold while still dragging up goes back to
                            // PULL_To_REFRESH. Returning to or past the start point goes to DONE,
                            // which also re-hides the footer.
                            if (((mPullUpStartY - tempY) / RATIO < mFooterViewContentHeight)
                                    && (mPullUpStartY - tempY) > 0) {
                                mPullUpState = PULL_To_REFRESH;
                                changeFooterViewByState();
                            } else if ((mPullUpStartY - tempY) <= 0) {
                                mPullUpState = DONE;
                                changeFooterViewByState();
                            }
                        }

                        if (PULL_To_REFRESH == mPullUpState) {
                            setSelection(this.getAdapter().getCount() - 1);

                            // Threshold example: with a 100px footer, a 200px drag gives 200 / 2 =
                            // 100, which reaches the height, so the state becomes
                            // RELEASE_To_REFRESH.
                            if ((mPullUpStartY - tempY) / RATIO >= mFooterViewContentHeight) {
                                mPullUpState = RELEASE_To_REFRESH;
                                mPullUpIsBack = true;
                                changeFooterViewByState();
                            } else if ((mPullUpStartY - tempY) <= 0) {
                                mPullUpState = DONE;
                                changeFooterViewByState();
                            }
                        }

                        // The entry point of the machine: any upward travel from DONE starts a
                        // pull. This check runs after the ones above, so a drop to DONE in this
                        // same event is not undone, because that drop needs zero or negative
                        // travel.
                        if (mPullUpState == DONE) {
                            if ((mPullUpStartY - tempY) > 0) {
                                mPullUpState = PULL_To_REFRESH;
                                changeFooterViewByState();
                            }
                        }

                        // The footer grows with half the drag. A 60px drag on a 100px footer gives
                        // -100 + 30 = -70; integer division drops odd pixels.
                        if (PULL_To_REFRESH == mPullUpState) {
                            mFooterView.setPadding(
                                    0,
                                    0,
                                    0,
                                    (-1 * mFooterViewContentHeight)
                                            + ((mPullUpStartY - tempY) / RATIO));
                        }

                        // Past the threshold the padding turns positive and keeps growing, which
                        // leaves blank space below the content.
                        if (RELEASE_To_REFRESH == mPullUpState) {
                            mFooterView.setPadding(
                                    0,
                                    0,
                                    0,
                                    (-1 * mFooterViewContentHeight)
                                            + ((mPullUpStartY - tempY) / RATIO));
                        }
                    }
                    break;
            }
        }
        
        if (mIsPullDownRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: 
                    // Pull-down tracking begins only when the header row is the first visible
                    // item.
                    if (mPullDownFirstItemIndex == 0 && !mPullDownIsRecordStartY) {
                        mPullDownIsRecordStartY = true;
                        mPullDownStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: 
                    
                    // The same release rules as the footer: a partial pull collapses and a full
                    // pull starts the refresh.
                    if (REFRESHING != mPullDownState && LOADING != mPullDownState) {

                        if (DONE == mPullDownState) {
                            
                        }

                        if (PULL_To_REFRESH == mPullDownState) {
                            mPullDownState = DONE;
                            changeHeaderViewByState();
                        }

                        if (mPullDownState == RELEASE_To_REFRESH) {
                            mPullDownState = REFRESHING;
                            changeHeaderViewByState();
                            onPullDownRefresh();
                        }
                    }
                    // Cleared on both ACTION_UP and ACTION_CANCEL so that an interrupted gesture
                    // cannot leave a stale start point.
                    mPullDownIsRecordStartY = false;
                    mPullDownIsBack = false;
                    break;
                case MotionEvent.ACTION_MOVE: 
                    int tempY = (int) event.getY();

                    if (!mPullDownIsRecordStartY && mPullDownFirstItemIndex == 0) {
                        // 查找第一个group的顶部坐标，如果已经到顶部，将event.getY赋值给startY
                        mPullDownIsRecordStartY = true;
                        mPullDownStartY = tempY;
                    }

                    // For pull-down the drag is tempY minus mPullDownStartY, positive as the
                    // finger moves down.
                    if (REFRESHING != mPullDownState && mPullDownIsRecordStartY && LOADING != mPullDownState) {

                        if (RELEASE_To_REFRESH == mPullDownState) {
                            // Holds position 0, the header, at the top while the state is
                            // RELEASE_To_REFRESH.
                            setSelection(0);

                            if (((tempY - mPullDownStartY) / RATIO < mHeaderViewContentHeight)
                                    && (tempY - mPullDownStartY) > 0) {
                                mPullDownState = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            } else if (tempY - mPullDownStartY <= 0) {
                                mPullDownState = DONE;
                                changeHeaderViewByState();
                            }
                        }
                        if (PULL_To_REFRESH == mPullDownState) {
                            setSelection(0);

                            // With a 100px header, a downward drag of 200px or more reaches
                            // RELEASE_To_REFRESH.
                            if ((tempY - mPullDownStartY) / RATIO >= mHeaderViewContentHeight) {
                                mPullDownState = RELEASE_To_REFRESH;
                                mPullDownIsBack = true;
                                changeHeaderViewByState();
                            } else if (tempY - mPullDownStartY <= 0) {
                                mPullDownState = DONE;
                                changeHeaderViewByState();
                            }
                        }

                        // DONE moves to PULL_To_REFRESH on any downward travel once a start Y
                        // exists.
                        if (mPullDownState == DONE) {
                            if (tempY - mPullDownStartY > 0) {
                                mPullDownState = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                        }
                        
                        // Header example: a 100px header dragged 80px gives a top padding of -100
                        // + 40 = -60, so 40px of it shows.
                        if (mPullDownState == PULL_To_REFRESH) {
                            mHeaderView.setPadding(0,
                                    -1 * mHeaderViewContentHeight
                                    + (tempY - mPullDownStartY) / RATIO, 0, 0);
                        }
                        // The same formula written the other way round. Beyond the threshold the
                        // padding becomes positive and the header slides further down.
                        if (mPullDownState == RELEASE_To_REFRESH) {
                            mHeaderView.setPadding(0,
                                    (tempY - mPullDownStartY) / RATIO
                                    - mHeaderViewContentHeight, 0, 0);
                        }
                    }
                    break;
            }
        }

        
        // The return value comes from ListView, so these gestures never consume an event
        // themselves.
        return super.onTouchEvent(event);
    }
    
    /**
     * Redraws the footer for mPullUpState. The REFRESHING and DONE cases also set the padding, so
     * any state change made by the caller must go through here.
     */
    private void changeFooterViewByState() {
        switch (mPullUpState) {
            case RELEASE_To_REFRESH:
                mFooterArrowImageView.setVisibility(View.VISIBLE);
                mFooterTipsTextView.setVisibility(View.VISIBLE);
                mFooterLastUpdatedTextView.setVisibility(View.VISIBLE);

                mFooterArrowImageView.clearAnimation();
                // Clearing first restarts the rotation from 0 even if a previous animation was
                // still running.
                mFooterArrowImageView.startAnimation(mAnimation);

                mFooterTipsTextView.setText(mContext.getString(
                        R.string.release_to_refresh_word));
                break;
            case PULL_To_REFRESH:
                mFooterTipsTextView.setVisibility(View.VISIBLE);
                mFooterLastUpdatedTextView.setVisibility(View.VISIBLE);
                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setVisibility(View.VISIBLE);

                mFooterTipsTextView.setText(mContext.getString(
                        R.string.pull_up_refresh_word));

                // The reverse rotation plays only when coming back from RELEASE_To_REFRESH.
                // Entering from DONE shows the arrow unrotated.
                if (mPullUpIsBack) {
                    mPullUpIsBack = false;
                    mFooterArrowImageView.clearAnimation();
                    mFooterArrowImageView.startAnimation(mReverseAnimation);
                } 
                break;
            case REFRESHING:

                // Zero padding leaves the footer fully shown at its natural height while the
                // listener works.
                mFooterView.setPadding(0, 0, 0, 0);

                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setVisibility(View.GONE);
                mFooterTipsTextView.setText(mContext.getString(
                        R.string.refreshing_word));
                mFooterLastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
            case DONE:

                // Re-hides the footer and restores the up-arrow image, undoing the rotation left
                // in place by fill-after.
                mFooterView.setPadding(0, 0, 0, -1 * mFooterViewContentHeight);

                mFooterArrowImageView.clearAnimation();
                mFooterArrowImageView.setImageResource(R.drawable.arrow_up);

                mFooterTipsTextView.setText(mContext.getString(
                        R.string.pull_up_refresh_word));
                mFooterLastUpdatedTextView.setVisibility(View.VISIBLE);

                // Jumps to the last position after collapsing; getAdapter here returns the wrapper
                // that counts the header and footer.
                setSelection(this.getAdapter().getCount() - 1);
                break;
        }
    }
    
    /**
     * Header counterpart of changeFooterViewByState, driven by mPullDownState, with a down arrow
     * and top padding in place of bottom padding.
     */
    private void changeHeaderViewByState() {
        switch (mPullDownState) {
            case RELEASE_To_REFRESH:
                mHeaderArrowImageView.setVisibility(View.VISIBLE);
                mHeaderTipsTextView.setVisibility(View.VISIBLE);
                mHeaderLastUpdatedTextView.setVisibility(View.VISIBLE);

                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.startAnimation(mAnimation);

                mHeaderTipsTextView.setText( mContext.getString(
                        R.string.release_to_refresh_word));
                break;
            case PULL_To_REFRESH:
                mHeaderTipsTextView.setVisibility(View.VISIBLE);
                mHeaderLastUpdatedTextView.setVisibility(View.VISIBLE);
                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.setVisibility(View.VISIBLE);

                mHeaderTipsTextView.setText(mContext.getString(
                        R.string.pull_down_refresh));

                if (mPullDownIsBack) {
                    mPullDownIsBack = false;
                    mHeaderArrowImageView.clearAnimation();
                    mHeaderArrowImageView.startAnimation(mReverseAnimation);
                }
                break;
            case REFRESHING:

                // Shows the whole header during the refresh.
                mHeaderView.setPadding(0, 0, 0, 0);

                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.setVisibility(View.GONE);
                mHeaderTipsTextView.setText(mContext.getString(
                        R.string.refreshing_word));
                mHeaderLastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
            case DONE:

                // Collapses the header back above the list, the same hiding padding that init
                // sets.
                mHeaderView.setPadding(0, -1 * mHeaderViewContentHeight, 0, 0);

                mHeaderArrowImageView.clearAnimation();
                mHeaderArrowImageView.setImageResource(R.drawable.arrow_down);

                mHeaderTipsTextView.setText(mContext.getString(
                        R.string.pull_down_refresh));
                mHeaderLastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * A non-null listener turns pull-down on; null turns it off, and touch handling then skips
     * that edge entirely.
     */
    public void setOnPullDownRefreshListener(OnRefreshListener refreshListener) {
        if (refreshListener != null) {
            mPullDownRefreshListener = refreshListener;
            mIsPullDownRefreshable = true;
        }
        else {
            mPullDownRefreshListener = refreshListener;
            mIsPullDownRefreshable = false;
        }
    }
    
    /**
     * Same contract as the pull-down setter, for the footer edge.
     */
    public void setOnPullUpRefreshListener(OnRefreshListener refreshListener) {
        if (refreshListener != null) {
            mPullUpRefreshListener = refreshListener;
            mIsPullUpRefreshable = true;
        }
        else {
            mPullUpRefreshListener = refreshListener;
            mIsPullUpRefreshable = false;
        }
    }
    
    /**
     * The caller calls this after a pull-up refresh finishes. It returns the footer to DONE and
     * stamps the last-updated label with the current time in the date_format pattern. Until then
     * the footer stays in REFRESHING and ignores drags.
     */
    public void onPullUpRefreshComplete() {
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
        String date = sdf.format(new Date());
        String strLastUpdatedTextViewText = mContext.getString(R.string.latest_update_word) + date;
        
        // When the edge is disabled the state is left unchanged and the label is not updated.
        if (mIsPullUpRefreshable) {
            mPullUpState = DONE;
            
            mFooterLastUpdatedTextView.setText(strLastUpdatedTextViewText);
            
            changeFooterViewByState();
        }
    }

    /**
     * Pull-down counterpart: resets the header to DONE and updates its last-updated label.
     */
    public void onPullDownRefreshComplete() {
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
        String date = sdf.format(new Date());
        String strLastUpdatedTextViewText = mContext.getString(R.string.latest_update_word) + date;
        
        if (mIsPullDownRefreshable) {
            mPullDownState = DONE;

            mHeaderLastUpdatedTextView.setText(strLastUpdatedTextViewText);

            changeHeaderViewByState();
        }
    }
    
    //Interface
    private void onPullDownRefresh() {
        // With no listener the refresh still shows, and stays until the complete method is called.
        if (mPullDownRefreshListener != null)
            mPullDownRefreshListener.onRefresh();
    }
    
    private void onPullUpRefresh() {
        if (mPullUpRefreshListener != null)
            mPullUpRefreshListener.onRefresh();
    }
    
    /**
     * Callback for both edges; one implementation can serve both if it is passed to both setters.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
    
    /**
     * Measures a detached view so its natural size is known before layout. When no layout params
     * are set, it assumes full width and wrap-content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so the width spec this returns asks only
        // for the child's own width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; MATCH_PARENT or WRAP_CONTENT is measured
        // unbounded so that the content decides the height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Fills both last-updated labels with the current time before the rows are attached, so each
     * panel shows a timestamp even before any refresh has completed.
     */
    public void setAdapter(BaseAdapter adapter) {
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
        String date = sdf.format(new Date());
        String strLastUpdatedTextViewText = mContext.getString(R.string.latest_update_word) + date;
        mHeaderLastUpdatedTextView.setText(strLastUpdatedTextViewText);
        mFooterLastUpdatedTextView.setText(strLastUpdatedTextViewText);
        super.setAdapter(adapter);
    }
}
