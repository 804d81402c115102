// Stands in for AMap location's fix: a Location with its address parts (a stand-in fix never fails: error code 0).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
  String province, city, district, cityCode, adCode;

  public AMapLocation(String provider) {
    super(provider);
  }

  public int getErrorCode() {
    return 0;
  }

  public String getProvince() {
    return province;
  }

  public String getCity() {
    return city;
  }

  public String getDistrict() {
    return district;
  }

  public String getCityCode() {
    return cityCode;
  }

  public String getAdCode() {
    return adCode;
  }
}
