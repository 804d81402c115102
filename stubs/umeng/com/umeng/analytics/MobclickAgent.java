// Stands in for Umeng analytics: events and page views are kept in memory instead of being reported.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
  /** Everything reported, in order: "event <id>", "pageStart <page>", "pageEnd <page>". */
  public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

  public static void onEvent(Context context, String eventId) {
    EVENTS.add("event " + eventId);
  }

  public static void onPageStart(String page) {
    EVENTS.add("pageStart " + page);
  }

  public static void onPageEnd(String page) {
    EVENTS.add("pageEnd " + page);
  }
}
