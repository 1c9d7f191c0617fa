/*
 * Checks that TestActivity, started by an explicit component intent as an outside tool would start
 * it, shows the blood pressure and blood oxygen saved for a member known only by a card id. The
 * readings are written first through MedicalDBHelper. The activity is then built with Robolectric,
 * and its value labels are read once background work has settled.
 */
package com.torvonex.medicalpad.app.ui;

import static com.torvonex.medicalpad.app.HealthTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.model.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsTheIndicatorsOfItsFixedMember() {
        Member fixed = new Member(RuntimeEnvironment.getApplication());
        // The readings are stored against this card id alone, so the labels can only fill if the
        // activity looks up the same id.
        fixed.cardid = "000000200001010000";
        MedicalDBHelper db = new MedicalDBHelper(RuntimeEnvironment.getApplication());
        db.save(bp(125, 82, System.currentTimeMillis() - 3 * DAY), fixed);
        // Blood oxygen is saved as a fraction; 0.95 must come out as the label 95%.
        db.save(bo(0.95f, System.currentTimeMillis() - 3 * DAY), fixed);

        // Nothing in the app starts it: adb's `am start -n` or an IDE does, which needs it exported.
        Intent start = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), TestActivity.class));
        // resolveActivity reads the manifest entry, so this holds only if the activity is marked
        // exported there.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0).activityInfo.exported);
        TestActivity a = Robolectric.buildActivity(TestActivity.class, start).setup().get();
        AppTestSupport.settle();
        assertEquals("125/82mmHg", ((TextView) a.findViewById(R.id.id_bp_value)).getText().toString());
        assertEquals("95%", ((TextView) a.findViewById(R.id.id_bo_value)).getText().toString());
    }
}
