/*
 * Base RecyclerView holder whose findViewById searches the row's itemView and returns the caller's
 * expected view type.
 */
package com.pelsaro.and.liuliu.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    protected <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }
}
