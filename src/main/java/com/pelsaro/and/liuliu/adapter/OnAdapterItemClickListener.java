/*
 * Callback for a row click that hands back the clicked view and its item.
 */
package com.pelsaro.and.liuliu.adapter;

import android.view.View;

public interface OnAdapterItemClickListener<T> {
    void onAdapterItemClicked(View view, T item);
}
