package net.fenvaro.weather.worldweather_v3.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A cloud image across the top of the page that drifts sideways while started.
 */
public class MoreCloudAnimation extends RelativeLayout implements IAnimation {
    private ImageView cloudImage;

    public MoreCloudAnimation(Context context, int imageRes) {
        super(context);
        cloudImage = new ImageView(context);
        cloudImage.setImageResource(imageRes);
        // FIT_XY stretches the image across the strip and ignores its aspect ratio.
        cloudImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The strip is 160 dp high. At density 2 that is 320 px.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * context.getResources().getDisplayMetrics().density));
        addView(cloudImage, layoutParams);
    }

    @Override
    public void start() {
        // Drifts a tenth of its width to the right and back, over and over.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        // Each sweep takes 8 seconds, so one full sway there and back takes 16 seconds.
        anim.setDuration(8000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        cloudImage.startAnimation(anim);
    }

    @Override
    public void close() {
        // Clearing stops the drift. A later start() builds a new animation.
        cloudImage.clearAnimation();
    }
}
