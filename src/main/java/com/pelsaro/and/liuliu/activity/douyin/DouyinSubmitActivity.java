/*
 * Runs a task-submission screen: a WebView page reads task data, saved counters and image uploads
 * through a JavaScript bridge named register_js, and the activity answers the page through
 * evaluateJavascript. initTask fills the inherited task JSON, and its fields decide in onResume
 * whether to ask for a screenshot or to fetch current favoriting/following counts from new_url and
 * compare them with starting counts saved by SPUtil. A picked photo goes through uploadUtil to an
 * UploadThread. On success the returned path is stored in upload_img1 and handed to the page's
 * showImg under upload_cur_key, which must be set before the picker opens. Permission and activity
 * results are forwarded to uploadUtil so the pick-and-upload flow can complete.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.ThirdAppDataUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinSubmitActivity extends Douyin {

    /**
     * Page that every evaluateJavascript callback in this activity targets.
     */
    private WebView wv;
    private WebView webView;
    private String url1;
    private String url2;
    /**
     * Read in onCreate; the value 2 makes onResume skip the count check. It stays 0 if the read
     * fails.
     */
    private int user_type;
    /**
     * Page slot for the current upload. It is set before the picker opens and read back after the
     * upload so showImg fills the right slot.
     */
    private String upload_cur_key;

    private int attModel = 0;
    /**
     * "2" makes getDouyinDataResult measure the following-count change instead of the
     * favoriting-count change.
     */
    private String attention;
    private UploadUtil uploadUtil = new UploadUtil() {
        @Override
        public void postFile(File file) {
            // Posts the picked file under form field userfile. after() receives the server's
            // result, and a blank result means failure and shows a re-upload toast.
            new UploadThread(file, "https://img2.reader-app.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(String result) {
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // Recording the uploaded path in upload_img1 stops onResume and showSource
                        // from asking for the screenshot again.
                        upload_img1 = result;
                        final String url = AppUtil.getImgUrl(result);
                        // WebView methods must be called on the UI thread, so the page call is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                // showImg gets the slot key, the display URL built by
                                // AppUtil.getImgUrl, and the raw server result.
                                wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            }
                        });
                    }
                    /**
                     * 删除临时文件
                     */
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(DouyinSubmitActivity.this.getActivity()) == 1){
                        // This runs only after a successful upload and when the delete-photo
                        // setting is 1. It looks up the MediaStore row whose DATA path equals the
                        // uploaded file.
                        Cursor cursor = MediaStore.Images.Media.query(DouyinSubmitActivity.this.getActivity().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null);
                        // When a row matches, deleting through the content resolver removes it by
                        // id. Otherwise the file is deleted directly, together with the path saved
                        // by SPUtil.getSubmitImagPath.
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(0);
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            DouyinSubmitActivity.this.getActivity().getContentResolver().delete(deleteUri, null, null);
                        }
                        else{
                            new File(file.getPath()).delete();
                            new File(SPUtil.getSubmitImagPath(DouyinSubmitActivity.this.getActivity())).delete();
                        }
                        // The cursor is closed in both branches.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }.go(100L);
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_submit);

        // initTask must run before any read of task below.
        initTask();
        // getInt throws when user_type is missing. The catch leaves it 0 and keeps attModel and
        // attention, which were read first.
        try {
            attModel = task.optInt("wxzb_douyin_att_model");
            attention = task.optString("attention");
            user_type = task.getInt("user_type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When both links are blank, onResume takes the screenshot route instead of the count
        // check.
        url1 = task.optString("user_douyin_link");
        url2 = task.optString("user_douyin_link2");

        wv = findViewById(R.id.douyin_submit_webview);

        AppUtil.setWebview(wv);
        // The ts parameter carries the current millis, so each load requests a distinct URL.
        wv.loadUrl(LoginInfo.getUrl(getActivity(), "https://h5.reader-app.example/topspeed/html/douyin/douyin_submit.html", "ts=" + System.currentTimeMillis()));

        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return DouyinSubmitActivity.this.tid;
            }

            @JavascriptInterface
            public String getTask() {
                return DouyinSubmitActivity.this.task.toString();
            }

            @Override
            @JavascriptInterface
            public void toDouyin() {
                try {
                    // getInt throws when attention is absent or not numeric, which the catch below
                    // absorbs. Example: with attention 2 and attModel 1, a non-blank dyid goes to
                    // AppUtil.copy0 and Douyin.open is used; with attModel 0, the task url is
                    // opened by scheme.
                    if (DouyinSubmitActivity.this.task.getInt("attention") == 2){
                        if (AppUtil.isNotBlank(DouyinSubmitActivity.this.task.getString("dyid")) && attModel == 1){
                            AppUtil.copy0(DouyinSubmitActivity.this.getActivity(), DouyinSubmitActivity.this.task.getString("dyid"));
                        }
                        if (attModel == 1){
                            Douyin.open(DouyinSubmitActivity.this.getActivity());
                        }
                        else{
                            AppUtil.openAppByScheme(DouyinSubmitActivity.this.getActivity(), DouyinSubmitActivity.this.task.getString("url"));
                        }
                    }
                    else {
                        AppUtil.openAppByScheme(DouyinSubmitActivity.this.getActivity(), DouyinSubmitActivity.this.task.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void getDouyinDataRequest(String func) {
                // The page names its own callback func, which getDouyinDataResult later calls with
                // the computed result.
                String new_url = DouyinSubmitActivity.this.task.optString("new_url");
                getDouyinDataResult(new_url, func);
            }

            @JavascriptInterface
            public String getDouyinData() {
                // Returns the saved counter JSON Base64-encoded with DEFAULT flags, which wrap
                // lines. It returns "" when nothing is saved.
                JSONObject data = SPUtil.getThirdAppDataDouyin(DouyinSubmitActivity.this.getActivity());
                if (data == null) {
                    return "";
                }
                try {
                    return new String(Base64.encode(data.toString().getBytes("UTF-8"), Base64.DEFAULT));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @JavascriptInterface
            public void uploadImg(final String key) {
                // douyinEnd runs here with an empty callback. The key is then recorded before the
                // picker opens.
                ThirdAppDataUtil.douyinEnd(DouyinSubmitActivity.this.getActivity(), DouyinSubmitActivity.this.task, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                upload_cur_key = key;
                uploadUtil.openPhoto(DouyinSubmitActivity.this.getActivity());
            }

            @JavascriptInterface
            public void toIndex(){
                DouyinSubmitActivity.this.toIndex();
            }

            @JavascriptInterface
            public void dropTask(){
                // Gives up the task through the inherited giveupTask, using the drop endpoint
                // built by api.
                DouyinSubmitActivity.this.giveupTask(DouyinSubmitActivity.this.api("/v4/douyin2/drop_douyin_task"));
            }

        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A praise or attention value of "2" selects the count route, unless both links are blank.
        // Example: attention "2", url1 set and user_type 1 fetch new_url and call the page's
        // showResultState.
        if ("2".equals(task.optString("praise")) || "2".equals(task.optString("attention"))) {
            if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
                // It asks only while nothing is uploaded, so returning after an upload does not
                // ask again.
                if (AppUtil.isBlank(upload_img1)) {
                    upload_cur_key = "img1";
                    // douyinEnd runs first, and the picker prompt is shown from its callback.
                    ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                        @Override
                        public void run() {
                            showPreChooseImg(uploadUtil);
                        }
                    });
                }
            } else {
                if (user_type != 2) {
                    String new_url = task.optString("new_url");
                    getDouyinDataResult(new_url, "showResultState");
                }
            }
        } else {
            // Every other task type always needs a screenshot.
            if (AppUtil.isBlank(upload_img1)) {
                // 未上传截图
                upload_cur_key = "img1";
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {
                        showPreChooseImg(uploadUtil);
                    }
                });
            }
        }
    }

    private void getDouyinDataResult(String new_url, final String func) {
        // The starting counts come from this saved JSON. Without it no change can be computed, so
        // an error alert is shown and nothing is fetched.
        final JSONObject json = SPUtil.getThirdAppDataDouyin(this);
        if (json == null) {
            Alert.alert(getActivity(), "任务异常");
            return;
        }
        new HttpGet(new_url, 3000) {
            @Override
            protected void after(String result) {
                // A blank response is ignored, and the page gets no callback.
                if (AppUtil.isNotBlank(result)) {
                    try {
                        int finalEnding;
                        JSONObject douyinResult = new JSONObject(result);
                        JSONObject userInfo = douyinResult.getJSONObject("user_info");
                        int endPraiseNum = userInfo.getInt("favoriting_count");
                        int endAttentionNum = userInfo.getInt("following_count");
                        // Example: with attention "2", startAttentionNum 40 and following_count
                        // 41, ending is 1. Otherwise the favoriting counts are subtracted instead.
                        int ending = "2".equals(attention) ? endAttentionNum - json.getInt("startAttentionNum") : endPraiseNum - json.getInt("startPraiseNum");
                        // If either count is 10000 or more, the result is forced to 1. For
                        // example, favoriting_count 12000 gives 1 whatever the change.
                        finalEnding = (endPraiseNum >= 10000 || endAttentionNum >= 10000) ? 1 : ending;

                        // The end counts are saved into the same JSON, so later getDouyinData
                        // calls return them.
                        json.put("endPraiseNum", endPraiseNum);
                        json.put("endAttentionNum", endAttentionNum);
                        SPUtil.setThirdAppDataDouyin(getActivity(), json);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // func is wrapped as an expression and called with the number,
                                    // for example "(showResultState)(1)".
                                    wv.evaluateJavascript("(" + func + ")(" + finalEnding + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                }
                            });
                        } else {
                            // evaluateJavascript needs KitKat or later. Older devices only get an
                            // alert with their SDK level.
                            Alert.alert(getActivity(), "版本不支持：" + Build.VERSION.SDK_INT);
                        }
                    } catch (JSONException e) {
                        // A missing user_info, count or start value ends here, and the page gets
                        // no callback.
                        e.printStackTrace();
                    }
                }
            }
        }.go();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // uploadUtil sees the permission result before the superclass does.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results reach uploadUtil only through this forwarding.
        uploadUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * showSource is the target of the script that MyWebViewClient.onPageFinished injects as
     * window.local_obj.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            if (html != null && html.contains("关注")) {
                // When the HTML contains the follow label, the part between the page-reflow-user
                // and pagelet-worklist markers is saved through SPUtil.
                int start = html.indexOf("page-reflow-user");
                int end = html.indexOf("pagelet-worklist");
                String userHtml = html.substring(start, end);
                SPUtil.setThirdAppHtmlDouyin(getActivity(), userHtml);
            }
            // Unless auto-submit is set to "1", it asks for the screenshot while none has been
            // uploaded.
            if (!SPUtil.getIsAutoSubmit(getActivity()).equals("1") && AppUtil.isBlank(upload_img1)) {
                upload_cur_key = "img1";
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {
                        showPreChooseImg(uploadUtil);
                    }
                });
            }
        }
    }

    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView instead of leaving the app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebView", "onPageFinished ");
            // After a 500 ms delay, the page's full innerHTML is passed to showSource.
            view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 500)");
        }
    }
}
