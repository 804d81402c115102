/*
 * Shows the share layout, or sends the user to the network error page when no network is
 * available.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;

public class ShareApp extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_share_app);
		if (!existAvailableNetwork()) {
			toNetErrorPage();
		}
	}
}
