/*
 * Shows a full-screen popup with a multi-choice list of health conditions and confirm and cancel
 * buttons. setCheckItem builds the list (two or four options) and pre-checks rows. Confirm copies
 * the checked labels into a four-slot array, hands it to the listener set through
 * getHealthConditionPopupListener, and then closes the popup. Cancel only closes it.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torvonex.medicalpad.app.R;

public class HealthConditionGetPopupWindow  implements View.OnClickListener{
    private String TAG = "NumberPickerPopupWindow";//调试专用
    private Context mContext;//上下文内容
    public PopupWindow mPopupWindow;//相当与一个dialog
    private Button buttonNegative, buttonPisitive;
    /**
     * Labels shown in the list, rebuilt by setCheckItem; row positions match the slots in
     * healthConditionGet.
     */
    private String[] HealthStatus;
    /**
     * Four slots, one per possible option: slot i holds the label of row i when it is checked,
     * else null. This array is what the listener receives.
     */
    private String[] healthConditionGet;
    private ListView HealthConditionList;
    private HealthConditionOnClickListener healthConditionOnClickListener;
    private boolean isMan;
    public HealthConditionGetPopupWindow(Context context) {

        mContext = context;

        // 初始化mPopupWindow
        mPopupWindow = new PopupWindow(context);

        //点击外部可消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景，点击PopupWindow外部，PopupWindow消失
        mPopupWindow.setTouchable(true); // 设置PopupWindow可触摸
        mPopupWindow.setFocusable(true);//pup全屏 不然不能监听返回键
        mPopupWindow.setOutsideTouchable(true);//设置外部取消可用
        mPopupWindow.setAnimationStyle(R.style.LeftToRight);//动画类
        //Inflate view from resource
        mPopupWindow.setContentView(initViews());

        //点击内容区域时取消焦点并关闭
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The content view fills the screen, so a touch on it that the buttons do not take
                // (the area around the dialog) closes the popup; returning true consumes the
                // touch.
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
                return true;
            }
        });
        //设置居于头部和底部之间, 既全屏高.
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.botton_negative_health:
                dismiss();
                break;
            case R.id.botton_positive_health:
                // The array is filled before the listener call and the window closes after it, so
                // the listener reads the current selection.
                setHealthCondition();
                // The listener must have been set with getHealthConditionPopupListener before
                // confirm is tapped.
                healthConditionOnClickListener.obtainMessage(healthConditionGet);
                dismiss();

                break;
            default:
                break;

        }

    }

    public View initViews(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.popwindow_drug_guard_to_get_health_dialog, null);
        buttonNegative = (Button)view.findViewById(R.id.botton_negative_health);
        buttonPisitive = (Button)view.findViewById(R.id.botton_positive_health);
        HealthConditionList=(ListView)view.findViewById(R.id.listview_healthy_get);
        buttonNegative.setOnClickListener(this);
        buttonPisitive.setOnClickListener(this);
        initHealthConditionGet();


        return view;

    }

    public void getHealthConditionPopupListener(HealthConditionOnClickListener healthConditionOnClickListener){
        this.healthConditionOnClickListener = healthConditionOnClickListener;
    }

    public void dismiss(){
        mPopupWindow.dismiss();
    }

    /**
     * Width and height are MATCH_PARENT, so the popup covers the window; the anchor only supplies
     * the window to attach to.
     */
    public void showPopup(View anchor){
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

    }

    private void initHealthConditionGet(){
        //选项的值
        healthConditionGet = new String[]{null,null,null,null};
    }
    /**
     * Must run before showPopup, because the list has no adapter until here. checkItem has the
     * same layout as the array the listener gets: a non-null entry at i checks row i, so a
     * previous result can be passed back in. For example, with isMan false and {label0, null,
     * label2, null}, rows 0 and 2 start checked.
     */
    public void setCheckItem(String[] checkItem,boolean isMan){
        this.isMan=isMan;
        if (this.isMan){

            HealthStatus=new String[]{"肝功能不全","肾功能不全"};

        }else
            HealthStatus=new String[]{"肝功能不全","肾功能不全","妊娠期","哺乳期"};
//初始化选项值
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_multiple_choice, HealthStatus);
        HealthConditionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        HealthConditionList.setAdapter(mAdapter);

        for (int i=0;i<checkItem.length;i++){
            if (checkItem[i]!=null)
                HealthConditionList.setItemChecked(i,true);
        }
    }

    private void setHealthCondition(){
        // The array is created once in initViews and reused, so each listed position is written:
        // its option when checked, null when not.
        for (int i=0;i<HealthStatus.length;i++){
            if (HealthConditionList.isItemChecked(i)){
                healthConditionGet[i]=HealthStatus[i];
            } else {
                healthConditionGet[i]=null;
            }
        }
    }
    /**
     * Receives the four-slot array when confirm is tapped.
     */
    public interface HealthConditionOnClickListener{
        abstract public void obtainMessage(String[] healthcondition);
    }

}
