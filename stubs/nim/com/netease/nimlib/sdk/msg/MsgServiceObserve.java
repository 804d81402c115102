// Stands in for the NIM SDK's message observer service.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

public interface MsgServiceObserve {
  void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register);
}
