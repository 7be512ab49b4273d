// Stand-in for the AutoWrapLineLayout library (cn.wolfspider.autowraplinelayout): a ViewGroup that
// lays its children out left to right in rows, starting a new row when the next child does not
// fit. Children keep their measured size.
package cn.wolfspider.autowraplinelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoWrapLineLayout extends ViewGroup {

    /**
     * 0: children packed to the left. 1 (fill): the free width of each full row is spread evenly
     * between its children, and the last row takes the same gap, so equal children line up.
     */
    private int mFillMode;

    public AutoWrapLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillMode(int fillMode) {
        mFillMode = fillMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && bounded && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            widest = Math.max(widest, x);
        }
        height += rowHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int rowStart = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int gap = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (rowWidth > 0 && rowWidth + child.getMeasuredWidth() > maxWidth) {
                int count = visibleCount(rowStart, i);
                gap = mFillMode == 1 && count > 1 ? (maxWidth - rowWidth) / (count - 1) : 0;
                layoutRow(rowStart, i, y, gap);
                y += rowHeight;
                rowStart = i;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row keeps the previous row's gap only while it still fits.
        int count = visibleCount(rowStart, getChildCount());
        if (count > 1 && rowWidth + gap * (count - 1) > maxWidth) {
            gap = 0;
        }
        layoutRow(rowStart, getChildCount(), y, gap);
    }

    private int visibleCount(int start, int end) {
        int count = 0;
        for (int i = start; i < end; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    private void layoutRow(int start, int end, int y, int gap) {
        int x = getPaddingLeft();
        for (int i = start; i < end; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
        }
    }
}
