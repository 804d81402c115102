/*
 * Parses an incoming packet: when q() returns 5 it first reads a list of strings, then reads a
 * trailing long, which a() and b() expose.
 */
package com.netease.nimlib.superteam.c;

import com.netease.nimlib.d.d.a_2;
import com.netease.nimlib.d.d.b_2;
import com.netease.nimlib.push.packet.c.d;
import com.netease.nimlib.push.packet.c.f;

import java.util.ArrayList;
import java.util.List;

@b_2(a = 21, b = {
    "5", "6"
})
public class q extends a_2 {
  private List<String> d_4;
  private long c;

  @Override
  public f a(f in) throws Exception {
    if (q() == 5) {
      d_4 = d.b(in);
    }
    this.c = in.h();
    return null;
  }

  public long a() {
    return c;
  }

  public ArrayList<String> b() {
    // Returns a copy, so callers can't change the parsed list; null when the list was never read.
    return d_4 == null ? null : new ArrayList<>(d_4);
  }

  @Override
  protected boolean m() {
    // True only when q() is 5 and r() is 813.
    return (q() == 5 && r() == 813);
  }
}
