package net.quavavo.pinManager2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Started by TFunction when a USB drive is detached. The OK button closes it.
 */
public class otg_Dialog extends Activity {

    ImageView pop_btn_ook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_otg);

        pop_btn_ook = (ImageView) findViewById(R.id.pop_btn_ook);
        pop_btn_ook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
