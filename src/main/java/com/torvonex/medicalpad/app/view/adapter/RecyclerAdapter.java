/*
 * Shows selectable family members in a RecyclerView, each as a nickname under a circular avatar,
 * and reports avatar taps to a listener. The constructor stores the context both per instance and
 * in a static field that ViewHolder reads while sizing its margins. Because of this, an adapter
 * must be constructed before any ViewHolder is created. onBindViewHolder resets the avatar to the
 * default icon and loads iconUrl through Glide when it is non-empty. It routes taps to
 * mOnItemClickListener when one is set.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.view.MyCircleImageView;
import com.torvonex.medicalpad.app.view.ScreenUnitConversionUtil;

import java.util.ArrayList;

/**
 * 成员选择RecyclerView的适配器
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>
{

	/**
	 * Static, so it holds the context of the most recently constructed adapter and is shared by
	 * every ViewHolder.
	 */
	private static Context STcontext;

	private static final String TAG = "RecyclerAdapter";
	private static final boolean DEBUG = true;

    private ArrayList<Member> mData;
	private Context  mcontext;

    public RecyclerAdapter(Context context , ArrayList<Member> mData)
    {
        this.mData = mData;
        mcontext=context;
		STcontext=context;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view , int position);
    }

    /**
     * Read at click time, so a listener set after binding still receives taps; while it is null,
     * taps are ignored.
     */
    public OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent , int i)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_select_item , parent , false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder , final int position)
    {

        holder.tvViewHolder.setText(mData.get(position).nickName);
        // The default icon is set before any Glide request so that members without an iconUrl show
        // it, even in a recycled holder.
        holder.circleImageView.setImageResource(R.drawable.launcher_member_icon_default);
        if (!mData.get(position).iconUrl.isEmpty()){
                     Glide.with(mcontext).load(mData.get(position).iconUrl)
                 .into(holder.circleImageView);
        }
        // 给每个item中的控件设置点击事件
        holder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                if (mOnItemClickListener != null)
                {
                    // The position passed is the one captured when this holder was bound.
                    mOnItemClickListener.onItemClick(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView tvViewHolder;
		public MyCircleImageView circleImageView;
		public LinearLayout llViewHolder;
        public LinearLayout imageLayout;

		/**
		 * 总间距
		 */
		private int totalSpace;

        public ViewHolder(View view)
        {
            super(view);
            tvViewHolder = (TextView)view.findViewById(R.id.teach_item_name);
                        circleImageView=(MyCircleImageView)view.findViewById(R.id.member_select_show);
                       imageLayout= (LinearLayout)view.findViewById(R.id.image_layout);
                        // Margins are only adjusted once a positive screen width is known;
                        // otherwise the XML layout params stay in place.
                        if (GlobalObject.getInstance().screenWidth>0) {
							// The width left after a 210 dp reserve is split into side margins of
							// one eighth each. For example, if the screen is 1080 px and 210 dp
							// converts to 630 px, totalSpace is 450 and integer division gives
							// each side 56 px.
							totalSpace=GlobalObject.getInstance().screenWidth- ScreenUnitConversionUtil.dip2px(STcontext,210);
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							// The top margin of 10 and bottom margin of 0 are raw pixels, not
							// converted from dp.
							lp.setMargins(totalSpace/8, 10, totalSpace/8, 0);
                            imageLayout.setLayoutParams(lp);
							if (DEBUG){
								Log.d(TAG,"屏幕宽度="+GlobalObject.getInstance().screenWidth+"px"
										+"\n转换后="+ScreenUnitConversionUtil.px2dip(STcontext,GlobalObject.getInstance().screenWidth)+"dp");
							}
                        }
            circleImageView.isThis=true;
                        circleImageView.setBorderWidth(3);
                        circleImageView.setBorderColor(Color.WHITE);
                        // The cast requires the item layout's root to be a LinearLayout.
                        llViewHolder = (LinearLayout)view;
                        llViewHolder.setOnClickListener(this);
        }


		@Override
        public void onClick(View v)
        {
        }
    }
}
