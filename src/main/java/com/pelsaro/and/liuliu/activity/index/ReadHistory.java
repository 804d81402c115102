/*
 * Shows the user's read-task history in three tabs: today, yesterday and the day before. Each
 * ViewPager page is built in instantiateItem. It turns its position into a yyyyMMdd date, requests
 * that day's task list, and fills its own ListView when the response arrives. Tab titles come from
 * getPageTitle through setupWithViewPager.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.ItemAdapter;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadHistory extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_read_history);

		ViewPager viewPager = findViewById(R.id.i_read_history_viewpager);
		viewPager.setAdapter(new MyPagerAdapter());
		// With 3 pages and a limit of 2, every page stays alive from any position. Each page's
		// request therefore runs once, when it is first instantiated.
		viewPager.setOffscreenPageLimit(2);// 预加载页面数量
		TabLayout tabLayout = findViewById(R.id.i_read_history_tablayout);
		tabLayout.setupWithViewPager(viewPager);
	}
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 3;
		}
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return "今天";
			}else if (position == 1) {
				return "昨天";
			}else if (position == 2) {
				return "前天";
			}
			// Reached only for a position outside 0..2, which getCount of 3 never produces.
			return "xxx";
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Calendar todayCal = Calendar.getInstance();
			// Steps back position days from now; adding to DAY_OF_YEAR rolls over month and year
			// ends. Position 2 is two days ago.
			todayCal.add(Calendar.DAY_OF_YEAR, -position);
			// Formatted in the device's default time zone as eight digits, which is the form the
			// request's date parameter takes.
			final String date = new SimpleDateFormat("yyyyMMdd").format(todayCal.getTime());

			View view = getLayoutInflater().inflate(R.layout.i_read_history_tab, null);
			final ListView lv = view.findViewById(R.id.i_read_history_tab_listview);
			String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_user_date_task"), "date=" + date);
			HttpTool.get(getActivity(), url, new HttpTool.Run() {
				@Override
				public void if100000(JSONObject json) throws Exception {
					JSONArray data = json.getJSONArray("data");

					List<Item> list = new ArrayList<Item>();
					for (int i=0; i<data.length(); i++) {
						JSONObject j = data.getJSONObject(i);
						list.add(new Item(
								j.getString("title"),
								j.getString("url"),
								j.getDouble("money")
						));
					}
					// The adapter is set only inside the success callback, so the list stays empty
					// until then and stays empty on failure.
					lv.setAdapter(new ItemAdapter(list) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = getLayoutInflater().inflate(R.layout.i_read_history_tab_item, parent, false);
							}
							// The line below scales money by 10000 and rounds it with Math.rint,
							// which rounds halves to even, before the cast. For example, 0.0025
							// shows as 25.
							Item item = (Item) getItem(position);
							((TextView)convertView.findViewById(R.id.i_read_history_tab_item_tv_money)).setText("积分：" + (int) Math.rint(item.money * 10000));
							((TextView)convertView.findViewById(R.id.i_read_history_tab_item_tv_title)).setText("阅读文章：" + item.title);
							return convertView;
						}
					});
				}
			});

			// The inflated view is also returned as the page key, which is what the identity test
			// in isViewFromObject expects.
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}
		/**
		 * One history row: title, url and the money value from the response.
		 */
		private class Item {
			String title;
			String url;
			double money;
			Item(String title, String url, double money) {
				this.title = title;
				this.url = url;
				this.money = money;
			}
		}
	}
}
