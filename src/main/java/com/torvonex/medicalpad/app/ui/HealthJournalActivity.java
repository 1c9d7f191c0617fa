/*
 * Shows a health journal screen for one data type and day count. actionStart packs both values
 * into the intent, and onCreate unpacks them and puts a HealthJournalFragment into id_container
 * under the tag "journal". When that fragment reports a tapped row, onFragmentInteraction lays a
 * HealthDetailDataFragment for that row over it. The activity has to implement the fragment's
 * listener interface, because the fragment throws when attached to a host that does not.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.BaseModel;
import com.torvonex.medicalpad.app.model.DataType;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

public class HealthJournalActivity extends BaseActivity implements HealthJournalFragment.OnFragmentInteractionListener{
    public static final String DATA_TYPE = "data_type";
    public static final String CURRENTDAY = "currentDay";
    private DataType dataType;
    private int currentDay;
    private HealthJournalFragment healthJournalFragment;
    private HealthDetailDataFragment healthDetailDataFragment;

    /**
     * The two extras use the same keys that onCreate reads back, and the DataType travels as a
     * Serializable.
     */
    public static void actionStart(Context context, DataType dataType, int currentDay){
        Intent intent = new Intent(context, HealthJournalActivity.class);
        intent.putExtra(DATA_TYPE, dataType);
        intent.putExtra(CURRENTDAY, currentDay);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_journal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("健康日志");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //为Toolbar的Navigation Icon（也就是返回按钮）添加单击事件监听器，
        //当点击后结束Activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dataType = (DataType) getIntent().getSerializableExtra(DATA_TYPE);
        // A missing day count falls back to 7.
        currentDay = getIntent().getIntExtra(CURRENTDAY,7);
        // After recreation the fragment manager has already restored the fragment into
        // id_container, so a new one is only made when none is found. This avoids stacking two
        // journal lists. It is found by its tag, as a detail view may sit above it in the container.
        healthJournalFragment = (HealthJournalFragment) getFragmentManager().findFragmentByTag("journal");
        if(healthJournalFragment == null){
            healthJournalFragment = HealthJournalFragment.newInstance(dataType, currentDay);
            getFragmentManager().beginTransaction().replace(R.id.id_container, healthJournalFragment, "journal").commit();
        }
    }

    /**
     * The journal is hidden rather than replaced, so its views and loaded rows stay in place. The
     * back stack entry lets the back key pop the detail fragment and show the journal again
     * without reloading it.
     */
    @Override
    public void onFragmentInteraction(int position, BaseModel model) {
        healthDetailDataFragment = HealthDetailDataFragment.newInstance(model);
        getFragmentManager().beginTransaction().hide(healthJournalFragment).add(R.id.id_container, healthDetailDataFragment).addToBackStack(null).commit();
    }
}
