/*
 * Keeps the given list and answers BaseAdapter's count, item and id from it: a null list counts as
 * empty, and each row's id is its position.
 */
package com.pelsaro.and.liuliu.util;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a fixed list. Subclasses supply getView.
 */
public abstract class ItemAdapter extends BaseAdapter {
    private List<?> list;

    public ItemAdapter(List<?> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
