// Stands in for SmartRefreshLayout 1.x: a frame that runs refresh / load-more through its listener, without animation.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
  private OnRefreshLoadMoreListener listener;
  private boolean refreshing, loading, enableLoadMore = true;
  private boolean disableWhenRefresh, disableWhenLoading;

  public SmartRefreshLayout(Context context) {
    super(context);
  }

  public SmartRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
    this.listener = listener;
    return this;
  }

  /** No animation here, so the rebound duration has nothing to time. */
  public RefreshLayout setReboundDuration(int duration) {
    return this;
  }

  public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
    disableWhenRefresh = disable;
    return this;
  }

  public RefreshLayout setDisableContentWhenLoading(boolean disable) {
    disableWhenLoading = disable;
    return this;
  }

  public RefreshLayout setEnableNestedScroll(boolean enabled) {
    setNestedScrollingEnabled(enabled);
    return this;
  }

  public RefreshLayout setEnableLoadMore(boolean enabled) {
    enableLoadMore = enabled;
    return this;
  }

  /**
   * Unlike the library, which animates the header before calling back, this calls onRefresh at
   * once on the caller's thread.
   */
  public boolean autoRefresh() {
    if (refreshing || loading) return false;
    refreshing = true;
    if (listener != null) listener.onRefresh(this);
    return true;
  }

  /** What the user's pull-up at the end of the content does. */
  public boolean autoLoadMore() {
    if (!enableLoadMore || refreshing || loading) return false;
    loading = true;
    if (listener != null) listener.onLoadMore(this);
    return true;
  }

  @Override public RefreshLayout finishRefresh(boolean success) {
    refreshing = false;
    return this;
  }

  @Override public RefreshLayout finishLoadMore(boolean success) {
    loading = false;
    return this;
  }

  /**
   * This stub handles no pull gesture, unlike the library, so only autoRefresh and autoLoadMore
   * start a refresh or a load.
   */
  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    return (refreshing && disableWhenRefresh) || (loading && disableWhenLoading)
        || super.onInterceptTouchEvent(ev);
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    return (refreshing && disableWhenRefresh) || (loading && disableWhenLoading)
        || super.onTouchEvent(ev);
  }
}
