package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvalio.api.NIMApi;
import com.pelsaro.and.liuliu.activity.common.NoticeActivity;
import com.pelsaro.and.liuliu.bean.NIMLoginInfo;
import com.pelsaro.and.liuliu.fragment.IndexFragment;
import com.pelsaro.and.liuliu.fragment.StudentFragment;
import com.pelsaro.and.liuliu.fragment.TaskFragment;
import com.pelsaro.and.liuliu.util.Api;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.GetDataUtil;
import com.pelsaro.and.liuliu.util.GsonUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.HttpUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.ThreadPoolService;
import com.pelsaro.and.liuliu.util.UIThreadHandler;
import com.pelsaro.and.liuliu.util.badge.BadgeActionProvider;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseExtActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private final static String TAG = "MainActivity------";
    private final static String TAB_TAG_HOME = "home";
    private final static String TAB_TAG_STUDENT = "student";
    private final static String TAB_TAG_NEWS = "news";
    private final static String TAB_TAG_MINE = "mine";

    private static long check_viersion_ts;
    private final static int fragment_index_task = 0;
    private final static int fragment_index_msg = 1;
    private final static int fragment_index_index = 2;
    private final static int fragment_index_student = 3;
    public static Activity mainActivity;
    public BottomNavigationView navigation;
    BottomNavigationItemView itemTasks;
    BottomNavigationItemView itemMsg;
    BottomNavigationItemView itemIndex;
    BottomNavigationItemView itemStudent;
    private String type = "";
    private String tcode = "";
    private int isSave = 0;

    private SparseArray<Fragment> fragments;

    private BadgeActionProvider mActionProvider;

    private ImageView newsTip;
    private Context context;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    String getprovince = amapLocation.getProvince();
                    String getcity = amapLocation.getCity();
                    String getdistrict = amapLocation.getDistrict();
                    String getcitycode = amapLocation.getCityCode();
                    String getadcode = amapLocation.getAdCode();
                    String url = LoginInfo.getUrl(context, api("/v4/region/app_user_add"), "getprovince=" + getprovince + "&getcity=" + getcity + "&getdistrict=" + getdistrict + "&getcitycode=" + getcitycode + "&getadcode=" + getadcode + "&created_at=" + amapLocation.getTime());
                    HttpTool.get(context, url, new HttpTool.Run() {
                        @Override
                        public void if100000(JSONObject result) throws Exception {
                            mLocationClient.stopLocation();
                            mLocationClient.onDestroy();
                        }
                    });
                } else {
                    //定位失败
                    Log.e("**********", "定位失败");
                }
            }

        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    private int curFragment = -1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem itemMsg = menu.findItem(R.id.menu_item_msg);
        mActionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(itemMsg);
        mActionProvider.setOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginInfo.isLogin(context)) {
                    Intent intent = new Intent(context, NoticeActivity.class);
                    startActivity(intent);
                } else {
                    AppUtil.redirectToActivity(context, StartActivity.class);
                }
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!existAvailableNetwork()) {
            //没网时跳到网络错误页
            toNetErrorPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    //防止重复加载
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentTemp = getIntent();
        if (!isTaskRoot()) {
            if (intentTemp != null && intentTemp.hasCategory(Intent.CATEGORY_LAUNCHER) && intentTemp.getAction() != null && intentTemp.getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        context = getActivity();
        if (!existAvailableNetwork()) {
            //没网时跳到网络错误页
            toNetErrorPage();
            return;
        }
        main();

        if (LoginInfo.isLogin(context)) {
            if (SPUtil.getIsBindPush(this) == 2) {
                //没绑定
                Log.d(TAG, "开始绑定");
                bindPush();
            }
            updateSM();

            requestNIMLoginInfo();
            initMsgNums();
        } else {
            mainActivity = this;
        }

        showDialog();
    }

    private void showDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "TopSpeed", Context.MODE_PRIVATE);
        boolean isAgree = sharedPreferences.getBoolean("IsAgree",
                false);
        if (true == isAgree) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("用户协议和隐私政策说明");
        // 设置对话框的内容
        TextView textView = new TextView(this);
        textView.setText(R.string.tips);

        //使协议中的链接可点击
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        textView.setLayoutParams(params);
        container.addView(textView);
        builder.setView(container);

        builder.setPositiveButton("同意", (dialog, which) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("IsAgree", true);
            editor.commit();//保存数据信息
            dialog.dismiss();
        });

        builder.setNegativeButton("暂不使用", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        // 生成一个Dialog对话框
        builder.create().show();
    }

    private void initLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //只定位一次，并需要地址信息
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

    }

    private void main() {
        setContentView(R.layout.activity_main);
        navigation = findViewById(R.id.navigation);
        navigation.setOnClickListener(this);
        navigation.setOnNavigationItemSelectedListener(this);

        itemTasks = navigation.findViewById(R.id.navigation_tasks);
        itemMsg = navigation.findViewById(R.id.navigation_msg);
        navigation.getMenu().removeItem(R.id.navigation_msg);
        itemStudent = navigation.findViewById(R.id.navigation_student);
        itemIndex = navigation.findViewById(R.id.navigation_index);

        newsTip = findViewById(R.id.news_tip);
        if (SPUtil.getIs_show_news_tip(this) == 0) {
            newsTip.setVisibility(View.VISIBLE);
        }
        newsTip.setVisibility(View.GONE);
        initFragments();
    }

    private void getTaobaoData() {

        final WebView webView = findViewById(R.id.main_webview);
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
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new MyWebViewClient());

        String url = LoginInfo.getUrl(context, api("/v4/taobao/get_tb_initial_order"), null);
        HttpTool.get(context, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject result) throws Exception {
                JSONObject data = result.getJSONObject("data");
                if (data == null || data.length() == 0) {
                    return;
                }
                type = data.getString("type");
                tcode = data.getString("tcode");
                String url = data.getString("url");
                if (type.equals("100")) {
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36");
                }

                if (AppUtil.isNotBlank(url)) {
                    webView.loadUrl(url);
                }
            }
        });

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_tasks:
                changeFragment(fragment_index_task, TAB_TAG_HOME);
                MobclickAgent.onEvent(this, "task_fragment_button");
                return true;
            case R.id.navigation_msg:
                changeFragment(fragment_index_msg, TAB_TAG_NEWS);
                newsTip.setVisibility(View.GONE);
                SPUtil.setIs_show_news_tip(this, 1);
                MobclickAgent.onEvent(this, "news_fragment_button");
                StatisticsUtil.access(context, 15);
                return true;
            case R.id.navigation_student:
                if (LoginInfo.isLogin(context)) {
                    changeFragment(fragment_index_student, TAB_TAG_STUDENT);
                    MobclickAgent.onEvent(this, "student_fragment_button");
                    StatisticsUtil.access(context, 22);
                    StatisticsUtil.access(context, 23);
                } else {
                    AppUtil.redirectToActivity(context, StartActivity.class);
                }
                return true;
            case R.id.navigation_index:
                if (LoginInfo.isLogin(context)) {
                    changeFragment(fragment_index_index, TAB_TAG_MINE);
                    MobclickAgent.onEvent(this, "person_fragment_button");
                } else {
                    AppUtil.redirectToActivity(context, StartActivity.class);
                }
                return true;
        }
        return false;
    }

    private void initFragments() {
        fragments = new SparseArray<Fragment>();
        TaskFragment fragment = new TaskFragment();
        fragment.setMainActivity(this);
        fragments.append(fragment_index_task, fragment);
        fragments.append(fragment_index_index, new IndexFragment());
        fragments.append(fragment_index_student, new StudentFragment());
        navigation.setSelectedItemId(R.id.navigation_tasks);

        Intent intent = getIntent();
        if (intent != null) {
            int fragmentTag = intent.getIntExtra("fragmentTag", 0);
            if (fragmentTag == 1) {
                navigation.setSelectedItemId(R.id.navigation_msg);
            } else if (fragmentTag == 2) {
                navigation.setSelectedItemId(R.id.navigation_student);
            }
        }
    }

    //这个方法是一个通用方法，切换任务列表中的页面
    public void changeFragment(int position, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (curFragment != -1) {
            transaction.hide(fragments.get(curFragment));
        }
        if (!fragments.get(position).isAdded() && fm.findFragmentByTag(tag) == null) {
            transaction.add(R.id.container, fragments.get(position), tag);
        }

        transaction.show(fragments.get(position)).commitAllowingStateLoss();
        curFragment = position;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isTaskRoot()) {
                moveTaskToBack(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void bindPush() {
        String uid = LoginInfo.getUid(context);
        if (uid != null) {
            Log.d(TAG, "绑定别名");
            PushAgent.getInstance(this).setAlias(uid, "TopSpeed", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {

                }
            });
        }
        Log.d(TAG, "url");
        String url = LoginInfo.getUrl(context, api("/v4/msg/app_type_token_binding"), "type=1");
        Log.d(TAG, "url =" + url);

        try {
            url = "https://www.reader-app.example/v4/msg/app_type_token_binding" + "?uid=" + LoginInfo.li.uid_code + "&login_token=" + URLEncoder.encode(LoginInfo.li.login_token, "UTF-8") + "&type=1";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 地址中带有登录令牌，不写入日志
        Log.d(TAG, "url built");
        HttpTool.get(context, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject result) throws Exception {
                Log.d(TAG, "if100000");
                SPUtil.setIsBindPush(context, 1);
            }

            @Override
            public void ifelse(JSONObject result) throws Exception {
                super.ifelse(result);
                Log.d(TAG, result.toString());
            }
        });
    }

    public void initMsgNums() {
        String url = LoginInfo.getUrl(context, api("/v4/user/get_site_message"), null);

        HttpTool.get(context, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject result) throws Exception {
                JSONArray lists = result.getJSONObject("data").getJSONArray("list");
                int count = 0;
                for (int i = 0; i < lists.length(); i++) {
                    int opened = lists.getJSONObject(i).getInt("opened");
                    if (opened == 0) {
                        count++;
                    }
                }
                if (count > 0) {
                    mActionProvider.setBadgeShow();
                    mActionProvider.setBadge(count);
                } else {
                    mActionProvider.setBadgeHide();
                }
            }
        });
    }

    //refresh sm
    private void updateSM() {
        String id = SPUtil.getSmId(this.context);
        String url = "https://ddi.shuzilm.cn/q?protocol=2&did=" + id + "&pkg=com.pelsaro.and.liuliu";
        HttpTool.get(context, url, new HttpTool.Run() {
            @Override
            public void ifelse(JSONObject data) throws Exception {

                int device_type = data.getInt("device_type");
                int duplicate_times = data.getInt("duplicate_times");
                String all_url = "source=1" + "&status=" + device_type + "&did=" + id + "&update_times=" + data.getInt("update_times") +
                        "&normal_times=" + data.getInt("normal_times") + "&duplicate_times=" + duplicate_times + "&recall_times=" +
                        data.getInt("recall_times") + "&device_id=0";

                new Thread(() -> {
                    final String ip = GetDataUtil.getOutNetIP(context, 0);
                    runOnUiThread(() -> getUserMessage(id, device_type, duplicate_times, ip));
                }).start();
                SPUtil.setAdvertShow(context, device_type + "");
                notificationServerRefreshSM(all_url);
            }
        });
        initLocation();
    }

    private void notificationServerRefreshSM(String url) {

        url = LoginInfo.getUrl(context, api("/v4/user/shumeng_log"), url);

        HttpTool.get(context, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject result) throws Exception {

            }
        });
    }


    private int SIMStatus(Context context) {
        TelephonyManager telMag = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telMag.getSimState();
    }


    private void requestNIMLoginInfo() {
        if (NIMApi.getInstance(this).isLogin()) {
            return;
        }
        ThreadPoolService.execute(() -> {
            try {
                LoginInfo.readLoginInfo(this);
                if (LoginInfo.li == null) {
                    return;
                }
                String postData = new NIMLoginInfo.NIMLoginRequestBody()
                        .uid(LoginInfo.li.uid_code)
                        .loginToken(LoginInfo.li.login_token)
                        .toFormUrlencoded();
                Api.getApi(this);
                String url = Api.url("/v4/Yunxin/createUserId");

                String result = HttpUtil.doPost(postData, url, "application/x-www-form-urlencoded");

                NIMLoginInfo loginInfo = GsonUtil.objectFromJson(result, NIMLoginInfo.class);
                NIMApi.getInstance(getApplicationContext()).saveLoginInfo(loginInfo.data.token, loginInfo.data.accid, loginInfo.data.appKey);
                UIThreadHandler.runInUIThread(() -> NIMApi.getInstance(getApplicationContext()).login());
                Log.d("login", loginInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void getUserMessage(String smId, int status, int sum, String ip) {
        int sim_status = SIMStatus(context);
        String equipment_version = GetDataUtil.getSystemVersion();
        String equipment_type = GetDataUtil.getSystemModel();
        int network_type = GetDataUtil.getNetworkState(context);
        String operators = GetDataUtil.getOperatorName(context);
        String ischaging = GetDataUtil.isCharging(context);

        String charge_app = "&charge_app=" + ischaging;

        String is_wx = GetDataUtil.isAppInstalled(context, "com.tencent.mm");
        String is_script_one = GetDataUtil.isAppInstalled(context, "com.touchsprite.android");
        String is_script_two = GetDataUtil.isAppInstalled(context, "com.cyjh.mobileanjian");
        String is_script_three = GetDataUtil.isAppInstalled(context, "org.autojs.autojs");

        String url = LoginInfo.getUrl(context, api("/v4/msg/user_network_message"), "ym_did=" + smId + "&ym_status=" + status + "&ym_sum=" + sum + "&sim_status=" + sim_status + "&equipment_version=" + equipment_version + "&equipment_type=" + equipment_type + "&network_type=" + network_type + "&operators=" + operators + "&ip=" + ip + charge_app + "&is_wx=" + is_wx + "&is_script_one=" + is_script_one + "&is_script_two=" + is_script_two + "&is_script_three=" + is_script_three + "&up_app=1");
        HttpTool.get(context, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject result) throws Exception {
            }
        });
    }


    @Override
    protected void showBackButton() {

    }

    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String html) {
            Log.d("html", html);
            if (type.equals("100")) {
                Pattern p1 = Pattern.compile("J_FavCount.*?em");
                Pattern p2 = Pattern.compile("J_CollectCount.*?span");

                Matcher m1 = p1.matcher(html);
                if (m1.find()) {
                    String J_FavCount = m1.group();
                    if (J_FavCount.contains("人气")) {
                        String uv = J_FavCount.substring(J_FavCount.indexOf("("), J_FavCount.indexOf("人"));
                        uv = uv.substring(1);
                        Api.getApi(MainActivity.this.context);
                        String url = LoginInfo.getUrl(context, Api.url("/v4/taobao/save_tb_initial_data"), "tcode=" + tcode + "&tdata=" + uv + "&type=" + type);
                        HttpTool.get(MainActivity.this.context, url, new HttpTool.Run() {
                            @Override
                            public void if100000(JSONObject result) throws Exception {
                                isSave = 1;
                            }
                        });
                    }
                } else {
                    m1 = p2.matcher(html);
                    if (m1.find()) {
                        String J_CollectCount = m1.group();
                        if (J_CollectCount.contains("人气")) {
                            String uv = J_CollectCount.substring(J_CollectCount.indexOf("（"), J_CollectCount.indexOf("人"));
                            uv = uv.substring(1);
                            Api.getApi(MainActivity.this.context);
                            String url = LoginInfo.getUrl(context, Api.url("/v4/taobao/save_tb_initial_data"), "tcode=" + tcode + "&tdata=" + uv + "&type=" + type);
                            HttpTool.get(MainActivity.this.context, url, new HttpTool.Run() {
                                @Override
                                public void if100000(JSONObject result) throws Exception {
                                    isSave = 1;
                                }
                            });
                        }

                    }

                }

            } else if (type.equals("300")) {
                Pattern p1 = Pattern.compile("rax-text--singleline.*?粉丝");

                Matcher m1 = p1.matcher(html);
                if (m1.find()) {
                    String text = m1.group();
                    String data = text.substring(text.length() - 15, text.length());
                    Api.getApi(MainActivity.this.context);
                    String url = LoginInfo.getUrl(context, Api.url("/v4/taobao/save_tb_initial_data"), "tcode=" + tcode + "&type=" + type + "&tdata=" + data + "");
                    HttpTool.get(MainActivity.this.context, url, new HttpTool.Run() {
                        @Override
                        public void if100000(JSONObject result) throws Exception {
                            isSave = 1;
                        }
                    });
                }
            }
        }
    }

    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);// 使用当前WebView处理跳转
            return true;// true表示此事件在此处被处理，不需要再广播
        }

        @Override //页面加载完成
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (type.equals("200")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript("window.localStorage.getItem('shopheader_mtopfetch_cache');", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            //此处为 js 返回的结果
                            String result = value.toString();
                            if (AppUtil.isNotBlank(result)) {
                                Pattern p1 = Pattern.compile("fansNum.*?fansDes");
                                Matcher m1 = p1.matcher(result);
                                if (m1.find()) {
                                    String data = m1.group();
                                    data = data.substring(data.indexOf(":"), data.indexOf(","));
                                    data = data.substring(1);

                                    Api.getApi(MainActivity.this.context);
                                    String url = LoginInfo.getUrl(context, Api.url("/v4/taobao/save_tb_initial_data"), "tcode=" + tcode + "&tdata=" + data + "&type=" + type);
                                    HttpTool.get(MainActivity.this.context, url, new HttpTool.Run() {
                                        @Override
                                        public void if100000(JSONObject result) throws Exception {
                                            isSave = 1;
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            }
            //网页加载完成之后调用JS
            if (type.equals("100")) {
                view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + " + "document.getElementsByTagName('html')[0].innerHTML);}, 5000)");
            } else {
                view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + " + "document.getElementsByTagName('html')[0].innerHTML);}, 1000)");

            }
        }

    }

}
