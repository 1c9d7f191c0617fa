/*
 * Fetches a multi-day weather report over HTTP and turns its JSON into a list of `Weather`
 * objects. `getWeatherByCity` builds the request URL from either a numeric city key or a city
 * name, percent-encoding characters above 255. It performs the GET through `NetUtil` and hands the
 * text to `getweatherFromJSON`. The parser puts yesterday's entry first and then each forecast
 * entry, and `changeType` maps each Chinese weather description to a `Weather` constant used as
 * both type and icon. `sendHttpRequest` is a separate asynchronous fetch that passes the raw text
 * to a listener.
 */
package com.torvonex.medicalpad.app.util;

import com.torvonex.medicalpad.app.model.Weather;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherUtil {

    private static final boolean DEBUG = true;
    private static final String TAG = WeatherUtil.class.getSimpleName();

    public static void sendHttpRequest(final String address, final HttpCallbackListener listener) {
        // A new thread per call. `onFinish` and `onError` run on that worker thread, so any UI
        // work in the listener must be posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // An 8-second limit for both connecting and reading. A timeout throws and is
                    // reported through `onError`.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // `readLine` strips line breaks, so the lines are joined with no separator.
                    // This is harmless for JSON.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    if (listener != null) {
                        // With a null listener, both the result and any error are silently
                        // dropped.
                        listener.onFinish(response.toString());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }

            }
        }).start();

    }

    /**
     * 判断是否是数字
     *
     * @param str
     * @return true or false
     */

    public static boolean isNumeric(String str) {
        // `matches()` requires the whole string to be digits, so "101010100" gives true and "abc1"
        // gives false. Because of `*`, the empty string also gives true. A null argument throws
        // from `matcher`.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * String的字符匹配转换
     *
     * @param str String字符串
     * @return 非单字节字符转换为%XX形式UTF-8编码的String
     */
    public static String toUtf8String(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A `char` is never negative, so this keeps every character in the Latin-1 range,
            // including spaces, unchanged.
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b = new byte[0];
                try {
                    // If encoding fails, `b` stays empty and the character is dropped from the
                    // output.
                    b = Character.toString(c).getBytes("utf-8");
                } catch (Exception ex) {
                    System.out.println(ex);
                }
                for (int j = 0; j < b.length; j++) {
                    // Java bytes are signed, so negative values get 256 added. For "中" (UTF-8
                    // bytes E4 B8 AD), -28 becomes 228, which gives "%E4", and the full output is
                    // "%E4%B8%AD". Multi-byte UTF-8 bytes are all at least 0x80, so each one
                    // always gives two hex digits.
                    int k = b[j];
                    if (k < 0)
                        k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 解析和处理天气json
     *
     * @param response
     * @return 如果服务器返回数据正确，返回所有近几天的天气信息，否则返回空的List
     */
    public static List<Weather> getweatherFromJSON(String response) {
        // Stays empty when "desc" is not "OK" or when parsing fails at once, for example on a null
        // response. An exception part way through keeps the entries added so far, so the list can
        // be partial.
        List<Weather> weatherList = new ArrayList<Weather>();
        try {
            JSONObject weatherInfo = new JSONObject(response);
            if (weatherInfo.getString("desc").equals("OK")) {
                JSONObject data = weatherInfo.getJSONObject("data");

                Weather yesterday = new Weather();
                JSONObject yesterdayJson = data.getJSONObject("yesterday");
                yesterday.setWindDirection(yesterdayJson.getString("fx"));
                yesterday.setWindLevel(yesterdayJson.getString("fl"));
                String low = yesterdayJson.getString("low");
                // Drops the first three characters and the last one. For a value of length 8, this
                // keeps indexes 3 to 6. The high value below drops only the first three
                // characters, so it keeps its last one. Text shorter than these cuts throws and
                // ends the parse.
                yesterday.setLowTem(low.substring(3, low.length() - 1));
                String high = yesterdayJson.getString("high");
                yesterday.setHighTem(high.substring(3));
                String type = yesterdayJson.getString("type");
                yesterday.setWeatherTypeText(type);
                int weatherTypeId = changeType(type, yesterday);
                yesterday.setWeatherType(weatherTypeId);
                // The same id serves as the weather type and as the icon resource id.
                yesterday.setWeatherIconResId(weatherTypeId);
                yesterday.setDate(yesterdayJson.getString("date"));
                weatherList.add(yesterday);

                // Forecast entries use the keys "fengxiang" and "fengli", whereas yesterday's
                // entry uses "fx" and "fl".
                JSONArray futureList = data.getJSONArray("forecast");
                for (int i = 0; i < futureList.length(); i++) {
                    JSONObject futureJson = futureList.getJSONObject(i);
                    Weather futureWeather = new Weather();
                    futureWeather.setWindDirection(futureJson.getString("fengxiang"));
                    futureWeather.setWindLevel(futureJson.getString("fengli"));
                    low = futureJson.getString("low");
                    futureWeather.setLowTem(low.substring(3, low.length() - 1));
                    high = futureJson.getString("high");
                    futureWeather.setHighTem(high.substring(3));
                    type = futureJson.getString("type");
                    futureWeather.setWeatherTypeText(type);
                    weatherTypeId = changeType(type, futureWeather);
                    futureWeather.setWeatherType(weatherTypeId);
                    futureWeather.setWeatherIconResId(weatherTypeId);
                    futureWeather.setDate(futureJson.getString("date"));
                    weatherList.add(futureWeather);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherList;
    }


    /**
     * @param type    从服务器获取的type
     * @param weather 一个weather对象
     * @return 确定对应的id
     */
    private static int changeType(String type, Weather weather) {
        // Whole-string equality, so a compound description only matches its exact entry. Any
        // unlisted text falls through to `DEFAULT_STATE`.
        if (type.equals("小雨"))
            return Weather.LIGHT_RAIN;
        else if (type.equals("阴"))
            return Weather.CLOUDY;
        else if (type.equals("多云"))
            return Weather.PARTLY_CLOUDY;
        else if (type.equals("晴"))
            return Weather.SUNNY;
        else if (type.equals("中雨"))
            return Weather.MEDIU_RAIN;
        else if (type.equals("小雪"))
            return Weather.LIGHT_SNOW;
        else if (type.equals("雨夹雪"))
            return Weather.RAINWITHSNOW;
        else if (type.equals("阵雨"))
            return Weather.SHOWER;
        else if (type.equals("大雨"))
            return Weather.HEAVY_RAIN;
        else if (type.equals("中雪"))
            return Weather.MEDIU_SNOW;
        else if (type.equals("大雪"))
            return Weather.HEAVY_SNOW;
        else if (type.equals("暴雨"))
            return Weather.RAINSTORM;
        else if (type.equals("暴雪"))
            return Weather.BLIZZARD;
        else if (type.equals("中到大雨"))
            return Weather.MEDIU_RAIN_TO_HEAVY;
        else if (type.equals("晴转多云"))
            return Weather.SUNNY_TO_PARTLY_CLOUDY;
        else if (type.equals("多云转晴"))
            return Weather.PARTLY_CLOUDY_TO_SUNNY;
        else if (type.equals("阴转多云"))
            return Weather.CLOUDY_TO_PARTLY_CLOUDY;
        else if (type.equals("多云转阴"))
            return Weather.PARTLY_CLOUDY_TO_CLOUDY;
        else if (type.equals("大到暴雨"))
            return Weather.HEAVY_RAIN_TO_RAINSTORM;
        else if (type.equals("小到中雪"))
            return Weather.LIGHT_SNOW_TO_MEDIU;
        else if (type.equals("中到大雪"))
            return Weather.MEDIU_SNOW_TO_HEAVY;
        else if (type.equals("大到暴雪"))
            return Weather.HEAVY_SNOW_TO_SNOWSTORM;
        else if (type.equals("阵雪"))
            return Weather.SHOWER_SNOW;
        else if (type.equals("冰雨"))
            return Weather.FREEZING_RAIN;
        else if (type.equals("龙卷风"))
            return Weather.TORNADO;
        else if (type.equals("暴风雪"))
            return Weather.SNOWSTORM;
        else if (type.equals("大暴雨"))
            return Weather.HEAVY_RAINSTORM;
        else if (type.equals("暴雨大暴雨"))
            return Weather.RAINSTORM_TO_HEAVY_RAINSTORM;
        else if (type.equals("雷阵雨"))
            return Weather.THUNDERSTORMS;
        else if (type.equals("沙尘暴"))
            return Weather.SANDSTORM;
        return Weather.DEFAULT_STATE;
    }

    public static List<Weather> getWeatherByCity(String cityName) {
        // Returns null for a null city, unlike the empty list the parser returns on failure.
        if (cityName == null) {
            return null;
        }
        String weatherUrl;
        //如果提供的城市名为城市ID，进行特殊处理
        if (isNumeric(cityName)) {
            weatherUrl = "http://wthrcdn.etouch.cn/weather_mini?citykey=" + cityName;

        } else {
            weatherUrl = "http://wthrcdn.etouch.cn/weather_mini?city=" + toUtf8String(cityName);
        }
        URL url = NetUtil.createURL(weatherUrl, null);
        // Whatever comes back, including null, goes to the parser, which yields an empty list when
        // it cannot read it.
        String response = NetUtil.getRequestWithResult(url, null);
        return WeatherUtil.getweatherFromJSON(response);
    }
}
