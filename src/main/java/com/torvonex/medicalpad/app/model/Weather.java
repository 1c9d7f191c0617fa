/*
 * One day's weather for a city: a numeric type code, display text, date, temperatures and wind
 * kept as strings, plus an icon resource id. The icon is not derived from weatherType; callers
 * must call setWeatherIconResId with a code, after which getResId returns the mapped drawable.
 * Setting one never updates the other.
 */
package com.torvonex.medicalpad.app.model;

import com.torvonex.medicalpad.app.R;

public class Weather extends BaseModel {

	/**
	 * Codes are not contiguous: 10 to 15, 26 to 31 and 42 to 47 have no constant, so such values
	 * reach the default branch of setWeatherIconResId.
	 */
	public static final int SUNNY = 0;
	public static final int PARTLY_CLOUDY = 1;
	public static final int LIGHT_RAIN = 2;
	public static final int MEDIU_RAIN = 3;
	public static final int HEAVY_RAIN = 4;
	public static final int RAINSTORM = 5;
	public static final int LIGHT_SNOW = 6;
	public static final int MEDIU_SNOW = 7;
	public static final int HEAVY_SNOW = 8;
	public static final int SNOWSTORM = 9;
	
	public static final int RAINWITHSNOW = 16;
	public static final int SUNNY_TO_PARTLY_CLOUDY = 17;
	public static final int PARTLY_CLOUDY_TO_SUNNY = 18;
	public static final int CLOUDY = 19;
	public static final int LIGHT_RAIN_TO_MEDIU = 20;
	public static final int SHOWER = 21;
	public static final int MEDIU_RAIN_TO_HEAVY = 22;
	public static final int HAIL = 23;
	public static final int CLOUDY_TO_PARTLY_CLOUDY = 24;
	public static final int PARTLY_CLOUDY_TO_CLOUDY = 25;
	public static final int HEAVY_RAIN_TO_RAINSTORM = 32;
	public static final int LIGHT_SNOW_TO_MEDIU = 33;
	public static final int MEDIU_SNOW_TO_HEAVY = 34;
	public static final int HEAVY_SNOW_TO_SNOWSTORM = 35;
	public static final int SHOWER_SNOW = 36;
	public static final int THUNDERSTORMS = 37;
	public static final int HEAVY_RAINSTORM = 38;
	public static final int BLIZZARD = 39;
	public static final int FREEZING_RAIN = 40;
	public static final int TORNADO = 41;
	public static final int RAINSTORM_TO_HEAVY_RAINSTORM = 48;
	public static final int SANDSTORM = 49;
	/**
	 * Maps to the default icon, the same as HAIL.
	 */
	public static final int DEFAULT_STATE = -1;
	
	/**
	 * DEFAULT_CITY_NAME is declared below, but it is a static final String constant and so is
	 * inlined; this initializer reads it regardless of order, unlike Member's instance defaults.
	 */
	public String cityName = DEFAULT_CITY_NAME;
	public String cityCode = "";

	private static final String DEFAULT_CITY_NAME = "深圳";
	/**
	 * Stays 0 until setWeatherIconResId matches a code; Android never assigns 0 to a resource, so
	 * 0 means no icon.
	 */
	private int weatherIconResId;
	/**
	 * Stored as given by setWeatherType; nothing here checks it against the constants above.
	 */
	private int weatherType;
	private String date;
	private String weatherTypeText;
	/**
	 * Temperatures are kept exactly as given, with no parsing and no unit.
	 */
	private String highTem;
	private String lowTem;
	private String windLevel;
	private String windDirection;

	/**
	 * All private fields start as null or 0 and are filled only through the setters.
	 */
	public Weather(){
		
	}
	
	public String getLowTem() {
		return lowTem;
	}

	public void setLowTem(String lowTem) {
		this.lowTem = lowTem;
	}

	public String getHighTem() {
		return highTem;
	}

	public void setHighTem(String highTem) {
		this.highTem = highTem;
	}

	public String getWindLevel() {
		return windLevel;
	}

	public void setWindLevel(String windLevel) {
		this.windLevel = windLevel;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public int getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(int weatherType) {
		this.weatherType = weatherType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeatherTypeText() {
		return weatherTypeText;
	}

	public void setWeatherTypeText(String weatherTypeText) {
		this.weatherTypeText = weatherTypeText;
	}
	
	/**
	 * Returns the icon from the last setWeatherIconResId call, which may belong to a code other
	 * than the current weatherType.
	 */
	public int getResId(){
		return weatherIconResId;
	}

	/**
	 * The parameter shadows the weatherType field and is not stored. Example:
	 * setWeatherIconResId(17) takes the SUNNY_TO_PARTLY_CLOUDY case and sets that case's drawable,
	 * while getWeatherType still returns whatever setWeatherType last stored.
	 */
	public void setWeatherIconResId(int weatherType) {
		switch (weatherType) {
		// This case is empty, so -1 falls through into the HAIL branch below.
		case DEFAULT_STATE:
		// No hail icon is drawn, so hail shows the default one.
		case HAIL:
			weatherIconResId = R.drawable.launcher_weather_default;
			break;
		// Codes 0 to 9, each a single condition, get their own drawable.
		case SUNNY:
			weatherIconResId = R.drawable.launcher_weather_qing;
			break;
		case PARTLY_CLOUDY:
			weatherIconResId = R.drawable.launcher_weather_duoyun;
			break;
		case LIGHT_RAIN:
			weatherIconResId = R.drawable.launcher_weather_xiaoyu;
			break;
		case MEDIU_RAIN:
			weatherIconResId = R.drawable.launcher_weather_zhongyu;
			break;
		case HEAVY_RAIN:
			weatherIconResId = R.drawable.launcher_weather_dayu;
			break;
		case RAINSTORM:
			weatherIconResId = R.drawable.launcher_weather_baoyu;
			break;
		case LIGHT_SNOW:
			weatherIconResId = R.drawable.launcher_weather_xiaoxue;
			break;
		case MEDIU_SNOW:
			weatherIconResId = R.drawable.launcher_weather_zhongxue;
			break;
		case HEAVY_SNOW:
			weatherIconResId = R.drawable.launcher_weather_daxue;
			break;
		case SNOWSTORM:
			weatherIconResId = R.drawable.launcher_weather_baofengxue;
			break;
		// Codes from 16 up, including transitions between two states, each map to one dedicated
		// drawable rather than to the icon of either end state.
		case RAINWITHSNOW:
			weatherIconResId = R.drawable.launcher_weather_yujiaxue;
			break;
		case SUNNY_TO_PARTLY_CLOUDY:
			weatherIconResId = R.drawable.launcher_weather_qingzhuanduoyun;
			break;
		case PARTLY_CLOUDY_TO_SUNNY:                    
			weatherIconResId = R.drawable.launcher_weather_duoyunzhuanqing;
			break;
		case CLOUDY:
			weatherIconResId = R.drawable.launcher_weather_yin;
			break;
		case LIGHT_RAIN_TO_MEDIU:
			weatherIconResId = R.drawable.launcher_weather_xiaoyudaodayu;
			break;
		case SHOWER:                ;
			weatherIconResId = R.drawable.launcher_weather_zhenyu;
			break;
		case MEDIU_RAIN_TO_HEAVY:
			weatherIconResId = R.drawable.launcher_weather_zhongyudaodayu;
			break;
		case CLOUDY_TO_PARTLY_CLOUDY:                     
			weatherIconResId = R.drawable.launcher_weather_yinzhuanduoyun;
			break;
		case PARTLY_CLOUDY_TO_CLOUDY:                   
			weatherIconResId = R.drawable.launcher_weather_duoyunzhuanyin;
			break;
		case HEAVY_RAIN_TO_RAINSTORM:                    
			weatherIconResId = R.drawable.launcher_weather_dayudaobaoyu;
			break;
		case LIGHT_SNOW_TO_MEDIU:                      
			weatherIconResId = R.drawable.launcher_weather_xiaoxuedaozhongxue;
			break;
		case MEDIU_SNOW_TO_HEAVY:                       
			weatherIconResId = R.drawable.launcher_weather_zhongxuedaodaxue;
			break;
		case HEAVY_SNOW_TO_SNOWSTORM:                    
			weatherIconResId = R.drawable.launcher_weather_daxuedaobaoxue;
			break;
		case SHOWER_SNOW:             ;        
			weatherIconResId = R.drawable.launcher_weather_zhenxue;
			break;
		case THUNDERSTORMS:                   
			weatherIconResId = R.drawable.launcher_weather_leizhenyu;
			break;
		case HEAVY_RAINSTORM:                   
			weatherIconResId = R.drawable.launcher_weather_dabaoyu;
			break;
		case BLIZZARD:                    
			weatherIconResId = R.drawable.launcher_weather_baoxue;
			break;
		case FREEZING_RAIN:                   
			weatherIconResId = R.drawable.launcher_weather_bingyu;
			break;
		case TORNADO:                      
			weatherIconResId = R.drawable.launcher_weather_longjuanfeng;
			break;
		case RAINSTORM_TO_HEAVY_RAINSTORM:                
			weatherIconResId = R.drawable.launcher_weather_baoyudaodabaoyu;
			break;
		case SANDSTORM:                   
			weatherIconResId = R.drawable.launcher_weather_shachenbao;
			break;
		// Codes without a case, such as 10 or 42, keep the previous icon, or 0 if none was ever
		// set.
		default:
			break;
		}
	}
	

}
