/*
 * Gathers proof for a Huoshan task using two WebViews. webView loads the user's own profile link
 * from the task, waits two seconds after each page finishes, reads the page HTML and stores a
 * slice of it. wv shows the submit page and exposes "register_js" to it. Screenshots are chosen
 * through the UploadUtil subclass and sent by UploadThread; the non-blank result is stored in
 * upload_img1 and passed to the page's showImg. upload_cur_key carries the image slot the page
 * asked for from the picker request to the upload callback. onResume, showSource and uploadImg can
 * each open the picker, and the automatic paths do so only while upload_img1 is blank.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.ThirdAppDataUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HuoshanSubmit extends Huoshan {

    /**
     * Filled from the task in onCreate. Whether url1 is blank decides which stored Douyin data
     * getParams sends.
     */
    private String url1, url2;

    private WebView wv;
    /**
     * Set before the picker opens and read later by refreshWebView to name the slot in showImg.
     */
    private String upload_cur_key;

    /**
     * Handles picking, uploading and optional deletion of the screenshot, and supplies the extra
     * upload parameters from getParams.
     */
    private UploadUtil uploader = new UploadUtil() {
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(String result) {
                    // A blank result counts as a failed upload. The user only gets a toast, and
                    // upload_img1 stays blank so the automatic picker paths can fire again.
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        upload_img1 = result;
                        // 加载在webview
                        String url = AppUtil.getImgUrl(result);

                        // The page update is posted with runOnUiThread, so the WebView is touched
                        // on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                refreshWebView(url, result);
                            }
                        });
                    }

                    // Runs only after a successful upload and when the delete-photo setting is 1.
                    // It looks up the MediaStore row whose DATA path equals the file and deletes
                    // it by content URI. With no match, it deletes the file directly together with
                    // the path from getSubmitImagPath. The cursor is closed in both cases.
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
                        Cursor cursor = MediaStore.Images.Media.query(getActivity().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(0);
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            getActivity().getContentResolver().delete(deleteUri, null, null);
                        } else {
                            File photo = new File(file.getPath());
                            photo.delete();
                            photo = new File(SPUtil.getSubmitImagPath(getActivity()));
                            photo.delete();
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }.go(100L);
        }

        @Override
        public Map<String, Object> getParams() {
            try {
                JSONObject douyinData = null;

                if (AppUtil.isNotBlank(url1)) {
                    // url1 set means the first stored data set is used; otherwise the second one
                    // is.
                    douyinData = SPUtil.getThirdAppDataDouyin(getActivity());
                } else {
                    douyinData = SPUtil.getThirdAppDataDouyin2(getActivity());
                }
                if (douyinData != null && tid.equals(douyinData.optString("tid"))) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("key", "douyinData");
                    params.put("start", douyinData.optString("start"));
                    params.put("end", douyinData.optString("end"));
                    params.put("tid", tid);
                    params.put("uid", LoginInfo.getUid(getActivity()));
                    return params;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_submit);
        initTask();

        /*
         * webview加载html
         * */
        webView = findViewById(R.id.webview);
        // JavaScript must stay enabled for readSource's evaluateJavascript call.
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            webView.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new MyWebViewClient());
        url1 = task.optString("user_douyin_link");
        url2 = task.optString("user_douyin_link2");
        // When both links are set, both loads are requested back to back in this same WebView.
        if (AppUtil.isNotBlank(url1)) {
            webView.loadUrl(url1);
        }
        if (AppUtil.isNotBlank(url2)) {
            webView.loadUrl(url2);
        }

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(getActivity(), "https://h5.app.example/topspeed/html/huoshan/huoshan_submit.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        /*
         * 注册js到h5
         * */
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return tid;
            }

            @JavascriptInterface
            public String getTask() {
                return task.toString();
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                // The callback here is empty and the picker opens right away, unlike onResume and
                // showSource, which open it from inside douyinEnd's callback.
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // Recorded before the picker opens so the finished upload lands in the slot the
                // page asked for.
                upload_cur_key = key;
                uploader.openPhoto(getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                HuoshanSubmit.this.toIndex();
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For praise or attention "2", the picker opens automatically only when there is no
        // profile link and no image. When a link exists, showSource decides after the profile page
        // loads. For other tasks, it opens whenever no image has been uploaded yet.
        if ("2".equals(task.optString("praise")) || "2".equals(task.optString("attention"))) {
            if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2) && AppUtil.isBlank(upload_img1)) {
                upload_cur_key = "img1";
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {
                        showPreChooseImg(uploader);
                    }
                });
            }
        } else if (AppUtil.isBlank(upload_img1)) {
            upload_cur_key = "img1";
            showPreChooseImg(uploader);
        }
    }

    private void refreshWebView(String url, String path) {
        // 加载在webview
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only runs on KitKat or later; on older versions the page is not updated. The
            // script's return value is ignored.
            wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + path + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the uploader first so it can continue its photo flow.
        uploader.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uploader.onActivityResult(this, requestCode, resultCode, data);
    }

    private WebView webView;

    /**
     * Not registered with any WebView here; readSource creates it and calls showSource directly
     * with the decoded HTML.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("html", html);
            // Keeps only the text between the two markers, and only if the page contains "关注". For
            // example, index1 50 and index2 400 store characters 50 through 399. The index2 >=
            // index1 check keeps substring from throwing when the markers are out of order.
            if (html != null && html.contains("关注")) {
                int index1 = html.indexOf("page-reflow-user");
                int index2 = html.indexOf("pagelet-worklist");

                if (index1 >= 0 && index2 >= index1) {
                    SPUtil.setThirdAppHtmlDouyin(getActivity(), html.substring(index1, index2));
                }
            }

            // Opens the picker only when the mix-pic option is "0", the start page did not set
            // auto-submit to "1", and no image has been uploaded yet.
            if (task.optString("wxzb_huoshan_att_model_mix_pic").equals("0") && !SPUtil.getIsAutoSubmit(getActivity()).equals("1")) {
                if (AppUtil.isBlank(upload_img1)) {
                    upload_cur_key = "img1";
                    ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                        @Override
                        public void run() {
                            showPreChooseImg(uploader);
                        }
                    });
                }
            }
        }
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is kept inside this WebView, so redirects of the profile link still
            // reach onPageFinished and readSource.
            view.loadUrl(url);// 接受所有网页的加载
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebView", "onPageFinished ");
            // Reading waits 2000 ms after the page finishes so content added by the page's scripts
            // can appear first.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    readSource(view);
                }
            }, 2000);//延时读取页面源码
        }

        private void readSource(WebView view) {
            // evaluateJavascript delivers its result JSON-encoded, and the leading '' + makes it a
            // string. JSONTokener decodes it into a Java String. Any other result, such as null,
            // leaves html null, and the page is skipped.
            view.evaluateJavascript("'' + document.getElementsByTagName('html')[0].innerHTML", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String html = null;
                    try {
                        Object source = new JSONTokener(value).nextValue();
                        if (source instanceof String) {
                            html = (String) source;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (html != null) {
                        new InJavaScriptLocalObj().showSource(html);
                    }
                }
            });
        }
    }
}
