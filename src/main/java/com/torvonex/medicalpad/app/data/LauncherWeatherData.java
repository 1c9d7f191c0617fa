/*
 * Fetches a weather entry for the launcher, trying the city name and then the city code through
 * WeatherUtil, and falls back to DefaultWeather.
 */
package com.torvonex.medicalpad.app.data;

import com.torvonex.medicalpad.app.model.DefaultWeather;
import com.torvonex.medicalpad.app.model.Weather;
import com.torvonex.medicalpad.app.util.WeatherUtil;

import java.util.List;

/**
 * 启动主静默获取天气数据
 */

public class LauncherWeatherData extends DataFactory<Weather> {

    private String cityName;

    private String cityCode;

    /**
     * Uses the entry at index 1, so a lookup counts only if it returns at least two entries.
     * Otherwise it moves on to the code lookup, then to DefaultWeather. The chosen object is
     * stamped with this loader's city name and code.
     */
    @Override
    public Weather createData(Object... args) {
        List<Weather> weatherList;
        Weather weather = null;

        weatherList = WeatherUtil.getWeatherByCity(cityName);

        if(weatherList != null && weatherList.size()>1) {
            weather = weatherList.get(1);
        } else {
            weatherList = WeatherUtil.getWeatherByCity(cityCode);

            if(weatherList != null && weatherList.size()>1) {
                weather = weatherList.get(1);
            }else {
                weather = new DefaultWeather();
            }
        }

        if(weather != null) {
            weather.cityName = cityName;
            weather.cityCode = cityCode;
        }

        return weather;
    }

    public void setCity(String city){
        cityName = city;
    }

    /**
     * Sets no data id, unlike the constructors that take a city.
     */
    public LauncherWeatherData(){

    }

    public LauncherWeatherData(String city){
        cityName = city ;
        setDataId(2097155);
    }

    public LauncherWeatherData(String city,String cityCode){
        this(city);
        this.cityCode = cityCode ;
    }
}
