/*
 * Shows the low-battery screen from its layout and closes it when its OK image is tapped.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Started by TFunction when the battery is low. The OK button closes it.
 */
public class battery_Dialog extends Activity {

    ImageView pop_btn_batteryok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_battery);

        pop_btn_batteryok = (ImageView) findViewById(R.id.pop_btn_batteryok);
        // finish() closes only this screen; DialogsTest checks that the click leaves it finishing.
        pop_btn_batteryok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
