// Stands in for the NIM SDK's event observer interface.
package com.netease.nimlib.sdk;

public interface Observer<T> {
  void onEvent(T t);
}
