/*
 * Holds the app's custom permission name as a string constant.
 */
package com.pelsaro.and.liuliu;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.football.topspeed.permission.MIPUSH_RECEIVE";
  }
}
