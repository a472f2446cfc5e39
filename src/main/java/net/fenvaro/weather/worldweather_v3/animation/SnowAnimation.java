/*
 * Draws snowflakes falling straight down as a custom View. onSizeChanged places MAX flakes at
 * random x positions at the top with random speeds. Each onDraw moves every flake down and draws
 * the snow bitmap, then posts a delayed message that invalidates the view, so drawing repeats
 * about every 130 ms while the running flag is set. close clears the flag, after which the next
 * onDraw returns without posting, ending the loop.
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

public class SnowAnimation extends View implements IAnimation {

    public static final int SMALL_LEVEL = 1;
    public static final int MEDIUM_LEVEL = 2;
    public static final int LARGE_LEVEL = 3;

    private final int SMALL_ICON = R.mipmap.snow_icon_2;
    private final int MEDIUM_ICON = 2;
    private final int LARGE_ICON = 3;
    Bitmap bitmap = null;
    private int width;
    private int height = 1280;
    private Random random = new Random();
    private Paint paint = new Paint();
    private Snow[] snow = new Snow[MAX];
    public static final int MAX = 25;
    public static final int MIN_SPEED = 20;
    public static final int MAX_SPEED = 50;
    private boolean isStart = false;
    /**
     * Set by the two-argument constructor to one of the level constants; it stays 1 for the other
     * constructors.
     */
    private int level = 1;

    public SnowAnimation(Context context) {
        super(context);
        initData();
    }

    public SnowAnimation(Context context, int _level) {
        super(context);
        level = _level;
        initData();
    }

    public SnowAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    private void initData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Every instance decodes the same snow_icon_2 bitmap; the width and height taken from it
        // are replaced by the view size in onSizeChanged.
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.snow_icon_2, options);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public void start() {
        // Unlike RainAnimation.start, no invalidate is issued here, so frames begin only when the
        // view is next drawn.
        isStart = true;
    }

    @Override
    public void close() {
        isStart = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        for (int i = 0; i < MAX; i++) {
            // x runs from 0 to width - 1, so width must be positive. Speed is 20 to 49, giving 10
            // to 39 px per frame.
            snow[i] = new Snow(random.nextInt(width), 0, random.nextInt(MAX_SPEED - MIN_SPEED) + MIN_SPEED);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null || !isStart) {
            return;
        }

        for (int i = 0; i < MAX; i++) {
            // The reset comes before the move, so a flake is drawn once past the bottom and
            // returns next frame; with height 1920, a flake at y 1900 and speed 40 lands at 1930,
            // then restarts at 30.
            if (snow[i].y > height) {
                snow[i].y = 0;
                snow[i].x = random.nextInt(width);
            }

            snow[i].y += snow[i].speed - 10;
            canvas.drawBitmap(bitmap, snow[i].x, snow[i].y, paint);
        }
        // schedule the next frame, replacing one already pending
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 130);
    }

    /**
     * Each message only invalidates the view, which runs onDraw and schedules the next frame.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    static class Snow {
        int x = 0;
        int y = 0;
        int speed = 0;

        public Snow(int _x, int _y, int _speed) {
            x = _x;
            y = _y;
            speed = _speed;
        }

    }
}
