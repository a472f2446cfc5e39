/*
 * Contract for fetching weather by coordinates, either parsed into a list or as raw JSON text.
 */
package net.fenvaro.weather.worldweather_v3.http;

import java.util.List;

public interface IHttpApi {

	public List loadAllForData(String latitude, String longitude);

	public String loadAllForJson(String latitude, String longitude);
}
