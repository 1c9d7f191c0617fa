/*
 * Fills a ListView with family members, each row showing an avatar, the nickname with sex label
 * and age, and a selection mark. The row holder is stored as the view tag, so recycled rows skip
 * findViewById. Selection comes from the showImage array passed in; it is kept by reference, so a
 * caller that flips entries and calls notifyDataSetChanged changes which marks show, and it must
 * be at least as long as the member list.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.BitmapUtil;

import java.util.ArrayList;

public class HealthyServiceChooseMemberAdapter extends BaseAdapter {

    /**
     * Stored as given, so changes the caller makes to this list appear after the next refresh.
     */
    public ArrayList<Member> arrayList;
    public Context context;
    public LayoutInflater layoutInflater;
    public boolean[] showImage;

    public HealthyServiceChooseMemberAdapter(Context context, ArrayList<Member> arrayList, boolean[] showImage) {
        super();
        Log.d("constructor", "constructor");
        this.context = context;
        this.arrayList = arrayList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showImage = showImage;
    }

    @Override
    public int getCount() {
        Log.d("getCount", "arrayList.size = " + arrayList.size());
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.d("getItem", "getItem position = " + position);
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        Log.d("getItemId", "getItemId position = " + position);
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        Log.i("getView", "getView");
        if (convertView == null) {
            holder = new Holder();
            // Inflated with a null parent, so the root's layout_ attributes from the XML are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.fragment_family_medical_professor_guard_choosemember_listitem, null);
            holder.textView = (TextView) convertView.findViewById(R.id.healthyService_member_detail);
            holder.imageView = (ImageView) convertView.findViewById(R.id.healthyService__member_icon);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.choose_imageview);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Builds the nickname, then in parentheses the label from getSex, a space, the age and a
        // fixed suffix.
        holder.textView.setText(arrayList.get(position).nickName + " (" + getSex(arrayList, position) + " " + arrayList.get(position).age + "岁)");
        // Members with one fixed nickname get the default drawable instead of their stored icon.
        if (!arrayList.get(position).nickName.equals("游客")) {
            holder.imageView.setImageDrawable(BitmapUtil.getCroppedRoundDrawable(arrayList.get(position).icon, 50));
        } else {
            holder.imageView.setImageResource(R.drawable.launcher_member_icon_default);
        }
        // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not they
        // are selected.
        if (showImage[position]) holder.selectedImage.setVisibility(View.VISIBLE);
        else holder.selectedImage.setVisibility(View.INVISIBLE);
        return convertView;
    }

    public class Holder {
        public TextView textView;
        public ImageView imageView;
        public ImageView selectedImage;
    }

    /**
     * A sex value of 0 gives the first label; every other value, not only 1, gives the second.
     */
    public String getSex(ArrayList<Member> tmparrayList, int pos) {

        String sex = null;
        if (tmparrayList.get(pos).sex == 0) sex = "男";
        else sex = "女";
        return sex;

    }

}
