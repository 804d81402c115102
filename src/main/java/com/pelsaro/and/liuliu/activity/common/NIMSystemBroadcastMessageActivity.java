/*
 * Shows a vertical list of system broadcast messages passed in through start() and appends those
 * that arrive live while the screen exists. onCreate registers the activity as the broadcast
 * callback and onDestroy releases it. A tap on an unread item sends a read request and, on success
 * or failure, marks the item read and posts it to the shared read observer so other screens can
 * update their copy. Every tap then reports the click and opens a task screen chosen by the item's
 * landing code.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.syvalio.api.NIMApi;
import com.syvalio.api.NIMBroadcastMessageCallback;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.adapter.NIMSystemBroadcastMessageAdapter;
import com.pelsaro.and.liuliu.adapter.OnAdapterItemClickListener;
import com.pelsaro.and.liuliu.bean.BaseData;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.observer.NIMSystemBroadcastMessageReadObserver;
import com.pelsaro.and.liuliu.util.Api;
import com.pelsaro.and.liuliu.util.GsonUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

public class NIMSystemBroadcastMessageActivity extends BaseActivity implements NIMBroadcastMessageCallback, OnAdapterItemClickListener<NIMSystemBroadcastMessage.SystemBroadcastMessage> {

    private RecyclerView mMsgList;

    private NIMSystemBroadcastMessageAdapter nimSystemBroadcastMessageAdapter;

    /**
     * Stores the message under "data", the key onCreate reads back with getSerializableExtra.
     */
    public static void start(Context context, NIMSystemBroadcastMessage nimSystemBroadcastMessage) {
        Intent intent = new Intent(context, NIMSystemBroadcastMessageActivity.class);
        intent.putExtra("data", nimSystemBroadcastMessage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nim_system_braodcast_msg);

        mMsgList = findViewById(R.id.nim_broadcast_msg);
        mMsgList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        NIMSystemBroadcastMessage message = (NIMSystemBroadcastMessage) getIntent().getSerializableExtra("data");
        // With no extra or no data, the adapter is still built with null, so the click listener
        // and later live appends always have an adapter.
        if (message != null && message.hasData()) {
            nimSystemBroadcastMessageAdapter = new NIMSystemBroadcastMessageAdapter(message.data.list);
            mMsgList.setAdapter(nimSystemBroadcastMessageAdapter);
        } else {
            nimSystemBroadcastMessageAdapter = new NIMSystemBroadcastMessageAdapter(null);
            mMsgList.setAdapter(nimSystemBroadcastMessageAdapter);
        }

        nimSystemBroadcastMessageAdapter.setOnAdapterItemClickListener(this);
        // Registered only after the adapter exists, because updateBroadcastMessage uses it without
        // a null check.
        NIMApi.getInstance(this).observerBroadcastMessageCallback(this);
    }

    @Override
    public void updateBroadcastMessage(BroadcastMessage broadcastMessage) {
        if (broadcastMessage == null) return;
        // Null or empty content is dropped; otherwise the content is parsed as one
        // SystemBroadcastMessage JSON object and added to the list.
        if (TextUtils.isEmpty(broadcastMessage.getContent())) return;

        NIMSystemBroadcastMessage.SystemBroadcastMessage data = GsonUtil.objectFromJson(
                broadcastMessage.getContent(),
                NIMSystemBroadcastMessage.SystemBroadcastMessage.class);

        nimSystemBroadcastMessageAdapter.appendNewNIMSystemBroadcastMessage(data);
    }

    @Override
    public void onAdapterItemClicked(View view, final NIMSystemBroadcastMessage.SystemBroadcastMessage data) {
        // 标记已读
        if (data.opened == 0) {
            // Only unread items (opened == 0) send the read request; the clicked view's context is
            // cast to Activity.
            Api.getApi((Activity) view.getContext());
            // The message key joins id and send time with a dash, e.g. messageId 42 and sendTime
            // 1700 give "messageId=42-1700"; the click report uses the same form.
            HttpTool.markNIMSystemBroadcastMessageRead(LoginInfo.getUrl(((Activity) view.getContext()), Api.url("/v4/user/read_site_message"), "messageId=" + data.messageId + "-" + data.sendTime), new HttpTool.HttpCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData response) {
                    // Only code 10000 counts as success; any other code goes to onError, which
                    // marks the item read the same way, so the local read state does not wait on
                    // the server.
                    if (response.code == 10000) {
                        data.opened = 1;
                        NIMSystemBroadcastMessageReadObserver.getInstance().postValue(data);
                    } else {
                        onError();
                    }
                }

                @Override
                public void onError() {
                    data.opened = 1;
                    NIMSystemBroadcastMessageReadObserver.getInstance().postValue(data);
                }
            });
        }

        // 上报点击
        HttpTool.markClickNIMSystemBroadcastMessage(LoginInfo.getUrl(getActivity(), api("/v4/user/click_landing_site_message"), "messageId=" + data.messageId + "-" + data.sendTime));
        // 按类别跳转
        switch (data.landing) {
            // Codes "1", "9" and "11" open the same task screen; an unlisted code opens nothing,
            // although the click has already been reported.
            case "1":// 微信任务
            case "9":
            case "11":
                startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                break;
            case "2": // 抖音任务
                startActivity(new Intent(getActivity(), DouyinIndexActivity.class));
                break;
            case "3": // 图书项目
                startActivity(new Intent(getActivity(), BookIndex.class));
                break;
            case "4": // 快手任务
                startActivity(new Intent(getActivity(), FastIndexActivity.class));
                break;
            case "7": // 拼多多任务
                startActivity(new Intent(getActivity(), PddIndex.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the callback registered in onCreate so live broadcasts stop reaching this
        // activity.
        NIMApi.getInstance(this).releaseBroadcastMessageCallback(this);
    }

}
