/*
 * Contract for storing chat-login credentials, logging in and out, and registering listeners for
 * system broadcasts.
 */
package com.syvalio.api;

public interface INIMApi {
  void init();

  void login();

  void saveLoginInfo(String token, String account, String appKey);

  void logout();

  boolean isLogin();

  String getAccount();

  String getToken();

  String getAppKey();

  /**
   * Registered callbacks are dropped by logout().
   */
  void observerBroadcastMessageCallback(NIMBroadcastMessageCallback callback);

  void releaseBroadcastMessageCallback(NIMBroadcastMessageCallback callback);
}
