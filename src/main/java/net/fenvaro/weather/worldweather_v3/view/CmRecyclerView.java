/*
 * A RecyclerView that keeps horizontal drags for itself. On each move it compares horizontal and
 * vertical travel since the previous touch event. When the move is more horizontal, it asks its
 * grandparent view not to intercept the gesture. lastX and lastY carry the previous position
 * between events. Every event still goes through the normal RecyclerView dispatch.
 */
package net.fenvaro.weather.worldweather_v3.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CmRecyclerView extends RecyclerView {
    public CmRecyclerView(Context context) {
        super(context);
    }

    public CmRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    float lastX;
    float lastY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = ev.getX();
                lastY = ev.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE:{
                float downX = ev.getX();
                float downY = ev.getY();
                // Distances are measured from the previous event, not from the down point, so each
                // move step is judged on its own.
                float distanceX = Math.abs(downX - lastX);
                float distanceY = Math.abs(downY - lastY);
                // Only strictly wider moves count, so a tie or a zero-length move leaves
                // interception allowed.
                if(distanceX > distanceY){
                    // The request goes two levels up, skipping the direct parent.
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastY = downY;
                lastX = downX;
            }
            break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
