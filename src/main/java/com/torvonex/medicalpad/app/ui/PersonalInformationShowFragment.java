/*
 * Shows one member's profile as a single-column list of label/value rows. The member is picked
 * from GlobalObject's allMember list by the "Position" extra of the hosting activity's Intent.
 * Arrayhandle turns that member's fields into display strings, replacing blanks and the text
 * "null" with "请完善". showMemberList then sets the avatar and attaches the adapter, which pairs
 * entry i of the PersonalInformationKey string array with entry i of the converted values, so both
 * must stay in the same order. The action bar Up button closes the activity.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.view.CircleImageView;
import com.torvonex.medicalpad.app.view.MyRecyclerViewDecoration;

import java.util.ArrayList;

public class PersonalInformationShowFragment extends BaseFragment<PersonalInformationShowActivity>{
    /**
     * Reference taken when the fragment instance is constructed; rows are built from this list and
     * are not reloaded later.
     */
    private ArrayList<Member> mmembers = GlobalObject.getInstance().allMember;
    /**
     * Sixteen display values, indexed the same way as the PersonalInformationKey labels.
     */
    private String[] currentMemberAfterConvert;
    private RecyclerView mlistView;
    private String marryStatus;
    private CircleImageView currentMemberIcon;
    private String[] mContactItem;
    private Intent detailIntent;
    private static final String TAG = "PersonalInformationShowFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so it only configures the host's action bar. The host must
        // be a BaseActivity with a support action bar.
        initEnv();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_information_show, container, false);
        initRes(view);
        // Must follow initRes, because showMemberList uses mlistView and currentMemberIcon.
        Arrayhandle();
        return view;
    }
    private void initRes(View view){
        mlistView = (RecyclerView) view.findViewById(R.id.personal_information_list);
        //设置成员头像的ＩＤ
        currentMemberIcon = (CircleImageView) view.findViewById(R.id.currenMember_icon);
        mlistView.setLayoutManager(new GridLayoutManager(getActivity(), 1));//单列网格布局
    }
    private void initEnv() {
        //标题加载
        setHasOptionsMenu(true);
        ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("成员信息");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the whole activity rather than popping a fragment.
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void Arrayhandle() {
        mContactItem=getResources().getStringArray(R.array.PersonalInformationKey);
        detailIntent = this.getActivity().getIntent();
        //传过来的成员在列表中的位置
        int position = (int) detailIntent.getSerializableExtra("Position");
        // Values other than -1, 0 and 1 leave marryStatus unchanged. On the first run it is still
        // null, and the blank check below turns that into "请完善".
        switch (mmembers.get(position).marryStatus){
            case -1:
                marryStatus = "请完善";
                break;
            case 0:
                marryStatus = "未婚";
                break;
            case 1:
                marryStatus = "已婚";
                break;
        }
        // Text fields go through TextUtils.isEmpty, which maps both null and "" to "". Height
        // always becomes a number string, so a height of 0 shows as "0", not "请完善". sex 1 gives
        // "女"; any other value, including 0, gives "男".
        currentMemberAfterConvert = new String[]{
                TextUtils.isEmpty(mmembers.get(position).nickName)==true?"":mmembers.get(position).nickName, //昵称
                TextUtils.isEmpty(mmembers.get(position).membersname)==true?"":mmembers.get(position).membersname,//名称
                TextUtils.isEmpty(mmembers.get(position).tel)==true?"":mmembers.get(position).tel,//电话
                TextUtils.isEmpty(mmembers.get(position).birthday)==true?"":mmembers.get(position).birthday,//出生日期
                TextUtils.isEmpty(mmembers.get(position).cardid)==true?"":mmembers.get(position).cardid,//身份证号码
                Integer.toString(mmembers.get(position).height), //身高
                mmembers.get(position).bloodType==null?"":mmembers.get(position).bloodType.toString(),
                (mmembers.get(position).sex==1? "女":"男"),//性别
                marryStatus,
                TextUtils.isEmpty(mmembers.get(position).zfamily)==true?"":mmembers.get(position).zfamily.toString(),
                TextUtils.isEmpty(mmembers.get(position).job)==true?"":mmembers.get(position).job,
                TextUtils.isEmpty(mmembers.get(position).address)==true?"":mmembers.get(position).address,
                TextUtils.isEmpty(mmembers.get(position).home)==true?"":mmembers.get(position).home,
                TextUtils.isEmpty(mmembers.get(position).socialCard)==true?"":mmembers.get(position).socialCard,
                TextUtils.isEmpty(mmembers.get(position).allergic)==true?"":mmembers.get(position).allergic,
                TextUtils.isEmpty(mmembers.get(position).history)==true?"":mmembers.get(position).history



        };
        // A second pass catches empty strings and the literal text "null"; for example, a tel of
        // "null" is shown as "请完善".
        for(int i = 0;i < currentMemberAfterConvert.length;i++){
            if(TextUtils.isEmpty(currentMemberAfterConvert[i]) || currentMemberAfterConvert[i].equals("null")){
                currentMemberAfterConvert[i] = "请完善";
            }
        }
        showMemberList(position);
    }
    private void showMemberList(int position) {
        // The avatar comes from the member's in-memory icon drawable; no URL is loaded here.
        currentMemberIcon.setImageDrawable(mmembers.get(position).icon);
        PersonalInformationListAdapter mAdapter1 =new PersonalInformationListAdapter();
        mlistView.setAdapter(mAdapter1);
        // Runs once per onCreateView on a freshly inflated RecyclerView, so divider decorations do
        // not pile up on one list.
        mlistView.addItemDecoration(new MyRecyclerViewDecoration(getActivity()));
    }
    /**
     * A non-static inner class, so it reads the fragment's mContactItem and
     * currentMemberAfterConvert directly.
     */
    public class PersonalInformationListAdapter extends RecyclerView.Adapter<PersonalInformationListAdapter.ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_information_list_item,parent,false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Row i shows label i beside value i; for example, row 2 pairs the third label with
            // tel.
            holder.mKey.setText(mContactItem[position]);
            holder.mValue.setText(currentMemberAfterConvert[position]);
        }

        @Override
        public int getItemCount() {
            // The row count follows the labels. The label array must therefore have no more than
            // the 16 values built above, or binding would index past currentMemberAfterConvert.
            return mContactItem.length;
        }

        /**
         * Holds a row's key and value TextViews, found once, so binding needs no lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView mKey;
            TextView mValue;

            public ViewHolder(View itemView) {
                super(itemView);
                mKey = (TextView) itemView.findViewById(R.id.personal_item_key);
                mValue = (TextView) itemView.findViewById(R.id.personal_item_value);
            }

        }
    }
}
