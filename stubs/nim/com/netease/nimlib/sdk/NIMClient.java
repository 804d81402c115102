// Stands in for the NIM SDK entry point: an in-process IM client with auth and broadcast services.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

import java.util.ArrayList;
import java.util.List;

public class NIMClient {
  private static final Services SERVICES = new Services();

  /**
   * Unlike the SDK's init, this one does nothing, and none of its arguments are read.
   */
  public static void init(Context context, LoginInfo info, SDKOptions options) {
  }

  /**
   * Every service class gets the same in-process object, which implements only AuthService,
   * AuthServiceObserver and MsgServiceObserve.
   */
  public static <T> T getService(Class<T> clazz) {
    return clazz.cast(SERVICES);
  }

  /**
   * The server's push of a system broadcast: hands it to the registered broadcast observers on the
   * main thread, if a user is logged in. Returns whether it was delivered.
   */
  public static boolean pushBroadcastMessage(final BroadcastMessage message) {
    if (SERVICES.status != StatusCode.LOGINED) return false;
    Runnable deliver = () -> notify(SERVICES.broadcast, message);
    if (Looper.myLooper() == Looper.getMainLooper()) {
      deliver.run();
    } else {
      new Handler(Looper.getMainLooper()).post(deliver);
    }
    return true;
  }

  private static <T> void notify(List<Observer<T>> observers, T event) {
    for (Observer<T> o : new ArrayList<>(observers)) {
      o.onEvent(event);
    }
  }

  private static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
    if (observer == null) return;
    if (!register) {
      list.remove(observer);
    } else if (!list.contains(observer)) {
      list.add(observer);
    }
  }

  private static class Services implements AuthService, AuthServiceObserver, MsgServiceObserve {
    final List<Observer<StatusCode>> online = new ArrayList<>();
    final List<Observer<LoginSyncStatus>> sync = new ArrayList<>();
    final List<Observer<BroadcastMessage>> broadcast = new ArrayList<>();
    StatusCode status = StatusCode.UNLOGIN;

    /**
     * The SDK logs in asynchronously through its server; here the status, sync events and
     * onSuccess all fire inside this call.
     */
    @Override public void login(LoginInfo info, RequestCallback<LoginInfo> callback) {
      if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())
          || TextUtils.isEmpty(info.getAppKey())) {
        callback.onFailed(302);
        return;
      }
      setStatus(StatusCode.LOGINING);
      setStatus(StatusCode.LOGINED);
      NIMClient.notify(sync, LoginSyncStatus.BEGIN_SYNC);
      NIMClient.notify(sync, LoginSyncStatus.SYNC_COMPLETED);
      callback.onSuccess(info);
    }

    @Override public void logout() {
      setStatus(StatusCode.UNLOGIN);
    }

    private void setStatus(StatusCode code) {
      status = code;
      NIMClient.notify(online, code);
    }

    @Override public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
      observe(online, observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
      observe(sync, observer, register);
    }

    @Override
    public void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register) {
      observe(broadcast, observer, register);
    }
  }
}
