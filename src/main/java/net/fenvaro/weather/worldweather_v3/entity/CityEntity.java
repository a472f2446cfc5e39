/*
 * Serializable holder for one city: name, region, country, coordinates kept as text, a located
 * flag, the attached day weather and a last-update text. Fields are filled through setters after
 * construction. LocationHttp sets only the name, region, country and coordinates from search
 * results, so id, the flag, the weather and the update text keep their defaults until set
 * elsewhere.
 */
package net.fenvaro.weather.worldweather_v3.entity;

import java.io.Serializable;

public class CityEntity implements Serializable {

	/**
	 * A fixed version id means serialized instances stay readable across builds only while the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String cityName;
	/**
	 * Latitude and longitude are stored as the text read from the search response, not parsed into
	 * numbers.
	 */
	private String cityLatitude;
	private String cityLongitude;
	private String regionName;
	private String countryName;
	private boolean isLocated;
	private DayWeather dayWeather;
	private String lastUpdateInfo;
	
	public  Object  clone()  throws  CloneNotSupportedException  {  
		return this; 
	}  

	public boolean isLocated() {
		return isLocated;
	}
	
	public void setIsLocated(boolean isLocated){
		this.isLocated = isLocated;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityLatitude(String cityLatitude) {
		this.cityLatitude = cityLatitude;
	}

	public void setCityLongitude(String cityLongitude) {
		this.cityLongitude = cityLongitude;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public int getId() {
		return id;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityLatitude() {
		return cityLatitude;
	}

	public String getCityLongitude() {
		return cityLongitude;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getCountryName() {
		return countryName;
	}
	
	public DayWeather getDayWeather() {
		return dayWeather;
	}

	public void setDayWeather(DayWeather dayWeather) {
		this.dayWeather = dayWeather;
	}

	public String getLastUpdateInfo() {
		return lastUpdateInfo;
	}

	public void setLastUpdateInfo(String lastUpdateInfo) {
		this.lastUpdateInfo = lastUpdateInfo;
	}

}
