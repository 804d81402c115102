// Stands in for the NIM SDK's packet annotation: service id a, command ids b.
package com.netease.nimlib.d.d;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface b_2 {
  int a();

  String[] b();
}
