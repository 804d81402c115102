/*
 * Parses an incoming packet into a list of c entries, then a boolean and a long. A count read from
 * the stream sets how many entries d.a() decodes, and the getters return the parsed values.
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
    "109"
})
public class t extends a_2 {

  private List<c> c;
  private long e;
  private boolean d_4;

  @Override
  public f a(f in) throws Exception {
    // The reads must keep this order (count, entries, flag, long), since each one consumes the
    // stream.
    int count = in.g();
    // Sized to the count just read; a negative count makes the ArrayList constructor throw.
    this.c = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      c.add(d.a(in));
    }
    d_4 = in.k();
    e = in.h();
    return null;
  }

  public List<c> a() {
    return c;
  }

  public long b() {
    return e;
  }

  public boolean c() {
    return d_4;
  }
}
