// Stands in for SmartRefreshLayout's refresh and load-more listener.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
  void onRefresh(RefreshLayout refreshLayout);

  void onLoadMore(RefreshLayout refreshLayout);
}
