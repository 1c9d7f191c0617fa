/*
 * Renders rows of a measurement Cursor as health journal list items. Each adapter instance is
 * fixed to one DataType when it is constructed. CursorAdapter calls newView only when it has no
 * recycled row to reuse, and it calls bindView for every row shown. newView caches the three
 * TextViews in a ViewHolder tag, and bindView fills them with the value, unit and timestamp that
 * dataType selects.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.DataType;

import java.text.SimpleDateFormat;

/**
 * Data adapter of health journal items.
 */
public class MeasureDataAdapter extends CursorAdapter {
    private static final String TAG = "MeasureDataAdapter";

    /**
     * Set once in the constructor and read on every bind; it decides which columns the cursor must
     * contain.
     */
    private DataType dataType;

    public MeasureDataAdapter(Context context, Cursor c, DataType type) {
        // Flags 0 turn off auto-requery and content observing, so the list only changes when a new
        // cursor is handed to the adapter.
        super(context, c, 0);
        this.dataType = type;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View rootView = LayoutInflater.from(context).inflate(R.layout.health_journal_item, parent, false);
        viewHolder.data = (TextView) rootView.findViewById(R.id.id_value);
        viewHolder.unit = (TextView) rootView.findViewById(R.id.id_unit);
        viewHolder.time = (TextView) rootView.findViewById(R.id.id_time);
        rootView.setTag(viewHolder);
        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The pattern gives minute precision in the device's default time zone; a fresh formatter
        // is built on each bind.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        switch (dataType) {
            case BP_TYPE:
                // Systolic and diastolic are joined with a slash, e.g. SP 120 and DP 80 show as
                // "120/80".
                viewHolder.data.setText(cursor.getInt(cursor.getColumnIndex("SP")) + "/" + cursor.getInt(cursor.getColumnIndex("DP")));
                viewHolder.unit.setText("mmHg");
                viewHolder.time.setText(sdf.format(cursor.getLong(cursor.getColumnIndex("_date"))));
                break;
            case BS_TYPE:
                viewHolder.data.setText(cursor.getFloat(cursor.getColumnIndex("sugar")) + "");
                viewHolder.unit.setText("mmol/L");
                viewHolder.time.setText(sdf.format(cursor.getLong(cursor.getColumnIndex("_date"))));
                break;
            case BF_TYPE:
                // FAT is stored as a fraction, so 0.234 times 100 is 23.4 and shows as "23.4%";
                // the unit label is emptied because the percent sign is part of the value.
                viewHolder.data.setText(String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("FAT")) * 100) + "%");
                viewHolder.unit.setText("");
                viewHolder.time.setText(sdf.format(cursor.getLong(cursor.getColumnIndex("_data"))));
                break;
            case BO_TYPE:
                // OXYGEN is also a fraction but is rounded to a whole percent, so 0.962 gives
                // "96%".
                viewHolder.data.setText(String.format("%.0f", cursor.getFloat(cursor.getColumnIndex("OXYGEN")) * 100) + "%");
                viewHolder.unit.setText("");
                viewHolder.time.setText(sdf.format(cursor.getLong(cursor.getColumnIndex("_data"))));
                break;
            case ECG_TYPE:
                viewHolder.data.setText("" + cursor.getInt(cursor.getColumnIndex("HR")));
                viewHolder.unit.setText("BPM");
                viewHolder.time.setText(sdf.format(cursor.getLong(cursor.getColumnIndex("_date"))));
                break;
            case WEIGHT_TYPE:
                viewHolder.data.setText(String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("WEIGHT"))));
                viewHolder.unit.setText("kg");
                viewHolder.time.setText(sdf.format(cursor.getLong(cursor.getColumnIndex("_data"))));
                break;
        }
        Log.d(TAG, "position = " + cursor.getPosition());
    }

    class ViewHolder {
        TextView data;
        TextView unit;
        TextView time;
    }
}
