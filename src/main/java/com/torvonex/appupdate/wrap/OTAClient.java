/*
 * Runs a one-off update check without the service and reacts to the result. An available update
 * opens the given OTAActivity subclass with the UpdateInfo as an extra. No update or a failed
 * check shows a toast unless the check is silent. A single Toast is kept across checks.
 */
package com.torvonex.appupdate.wrap;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torvonex.appupdate.UpdateClient;
import com.torvonex.appupdate.call.Call;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.task.NetowrkSniffingTask;
import com.torvonex.appupdate.task.TaskCallback;

/**
 * 实现快速自动检查升级功能
 * 静默检查时不提示升级信息
 * 非静默检查时，未发现新版本或检查失败会用Toast提示已是最新版本
 * 如从服务器发现有新的升级信息，转入OTAActivity对其进行显示
 */

public class OTAClient {
    private Context context;
    /**
     * Created on the first toast and then only retargeted with setText, so repeated checks reuse
     * one toast instead of queueing several.
     */
    private Toast toast;

    public OTAClient(Context context) {
        this.context=context;
    }
    /**
     * Unless isSilence, both "no update" (null result or hasUpdate false) and a failed check show
     * the same already-latest toast. Only an available update opens activityClass.
     */
    public void autoCheck(String url,String content,Class<? extends OTAActivity> activityClass, NetowrkSniffingTask.IUpdateInfoParse parser, boolean isSilence){
        // A new client per call, so settings never carry over between checks.
        UpdateClient testClient=new UpdateClient();
        testClient.setSniffngUrl(url);
        testClient.setSniffngContent(content);
        testClient.setSniffngInfoParse(parser);
        Call <UpdateInfo> sniffingCall=testClient.sniffingCall();
        sniffingCall.execute(new TaskCallback<UpdateInfo>() {
            @Override
            public void onTaskSuccess(Call<UpdateInfo> call, UpdateInfo result) throws Exception {
                if(result != null && result.hasUpdate){
                    Intent intent = new Intent(context,activityClass);
                    // The key equals OTAActivity.KEY_UPDATEINFO, which subclasses can read in
                    // parseIntent.
                    intent.putExtra("updateinfo",result);
                    // Needed because context may be a non-activity context, such as an application
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else{
                    if(!isSilence){
                        // Any exception from creating or showing the toast is swallowed so it does
                        // not escape the callback.
                        try{
                            if(toast==null){
                                toast=Toast.makeText(context.getApplicationContext(), "当前已是最新版本",Toast.LENGTH_SHORT);
                            }else{
                                toast.setText("当前已是最新版本");
                            }
                            toast.show();
                        }catch(Exception e){
                        }
                    }
                }
            }

            @Override
            public void onTaskFail(Call<UpdateInfo> call, Exception e) {
                if(!isSilence) {
                    try {
                        if (toast == null) {
                            toast = Toast.makeText(context.getApplicationContext(), "当前已是最新版本", Toast.LENGTH_SHORT);
                        } else {
                            toast.setText("当前已是最新版本");
                        }
                        toast.show();
                    } catch (Exception err) {
                    }
                }
            }
        });
    }

}
