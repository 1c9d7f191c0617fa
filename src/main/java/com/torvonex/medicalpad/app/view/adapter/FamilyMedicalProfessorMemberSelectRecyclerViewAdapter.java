/*
 * Lists family members with a round avatar and nickname and marks at most one row as checked.
 * checkPosition holds the marked row and starts at NO_POSITION, so nothing is marked at first;
 * setChecked moves it, and binding shows the check icon only on the row whose position matches it.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.BitmapUtil;

import java.util.List;

public class FamilyMedicalProfessorMemberSelectRecyclerViewAdapter extends BaseRecyclerViewAdapter<Member> {

    private int checkPosition = RecyclerView.NO_POSITION;

    public FamilyMedicalProfessorMemberSelectRecyclerViewAdapter(Context context) {
        super(context);
    }

    public FamilyMedicalProfessorMemberSelectRecyclerViewAdapter(Context context, List<Member> items) {
        super(context, items);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.family_medical_professor_member_select_recyclerview_item;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        holder.getImageView(R.id.family_medical_professor_member_select_recyclerview_item_icon)
                .setImageDrawable(BitmapUtil.getCroppedRoundDrawable(mItems.get(position).icon, 50));
        holder.getTextView(R.id.family_medical_professor_member_select_recyclerview_item_nickname)
                .setText(mItems.get(position).nickName);
        ImageView checkIcon = holder.getImageView(R.id.family_medical_professor_member_select_recyclerview_item_icon_check);
        if (position == checkPosition) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Choosing the already marked position does nothing; any other value, including NO_POSITION to
     * clear the mark, refreshes the whole list when notifyChanged is true.
     */
    public void setChecked(int position, boolean notifyChanged) {
        if (position == checkPosition) {
            return;
        }
        this.checkPosition = position;
        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }
}
