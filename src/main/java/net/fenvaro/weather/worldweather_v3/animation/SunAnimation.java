/*
 * Shows a semi-transparent sun image pinned partly beyond the top-right corner and plays the
 * main_sun animation on it when isDay is true. At night the ImageView gets no image and start does
 * nothing, while close clears any animation in either case.
 */
package net.fenvaro.weather.worldweather_v3.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenvaro.weather.worldweather_v3.R;

public class SunAnimation extends RelativeLayout implements IAnimation{
    private ImageView sunImage;
    private Context mContext;
    boolean isDay = false;

    public SunAnimation(Context context, boolean _isDay) {
        super(context);
        isDay = _isDay;

        sunImage = new ImageView(context);
        if(isDay) {
            sunImage.setBackgroundResource(R.mipmap.bg_sunny2);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(sunImage, layoutParams);
        // This is the same LayoutParams object passed to addView, so the margins set on it still
        // take effect at the next layout.
        LayoutParams params = (LayoutParams)sunImage.getLayoutParams();
        float density = context.getResources().getDisplayMetrics().density;
        // Negative margins push the image past the top and right edges; at density 2.0, top is
        // -200 px and right is -180 px.
        int top = (int)(-100 * density);
        int right = (int)(-90 * density);
        params.setMargins(0, top, right, 0);
        sunImage.setAlpha(0.7f);
        mContext = context;
    }

    @Override
    public void start() {
        // The isDay check matters because at night the image has no background, so nothing would
        // be visible to animate.
        if (sunImage != null && isDay) {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.main_sun);
            sunImage.startAnimation(anim);
        }
    }

    @Override
    public void close() {
        if (sunImage != null) {
            sunImage.clearAnimation();
        }
    }
}
