/*
 * A centred horizontal row of page dots for a ViewPager. The entry for the located city is drawn
 * as a location icon instead of a dot. setupWithViewpager registers the page listener and records
 * the page count. Selecting a page stores its position and redraws. onDraw lays out one slot per
 * entry in SystemUtil.citys, using the recorded count to centre the row. Dot size and gap scale
 * with screen density.
 */
package net.fenvaro.weather.worldweather_v3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import net.fenvaro.weather.worldweather_v3.R;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

public class TabIndicator extends LinearLayout {
    private ViewPager mViewPager;

    private Paint unSelectPaint = null;
    private Paint selectPaint = null;

    private Bitmap locateBit = null;

    public TabIndicator(Context context) {
        super(context);
        init(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        unSelectPaint = new Paint();
        unSelectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        unSelectPaint.setAntiAlias(true);
        unSelectPaint.setColor(Color.parseColor("#50ffffff"));


        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(Color.WHITE);

        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, the margin is 18 px and the radius is 6 px; the int casts truncate
        // fractional densities.
        margin = (int) (9 * density);
        pointRadius = (int) (3 * density);

        // Decoded once here and reused on every draw.
        locateBit = BitmapFactory.decodeResource(getResources(), R.mipmap.icon38_location);
    }

    /**
     * ViewPager page 变化监听
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The offset is cleared so no partial slide carries over to the newly selected page.
            mSelectionOffset = 0;
            mSelectedPosition = position;
            invalidate();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 指示器的点个数
     */
    int count;
    /**
     * 点的外边距
     */
    int margin;
    /**
     * 点的大小
     */
    int pointRadius;

    int mSelectedPosition;
    float mSelectionOffset;

    public void setupWithViewpager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        if (mViewPager != null) {
            // Removing the listener before adding it keeps repeated setup calls from registering
            // it twice.
            mViewPager.removeOnPageChangeListener(listener);
            mViewPager.addOnPageChangeListener(listener);
            // The page count is read only here, so later adapter changes show up only after
            // another setup call.
            count = mViewPager.getAdapter().getCount();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            drawPoints(canvas);
        }
    }

    /**
     * 画指示器的点
     */
    private void drawPoints(Canvas canvas) {

        if (SystemUtil.citys == null) {
            return;
        }

        // Each slot is 2r + margin wide. With width 300, r 6, margin 18 and count 3: (300 - 36 -
        // 54) / 2 = 105.
        int dis = (getWidth() - (pointRadius * 2) * count - margin * count) / 2;
        int centerY = getHeight() / 2;
        // This shifts dis by the radius, so in the example it becomes 111.
        dis = dis + pointRadius;
        // The loop runs over the city list while spacing is based on count, so the two sizes
        // should match.
        for (int i = 0; i < SystemUtil.citys.size(); i++) {
            // The located check comes first, so the located city shows the icon even when its page
            // is selected.
            if (SystemUtil.citys.get(i).isLocated()) {
                /**
                 * 当前城市为定位城市时候,让其显示定位图标
                 */
                int top = (getHeight() - locateBit.getHeight()) / 2;
                canvas.drawBitmap(locateBit, dis + ((pointRadius * 2) + margin) * (i), top, null);
            } else if (mSelectedPosition == i) {
                // For i = 1 in the example: 30 + 111 + 20 = 161 px.
                canvas.drawCircle(((pointRadius * 2) + margin) * (i) + dis + 20, centerY, pointRadius, selectPaint);
            } else {
                canvas.drawCircle(((pointRadius * 2) + margin) * (i) + dis + 20, centerY, pointRadius, unSelectPaint);
            }
        }
    }

    private void drawSelectPoints(Canvas canvas) {
        int dis = (getWidth() - (pointRadius * 2) * count - margin * count) / 2;
        int top = getHeight() / 2;
        dis = dis + pointRadius;
        // An offset of 1 or more is treated as 0, so the dot never moves a full slot or more.
        mSelectionOffset = mSelectionOffset >= 1 ? 0 : mSelectionOffset;
        // The dot slides from the selected slot by mSelectionOffset times the slot width.
        canvas.drawCircle(((pointRadius * 2) + margin) * mSelectedPosition + dis + ((pointRadius * 2) + margin) * mSelectionOffset, top, pointRadius, selectPaint);
    }
}
