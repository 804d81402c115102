/*
 * Shows a task submission page in an embedded WebView and uploads screenshots when that page asks
 * for them. When the task's attention is "2", a second WebView also loads the user's link, and its
 * HTML is pushed back into local_obj.showSource after each page finishes loading. The submit page
 * calls register_js.uploadImg(key), which records upload_cur_key and opens the picker. uploadUtil
 * then posts the file, stores the result in upload_img1 and calls the page's showImg with the same
 * key. Either showSource or onResume starts the pre-chosen image flow while upload_img1 is still
 * blank; getParams supplies extra upload fields taken from stored third-app data.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.annotation.SuppressLint;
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
import android.webkit.WebChromeClient;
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

import org.json.JSONObject;

public class FastSubmitActivity extends Fast {

  private String userLink;

  private WebView webView;

  /**
   * Holds the key from the page's uploadImg call, or "img1" when a pre-chosen image is started,
   * and is passed back to the page in showImg.
   */
  private String upload_cur_key;

  private UploadUtil uploadUtil = new UploadUtil() {
    @Override
    public void postFile(File file) {
      new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected void after(String result) {
          if (AppUtil.isBlank(result)) {
            Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
          } else {
            // Every successful upload writes upload_img1, whatever key the page asked for.
            upload_img1 = result;
            // WebView script calls must run on the UI thread, so the callback is posted there.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                final String imgurl = AppUtil.getImgUrl(result);
                // For key "img1" and result "abc", this calls showImg('img1', <display URL from
                // getImgUrl>, 'abc').
                webView.evaluateJavascript("showImg('" + upload_cur_key + "', '" + imgurl + "', '" + result + "')", new ValueCallback<String>() {
                  @Override
                  public void onReceiveValue(String s) {
                  }
                });
              }
            });
          }

          // The local photo is removed only after a successful upload, and only when the stored
          // delete setting equals 1.
          if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
            // Finds the media library row whose DATA column matches the uploaded file's path.
            Cursor cursor = MediaStore.Images.Media.query(getActivity().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
              //  找到了
              long id = cursor.getLong(0);
              // Deleting through the content resolver removes the media library entry for that
              // image.
              Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
              getActivity().getContentResolver().delete(deleteUri, null, null);
            } else {
              //  没找到，证明文件不在媒体库中，单独删除
              File dispose = new File(file.getPath());
              // If the file is not in the media library, it is deleted directly, along with the
              // file at the stored submit-image path.
              dispose.delete();
              dispose = new File(SPUtil.getSubmitImagPath(getActivity()));
              dispose.delete();
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) cursor.close();
          }
        }
      }.go(100);
    }

    @Override
    public Map<String, Object> getParams() {
      try {
        String is_show = SPUtil.getThirdAppHtmlFast(getActivity());
        if(!is_show.equals("1")){
          Map<String, Object> params = new HashMap<>();
          params.put("key", "douyinErrData");
          params.put("status", is_show);
          params.put("tid", tid);
          params.put("uid", LoginInfo.getUid(getActivity()));
          return params;
        }
        JSONObject startData =  SPUtil.getThirdAppDataFast(getActivity());
        // This stops data saved for a different task from being sent with this upload.
        if(null == startData || !tid.equals(startData.optString("tid"))){
          return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("key", "douyinData");
        params.put("start", startData.optString("start"));
        params.put("end", startData.optString("end"));
        params.put("status", is_show);
        params.put("tid", tid);
        params.put("uid", LoginInfo.getUid(getActivity()));
        return params;
      }catch (Exception e){
        e.printStackTrace();
      }
      return null;
    }
  };

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fast_submit);
    initTask();

    // Only attention "2" sets up the second WebView; other tasks use just the submit page.
    String attention = task.optString("attention");
    if("2".equals(attention)) {
      // This local variable shadows the webView field, so the field ends up holding the submit
      // page's view assigned below.
      WebView webView = findViewById(R.id.webview);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setDomStorageEnabled(true);
      try {
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      webView.setWebChromeClient(new WebChromeClient());
      // local_obj is the object that the script injected in MyWebViewClient.onPageFinished calls.
      webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
      webView.setWebViewClient(new MyWebViewClient());

      // user_fast_link is used first and user_fast_link2 as the fallback; if both are blank
      // nothing loads, and onResume handles that case.
      userLink = task.optString("user_fast_link");
      if (AppUtil.isNotBlank(userLink)) {
        webView.loadUrl(userLink);
      }else {
        userLink = task.optString("user_fast_link2");
        if (AppUtil.isNotBlank(userLink)) {
          webView.loadUrl(userLink);
        }
      }
    }

    webView = findViewById(R.id.fast_submit_webview);
    AppUtil.setWebview(webView);
    // The current time in "ts" gives each load a different query value.
    String url = LoginInfo.getUrl(getActivity(), "https://h5.app.example/topspeed/html/fast/fast_submit.html", "ts=" + System.currentTimeMillis());
    webView.loadUrl(url);

    // These methods are what the submit page can call through register_js.
    webView.addJavascriptInterface(new RegisterJs(getActivity(), webView){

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
        // fastEnd is given a callback that does nothing before the picker opens.
        ThirdAppDataUtil.fastEnd(getActivity(), task, new Runnable() {
          @Override
          public void run() {
          }
        });
        upload_cur_key = key;
        uploadUtil.openPhoto(getActivity());
      }

      @JavascriptInterface
      public void toIndex() {
        FastSubmitActivity.this.toIndex();
      }
    }, "register_js");
  }

  final class InJavaScriptLocalObj {
    @JavascriptInterface
    public void showSource(final String html) {
      // The HTML is stored on every call, but the pre-chosen image flow starts only while
      // upload_img1 is still blank.
      SPUtil.setThirdAppFastHtml(getActivity(), html);
      if(AppUtil.isBlank(upload_img1)) {
        upload_cur_key = "img1";
        ThirdAppDataUtil.fastEnd(getActivity(), task, new Runnable() {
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
      // Each navigation is loaded into this same view, and returning true stops the default
      // handling.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Log.d("WebView","onPageFinished ");
      // After a 500 ms delay, the page's html innerHTML is passed to local_obj.showSource; this
      // runs after every page finish, including redirects.
      view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 500)");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    String attention = task.optString("attention");
    if("2".equals(attention)){
      // With attention "2", this path runs only when both links are blank and no profile page can
      // call showSource; in every case it also needs upload_img1 to be blank.
      if(AppUtil.isBlank(task.optString("user_fast_link"))
        && AppUtil.isBlank(task.optString("user_fast_link2"))
          && AppUtil.isBlank(upload_img1)){
        upload_cur_key = "img1";
        ThirdAppDataUtil.fastEnd(getActivity(), task, new Runnable() {
          @Override
          public void run() {
            showPreChooseImg(uploadUtil);
          }
        });
      }
    }else {
      if(AppUtil.isBlank(upload_img1)){
        upload_cur_key = "img1";
        ThirdAppDataUtil.fastEnd(getActivity(), task, new Runnable() {
          @Override
          public void run() {
            showPreChooseImg(uploadUtil);
          }
        });
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] perm, int[] granted) {
    // uploadUtil handles the permission result before the base class.
    uploadUtil.onRequestPermissionsResult(this, requestCode, perm, granted);
    super.onRequestPermissionsResult(requestCode, perm, granted);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    uploadUtil.onActivityResult(this, requestCode, resultCode, data);
  }
}
