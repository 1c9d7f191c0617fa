/*
 * Checks that DataFactory.getData returns what createData builds and also hands it, wrapped in a
 * one-element array, to the callback together with the factory's data id. After interrupt() the
 * value is still returned but no longer sent.
 */
package com.torvonex.medicalpad.app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataFactoryTest {

    @Test
    public void getDataHandsTheResultToTheCallbackUntilInterrupted() {
        final Object[][] received = new Object[1][];
        final int[] id = new int[1];
        DataFactory<String> factory = new DataFactory<String>() {
            @Override
            protected String createData(Object... params) {
                return "made:" + params[0];
            }
        };
        // The callback must receive exactly this id, as the assertion after the first call checks.
        factory.setDataId(2097154);
        factory.setDataCallback(new IDataCallback() {
            @Override
            public void onDataReceive(int dataId, Object[] data) {
                id[0] = dataId;
                received[0] = data;
            }
        });

        assertEquals("made:x", factory.getData("x"));
        assertEquals(2097154, id[0]);
        assertArrayEquals(new Object[]{"made:x"}, received[0]);

        // Cleared first, so a null afterwards proves that the interrupted call sent nothing,
        // rather than showing the earlier payload.
        received[0] = null;
        factory.interrupt();
        assertEquals("made:y", factory.getData("y"));
        assertNull(received[0]);
    }
}
