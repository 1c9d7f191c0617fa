package com.torvonex.medicalpad.app.weather;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open levels of the weather area picker, so that the final choice closes them all.
 */
public class MyApplicationListForDeleteActivity {
    private static MyApplicationListForDeleteActivity instance = new MyApplicationListForDeleteActivity();
    private List<Activity> activityList = new LinkedList<Activity>();

    private MyApplicationListForDeleteActivity() {
    }

    public static MyApplicationListForDeleteActivity getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every level. The lowest one still open (the one the caller started) returns
     * RESULT_OK with the extras "province" and "city", which reach the caller's onActivityResult.
     */
    public void exit(String province, String city) {
        Intent data = new Intent();
        data.putExtra("province", province);
        data.putExtra("city", city);
        boolean resultSet = false;
        for (Activity activity : activityList) {
            if (!resultSet && !activity.isFinishing()) {
                activity.setResult(Activity.RESULT_OK, data);
                resultSet = true;
            }
            activity.finish();
        }
        activityList.clear();
    }
}
