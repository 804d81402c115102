/*
 * Parses an incoming packet: a leading string, a counted list of c entries, a boolean and a long,
 * read in that order. The getters return the parsed values, and f stays false until a(f) runs.
 */
package com.netease.nimlib.superteam.c;

import com.netease.nimlib.d.d.a_2;
import com.netease.nimlib.d.d.b_2;
import com.netease.nimlib.push.packet.b.c;
import com.netease.nimlib.push.packet.c.d;
import com.netease.nimlib.push.packet.c.f;

import java.util.ArrayList;
import java.util.List;

@b_2(a = 21, b = {
    "113"
})
public class u extends a_2 {
  private List<c> d_4;
  private String c;
  private long e;
  private boolean f = false;

  @Override
  public f a(f in) throws Exception {
    c = in.i();
    // The count that follows the string sets how many entries d.a() decodes next, so the string
    // must be read first.
    int count = in.g();
    this.d_4 = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      d_4.add(d.a(in));
    }
    f = in.k();
    e = in.h();
    return null;
  }

  public String a() {
    return c;
  }

  public List<c> b() {
    return d_4;
  }

  public long c() {
    return e;
  }

  public boolean d() {
    return f;
  }
}
