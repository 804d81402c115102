// Stands in for the NIM SDK's login data-sync states.
package com.netease.nimlib.sdk.auth.constant;

public enum LoginSyncStatus {
  BEGIN_SYNC, SYNC_COMPLETED
}
