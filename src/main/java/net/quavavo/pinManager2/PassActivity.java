/*
 * Shows the intro layout as a timed splash: a Handler posts a delayed Runnable that opens
 * IntroDeviceScanActivity, and onDestroy removes that Runnable.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class PassActivity extends Activity {

        private Handler ihandler;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_intro);

                ihandler = new Handler(); // 3초후 기기 스캔 액티비티를 실행시켜줌

                ihandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent scan_intent = new Intent(PassActivity.this, IntroDeviceScanActivity.class);
                        startActivity(scan_intent);
                        // Finishing takes the splash off the back stack, so Back from the scan
                        // screen does not return here.
                        finish();
                    }
                }, 3000);  // 3000 is the delayed time in milliseconds.

        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            ihandler.removeCallbacksAndMessages(null); // left before 3 s (Back, rotation): no scan screen
        }
    }
