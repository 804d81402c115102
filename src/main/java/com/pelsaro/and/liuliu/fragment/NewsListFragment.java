/*
 * Shows a paged list of hot news with pull-to-refresh and load-more. Each page request goes
 * through requestData, and HttpToolRun parses it, updates the cursor mLast and the mHasNextPage
 * flag, then hands the items to loadNewsList and refreshFeedsAdapter. Refresh resets the cursor to
 * "0", and load-more sends the last cursor the server returned. On activity creation the views are
 * wired, a refresh starts automatically, and startRead resets the stored reading counters.
 */
package com.pelsaro.and.liuliu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.StartActivity;
import com.pelsaro.and.liuliu.activity.common.NewsActivity;
import com.pelsaro.and.liuliu.adapter.NewsListAdapter;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListFragment extends BaseFragment implements OnRefreshLoadMoreListener, NewsListAdapter.OnItemClickedListener {

    private RecyclerView mNewsList;
    private SmartRefreshLayout mRefresher;

    private NewsListAdapter mAdapter;

    /**
     * The paging cursor sent as last. "0" asks for the first page, and each parsed response
     * overwrites it.
     */
    private String mLast = "0";
    /**
     * Cleared when a page comes back with fewer than ten items, which stops further load-more
     * requests.
     */
    private boolean mHasNextPage = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BaseFragment lookups need contentView, and initViews runs later in onActivityCreated.
        this.contentView = view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be wired first so that autoRefresh has a listener to call.
        initViews();
        startRead();
    }

    @SuppressLint("WrongConstant")
    private void initViews() {
        mNewsList = findViewById(R.id.news_list);
        mRefresher = findViewById(R.id.news_refresher);

        mNewsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A view made again (back from the back stack) shows the adapter kept from before.
        mNewsList.setAdapter(mAdapter);
        mNewsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Glide image requests are paused while the list moves and resumed when it is
                    // idle. The activity check skips this once the fragment is detached.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if (getActivity() != null) {
                                Glide.with(getActivity()).resumeRequests();
                            }
                            break;
                        default:
                            if (getActivity() != null) {
                                Glide.with(getActivity()).pauseRequests();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.item_divider));
        mNewsList.addItemDecoration(divider);

        mRefresher.setOnRefreshLoadMoreListener(this);
        mRefresher.setReboundDuration(10);
        // Content is disabled while a refresh or load-more runs, so overlapping requests cannot
        // start from the list itself.
        mRefresher.setDisableContentWhenRefresh(true);
        mRefresher.setDisableContentWhenLoading(true);
        mRefresher.setEnableNestedScroll(true);
        mRefresher.setEnableLoadMore(true);

        // Triggers onRefresh, which loads the first page.
        mRefresher.autoRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // With no further page, the spinner is closed without sending a request.
        if (!mHasNextPage) {
            mRefresher.finishLoadMore(true);
            return;
        }
        requestData(mLast, new HttpToolRun() {
            @Override
            protected void onLoaded(List<NewsInfo> newsInfos) {
                loadNewsList(newsInfos, true);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Resetting the cursor makes the request fetch the first page again.
        mLast = "0";
        requestData(mLast, new HttpToolRun() {
            @Override
            protected void onLoaded(List newsInfos) {
                loadNewsList(newsInfos, false);
            }
        });
    }

    /**
     * Null or empty pages are dropped without touching the adapter; they only end the refresh or
     * load-more.
     */
    private void loadNewsList(List newsInfos, boolean isLoadMore) {
        if (newsInfos != null && !newsInfos.isEmpty()) {
            refreshFeedsAdapter(newsInfos, null, isLoadMore);
        } else {
            mRefresher.finishRefresh(true);
            mRefresher.finishLoadMore(true);
        }
    }

    /**
     * adsList is passed as null by loadNewsList, so only newsInfos decides the early return. The
     * first page with items creates the adapter. Later pages are appended on load-more or replace
     * the list on refresh.
     */
    private void refreshFeedsAdapter(List<NewsInfo> newsInfos, List adsList, boolean isLoadMore) {
        List feedsDatums = new ArrayList();
        if (adsList == null || adsList.isEmpty()) {
            if (newsInfos == null || newsInfos.isEmpty()) {
                return;
            }
        }

        if (newsInfos != null && !newsInfos.isEmpty()) {
            feedsDatums.addAll(newsInfos);
            if (mAdapter == null) {
                mAdapter = new NewsListAdapter(feedsDatums, getActivity());
                mNewsList.setAdapter(mAdapter);
                mAdapter.setOnItemClickedListener(this);
            } else if (isLoadMore) {
                mAdapter.appendDatums(feedsDatums);
                mRefresher.finishLoadMore(true);
            } else {
                mAdapter.refreshDatums(feedsDatums);
                mRefresher.finishRefresh(true);
            }
            // Closes the matching spinner on every path, including the first one that created the
            // adapter.
            if (isLoadMore) {
                mRefresher.finishLoadMore(true);
            } else {
                mRefresher.finishRefresh(true);
            }
        }
    }

    private void requestData(String last, HttpToolRun callback) {
        String url = "";
        // Signed-in users get the query through LoginInfo.getUrl. Otherwise it is appended
        // directly, e.g. last "0" gives "?limit=10&last=0".
        if (LoginInfo.isLogin(getActivity())) {
            url = LoginInfo.getUrl(getActivity(), api("/v4/news/hot"), "limit=10&last=" + last);
        } else {
            url = api("/v4/news/hot") + "?limit=10&last=" + last;
        }
        new HttpGet(url) {
            @Override
            protected void after(String result) {
                // Exceptions thrown while parsing inside if100000 land here as well, so a bad page
                // only closes the spinners through onError.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    callback.if100000(jsonObject);
                } catch (Exception e) {
                    callback.onError();
                }
            }
        }.go();
    }

    /**
     * Every item needs id, title, author and a non-empty thumbnail array. Any missing one throws,
     * and the whole page fails.
     */
    private List<NewsInfo> parseNewsListFromJson(JSONObject jsonObject) throws Exception {
        JSONObject data = jsonObject.getJSONObject("data");
        JSONArray list = data.getJSONArray("list");
        List<NewsInfo> itemList = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject info = list.getJSONObject(i);
            NewsInfo newsInfo = new NewsInfo();
            newsInfo.setId(info.getString("id"));
            newsInfo.setTitle(info.getString("title"));
            newsInfo.setAuthor(info.getString("author"));

            // Only the first thumbnail is kept.
            String url = (String) info.getJSONArray("thumbnail").get(0);

            newsInfo.setImgs(url);
            itemList.add(newsInfo);
        }

        return itemList;
    }

    private void parseLastValue(JSONObject jsonObject) throws Exception {
        JSONObject data = jsonObject.getJSONObject("data");
        mLast = data.getString("last");
    }

    @Override
    public void onItemClicked(NewsInfo item, int position) {
        // Signed-out users are sent to the start screen instead of the article.
        if (LoginInfo.isLogin(getActivity())) {
            if (item == null) {
                return;
            }
            try {
                Intent intent = new Intent(getContext(), NewsActivity.class);
                intent.putExtra("nid", item.getId());
                intent.putExtra("imgUrl", item.getImgs());
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            AppUtil.redirectToActivity(getActivity(), StartActivity.class);
        }
    }

    private abstract class HttpToolRun extends HttpTool.Run {

        @Override
        public void if100000(JSONObject obj) throws Exception {
            List<NewsInfo> newsInfoList = parseNewsListFromJson(obj);
            // With limit=10, a full page of 10 means more may follow. For example, 7 items clears
            // the flag.
            mHasNextPage = newsInfoList != null && newsInfoList.size() > 9;
            // The cursor is updated before onLoaded, so the next load-more asks for the page after
            // this one.
            parseLastValue(obj);
            onLoaded(newsInfoList);
        }

        protected abstract void onLoaded(List<NewsInfo> newsInfoList);

        /**
         * Closes both spinners, because the failed request could have been either a refresh or a
         * load-more.
         */
        protected void onError() {
            mRefresher.finishRefresh(true);
            mRefresher.finishLoadMore(true);
        }
    }

    /**
     * A response to this request resets the stored read count and read progress to 0.
     */
    private void startRead() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/news/start"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject obj) throws Exception {
                SPUtil.setReadNums(getActivity(), 0);
                SPUtil.setReadProgress(getActivity(), 0);
            }
        });
    }
}
