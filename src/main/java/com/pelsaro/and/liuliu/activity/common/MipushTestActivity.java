/*
 * Handles a tapped push notification through the Umeng onMessage callback and routes it to a
 * screen. The message body is parsed as JSON, and its extra.url and extra.type fields decide where
 * to go. A non-blank url opens WebViewActivity with the body title. Otherwise type selects a task
 * index or a MainActivity tab. Every path, including a parse failure, ends with finish, so this
 * activity never stays on screen.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndex;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.pdd.PddIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MipushTestActivity extends UmengNotifyClickActivity {
    private static String TAG = MipushTestActivity.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shown only until onMessage finishes the activity.
        setContentView(R.layout.activity_mipush_test);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // A payload missing extra.url or extra.type throws JSONException, so nothing opens and
        // this activity just finishes.
        String body = intent.getStringExtra("body");

        try {
            JSONObject bodyjson = new JSONObject(body);
            String url = bodyjson.getJSONObject("extra").getString("url");
            int type = bodyjson.getJSONObject("extra").getInt("type");

            // A blank url, including an empty string, falls back to routing by type.
            if (AppUtil.isBlank(url)) {
                //没有链接时按类型打开对应页面
                switch (type) {
                    case 1:
                        startActivity(new Intent(MipushTestActivity.this, MainActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(MipushTestActivity.this, FastIndexActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(MipushTestActivity.this, DouyinIndexActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(MipushTestActivity.this, HuoshanIndex.class));
                        break;
                    case 5:
                        startActivity(new Intent(MipushTestActivity.this, HuoshanIndex.class));
                        break;
                    case 6:
                        startActivity(new Intent(MipushTestActivity.this, DouyinIndexActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(MipushTestActivity.this, BookIndex.class));
                        break;
                    case 8:
                        startActivity(new Intent(MipushTestActivity.this, PddIndex.class));
                        break;
                    case 9:
                        startActivity(new Intent(MipushTestActivity.this,WXTaskIndexActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(MipushTestActivity.this, TaobaoIndexActivity.class));
                        break;
                    case 11:
                        Intent msgTabIntent = new Intent(MipushTestActivity.this, MainActivity.class);
                        msgTabIntent.putExtra("fragmentTag", 1);
                        startActivity(msgTabIntent);
                        break;
                    case 12:
                        Intent studentTabIntent = new Intent(MipushTestActivity.this, MainActivity.class);
                        studentTabIntent.putExtra("fragmentTag", 2);
                        startActivity(studentTabIntent);
                        break;
                    default:
                        break;
                }

                // finish runs after startActivity, so the opened screen replaces this one rather
                // than sitting above it.
                finish();
            } else {
                // With a URL, the message opens in WebViewActivity. body.title is required, and if it
                // is missing nothing opens and the activity just finishes.
                Intent webIntent = new Intent(MipushTestActivity.this, WebViewActivity.class);
                webIntent.putExtra("url", url);
                webIntent.putExtra("title", bodyjson.getJSONObject("body").getString("title"));
                startActivity(webIntent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the activity still finishes, so no bad payload leaves it open.
            finish();
        }
    }
}
