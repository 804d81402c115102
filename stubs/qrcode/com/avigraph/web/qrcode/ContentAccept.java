// Stands in for the web QR recognizer's filter: which image URLs may be recognized.
package com.avigraph.web.qrcode;

public interface ContentAccept {
  boolean accept(String url);
}
