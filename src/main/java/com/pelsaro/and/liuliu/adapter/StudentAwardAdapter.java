/*
 * Binds a list of StudentInfo rows to a list view, one row per student showing the uid and three
 * task cells. getView inflates a row once, caches its four TextViews in a ViewHolder kept as the
 * view's tag, and on every bind rewrites each cell from the matching flag and time pair. Each cell
 * follows the same rule: flag "0" gives a red 未完成, a nonzero flag with time 0 gives a red 待领取, and
 * otherwise the time is shown as a formatted date.
 */
package com.pelsaro.and.liuliu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bean.StudentInfo;
import com.pelsaro.and.liuliu.util.AppUtil;

import java.util.Date;
import java.util.List;

public class StudentAwardAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept as passed, so changes the caller makes to it show up on the next bind.
     */
    private List<StudentInfo> list;

    public StudentAwardAdapter(Context context, List<StudentInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its views
        // looked up once; otherwise the cached holder is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.adapter_student_award, null);
            holder.uidText = view.findViewById(R.id.adapter_student_award_uid);
            holder.douyinText = view.findViewById(R.id.adapter_student_award_douyin);
            holder.ksText = view.findViewById(R.id.adapter_student_award_ks);
            holder.tixianText = view.findViewById(R.id.adapter_student_award_tixian);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String uid = list.get(position).getUid();
        holder.uidText.setText(uid);

        String wd_flag = list.get(position).getWd_flag();
        String dy_flag = list.get(position).getDy_flag();
        String ks_flag = list.get(position).getKs_flag();
        long wdtime = list.get(position).getWdtime();
        long dytime = list.get(position).getDytime();
        long kstime = list.get(position).getKstime();

        // Any flag value other than "0" counts as finished; the time then decides between 待领取 and
        // a date.
        if (wd_flag.equals("0")) {
            holder.tixianText.setText("未完成");
            holder.tixianText.setTextColor(Color.RED);
        } else {
            if (wdtime == 0) {
                holder.tixianText.setText("待领取");
                holder.tixianText.setTextColor(Color.RED);
            } else {
                // Times are stored in seconds and Date takes milliseconds, so 1,600,000,000
                // becomes 1,600,000,000,000 before formatting.
                Date date = new Date(wdtime * 1000L);
                String ts = AppUtil.getTs(date);
                holder.tixianText.setText(ts);
                holder.tixianText.setTextColor(holder.uidText.getTextColors()); // a recycled row may be red
            }
        }

        if (dy_flag.equals("0")) {
            holder.douyinText.setText("未完成");
            holder.douyinText.setTextColor(Color.RED);
        } else {
            if (dytime == 0) {
                holder.douyinText.setText("待领取");
                holder.douyinText.setTextColor(Color.RED);
            } else {
                Date date = new Date(dytime * 1000L);
                String ts = AppUtil.getTs(date);
                holder.douyinText.setText(ts);
                holder.douyinText.setTextColor(holder.uidText.getTextColors()); // a recycled row may be red
            }
        }

        if (ks_flag.equals("0")) {
            holder.ksText.setText("未完成");
            holder.ksText.setTextColor(Color.RED);
        } else {
            if (kstime == 0) {
                holder.ksText.setText("待领取");
                holder.ksText.setTextColor(Color.RED);
            } else {
                Date date = new Date(kstime * 1000L);
                String ts = AppUtil.getTs(date);
                holder.ksText.setText(ts);
                holder.ksText.setTextColor(holder.uidText.getTextColors()); // a recycled row may be red
            }
        }

        return view;
    }

    /**
     * Holds a row's views so rebinding a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView uidText;
        TextView douyinText;
        TextView ksText;
        TextView tixianText;
    }
}
