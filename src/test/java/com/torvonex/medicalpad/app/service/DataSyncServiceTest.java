/*
 * Checks that opening MainActivity for a logged-in member first uploads readings saved locally
 * with _upload at 0, then brings the server's copy back. Afterwards no row with _upload 0 is left
 * in either table. Each reading is present exactly once, and the ECG's _graph column holds an http
 * address.
 */
package com.torvonex.medicalpad.app.service;

import static com.torvonex.medicalpad.app.HealthTestSupport.*;
import static org.junit.Assert.*;

import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ui.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {

    @Test
    public void unsentReadingsAreUploadedBeforeTheDownloadReplacesThem() {
        login();
        Member dad = member(0);
        MedicalDBHelper db = new MedicalDBHelper(RuntimeEnvironment.getApplication());
        // Saved with 0 for the current member, these are the rows the _upload=? query below looks
        // for.
        db.save(bp(143, 91, System.currentTimeMillis() - HOUR), 0, dad);
        ECG ecg = new ECG();
        ecg.hr = 77;
        ecg.timestamp = System.currentTimeMillis() - HOUR;
        // A raw wave is attached so that the row returned by the server carries an address in
        // _graph instead of the samples, as the LIKE "http%" check requires.
        ecg.setEcgGraphRawList(Arrays.asList(10, -20, 300, -5));
        db.save(ecg, 0, dad);

        Robolectric.buildActivity(MainActivity.class).setup();  // opening the main screen syncs its member
        // settle waits for both the thread pool and the main looper, so the upload and the
        // download have both finished before the rows are counted.
        AppTestSupport.settle();

        for (String table : new String[]{"blood_pressure", "ECG"}) {
            assertEquals(table, 0, count("SELECT * FROM " + table + " WHERE _upload=?", "0"));
        }
        // both came back from the stand-in, the ECG with the address of its uploaded wave
        assertEquals(1, count("SELECT * FROM blood_pressure WHERE User_CardID=? AND SP=? AND DP=?", dad.cardid, "143", "91"));
        assertEquals(1, count("SELECT * FROM ECG WHERE User_CardID=? AND HR=? AND _graph LIKE ?", dad.cardid, "77", "http%"));
    }
}
