/*
 * Shows the signed-in user's profile page: masked mobile number, uid, avatar, balance, master
 * binding, cache size and two stored switches. onCreateView wires the clicks and switches.
 * onResume fetches the user at most once per five seconds and hands the data to showData, which
 * fills the views and the phone and uid fields that onClick reads later. If the response is not
 * the accepted one, the user is logged out and the app exits after an alert.
 */
package com.pelsaro.and.liuliu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.syvalio.api.NIMApi;
import com.pelsaro.and.liuliu.ExitActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.StartActivity;
import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.activity.common.MyLinkActivity;
import com.pelsaro.and.liuliu.activity.index.Capital;
import com.pelsaro.and.liuliu.activity.index.Master;
import com.pelsaro.and.liuliu.activity.index.MyAccountActivity;
import com.pelsaro.and.liuliu.activity.index.Phone;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.JsonUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment {
    /**
     * Starts as the sentinel "phone". onClick opens the binding screen only after showData has
     * replaced it with a number or an empty string.
     */
    private String  phone = "phone";
    private String uid;
    /**
     * Static, so the five-second throttle is shared by every instance and survives the fragment
     * being recreated.
     */
    private static long refreshTime;
    private String TAG= IndexFragment.class.getSimpleName();
    /**
     * Set only once an avatar URL has been handed to Glide, so a blank URL is retried on the next
     * refresh.
     */
    private boolean isLoadHead;
    private int grayState;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_index, container, false);

        // Each id is routed to onClick below, which tells them apart by view id.
        addClickListener(R.id.user_index_uid_copy, R.id.user_index_phone, R.id.user_index_cash,
            R.id.user_index_myaccount, R.id.user_index_mylink, R.id.user_index_update,
            R.id.user_index_cache, R.id.user_index_agreement, R.id.user_index_policy,
            R.id.user_index_gqq, R.id.user_index_logout);

        showCacheSize();
        setText(R.id.cur_version, "1.0");
        Switch switchView = contentView.findViewById(R.id.user_index_switch);
        int state = SPUtil.getIsDeletePhoto(getActivity());

        // A stored 1 means on. Any other value, including 2, shows the switch as off.
        if (state ==1){
            switchView.setChecked(true);
        }else {
            switchView.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not write it back.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if (isChecked){
                   SPUtil.setIsDeletePhoto(getActivity(), 1);// 照片自动删除开启
               }else {
                   SPUtil.setIsDeletePhoto(getActivity(), 2);
               }
            }
        });

        Switch  taskSwitch = contentView.findViewById(R.id.user_index_task_switch);
        int taskState = SPUtil.getIsAutoGetTask(getActivity());

        // Same 1-on, other-off rule as the photo switch, stored under its own key.
        if (taskState ==1){
            taskSwitch.setChecked(true);
        }else {
            taskSwitch.setChecked(false);
        }
        taskSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    SPUtil.setIsAutoGetTask(getActivity(), 1);
                }else {
                    SPUtil.setIsAutoGetTask(getActivity(), 2);
                }
            }
        });

        // The group row stays hidden unless Cfg returns a key for "index" other than the literal
        // "xxx".
        if (! "xxx".equals(Cfg.gqqKey("index"))) {
            findViewById(R.id.user_index_gqq_wrap).setVisibility(View.VISIBLE);
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a connection the method returns before refreshTime is touched, so the next
        // resume with a network fetches at once.
        if (!existAvailableNetwork()) return;

        // For example, a fetch at 0 s blocks resumes at 3 s, and a resume at 6 s fetches again.
        if (System.currentTimeMillis () - refreshTime > 5 * 1000) {
            refreshTime = System.currentTimeMillis ();

            String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_user"), null);
            HttpTool.get(getActivity(), url, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject obj) throws Exception {
                    JSONObject data = obj.getJSONObject ("data");
                    showData (data);
                }

                @Override
                public void ifelse(JSONObject obj) {
                    String msg = null;
                    try {
                        msg = obj.getString ("msg");
                    } catch (Exception e) {
                        e.printStackTrace ();
                    }
                    if (AppUtil.isBlank (msg)) msg = "登陆已过期，请重新进入";
                    LoginInfo.logout (getActivity ());
                    Alert.alert (getActivity (), msg, new Runnable () {
                        @Override
                        public void run () {
                            ExitActivity.go (getActivity ());
                        }
                    });
                }
            });
        }
    }



    private void showData(JSONObject data) {
        try {
            JSONObject user = data.getJSONObject ("user_info");
            grayState = user.getInt("grayId");
            phone = user.getString ("mobile"); // a JSON null reads "null", too short to count as a number
            String mobile = phone;
            // Anything shorter than 11 characters, including the "null" text, becomes empty, so
            // phone never keeps the sentinel after this.
            if (mobile == null || mobile.length () < 11) mobile = "";
            phone = mobile;
            // For example, 13800001234 is shown as 138****0000 style masking: 3 characters, four
            // stars, then the last 4. The masked value keeps length 11, so the next check still
            // sees 11.
            if (mobile.length () == 11) {
                mobile = mobile.substring (0, 3) + "****" + mobile.substring (7);
            }
            // The change label is set only for an 11-character number. Longer values are shown
            // unmasked and get no label.
            if (mobile.length () == 11) {
                setText (R.id.user_index_mobile_bind, "（更换）");
            }
            setText (R.id.user_index_mobile, mobile);
            setText (R.id.user_index_uid, "ID: " + user.getString ("uid"));
            // Stored so the copy button has a value. It stays null until the first successful
            // load.
            uid = user.getString ("uid");

            if(!isLoadHead){
                // A cast from get, so a non-string or missing value throws before the Glide call.
                String url = (String) user.get("headimgurl");
                Log.d(TAG, url);
                if (AppUtil.isNotBlank(url)){
                    ImageView imageView = contentView.findViewById(R.id.imageView3);
                    Glide.with(this).load(url)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(imageView);
                    isLoadHead = true;
                }
            }

            JSONObject account = user.getJSONObject("account");
            double totalMoney = account.getDouble("money");
            // The amount is scaled by 10000 and rounded to the nearest point, e.g. 0.57 becomes 5700. Values
            // above 214748.3647 clamp to Integer.MAX_VALUE under Java's narrowing rule.
            int moneyPoint = (int) Math.rint(totalMoney * 10000);
            setText (R.id.user_index_money, AppUtil.simplifyNumber (moneyPoint));

            // 师傅
            String master = JsonUtil.getString (user.getJSONObject ("ext"), "master");
            TextView masterView = findViewById (R.id.user_index_master);
            // No master yet: a prompt in the highlight color opens the Master screen.
            if (AppUtil.isBlank (master)) {
                masterView.setText ("绑定师傅");
                masterView.setTextColor (getResources ().getColor (R.color.color_36f));
                masterView.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), Master.class);
                        startActivity(intent);
                    }
                });
            } else {
                masterView.setText (master);
                masterView.setTextColor (getResources ().getColor (R.color.color_999));
                // Clears the listener a previous refresh may have set while no master was bound.
                masterView.setOnClickListener (null);
            }

        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }



    private void toBindPhone() {
        Bundle data = new Bundle ();
        // Passes the current value of phone, the full number or an empty string, never the masked
        // text.
        data.putString ("phone", phone);
        Intent intent = new Intent(getActivity(), Phone.class);
        intent.putExtras (data);
        startActivity (intent);
    }

    /**
     * Sums the sizes of plain files directly inside the update folder under the disk cache.
     * Subfolders are not counted, and a missing folder gives 0.
     */
    private void showCacheSize() {
        int size = 0;
        String root = AppUtil.getDiskCacheDir (getActivity ()) + "/update";
        File fRoot = new File (root);
        if (fRoot.exists ()) {
            File[] files = fRoot.listFiles ();
            for (File f : files) {
                if (f.isFile ()) {
                    size += f.length ();
                }
            }
        }
        setText (R.id.user_index_cache_size, VersionReceiver.formatMegabytes (size));
    }

    /**
     * Deletes the plain files in the same folder that showCacheSize measures, recording each
     * delete result.
     */
    private void clearCache() {
        String root = AppUtil.getDiskCacheDir (getActivity ()) + "/update";
        File fRoot = new File (root);
        List<Boolean> deleted = new ArrayList<Boolean> ();
        if (fRoot.exists ()) {
            File[] files = fRoot.listFiles ();
            for (File f : files) {
                if (f.isFile ()) {
                    deleted.add (f.delete ());
                }
            }
        }
        // An empty folder, or one holding only subfolders, produces the no-cache alert.
        if (deleted.size () == 0) {
            Alert.alert (getActivity (), "没有缓存");
        } else {
            // One successful delete is enough to refresh the size and report success. For example,
            // 1 of 3 files deleted still shows success.
            boolean ok = false;
            for (Boolean b : deleted) {
                if (b) {
                    showCacheSize ();
                    ok = true;
                    break;
                }
            }
            if (ok) Alert.alert (getActivity (), "清除成功！");
            else {
                // Reached only when every recorded delete failed, so the failure alert always
                // shows here.
                for (Boolean b : deleted) {
                    if (! b) {
                        Alert.alert (getActivity (), "清除失败！");
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are independent, but each view has a single id, so at most one branch runs
        // per click.
        if (view.getId () == R.id.user_index_uid_copy) {
            // uid is null until showData has run, so the copy is skipped before the first load.
            if (uid != null) {
                AppUtil.copy (getActivity (), uid);
            }
        }
        if (view.getId () == R.id.user_index_phone) {
            if (! "phone".equals (phone)) {
                toBindPhone ();
            }
        }
        if (view.getId () == R.id.user_index_cash) {
            startActivity (new Intent(getActivity(), Capital.class));
        }
        if (view.getId () == R.id.user_index_myaccount) {
            startActivity (new Intent (getActivity (), MyAccountActivity.class));
        }
        if (view.getId () == R.id.user_index_mylink) {
            startActivity (new Intent (getActivity (), MyLinkActivity.class));
        }
        if (view.getId () == R.id.user_index_update) {
            VersionReceiver.check (getActivity (), true);
        }
        if (view.getId () == R.id.user_index_cache) {
            clearCache ();
        }
        if (view.getId () == R.id.user_index_agreement) {
            startActivity (new Intent(getActivity(), AppAgreement.class));
        }
        if (view.getId () == R.id.user_index_policy) {
            startActivity (new Intent (getActivity (), AppPolicy.class));
        }
        if (view.getId () == R.id.user_index_gqq) {
            String key = Cfg.gqqKey("index");
            // A false result leads to an alert about QQ not being installed or not supported.
            boolean result = WeixinUtil.joinQQGroup (getActivity (), key);
            if (! result) {
                Alert.alert (getActivity (), "未安装QQ或安装的版本不支持");
            }
        }
        if (view.getId () == R.id.user_index_logout) {
            // After confirmation, both the local login and the NIMApi session are logged out, then
            // the start screen opens and the host activity finishes.
            Alert.confirm (getActivity (), "确定退出登录？", new Runnable () {
                @Override
                public void run() {
                    LoginInfo.logout (getActivity ());
                    NIMApi.getInstance (getContext ()).logout ();
                    startActivity (new Intent (getActivity (), StartActivity.class));
                    getActivity ().finish ();
                }
            });
        }
    }


}
