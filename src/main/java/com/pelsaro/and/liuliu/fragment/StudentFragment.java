/*
 * Shows the student web page in a WebView and fills in the native share panel around it.
 * onCreateView loads the page and registers a JavaScript bridge named "register_js". It then
 * starts two server requests: one for the share text and its QR code, and one for the earnings
 * total. The shareText field links the share-text callback to showShareDialog. The dialog refuses
 * to open until that callback has stored a non-blank value.
 */
package com.pelsaro.and.liuliu.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.index.Student;
import com.pelsaro.and.liuliu.activity.index.StudentList;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StudentFragment extends BaseFragment {
    private WebView wv;
    /**
     * Set only by the share-text callback in getShareData. It stays null until that request
     * succeeds, which is the case showShareDialog guards against.
     */
    private String shareText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_student, container, false);
        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The "ts" parameter carries the current milliseconds, so each creation of the view
        // requests a distinct URL.
        String url = LoginInfo.getUrl(getActivity(), "https://h5.app-host.example/topspeed/html/student/index.html", "ts=" + System.currentTimeMillis());
        System.out.println(url);
        wv.loadUrl(url);
        // The page calls these methods by the bridge name "register_js". WebView runs bridge
        // methods on a background thread, not the UI thread.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toStudentList() {
                Intent it = new Intent(getActivity(), StudentList.class);
                startActivity(it);
            }

            @JavascriptInterface
            public void shareToWx() {
                // The dialog touches views and windows, so it is moved onto the UI thread before
                // it is built.
                getActivity().runOnUiThread(() -> showShareDialog());
            }
        }, "register_js");
        // Runs once per view creation. The share panel and the earnings label fill in only when
        // their responses arrive.
        getShareData();
        return contentView;
    }

    private void getShareData() {
        HttpTool.get(getActivity(), api("/v4/version/share_text"), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject jsonObject) throws Exception {
                JSONObject data = jsonObject.getJSONObject("data");
                // The user's uid is appended to the server text. For example, share_text "Join now
                // http…?id=" with uid 42 gives "Join now http…?id=42".
                shareText = data.getString("share_text") + LoginInfo.li.uid;
                // the share text ends with the invite link, which goes into the QR code
                String url = shareText.substring(shareText.indexOf("http"));
                // Both substrings split at the first "http". The text before it goes to the label
                // and everything from it onward goes into the QR code. If "http" is absent,
                // indexOf returns -1 and substring throws out of this callback.
                String text = shareText.substring(0, shareText.indexOf("http"));
                TextView shareTv = findViewById(R.id.student_tv_share_text);
                shareTv.setText(text);
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                hints.put(EncodeHintType.MARGIN, 1);
                // The QR image is 256 by 256, with low error correction and a one-module margin,
                // as set in the hints above.
                Bitmap qrCode = Student.createQRCode(url, hints, 256, 256);
                ((ImageView) findViewById(R.id.student_qr1)).setImageBitmap(qrCode);
            }
        });
        // This is issued right after the share request and does not depend on its result.
        loadTotalMoney();
    }

    private void loadTotalMoney() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_user"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject jsonObject) throws Exception {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject userInfo = data.getJSONObject("user_info");
                JSONObject account = userInfo.getJSONObject("account");
                // The label shows money plus withdrawal. For example, 12.5 and 7.5 pass 20.0 to
                // simplifyNumber.
                double money = account.getDouble("money");
                double withdrawal = account.getDouble("withdrawal");
                TextView tv = findViewById(R.id.student_total_money);
                tv.setText("我在66联盟赚了：￥" + AppUtil.simplifyNumber(money + withdrawal));
            }
        });
    }

    private void showShareDialog() {
        // A null or blank shareText means the share request has not succeeded yet, so an alert is
        // shown instead of the dialog.
        if (AppUtil.isBlank(shareText)) {
            Alert.alert(getActivity(), "数据加载失败");
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.alert_student_share, null);
        dialog.setView(view, 0, 0, 0, 0);
        Button shareTextButton = view.findViewById(R.id.alert_share_text);
        Button shareImgButton = view.findViewById(R.id.alert_share_img);
        // The image button is hidden, so only the text-share path is reachable even though both
        // listeners are set.
        shareImgButton.setVisibility(View.GONE);
        shareTextButton.setOnClickListener(v -> WeixinUtil.share(getActivity(), shareText));
        shareImgButton.setOnClickListener(v -> {
            Bitmap bitmap = Student.captureView(findViewById(R.id.student_pic_share));
            WeixinUtil.shareImg(BaseActivity.getWxApi(getActivity()), bitmap);
        });
        // Background and size are applied after show(), once the dialog window exists. On a
        // 1080×1920 display the dialog becomes 864 wide and 768 high (80% and 40%).
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = (int) (display.getHeight() * 0.4);
        p.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
    }
}
