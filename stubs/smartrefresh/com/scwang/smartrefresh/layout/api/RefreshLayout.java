// Stands in for SmartRefreshLayout's layout interface handed to the listener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
  RefreshLayout finishRefresh(boolean success);

  RefreshLayout finishLoadMore(boolean success);
}
