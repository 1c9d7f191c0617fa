/*
 * Hosts one fragment at a time in R.id.frament_container, starting with the guard fragment and
 * swapping in the drug search or a recommendation result list from the action bar. A
 * recommendation asks for an illness in a dialog and runs the drug search on the thread pool. It
 * then returns to the UI thread, where it shows a toast for a null or empty result and otherwise
 * opens the result list. Fragments share the health conditions and the current member through the
 * getters and setters, which start as four null strings and a guest member.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.DrugWithIntroductionSearchResultData;
import com.torvonex.medicalpad.app.model.Drug;
import com.torvonex.medicalpad.app.model.GuestMember;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;

import java.util.ArrayList;

/**
 * 家庭医药: hosts the drug guard (shown first), the drug search and the drug recommendation in
 * R.id.frament_container. It keeps the guard's health conditions and the guest's values.
 */
public class HealthyServiceHomeMedicalActivity extends BaseActivity {

    /**
     * Four slots, each null until a fragment fills it; setHealthCondition swaps in a whole array,
     * so its length can differ.
     */
    private String[] healthCondition = new String[4];
    private Member currentMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthyservice_home_medical);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The activity starts with its own guest member rather than GlobalObject's current member,
        // and fragments may replace it through setCurrentMember.
        currentMember = new GuestMember(this);
        // The guard's drug list is static; a new visit starts it empty.
        getSharedPreferences("jiangnan", MODE_PRIVATE).edit().putBoolean("clearDrugList", true).commit();
        // Only on a fresh start, because after recreation the fragment manager restores the
        // container's fragment and a second replace would discard it for a new guard.
        if (savedInstanceState == null) {
            setFragment(HealthyServiceGuardFirstFragment.getInstance(), "index", false);
        }
    }

    /**
     * replace removes whatever the container holds. With addToBackStack, the back key, and the
     * home arrow that calls onBackPressed, bring the previous fragment back. Without it, as for
     * the first guard, back leaves the activity.
     */
    public void setFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frament_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.healthy_service_home_medical_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through the back stack, so it pops a search or result fragment
        // before it closes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_drug_search:
                setFragment(FamilyMedicalProfessorDrugSearchFragment.getInstance(), "drug_search", true);
                return true;
            case R.id.action_drug_recommend:
                // Final so that the button's listener can still read the text after the dialog has
                // closed.
                final EditText illName = new EditText(this);
                illName.setHint("请输入病症，如：感冒");
                new AlertDialog.Builder(this).setTitle("药推荐").setView(illName)
                        .setPositiveButton("推荐", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Trimmed, so input of only spaces counts as empty and is dropped
                                // in recommend.
                                recommend(illName.getText().toString().trim());
                            }
                        }).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drugs for an illness come from the same search, which also matches the indications.
     */
    private void recommend(final String illName) {
        // Empty input stops here with no search and no message.
        if (illName.isEmpty()) {
            return;
        }
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The network search runs off the UI thread; a null result takes the server-error
                // branch below and an empty list takes the not-found branch.
                final ArrayList<Drug> drugs = new DrugWithIntroductionSearchResultData().getData(illName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (drugs == null) {
                            ToastUtil.showToast(HealthyServiceHomeMedicalActivity.this, "服务器异常，请稍候重试");
                        } else if (drugs.isEmpty()) {
                            ToastUtil.showToast(HealthyServiceHomeMedicalActivity.this, "很抱歉，未能找到符合要求的药品");
                        } else {
                            // Each result list goes on the back stack, so back returns to the
                            // fragment that was shown before it.
                            setFragment(FamilyMedicalProfessorDrugRemommendResultListFragment.getInstance(drugs, illName),
                                    "recommend_result", true);
                        }
                    }
                });
            }
        });
    }

    public String[] getHealthCondition() {
        return healthCondition;
    }

    public void setHealthCondition(String[] healthCondition) {
        this.healthCondition = healthCondition;
    }

    public Member getCurrentMember() {
        return currentMember;
    }

    public void setCurrentMember(Member currentMember) {
        this.currentMember = currentMember;
    }
}
