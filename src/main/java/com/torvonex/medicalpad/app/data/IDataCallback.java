package com.torvonex.medicalpad.app.data;

/**
 * Receives what a DataFactory produced, tagged with the factory's data id.
 */
public interface IDataCallback {
    void onDataReceive(int id, Object[] data);
}
