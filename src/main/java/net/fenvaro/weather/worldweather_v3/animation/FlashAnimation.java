/*
 * Shows a lightning image centred in a RelativeLayout and plays the main_thunder view animation on
 * it. start loads and starts the animation, and close clears it from the image.
 */
package net.fenvaro.weather.worldweather_v3.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenvaro.weather.worldweather_v3.R;

public class FlashAnimation extends RelativeLayout implements IAnimation {
    private ImageView flashIma = null;
    private Context mContext;

    public FlashAnimation(Context context) {
        super(context);
        flashIma = new ImageView(context);
        flashIma.setBackgroundResource(R.mipmap.bg_lightning);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(flashIma, layoutParams);
        mContext = context;
    }

    @Override
    public void start() {
        // The animation is loaded fresh on each start, so a repeated start plays from the
        // beginning instead of resuming.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.main_thunder);
        if (flashIma != null) {
            flashIma.startAnimation(anim);
        }
    }

    @Override
    public void close() {
        if (flashIma != null) {
            flashIma.clearAnimation();
        }
    }
}
