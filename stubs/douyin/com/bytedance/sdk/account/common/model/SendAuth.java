// Stands in for the Douyin open SDK's auth request and response (type 2).
package com.bytedance.sdk.account.common.model;

public class SendAuth {
  public static class Request extends BaseReq {
    public String scope;
    public String state;
  }

  public static class Response extends BaseResp {
    public String authCode;
    public String state;

    @Override public int getType() {
      return 2;
    }
  }
}
