// Stands in for Umeng push's notification-click activity: hands the launching intent (push body in extra "body") to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    if (savedInstanceState == null) onMessage(getIntent());
  }

  public void onMessage(Intent intent) {
  }
}
