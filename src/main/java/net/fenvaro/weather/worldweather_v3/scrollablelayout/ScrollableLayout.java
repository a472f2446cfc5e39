package net.fenvaro.weather.worldweather_v3.scrollablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is folded away by a drag up before the current scrollable
 * container (its second child) scrolls; a drag down brings the container back to its top first,
 * then unfolds. Every change of its own scroll is reported as onScroll(currentY, maxY), where
 * maxY is the height of the first child.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    public static class Helper {
        private View mCurrentScrollableContainer;

        public void setCurrentScrollableContainer(View view) {
            mCurrentScrollableContainer = view;
        }

        boolean isTop() {
            // With no container set, or a container already at its top, a drag down unfolds the
            // first child.
            return mCurrentScrollableContainer == null || !mCurrentScrollableContainer.canScrollVertically(-1);
        }
    }

    private final Helper mHelper = new Helper();
    private OnScrollListener onScrollListener;
    private int maxY;
    private float lastY;

    public ScrollableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Helper getHelper() {
        return mHelper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * Measured taller than its parent by maxY, so the container fills the whole height once the
     * first child is folded away.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first pass only measures the first child's height. The second pass adds that height
        // to the layout's own height.
        maxY = getChildAt(0).getMeasuredHeight();
        // For example, with a 1000 px parent and a 400 px first child the layout is measured at
        // 1400 px. Once it has scrolled 400 px, the container fills all 1000 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    /**
     * What this layout scrolls of a move is taken off the move its children see, since their
     * coordinates shift by the same amount.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up. Going from 300 to 290 gives dy = 10,
                // which scrolls 10 px further down the content.
                int dy = (int) (lastY - ev.getY());
                // Subtracting only the whole pixels keeps the fraction that the cast drops. From
                // 300 to 289.6, dy is 10 and lastY becomes 290, so the remaining 0.4 counts toward
                // the next move.
                lastY -= dy;
                // A drag up always scrolls, up to maxY. A drag down scrolls only when the
                // container can scroll no further up.
                if (dy > 0 || mHelper.isTop()) {
                    scrollBy(0, dy);
                }
                break;
        }
        // Children still get every event, including the moves this layout has already scrolled.
        super.dispatchTouchEvent(ev);
        // The whole gesture stays here even where no child takes it, as on the folding part.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // The scroll is clamped to the range 0 to maxY, so no gap shows above or below the
        // content.
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t, maxY);
        }
    }
}
