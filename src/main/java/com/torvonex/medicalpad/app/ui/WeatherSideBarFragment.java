/*
 * Lets the user pick a region one level at a time (province, then city, then district) for the
 * weather screens, with each level shown by a new WeatherSideBarActivity that hosts this fragment.
 * initEnv checks which JSON extra the starting intent carries and parses that level. With no extra
 * it loads the province data from the SharedPreferences cache or from the weather service on a
 * worker thread. Each parser fills the shared `list`, builds a SortAdapter and posts a message;
 * the main-thread handler then shows the list and attaches the click listener for that level. A
 * click either opens the next level with that entry's JSON slice or records the choice in
 * preferences and ends in callBackResult.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.weather.MyApplicationListForDeleteActivity;
import com.torvonex.medicalpad.app.weather.SideBar;
import com.torvonex.medicalpad.app.weather.SortAdapter;
import com.torvonex.medicalpad.app.weather.User;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSideBarFragment extends BaseFragment{

    protected String TAG = this.getClass().getSimpleName();
    private static final boolean DEBUG = true;

    private ProgressBar mprogressBar;
    private ListView listView;
    //工作线程获取和解析数据后，通过该Handler更新页面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each success case installs the adapter the parser just built, hides the progress
            // bar, reveals the side bar and then attaches that level's item listener, so clicks
            // index the same `list` the adapter shows. GET_DATA_FFAIL changes nothing, so the
            // progress bar stays visible and the side bar stays hidden.
            switch (msg.what) {
                case GET_DATA_FFAIL:
                    break;
                case GET_DATA_SUCESS_FOR_PROVINCE:
                {
                    listView.setAdapter(adapter);

                    mprogressBar.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                    ListenerForProvince();
                    break;
                }
                case GET_DATA_SUCESS_FOR_CITY:
                {
                    listView.setAdapter(adapter);

                    mprogressBar.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                    ListenerForCity();
                    break;
                }
                case GET_DATA_SUCESS_FOR_DISTRICTES:
                {
                    listView.setAdapter(adapter);

                    mprogressBar.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                    ListenerForDistrict();
                    break;
                }
                case SET_TEXT_FOR_LOCATION_AREA:
                    // Appends the city and province suffix characters for display; a stored city
                    // value X is shown as "X市".
                    String locationCityString = locationCity+"市";
                    String locationProvinceString = locationProvince+"省";
                    cityTextView.setText(locationCityString);
                    previnceTextView.setText(locationProvinceString);
                    break;
                case LOCATION_FAILED:

                    // Only the province text view is overwritten, and the city text view keeps
                    // whatever the layout gave it.
                    previnceTextView.setText("定位失败！");
                    break;
            }
        }

    };
    private String[] provinces;
    private String[] citys;
    private String[] districtes;
    private String cityJsonString;

    /**
     * Holds the entries of the level currently shown, sorted. The adapter, the side-bar letter
     * callback and the item listeners all read it. Each parse method replaces it with a new list
     * instead of clearing the old one.
     */
    private ArrayList<User> list;
    private SortAdapter adapter;
    private SideBar sideBar;
    private ActionBar actionBar;
    /**
     * JSON array of the chosen province's cities, taken from the intent extra; it is null on
     * province and district screens.
     */
    private String cityListJsonData;
    private String[] cityListStrings;
    /**
     * JSON array of the chosen city's districts, taken from the intent extra; it is null on
     * province and city screens.
     */
    private String districtListJsonData;


    //第三方天气api服务
    private final static String aerapath = "http://apicloud.mob.com/v1/weather/citys?key=YOUR_API_KEY";


    private static String DEFAULT_CHARSET = "utf-8";
    /**
     * Full province response, from the cache or the worker-thread fetch. The province click
     * listener searches it again to pull out the chosen province's city array.
     */
    private String result;

    private Intent TurnBackMainActivityIntent;
    private Intent CityListIntent;
    private Intent DistrictListGetIntent;
    private Intent DistrictListPutIntent;
    private Intent ProvinceListIntent;

    //预下载天气数据相关
    private Context mcontext;
    /**
     * Handler message codes; the only requirement is that all six values are distinct.
     */
    private static final int GET_DATA_FFAIL = 290;
    private static final int GET_DATA_SUCESS_FOR_PROVINCE = 292;
    private static final int GET_DATA_SUCESS_FOR_CITY = 294;
    private static final int GET_DATA_SUCESS_FOR_DISTRICTES = 296;

    /**
     * Keys used here: weatherDataResultGet (cached response), clickedProvince, clickCity,
     * clickDistrict, isThatLocation, and the read-only locationProvince and locationCity.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private String mProvince;
    private String mCity;

    private RelativeLayout mRelativeLayout;
    private TextView previnceTextView, cityTextView;

    //用于定位相关
    private String locationProvince;
    private String locationCity;
    private static final int SET_TEXT_FOR_LOCATION_AREA =304;
    private static final int LOCATION_FAILED =306;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initEnv can post handler messages before the views exist. Those messages are queued on
        // the main looper rather than run inline, and the views they touch are assigned later in
        // onCreateView by initRes.
        super.onCreate(savedInstanceState);

        //用于操作城市信息等
        initEnv();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_sidebar, container, false);
        initRes(view);
        return view;
    }

    private void initRes(View view) {
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.location_layout);
        previnceTextView = (TextView) view.findViewById(R.id.location_prevince);
        cityTextView = (TextView) view.findViewById(R.id.location_city);
        //静态获取城市数据进度条
        mprogressBar = (ProgressBar) view.findViewById(R.id.citylist_sidebar_progressBar);
        // Loading state: the progress bar shows and the letter side bar stays hidden until a
        // success message arrives.
        mprogressBar.setVisibility(View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.listView);
        sideBar = (SideBar) view.findViewById(R.id.side_bar);
        sideBar.setVisibility(View.GONE);

        // Tapping the location row picks the stored located place directly and skips the three
        // list levels.
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "点击locationCity = " + locationProvince);
                Log.d(TAG, "点击locationCity = " + locationCity);
                if(locationProvince != null&locationCity != null){
                    //记录该地区为点击地区
                    editor.putString("clickDistrict",locationCity);
                    editor.commit();
                    //记录该地区为当前定位地区
                    editor.putInt("isThatLocation", 1);
                    editor.commit();
                    //因为点击定位图标可以获取数据，相当于点击了对应的县级市，所以回调这个地区
                    callBackResult(locationProvince,locationCity);
                }

            }
        });

        //设置滑动监听
        sideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
            //重写回调函数，当用户touch侧边栏时，回调函数将提供选中的字母信息
            @Override
            public void onSelectStr(int index, String selectStr) {
                // Scans from the top for the first entry whose first letter matches, ignoring
                // case. Because `list` is sorted, that is the start of the letter's group: for
                // [A…, A…, B…] selecting "b" jumps to index 2. If no entry matches, the list does
                // not move.
                for (int i = 0; i < list.size(); i++) {
                    if (selectStr.equalsIgnoreCase(list.get(i).getFirstLetter())) {
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Picks the level from the intent extras. With neither extra it shows provinces. With only the
     * cities extra it shows cities, titled with clickedProvince. With only the districts extra it
     * shows districts, titled with clickCity. Each screen started by this class carries just one
     * of the two extras.
     */
    private void initEnv(){

        // Registers the host activity with the MyApplicationListForDeleteActivity singleton, the
        // same object callBackResult calls exit on. The cast requires the host to be a
        // WeatherSideBarActivity.
        MyApplicationListForDeleteActivity
                .getInstance().addActivity((WeatherSideBarActivity)getActivity());

        preferences = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        editor = preferences.edit();
        setHasOptionsMenu(true);

        // The host must also be a BaseActivity with a support action bar; the up arrow enabled
        // here is handled in onOptionsItemSelected.
        actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        //actionBar 加back按钮
        actionBar.setTitle("选择省份");
        //调用定位相关
        initLocation();

        cityListJsonData = null;
        CityListIntent = getActivity().getIntent();
        cityListJsonData = (String) CityListIntent.getSerializableExtra("AllTheCitiesOfTheProvince");


        districtListJsonData = null;
        DistrictListGetIntent = getActivity().getIntent();
        districtListJsonData = (String) DistrictListGetIntent.getSerializableExtra("AllTheDistrictOfTheProvince");
        Log.d(TAG, "AllTheCitiesOfTheProvince城市列表 =  " + cityListJsonData);
        Log.d(TAG, "AllTheCitiesOfTheProvince县城列表 =  " + districtListJsonData);

        // Neither extra: province level, which is served from the cache or fetched from the
        // network.
        if (cityListJsonData == null&districtListJsonData == null){
            getPrevinceAndCityData();

        } else if (cityListJsonData != null&districtListJsonData == null){

            String clickedProvince = preferences.getString("clickedProvince",null);
            actionBar.setTitle(clickedProvince);
            Log.d(TAG, "进入城市列表"+cityListJsonData);
            parseDataForCityList(cityListJsonData);
        } else if (cityListJsonData == null & districtListJsonData != null) {

            String clickedCity = preferences.getString("clickCity",null);
            actionBar.setTitle(clickedCity);
            Log.d(TAG, "县城数据"+districtListJsonData);
            parseDataForDistrictList(districtListJsonData);
        }
    }

    private void initLocation() {

        // Only reads the located province and city from preferences; this class never writes them.
        // Both must be present for the location row to show them.
        locationProvince = preferences.getString("locationProvince",null);
        locationCity = preferences.getString("locationCity",null);
        Log.d(TAG, "locationCity = " + locationProvince);
        Log.d(TAG, "locationCity = " + locationCity);
        if (locationProvince !=null & locationCity !=null){
            Log.d(TAG, "locationProvince = " + locationProvince);
            Log.d(TAG, "locationCity = " + locationCity);
            handler.obtainMessage(SET_TEXT_FOR_LOCATION_AREA).sendToTarget();
        }else {
            handler.obtainMessage(LOCATION_FAILED).sendToTarget();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes only this activity, so the user steps back one level.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //接从基类传的mActivity
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Both onAttach overloads cast the host to WeatherSideBarActivity for the base class's
        // mActivity. Only the Context overload stores mcontext, which the background fetch uses
        // for its login runnable.
        mActivity = (WeatherSideBarActivity) activity;
        mcontext = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (WeatherSideBarActivity) activity;
    }

    /**
     * 获取所有省和城市的数据
     */
    private void getPrevinceAndCityData() {

        // A missing or empty cached response triggers a network fetch; otherwise the cached JSON
        // is parsed directly.
        result = preferences.getString("weatherDataResultGet", null);
        Log.d(TAG, "预下载天气数据： " +result );

        if (TextUtils.isEmpty(result)){

            getPrevinceAndCityDataForSelf(aerapath);

        }else {
            parseData(result);
        }
    }


    /**
     * Runs the request on the shared thread pool. On a TokenErrorException `result` stays null,
     * and parseData then posts GET_DATA_FFAIL. parseData runs on this worker thread, builds `list`
     * and the adapter, and leaves the view work to the main-thread handler. The response is also
     * kept in the `result` field, which the province click listener reads later.
     */
    private void getPrevinceAndCityDataForSelf(String path){

        Log.d(TAG, "path输出 =  " + path);
        final URL url = TF02NetUtil.createURL(path,null);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                result = null;
                try {
                    result = TF02NetUtil.getRequestWithToken(url, null,
                            TF02NetUtil.createDefaultLoginRunnable(mcontext));
                } catch (TF02NetUtil.TokenErrorException e) {
                    e.printStackTrace();
                }

                parseData(result);
                //预下载该天气数据; only a reply that gave provinces is kept, so a failed one is
                // fetched again next time.
                if (!list.isEmpty()) {
                    editor.putString("weatherDataResultGet",result);
                    editor.commit();
                }

            }
        });
    }

    /**
     * Expects an object whose "msg" equals "success" and whose "result" is an array of objects,
     * each with a "province" name. For example,
     * {"msg":"success","result":[{"province":"A","city":[…]}]} gives a one-entry list [A]. Any
     * other msg sends no message, and a parse exception is only printed, so in both cases the
     * progress bar stays up.
     */
    private void parseData(String result) {
        list = new ArrayList<User>();

        if (TextUtils.isEmpty(result)) {
            Log.d(TAG, "获取数据失败 ");
            //TODO，可以加失败原因+toast提示
            handler.obtainMessage(GET_DATA_FFAIL).sendToTarget();
        } else {
            try {
                //解析
                JSONObject json = new JSONObject(result);


                if ("success".equals(json.getString("msg"))) {

                    JSONArray jo = json.getJSONArray("result");
                    for (int i = 0; i < jo.length(); i++) {
                        JSONObject item = jo.getJSONObject(i);
                        String name = item.getString("province");
                        Log.d(TAG, "取省份" + name);
                        // The array is rebuilt on every pass and serves only to carry the current
                        // name into the new User.
                        provinces = new String[jo.length()];
                        provinces[i] = name;
                        Log.d(TAG, "省份province数组 = " + provinces[i]);

                        list.add(new User(provinces[i]));

                    }

                    // 根据a-z进行排序
                    Collections.sort(list);
                    adapter = new SortAdapter(getActivity(), list);
                    handler.obtainMessage(GET_DATA_SUCESS_FOR_PROVINCE).sendToTarget();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void ListenerForProvince() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the sorted `list`, which is the same order the adapter
                // displays.
                String province =list.get(position).getName();
                parseDataForProvincesAndCity(result,province);

            }
        });
    }

    /**
     * clickedProvince is committed before parsing, so the next city screen can read it for its
     * title and the final callback can read it. The method walks the province response for the
     * first exact name match and passes that province's "city" array as a string to a new
     * WeatherSideBarActivity. If no name matches, nothing is started.
     */
    private void parseDataForProvincesAndCity(String result,String choseProvince) {
            editor.putString("clickedProvince", choseProvince);
            editor.commit();
        if (TextUtils.isEmpty(result)) {
            Log.d(TAG, "获取数据失败 ");
            //TODO，可以加失败原因+toast提示
            handler.obtainMessage(GET_DATA_FFAIL).sendToTarget();
        } else {
            try {
                //1)构造JsonObject，检查msg是否为success
                JSONObject json = new JSONObject(result);
                //2)遍历JsonObject，获取指定的key对应的JsonArray，遍历输出
                if ("success".equals(json.getString("msg"))) {
                    JSONArray jo = json.getJSONArray("result");
                    for (int i = 0; i < jo.length(); i++) {
                        JSONObject item = jo.getJSONObject(i);
                        final   String itemJson = item.toString();

                        JSONObject provinceObject = new JSONObject(itemJson);

                        String  provinceString = provinceObject.getString("province");

                        //判断返回的省份与所点击的省份相同
                        if(choseProvince.equals(provinceString)){
                            // Throws JSONException if the matched province has no "city" array;
                            // the catch below only prints it.
                            final   String  allCitesString = provinceObject.getJSONArray("city").toString();

                            Log.d(TAG,"点击取该省所有城市数据"+allCitesString);

                            ProvinceListIntent = new Intent(getActivity(),WeatherSideBarActivity.class);
                            ProvinceListIntent.putExtra("AllTheCitiesOfTheProvince", allCitesString);
                            startActivity(ProvinceListIntent);
                            break;
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //传有该省所有城市的字符串，进行解析
    private void parseDataForCityList(String cityListJsonData) {

        list = new ArrayList<User>();

        if (TextUtils.isEmpty(cityListJsonData)) {
            Log.d(TAG, "获取数据失败 ");
            //TODO，可以加失败原因+toast提示
            handler.obtainMessage(GET_DATA_FFAIL).sendToTarget();
        } else {
            try {
                //解析
                JSONArray jo = new JSONArray(cityListJsonData);

                Log.d(TAG, "jo长度 = " + jo.length());
                for (int i = 0; i < jo.length(); i++) {
                    JSONObject item = jo.getJSONObject(i);
                    final   String name = item.getString("city");

                    Log.d(TAG, "取城市" + name);
                    citys = new String[jo.length()];
                    citys[i] = name;
                    Log.d(TAG, "城市city = " + citys[i]);

                    list.add(new User(citys[i]));

                }

                //根据声母排序
                Collections.sort(list);
                adapter = new SortAdapter(getActivity(), list);
                handler.obtainMessage(GET_DATA_SUCESS_FOR_CITY).sendToTarget();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void ListenerForCity() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the name from the sorted list, and the lookup below matches the city by
                // name, not by position.
                String city =list.get(position).getName();
                parseDataForCityAndDistrict(cityListJsonData,city);
            }
        });

    }

    /**
     * clickCity is committed first. The key count of the matched city object picks the path. Two
     * keys (city and district) opens a district screen with that district array. One key (city
     * only) makes the city itself the final choice: for {"city":"Y"}, Y is written as
     * clickDistrict and passed as the second callback argument. Any other key count does nothing.
     * The loop stops at the first name match.
     */
    private void parseDataForCityAndDistrict(String cityListJsonData,String choseCity) {

        editor.putString("clickCity", choseCity);
        editor.commit();

            Log.d(TAG, "所有城市数据" + cityListJsonData);
            Log.d(TAG, "点击的城市" + choseCity);
        if (TextUtils.isEmpty(cityListJsonData)) {
            Log.d(TAG, "获取数据失败 ");
            //TODO，可以加失败原因+toast提示
            handler.obtainMessage(GET_DATA_FFAIL).sendToTarget();
        } else {
            try {
                //1)构造JsonArray
                JSONArray jsonArray = new JSONArray(cityListJsonData);
                Log.d(TAG, "遍历城市jo长度" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    final   String  judCity = jsonObject1.toString();

                    JSONObject jsonObject2 = new JSONObject(judCity);
                    Log.d(TAG, "单个城市数据" + judCity);
                    Log.d(TAG, "获取城市对象长度" + jsonObject2.length());
                    //判断返回的城市与所点击的城市相同
                    if(choseCity.equals(jsonObject2.getString("city"))){
                        //若该市下面有县，则存在市，县两个key值，会有2
                        if (jsonObject2.length()==2){
                            //获取到该市下所有的县
                            final   String  allDistrictString = jsonObject2.getJSONArray("district").toString();

                            Log.d(TAG,"点击取该市所有县城数据"+allDistrictString);

                            if (allDistrictString != null){

                                DistrictListPutIntent = new Intent(getActivity(),WeatherSideBarActivity.class);
                                DistrictListPutIntent.putExtra("AllTheDistrictOfTheProvince", allDistrictString);
                                startActivity(DistrictListPutIntent);
                            }
                        }else if(jsonObject2.length() ==1){
                            //若没有县，直接记录这个市，isThatLocation为0表示非定位地区
                            editor.putString("clickDistrict", choseCity);
                            editor.commit();
                            editor.putInt("isThatLocation", 0);
                            editor.commit();

                            // Reads back the values just committed; commit writes synchronously,
                            // so these are the stored choices from this and earlier screens.
                            String selectedProvince =preferences.getString("clickedProvince",null);
                            String selectedCity =preferences.getString("clickCity",null);
                            String selectedDistrict =preferences.getString("clickDistrict",null);

                            Log.d(TAG, "被选中的省份 = " + selectedProvince);
                            Log.d(TAG, "被选中的城市 = " + selectedCity);
                            Log.d(TAG, "被选中的县城 = " + selectedDistrict);

                            callBackResult(selectedProvince,selectedDistrict);

                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same shape as the city parser, but each element must carry a "district" name.
     */
    private void parseDataForDistrictList(String districtListJsonData) {

        list = new ArrayList<User>();

        if (TextUtils.isEmpty(districtListJsonData)) {
            Log.d(TAG, "获取数据失败 ");
            //TODO，可以加失败原因+toast提示
            handler.obtainMessage(GET_DATA_FFAIL).sendToTarget();
        } else {
            try {
                //解析
                JSONArray jo = new JSONArray(districtListJsonData);

                Log.d(TAG, "jo长度 = " + jo.length());
                for (int i = 0; i < jo.length(); i++) {
                    JSONObject item = jo.getJSONObject(i);
                    final   String name = item.getString("district");

                    Log.d(TAG, "取县城" + name);
                    districtes = new String[jo.length()];
                    districtes[i] = name;
                    Log.d(TAG, "城市city = " + districtes[i]);

                    list.add(new User(districtes[i]));

                }

                //根据声母排序
                Collections.sort(list);
                adapter = new SortAdapter(getActivity(), list);
                handler.obtainMessage(GET_DATA_SUCESS_FOR_DISTRICTES).sendToTarget();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void ListenerForDistrict() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped district is the final choice; it is recorded with isThatLocation 0
                // and then sent to the callback with the stored province.
                String selectedDistrict =list.get(position).getName();
                Log.d(TAG, "县城列表位置 = " + position);
                Log.d(TAG, "县城 = " + list.get(position).getName());

                //记录该县城
                editor.putString("clickDistrict",selectedDistrict);
                editor.commit();
                //记录该地区为非定位地区
                editor.putInt("isThatLocation", 0);
                editor.commit();

                // clickedProvince and clickCity come from the earlier screens' commits, since this
                // screen received only the district array.
                String selectedProvince =preferences.getString("clickedProvince",null);
                String selectedCity =preferences.getString("clickCity",null);
                String selectedDistrect =preferences.getString("clickDistrict",null);
                Log.d(TAG, "被选中的省份 = " + selectedProvince);
                Log.d(TAG, "被选中的城市 = " + selectedCity);
                Log.d(TAG, "被选中的县城 = " + selectedDistrect);
                callBackResult(selectedProvince,selectedDistrect);
            }
        });
    }

    /**
     *
     * 回调主界面，刷新被选中的城市
     * */
    private void callBackResult(String province, String city) {

            // Every completed choice ends here: the location row, a city without districts, or a
            // district row. The second argument is always the finest level chosen, the same value
            // written to clickDistrict, except on the location path, which writes the located
            // city.
            MyApplicationListForDeleteActivity.getInstance().exit(province,city);
    }
}
