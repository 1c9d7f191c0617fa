/*
 * Builds the home tab and fills it from background loads: weather for the area saved by the
 * weather screen, news items, and a summary of the current member's latest readings. Each load
 * runs on the thread pool and posts its result back through one main-thread Handler. Picking a
 * member in the strip makes that member GlobalObject's current member, after a PIN popup for
 * status 1, and tells MainActivity so it can refresh its pages. Weather and readings reload on
 * every resume, news loads once per created view, and update() reloads the readings.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.LauncherNewsData;
import com.torvonex.medicalpad.app.data.LauncherWeatherData;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.data.prefs.LastMedicalData;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.model.Weather;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.view.CustomHorizontalScrollView;
import com.torvonex.medicalpad.app.view.adapter.RecommendRecyclerAdapter;
import com.torvonex.medicalpad.app.view.adapter.RemindFragmentAdapter;
import com.torvonex.medicalpad.app.view.changeMemberEnterPassWordPopup;
import com.torvonex.medicalpad.app.weather.WeatherUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Home tab: member strip, weather, today's recommendations, the latest readings and the family
 * reminders.
 */
public class HomeFragment extends BaseFragment<MainActivity> implements View.OnClickListener {

    private CustomHorizontalScrollView memberStrip;
    private ImageView weatherIcon;
    private TextView weatherText;
    private TextView lastDataText;
    private RecommendRecyclerAdapter newsAdapter;
    /**
     * Backs the news adapter, and loadNews replaces its contents in place, so the adapter always
     * holds this same list.
     */
    private ArrayList<JSONObject> news = new ArrayList<>();
    /**
     * Created on the main thread, so every runnable posted through it touches views on that
     * thread.
     */
    private Handler handler = new Handler();

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        memberStrip = (CustomHorizontalScrollView) root.findViewById(R.id.home_member_strip);
        weatherIcon = (ImageView) root.findViewById(R.id.home_weather_icon);
        weatherText = (TextView) root.findViewById(R.id.home_weather_text);
        lastDataText = (TextView) root.findViewById(R.id.home_last_data);
        root.findViewById(R.id.home_weather).setOnClickListener(this);
        root.findViewById(R.id.home_news_more).setOnClickListener(this);
        root.findViewById(R.id.home_measure_remind).setOnClickListener(this);

        RecyclerView newsList = (RecyclerView) root.findViewById(R.id.home_news_list);
        newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        newsAdapter = new RecommendRecyclerAdapter(getActivity(), news);
        newsList.setAdapter(newsAdapter);

        ViewPager remindPager = (ViewPager) root.findViewById(R.id.home_remind_pager);
        remindPager.setAdapter(new RemindFragmentAdapter(getActivity()));

        memberStrip.setOnMemberChangedListener(new CustomHorizontalScrollView.OnMemberChangedListener() {
            @Override
            public void onMemberChanged(int i) {
                selectMember(i);
            }
        });
        // With no current member the strip stays empty and no readings are fetched at creation.
        if (GlobalObject.getInstance().currentMember != null) {
            memberStrip.setMemberArray(GlobalObject.getInstance().allMember);
            // The member chosen at login: its readings are downloaded as on a member change.
            ((MainActivity) getActivity()).onMemberChanged(GlobalObject.getInstance().allMember.indexOf(GlobalObject.getInstance().currentMember));
        }
        // Loaded once per created view, unlike weather and readings, which reload in onResume.
        loadNews();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The weather side bar stores the chosen area in prefs "jiangnan" under clickDistrict.
        loadWeather();
        loadLastData();
    }

    @Override
    public void update() {
        // MainActivity may call update() before onCreateView has run, and the null view check
        // keeps loadLastData from running then.
        if (lastDataText != null) {
            loadLastData();
        }
    }

    /**
     * A PIN-locked member (status 1) becomes current only after the right PIN.
     */
    private void selectMember(final int i) {
        // i is the strip's index into allMember, so the strip must list members in the same order
        // as allMember.
        final Member member = GlobalObject.getInstance().allMember.get(i);
        if (member.status == 1) {
            changeMemberEnterPassWordPopup popup = new changeMemberEnterPassWordPopup(getActivity());
            popup.getposition(i);
            popup.EnterPassWordListener(new changeMemberEnterPassWordPopup.EnterPassWordListener() {
                @Override
                public void obtainMessage(boolean passed) {
                    // A failed PIN leaves both the current member and the strip's highlight
                    // unchanged.
                    if (passed) {
                        changeMember(member, i);
                    }
                }
            });
            popup.showPopup(memberStrip);
        } else {
            changeMember(member, i);
        }
    }

    private void changeMember(Member member, int i) {
        // The global member is set first, so onMemberChanged and updateFragments, which refresh
        // the pages, already see the new member.
        GlobalObject.getInstance().currentMember = member;
        memberStrip.setCurrenImageView(i);
        MainActivity activity = (MainActivity) getActivity();
        activity.onMemberChanged(i);
        activity.updateFragments();
    }

    private void loadWeather() {
        SharedPreferences prefs = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        // Null until an area has been chosen; LauncherWeatherData then gets null, and the text
        // below leaves out the city.
        final String city = prefs.getString("clickDistrict", null);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Weather weather = new LauncherWeatherData(city).getData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        weatherIcon.setImageResource(WeatherUtil.getInstance().WeatherIcon(weather.getWeatherTypeText()));
                        // For example, a null city, type text "晴", low 10 and high 20 give "晴
                        // 10~20".
                        weatherText.setText((city == null ? "" : city + " ") + weather.getWeatherTypeText() + " "
                                + weather.getLowTem() + "~" + weather.getHighTem());
                    }
                });
            }
        });
    }

    private void loadNews() {
        // The context is taken before going off-thread, because getActivity() may return null once
        // the fragment is detached.
        final Context context = getActivity();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<JSONObject> list = new LauncherNewsData(context).getData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first item carries code and info; code "0" means the rest are news.
                        if (list != null && list.size() > 0 && "0".equals(list.get(0).optString("code"))) {
                            news.clear();
                            // A list of four items shows items 1 to 3, and a list holding only the
                            // header clears the news. A null list or a code other than "0" leaves
                            // the old news on screen.
                            news.addAll(list.subList(1, list.size()));
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void loadLastData() {
        // With no logged-in member the readings text keeps whatever it showed before.
        if (GlobalObject.getInstance().currentMember == null) {
            return;
        }
        // The application context keeps the background work from holding the activity.
        final Context context = getActivity().getApplicationContext();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MedicalDBHelper helper = new MedicalDBHelper(context);
                // The database query runs, and its helper is closed, before the LastMedicalData
                // prefs are read below.
                helper.queryLastMedicalData(context);
                helper.close();
                final SharedPreferences p = new LastMedicalData(context).getPrefs();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder s = new StringBuilder();
                        // Each section appears only when its timestamp key exists. A missing value
                        // key reads as 0.
                        if (p.contains(LastMedicalData.KEY_LAST_BP_TIMESTAMP)) {
                            s.append("血压 ").append(p.getInt(LastMedicalData.KEY_LAST_BP_SP_VALUE, 0)).append("/")
                                    .append(p.getInt(LastMedicalData.KEY_LAST_BP_DP_VALUE, 0)).append("mmHg\n");
                        }
                        if (p.contains(LastMedicalData.KEY_LAST_ECG_TIMESTAMP)) {
                            s.append("心率 ").append(p.getInt(LastMedicalData.KEY_LAST_ECG_HR_VALUE, 0)).append("BPM\n");
                        }
                        if (p.contains(LastMedicalData.KEY_LAST_BS_TIMESTAMP)) {
                            s.append(p.getBoolean(LastMedicalData.KEY_LAST_BS_ISEMPTY, false) ? "血糖(空腹) " : "血糖(餐后) ")
                                    .append(String.format("%.1f", p.getFloat(LastMedicalData.KEY_LAST_BS_VALUE, 0))).append("mmol/L\n");
                        }
                        if (p.contains(LastMedicalData.KEY_LAST_BO_TIMESTAMP)) {
                            // Stored as a fraction, so 0.97 shows as "血氧 97%".
                            s.append("血氧 ").append(String.format("%.0f", p.getFloat(LastMedicalData.KEY_LAST_BO_VALUE, 0) * 100)).append("%\n");
                        }
                        if (p.contains(LastMedicalData.KEY_LAST_BF_TIMESTAMP)) {
                            // A fat value of 0.215 shows as "21.5%", and a weight of 62.34 shows
                            // as "62.3kg".
                            s.append("体脂 ").append(String.format("%.1f", p.getFloat(LastMedicalData.KEY_LAST_BF_FAT_VALUE, 0) * 100)).append("%\n")
                                    .append("体重 ").append(String.format("%.1f", p.getFloat(LastMedicalData.KEY_LAST_BF_WEIGHT_VALUE, 0))).append("kg");
                        }
                        // trim drops the trailing newline of the last section; with no sections at
                        // all the home_no_data string is shown.
                        lastDataText.setText(s.length() == 0 ? context.getString(R.string.home_no_data) : s.toString().trim());
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its own activity. An area picked on the weather screen is read in
        // onResume after returning.
        switch (v.getId()) {
            case R.id.home_weather:
                startActivity(new Intent(getActivity(), WeatherSideBarActivity.class));
                break;
            case R.id.home_news_more:
                startActivity(new Intent(getActivity(), RecommandActivity.class));
                break;
            case R.id.home_measure_remind:
                startActivity(new Intent(getActivity(), MeasureRemindFirstActivity.class));
                break;
        }
    }
}
