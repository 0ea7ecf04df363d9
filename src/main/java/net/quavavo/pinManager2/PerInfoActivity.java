/*
 * Shows a screen whose only way forward is ticking a checkbox, which opens JoinActivity; back and
 * close both just finish it.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class PerInfoActivity extends Activity {

    private Button back_btn;
    private CheckBox check_submit;
    private Button close_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_info);

        back_btn = (Button) findViewById(R.id.perinfo_back_btn);
        close_btn = (Button) findViewById(R.id.perinfo_close_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // Close behaves exactly like back: it finishes the screen.
        close_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });


        check_submit = (CheckBox) findViewById(R.id.perinfo_check);
        check_submit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only the checked state acts. It opens JoinActivity and finishes this screen so
                // back from joining skips it; unchecking does nothing.
                if (isChecked) {
                    Intent joinintent = new Intent(PerInfoActivity.this, JoinActivity.class);
                    startActivity(joinintent);
                    finish();
                }

            }
        });
    }
}
