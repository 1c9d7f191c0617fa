package com.torvonex.medicalpad.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torvonex.medicalpad.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The repeat popup's weekday bitmask.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureSelectRemindCyclePopupTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View shownContent() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void storedDaysStartCheckedAndConfirmSendsTheirBitmask() {
        // "1,3" (周一,周三) is what the reminder screen stores before it opens the popup.
        activity.getSharedPreferences("jiangnan", Context.MODE_PRIVATE).edit()
                .putString("cycleWaySetPopup", "1,3").commit();
        final List<String> got = new ArrayList<String>();
        MeasureSelectRemindCyclePopup popup = new MeasureSelectRemindCyclePopup(activity);
        popup.setOnSelectRemindCyclePopupListener(new MeasureSelectRemindCyclePopup.SelectRemindCyclePopupOnClickListener() {
            @Override
            public void obtainMessage(int position, String bitmask) {
                got.add(position + ":" + bitmask);
            }
        });
        popup.showPopup(activity.getWindow().getDecorView());
        View content = shownContent();
        content.findViewById(R.id.cycle_week_6).performClick();
        content.findViewById(R.id.cycle_custom_confirm).performClick();
        content.findViewById(R.id.cycle_week_1).performClick();
        content.findViewById(R.id.cycle_custom_confirm).performClick();
        content.findViewById(R.id.cycle_every_day).performClick();
        content.findViewById(R.id.cycle_only_once).performClick();
        // 周一 + 周三 + 周六 = 1 + 4 + 32; then 周一 unchecked leaves 4 + 32.
        assertEquals("[7:37, 7:36, 8:, 9:]", got.toString());
    }
}
