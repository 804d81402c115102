/*
 * Lets page script in a WebView drive the native app: open app screens, show alert and confirm
 * dialogs, share, copy text, save images, make HTTP requests and read login state. Every bridge
 * method works on the Activity and WebView given to the constructor, which are the only shared
 * state. Results and dialog answers go back to the page by evaluating a script string in that
 * WebView on the UI thread. This needs KitKat or later; on older versions a native alert with the
 * SDK level is shown instead. The screen-opening methods build an explicit Intent for a fixed
 * activity class, and several of them add an openAdvert extra set to true.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.ExitActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.StartActivity;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinHistoryListActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryList;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryListActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryListActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.activity.pdd.PddHistoryList;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.shot.ShotHistoryList;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoHistoryListActivity;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskHistoryActivity;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.ads.RewardVideoHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class RegisterJs {
    /**
     * Host activity used as Context for intents, dialogs, view lookups and login state; previewImg
     * casts it to BaseActivity when a watermark is asked for.
     */
    private Activity activity;
    /**
     * View that receives callback scripts from httpGet, alert, confirm and confirmStyle, so
     * callbacks reach the calling page only when this is the view the bridge is attached to.
     */
    private WebView wv;
    /**
     * Stores both references without checks; nearly every bridge method dereferences them.
     */
    public RegisterJs(final Activity activity, WebView wv) {
        this.activity = activity;
        this.wv = wv;
    }

    /*
    * @testcase: RegisterJs.showAdv("首页", 1000, 5000);
    */
    @JavascriptInterface
    public void showAdv(final String name, final int showDelay, final int hideDelay){
        // new Handler() binds to the Looper of the calling thread, and bridge calls do not arrive
        // on the UI thread, so each view change below is pushed there through runOnUiThread.
        final Handler handler = new Handler();
        // Timeline: the wrap shows showDelay ms after the call and hides hideDelay ms after
        // showing; with showAdv(name, 1000, 5000) it appears at about 1 s and disappears at about
        // 6 s.
        handler.postDelayed(new Runnable() {
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(R.id.frameLayout_adv_wrap).setVisibility(View.VISIBLE);
                        // The ad is loaded into the inner frameLayout_adv while only the outer
                        // frameLayout_adv_wrap is toggled, so hiding leaves the ad view in place.
                        AdvertUtil.showAd(activity, name, activity.findViewById(R.id.frameLayout_adv));
                        // Posted from the UI thread on the same handler, so hideDelay counts from
                        // when the ad was shown, not from the original call.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.findViewById(R.id.frameLayout_adv_wrap).setVisibility(View.GONE);
                                    }
                                });
                            }
                        }, hideDelay);
                    }
                });
            }
        }, showDelay);
    }

    /*
    * isLogin
    */
    @JavascriptInterface
    public boolean isLogin() {
        if (!LoginInfo.isLogin(activity)) {
            return false;
        }
        return true;
    }

    /*
    * call main page to login
    * @testcase: RegisterJs.mainToLogin();
    */
    @JavascriptInterface
    public void mainToLogin() {
        AppUtil.redirectToActivity(activity, StartActivity.class);
    }

    /*
    * @testcase: RegisterJs.toNotice();
    */
    @JavascriptInterface
    public void toNotice() {
        Intent intent = new Intent(this.activity, NoticeWeixinSubscribe.class);
        this.activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toDouyin() {
        // Checks for the package by name: if it is missing, the install screen opens; otherwise
        // the index screen opens with openAdvert=true. toKS follows the same pattern with its own
        // package and screens.
        if(!AppUtil.isAppInstalled(this.activity, "com.ss.android.ugc.aweme")) {
            Intent intent = new Intent(this.activity,DouyinInstallActivity.class);
            this.activity.startActivity(intent);
        }else{ // 已安装抖音
            Intent intent = new Intent(this.activity, DouyinIndexActivity.class);
            intent.putExtra("openAdvert", true);
            this.activity.startActivity(intent);
        }
    }

    /*
    * @testcase: RegisterJs.toKS();
    */
    @JavascriptInterface
    public void toKS() {
        if(!AppUtil.isAppInstalled(this.activity, "com.smile.gifmaker")) {
            Intent intent = new Intent(this.activity,FastInstallActivity.class);
            this.activity.startActivity(intent);
        }else{ // 已安装快手
            Intent intent = new Intent(this.activity, FastIndexActivity.class);
            intent.putExtra("openAdvert", true);
            this.activity.startActivity(intent);
        }
    }

    /*
    * @testcase: RegisterJs.toHS();
    */
    @JavascriptInterface
    public void toHS() {
            Intent intent = new Intent(this.activity,HuoshanIndex.class);
            intent.putExtra("openAdvert", true);
            this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toPDD();
    */
    @JavascriptInterface
    public void toPDD() {
            Intent intent = new Intent(this.activity,PddIndex.class);
            intent.putExtra("openAdvert", true);
            this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toBook();
    */
    @JavascriptInterface
    public void toBook() {
        Intent intent = new Intent(this.activity,BookIndex.class);
        intent.putExtra("openAdvert", true);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.shot();
    */
    @JavascriptInterface
    public void shot() {
        Intent intent = new Intent(this.activity,ShotIndex.class);
        intent.putExtra("openAdvert", true);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.taobao();
    */
    @JavascriptInterface
    public void taobao() {
        // Opens the index screen without the openAdvert extra, unlike the other index launchers.
        Intent intent = new Intent(this.activity,TaobaoIndexActivity.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toKefu(url);
    */
    @JavascriptInterface
    public void toKefu(String url) {
        // The page address travels in the url extra; openInWv reaches the same activity through
        // WebViewActivity.go instead.
        Intent intent = new Intent(this.activity, WebViewActivity.class);
        intent.putExtra("url", url);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toDouyinHistory();
    */
    @JavascriptInterface
    public void toDouyinHistory() {
        Intent intent = new Intent(this.activity, DouyinHistoryListActivity.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toFastHistory();
    */
    @JavascriptInterface
    public void toFastHistory() {
        // toFastHistory opens FastHistoryList, while toFastHistory1 opens FastHistoryListActivity;
        // script picks which screen by which method it calls.
        Intent intent = new Intent(this.activity, FastHistoryList.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toFastHistory1();
    */
    @JavascriptInterface
    public void toFastHistory1() {
        Intent intent = new Intent(this.activity, FastHistoryListActivity.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toHuoshanHistory();
    */
    @JavascriptInterface
    public void toHuoshanHistory() {
        Intent intent = new Intent(this.activity, HuoshanHistoryListActivity.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toPDDHistory();
    */
    @JavascriptInterface
    public void toPDDHistory() {
        Intent intent = new Intent(this.activity, PddHistoryList.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toShotHistory();
    */
    @JavascriptInterface
    public void toShotHistory() {
        Intent intent = new Intent(this.activity, ShotHistoryList.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toTaobaoHistory();
    */
    @JavascriptInterface
    public void toTaobaoHistory() {
        Intent intent = new Intent(this.activity, TaobaoHistoryListActivity.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.toWXHistory();
    */
    @JavascriptInterface
    public void toWXHistory() {
        Intent intent = new Intent(this.activity, WXTaskHistoryActivity.class);
        this.activity.startActivity(intent);
    }

    /*
    * @testcase: RegisterJs.playRewardVideoAd();
    */
    @JavascriptInterface
    public void playRewardVideoAd(){
        // No activity or result callback is passed from here, so any outcome reaches the page only
        // through whatever RewardVideoHelper does itself.
        RewardVideoHelper.startLoadRewardVideo();
    }

    @JavascriptInterface
    public String getLoginParam() {
        return LoginInfo.getLoginParam(this.activity);
    }

    /*
    * @testcase: RegisterJs.httpGet('/book/v1/info','','');
    */
    @JavascriptInterface
    public void httpGet(String api, final String params, final String func) {
        // Api.getApi(activity) runs first so any setup it does is in place before Api.url builds
        // the address; its return value is not used. LoginInfo.getUrl then adds params to the full
        // URL.
        Api.getApi(this.activity);
        String url = LoginInfo.getUrl(this.activity, Api.url(api), params);
        // The request object is created on the UI thread, and its after(result) hook hands the
        // response back to the page.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new HttpGet(url){
                    protected void after(String result) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Builds the callback script by wrapping func in parentheses and
                            // calling it with the raw response text spliced in as source. For func
                            // "function(r){...}" and result {"code":"100000"}, the script is
                            // (function(r){...})({"code":"100000"}), so a JSON response arrives as
                            // an object literal. A null result is concatenated as the word null.
                            wv.evaluateJavascript("(" + func + ")("+result+")",new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        } else {
                            // Below KitKat the page receives no callback; only this native message
                            // is shown.
                            RegisterJs.this.alert("版本不支持：" + Build.VERSION.SDK_INT);
                        }
                    };
                }.go();
            }
        });
    }

    /*
    * @brief loginout
    * @testcase: RegisterJs.loginout();
    */
    @JavascriptInterface
    public void loginout() {
        // Login state is cleared right away, and ExitActivity.go runs 1000 ms later through
        // TimeoutUtil, so logout always comes before the exit.
        LoginInfo.logout(this.activity);
        TimeoutUtil.setTimeout(1000L, new Runnable(){
            @Override
            public void run() {
                ExitActivity.go(activity);
            }
        });
    }

    /*
    * @brief load finish, call view finish
    * @testcase: RegisterJs.finish();
    */
    @JavascriptInterface
    public void finish() {
        // Finishes the whole host activity, not just the loaded page.
        activity.finish();
    }

    /*
    * @brief check version
    * @testcase: RegisterJs.checkVersion();
    */
    @JavascriptInterface
    public void checkVersion() {
        VersionReceiver.check(activity, false);
    }

    /*
    * @brief copy text
    * @testcase: RegisterJs.copy("hello");
    */
    @JavascriptInterface
    public void copy(String data) {
        AppUtil.copy(activity, data);
    }

    /*
    * @brief copy text
    * @testcase: RegisterJs.copy2("hello");
    */
    @JavascriptInterface
    public void copy2(String data) {
        AppUtil.copy2(activity, data);
    }

    /*
    * @brief previewImg
    * @testcase: RegisterJs.previewImg('timg.jpeg',0/1);
    */
    @JavascriptInterface
    public void previewImg(String img, int watermark) {
        // Only watermark == 1 fetches the watermark bitmap from the host cast to BaseActivity; any
        // other value, such as 0, previews the image with null and no watermark.
        PreviewImg.show(this.activity, img, watermark == 1 ? ((BaseActivity)this.activity).getWatermarkBitmap() : null);
    }

    /*
    * @brief saveImg
    * @testcase: RegisterJs.saveImg('timg.jpeg');
    */
    @JavascriptInterface
    public void saveImg(String data) {
        // url2Bitmap runs on the calling bridge thread, and its result goes straight to
        // saveImg2Local; a null bitmap makes compress throw there, and the page is not told.
        Bitmap bmp = AppUtil.url2Bitmap(data);
        this.saveImg2Local(bmp);
    }

    /*
    * @brief openInBrowser
    * @testcase: RegisterJs.openInBrowser('http://www.baidu.comy/');
    */
    @JavascriptInterface
    public void openInBrowser(String url) {
        AppUtil.openUrl(this.activity, url);
    }

    /*
    * @brief openInWv
    * @testcase: RegisterJs.openInWv('http://www.baidu.comy/');
    */
    @JavascriptInterface
    public void openInWv(String url) {
        WebViewActivity.go(activity, url, null);
    }

    /*
    * @brief isAppInstalled
    * @testcase: RegisterJs.isAppInstalled('com.tencent.mm');
    */
    @JavascriptInterface
    public String isAppInstalled(String data) {
        // Answers with the strings "1" or "0" rather than a boolean, so page script must compare
        // against strings.
        if(AppUtil.isAppInstalled(this.activity, data)) {
            return "1";
        }
        return "0";
    }

    /*
    * @brief openByPackage
    * @testcase: RegisterJs.openByPackage("com.tencent.mm");
    */
    @JavascriptInterface
    public void openByPackage(String data) {
        AppUtil.openAppByPackageName(this.activity, data);
    }

    /*
    * @brief openScheme
    * @testcase: RegisterJs.openScheme("alipays://platformapi/startapp?appId=20000067");
    */
    @JavascriptInterface
    public void openScheme(String data) {
        AppUtil.openAppByScheme(this.activity, data);
    }

    /*
    * @brief share
    * @testcase: RegisterJs.share("/");
    */
    @JavascriptInterface
    public void share(String url) {
        WeixinUtil.share(activity, url);
    }

    /*
    * @brief shareText
    * @testcase: RegisterJs.shareText("hello");
    */
    @JavascriptInterface
    public void shareText(String text) {
        // shareText and sharePYQText get the API object from BaseTaskActivity, while the image and
        // card methods get it from BaseActivity.
        WeixinUtil.shareText(BaseTaskActivity.getWxApi(activity), text);
    }

    /*
    * @brief shareImg
    * @testcase: RegisterJs.shareImg("https://img13.360buyimg.com/n1/jfs/t1891/55/139265906/315982/806b87bc/55bb7383N4e25840c.jpg");
    */
    @JavascriptInterface
    public void shareImg(String url) {
        // The bitmap is fetched on the calling bridge thread before sharing, so this call returns
        // only after url2Bitmap finishes.
        Bitmap bmp = AppUtil.url2Bitmap(url);
        WeixinUtil.shareImg(BaseActivity.getWxApi(activity), bmp);
    }

    /*
    * @brief shareCard
    * @testcase: RegisterJs.shareCard("","","","");
    */
    @JavascriptInterface
    public void shareCard(final String title, final String content, final String url, final String img_url) {
        // Runs the share on a new thread, so the bridge call returns at once and any work with
        // img_url inside WeixinUtil happens off the calling thread; sharePYQCard does the same.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeixinUtil.shareImgCard(BaseActivity.getWxApi(activity), title, content, url, img_url);
            }
        }).start();
    }

    /*
    * @brief sharePYQCard
    * @testcase: RegisterJs.sharePYQCard("","","","");
    */
    @JavascriptInterface
    public void sharePYQCard(final String title, final String content, final String url, final String img_url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeixinUtil.sharePYQCard(BaseActivity.getWxApi(activity), title, content, url, img_url);
            }
        }).start();
    }

    /*
    * @brief sharePYQText
    * @testcase: RegisterJs.sharePYQText("hello");
    */
    @JavascriptInterface
    public void sharePYQText(String text) {
        WeixinUtil.sharePYQText(BaseTaskActivity.getWxApi(activity), text);
    }

    /*
    * @brief sharePYQImg
    * @testcase: RegisterJs.sharePYQImg("https://img13.360buyimg.com/n1/jfs/t1891/55/139265906/315982/806b87bc/55bb7383N4e25840c.jpg");
    */
    @JavascriptInterface
    public void sharePYQImg(String url) {
        Bitmap bmp = AppUtil.url2Bitmap(url);
        WeixinUtil.sharePYQImg(BaseActivity.getWxApi(activity), bmp);
    }


    /*
    * 保存图片
    */
    private void saveImg2Local(Bitmap bitmap) {
        // Writes the bitmap as a quality-100 JPEG to DCIM/Camera under external storage, named
        // with a random UUID plus ".jpg", so each save gets a new file instead of overwriting.
        try {
            // 判断外部存储目录是否存在
            File ftDir = new File(Environment.getExternalStorageDirectory().getPath());
            // Only the storage root is checked or created; if DCIM/Camera does not exist,
            // FileOutputStream throws and the catch below takes it, so the success alert is
            // skipped.
            if (ftDir.exists() || ftDir.mkdir()) {
                String photoName = UUID.randomUUID().toString() + ".jpg";
                File ftPath = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + photoName);
                BufferedOutputStream outBufferStream = new BufferedOutputStream(new FileOutputStream(ftPath));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outBufferStream);
                outBufferStream.flush();
                outBufferStream.close();
                // 更新相册，发出一条广播告诉系统已经有文件更新，需要重新扫描文件
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // 注意：这里设置的Uri不是MediaStore的Uri
                scanIntent.setData(Uri.fromFile(ftPath));
                // The scan broadcast carries the file Uri so the media scanner indexes the new
                // file; the success alert runs only after both the write and the broadcast.
                activity.sendBroadcast(scanIntent);
                Alert.alert(activity, "图片保存成功");
            }
        } catch (Exception e) {
            // Every failure, including a null bitmap or an unwritable path, is only printed; the
            // page gets no result either way.
            e.printStackTrace();
        }
    }

    /*
    * @testcase: RegisterJs.alert2("hello");
    */
    @JavascriptInterface
    public void alert2(String message) {
        Alert.alert2(activity, message);
    }

    /*
    * @testcase: RegisterJs.alert("hello");
    */
    @JavascriptInterface
    public void alert(String message) {
        // The overloads chain down, alert(m) to alert(m, null) to alert(m, null, null), so all of
        // them share the checks in the three-argument form.
        this.alert(message, null);
    }

    /*
    * @testcase: RegisterJs.alert("hello", "test('k', '12')");
    */
    @JavascriptInterface
    public void alert(String message, String yesFunc) {
        this.alert(message, yesFunc, null);
    }

    /*
    * @testcase: RegisterJs.alert("hello", "test('k', '12')","");
    */
    @JavascriptInterface
    public void alert(String message, final String yesFunc, String yesTips) {
        // The check is only textual: a non-blank yesFunc must contain both '(' and ')' somewhere.
        // "test('k','12')" passes, while "test" fails and shows "no ( ) in yesFunc" instead of the
        // message.
        if(AppUtil.isNotBlank(yesFunc) && (!yesFunc.contains("(") || !yesFunc.contains(")"))){
            alert("no ( ) in yesFunc");
            return;
        }
        // A Runnable is passed only for a non-blank yesFunc, and a blank one gives a plain dialog;
        // AlertOptions with the button label are built only for a non-blank yesTips, otherwise
        // null is passed.
        Alert.alert(this.activity, message, !AppUtil.isBlank(yesFunc) ? (new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog callback moves to the UI thread before touching the WebView,
                    // since WebView methods must be called there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // yesFunc is evaluated as is, with no wrapping like httpGet's, so it
                            // must already be a complete call expression.
                            wv.evaluateJavascript(yesFunc,new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        } else {
                            alert("版本不支持：" + Build.VERSION.SDK_INT);
                        }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) : null, !AppUtil.isBlank(yesTips) ? new Alert.AlertOptions().setYesTips(yesTips)  : null);
    }

    /*
    * @testcase: RegisterJs.confirm("选择","yes('test','test')","no('12','12')")
    */
    @JavascriptInterface
    public void confirm(String message, String yesFunc, String noFunc) {
        // Delegates with null labels, so AlertOptions is never built and Alert.confirm gets null
        // options.
        this.confirm(message, yesFunc, noFunc, null, null);
    }

    @JavascriptInterface
    public void confirm(final String message, final String yesFunc, final String noFunc, final String yesTips, final String noTips) {
        // Unlike alert, a yesFunc is required here: a blank one shows "yesFunc is null" and no
        // dialog opens.
        if (AppUtil.isBlank(yesFunc)) {
            alert("yesFunc is null");
            return;
        } else {
            if (!yesFunc.contains("(") || !yesFunc.contains(")")) {
                alert("no ( ) in yesFunc");
                return;
            }
            // noFunc is optional, but when it is non-blank it must pass the same textual ( ) check
            // as yesFunc.
            if (AppUtil.isNotBlank(noFunc) && (!noFunc.contains("(") || !noFunc.contains(")"))) {
                alert("no ( ) in noFunc");
                return;
            }
            // Each answer is run on the UI thread through evaluateJavascript. A blank noFunc
            // passes null as the cancel action, so cancelling runs nothing in the page. Options
            // are built only when yesTips is non-blank, so a noTips given with an empty yesTips is
            // dropped.
            Alert.confirm(activity, message, new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    wv.evaluateJavascript(yesFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                } else {
                                    alert("版本不支持：" + Build.VERSION.SDK_INT);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, AppUtil.isBlank(noFunc) ? null : new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    wv.evaluateJavascript(noFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                } else {
                                    alert("版本不支持：" + Build.VERSION.SDK_INT);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, !AppUtil.isBlank(yesTips) ? new Alert.AlertOptions().setYesTips(yesTips).setNoTips(noTips) : null);
        }
    }

    /*
    * @testcase: RegisterJs.confirmStyle("选择","yes('test','test')","no('12','12')","确认","取消")
    */
    @JavascriptInterface
    public void confirmStyle(String message, final String yesFunc, final String noFunc, String yesTips, String noTips) {
        if (AppUtil.isBlank(yesFunc)) {
            alert("yesFunc is null");
            return;
        } else {
            if (!yesFunc.contains("(") || !yesFunc.contains(")")) {
                alert("no ( ) in yesFunc");
                return;
            }
            if (AppUtil.isNotBlank(noFunc) && (!noFunc.contains("(") || !noFunc.contains(")"))) {
                alert("no ( ) in noFunc");
                return;
            }
            // Same checks and callbacks as the five-argument confirm; the only difference is that
            // each ';' in message becomes a newline, so "a;b" shows as two lines.
            Alert.confirm(this.activity, message.replace(";", "\n"), new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    wv.evaluateJavascript(yesFunc, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                } else {
                                    alert("版本不支持：" + Build.VERSION.SDK_INT);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, AppUtil.isBlank(noFunc) ? null : new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    wv.evaluateJavascript(noFunc,new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                } else {
                                    alert("版本不支持：" + Build.VERSION.SDK_INT);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, !AppUtil.isBlank(yesTips) ? new Alert.AlertOptions().setYesTips(yesTips).setNoTips(noTips)  : null);
        }
    }

    /*
    * @testcase: RegisterJs.getRedirectUrl('');
    */
    @JavascriptInterface
    public String getRedirectUrl(String targetUrl){
        // Reads the Location header of the first response without following redirects, so a 302
        // yields its target and a response with no Location yields null.
        String redirectedUrl = null;
        try {
            URL url = new URL(targetUrl);
            // getHeaderField opens the connection itself; only a 5000 ms connect timeout is set,
            // and the request runs on the calling bridge thread.
            HttpURLConnection mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setInstanceFollowRedirects(false);
            mConnection.setConnectTimeout(5000);
            redirectedUrl = mConnection.getHeaderField("Location");
            mConnection.disconnect();
        } catch (IOException e) {
            // A malformed URL is an IOException subclass too, so bad input also ends here and
            // returns null.
            e.printStackTrace();
        }
        return redirectedUrl;
    }

    /*
    * getTaskStates
    */
    @JavascriptInterface
    public int getTaskStates() {
        // Passes SPUtil's stored int straight to script.
        return SPUtil.getIsAutoGetTask(this.activity);
    }

    @JavascriptInterface
    public String getAppVersion() {
        // A fixed string; it is not read from the installed package.
        return "1.0";
    }
}
