/*
 * Carries the outcome of getting update data: a local file, a stream, or an error message. hasFile
 * and hasStream report which of the first two is set.
 */
package com.torvonex.appupdate.entity;

import java.io.File;
import java.io.InputStream;

public class DataSource {
    public File         file;
    public InputStream  inputStream;
    public String       exMsg;

    public DataSource() {}

    public DataSource(File file, InputStream inputStream, String exMsg) {
        this();
        this.file = file;
        this.inputStream = inputStream;
        this.exMsg = exMsg;
    }

    public boolean hasFile() {
        return file != null;
    }

    public boolean hasStream() {
        return inputStream != null;
    }
}
