package com.torvonex.medicalpad.app.model;

/**
 * 默认初始化的天气对象
 */
public class DefaultWeather extends Weather {

    /**
     * Fixed placeholder values; the DEFAULT_STATE code selects the default weather icon.
     */
    public DefaultWeather() {
        init();
    }

    private void init() {
        setHighTem("30℃");
        setLowTem("15");
        setWeatherIconResId(DEFAULT_STATE);   // 没有默认的天气图标
        setWeatherTypeText("未知");
        setWindDirection("");
        setWindLevel("");
    }
}
