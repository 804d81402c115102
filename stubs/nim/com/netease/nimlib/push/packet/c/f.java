// Stands in for the NIM SDK's packet reader; layout as java.io.DataOutput writes it (big-endian int/long, writeUTF strings, 1-byte boolean).
package com.netease.nimlib.push.packet.c;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class f {
  private final DataInputStream in;

  public f(byte[] data) {
    in = new DataInputStream(new ByteArrayInputStream(data));
  }

  public int g() throws IOException {
    return in.readInt();
  }

  public long h() throws IOException {
    return in.readLong();
  }

  public String i() throws IOException {
    return in.readUTF();
  }

  public boolean k() throws IOException {
    return in.readBoolean();
  }
}
