package net.fenvaro.weather.worldweather_v3;

// What MainActivity asks of WeatherService through its binder (WeatherService.ServiceStub).
interface IWeatherService {
    void createNotify();
    void notifyChange();
    void updateWeather();
    void notifyThemeUpdate();
}
