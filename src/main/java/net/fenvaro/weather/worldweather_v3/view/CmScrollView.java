/*
 * A ScrollView that reports each scroll position change, and each scrollTo call, to a single
 * IScrollListener. Both overrides call the listener without a null check, so setScrollListener
 * must run before any scrolling happens.
 */
package net.fenvaro.weather.worldweather_v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.fenvaro.weather.worldweather_v3.adapter.callback.IScrollListener;

public class CmScrollView extends ScrollView {
	private IScrollListener listener;

	public CmScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(IScrollListener _listener) {
		this.listener = _listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The superclass runs first, so the listener sees the view already at its new position.
		listener.onScrollChanged(this, l, t, oldl, oldt);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		listener.onScroll(x, y);
	}
}
