/*
 * Checks the maps that translate local state codes and blood types to the server's values and
 * back. Each code listed must return unchanged after getValue then getKey. A server value the app
 * does not know falls back to a default code, and a local code with no server value maps to null.
 */
package com.torvonex.medicalpad.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetParamsStandardTest {

    /**
     * getValue gives the server value for a local code and getKey turns it back; any code whose
     * value leads back to a different code fails the equality.
     */
    private static void assertRoundTrip(NetParamsStandard.ParamMap<Integer, Integer> map, int... codes) {
        for (int code : codes) {
            assertEquals(code, (int) map.getKey(map.getValue(code)));
        }
    }

    @Test
    public void stateCodesSurviveUploadAndDownload() {
        // Each measurement kind is checked with its own map and state constants; blood sugar is
        // checked with fasting and two hours after a meal only.
        assertRoundTrip(NetParamsStandard.bpStateMap, BP.State.GET_UP_AN_HOUR, BP.State.HALF_AN_HOUR_BEFORE_BEDTIME,
                BP.State.SIT_UP_AFTER_LYING_DOWN, BP.State.TAKING_ANTIHYPERTENSIVE_DRUGS_WITHIN_2_HOURS, BP.State.OTHER);
        assertRoundTrip(NetParamsStandard.bsStateMap, BS.State.LIMOSIS, BS.State.POSTPRANDIAL_2H);
        assertRoundTrip(NetParamsStandard.boStateMap, BO.State.JUST_WOKE_UP, BO.State.BEFORE_SLEEP,
                BO.State.AFTER_SPORT, BO.State.OTHER);
        assertRoundTrip(NetParamsStandard.bfStateMap, BF.State.JUST_WOKE_UP, BF.State.BEFORE_SLEEP, BF.State.OTHER);
        assertRoundTrip(NetParamsStandard.ecgStateMap, ECG.State.AFTER_SPORT, ECG.State.OTHER);
    }

    @Test
    public void unknownValuesFallBack() {
        // A server state the app does not know reads as "other" (blood sugar: fasting).
        assertEquals(BP.State.OTHER, (int) NetParamsStandard.bpStateMap.getKey(99));
        assertEquals(BS.State.LIMOSIS, (int) NetParamsStandard.bsStateMap.getKey(99));
        // -1 falls back just as 99 does, so the fallback does not depend on the unknown value
        // being large or positive.
        assertEquals(ECG.State.OTHER, (int) NetParamsStandard.ecgStateMap.getKey(-1));
        // A local code without a server value has none, which fails the upload.
        assertNull(NetParamsStandard.boStateMap.getValue(7));
        // Blood types as the member list reads them ("AB型" without "型", "其它").
        assertEquals(Member.BloodType.AB, Member.BloodType.valueOf(NetParamsStandard.bloodTypeMap.getKey("AB")));
        // getKey yields the name of a BloodType constant, which valueOf turns into the enum; a
        // name with no matching constant would make valueOf throw IllegalArgumentException.
        assertEquals(Member.BloodType.OTHER, Member.BloodType.valueOf(NetParamsStandard.bloodTypeMap.getKey("其它")));
    }
}
