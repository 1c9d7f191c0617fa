/*
 * Shows the content argument in a centred TextView built in code, with no layout file; the two
 * factories differ only in whether they set that argument.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonex.medicalpad.app.ui.base.BaseFragment;

public class TestFragment extends BaseFragment {

    /**
     * Always attaches a Bundle, so onCreateView can call getArguments() directly.
     */
    public static TestFragment getInstance() {
        TestFragment fragment = new TestFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static TestFragment getInstance(String content) {
        TestFragment fragment = getInstance();
        fragment.getArguments().putString("content", content);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        String text = getArguments().getString("content");
        // With the no-argument getInstance no content is stored, so the fallback text "无内容" is
        // shown.
        if (text == null) {
            text = "无内容";
        }
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
