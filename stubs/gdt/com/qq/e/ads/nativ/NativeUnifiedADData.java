// Stand-in for the GDT ad SDK (com.qq.e): the data of one self-rendered ad.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
}
