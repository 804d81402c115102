// Stands in for the Douyin open SDK: sign-in with no real account; the auth result goes to the app's <package>.bdopen.BdEntryActivity.
package com.bytedance.sdk.account.open.aweme.impl;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.SendAuth;

import java.util.UUID;

public class TTOpenApiFactory {
  private static final String EXTRA_TYPE = "_bd_type";
  private static final String EXTRA_CODE = "_bd_auth_code";
  private static final String EXTRA_STATE = "_bd_state";

  private final Activity activity;

  private TTOpenApiFactory(Activity activity) {
    this.activity = activity;
  }

  public static TTOpenApiFactory create(Activity activity) {
    return new TTOpenApiFactory(activity);
  }

  /** The user grants the request at once: a fresh auth code and the request's state come back. */
  public boolean sendAuthLogin(SendAuth.Request request) {
    Intent intent = new Intent().setClassName(activity, activity.getPackageName() + ".bdopen.BdEntryActivity");
    intent.putExtra(EXTRA_TYPE, 2);
    intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
    intent.putExtra(EXTRA_STATE, request.state);
    activity.startActivity(intent);
    return true;
  }

  public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
    if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 2) {
      handler.onErrorIntent(intent);
      return false;
    }
    SendAuth.Response response = new SendAuth.Response();
    response.authCode = intent.getStringExtra(EXTRA_CODE);
    response.state = intent.getStringExtra(EXTRA_STATE);
    handler.onResp(response);
    return true;
  }
}
