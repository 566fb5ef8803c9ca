/*
 * Shows a splash layout for three seconds, then opens MainActivity and finishes itself, so Back
 * from the main screen does not return to the splash.
 */
package com.tormero.flash.alerts.on.call.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    private Context mContext;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startActivity(new Intent(mContext, MainActivity.class));
            finish();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_splash);
        // Message code 1 is the one onDestroy removes; 3000 ms is how long the splash stays.
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Leaving the splash (Back) drops the pending message, so MainActivity does not open after it.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeMessages(1);
        super.onDestroy();
    }
}
