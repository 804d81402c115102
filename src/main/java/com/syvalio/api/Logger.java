/*
 * Gates Android logging behind one static switch. Each method formats its message with
 * String.format only when logging is enabled, so turning logging off also skips the formatting
 * work.
 */
package com.syvalio.api;

import android.util.Log;

public class Logger {

  /**
   * Public and mutable, so it can be set directly or through setLoggable(); it defaults to on.
   */
  public static boolean sLoggable = true;

  public static void setLoggable(boolean loggable) {
    sLoggable = loggable;
  }

  public static boolean isLoggable() {
    return sLoggable;
  }

  public static void d(String tag, String format, Object... args) {
    if (isLoggable()) {
      Log.d(tag, String.format(format, args));
    }
  }

  public static void w(String tag, String format, Object... args) {
    if (isLoggable()) {
      Log.w(tag, String.format(format, args));
    }
  }

  /**
   * The throwable may be null, as in login() when no credentials are stored.
   */
  public static void e(String tag, Throwable throwable, String format, Object... args) {
    if (isLoggable()) {
      Log.e(tag, String.format(format, args), throwable);
    }
  }
}
