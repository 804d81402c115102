/*
 * Backs a message list in which these methods keep at most one system broadcast row, through three
 * synchronized entry points. updateNIMSystemBroadcastMessage replaces that row,
 * appendNewNIMSystemBroadcastMessage adds one message to it and creates the row at the top when it
 * is absent, and refreshNIMSystemBroadCastMessage updates a message inside the row only if the row
 * already exists. Each entry point finds the row by scanning mDatums for the first
 * NIMSystemBroadcastMessage. The nested holder then renders that row with a sender label, the
 * latest message, a time and an unread badge.
 */
package com.pelsaro.and.liuliu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.NIMSystemBroadcastMessageActivity;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.ui.roundimage.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_NIM_SYSTEM_BROADCAST_MSG = 2;
    /**
     * Raw list so rows of other kinds can share it; getItemViewType tells them apart with
     * instanceof.
     */
    private List mDatums;
    /**
     * Used only to inflate rows in onCreateViewHolder.
     */
    private Context context;

    public MsgAdapter(Context context) {
        this.context = context;
        mDatums = new ArrayList();
    }

    public synchronized void updateNIMSystemBroadcastMessage(NIMSystemBroadcastMessage nimSystemBroadcastMessage) {
        // On an empty list a fresh list is made and the message becomes its only row, announced
        // with a full refresh.
        if (mDatums==null||mDatums.isEmpty()){
            mDatums = new ArrayList();
            mDatums.add(0,nimSystemBroadcastMessage);
            notifyDataSetChanged();
            return;
        }
        boolean found = false;
        // Only the first broadcast row is replaced; break ends the scan there, and
        // notifyItemChanged redraws just that position.
        for (int i = 0; i < mDatums.size(); i++) {
            Object obj = mDatums.get(i);
            if (obj instanceof NIMSystemBroadcastMessage) {
                mDatums.set(i, nimSystemBroadcastMessage);
                found = true;
                notifyItemChanged(i);
                break;
            }
        }
        // With no broadcast row yet, the new one goes to index 0 above any other rows; that shifts
        // every position, hence the full refresh.
        if (!found) {
            mDatums.add(0, nimSystemBroadcastMessage);
            notifyDataSetChanged();
        }
    }

    public synchronized void appendNewNIMSystemBroadcastMessage(NIMSystemBroadcastMessage.SystemBroadcastMessage systemBroadcastMessage) {
        // Same shape as the update method, but a new row is built from the single message with
        // generateBy.
        if (mDatums==null||mDatums.isEmpty()){
            mDatums = new ArrayList();
            mDatums.add(0, NIMSystemBroadcastMessage.generateBy(systemBroadcastMessage));
            notifyDataSetChanged();
            return;
        }
        boolean found = false;
        for (int i = 0; i < mDatums.size(); i++) {
            Object obj = mDatums.get(i);
            // The existing row is changed in place, so the list and any holder bound to it see the
            // same object.
            if (obj instanceof NIMSystemBroadcastMessage) {
                ((NIMSystemBroadcastMessage) obj).appendSystemBroadcastMessage(systemBroadcastMessage);
                found = true;
                notifyItemChanged(i);
                break;
            }
        }
        if (!found) {
            mDatums.add(0, NIMSystemBroadcastMessage.generateBy(systemBroadcastMessage));
            notifyDataSetChanged();
        }
    }

    public synchronized void refreshNIMSystemBroadCastMessage(NIMSystemBroadcastMessage.SystemBroadcastMessage systemBroadcastMessage) {
        // Nothing to refresh on an empty list; unlike append, a missing row is not created here.
        if (mDatums==null||mDatums.isEmpty()){
            return;
        }
        for (int i = 0; i < mDatums.size(); i++) {
            Object obj = mDatums.get(i);
            if (obj instanceof NIMSystemBroadcastMessage) {
                ((NIMSystemBroadcastMessage) obj).refreshSystemBroadcastMessage(systemBroadcastMessage);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatums == null ? 0 : mDatums.size();
    }

    /**
     * No bounds check; RecyclerView only asks for positions below getItemCount.
     */
    public Object getItem(int position) {
        return mDatums.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a broadcast row reports TYPE_UNKNOWN.
        if (getItem(position) instanceof NIMSystemBroadcastMessage) {
            return TYPE_NIM_SYSTEM_BROADCAST_MSG;
        } else
            return TYPE_UNKNOWN;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is not consulted: every row gets the broadcast layout, inflated without a
        // parent.
        return new NIMSystemBroadcastMsgViewHolder(View.inflate(context, R.layout.item_nim_system_broadcast_msg, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // bind casts the item, so this path expects the row at position to be a
        // NIMSystemBroadcastMessage.
        if (viewHolder instanceof NIMSystemBroadcastMsgViewHolder) {
            ((NIMSystemBroadcastMsgViewHolder) viewHolder).bind((NIMSystemBroadcastMessage) getItem(position));
        }
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id; RecyclerView reads it only when stable ids are enabled.
        return position;
    }

    public static class NIMSystemBroadcastMsgViewHolder extends BaseViewHolder {
        private RoundedImageView head;
        private TextView name, content, updateTime, unreadCounter;

        public NIMSystemBroadcastMsgViewHolder(View view) {
            super(view);
            head = findViewById(R.id.nim_system_broadcast_msg_icon);
            name = findViewById(R.id.nim_system_broadcast_msg_user);
            content = findViewById(R.id.nim_system_broadcast_msg_content);
            updateTime = findViewById(R.id.nim_system_broadcast_msg_update_time);
            unreadCounter = findViewById(R.id.nim_system_broadcast_msg_unread_counter);
        }

        public void bind(NIMSystemBroadcastMessage nimSystemBroadcastMessage) {
            name.setText("66联盟");
            // Content and time are set only when a last message exists; sendTime is in seconds, so
            // it is scaled to milliseconds.
            NIMSystemBroadcastMessage.SystemBroadcastMessage msg = nimSystemBroadcastMessage.getLastMessage();
            if (msg != null) {
                content.setText(Html.fromHtml(msg.content));
                updateTime.setText(formatTime(msg.sendTime * 1000L));
            }
            int unreadCount = nimSystemBroadcastMessage.getUnReadCounter();
            // INVISIBLE keeps the badge's space so the row layout does not shift; the count text
            // is set either way.
            if (unreadCount == 0) {
                unreadCounter.setVisibility(View.INVISIBLE);
            } else {
                unreadCounter.setVisibility(View.VISIBLE);
            }
            unreadCounter.setText(String.valueOf(unreadCount));
            // The listener closes over the bound message and is replaced on each bind.
            itemView.setOnClickListener(v -> {
                NIMSystemBroadcastMessageActivity.start(v.getContext(), nimSystemBroadcastMessage);
            });
        }

        /**
         * Shows the clock time for a message sent today and a month-day date otherwise, e.g. a
         * message from 09:05 today shows "09:05".
         */
        private String formatTime(long time) {

            Date date = new Date(time);
            Date now = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date); //从后台返回获取的消息日期
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTime(now);  //当前日期
            // Year and day-of-year are both compared, so the same calendar day in an earlier year
            // still counts as another day.
            if (year != calendar.get(Calendar.YEAR) || day != calendar.get(Calendar.DAY_OF_YEAR))
                return new SimpleDateFormat("MM月dd日").format(date);
            else
                return new SimpleDateFormat("HH:mm").format(date);
        }

    }
}
