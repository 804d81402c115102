// Stands in for the NIM SDK's packet helpers: a property map (count, then int tag and string pairs) and a string list (count, then strings).
package com.netease.nimlib.push.packet.c;

import com.netease.nimlib.push.packet.b.c;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class d {
  public static c a(f in) throws IOException {
    c property = new c();
    for (int n = in.g(); n > 0; n--) {
      property.put(in.g(), in.i());
    }
    return property;
  }

  public static List<String> b(f in) throws IOException {
    int n = in.g();
    List<String> list = new ArrayList<>(n);
    for (int i = 0; i < n; i++) {
      list.add(in.i());
    }
    return list;
  }
}
