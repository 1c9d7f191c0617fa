/*
 * Shows reminder rows built from JSON objects, each with a picture loaded by Glide, a nickname and
 * the reminder text. A regular expression finds the value that follows a fixed prefix in the text
 * and colors just that value red.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HomeRemindAdapter extends BaseRecyclerViewAdapter<JSONObject> {

    private String TAG = "HomeRemindAdapter";
    private Context mContext;
    /**
     * Captures the shortest run of non-whitespace after the literal prefix that is directly
     * followed by a CJK ideograph in U+4E00 to U+9FA5; if "7.8" and then such a character follow
     * the prefix, group 1 is "7.8".
     */
    String regEx = "结果为(\\S+?)[\\u4e00-\\u9fa5]";
    Pattern pattern = Pattern.compile(regEx);
    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);

    public HomeRemindAdapter(Context context) {
        super(context);
        mContext = context;
        Log.i(TAG, "homeremindAdapter");
    }

    public HomeRemindAdapter(Context context, List<JSONObject> items) {
        super(context, items);
        mContext = context;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_remind_layout;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewAdapter.BaseRecyclerViewHolder holder, int position) {
        ImageView imageView = holder.getImageView(R.id.note_image);
        TextView nickName = holder.getTextView(R.id.note_nickName);
        TextView note_content = holder.getTextView(R.id.note_content);

        Log.i(TAG, "onBindView:" + position);
        JSONObject item = getItem(position);
        // A missing key makes getString throw JSONException, which is caught and printed, leaving
        // the row's views as this recycled holder last had them.
        try {
            String name = item.getString("nickname");
            String remindContent = item.getString("remindContent");
            String picture = item.getString("picture");

            nickName.setText(name);
            Glide.with(mContext).load(picture).into(imageView);
            Matcher matcher = pattern.matcher(remindContent);
            if(matcher.find()){
                String value = matcher.group(1);
                // start(1) is the value's index in the whole text, so the span covers exactly the
                // captured value.
                int start = matcher.start(1);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(remindContent);
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted directly after the value would also
                // be red, while text inserted before it would not.
                spannableStringBuilder.setSpan(redSpan,start,start+value.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                note_content.setText(spannableStringBuilder);
            }else {
                note_content.setText(remindContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
