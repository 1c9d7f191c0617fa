/*
 * Feeds a RecyclerView with news teaser cards built from JSON objects and opens the full article
 * when a card is tapped. onCreateViewHolder inflates a card, and MyViewHolder looks up its views
 * once. onBindViewHolder fills those views from the object at the given position and installs a
 * click listener that starts NewsWebViewActivity. The caller's list is held by reference, so
 * counts and positions follow that list directly.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.NewsWebViewActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRecyclerAdapter extends RecyclerView.Adapter<RecommendRecyclerAdapter.MyViewHolder>{

    private List<JSONObject> mDatas;
    private Activity context;
    private LayoutInflater inflater;

    public RecommendRecyclerAdapter(Activity context, List<JSONObject> mDatas) {
        this.mDatas = mDatas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recommended_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // A missing newsFront or newsDescription throws before any view changes. The broad
            // catch below then leaves the card showing its previous content.
            String url = mDatas.get(position).getString("newsFront");
            String description = mDatas.get(position).getString("newsDescription");

            holder.title.setText(mDatas.get(position).getString("newsHead"));
            Glide.with(context).load(url).into(holder.imageView);
            holder.content.setText(description);
            // The listener captures the bind-time position and reads netUrl, newsHead and id only
            // when tapped, so it uses whatever the list holds at that index at click time. A
            // missing key then only prints the stack trace, and no activity starts.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(NewsWebViewActivity.createIntent(context,
                                mDatas.get(position).getString("netUrl"),
                                mDatas.get(position).getString("newsHead"),
                                mDatas.get(position).getString("id")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the card's four views so binding needs no lookups; linearLayout is the tap target.
     */
    class MyViewHolder extends RecyclerView. ViewHolder {
        private LinearLayout linearLayout;
        private TextView title;
        private TextView content;
        private ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = (LinearLayout) view.findViewById(R.id.recommended_item_linear);
            title = (TextView) view.findViewById(R.id.recommended_item_titleTv);
            content = (TextView) view.findViewById(R.id.recommended_item_textTv);
            imageView = (ImageView) view.findViewById(R.id.recommended_item_image);
        }
    }
}
