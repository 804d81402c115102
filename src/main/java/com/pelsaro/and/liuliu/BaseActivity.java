package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsaro.and.liuliu.thread.HtmlThread;
import com.pelsaro.and.liuliu.util.Api;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for the app's activities: action bar with a back button, network check, WeChat API and
 * small view helpers. Kept alike with fragment.BaseFragment.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** WeChat Open Platform app id registered for this app. */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static IWXAPI api;
    protected boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();
    }

    /** Subclasses that are a root screen override this with an empty body. */
    protected void showBackButton() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public Activity getActivity() {
        return this;
    }

    protected String api(String url) {
        Api.getApi(this);
        return Api.url(url);
    }

    protected void setText(@IdRes int viewId, Object text) {
        TextView textView = findViewById(viewId);
        // A null value shows an empty string rather than the text "null".
        textView.setText(text == null ? "" : text.toString());
    }

    /**
     * Each id must exist in the content view. Clicks go to onClick, which subclasses override.
     */
    protected void addClickListener(@IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

    }

    protected void setActionBarTitle(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    protected void setActionBarSubtitle(String subtitle) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setSubtitle(subtitle);
        }
    }

    /** Adds the text after the current title, e.g. the task number. */
    protected void setActionBarAppend(String append) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(ab.getTitle() + " " + append);
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED, false when none does or anything
     * throws.
     */
    protected boolean existAvailableNetwork() {
        boolean available = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo[] anis = cm.getAllNetworkInfo();
                if (null != anis) {
                    for (NetworkInfo ni : anis) {
                        if (ni.getState() == NetworkInfo.State.CONNECTED) {
                            available = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return available;
    }

    /** Replaces this screen with the network error page, whose retry restarts MainActivity. */
    protected void toNetErrorPage() {
        startActivity(new Intent(this, NetErrorActivity.class));
        finish();
    }

    protected IWXAPI getWxApi() {
        return getWxApi(this);
    }

    public static IWXAPI getWxApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
            api.registerApp(WX_APP_ID);
        }
        return api;
    }

    /** The "示例图片" (sample image) mark put on demo images so they are not taken for the user's own. */
    public Bitmap getWatermarkBitmap() {
        String text = "示例图片";
        int pad = 12;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(60);
        int w = (int) paint.measureText(text) + 2 * pad;
        int h = (int) (paint.descent() - paint.ascent()) + 2 * pad;
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(0xCCFFFFFF);
        canvas.drawText(text, pad, pad - paint.ascent(), paint);
        return bm;
    }

    /** Loads the html (img tags) into the TextView off the UI thread; images are 3/5 of half the screen wide. */
    protected void showHtmlImg(TextView tv, String html) {
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        new HtmlThread(tv, html, width, -1).go(100);
    }

    /** Adds a 1px grey separator line to a list. */
    protected void addLine(LinearLayout items) {
        View line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(0xFFE5E5E5);
        items.addView(line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked under the concrete subclass's class string, as BaseFragment does.
        MobclickAgent.onPageStart(getClass().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().toString());
    }
}
