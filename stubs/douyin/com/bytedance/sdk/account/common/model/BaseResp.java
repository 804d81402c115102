// Stands in for the Douyin open SDK's response base.
package com.bytedance.sdk.account.common.model;

public abstract class BaseResp {
  public abstract int getType();
}
