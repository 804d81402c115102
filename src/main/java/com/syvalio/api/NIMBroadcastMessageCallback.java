/*
 * Receives each non-null system broadcast that NIMApi forwards to registered listeners.
 */
package com.syvalio.api;

import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

public interface NIMBroadcastMessageCallback {
  void updateBroadcastMessage(BroadcastMessage message);
}
