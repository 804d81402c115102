// Stands in for AMap's location client: a device stand-in whose one fix comes from System properties amap.* (defaults below).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AMapLocationListener listener;
  private AMapLocationClientOption option = new AMapLocationClientOption();
  private final Runnable fix = this::deliver;

  /**
   * The context is ignored in this stub, unlike AMap, whose client uses it to reach the device's
   * location services.
   */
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
    AMapLocation location = new AMapLocation("gps");
    location.setLatitude(Double.parseDouble(System.getProperty("amap.latitude", "39.9288")));
    location.setLongitude(Double.parseDouble(System.getProperty("amap.longitude", "116.3889")));
    location.setTime(System.currentTimeMillis());
    location.errorCode = Integer.parseInt(System.getProperty("amap.errorCode", "0"));
    // Address parts are filled only when needAddress was set.
    if (option.needAddress) {
      location.province = System.getProperty("amap.province", "北京市");
      location.city = System.getProperty("amap.city", "北京市");
      location.district = System.getProperty("amap.district", "西城区");
      location.cityCode = System.getProperty("amap.cityCode", "010");
      location.adCode = System.getProperty("amap.adCode", "110102");
    }
    listener.onLocationChanged(location);
    if (!option.onceLocation) handler.postDelayed(fix, 2000);
  }
}
