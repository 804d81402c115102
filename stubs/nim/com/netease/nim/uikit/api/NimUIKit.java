// Stands in for the NIM UIKit facade: login/logout go to the SDK's auth service.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {
  public static void init(Context context, UIKitOptions options) {
  }

  public static void login(LoginInfo info, RequestCallback<LoginInfo> callback) {
    NIMClient.getService(AuthService.class).login(info, callback);
  }

  public static void logout() {
    NIMClient.getService(AuthService.class).logout();
  }
}
