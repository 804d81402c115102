// Stands in for the NIM SDK's login credentials.
package com.netease.nimlib.sdk.auth;

/**
 * The customClientType argument is dropped, unlike in the SDK.
 */
public class LoginInfo {
  private final String account;
  private final String token;
  private final String appKey;

  public LoginInfo(String account, String token, String appKey, int customClientType) {
    this.account = account;
    this.token = token;
    this.appKey = appKey;
  }

  public String getAccount() {
    return account;
  }

  public String getToken() {
    return token;
  }

  public String getAppKey() {
    return appKey;
  }
}
