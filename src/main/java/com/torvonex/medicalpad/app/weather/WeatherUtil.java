/*
 * A single eagerly created helper that maps Chinese weather texts to drawable ids and flattens a
 * JSON weather response into a list of small JSONObjects. ParseWeatherData adds up to three items
 * in a fixed order: the status (msg, retCode), the current airCondition, weather and wind, and
 * then the first forecast's temperature and futureWind. When parsing stops early, the list holds
 * whatever was added before that point, so its size shows how far parsing got.
 */
package com.torvonex.medicalpad.app.weather;

import android.util.Log;

import com.torvonex.medicalpad.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class WeatherUtil {
    private static WeatherUtil weatherUtil = new WeatherUtil();
    private String TAG = "WeatherUtil";

    private WeatherUtil() {
    }

    public static WeatherUtil getInstance() {
        return weatherUtil;
    }

    /**
     * Any text not listed falls to the default icon, weather_duoyun, which is the same one used
     * for 多云. str must be non-null, because switching on a null String throws
     * NullPointerException.
     */
    public int WeatherIcon(String str) {
        // This starting value survives only for 雾 and 浮尘, because every other case assigns its own
        // icon.
        int i = R.drawable.weather_wu;
        switch (str) {
            case "多云":
            default:
                i = R.drawable.weather_duoyun;
                break;
            case "晴":
                i = R.drawable.weather_qing;
                break;
            case "阴":
                i = R.drawable.weather_yin;
                break;
            case "雷阵雨":
                i = R.drawable.weather_leizhenyu;
                break;
            case "雨":
                i = R.drawable.weather_yu;
                break;
            // Both texts share the heavy-rain icon.
            case "大雨":
            case "中到大雨":
                i = R.drawable.weather_dayu;
                break;
            case "大雪":
                i = R.drawable.weather_daxue;
                break;
            case "小雨":
                i = R.drawable.weather_xiaoyu;
                break;
            case "暴雨":
                i = R.drawable.weather_baoyu;
                break;
            case "小雪":
                i = R.drawable.weather_xiaoxue;
                break;
            case "阵雨":
                i = R.drawable.weather_zhenyu;
                break;
            case "零散雷雨":
                i = R.drawable.weather_lingsanleiyu;
                break;
            case "雨夹雪":
                i = R.drawable.weather_yujiaxue;
                break;
            case "阵雪":
                i = R.drawable.weather_zhenxue;
                break;
            case "中雪":
                i = R.drawable.weather_zhongxue;
                break;
            case "零散阵雨":
                i = R.drawable.weather_lingsanzhenyu;
                break;
            case "中雨":
                i = R.drawable.weather_zhongyu;
                break;
            case "霾":
                i = R.drawable.weather_mai;
                break;
            case "少云":
                i = R.drawable.weather_shaoyun;
                break;
            // Both cases break without assigning, so they keep weather_wu.
            case "雾":
            case "浮尘":
                break;
        }
        return i;
    }

    public ArrayList<JSONObject> ParseWeatherData(String str) {
        ArrayList<JSONObject> weatherArrayList = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(str);
            // A missing msg throws inside the try, and the catch returns an empty list.
            String msg = response.getString("msg");
            JSONObject item;
            // A non-success msg returns an empty list without even the status item.
            if ("success".equals(msg)) {
                item = new JSONObject();
                item.put("msg", response.getString("msg"));
                item.put("retCode", response.getString("retCode"));
                weatherArrayList.add(item);
            } else {
                return weatherArrayList;
            }
            // Only the first element of result is read.
            JSONObject result = response.getJSONArray("result").getJSONObject(0);
            // Required fields: a missing one aborts parsing
            result.getString("airCondition");
            result.getString("weather");
            result.getString("wind");
            String future = result.getString("future");
            item = new JSONObject();
            item.put("airCondition", result.getString("airCondition"));
            item.put("weather", result.getString("weather"));
            item.put("wind", result.getString("wind"));
            weatherArrayList.add(item);
            // The whole future value is logged before its first entry is parsed.
            Log.d(this.TAG, "未来天气" + future);
            // Only the first forecast entry is used, and its wind is stored under futureWind so it
            // stays separate from the current wind key in the second item.
            JSONObject forecast = result.getJSONArray("future").getJSONObject(0);
            forecast.getString("temperature");
            forecast.getString("wind");
            item = new JSONObject();
            item.put("temperature", forecast.getString("temperature"));
            item.put("futureWind", forecast.getString("wind"));
            weatherArrayList.add(item);
            return weatherArrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return weatherArrayList;
        }
    }
}
