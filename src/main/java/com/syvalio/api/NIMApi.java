/*
 * Wraps the NIM chat SDK and its UIKit as a lazily created singleton. Credentials are kept in
 * SharedPreferences and cached in mLoginInfo, which saveLoginInfo() updates and the getters read.
 * init() starts the SDK with any stored credentials and, in the main process only, registers three
 * observers. The online-status observer feeds mLoginStatusCode, which login() and isLogin() check.
 * The broadcast observer forwards messages to the callbacks kept in mCallbacks. The intended order
 * is init(), then saveLoginInfo() when no credentials are stored, then login(). logout() undoes
 * all of this.
 */
package com.syvalio.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.util.NIMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMApi implements INIMApi {
  public static String TAG = "NIMApi";

  public static final String KEY_NIM_ACC_ID = "accid";
  public static final String KEY_NIM_TOKEN = "token";
  public static final String KEY_NIM_APP_KEY = "appKey";

  /**
   * Holds the first instance created, so the context passed to later getInstance() calls is
   * ignored.
   */
  private static INIMApi sInstance;

  private final Context mContext;
  private String SP_NAME = "66read_nim_sp";
  private SharedPreferences mSp = null;
  private LoginInfo mLoginInfo;
  private Observer<StatusCode> mOnlineStatusObserver;
  private Observer<LoginSyncStatus> mDataSyncObserver;
  private Observer<BroadcastMessage> mSystemBroadcastObserver;

  /**
   * Null until the online-status observer first fires; login() lets a null status through and
   * isLogin() reads it as false.
   */
  private StatusCode mLoginStatusCode;
  /**
   * Listener lists keyed by event class. Only BroadcastMessage is used, and its list is created on
   * the first registration.
   */
  private Map<Class, List> mCallbacks = new HashMap<>();

  private NIMApi(Context context) {
    mContext = context;
    mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    // Loads the stored credentials at construction, so the getters return values before init()
    // runs.
    getLoginInfo();
  }

  public static INIMApi getInstance(Context context) {
    if (sInstance == null) {
      synchronized(NIMApi.class) {
        if (sInstance == null) {
          sInstance = new NIMApi(context);
        }
      }
    }
    return sInstance;
  }

  @Override public void init() {
    // Receives null login info when no complete credential set is stored.
    NIMClient.init(mContext.getApplicationContext(), getLoginInfo(), getSdkOptions());
    // Other processes stop after SDK init, so the observers and the UIKit are set up only in the
    // main process.
    if (!NIMUtil.isMainProcess(mContext)) {
      return;
    }

    // 监听登录状态
    ServicesImpl.getAuthServiceObserver().observeOnlineStatus(
        mOnlineStatusObserver = new Observer<StatusCode>() {

          @Override public void onEvent(StatusCode code) {
            mLoginStatusCode = code;
            Logger.d(TAG, "currentStatus %s", code);
          }
        }, true);

    // 监听数据同步状态
    ServicesImpl.getAuthServiceObserver().observeLoginSyncDataStatus(
        mDataSyncObserver = new Observer<LoginSyncStatus>() {
          @Override public void onEvent(LoginSyncStatus status) {
            Logger.d(TAG, "data sync status: %s", status);
          }
        }, true);

    // 监听系统全局广播
    ServicesImpl.getMsgServiceObserve().observeBroadcastMessage(
        mSystemBroadcastObserver = new Observer<BroadcastMessage>() {
          @Override public void onEvent(BroadcastMessage message) {
            if (message == null) return;
            Logger.d(TAG, "system broadcast Message[content = %s ]", message.getContent());
            // Checking the key first avoids calling size() on a null list before anything has
            // registered.
            if (mCallbacks.containsKey(BroadcastMessage.class)) {
              if (mCallbacks.get(BroadcastMessage.class).size() > 0) {
                // Iteration holds the map's lock. Entries that are not NIMBroadcastMessageCallback
                // are skipped.
                synchronized(mCallbacks) {
                  for (Object item : mCallbacks.get(BroadcastMessage.class)) {
                    if (item instanceof NIMBroadcastMessageCallback) {
                      ((NIMBroadcastMessageCallback) item).updateBroadcastMessage(message);
                    }
                  }
                }
              }
            }
          }
        }, true);

    NimUIKit.init(mContext, new UIKitOptions());
  }

  private SDKOptions getSdkOptions() {
    return new SDKOptions();
  }

  @Override public void login() {

    // Blocks a second login while connected, connecting or logging in; any other status, or no
    // status yet, continues.
    if (mLoginStatusCode == StatusCode.LOGINED || mLoginStatusCode == StatusCode.CONNECTING
        || mLoginStatusCode == StatusCode.LOGINING) {
      Logger.d(TAG, "登录中或者已经登录");
      return;
    }
    final LoginInfo loginInfo = getLoginInfo();
    // Example: if the token and account are saved but appKey is empty, getLoginInfo() returns
    // null, and the login stops here with an error log.
    if (loginInfo == null) {
      Logger.e(TAG, null, "登录信息为空");
      return;
    }
    Logger.d(TAG, "start login.");
    // The outcome is only logged; the status change reaches mLoginStatusCode through the
    // online-status observer.
    NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {

      @Override public void onSuccess(LoginInfo param) {
        Logger.d(TAG, "login success.");
      }

      @Override public void onFailed(int code) {
        Logger.w(TAG,  "login failed. code = %s", code);
      }

      @Override public void onException(Throwable exception) {
        Logger.e(TAG, exception, "login failed.");
      }
    });
  }

  private LoginInfo getLoginInfo() {
    // The cache wins, so values saved through saveLoginInfo() are never re-read from preferences
    // while it is set.
    if (mLoginInfo != null) return mLoginInfo;

    String token = mSp.getString(KEY_NIM_TOKEN, "");
    String account = mSp.getString(KEY_NIM_ACC_ID, "");
    String appKey = mSp.getString(KEY_NIM_APP_KEY, "");

    // All three values must be non-empty. A partial set is not cached, so every call reads the
    // preferences again.
    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(appKey)) {
      mLoginInfo = new LoginInfo(account, token, appKey, 0);
      Logger.d(TAG, "account=%s, appKey=%s", getAccount(), getAppKey());
      return mLoginInfo;
    } else {
      return null;
    }
  }

  /**
   * 保存登录的用户信息
   */
  @Override public void saveLoginInfo(String token, String account, String appKey) {
    // Each value is committed asynchronously by its own apply(). Empty strings are stored without
    // a check, and after a restart such a set would load as null.
    mSp.edit().putString(KEY_NIM_TOKEN, token).apply();
    mSp.edit().putString(KEY_NIM_ACC_ID, account).apply();
    mSp.edit().putString(KEY_NIM_APP_KEY, appKey).apply();

    // Updates the cache at once, so login() and the getters see the new values before the writes
    // finish.
    mLoginInfo = new LoginInfo(account, token, appKey, 0);
  }

  /**
   * Drops the cached credentials, unregisters the three observers, marks the status logged out and
   * clears the callbacks. It then removes the stored keys, so the next getLoginInfo() returns null.
   * The observers come back only through another init().
   */
  @Override public void logout() {
    mLoginInfo = null;
    ServicesImpl.getAuthServiceObserver().observeLoginSyncDataStatus(mDataSyncObserver, false);
    ServicesImpl.getAuthServiceObserver().observeOnlineStatus(mOnlineStatusObserver, false);
    mLoginStatusCode = StatusCode.UNLOGIN; // the SDK's logout event no longer reaches the removed observer
    ServicesImpl.getMsgServiceObserve().observeBroadcastMessage(mSystemBroadcastObserver, false);
    // Removes every registered callback; listeners must register again after the next init().
    mCallbacks.clear();
    mSp.edit().remove(KEY_NIM_TOKEN).apply();
    mSp.edit().remove(KEY_NIM_ACC_ID).apply();
    mSp.edit().remove(KEY_NIM_APP_KEY).apply();
    NimUIKit.logout();
  }

  @Override public boolean isLogin() {
    // Only LOGINED counts; CONNECTING, LOGINING and a status not yet reported all give false.
    return mLoginStatusCode == StatusCode.LOGINED;
  }

  @Override public String getAccount() {
    // Reads only the cached info: null until credentials are saved or loaded, and again after
    // logout().
    return mLoginInfo != null ? mLoginInfo.getAccount() : null;
  }

  @Override public String getToken() {
    return mLoginInfo != null ? mLoginInfo.getToken() : null;
  }

  @Override public String getAppKey() {
    return mLoginInfo != null ? mLoginInfo.getAppKey() : null;
  }

  @Override
  public synchronized void observerBroadcastMessageCallback(NIMBroadcastMessageCallback callback) {
    if (!mCallbacks.containsKey(BroadcastMessage.class)) {
      mCallbacks.put(BroadcastMessage.class, new ArrayList());
    }
    if (!mCallbacks.get(BroadcastMessage.class).contains(callback)) {
      mCallbacks.get(BroadcastMessage.class).add(callback);
    }
  }

  @Override public synchronized void releaseBroadcastMessageCallback(
      NIMBroadcastMessageCallback callback) {
    if (!mCallbacks.containsKey(BroadcastMessage.class)) {
      return;
    }
    if (mCallbacks.get(BroadcastMessage.class).contains(callback)) {
      mCallbacks.get(BroadcastMessage.class).remove(callback);
    }
  }
}
