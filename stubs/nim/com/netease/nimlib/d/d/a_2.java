// Stands in for the NIM SDK's response packet base: a header (command id, result code) and a body read by a(f).
package com.netease.nimlib.d.d;

import com.netease.nimlib.push.packet.c.f;

public abstract class a_2 {
  private int command;
  private int code;

  /** Reads the header (command id, result code, both ints) and then the body. */
  public f read(f in) throws Exception {
    command = in.g();
    code = in.g();
    return a(in);
  }

  public abstract f a(f in) throws Exception;

  public int q() {
    return command;
  }

  public int r() {
    return code;
  }

  protected boolean m() {
    return false;
  }
}
