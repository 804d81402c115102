/*
 * Static shortcuts that look up the NIM SDK's auth and message services from NIMClient on each
 * call. NIMApi uses the two observer getters to register and remove its listeners.
 */
package com.syvalio.api;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

class ServicesImpl {

  public static AuthService getAuthService() {
    return NIMClient.getService(AuthService.class);
  }

  public static AuthServiceObserver getAuthServiceObserver() {
    return NIMClient.getService(AuthServiceObserver.class);
  }

  public static MsgServiceObserve getMsgServiceObserve() {
    return NIMClient.getService(MsgServiceObserve.class);
  }
}
