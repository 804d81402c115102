/*
 * FrameLayout that shows article HTML in a WebView with an ad placeholder after the middle
 * paragraph, and folds content taller than 1.5 screen heights. setContent builds and loads the
 * WebView; a global layout listener watches the measured height and, the first time it reaches the
 * target, clamps the WebView and overlays an expand button. Tapping the overlay restores full
 * height and hides it.
 */
package com.pelsaro.and.liuliu.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.avigraph.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.ads.AdsController;
import com.pelsaro.and.liuliu.util.ads.OnLargeImageAdLoadedCallback;
import com.pelsaro.and.liuliu.util.badge.DisplayUtil;

public class WrapperContentView extends FrameLayout {
    private static final String TAG = "WrapperContentView";

    private WebView mContentView;
    /**
     * Starts at Integer.MAX_VALUE so nothing counts as too tall before initViews sets the real
     * target.
     */
    private int mTargetHeight = Integer.MAX_VALUE ;
    private LinearLayout mExpandView;
    private TextView mExpandViewButton;

    public WrapperContentView(Context context) {
        this(context, null);
    }

    public WrapperContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WrapperContentView(Context context , @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // 内容高度超过屏幕1.5倍时折叠，并显示展开按钮
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int current = getMeasuredHeight();
                // Removing the listener on the first fold means the expand view is added once,
                // though layout passes keep occurring.
                if (!isBelowTargetHeight(current)) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    appendExpandView();
                }
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // E.g. a screen 1920 pixels high gives a target of (int)(1920 * 1.5) = 2880.
        mTargetHeight = (int)(metrics.heightPixels * 1.5) ;
    }

    /**
     * 设置资讯html内容
     * @param contentHtml
     */
    public void setContent(String contentHtml){
        // Null or empty HTML adds no WebView.
        if (TextUtils.isEmpty(contentHtml)){
            return ;
        }

        // The WebView must exist before addAds2ContentMiddle runs, because that method hands
        // mContentView to the ad loader.
        mContentView = new WebView(getContext());
        mContentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mContentView.setHorizontalScrollBarEnabled(false);
        mContentView.setVerticalScrollBarEnabled(false);
        addView(mContentView ,  new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT));
        mContentView.loadDataWithBaseURL("about:blank" , addAds2ContentMiddle(contentHtml) ,"text/html","utf-8",null);
    }

    private boolean isBelowTargetHeight(int current){
        return current < mTargetHeight ;
    }

    private void appendExpandView(){
        // The WebView is cut to exactly the target height, and the overlay covers its lower part.
        mContentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT , mTargetHeight));

        mExpandView  = new LinearLayout(getContext());
        // The 60dp top padding makes the overlay that much taller than the button, so it covers
        // the bottom of the clipped text.
        mExpandView.setPadding(0 , DisplayUtil.dp2px(getContext(),60) ,
                0 , DisplayUtil.dp2px(getContext(),0));
        mExpandView.setBackgroundResource(R.drawable.bg_expand_view);
        mExpandView.setOrientation(LinearLayout.VERTICAL);

        mExpandViewButton = new TextView(getContext());
        mExpandViewButton.setText("展开查看全文");
        mExpandViewButton.setTextAppearance(getContext() , R.style.expend_textView);
        mExpandViewButton.setPadding(DisplayUtil.dp2px(getContext(),15) , DisplayUtil.dp2px(getContext(),7) ,
                DisplayUtil.dp2px(getContext(),15) ,DisplayUtil.dp2px(getContext(),7));
        mExpandViewButton.setBackgroundResource(R.drawable.bg_expand_button);

        LinearLayout.LayoutParams llParams =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
        llParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM ;
        mExpandView.addView(mExpandViewButton ,  llParams);

        // This LayoutParams is FrameLayout's inherited nested class, so BOTTOM gravity pins the
        // overlay to the lower edge.
        LayoutParams flParams = new LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
        flParams.gravity = Gravity.BOTTOM ;
        mExpandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the height is reset; the layout listener is already removed, so the content
                // is never folded again.
                mContentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT));
                mExpandView.setVisibility(GONE);
            }
        });
        addView(mExpandView , flParams);
    }

    /**
     * Counts "</p>" tags by the length lost when all are removed, divided by their 4 characters;
     * replaceAll treats the tag as a regex, but it has no special characters.
     */
    private String addAds2ContentMiddle(String html){
        // 在中间的</p>之后插入广告占位
        int totalPCount = (html.length() - html.replaceAll("</p>", "").length())/4;
        // -4 starts the first search at 0, and with fewer than two tags puts the placeholder first.
        int insertIndex = -4;
        // With 5 tags the loop runs 5/2 = 2 times, leaving insertIndex at the second "</p>";
        // subIndex then points just past it.
        for (int i = 0;i < totalPCount /2;i++){
            insertIndex = html.indexOf("</p>" , insertIndex + 4) ;
        }

        int subIndex = insertIndex + 4;
        String preString = html.substring(0 ,subIndex );
        String sufString = html.substring(subIndex);
        Log.d("</p>" , "total </p> tag size = " + totalPCount + " insert index = " + insertIndex);
        WNAds wnAds = new WNAds();
        // The ad loader gets the WebView with a client that loads every clicked link inside that
        // same WebView.
        wnAds.inflateAds(mContentView, AdvertUtil.getAdsProperties("new").adsId("CSJ_AD_SLOT_ID").delay(0L).platform(1), new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        }, null);

        // The placeholder is an empty paragraph with a fixed id, placed between the two halves.
        return preString + "<p id=\"66advertisement\"/>" + sufString ;

    }

    /**
     * Adds an empty full-width container to the group at once, then fills it with a large-image ad
     * when the controller delivers one, or logs the error code and message.
     */
    private void addAdsView(ViewGroup container){
        FrameLayout adsContainer = new FrameLayout(getContext());
        container.addView(adsContainer,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT));

        AdsController.getInstance(getContext()).loadSingleLargeImageAdAndCSJ2Main(getContext(), "CSJ_LARGE_IMAGE_AD_SLOT_ID", "GDT_LARGE_IMAGE_AD_POS_ID",
                new OnLargeImageAdLoadedCallback() {
                    @Override
                    public void onAdLoaded(View ad) {
                        adsContainer.addView(ad  , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    @Override
                    public void onError(int errorCode, String string) {
                        Log.d(TAG, "code = " + errorCode + "error = " + string);
                    }
                });
    }

}
