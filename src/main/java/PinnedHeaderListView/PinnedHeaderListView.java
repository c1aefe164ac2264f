/*
 * Pins the header of the section holding the first visible row to the top of the list, and pushes
 * it upward once the next section's header row reaches it. The list listens to its own scrolling:
 * onScroll asks the SectionedBaseAdapter for the current section and its header view, measures
 * that view, works out a vertical offset and invalidates. dispatchDraw then paints the header over
 * the children, shifted by that offset. setAdapter drops the cached header and section so a new
 * adapter never reuses an old view, and any adapter that is not a SectionedBaseAdapter gets no
 * pinned header.
 */
package PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分节列表：当前一节的标题固定在列表顶部，被下一节的标题推上去
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private SectionedBaseAdapter mAdapter;
    private View mCurrentHeader;
    private int mCurrentSection = -1;
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ListView keeps a single scroll listener, so a later setOnScrollListener call would
        // replace this one and stop the header from updating.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mCurrentHeader = null;
        mCurrentSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAdapter == null || mAdapter.getCount() == 0 || firstVisibleItem >= mAdapter.getCount()) {
            mCurrentHeader = null;
            return;
        }
        int section = mAdapter.getSectionForPosition(firstVisibleItem);
        // The old header view is passed back as convertView only when the section is unchanged; on
        // a section change the adapter gets null.
        View oldHeader = section == mCurrentSection ? mCurrentHeader : null;
        mCurrentHeader = mAdapter.getSectionHeaderView(section, oldHeader, this);
        mCurrentSection = section;
        measureHeader();
        mHeaderOffset = 0;
        // Starts at 1 because child 0 is the first visible row, whose section is the pinned one;
        // only the first header below it matters, hence the break.
        for (int i = 1; i < visibleItemCount; i++) {
            if (mAdapter.isSectionHeader(firstVisibleItem + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < mCurrentHeader.getMeasuredHeight()) {
                    // Example: the header is 40 px tall and the next header row's top is at 25, so
                    // the offset is 25 - 40 = -15 and the header is drawn 15 px higher; with a top
                    // of 40 or more the offset stays 0.
                    mHeaderOffset = next.getTop() - mCurrentHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void measureHeader() {
        // Width is exactly the list width and height is unconstrained, so the header takes its
        // natural height; it is laid out at the origin because dispatchDraw applies the offset.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCurrentHeader.measure(widthSpec, heightSpec);
        mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header covers the top rows; the clip keeps a
        // header pushed upward from showing outside its own height.
        super.dispatchDraw(canvas);
        if (mAdapter == null || mCurrentHeader == null) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(0, mHeaderOffset);
        canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
        mCurrentHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
