/*
 * Fills the view with a static haze image, cropped to cover the area by CENTER_CROP. Its start and
 * close methods are empty because nothing moves.
 */
package net.fenvaro.weather.worldweather_v3.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.fenvaro.weather.worldweather_v3.R;

public class HazeAnimation extends FrameLayout implements IAnimation {
    public HazeAnimation(Context context) {
        super(context);

        ImageView hazeImage = new ImageView(context);
        hazeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding as RGB_565 halves memory against ARGB_8888 and drops alpha, so the image is
        // drawn opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bg = BitmapFactory.decodeResource(getResources(),R.mipmap.bg_haze,options);
        hazeImage.setImageBitmap(bg);
        addView(hazeImage);
    }

    @Override
    public void start() {

    }

    @Override
    public void close() {

    }
}
