/*
 * Draws slanted falling raindrops as a full-screen custom View. onSizeChanged seeds MAX drops at
 * random columns and speeds. Each onDraw advances and draws every drop, then posts a delayed
 * message whose handler invalidates the view, so drawing repeats about every 100 ms. start sets
 * the running flag and triggers the first draw. close clears the flag, so the next onDraw returns
 * before posting and the loop ends.
 */
package net.fenvaro.weather.worldweather_v3.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

import net.fenvaro.weather.worldweather_v3.R;

public class RainAnimation extends View implements IAnimation {

    Bitmap bitmap = null;
    private int width;
    private int height = 1280;
    private int screenWidth;
    private int screenHeight;
    private Random random = new Random();
    private Paint paint = new Paint();
    private Rain[] rain = new Rain[MAX];
    /**
     * Starting column of each drop; onDraw derives the current x from it and the distance fallen,
     * so each drop slants away from a fixed column.
     */
    private int _x[] = new int[MAX];
    private static final int icon = R.mipmap.rain_icon_1;
    public static final int MAX = 25;
    public static final int MIN_SPEED = 20;
    public static final int MAX_SPEED = 50;

    private boolean isStart = false;

    public RainAnimation(Context context) {
        super(context);
        initData(context);
    }

    public RainAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context mContext) {
        this.screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(this.getResources(), icon, options);
        // These bitmap sizes are only provisional: onSizeChanged replaces width and height with
        // the view's own size.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public void start() {
        isStart = true;
        // Starts the frame loop; without this invalidate, onDraw would not run again to begin
        // scheduling frames.
        invalidate();
    }

    @Override
    public void close() {
        // Only the flag is cleared; the loop stops because the next onDraw returns early and posts
        // no further message.
        isStart = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints and always measures to the full display size read in
        // initData.
        setMeasuredDimension(this.screenWidth, this.screenHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        for (int i = 0; i < MAX; i++) {
            // x runs from 100 to width - 1, so the view must be wider than 100 px or nextInt
            // throws IllegalArgumentException.
            int x = random.nextInt(width - 100) + 100;
            // Speed is 20 to 49, and a drop moves speed - 10, or 10 to 39 px, per frame.
            rain[i] = new Rain(x, 0, random.nextInt(MAX_SPEED - MIN_SPEED) + MIN_SPEED);
            _x[i] = x;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null || !isStart) {
            return;
        }

        for (int i = 0; i < MAX; i++) {
            // A drop restarts at the top once it passes the bottom or has drifted to x <= -20.
            if (rain[i].y > height || (rain[i].x <= -20)) {
                rain[i].y = 0;
                rain[i].x = random.nextInt(width - 100) + 100;
            }

            rain[i].y += rain[i].speed - 10;
            // tan(-25) in radians is about +0.134, so x moves left as y grows; at y = 300 the drop
            // is 40 px left of its starting column.
            rain[i].x = _x[i] - (int) (rain[i].y * Math.tan(-25));
            canvas.drawBitmap(bitmap, rain[i].x, rain[i].y, paint);
        }
        // schedule the next frame, replacing one already pending
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Bound to the looper of the thread that built the view; each message only invalidates, which
     * leads back into onDraw.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    static class Rain {
        int x = 0;
        int y = 0;
        int speed = 0;

        public Rain(int _x, int _y, int _speed) {
            x = _x;
            y = _y;
            speed = _speed;
        }

    }
}
