/*
 * Shown when the network fails. It overrides the base back-button hook with an empty body, and its
 * retry button starts MainActivity and finishes this screen.
 */
package com.pelsaro.and.liuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class NetErrorActivity extends BaseActivity {

    @Override
    protected void showBackButton() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_error);

        findViewById(R.id.activity_net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(NetErrorActivity.this, MainActivity.class);
                startActivity(it);

                finish();
            }
        });
    }

}
