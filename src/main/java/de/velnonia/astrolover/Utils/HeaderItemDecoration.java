package de.velnonia.astrolover.Utils;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the section header of the topmost visible row pinned at the top of the list. The next
 * header pushes the pinned one up as it scrolls in.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderInterface listener;
    private View header;
    private int headerLayout;

    public HeaderItemDecoration(RecyclerView recyclerView, StickyHeaderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        if (topChild == null) return;
        int topPosition = parent.getChildAdapterPosition(topChild);
        if (topPosition == RecyclerView.NO_POSITION) return;
        int headerPosition = listener.getHeaderPositionForItem(topPosition);
        // getHeaderPositionForItem falls back to 0 when no header lies above the row.
        if (!listener.isHeader(headerPosition)) return;

        View view = getHeader(parent, headerPosition);

        // The first following header that reaches into the pinned one moves it up.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && listener.isHeader(position)) {
                if (child.getTop() < view.getHeight()) offset = child.getTop() - view.getHeight();
                break;
            }
        }

        c.save();
        c.translate(parent.getPaddingLeft(), offset);
        view.draw(c);
        c.restore();
    }

    /**
     * Inflates the header layout once and binds, measures and lays it out for every draw.
     */
    private View getHeader(RecyclerView parent, int headerPosition) {
        int layout = listener.getHeaderLayout(headerPosition);
        if (header == null || layout != headerLayout) {
            header = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            headerLayout = layout;
        }
        listener.bindHeaderData(header, headerPosition);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(
                ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width),
                ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    public interface StickyHeaderInterface {

        /**
         * Position of the header row that the given row belongs to.
         */
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
}
