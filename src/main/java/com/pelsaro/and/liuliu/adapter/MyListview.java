/*
 * A ListView that measures to its full content height and asks a listener for more rows when
 * scrolling stops on the last item. onScroll records the total item count, and
 * onScrollStateChanged compares the last visible position against it. While a load runs, a footer
 * view is shown. setLoadCompleted must be called to clear the loading flag and remove the footer
 * before another load can start.
 */
package com.pelsaro.and.liuliu.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelsaro.and.liuliu.R;

public class MyListview extends ListView implements AbsListView.OnScrollListener{
    private View mFootView;
    /**
     * Kept from onScroll, whose count includes header and footer views.
     */
    private int mTotalItemCount;
    private boolean mIsLoading=false;
    private OnLoadMoreListener mLoadMoreListener;
    private Context mContext;
    public MyListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public MyListview(Context context) {
        super(context);
        init(context);
    }
    public MyListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated once with no parent and reused for every load.
        mFootView=LayoutInflater.from(mContext).inflate(R.layout.mylistview_foot_view,null);
        setOnScrollListener(this);
    }

    // 展开全部高度，便于嵌套在滚动容器中
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec packs the mode into its top two bits, so MAX_VALUE >> 2 is the largest
        // size that fits; AT_MOST with it lets the list report its whole content height.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisiblePosition=view.getLastVisiblePosition();
        // Example: with 20 items, going idle while position 19 is visible starts a load; the flag
        // blocks repeats.
        if (!mIsLoading&&scrollState == SCROLL_STATE_IDLE&& lastVisiblePosition==mTotalItemCount-1){
            // Set before the listener check, so with no listener the flag stays true until
            // setLoadCompleted.
            mIsLoading=true;
            //如果加载更多的接口不为空就执行加载更多
            if (mLoadMoreListener!=null){
                addFooterView(mFootView);
                mLoadMoreListener.onloadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount=totalItemCount;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadCompleted() {
        mIsLoading=false;
        removeFooterView(mFootView);
    }

    public interface OnLoadMoreListener{
        void onloadMore();
    }
}
