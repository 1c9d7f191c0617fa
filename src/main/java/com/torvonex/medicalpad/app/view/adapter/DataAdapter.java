/*
 * Shows measurements of one health data kind in a list grouped under sticky month headers. The
 * DataType given at construction chooses both how each row's value is formatted and which caption
 * every header shows, and each item is cast to the model class that belongs to that type. Every
 * mutator changes the list and then calls notifyDataSetChanged, so all rows rebind. Headers come
 * from getHeaderId, which groups items by the calendar month of their measure time.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.BaseModel;
import com.torvonex.medicalpad.app.model.DataType;
import com.torvonex.medicalpad.app.model.ECG;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class DataAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter {

    /**
     * Fixed for the adapter's life; the list must hold only the model class the bind switch
     * expects for it, or the casts there throw ClassCastException.
     */
    private DataType dataType;
    private List<BaseModel> dataList = new ArrayList<>();

    public DataAdapter(DataType dataType) {
        // With stable ids on, RecyclerView takes ids from getItemId.
        setHasStableIds(true);
        this.dataType = dataType;
    }

    public void add(BaseModel model) {
        dataList.add(model);
        notifyDataSetChanged();
    }

    /**
     * Shifts later items up by one; location must be from 0 to the current size, or ArrayList
     * throws IndexOutOfBoundsException.
     */
    public void add(int location, BaseModel model) {
        dataList.add(location, model);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends BaseModel> collection) {
        dataList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Wraps the varargs array as a list and defers to the collection overload.
     */
    public void addAll(BaseModel... items) {
        addAll(Arrays.asList(items));
    }

    /**
     * Removes the first element equal to the argument; if none matches, the list is unchanged but
     * the rows are still refreshed.
     */
    public void remove(BaseModel object) {
        dataList.remove(object);
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public BaseModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.health_journal_item, parent, false);
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; the child
        // views are looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView data_value = (TextView) holder.itemView.findViewById(R.id.id_value);
        TextView data_time = (TextView) holder.itemView.findViewById(R.id.id_time);

        // Set before the switch, so the time shows even for a type that has no case.
        data_time.setText(getItem(position).getStringTime());

        switch (dataType)
        {
            case BP_TYPE:
                // Joins the two BP fields with a slash: sp 120 and dp 80 give "120/80".
                data_value.setText(((BP)getItem(position)).sp +"/"+ ((BP)getItem(position)).dp);
                break;
            case ECG_TYPE:
                data_value.setText(String.valueOf(((ECG)getItem(position)).hr));
                break;
            case BF_TYPE:
                // Scales the fraction to a percent with one decimal: fat 0.253 gives "25.3%".
                // String.format uses the default locale, so the decimal mark can differ.
                data_value.setText(String.format("%.1f",((BF)getItem(position)).fat * 100) +"%");
                break;
            case BO_TYPE:
                // Scaled by 100 and rounded to a whole number without a sign: bo 0.97 gives "97",
                // with the percent unit shown only in the header caption.
                data_value.setText(String.format("%.0f",((BO)getItem(position)).bo * 100));
                break;
            case BS_TYPE:
                // One decimal place: bs 5.64 gives "5.6".
                data_value.setText(String.format("%.1f",((BS)getItem(position)).bs));
                break;
            case WEIGHT_TYPE:
                // The weight value is read from the BF model, so a weight list must hold BF items.
                data_value.setText(String.valueOf(((BF)getItem(position)).weight));
                break;
            default:
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it belongs to the slot and stays the same whatever
        // item fills that slot.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getItem(position).getMeasureMills());
        // Calendar.MONTH is 0–11, so year * 12 + month differs for every month of every year.
        // Items measured in the same month of the same year share an id, and so share one header.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The caption depends only on the adapter's type, while the month label comes from the
        // item at the given position.
        TextView type = (TextView) holder.itemView.findViewById(R.id.data_type_text);
        TextView date = (TextView) holder.itemView.findViewById(R.id.data_time_unit);

        // Builds a four-digit year and two-digit month with literal characters between them; a new
        // formatter is made on every header bind.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");
        date.setText(df.format(getItem(position).getMeasureMills()));

        switch (dataType)
        {
            case BP_TYPE:
                type.setText("血压(mmHg)");
                break;
            case ECG_TYPE:
                type.setText("心电(BPM)");
                break;
            case BF_TYPE:
                type.setText("体脂");
                break;
            case BO_TYPE:
                type.setText("血氧(%)");
                break;
            case BS_TYPE:
                type.setText("血糖(mmol/L)");
                break;
            case WEIGHT_TYPE:
                type.setText("体重(kg)");
                break;
            default:
                break;
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private int getRandomColor() {
        SecureRandom rgen = new SecureRandom();
        return Color.HSVToColor(150, new float[]{
                rgen.nextInt(359), 1, 1
        });
    }
}
