/*
 * Lists the family members' nicknames and opens a member's details by list position; the other
 * buttons open their own activities. update() rebuilds the list from GlobalObject's allMember when
 * the view is built and whenever MainActivity refreshes its pages. Logging out sets a flag for
 * LoginActivity, clears the login flag and the member list, and starts LoginActivity in a fresh
 * task.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.prefs.AppConfig;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;

/**
 * My-family tab: the family's members, member PIN settings, collected news, help and feedback,
 * the update check and logging out.
 */
public class MyFamilyFragment extends BaseFragment<MainActivity> implements View.OnClickListener {

    /**
     * Null until onCreateView, which is why update() checks it first.
     */
    private ArrayAdapter<String> memberAdapter;

    public MyFamilyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_family, container, false);
        ListView memberList = (ListView) root.findViewById(R.id.family_member_list);
        // The platform's one-line row, with each item being a member's nickName.
        memberAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PersonalInformationShowFragment reads the member's index in allMember.
                Intent intent = new Intent(getActivity(), PersonalInformationShowActivity.class);
                // The position equals the member's index in allMember because update() adds
                // members in list order.
                intent.putExtra("Position", position);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.family_pin_settings).setOnClickListener(this);
        root.findViewById(R.id.family_collection).setOnClickListener(this);
        root.findViewById(R.id.family_help).setOnClickListener(this);
        root.findViewById(R.id.family_update).setOnClickListener(this);
        root.findViewById(R.id.family_logout).setOnClickListener(this);
        // Fills the list right away, since MainActivity's refresh may have run before this view
        // existed.
        update();
        return root;
    }

    @Override
    public void update() {
        if (memberAdapter == null || GlobalObject.getInstance().allMember == null) {
            return;
        }
        // Clearing before re-adding keeps repeated updates from listing a name twice.
        memberAdapter.clear();
        for (Member member : GlobalObject.getInstance().allMember) {
            memberAdapter.add(member.nickName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_pin_settings:
                startActivity(new Intent(getActivity(), PWCSettingPassWordActivity.class));
                break;
            case R.id.family_collection:
                startActivity(new Intent(getActivity(), InformationCollectionActivity.class));
                break;
            case R.id.family_help:
                // The same host shows HelpAndFeedbackFragment when "help" is set.
                startActivity(new Intent(getActivity(), InformationCollectionActivity.class).putExtra("help", true));
                break;
            case R.id.family_update:
                startActivity(new Intent(getActivity(), OTAActivityNew.class));
                break;
            case R.id.family_logout:
                // LoginActivity then skips the silent login once.
                new AppConfig(getActivity()).getPrefs().edit()
                        .putBoolean(AppConfig.QUIT_LOGIN_TO_ENABLE_AUTO_LOGIN, true).commit();
                GlobalObject.getInstance().isLogin = false;
                // A failed member fetch keeps the members held, so this family's go with the logout.
                GlobalObject.getInstance().allMember.clear();
                startActivity(new Intent(getActivity(), LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                getActivity().finish();
                break;
        }
    }
}
