// Stands in for AMap's location client: a device stand-in whose fix is always the address below.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AMapLocationListener listener;
  private AMapLocationClientOption option = new AMapLocationClientOption();
  private final Runnable fix = this::deliver;

  public AMapLocationClient(Context context) {
  }

  public void setLocationListener(AMapLocationListener listener) {
    this.listener = listener;
  }

  public void setLocationOption(AMapLocationClientOption option) {
    this.option = option;
  }

  public void startLocation() {
    handler.removeCallbacks(fix);
    handler.post(fix);
  }

  public void stopLocation() {
    handler.removeCallbacks(fix);
  }

  public void onDestroy() {
    stopLocation();
    listener = null;
  }

  private void deliver() {
    if (listener == null) return;
    AMapLocation l = new AMapLocation("gps");
    l.setTime(System.currentTimeMillis());
    if (option.needAddress) {
      l.province = "北京市";
      l.city = "北京市";
      l.district = "西城区";
      l.cityCode = "010";
      l.adCode = "110102";
    }
    listener.onLocationChanged(l);
    if (!option.onceLocation) handler.postDelayed(fix, 2000);
  }
}
