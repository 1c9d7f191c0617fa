/*
 * Drives the three-level weather place picker, a province fetch that fails, and the weather lookup
 * for a place. Each test gets StubServer started first; the failing test points http.proxyPort at
 * a throwaway HttpServer instead and starts StubServer again on its way out. The helpers names and
 * choose work any picker level through its ListView: names waits for the adapter and reads each
 * User's name, and choose taps a row and builds whatever WeatherSideBarActivity the tap started.
 */
package com.torvonex.medicalpad.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.LauncherWeatherData;
import com.torvonex.medicalpad.app.model.Weather;
import com.torvonex.medicalpad.app.weather.User;
import com.torvonex.medicalpad.app.weather.WeatherUtil;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The weather of a place, and picking the place. In name order, so that the failed
 * fetch runs first: a connection kept from an earlier city list fetch would pass its proxy by.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WeatherTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void pickerGoesFromProvinceToCityToDistrictAndStoresTheChoice() {
        WeatherSideBarActivity provinces = Robolectric.buildActivity(WeatherSideBarActivity.class).setup().get();
        // The province level loads its list in the background; names waits for it before reading
        // the order.
        assertEquals(Arrays.asList("北京", "广东", "上海", "四川"), names(provinces));
        assertEquals(View.VISIBLE, provinces.findViewById(R.id.side_bar).getVisibility());
        WeatherSideBarActivity cities = choose(provinces, "四川");
        // Each deeper level is titled with the name tapped one level up.
        assertEquals("四川", cities.getSupportActionBar().getTitle());
        WeatherSideBarActivity districts = choose(cities, "成都");
        assertEquals(Arrays.asList("武侯"), names(districts));
        // Tapping a district starts nothing further; the choice instead ends the whole chain,
        // which the checks below read.
        assertEquals(null, choose(districts, "武侯"));

        assertTrue(provinces.isFinishing() && cities.isFinishing() && districts.isFinishing());
        // The result is set on the first level, the province one, so whoever started the picker
        // gets the district name under the extra city.
        assertEquals(Activity.RESULT_OK, shadowOf(provinces).getResultCode());
        assertEquals("武侯", shadowOf(provinces).getResultIntent().getStringExtra("city"));
        // The three names go to the jiangnan preferences under their own keys; reading
        // isThatLocation with default -1 shows the value was actually written, not merely absent.
        SharedPreferences prefs = provinces.getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        assertEquals("四川", prefs.getString("clickedProvince", null));
        assertEquals("成都", prefs.getString("clickCity", null));
        assertEquals("武侯", prefs.getString("clickDistrict", null));
        assertEquals(0, prefs.getInt("isThatLocation", -1));
    }

    @Test
    public void aFailedProvinceFetchAsksForLoginOnExpiryAndIsFetchedAgainNextTime() throws Exception {
        // A one-slot array lets the handler's reply change between the two fetches; the first
        // reply carries the token-error code 7099.
        String[] reply = {"{\"code\":\"7099\",\"info\":\"身份验证失败\"}"};
        // Port 0 takes any free loopback port, read back below once the server is up.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", x -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        failing.start();
        // Routes the app's HTTP proxy port to this server, whose single context on / gives the
        // same reply for every path it is asked for.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            Activity expired = Robolectric.buildActivity(WeatherSideBarActivity.class).setup().get();
            // The login screen is started asynchronously, so the test polls until something has
            // been started before reading it.
            AppTestSupport.waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
            // A second failure of another shape, without a code field, is only run through;
            // nothing is asserted about it beyond not spoiling the next fetch.
            reply[0] = "{\"msg\":\"key不能为空\",\"retCode\":\"10001\"}";
            Activity refused = Robolectric.buildActivity(WeatherSideBarActivity.class).setup().get();
            AppTestSupport.settle();
            expired.finish();
            refused.finish();
        } finally {
            failing.stop(0);
            // Restarted in finally so that the rest of this test and the later tests get the stub
            // service back even if an assertion above fails.
            StubServer.start();
        }
        // A fresh picker lists the provinces again, so neither failed reply was kept in place of
        // the list.
        WeatherSideBarActivity provinces = Robolectric.buildActivity(WeatherSideBarActivity.class).setup().get();
        assertEquals(Arrays.asList("北京", "广东", "上海", "四川"), names(provinces));
        provinces.finish();
    }

    @Test
    public void weatherOfAPlaceComesFromTheServiceOrFallsBackToTheDefault() {
        // The service may answer this district with any of three weather texts; the low
        // temperature comes as a bare number and the high one with ℃ attached.
        Weather today = new LauncherWeatherData("武侯").getData();
        assertTrue(Arrays.asList("阴", "小雨", "多云").contains(today.getWeatherTypeText()));
        assertTrue(today.getLowTem(), today.getLowTem().matches("1[23]"));
        assertTrue(today.getHighTem(), today.getHighTem().matches("(19|20|21)℃"));
        assertEquals("武侯", today.cityName);
        // A place the service does not know gives the default, whose weather text is 未知.
        assertEquals("未知", new LauncherWeatherData("不存在的地方").getData().getWeatherTypeText());

        // The home screen shows each weather's own icon; text it does not know gets the 多云 one.
        WeatherUtil icons = WeatherUtil.getInstance();
        assertEquals(R.drawable.weather_yin, icons.WeatherIcon("阴"));
        assertEquals(R.drawable.weather_duoyun, icons.WeatherIcon("多云"));
        assertEquals(R.drawable.weather_duoyun, icons.WeatherIcon("未知"));
    }

    /** Taps the row of that name; returns the next level the tap opened, or null. */
    private static WeatherSideBarActivity choose(WeatherSideBarActivity level, String name) {
        ListView list = (ListView) level.findViewById(R.id.listView);
        // The name must be in the list, since indexOf gives -1 otherwise; the row number is passed
        // as the item id too.
        int row = names(level).indexOf(name);
        list.performItemClick(null, row, row);
        // Reading the next started intent also takes it off the queue, so each tap's intent is
        // seen once.
        Intent next = shadowOf(level).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(WeatherSideBarActivity.class, next).setup().get();
    }

    private static List<String> names(WeatherSideBarActivity level) {
        ListView list = (ListView) level.findViewById(R.id.listView);
        // The adapter is only set once the level's list has arrived, so reading before that would
        // find no rows.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((User) adapter.getItem(i)).getName());
        return names;
    }
}
