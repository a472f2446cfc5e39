/*
 * Maps a numeric weather code to the list of animated views to show for it. getAnimation tests the
 * code against fixed groups in an if/else chain and, for the matching group, builds one or two
 * IAnimation views (rain, snow, lightning, fog, haze, clouds or sun) in the order they are added.
 * Only the 113, 116 and 119 branches use the sunrise and sunset strings, which go through
 * SystemUtil.isDay to decide whether the sun image is shown. Every view is returned unstarted, so
 * the caller must call start on it before it animates.
 */
package net.fenvaro.weather.worldweather_v3.animation;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.R;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

public class AnimationFactory {
    /**
     * Returns a new list on every call. A code that matches no branch gives an empty list rather
     * than null, so callers can iterate over the result directly.
     */
    @Nullable
    public static List<IAnimation> getAnimation(Context context, int weatherCode, String sunrise, String sunset) {
        // Capacity 1 is only a starting size; the list grows when a branch adds two views.
        List<IAnimation> list = new ArrayList<>(1);
        // No code appears in more than one branch, so the order of the branches does not change
        // the result.
        if (395 == weatherCode || 392 == weatherCode) {//雪
            IAnimation  animation = new SnowAnimation(context);
            list.add(animation);
            // List order follows add order, so lightning comes after the snow layer; the 386/389
            // branch likewise puts rain before lightning.
            animation = new FlashAnimation(context);
            list.add(animation);
        } else if (389 == weatherCode || 386 == weatherCode) {


            IAnimation  animation = new RainAnimation(context);
            list.add(animation);
            animation = new FlashAnimation(context);
            list.add(animation);

        } else if (314 == weatherCode || 311 == weatherCode || 320 == weatherCode || 317 == weatherCode || 377 == weatherCode ||
                374 == weatherCode || 365 == weatherCode || 362 == weatherCode || 350 == weatherCode || 182 == weatherCode
                ) {//雨夹雪
            IAnimation   animation = new RainAnimation(context);   //Rain
            list.add(animation);

            // This branch layers rain first and then small-level snow on top of it.
            animation = new SnowAnimation(context, SnowAnimation.SMALL_LEVEL);  //SnowPlus
            list.add(animation);

        } else if ( 371 == weatherCode || 332 == weatherCode || 329 == weatherCode ) {
            // Snow branches differ only in the level constant passed to SnowAnimation: MEDIUM
            // here, SMALL for 323/326/368 and 179, and LARGE for 335/338, 227 and 230.
            IAnimation  animation = new SnowAnimation(context, SnowAnimation.MEDIUM_LEVEL);
            list.add(animation);
        } else if (368 == weatherCode || 326 == weatherCode || 323 == weatherCode) {
            IAnimation  animation = new SnowAnimation(context, SnowAnimation.SMALL_LEVEL);
            list.add(animation);
        }else if (179 ==weatherCode) {
            IAnimation  animation = new SnowAnimation(context, SnowAnimation.SMALL_LEVEL);
            list.add(animation);
        }
        else if(359 == weatherCode ){
            //暴雨
            IAnimation  animation = new RainAnimation(context);   //Rain
            // The branches for 353, 356 and 359 each build the same single RainAnimation, as do
            // the 299–308, 263–296/185 and 176 branches further down.
            list.add(animation);
        } else if (356 == weatherCode) {
            //大雨
            IAnimation  animation = new RainAnimation(context);   //Rain
            list.add(animation);
        } else if (353 == weatherCode) {
            //阵雨
            IAnimation  animation = new RainAnimation(context);   //Rain
            list.add(animation);
        } else if ( 338 == weatherCode || 335 == weatherCode ) {
            IAnimation  animation = new SnowAnimation(context, SnowAnimation.LARGE_LEVEL);
            list.add(animation);
        }
        else if ( 308 == weatherCode || 305 == weatherCode){
            //Rain
            IAnimation  animation = new RainAnimation(context);  //Rain
            list.add(animation);
        } else if (302 == weatherCode || 299 == weatherCode) {
            IAnimation  animation = new RainAnimation(context);  //Rain
            list.add(animation);
        }

        else if (296 == weatherCode || 293 == weatherCode || 284 == weatherCode ||
                281 == weatherCode || 266 == weatherCode || 263 == weatherCode || 185 == weatherCode)
        {
            IAnimation  animation = new RainAnimation(context);
            list.add(animation);
        }else if (176 ==weatherCode) {
            IAnimation  animation = new RainAnimation(context);
            list.add(animation);
        }
        //雾 霾
        else if ( 260 == weatherCode || 248 == weatherCode) {
            IAnimation  animation = new FogAnimation(context);
            list.add(animation);
        }else if(143 ==weatherCode){
            IAnimation  animation = new HazeAnimation(context);
            list.add(animation);
        }


        else if ( 230 == weatherCode){
            IAnimation  animation = new SnowAnimation(context, SnowAnimation.LARGE_LEVEL);
            list.add(animation);
        } else if (227 == weatherCode) {
            IAnimation  animation = new SnowAnimation(context, SnowAnimation.LARGE_LEVEL);
            list.add(animation);
        } else if (200 == weatherCode) {
            //多云转雷阵雨
            IAnimation  animation = new FlashAnimation(context);
            // Lightning alone, with no precipitation layer added.
            list.add(animation);
        } else if (122 == weatherCode) {
            // 122 uses the bg_cloudy_sky2 image and no sun layer, while 116 and 119 pair a sun
            // with bg_cloudy.
            IAnimation  animation = new MoreCloudAnimation(context, R.mipmap.bg_cloudy_sky2);
            list.add(animation);
        } else if (119 == weatherCode || 116 == weatherCode) {
            // When isDay is false, SunAnimation leaves its image empty and start does nothing, so
            // only the cloud layer is visible.
            boolean isDay = SystemUtil.isDay(sunrise, sunset);
            IAnimation  animation = new SunAnimation(context, isDay);
            list.add(animation);
            animation = new MoreCloudAnimation(context, R.mipmap.bg_cloudy);
            list.add(animation);
        } else if (113 == weatherCode) {
            boolean isDay = SystemUtil.isDay(sunrise, sunset);
            IAnimation  animation = new SunAnimation(context, isDay);
            list.add(animation);
            // 113 pairs the sun with CloundAnimation rather than MoreCloudAnimation.
            animation = new CloundAnimation(context);
            list.add(animation);
        }
        // Codes outside every branch reach here with the list still empty.
        return  list;
    }
}
