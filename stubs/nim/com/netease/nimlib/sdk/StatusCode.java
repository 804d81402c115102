// Stands in for the NIM SDK's online status codes.
package com.netease.nimlib.sdk;

public enum StatusCode {
  UNLOGIN, CONNECTING, LOGINING, LOGINED
}
