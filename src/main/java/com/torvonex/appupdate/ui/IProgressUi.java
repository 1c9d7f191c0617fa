package com.torvonex.appupdate.ui;

/**
 * 用户页面显示进度条的容器
 */

public interface IProgressUi {

    /**
     * 显示进度条
     */
    void show();

    /**
     * 隐藏进度条
     */
    void hide();

    /**
     * 设置进度条取值范围
     */
    IProgressUi setRange(int min, int max);

    /**
     * 设置进度条真实取值范围
     */
    IProgressUi setRangeValue(double min,double max);

    /**
     * 按真实取值换算后调用 {@link #setProgress(int)}, 并返回自身
     */
    IProgressUi setProgressValue(double progress);

    /**
     * 设置进度条当前值
     */
    IProgressUi setProgress(int progress);

    /**
     * 设置进度条当前显示值
     * @param displayValue 用于自定义显示的百分比
     */
    IProgressUi setProgress(int progress,String  displayValue);

    /**
     * 设置进度条真实进度值
     * @param displayValue 用于自定义显示的百分比
     */
    IProgressUi setProgressValue(double progress,String displayValue);

    /**
     * 设置进度是否不确定
     *
     * @param indeterminate true 如果进度不要显示为当前真实的进度值
     */
    IProgressUi setIndeterminate(boolean indeterminate);


    /**
     * 设置进度信息
     */
    IProgressUi setMessage(String message);

    /**
     * 查询进度状态是否不确定
     * @return true 时进度文字不显示
     */
    boolean isIndeterminate();

    /**
     * 查询进度条现在是否显示
     */
    boolean isShow();

    /**
     * 获取当前进度值
     */
    int getProgress();

    /**
     * Returns progress in the real range set by setRangeValue. getProgress instead returns the
     * bar's integer position, and the two can differ after a plain setProgress call.
     */
    double getProgressValue();

    /**
     * 释放与此ProgressUi 关联的控件
     */
    void release();
}
