/*
 * Recruiting screen. When offline it goes straight to the network error page. Otherwise it fetches
 * the share text and appends the current user's uid. The text is split at its first "http": the
 * part before becomes the caption and the rest the link, which is drawn as a QR code. An optional
 * share_info panel appears only when the response carries it. A separate request shows total
 * earnings. The buttons share the text, share a captured image of the pic_shoutu view, or open
 * Studentwd.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Student extends BaseActivity {
    /**
     * Set by share() from the value WeixinUtil.shareText returns; static, so it outlives this
     * instance.
     */
    public static String transaction;
    private String shareText;
    private String share_info;
    private String share_info_date;
    /**
     * Charset used for the round trip in createQRCode.
     */
    private static String ENCODING = "UTF-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_student);
        if (!existAvailableNetwork()) {
            toNetErrorPage();
            // Returning here skips every request and listener setup, so the buttons stay unwired
            // offline.
            return;
        }
        setActionBarTitle("收徒");
        addClickListener(R.id.i_student_btn_bind, R.id.i_student_btn_bind_2, R.id.studentwd);

        HttpTool.get(getActivity(), api("/v4/version/share_text"), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                // LoginInfo.li must be non-null when this response arrives, since its uid is
                // appended to the text.
                shareText = data.getString("share_text") + LoginInfo.li.uid;
                // share_info_date and share_info are optional. A missing key throws inside this
                // try, so the panel stays hidden and the rest of the callback still runs.
                try {
                    share_info_date = data.getString("share_info_date");
                    share_info = data.getString("share_info");
                    if (AppUtil.isNotBlank(share_info)) {
                        findViewById(R.id.ll_share_info).setVisibility(View.VISIBLE);
                        setText(R.id.share_info, share_info);
                        setText(R.id.share_info_date, share_info_date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((EditText) findViewById(R.id.editText2)).setText(shareText);

                // The text must contain "http". If it does not, indexOf gives -1 and substring
                // throws. With a caption followed by a URL, the caption keeps everything before
                // the first "http", including any trailing space. The URL runs from there to the
                // appended uid.
                String shareUrl = shareText.substring(shareText.indexOf("http"));
                String shareCaption = shareText.substring(0, shareText.indexOf("http"));
                ((TextView) findViewById(R.id.tv_share_text)).setText(shareCaption);

                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                // Low error correction and a 1-module margin, rendered at 256 by 256 pixels.
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                hints.put(EncodeHintType.MARGIN, 1);
                Bitmap bitMap = createQRCode(shareUrl, hints, 256, 256);
                ((ImageView) findViewById(R.id.qr1)).setImageBitmap(bitMap);
            }
        });

        loadTotalMoney();
    }

    private void share() {
        // shareText stays null until the share_text response arrives, so an early tap shows the
        // error alert.
        if (AppUtil.isBlank(shareText)) {
            Alert.alert(getActivity(), "获取收徒链接出错");
            return;
        }
        Student.transaction = WeixinUtil.shareText(getWxApi(), shareText);
    }


    /** 生成二维码
     * @param content 二维码内容
     * @param hints 二维码属性
     * @param newWidth 二维码宽度
     * @param newHeight 二维码高度
     * @return 返回位图
     * @throws WriterException
     * @throws IOException
     */
    public static Bitmap createQRCode(String content, Map<EncodeHintType, Object> hints, int newWidth, int newHeight)
            throws WriterException, IOException {
        // The string is re-encoded through UTF-8 bytes, then encoded as a QR matrix of exactly the
        // requested size.
        BitMatrix bitMatrix = new MultiFormatWriter().encode(new String(content.getBytes(ENCODING), ENCODING),
                BarcodeFormat.QR_CODE, newWidth, newHeight, hints);
        // Pixels are stored row by row with a row stride of newHeight. The only call here passes
        // 256 for both sizes, so the grid is square.
        int[] pixels = new int[newHeight * newWidth];
        for (int y = 0; y < newWidth; y++) {
            for (int x = 0; x < newHeight; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * newHeight + x] = 0xff000000;// 黑色色块像素
                } else {
                    pixels[y * newHeight + x] = 0xffffffff;// 白色色块像素
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(newHeight, newWidth, Bitmap.Config.ARGB_8888);
        // Copies the whole array, one row of newHeight pixels at a time, starting at the top-left
        // corner.
        bitmap.setPixels(pixels, 0, newHeight, 0, 0, newHeight, newWidth);
        return bitmap;
    }
    /**
     * Draws the view at its current laid-out size. A view with zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 );
        view.draw(new Canvas(b));
        return b;
    }

    /**
     * 获取余额
     */
    private void loadTotalMoney() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_user"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject account = json.getJSONObject("data").getJSONObject("user_info").getJSONObject("account");
                // The figure shown is money plus withdrawal, passed through
                // AppUtil.simplifyNumber.
                double money = account.getDouble("money");
                double withdrawal = account.getDouble("withdrawal");
                ((TextView)findViewById(R.id.total_money)).setText("我在66联盟赚了：￥" + AppUtil.simplifyNumber(money+withdrawal));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ids are tested in separate ifs; each view id matches at most one of them.
        if (v.getId() == R.id.i_student_btn_bind) {
            share();
        }
        if (v.getId() == R.id.i_student_btn_bind_2) {
            Bitmap bitmap = Student.captureView(findViewById(R.id.pic_shoutu));
            WeixinUtil.shareImg(getWxApi(),bitmap);
        }

        if (v.getId() == R.id.studentwd) {
            startActivity(new Intent(getActivity(), Studentwd.class));
        }
    }
}
