/*
 * Lists the individual messages of a broadcast conversation, newest first. The constructor holds
 * the caller's list itself, and appendNewNIMSystemBroadcastMessage inserts at the top. Each holder
 * binds a title, HTML content, an optional action button, the send time and a read or unread
 * color. Clicks on the extra view go to the adapter-level OnAdapterItemClickListener, which the
 * holder reads at click time.
 */
package com.pelsaro.and.liuliu.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.ui.roundimage.RoundedImageView;
import com.pelsaro.and.liuliu.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NIMSystemBroadcastMessageAdapter extends RecyclerView.Adapter<NIMSystemBroadcastMessageAdapter.NIMBroadcastMessageDetailViewHolder> {


    private List<NIMSystemBroadcastMessage.SystemBroadcastMessage> mDatums;
    /**
     * Read through the getter inside each click, so a listener set after binding still receives
     * clicks.
     */
    private OnAdapterItemClickListener<NIMSystemBroadcastMessage.SystemBroadcastMessage> mOnAdapterItemClickListener;

    public NIMSystemBroadcastMessageAdapter(List<NIMSystemBroadcastMessage.SystemBroadcastMessage> list) {
        // The list is not copied: later changes here and in the caller's list affect each other.
        mDatums = list;
    }

    public OnAdapterItemClickListener<NIMSystemBroadcastMessage.SystemBroadcastMessage> getOnAdapterItemClickListener() {
        return mOnAdapterItemClickListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener<NIMSystemBroadcastMessage.SystemBroadcastMessage> onAdapterItemClickListener) {
        mOnAdapterItemClickListener = onAdapterItemClickListener;
    }

    public void appendNewNIMSystemBroadcastMessage(NIMSystemBroadcastMessage.SystemBroadcastMessage systemBroadcastMessage) {
        // A null message is ignored rather than stored, so bind never receives one from this path.
        if (systemBroadcastMessage == null) {
            return;
        }
        if (mDatums == null) {
            mDatums = new ArrayList<>();
        }
        // Index 0 keeps the newest first; every position shifts, so the whole list is refreshed.
        mDatums.add(0, systemBroadcastMessage);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NIMBroadcastMessageDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the holder sets its own layout params.
        return new NIMBroadcastMessageDetailViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_nim_system_broadcast_message_detail, null));
    }

    @Override
    public void onBindViewHolder(@NonNull NIMBroadcastMessageDetailViewHolder holder, int position) {
        holder.bind(mDatums.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatums == null ? 0 : mDatums.size();
    }

    /**
     * Non-static so the click handler can reach the adapter's listener.
     */
    public class NIMBroadcastMessageDetailViewHolder extends BaseViewHolder {
        private RoundedImageView head;
        private TextView title, content, stepInto, updateTime;
        private View extra;

        public NIMBroadcastMessageDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            // A row inflated without a parent has no layout params; MATCH_PARENT width stretches
            // it across the list.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            head = findViewById(R.id.nim_system_broadcast_msg_detail_icon);
            title = findViewById(R.id.nim_system_broadcast_msg_detail_title);
            content = findViewById(R.id.nim_system_broadcast_msg_detail_content);
            stepInto = findViewById(R.id.nim_system_broadcast_msg_detail_stepinto);
            updateTime = findViewById(R.id.nim_system_broadcast_msg_detail_update_time);
            extra = findViewById(R.id.nim_system_broadcast_msg_detail_extra);
        }

        public void bind(NIMSystemBroadcastMessage.SystemBroadcastMessage systemBroadcastMessage) {
            title.setText(systemBroadcastMessage.title);
            content.setText(Html.fromHtml(systemBroadcastMessage.content));

            //此消息无链接状态
            if (TextUtils.isEmpty(systemBroadcastMessage.btnTxt) || TextUtils.isEmpty(systemBroadcastMessage.landing)) {
                stepInto.setVisibility(View.GONE);
            } else {
                //此消息有链接状态
                stepInto.setText(systemBroadcastMessage.btnTxt);
                stepInto.setVisibility(View.VISIBLE);
            }
            // sendTime is in seconds, and zero means no time; INVISIBLE keeps the slot's space.
            if (systemBroadcastMessage.sendTime != 0) {
                updateTime.setVisibility(View.VISIBLE);
                updateTime.setText(AppUtil.getTs(new Date(systemBroadcastMessage.sendTime * 1000L)));
            } else {
                updateTime.setVisibility(View.INVISIBLE);
            }
            // opened == 1 marks a read message, drawn gray; any other value gets the darker unread
            // color.
            if (systemBroadcastMessage.opened == 1) {
                title.setTextColor(Color.parseColor("#999999"));
                content.setTextColor(Color.parseColor("#999999"));
            } else {
                title.setTextColor(Color.parseColor("#333333"));
                content.setTextColor(Color.parseColor("#333333"));
            }
            // The listener receives the whole row view rather than the clicked extra view.
            extra.setOnClickListener(v -> {
                if (NIMSystemBroadcastMessageAdapter.this.getOnAdapterItemClickListener() != null) {
                    NIMSystemBroadcastMessageAdapter.this.getOnAdapterItemClickListener().onAdapterItemClicked(itemView, systemBroadcastMessage);
                }
            });
        }
    }

}
