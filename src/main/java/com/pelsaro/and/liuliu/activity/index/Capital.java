/*
 * Lets a signed-in user cash out a balance through three pager tabs: Alipay, WeChat and phone-bill
 * top-up, each offering four fixed amounts. onCreate loads the profile, then asks whether this is
 * a first withdrawal to set each tab's smallest amount. Only after both answers does it attach the
 * pager adapter, whose pages read the shared profile fields. Each page marks the amounts the
 * balance covers, keeps its selection in curs, and sends its submit through wd, which allows one
 * request in flight at a time. Each page also loads its own withdrawal history and an ad.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.ExitActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;
import com.pelsaro.and.liuliu.util.ads.AdsController;
import com.pelsaro.and.liuliu.util.ads.OnLargeImageAdLoadedCallback;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Capital extends BaseActivity {

    /**
     * Button ids per tab, in the same order as that tab's amount and enabled arrays; tab1 is the
     * WeChat page, tab2 Alipay, tab3 phone top-up.
     */
    private int[] tab1ButtonIds = new int[]{R.id.i_capital_tab1_c1, R.id.i_capital_tab1_c2, R.id.i_capital_tab1_c3, R.id.i_capital_tab1_c4};
    private int[] tab2ButtonIds = new int[]{R.id.i_capital_tab2_c1, R.id.i_capital_tab2_c2, R.id.i_capital_tab2_c3, R.id.i_capital_tab2_c4};
    private int[] tab3ButtonIds = new int[]{R.id.i_capital_tab3_c1, R.id.i_capital_tab3_c2, R.id.i_capital_tab3_c3, R.id.i_capital_tab3_c4};

    /**
     * Amounts in yuan. Element 0 is overwritten in getData from the first-withdrawal flag and
     * stays the smallest in every shown case (1, 5, 10 or 20), so each array ascends.
     */
    private int[] tab1Amounts = new int[]{20, 50, 100, 200};
    private int[] tab2Amounts = new int[]{20, 30, 50, 100};
    private int[] tab3Amounts = new int[]{20, 30, 50, 100};

    /**
     * init sets an entry to 1 for each amount the balance covers; an entry left at 0 means that
     * button gets no click listener.
     */
    private int[] tab1Enabled = new int[]{0, 0, 0, 0};
    private int[] tab2Enabled = new int[]{0, 0, 0, 0};
    private int[] tab3Enabled = new int[]{0, 0, 0, 0};

    /**
     * Selected amount index per pager position (0 Alipay, 1 WeChat, 2 top-up); -1 means nothing is
     * selected, and that page's submit button then does nothing.
     */
    private int[] curs = {-1, -1, -1};

    /**
     * 1 while a withdrawal request is in flight and 0 otherwise; wd checks it and its callback
     * resets it.
     */
    private int wd_status = 0;

    /**
     * Channel codes sent as type= to the history request and used by showList to pick the list
     * layout.
     */
    private final int type_ali = 1;
    private final int type_tel = 2;
    private final int type_bank = 3;
    private final int type_wx = 4;

    /**
     * Set when the user taps share on the WeChat binding page, so that onResume closes the
     * activity when they come back.
     */
    private boolean isShare;

    private String openid;

    private String alipay;
    /**
     * Null until the profile response arrives; init and showMoney unbox it, which works because
     * the adapter that calls them is only attached after it is assigned.
     */
    private Double money;
    private String phone;
    private String real_person_idnum;
    private String real_person_name;
    private String realname;
    /**
     * Share link for binding WeChat, filled asynchronously when the binding page is built; a share
     * tap uses whatever it holds at that moment.
     */
    private String url_first_wx_wd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_capital);
        setActionBarTitle("积分提现");
        // Starts the request chain that ends in building the pager; it is issued before the
        // network check below.
        getData();

        if (!existAvailableNetwork()) {
            toNetErrorPage();
        }

        // The device report is sent whether or not the network check failed.
        updateSM();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 分享后返回时关闭页面
        if (isShare) {
            // Runs on every resume, including the first, but isShare is only set by the share tap,
            // so the page stays open until a share has happened.
            finish();
        }
    }

    private void getData() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_user"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {

            @Override
            public void if100000(JSONObject jsonObject) throws Exception {
                JSONObject data = jsonObject.getJSONObject("data");
                try {
                    JSONObject user_info = data.getJSONObject("user_info");
                    String mobile_str = user_info.getString("mobile"); // a JSON null reads "null", which nullToBlank drops
                    phone = AppUtil.nullToBlank(mobile_str);
                    realname = AppUtil.nullToBlank(user_info.getString("realname"));
                    alipay = AppUtil.nullToBlank(user_info.getString("alipay"));
                    openid = user_info.optString("openid"); // carried once the user has opened the url_wx_wd_first link

                    JSONObject account = user_info.getJSONObject("account");
                    // A missing key here throws a JSONException that the catch below only logs;
                    // the first-withdrawal request is then never sent and no pager is built.
                    money = account.getDouble("money");

                    JSONObject ext = user_info.getJSONObject("ext");
                    real_person_name = AppUtil.nullToBlank(ext.getString("real_person_name"));
                    real_person_idnum = AppUtil.nullToBlank(ext.getString("real_person_idnum"));

                    // Nested so it starts only after every profile field above has been assigned,
                    // since the pages built in its callback read them.
                    String firstWdUrl = LoginInfo.getUrl(getActivity(), api("/v4/user/has_firstwd"), null);
                    HttpTool.get(getActivity(), firstWdUrl, new HttpTool.Run() {

                        @Override
                        public void if100000(JSONObject jsonObject) throws Exception {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int first = data.getInt("first");
                            // first 0 makes the smallest amounts 1/1/5 yuan, first 1 makes them
                            // 5/5/10, and any other value keeps 20; e.g. first 1 gives Alipay
                            // {5,30,50,100}.
                            if (first == 0) {
                                tab1Amounts[0] = 1;
                                tab2Amounts[0] = 1;
                                tab3Amounts[0] = 5;
                            }
                            if (first == 1) {
                                tab1Amounts[0] = 5;
                                tab2Amounts[0] = 5;
                                tab3Amounts[0] = 10;
                            }

                            ViewPager viewPager = findViewById(R.id.i_capital_viewpager);
                            // Setting the adapter is what creates the pages, so it happens only
                            // once money and the amounts are final.
                            viewPager.setAdapter(new MyPagerAdapter());
                            // With three pages a limit of 2 keeps all of them alive, so every
                            // page's history request runs up front and the list layouts that
                            // showList finds through the activity stay attached.
                            viewPager.setOffscreenPageLimit(2);
                            TabLayout tabLayout = findViewById(R.id.i_capital_tablayout);
                            // Tab labels come from getPageTitle.
                            tabLayout.setupWithViewPager(viewPager);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ifelse(JSONObject jsonObject) {
                String msg = null;
                try {
                    msg = jsonObject.getString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any non-success answer to the profile request logs the user out, shows the
                // server msg or a login-expired notice if msg is blank, and passes ExitActivity.go
                // as the alert's callback.
                String message = AppUtil.isBlank(msg) ? "登陆已过期，请重新进入" : msg;
                LoginInfo.logout(getActivity());
                Alert.alert(getActivity(), message, new Runnable() {
                    @Override
                    public void run() {
                        ExitActivity.go(getActivity());
                    }
                });
            }
        });
    }

    // viewpager真实体，并显示广告
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Field initializers run before this body, so mCSJAds already exists; the three ids are
         * the ad units for positions 0, 1 and 2 in that order.
         */
        public MyPagerAdapter() {
            mCSJAds.add("945335587");
            mCSJAds.add("945335588");
            mCSJAds.add("945335589");
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Position numbering differs from layout numbering: position 0 uses the tab2 layout
            // (Alipay), 1 the tab1 layout (WeChat) and 2 the tab3 layout (top-up).
            View view = null;
            if (position == 1) {
                // 未绑定微信，则展示绑定界面
                if (AppUtil.isBlank(openid) || openid.length() < 20) {
                    // An openid that is blank or shorter than 20 characters counts as unbound;
                    // this binding page has no amount buttons, so curs[1] stays -1.
                    view = getLayoutInflater().inflate(R.layout.i_capital_tab1_wx, null);
                    view.findViewById(R.id.i_capital_tab1_wx_btn_share).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Marks that a share was started so that returning to this activity
                            // closes it.
                            isShare = true;
                            WeixinUtil.share(getActivity(), "点开链接提现 " + url_first_wx_wd);
                        }
                    });

                    // Requested each time this page is built; the share tap reads the field that
                    // this callback assigns.
                    String url_first_wx_wd_url = api("/v4/version/url_wx_wd_first");
                    HttpTool.get(getActivity(), url_first_wx_wd_url, new HttpTool.Run() {

                        @Override
                        public void if100000(JSONObject jsonObject) throws Exception {
                            JSONObject data = jsonObject.getJSONObject("data");
                            url_first_wx_wd = data.getString("url");
                        }
                    });

                } else {
                    view = getLayoutInflater().inflate(R.layout.i_capital_tab1, null);
                    showMoney(view, R.id.i_capital_tab1_money);
                    init(view, tab1ButtonIds, tab1Amounts, tab1Enabled, position);
                    wd_wx(view);

                    // Loads the WeChat history only when the account is bound and the withdrawal
                    // page is shown.
                    getHistory(type_wx, null);
                }
            }
            if (position == 0) {
                view = getLayoutInflater().inflate(R.layout.i_capital_tab2, null);
                showMoney(view, R.id.i_capital_tab2_money);
                init(view, tab2ButtonIds, tab2Amounts, tab2Enabled, position);
                wd_ali(view);

                getHistory(type_ali, null);
            }
            if (position == 2) {
                view = getLayoutInflater().inflate(R.layout.i_capital_tab3, null);
                showMoney(view, R.id.i_capital_tab3_money);
                init(view, tab3ButtonIds, tab3Amounts, tab3Enabled, position);
                wd_tel(view);

                getHistory(type_tel, null);
            }
            // view is always set at this point because getCount limits position to 0, 1 or 2.
            container.addView(view);

            // The ad unit is picked by page position from mCSJAds.
            loadAds(view, R.id.i_capital_tab_ads_container, mCSJAds.get(position));

            return view;
        }

        private List<String> mCSJAds = new ArrayList<>();

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "支付宝";
            }
            if (position == 1) {
                return "微信";
            }
            if (position == 2) {
                return "话费充值";
            }
            // Not reached while getCount returns 3.
            return "xxx";
        }

        /**
         * Labels each button with its amount; for each amount the balance covers, it marks
         * tabEnabled, styles the button and wires a tap that moves the selection. Because amounts
         * ascend, either the first is covered, starting active with curs[position] = 0, or none is
         * and the page keeps -1. Example: money 35 with Alipay {5,30,50,100} enables indexes 0 and
         * 1 and selects 0.
         */
        private void init(final View view, final int[] tabButtonIds, final int[] tabAmounts, final int[] tabEnabled, final int position) {
            for (int i = 0; i < tabButtonIds.length; i++) {
                Button button = view.findViewById(tabButtonIds[i]);
                button.setText(tabAmounts[i] + "元");
                if (money >= tabAmounts[i]) {
                    tabEnabled[i] = 1;
                    if (i == 0) {
                        setActive(button);
                        curs[position] = i;
                    } else {
                        setEnabled(button);
                    }
                    final int index = i;
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping the already selected button changes nothing; otherwise the
                            // old button is restyled by its enabled flag and the tapped one is
                            // made active.
                            int oldCur = curs[position];
                            curs[position] = index;
                            if (oldCur != curs[position]) {
                                Button oldButton = view.findViewById(tabButtonIds[oldCur]);
                                if (tabEnabled[oldCur] == 1) {
                                    setEnabled(oldButton);
                                } else {
                                    setDisabled(oldButton);
                                }
                                setActive(button);
                            }
                        }
                    });
                }
            }
        }

        private void setEnabled(Button button) {
            button.setBackgroundResource(R.drawable.button_shape_enabled);
            button.setTextColor(getResources().getColorStateList(R.color.black));
        }

        private void setDisabled(Button button) {
            button.setBackgroundResource(R.drawable.button_shape_disabled);
            button.setTextColor(getResources().getColorStateList(R.color.gray));
        }

        private void setActive(Button button) {
            button.setBackgroundResource(R.drawable.button_shape);
            button.setTextColor(getResources().getColorStateList(R.color.white));
        }

        private void showMoney(View view, int resId) {
            TextView textView = view.findViewById(resId);
            textView.setText(AppUtil.simplifyNumber(money.doubleValue()) + "元");
        }
    }

    // 微信提现
    private void wd_wx(View view) {

        final EditText realNameEdit = view.findViewById(R.id.i_capital_tab1_et1);
        final EditText idNumEdit = view.findViewById(R.id.i_capital_tab1_et2);
        // 没验证身份，需要填写
        if (AppUtil.isBlank(real_person_name) || AppUtil.isBlank(real_person_idnum)) {
            realNameEdit.setVisibility(View.VISIBLE);
            idNumEdit.setVisibility(View.VISIBLE);
        }

        Button button = view.findViewById(R.id.i_capital_tab1_btn);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // curs[1] holds the WeChat page's selection.
                int cur = curs[1];
                if (cur != -1) {
                    // Stays empty when identity is already verified or when either field is left
                    // blank, so the request then carries only the amount.
                    String param = "";
                    // 没验证身份，需要填写
                    if (AppUtil.isBlank(real_person_name) || AppUtil.isBlank(real_person_idnum)) {
                        String real_name = realNameEdit.getText().toString();
                        String real_idnum = idNumEdit.getText().toString();
                        if (AppUtil.isNotBlank(real_name) && AppUtil.isNotBlank(real_idnum)) {
                            // A positive isContainCC check on the ID number triggers the prompt
                            // that name and ID may have been swapped, and nothing is sent.
                            if (AppUtil.isContainCC(real_idnum)) {
                                Alert.alert(getActivity(), "请核对真实姓名与身份证号是否填反了");
                                return;
                            }

                            try {
                                // Only the name is URL-encoded as UTF-8; if encoding throws, param
                                // stays empty and the request goes out with the amount alone.
                                String encode = URLEncoder.encode(real_name, "utf-8");
                                param = "&real_person_name=" + encode + "&real_person_idnum=" + real_idnum;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    int yuan = tab1Amounts[cur];
                    // E.g. selection index 0 after a first-withdrawal flag of 1 sends money=5
                    // followed by any identity parameters.
                    String url = LoginInfo.getUrl(getActivity(), api("/v4/user/wd_wechat"), "money=" + yuan + param);
                    wd(url);
                }
            }
        });

    }

    // 支付宝提现
    private void wd_ali(View view) {

        final EditText nameEdit = view.findViewById(R.id.i_capital_tab2_et1);
        final EditText accountEdit = view.findViewById(R.id.i_capital_tab2_et2);

        // Prefills the fields from the profile's realname and alipay values; the user may edit
        // both.
        nameEdit.setText(realname);
        accountEdit.setText(alipay);

        Button button = view.findViewById(R.id.i_capital_tab2_btn);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int cur = curs[0];
                if (cur != -1) {
                    String name = nameEdit.getText().toString();
                    String account = accountEdit.getText().toString();

                    // Checks run in order: blank name, blank account, then isContainCC on the
                    // account; the first failure shows its alert and stops the submit.
                    if (AppUtil.isBlank(name)) {
                        Alert.alert(getActivity(), "请填写真实姓名");
                        return;
                    }
                    if (AppUtil.isBlank(account)) {
                        Alert.alert(getActivity(), "请填写支付宝账户");
                        return;
                    }

                    if (AppUtil.isContainCC(account)) {
                        Alert.alert(getActivity(), "支付宝账户填写错误，请注意姓名和账户不要填反了");
                        return;
                    }

                    int yuan = tab2Amounts[cur];

                    try {
                        // The name is encoded while the account and amount are appended as they
                        // are, e.g. alipayname=<encoded>&alipay=<account>&money=30.
                        String encode = URLEncoder.encode(name, "utf-8");
                        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/wd_money"), "alipayname=" + encode + "&alipay=" + account + "&money=" + yuan);
                        wd(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 话费充值提现
    private void wd_tel(View view) {

        final EditText phoneEdit = view.findViewById(R.id.i_capital_tab3_phone);
        phoneEdit.setText(phone);

        Button button = view.findViewById(R.id.i_capital_tab3_btn);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int cur = curs[2];
                if (cur != -1) {
                    // This local phone shadows the profile field and holds whatever is typed at
                    // tap time.
                    String phone = phoneEdit.getText().toString();
                    if (AppUtil.isMobile(phone)) {
                        int yuan = tab3Amounts[cur];

                        // The amount comes from tab3Amounts at this page's selection, e.g. index 0
                        // gives money=5 or 10 depending on the first-withdrawal flag.
                        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/wd_mobilefee"), "phone=" + phone + "&money=" + yuan);
                        wd(url);
                    } else {
                        Alert.alert(getActivity(), "请填写手机号");
                    }
                }
            }
        });
    }

    // 提交提现申请，请求未结束前不重复提交
    private void wd(String url) {
        // Taps while a request is pending are dropped silently.
        if (wd_status == 0) {
            wd_status = 1;
            HttpTool.get(getActivity(), url, new HttpTool.Run() {

                @Override
                public boolean run() {
                    // Clears the guard before the base run() handling, so a later tap can submit
                    // again once this callback has been invoked.
                    wd_status = 0;
                    return super.run();
                }

                @Override
                public void if100000(JSONObject jsonObject) throws Exception {
                    Alert.alert(getActivity(), "申请已提交，将在1个工作日内审核打款！");

                    // 延时2秒退出
                    Timer timer = new Timer();
                    // java.util.Timer runs finish() on its own background thread 2000 ms later,
                    // leaving the success alert visible briefly.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }

                @Override
                public void ifelse(JSONObject jsonObject) throws Exception {
                    int code = jsonObject.getInt("code");
                    // Code 111000 opens the Phone activity instead of showing the server message.
                    if (code == 111000) {
                        Intent intent = new Intent(getActivity(), Phone.class);
                        startActivity(intent);
                    } else {
                        String msg = jsonObject.getString("msg");
                        Alert.alert(getActivity(), msg);
                    }
                }
            });
        }
    }

    /**
     * Fetches the withdrawal history for one channel type and hands the list to showList.
     */
    private void getHistory(final int type, final String openid) {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/wd_history"), "type=" + type);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {

            @Override
            public void if100000(JSONObject jsonObject) throws Exception {
                showList(type, jsonObject.getJSONObject("data").getJSONArray("list"));
            }
        });
    }

    private void showList(int type, JSONArray array) {
        // An empty list adds nothing, not even the heading.
        if (array.length() <= 0) {
            return;
        }
        LinearLayout layout = null;
        // Each type maps to its page's list layout; type_bank has none, so it returns below.
        if (type == type_wx) {
            layout = findViewById(R.id.i_capital_tab1_list);
        }
        if (type == type_ali) {
            layout = findViewById(R.id.i_capital_tab2_list);
        }
        if (type == type_tel) {
            layout = findViewById(R.id.i_capital_tab3_list);
        }

        if (layout == null) return;

        TextView textView = new TextView(getActivity());
        textView.setText("提现记录");
        textView.setTextSize(16);
        layout.addView(textView);

        layout.addView(createLine());

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Both columns share one weight-1 params object, so date and amount split the row
                // width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

                TextView tvDate = new TextView(getActivity());
                long inputtime = object.getLong("inputtime");
                // inputtime is in seconds and is multiplied by 1000 to get milliseconds for Date;
                // the status text goes on a second line.
                tvDate.setText(sdf.format(new Date(inputtime * 1000)) + "\n状态：" + object.getString("status_str"));
                tvDate.setLayoutParams(params);
                linearLayout.addView(tvDate);

                TextView tvMoney = new TextView(getActivity());
                double money = object.getDouble("change_money");
                // E.g. change_money 12.7: 12.7*1000/1000 = 12.7, floor gives 12, shown as 12元, so
                // the fraction is dropped.
                tvMoney.setText((int) Math.floor(money * 1000 / 1000) + "元");
                tvMoney.setGravity(Gravity.END);
                tvMoney.setLayoutParams(params);
                linearLayout.addView(tvMoney);

                layout.addView(linearLayout);
                // Dividers go between rows only, not after the last one.
                if (i < array.length() - 1) {
                    layout.addView(createLine());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Three blank text views add spacing below the list.
        for (int i = 0; i < 3; i++) {
            TextView ann = new TextView(getActivity());
            ann.setText(" ");
            layout.addView(ann);
        }
    }

    private TextView createLine() {
        TextView line = new TextView(getActivity());
        line.setHeight(1);
        line.setBackgroundColor(getResources().getColor(R.color.gray_light));
        return line;
    }
    /**
     * Formats history timestamps as year/month/day hour:minute; like the other fields, it is
     * initialised before onCreate runs.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

    private void updateSM() {
        // 查询数盟设备信息并上报
        String smId = SPUtil.getSmId(getActivity());
        // Builds the device lookup query from the device id stored by SPUtil and this app's
        // package name.
        String smUrl = "https://ddi.shuzilm.cn/q?protocol=2&did=" + smId + "&pkg=com.pelsaro.and.liuliu";
        HttpTool.get(getActivity(), smUrl, new HttpTool.Run() {

            @Override
            public void ifelse(JSONObject result) throws Exception {
                // The lookup answer is read in ifelse; a missing counter throws a JSONException
                // and no report is sent.
                int device_type = result.getInt("device_type");
                int update_times = result.getInt("update_times");
                int normal_times = result.getInt("normal_times");
                int duplicate_times = result.getInt("duplicate_times");
                int recall_times = result.getInt("recall_times");

                // device_type is sent as status, together with the same id and the four counters,
                // under source=2.
                String query = "source=2&status=" + device_type
                        + "&did=" + smId
                        + "&update_times=" + update_times
                        + "&normal_times=" + normal_times
                        + "&duplicate_times=" + duplicate_times
                        + "&recall_times=" + recall_times;

                String url = LoginInfo.getUrl(getActivity(), api("/v4/user/shumeng_log"), query);
                // The report's answer is ignored.
                HttpTool.get(getActivity(), url, new HttpTool.Run() {

                    @Override
                    public void if100000(JSONObject jsonObject) throws Exception {

                    }
                });
            }
        });
    }

    /**
     * Requests one large-image ad for the given unit and places it inside the page passed as root.
     */
    private void loadAds(final View root, @IdRes final int adsContainerId, final String unitId) {
        AdsController.getInstance(this).loadSingleLargeImageAdAndCSJ2Main(this, unitId, "6011315524760359", new OnLargeImageAdLoadedCallback() {
            @Override
            public void onAdLoaded(View adView) {
                try {
                    // The container is looked up on root rather than on the activity, so each
                    // page's ad lands in that page's own container.
                    FrameLayout container = root.findViewById(adsContainerId);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    container.addView(adView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }
}
