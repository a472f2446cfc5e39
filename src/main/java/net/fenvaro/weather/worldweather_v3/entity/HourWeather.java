/*
 * Serializable record of one hourly forecast entry, filled field by field by WorldWeatherHttp as
 * it walks each day's hourly array. Temperatures and wind speeds come in unit pairs (Celsius and
 * Fahrenheit, km/h and miles), and both values are stored as received, with no conversion between
 * them. WorldWeatherHttp does not set id, dayID or cityID, so they stay 0 until a caller sets
 * them.
 */
package net.fenvaro.weather.worldweather_v3.entity;

import java.io.Serializable;

/**
 * 
 * @despriction 小时天气
 */
public class HourWeather implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int dayID;
	private int cityID;
	private int tempC;
	private int tempF;
	private int time;	// Hour of day, 24-hour format.
	private int humidity;
	private int weatherCode;
	/**
	 * Compass direction text copied from the winddir16Point key of the hourly entry.
	 */
	private String winddir16point;
	private int windspeedkmph;
	private int windspeedmiles;
	private String weatherDesc;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getId() {
		return id;
	}

	public int getDayID() {
		return dayID;
	}

	public int getCityID() {
		return cityID;
	}

	public int getTempC() {
		return tempC;
	}

	public int getTempF() {
		return tempF;
	}

	public int getTime() {
		return time;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getWeatherCode() {
		return weatherCode;
	}

	public String getWinddir16point() {
		return winddir16point;
	}

	public int getWindspeedkmph() {
		return windspeedkmph;
	}

	public int getWindspeedmiles() {
		return windspeedmiles;
	}
	
	public String getWeatherDesc() {
		return weatherDesc;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDayID(int dayID) {
		this.dayID = dayID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public void setTempC(int tempC) {
		this.tempC = tempC;
	}

	public void setTempF(int tempF) {
		this.tempF = tempF;
	}

	/**
	 * WorldWeatherHttp passes the response value already divided by 100, so 1300 is stored as 13
	 * and the minutes are dropped.
	 */
	public void setTime(int time) {
		this.time = time;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public void setWeatherCode(int weatherCode) {
		this.weatherCode = weatherCode;
	}

	public void setWinddir16point(String winddir16point) {
		this.winddir16point = winddir16point;
	}

	public void setWindspeedkmph(int windspeedkmph) {
		this.windspeedkmph = windspeedkmph;
	}

	public void setWindspeedmiles(int windspeedmiles) {
		this.windspeedmiles = windspeedmiles;
	}

	public void setWeatherDesc(String weatherDesc) {
		this.weatherDesc = weatherDesc;
	}

}
