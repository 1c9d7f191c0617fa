/*
 * Lists member reminders in a RecyclerView, each row showing an avatar, a nickname and the
 * reminder text with its measured value in red. onBindViewHolder reads one JSON object per
 * position and uses rePlace to replace the text before the first digit with the member name. It
 * then rounds the first decimal number and colors the value that follows the result phrase. The
 * isClickable flag, fixed at construction, decides whether rows show an arrow and open
 * MemberRemindActivity for their memberId. The Pattern, Matcher and span fields are shared by all
 * binds.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.MemberRemindActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RemindRecyclerAdapter extends RecyclerView.Adapter<RemindRecyclerAdapter.MyViewHolder> {

    private String TAG = "RemindRecyclerAdapter";
    private List<JSONObject> mDatas;
    private Activity context;
    private LayoutInflater inflater;
    private boolean isClickable = false;
    /**
     * Group 1 is the shortest run of non-whitespace after the literal prefix that is followed by a
     * CJK ideograph in the range U+4E00 to U+9FA5. For example, the prefix followed by "7.80" and
     * then an ideograph captures "7.80".
     */
    String regEx = "结果为(\\S+?)[\\u4e00-\\u9fa5]";
    /**
     * Needs digits, a dot and more digits, so whole numbers such as 120 are left alone.
     */
    String decimalRegEx = "\\d{1,}\\.\\d{1,}";
    Pattern pattern = Pattern.compile(regEx);
    /**
     * This one span instance is reused for every row's builder.
     */
    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
    Matcher matcher = null;
    Pattern decimalPattern = Pattern.compile(decimalRegEx);


    public RemindRecyclerAdapter(Activity context, List<JSONObject> mDatas, boolean isClickable) {
        this.isClickable = isClickable;
        this.mDatas = mDatas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_remind_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * 绑定数据到view中
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            String url = null;
            String name = null;
            String content = null;

            if (!isClickable) {
                // The arrow is only ever hidden; since the flag is fixed per adapter, all rows
                // agree.
                holder.arrowImage.setVisibility(View.GONE);
            }
            url = mDatas.get(position).getString("picture");
            content = mDatas.get(position).getString("remindContent");
            holder.nickname.setText(mDatas.get(position).getString("membersname"));
            // Kept on the holder so the click listener reads the id of the row currently bound,
            // not the id from when the holder was created.
            holder.memberId = mDatas.get(position).getString("memberId");

            // The default icon is requested first. It is replaced only when picture is non-empty
            // and is not the literal text "null", which getString returns for a JSON null.
            Glide.with(context).load(R.drawable.launcher_member_icon_default).into(holder.imageView);
            if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
                Glide.with(context).load(url).into(holder.imageView);
            }
            if (isClickable) {
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, holder.memberId);
                        context.startActivity(MemberRemindActivity.createIntent(context, holder.memberId));
                    }
                });
            }
            // Any text before the first digit is swapped for membersname, so the sentence shown
            // starts with the member's current name.
            content = rePlace(content, mDatas.get(position).getString("membersname"));

            // The first decimal is rounded to two places, e.g. 5.678 becomes "5.68"; later ones
            // stay as they are.
            matcher = decimalPattern.matcher(content);
            if (matcher.find()) {
                String numberStr = String.format("%1$.2f", Float.valueOf(matcher.group()));
                Log.i(TAG, "numberStr=" + numberStr);
                content = matcher.replaceFirst(numberStr);
            }
            matcher = pattern.matcher(content);
            if (matcher.find()) {
                String data = matcher.group(1);
                // start is the index of the captured value, so the span covers exactly the value.
                // With EXCLUSIVE_INCLUSIVE, text inserted right after the value would also be
                // colored.
                int start = matcher.start(1);
                SpannableStringBuilder builder = new SpannableStringBuilder(content);

                builder.setSpan(redSpan, start, start + data.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                holder.content.setText(builder);

            } else {
                holder.content.setText(content);
            }

        } catch (Exception e) {
            // Any failure, such as a missing key, is only printed, and the views not yet set keep
            // what the previous binding gave them.
            e.printStackTrace();
        }
    }

    /**
     * Replaces everything before the first digit with replaceStr, unless that prefix already
     * equals it. For example, ("ab12", "cd") gives "cd12". Returns str unchanged when it has no
     * digit.
     */
    public String rePlace(String str, String replaceStr) {
        String resultString = str;
        String regex = "[0-9]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            // find stops at the first digit, so indexOf of that digit returns the same index, and
            // end is the length of the prefix.
            int end = str.indexOf(matcher.group());

            // substring(0, end) is empty when str starts with a digit, so a non-empty replaceStr
            // is then put in front, e.g. ("12", "cd") gives "cd12".
            if (!replaceStr.equals(str.substring(0, end))) {
                String subStr = str.substring(end, str.length());
                resultString = replaceStr + subStr;
            }
        } else {
            resultString = str;
        }
        return resultString;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Starts empty and is overwritten on each bind.
         */
        private String memberId = "";
        private TextView nickname;
        private ImageView imageView;
        private LinearLayout layout;
        private ImageView arrowImage;
        private TextView content;


        public MyViewHolder(final View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.item_remind_layout);
            nickname = (TextView) view.findViewById(R.id.note_nickName);
            content = (TextView) view.findViewById(R.id.note_content);
            imageView = (ImageView) view.findViewById(R.id.note_image);
            arrowImage = (ImageView) view.findViewById(R.id.remind_arrow);

        }
    }

}
