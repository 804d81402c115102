/*
 * Base screen for the mini-program task flow. It titles the screen, sends "back to index" to
 * MiniIndex, and writes a task's reward, instructions and screenshot count into three text views.
 * It also opens the WeChat mini program on a task's QR code path. Subclasses call setTaskRequire
 * with the server's task JSON and openMini with the task's qrcode string.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressLint("Registered")
public class Mini extends BaseTaskActivity
{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle("小程序");
	}

	@Override
	protected void toIndex()
	{
		AppUtil.redirectToActivity(getActivity(), MiniIndex.class);
	}

	@Override
	protected void setTaskRequire(JSONObject taskInfo)
	{
		try
		{
			// The server price is scaled by 10000 and shown as points, so a price of 0.05 shows as
			// 500 积分 after simplifyNumber.
			double price = taskInfo.getDouble("price") * 10000D;
			String amount = AppUtil.simplifyNumber(price) + "积分";
			String intr = "打开小程序，长按识别二维码，找到下面样图对应的页面，截图回来上传 ";
			// The intro field is optional: a missing key throws here and is caught, so the default
			// instruction text without the bracketed intro is kept and the other fields still
			// render.
			try
			{
				String intro = taskInfo.getString("intro");
				if (AppUtil.isNotBlank(intro))
				{
					intr = "打开小程序，长按识别二维码，找到下面样图对应的页面，截图回来上传 【" + intro + "】";
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// need_upload_img_count is a shared field that subclasses read later to decide how
			// many screenshots are required; if this or price is missing, the outer catch skips
			// setting all three texts.
			need_upload_img_count = taskInfo.getInt("upload_img_amount");
			String img = "截 " + need_upload_img_count + " 张图";
			setText(R.id.task_require_1, amount);
			setText(R.id.task_require_2, intr);
			setText(R.id.task_require_3, img);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void openMini(String qrcodePath)
	{
		try
		{
			// The path is encoded so it can travel as the url query value; if encoding throws, the
			// raw path is used.
			qrcodePath = URLEncoder.encode(qrcodePath, "utf8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINIPROGRAM_USERNAME";
		req.path = "pages/img/img?showBtn=1&url=" + qrcodePath;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		getWxApi(getActivity()).sendReq(req);
	}
}
