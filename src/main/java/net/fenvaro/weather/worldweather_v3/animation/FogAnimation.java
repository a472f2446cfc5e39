/*
 * Fills the view with a static fog image scaled by CENTER_CROP, which covers the whole area and
 * keeps the aspect ratio by cropping the overflow. It implements IAnimation, but nothing moves.
 */
package net.fenvaro.weather.worldweather_v3.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.fenvaro.weather.worldweather_v3.R;

public class FogAnimation extends FrameLayout implements IAnimation{

    public FogAnimation(Context context) {
        super(context);
        ImageView fogImage = new ImageView(context);
        fogImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of the default
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bg = BitmapFactory.decodeResource(getResources(),R.mipmap.bg_fog,options);
        fogImage.setImageBitmap(bg);
        addView(fogImage);
    }

    /**
     * Left empty because the image is static and there is nothing to start or stop.
     */
    @Override
    public void start() {

    }

    @Override
    public void close() {

    }
}
