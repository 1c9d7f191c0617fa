/*
 * Checks MedicalStandard's colour thresholds right at their edges. It covers blood sugar under its
 * fasting and after-meal limits, systolic and diastolic pressure, and oxygen saturation given as a
 * fraction. It also checks the report level for a pressure reading.
 */
package com.torvonex.medicalpad.app.common;

import static com.torvonex.medicalpad.app.common.MedicalStandard.*;
import static org.junit.Assert.assertEquals;

import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedicalStandardTest {

    /**
     * Builds a reading with only the value and the fasting flag set and returns its colour, so
     * each assertion tests a single limit.
     */
    private static int bs(float value, boolean fasting) {
        BS bs = new BS();
        bs.bs = value;
        bs.isEmpty = fasting;
        return getBSColor(bs);
    }

    private static BP bp(int sp, int dp) {
        BP bp = new BP();
        bp.sp = sp;
        bp.dp = dp;
        return bp;
    }

    @Test
    public void bloodSugarColoursAtTheLimits() {
        assertEquals(NORMAL_COLOR, bs(5.0f, true));
        assertEquals(WARNING_COLOR, bs(6.2f, true));
        assertEquals(ERROR_COLOR, bs(7.1f, true));
        // The same 7.1 is an error when fasting but normal after a meal, so the fasting flag
        // selects which set of limits applies.
        assertEquals(NORMAL_COLOR, bs(7.1f, false));
        assertEquals(WARNING_COLOR, bs(9.0f, false));
        assertEquals(ERROR_COLOR, bs(11.2f, false));
        // A low fasting value is a warning too, so the range has a lower edge as well as an upper
        // one.
        assertEquals(WARNING_COLOR, bs(3.5f, true));
    }

    @Test
    public void bloodPressureAndOxygenColoursAndReports() {
        // Systolic 139 is normal and 140 a warning, 85 is a low warning and 180 an error.
        assertEquals(ERROR_COLOR, getSPColor(bp(180, 80)));
        assertEquals(WARNING_COLOR, getSPColor(bp(140, 80)));
        assertEquals(WARNING_COLOR, getSPColor(bp(85, 80)));
        assertEquals(NORMAL_COLOR, getSPColor(bp(139, 80)));
        assertEquals(ERROR_COLOR, getDPColor(bp(120, 110)));
        assertEquals(WARNING_COLOR, getDPColor(bp(120, 90)));
        assertEquals(NORMAL_COLOR, getDPColor(bp(120, 60)));
        // A report of WARNING follows from systolic 150 alone, ERROR from diastolic 115, and a
        // systolic of 0 reads as no measurement.
        assertEquals(WARNING, getSurveyReportNew(bp(150, 80), null));
        assertEquals(ERROR, getSurveyReportNew(bp(120, 115), null));
        assertEquals(NOMEASURE, getSurveyReportNew(bp(0, 80), null));
        BO bo = new BO();
        // Oxygen is stored as a fraction, so 0.97 is 97%; 0.90 is a warning and 0.75 an error.
        bo.bo = 0.97f;
        assertEquals(NORMAL_COLOR, getBOColor(bo));
        bo.bo = 0.90f;
        assertEquals(WARNING_COLOR, getBOColor(bo));
        bo.bo = 0.75f;
        assertEquals(ERROR_COLOR, getBOColor(bo));
    }
}
