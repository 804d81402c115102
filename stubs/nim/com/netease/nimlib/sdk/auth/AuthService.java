// Stands in for the NIM SDK's auth service (login/logout), answered in process by NIMClient.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.RequestCallback;

public interface AuthService {
  void login(LoginInfo info, RequestCallback<LoginInfo> callback);

  void logout();
}
