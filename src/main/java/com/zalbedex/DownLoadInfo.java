/*
 * Holds one download's URL, target file path, the byte offset to resume from and the remote
 * length, and is Serializable so DownLoadTask can pass it to DownLoadService as an extra. The
 * constructor settles the final path first, then creates the parent directories and sets the
 * resume offset from the size of any file already at that path.
 */
package com.zalbedex;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;

class DownLoadInfo implements Serializable {
    private boolean autoName = false;
    private String url;
    private String filePath;
    private long startDownloadIndex;
    private long contentLength;

    /**
     *
     * @param url
     *            地址
     * @param filePath
     *            绝对路径
     * @param autoName
     *            是否自动命名
     */
    public DownLoadInfo(String url, String filePath, boolean autoName) {
        this.url = url;
        this.filePath = filePath != null ? filePath
                : Environment.getExternalStorageDirectory().getAbsolutePath(
                        ) + File.separator + "sample" + File.separator + "downloads"
                        + File.separator + url.substring(url.lastIndexOf('/') + 1);
        this.autoName = autoName;
        // With autoName, only the directory of the resolved path is kept and the file name is
        // replaced by that same last URL segment.
        if (autoName) {
            this.filePath = new File(this.filePath).getParent() + File.separator + url
                    .substring(url.lastIndexOf('/') + 1);
        }
        // Runs last because it reads the file at the final filePath.
        initStartLength();
    }

    public DownLoadInfo(String url, String apkPath) {
        this(url, apkPath, false);
    }

    public DownLoadInfo(String url) {
        this(url, null);
    }

    private void initStartLength() {
        File file = new File(filePath);
        // Parent directories are created here so the download can later open the file for writing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // File.length is 0 for a missing file, so a fresh target starts at offset 0.
        setStartDownloadIndex(file.length());
    }

    @Override
    public String toString() {
        return "DownLoadInfo : [url = " + url + "  filePath = " + filePath
                + "  startDownloadIndex = " + startDownloadIndex + "  contentLength = "
                + contentLength;
    }

    public long getStartDownloadIndex() {
        return startDownloadIndex;
    }

    public void setStartDownloadIndex(long startDownloadIndex) {
        this.startDownloadIndex = startDownloadIndex;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
