// Stands in for AMap location's request options.
package com.amap.api.location;

public class AMapLocationClientOption {
  public enum AMapLocationMode { Hight_Accuracy }

  boolean onceLocation;
  boolean needAddress;

  /**
   * Ignored in this stub, unlike AMap, where the mode chooses which positioning sources are used.
   */
  public void setLocationMode(AMapLocationMode mode) {
  }

  public void setOnceLocation(boolean once) {
    onceLocation = once;
  }

  public void setOnceLocationLatest(boolean latest) {
  }

  public void setNeedAddress(boolean need) {
    needAddress = need;
  }
}
