// Stands in for AMap location's fix: a Location with error code and address parts.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
  int errorCode;
  String province, city, district, cityCode, adCode;

  public AMapLocation(String provider) {
    super(provider);
  }

  public int getErrorCode() {
    return errorCode;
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
