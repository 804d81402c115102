// Stands in for Umeng push: aliases are kept in memory and the callback answers at once.
package com.umeng.message;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushAgent {
  private static final PushAgent INSTANCE = new PushAgent();
  private final Map<String, String> aliases = new ConcurrentHashMap<>();

  public static PushAgent getInstance(Context context) {
    return INSTANCE;
  }

  public void setAlias(String alias, String type, UTrack.ICallBack callback) {
    aliases.put(type, alias);
    callback.onMessage(true, "alias: " + alias);
  }

  /** The alias last set for type, or null. */
  public String getAlias(String type) {
    return aliases.get(type);
  }
}
