/*
 * Supplies a ListView with news teaser rows built from JSON objects, each showing a title, a
 * description and a cover image loaded by Glide. getView reuses a recycled row when one is passed
 * in and reads its cached ViewHolder from the tag. Otherwise it inflates a new row and caches that
 * row's child views. The list given to the constructor is kept as the same reference and backs
 * getCount, getItem and getView.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.RecommendNews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecListAdapter extends BaseAdapter {
    private Fragment fragment;
    private LayoutInflater inflater;
    private ArrayList<RecommendNews> news = null;
    private List<JSONObject> mNews;
    public RecListAdapter(Fragment fragment,List<JSONObject> jsonObjectList) {
        this.fragment = fragment;
        // The fragment must already be attached to an activity here, because the inflater service
        // is looked up through getActivity.
        inflater = (LayoutInflater) fragment
                .getActivity()
                .getSystemService(
                        fragment.getActivity().LAYOUT_INFLATER_SERVICE);
        this.mNews=jsonObjectList;
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public Object getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        JSONObject jsonObject = mNews.get(position);

        View v = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout params on the row's XML root are not
            // applied.
            v = inflater.inflate(R.layout.item_recommended_layout, null);
            holder.linearLayout = (LinearLayout) v.findViewById(R.id.recommended_item_linear);
            holder.title = (TextView) v
                    .findViewById(R.id.recommended_item_titleTv);
            holder.text = (TextView) v
                    .findViewById(R.id.recommended_item_textTv);
            holder.imageView = (ImageView) v
                    .findViewById(R.id.recommended_item_image);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // The description is set first, then the image request, then the title. If a key is
            // missing, getString throws, and the fields after it keep whatever a recycled row
            // showed before.
            holder.text.setText(jsonObject.getString("newsDescription"));
            // Glide.with(fragment) ties the request to the fragment's lifecycle.
            Glide.with(fragment).load(jsonObject.getString("newsFront")).into(holder.imageView);
            holder.title.setText(jsonObject.getString("newsHead"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    class ViewHolder {
        public LinearLayout linearLayout;
        public TextView title;
        public TextView text;
        public ImageView imageView;
    }


}
