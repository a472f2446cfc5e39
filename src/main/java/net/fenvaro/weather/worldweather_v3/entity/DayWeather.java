/*
 * A serializable bean. Every field has a plain getter and setter with no checks, so nothing keeps
 * the Celsius and Fahrenheit values in agreement. The setter keeps the list of hours exactly as it
 * is passed, and the getter returns that same list. The tests build days with the setters and
 * store them through DayWeatherDao, and they store the hours separately through HourWeatherDao. A
 * city points to its first day through setDayWeather.
 */
package net.fenvaro.weather.worldweather_v3.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @despriction 每天的天气
 */
public class DayWeather implements Serializable {
	/**
	 * One day of a city's forecast; the first day of a download holds today's current values, and
	 * its hours travel with it until they are saved.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * In the tests this is the value returned by DayWeatherDao.saveDayWeather. HourWeatherDao
	 * receives it together with the city id.
	 */
	private int id;
	/**
	 * The id of the owning city. CityManagerActivity deletes days by this value when their city is
	 * removed.
	 */
	private int cityID;
	private String date;
	/**
	 * A weekday number. The tests save (6 + d) % 7 for day d, and the page shows day d = 1, week
	 * 0, as "Sunday".
	 */
	private int week;
	private int humidity;
	/**
	 * Shown with the unit "hPa", so 1013 appears as "1013 hPa".
	 */
	private int pressure;
	/**
	 * Today's current temperature when this is the first day of a city.
	 */
	private int tempC;
	private int tempF;
	private int feelsLikeC;
	private int feelsLikeF;
	private String winddir16point;
	private int windspeedkmph;
	private int windspeedmiles;
	private String weatherDesc;
	/**
	 * The tests save times in 12-hour form with AM or PM.
	 */
	private String sunrise;
	private String sunset;
	/**
	 * The page chooses its animation layers from this code, as CityPageTest checks.
	 */
	private int weatherCode;
	/**
	 * The page shows the day's range as min~max. With tempC 12 the tests save 7 and 17, which
	 * appear as "7°~17°".
	 */
	private int maxtempC;
	private int mintempC;
	private int maxtempF;
	private int mintempF;
	private int uvIndex;
	private int chanceofrain;
	private int visibility;
	/**
	 * Stays null unless set. The tests save hours through HourWeatherDao rather than through this
	 * list.
	 */
	private List<HourWeather> hoursWeather;

	public int getId() {
		return id;
	}

	public int getCityID() {
		return cityID;
	}

	public String getDate() {
		return date;
	}

	public int getWeek() {
		return week;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getPressure() {
		return pressure;
	}

	public int getTempC() {
		return tempC;
	}

	public int getTempF() {
		return tempF;
	}

	public int getFeelsLikeC() {
		return feelsLikeC;
	}

	public int getFeelsLikeF() {
		return feelsLikeF;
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

	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public int getWeatherCode() {
		return weatherCode;
	}

	public int getMaxtempC() {
		return maxtempC;
	}

	public int getMintempC() {
		return mintempC;
	}

	public int getMaxtempF() {
		return maxtempF;
	}

	public int getMintempF() {
		return mintempF;
	}

	public int getUvIndex() {
		return uvIndex;
	}

	public int getChanceofrain() {
		return chanceofrain;
	}

	public int getVisibility() {
		return visibility;
	}

	public List<HourWeather> getHoursWeather() {
		return hoursWeather;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public void setTempC(int tempC) {
		this.tempC = tempC;
	}

	public void setTempF(int tempF) {
		this.tempF = tempF;
	}

	public void setFeelsLikeC(int feelsLikeC) {
		this.feelsLikeC = feelsLikeC;
	}

	public void setFeelsLikeF(int feelsLikeF) {
		this.feelsLikeF = feelsLikeF;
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

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	public void setWeatherCode(int weatherCode) {
		this.weatherCode = weatherCode;
	}

	public void setMaxtempC(int maxtempC) {
		this.maxtempC = maxtempC;
	}

	public void setMintempC(int mintempC) {
		this.mintempC = mintempC;
	}

	public void setMaxtempF(int maxtempF) {
		this.maxtempF = maxtempF;
	}

	public void setMintempF(int mintempF) {
		this.mintempF = mintempF;
	}

	public void setUvIndex(int uvIndex) {
		this.uvIndex = uvIndex;
	}

	public void setChanceofrain(int chanceofrain) {
		this.chanceofrain = chanceofrain;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void setHoursWeather(List<HourWeather> hoursWeather) {
		this.hoursWeather = hoursWeather;
	}
}
