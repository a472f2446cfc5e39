/*
 * Builds the weather client selected by the compile-time CURRENT_API constant; because it equals
 * WORLD_WEATHER_API, createHttp returns a WorldWeatherHttp, and an unmatched value would yield
 * null.
 */
package net.fenvaro.weather.worldweather_v3.http;

import android.content.Context;

/**
 * httpapi的工厂
 *
 */
public final class HttpApiFactory {

	public static final int WORLD_WEATHER_API = 0x01;

	// 当前的的API
	public static final int CURRENT_API = WORLD_WEATHER_API;

	public static IHttpApi createHttp(Context context) {
		IHttpApi httpApi = null;
		switch (CURRENT_API) {
		case WORLD_WEATHER_API:
			httpApi = new WorldWeatherHttp(context);
			break;
		default:
			break;
		}
		return httpApi;
	}

}
