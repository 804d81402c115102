// Stands in for the NIM SDK's system broadcast message.
package com.netease.nimlib.sdk.msg.model;

public class BroadcastMessage {
  private final String content;

  public BroadcastMessage(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }
}
