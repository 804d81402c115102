/*
 * Underlines a TextView's text and sends each tap on it to the subclass's doClick. The constructor
 * casts the given view, so a view that is not a TextView throws ClassCastException.
 */
package com.pelsaro.and.liuliu.util;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

/**
 * 给TextView加下划线并设置点击事件
 */
public abstract class ClickTextView {

    public ClickTextView(View view) {
        TextView tv = (TextView)view;

        // Replaces all existing paint flags with the underline flag alone rather than adding it to
        // them.
        tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doClick(v);
            }

        });
    }

    public abstract void doClick(View view);
}
