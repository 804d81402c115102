/*
 * Provides a custom dislike dialog for a native express ad, listing the ad's filter words, some
 * with a grid of sub-options. attach builds the dialog and registers it on the ad; onCreate fills
 * the list, and a tap on a row or a sub-option dismisses the dialog and reports the chosen
 * FilterWord to the listener.
 */
package com.pelsaro.and.liuliu.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.pelsaro.and.liuliu.R;

import java.util.List;

/**
 * 负反馈弹出框
 */
public class DislikeDialog extends TTDislikeDialogAbstract implements AdapterView.OnItemClickListener {
	final List<FilterWord> mList;
	private DislikeDialog.OnDislikeItemClick mOnDislikeItemClick;

	/**
	 * Returns early when the context or ad is null or the ad has no filter words, so in those
	 * cases no dialog is built or registered.
	 */
	public static void attach(Context context, TTNativeExpressAd ad, DislikeDialog.OnDislikeItemClick clickListener) {
		if(context == null) {
			return;
		}
		if(ad == null) {
			return;
		}
		List<FilterWord> words = ad.getFilterWords();
		if(words == null || words.isEmpty()) {
			return;
		}
		final DislikeDialog dialog = new DislikeDialog(context, words);
		dialog.setOnDislikeItemClick(clickListener);
		ad.setDislikeDialog(dialog);
	}

	public DislikeDialog(@NonNull Context context, List<FilterWord> mList) {
		super(context);
		this.mList = mList;
	}

	public DislikeDialog setOnDislikeItemClick(DislikeDialog.OnDislikeItemClick onDislikeItemClick) {
		mOnDislikeItemClick = onDislikeItemClick;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same id that getTTDislikeListViewIds reports, inside the layout named by
		// getLayoutId.
		TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
		MyDislikeAdapter adapter = new MyDislikeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(DislikeDialog.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reading the item from the clicked view's own adapter lets one listener serve both the
		// outer list, giving the row's word, and each inner grid, giving the picked option.
		Object item = parent.getAdapter().getItem(position);
		// The dialog closes before the callback, and closes even when the item is not a FilterWord
		// or no listener is set.
		dismiss();
		if(item instanceof FilterWord) {
			if(mOnDislikeItemClick != null) {
				mOnDislikeItemClick.onItemClick((FilterWord) item);
			}
		}
	}

	@Override
	public int[] getTTDislikeListViewIds() {
		return new int[] {R.id.lv_dislike_custom};
	}

	@Override
	public int getLayoutId() {
		return R.layout.dlg_dislike_custom;
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return null;
	}

	/**
	 * Shows each filter word as a plain row, or as a row plus a grid when it has second-level
	 * options; every call inflates a fresh view instead of reusing convertView.
	 */
	class MyDislikeAdapter extends BaseAdapter {
		public static final int TYPE_SINGLE = 1;
		public static final int TYPE_OPTIONS = 2;

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public FilterWord getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if(mList.get(position).hasSecondOptions()) {
				return TYPE_OPTIONS;
			} else {
				return TYPE_SINGLE;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FilterWord word = getItem(position);
			int type = getItemViewType(position);
			if(type == TYPE_SINGLE) {
				convertView = View.inflate(parent.getContext(), R.layout.dlg_dislike_custom_item1, null);
				TextView tv = convertView.findViewById(R.id.dislike_text);
				tv.setText(word.getName());
			} else if(type == TYPE_OPTIONS) {
				convertView = View.inflate(parent.getContext(), R.layout.dlg_dislike_custom_item2, null);

				TextView tv = convertView.findViewById(R.id.dislike_text);
				tv.setText(word.getName());

				GridView gridView = convertView.findViewById(R.id.options);
				// The grid reports clicks to the dialog itself, so picking an option dismisses the
				// dialog and passes that option's word on.
				gridView.setOnItemClickListener(DislikeDialog.this);
				gridView.setAdapter(new BaseAdapter() {
					@Override
					public int getCount() {
						return word.getOptions().size();
					}

					@Override
					public FilterWord getItem(int position) {
						return word.getOptions().get(position);
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						convertView = View.inflate(parent.getContext(), R.layout.dlg_dislike_custom_item2_item, null);
						TextView textView = convertView.findViewById(R.id.option_text);
						FilterWord opt = getItem(position);
						textView.setText(opt.getName());
						return convertView;
					}
				});
			}
			return convertView;
		}

	}

	public interface OnDislikeItemClick {
		void onItemClick(FilterWord word);
	}

}
