/*
 * Loads the URL passed in the intent's "url" extra and closes with result code 2 once the loaded
 * page no longer shows the security-verification prompt text. After each page finishes loading,
 * MyWebViewClient injects a script that passes the page HTML to InJavaScriptLocalObj.showSource,
 * which makes that check. The finish button and the back key also close the screen with result 2,
 * so every exit shown here reports the same code.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;

public class FastTestActivity extends BaseActivity {
  private WebView webView;
  private Button button;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fast_test);

    Intent intent = getIntent();
    String url = intent.getStringExtra("url");

    webView = findViewById(R.id.wv);
    button = findViewById(R.id.finish);

    webView.getSettings().setJavaScriptEnabled(true);
    try {
      webView.getSettings().setBlockNetworkImage(false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    // The script injected in onPageFinished reaches this object through the name "local_obj".
    webView.addJavascriptInterface(new FastTestActivity.InJavaScriptLocalObj(), "local_obj");
    webView.setWebViewClient(new FastTestActivity.MyWebViewClient());
    webView.loadUrl(url);

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setResult(2);
        finish();
      }
    });
  }

  final class InJavaScriptLocalObj {
    @JavascriptInterface
    public void showSource(final String html) {
      Log.d("html", html);
      // The screen stays open only while the prompt text is in the HTML; any other page closes it
      // at once.
      if(!html.contains("请进行安全验证")){
        setResult(2);
        finish();
      }
    }
  }

  final class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Links open inside this WebView instead of being handed to another app.
      view.loadUrl(url);//在当前的webview中跳转到新的url
      return true;
    }

    @Override
    public void onPageStarted(WebView view,String url, Bitmap favicon) {
      Log.d("WebView","onPageStarted");
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      Log.d("WebView","onPageFinished ");
      // The HTML is wrapped in '<head>' strings before it is passed on; the check looks only for a
      // substring, so the wrapper does not change its outcome.
      view.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
      super.onPageFinished(view, url);//页面 js 代码加载完毕
    }
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(2);
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed on press, and the screen closes with result 2 without passing the
    // event on.
    if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键，这里监听的时间要是按下，不要是抬起
      setResult(2);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
