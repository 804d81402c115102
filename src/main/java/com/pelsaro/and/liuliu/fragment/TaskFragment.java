/*
 * Hosts the task list web page and turns calls from the page into native screens. The WebView is
 * built lazily on the first onResume. Later resumes reload it only if 30 seconds have passed since
 * the last load or refresh, tracked in the static ts_refresh. The "register_js" bridge mostly
 * starts one activity per task type. Some entries check that a package is installed first, and
 * others pass an "openAdvert" flag. Reward-video ads go through a confirmation dialog whose
 * outcome is kept in the show field and returned to the page. RewardVideoHelper is initialised
 * with the WebView and released in onDestroy.
 */
package com.pelsaro.and.liuliu.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.ExitActivity;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.common.ToToutou;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.index.Comment;
import com.pelsaro.and.liuliu.activity.index.MyAccountActivity;
import com.pelsaro.and.liuliu.activity.index.Read;
import com.pelsaro.and.liuliu.activity.index.Subscribe;
import com.pelsaro.and.liuliu.activity.like.LikeIndex;
import com.pelsaro.and.liuliu.activity.look.LookIndex;
import com.pelsaro.and.liuliu.activity.mini.MiniIndex;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.Api;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.ads.RewardVideoHelper;

public class TaskFragment extends BaseFragment {
    private MainActivity mainActivity;
    private WebView wv;
    /**
     * Set to "0" when the ad dialog is cancelled and "1" when the user accepts. Before any dialog
     * it stays "".
     */
    private String show = "";
    /**
     * Static, so the 30-second throttle is shared by every instance of this fragment, not kept per
     * view.
     */
    private static long ts_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.wv, container, false);
        return contentView;
    }

    @Override
    public void onResume() {
        // A null wv means this is the first resume for this instance, so the page is built instead
        // of reloaded. For example, a resume 20 s after the last load does nothing, while one at
        // 31 s reloads.
        super.onResume();
        if (wv != null) {
            // reload the task page at most once every 30 seconds
            if (System.currentTimeMillis() - ts_refresh > 30000) {
                ts_refresh = System.currentTimeMillis();
                wv.reload();
            }
        } else {
            ts_refresh = System.currentTimeMillis();
            addWeb();
        }
    }

    /**
     * Needs contentView from onCreateView, since findViewById looks up the WebView there.
     */
    private void addWeb() {
        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) return; // a missing image or script leaves the page usable
                Api.changeApi(getActivity());
                ExitActivity.go(getActivity());
            }
        });
        String url;
        // A logged-in user gets the URL built by LoginInfo.getUrl. Otherwise the plain page gets
        // only a "ts" query with the current milliseconds.
        if (LoginInfo.isLogin(getActivity())) {
            url = LoginInfo.getUrl(getActivity(), "https://h5.app-host.example/topspeed/html/tasks.html", "ts=" + System.currentTimeMillis());
        } else {
            url = "https://h5.app-host.example/topspeed/html/tasks.html?ts=" + System.currentTimeMillis();
        }
        Log.d("task_url=", url);
        wv.loadUrl(url);
        // WebView calls these bridge methods on a background thread. That is why the view and
        // navigation work below is posted to the UI thread.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toAccount() {
                Intent it = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(it);
            }

            @JavascriptInterface
            public void toStudent() {
                // mainActivity must have been set through setMainActivity before the page calls
                // this, or this line dereferences null.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.navigation.setSelectedItemId(R.id.navigation_student);
                    }
                });
            }

            @JavascriptInterface
            public String collectPk(String pk) {
                return AppUtil.getPackageInfo(getActivity(), pk);
            }

            @JavascriptInterface
            public void douyin() {
                // If the package is not installed, the install screen opens and the index screen
                // is skipped. fast() follows the same pattern with its own package.
                if (!AppUtil.isAppInstalled(getActivity(), "com.ss.android.ugc.aweme")) {
                    Intent it = new Intent(getActivity(), DouyinInstallActivity.class);
                    startActivity(it);
                    return;
                }
                Intent it = new Intent(getActivity(), DouyinIndexActivity.class);
                it.putExtra("openAdvert", true);
                startActivity(it);
            }

            @JavascriptInterface
            public void huoshan() {
                Intent it = new Intent(getActivity(), HuoshanIndex.class);
                it.putExtra("openAdvert", true);
                startActivity(it);
            }

            @JavascriptInterface
            public void read() {
                Intent it = new Intent(getActivity(), Read.class);
                it.putExtra("openAdvert", true);
                startActivity(it);
            }

            @JavascriptInterface
            public void comment() {
                Intent it = new Intent(getActivity(), Comment.class);
                startActivity(it);
            }

            @JavascriptInterface
            public void subscribe() {
                Intent it = new Intent(getActivity(), Subscribe.class);
                startActivity(it);
            }

            @JavascriptInterface
            public void like() {
                Intent it = new Intent(getActivity(), LikeIndex.class);
                startActivity(it);
            }

            @JavascriptInterface
            public void look() {
                Intent it = new Intent(getActivity(), LookIndex.class);
                startActivity(it);
            }

            @JavascriptInterface
            public void book() {
                Intent it = new Intent(getActivity(), BookIndex.class);
                it.putExtra("openAdvert", true);
                startActivity(it);
            }

            @JavascriptInterface
            public void fast() {
                if (!AppUtil.isAppInstalled(getActivity(), "com.smile.gifmaker")) {
                    Intent it = new Intent(getActivity(), FastInstallActivity.class);
                    startActivity(it);
                    return;
                }
                Intent it = new Intent(getActivity(), FastIndexActivity.class);
                it.putExtra("openAdvert", true);
                startActivity(it);
            }

            @JavascriptInterface
            public void pdd() {
                Intent it = new Intent(getActivity(), PddIndex.class);
                it.putExtra("openAdvert", true);
                startActivity(it);
            }

            @JavascriptInterface
            public void mini() {
                Intent it = new Intent(getActivity(), MiniIndex.class);
                startActivity(it);
            }

            @JavascriptInterface
            public void vote() {
                Intent it = new Intent(getActivity(), ToToutou.class);
                startActivity(it);
            }

            // shot and taobao override methods that RegisterJs already declares, while the other
            // entries are new to this subclass.
            @Override
            @JavascriptInterface
            public void shot() {
                Intent it = new Intent(getActivity(), ShotIndex.class);
                startActivity(it);
            }

            @JavascriptInterface
            public void wxTask() {
                Intent it = new Intent(getActivity(), WXTaskIndexActivity.class);
                it.putExtra("openAdvert", true);
                startActivity(it);
            }

            @Override
            @JavascriptInterface
            public void taobao() {
                Intent it = new Intent(getActivity(), TaobaoIndexActivity.class);
                it.putExtra("openAdvert", true);
                startActivity(it);
            }

            @JavascriptInterface
            public String playRewardVideoAd(final String times) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVideoAdvertDialog(times);
                    }
                });
                return show;
            }

            @JavascriptInterface
            public void refresh() {
                // Updating ts_refresh here also stops the next onResume within 30 seconds from
                // reloading the page again.
                ts_refresh = System.currentTimeMillis();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.reload();
                    }
                });
            }
        }, "register_js");
        // Called after the bridge is registered, and once per WebView, because addWeb runs only
        // when wv was null.
        RewardVideoHelper.init(getContext(), wv, getActivity());
    }

    /**
     * Must be called before the page can trigger toStudent, which uses this reference.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with RewardVideoHelper.init in addWeb.
        RewardVideoHelper.release();
    }

    /**
     * times is placed into the label text unchanged, in whatever form the page passed it.
     */
    private void showVideoAdvertDialog(String times) {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.alert_video_advert, null);
        dialog.setView(view, 0, 0, 0, 0);
        ((TextView) view.findViewById(R.id.times)).setText(times + "次机会，天天有奖");
        final Button advertButton = view.findViewById(R.id.video_advert_btn);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        ImageView cancelView = view.findViewById(R.id.video_advert_cancle);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cancel image records a refusal. Dismissing the dialog another way
                // leaves show unchanged.
                show = "0";
                dialog.cancel();
            }
        });
        advertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two statistics events are recorded before the reward video starts loading. The
                // ids are passed as they are to StatisticsUtil.access.
                StatisticsUtil.access(getActivity(), 19);
                StatisticsUtil.access(getActivity(), 21);
                RewardVideoHelper.startLoadRewardVideo();
                show = "1";
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
