package com.torvonex.medicalpad.app.data;

/**
 * Base of the app's data sources. getData runs createData on the calling thread and hands the
 * result to the callback as onDataReceive(dataId, new Object[]{result}). After interrupt() the
 * result is no longer handed on.
 */
public abstract class DataFactory<T> {
    private int dataId;
    private IDataCallback dataCallback;
    private volatile boolean interrupted = false;

    protected abstract T createData(Object... params);

    public T getData(Object... params) {
        T result = createData(params);
        IDataCallback callback = dataCallback;
        if (!interrupted && callback != null) {
            callback.onDataReceive(dataId, new Object[]{result});
        }
        return result;
    }

    public void interrupt() {
        interrupted = true;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public IDataCallback getDataCallback() {
        return dataCallback;
    }

    public void setDataCallback(IDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }
}
