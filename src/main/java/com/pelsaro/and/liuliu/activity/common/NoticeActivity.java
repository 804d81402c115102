/*
 * Lists notices and system broadcast messages in one adapter with dividers. After the adapter is
 * set, the list is fetched once over HTTP and live broadcasts are appended as they arrive. Items
 * marked read on the broadcast detail screen come back through the shared read observer and
 * refresh their row. Both subscriptions are taken in onCreate and dropped in onDestroy.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.syvalio.api.NIMApi;
import com.syvalio.api.NIMBroadcastMessageCallback;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.NetErrorActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.adapter.MsgAdapter;
import com.pelsaro.and.liuliu.bean.MessageInfo;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.observer.NIMSystemBroadcastMessageReadObserver;
import com.pelsaro.and.liuliu.util.GsonUtil;
import com.pelsaro.and.liuliu.util.HttpTool;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity implements NIMBroadcastMessageCallback{
    private RecyclerView listView;
    private MsgAdapter adapter;
    private List<MessageInfo> list = new ArrayList<>();
    private FrameLayout advertLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        listView = findViewById(R.id.notice_listview);
        advertLayout = findViewById(R.id.notice_advert);
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_divider));
        listView.addItemDecoration(dividerItemDecoration);

        // initAdapter must run before the fetch and the two subscriptions, since their callbacks
        // use adapter; it creates the adapter only once.
        initAdapter();
        initMsgList();
        NIMApi.getInstance(this).observerBroadcastMessageCallback(this);
        // observeForever is not tied to this activity's lifecycle, so the observer is kept in a
        // field for removal in onDestroy.
        NIMSystemBroadcastMessageReadObserver.getInstance().observeForever(mNIMSystemBroadcastMessageReadObserver = new Observer<NIMSystemBroadcastMessage.SystemBroadcastMessage>() {
            @Override
            public void onChanged(NIMSystemBroadcastMessage.SystemBroadcastMessage systemBroadcastMessage) {
                if (adapter != null){
                    adapter.refreshNIMSystemBroadCastMessage(systemBroadcastMessage);
                }
            }
        });
    }

    public void initMsgList() {
        HttpTool.getNIMSystemBroadcastData(this, new HttpTool.HttpCallback<NIMSystemBroadcastMessage>() {
            @Override
            public void onSuccess(NIMSystemBroadcastMessage data) {
                // A response without data or a list leaves the adapter unchanged and shows no
                // error screen.
                if (data == null || data.data == null || data.data.list == null)
                    return;

                adapter.updateNIMSystemBroadcastMessage(data);
            }

            @Override
            public void onError() {
                // A failed request replaces this screen with the network error screen.
                toErrorPage();
            }

            private void toErrorPage() {
                startActivity(new Intent(getActivity(), NetErrorActivity.class));
                finish();
            }
        });
    }
    private void initAdapter(){
        if(adapter == null) {
            adapter = new MsgAdapter(this);
            listView.setAdapter(adapter);
        }
    }

    /**
     * 更新系统广播消息
     */
    @Override
    public void updateBroadcastMessage(BroadcastMessage broadcastMessage) {
        if (broadcastMessage == null) return;
        // Null or empty content is ignored; otherwise it is parsed as one SystemBroadcastMessage
        // JSON object and appended.
        if (TextUtils.isEmpty(broadcastMessage.getContent())) return;

        NIMSystemBroadcastMessage.SystemBroadcastMessage data = GsonUtil.objectFromJson(
                broadcastMessage.getContent(),
                NIMSystemBroadcastMessage.SystemBroadcastMessage.class);

        adapter.appendNewNIMSystemBroadcastMessage(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both removals pair with the registrations in onCreate, so neither singleton keeps this
        // activity registered after it is destroyed.
        NIMSystemBroadcastMessageReadObserver.getInstance().removeObserver(mNIMSystemBroadcastMessageReadObserver);
        NIMApi.getInstance(this).releaseBroadcastMessageCallback(this);
    }

    private Observer<NIMSystemBroadcastMessage.SystemBroadcastMessage> mNIMSystemBroadcastMessageReadObserver;
}
