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
     * Holds the list reference read when the fragment object is created. A later reassignment of
     * GlobalObject.allMember is not seen here.
     */
    private ArrayList<Member> mmembers = GlobalObject.getInstance().allMember;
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
        initEnv();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_information_show, container, false);
        initRes(view);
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
        // This is called from onCreate, so the host must be a BaseActivity whose support action
        // bar already exists, or this throws.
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
        int memberId = (int) detailIntent.getSerializableExtra("Position");
        // Only -1, 0 and 1 are mapped. Any other value keeps the previous text, which is null on
        // first use and then becomes the placeholder below.
        switch (mmembers.get(memberId).marryStatus){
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
        // The order must match R.array.PersonalInformationKey, because the adapter pairs key and
        // value by position and counts items from the key array. More keys than these 16 values
        // throws on bind. A sex of 1 shows 女 and any other value shows 男.
        String[] Member = new String[]{
                TextUtils.isEmpty(mmembers.get(memberId).nickName)==true?"":mmembers.get(memberId).nickName, //昵称
                TextUtils.isEmpty(mmembers.get(memberId).membersname)==true?"":mmembers.get(memberId).membersname,//名称
                TextUtils.isEmpty(mmembers.get(memberId).tel)==true?"":mmembers.get(memberId).tel,//电话
                TextUtils.isEmpty(mmembers.get(memberId).birthday)==true?"":mmembers.get(memberId).birthday,//出生日期
                TextUtils.isEmpty(mmembers.get(memberId).cardid)==true?"":mmembers.get(memberId).cardid,//身份证号码
                Integer.toString(mmembers.get(memberId).height), //身高
                mmembers.get(memberId).bloodType==null?"":mmembers.get(memberId).bloodType.toString(),
                (mmembers.get(memberId).sex==1? "女":"男"),//性别
                marryStatus,
                TextUtils.isEmpty(mmembers.get(memberId).zfamily)==true?"":mmembers.get(memberId).zfamily.toString(),
                TextUtils.isEmpty(mmembers.get(memberId).job)==true?"":mmembers.get(memberId).job,
                TextUtils.isEmpty(mmembers.get(memberId).address)==true?"":mmembers.get(memberId).address,
                TextUtils.isEmpty(mmembers.get(memberId).home)==true?"":mmembers.get(memberId).home,
                TextUtils.isEmpty(mmembers.get(memberId).socialCard)==true?"":mmembers.get(memberId).socialCard,
                TextUtils.isEmpty(mmembers.get(memberId).allergic)==true?"":mmembers.get(memberId).allergic,
                TextUtils.isEmpty(mmembers.get(memberId).history)==true?"":mmembers.get(memberId).history



        };
        currentMemberAfterConvert = Member;
        for(int i = 0;i < currentMemberAfterConvert.length;i++){
            // Null, empty and the literal string "null" all show the placeholder. Height is never
            // empty, so a height of 0 shows as "0".
            if(TextUtils.isEmpty(currentMemberAfterConvert[i]) || currentMemberAfterConvert[i].equals("null")){
                currentMemberAfterConvert[i] = "请完善";
            }
        }
        listtext2(memberId);
    }
    private void listtext2(int number) {
        currentMemberIcon.setImageDrawable(mmembers.get(number).icon);
        PersonalInformationListAdapter mAdapter1 =new PersonalInformationListAdapter();
        mlistView.setAdapter(mAdapter1);
        mlistView.addItemDecoration(new MyRecyclerViewDecoration(getActivity()));
    }
    public class PersonalInformationListAdapter extends RecyclerView.Adapter<PersonalInformationListAdapter.ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_information_list_item,parent,false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mKey.setText(mContactItem[position]);
            holder.mValue.setText(currentMemberAfterConvert[position]);
        }

        @Override
        public int getItemCount() {
            return mContactItem.length;
        }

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
