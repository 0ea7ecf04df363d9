/*
 * Shows a form for editing the user's account details and fills in the read-only name and email
 * from an Intent_DTO passed by the caller. onCreate inflates the layout, looks up every widget,
 * sends button and calendar-icon clicks to this activity's onClick, and attaches spinner and
 * checkbox listeners whose bodies are empty. onClick reacts only to the back and close buttons,
 * and both of them just end the screen.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import net.quavavo.pinManager2.dto.Intent_DTO;

/**
 * Implements View.OnClickListener so that one onClick, switching on the view id, serves every view
 * registered with setOnClickListener(this) below.
 */
public class InfoModifyActivity extends Activity implements View.OnClickListener {

    // 위젯<버튼> 선언
    Button back_btn, close_btn, zipcode_btn;
    // 이미지 버튼
    ImageButton submit_btn;
    TextView name_text, email_text, zipcode_text, address1_text;
    // 스피너
    Spinner phone_spiner;
    // 에디트
    EditText date_edit, phone_mid, phone_last, pass_edit, passcheck_edit, address2_edit;
    // 이미지
    ImageView date_icon;
    // 성별체크 박스
    CheckBox gender_man, gender_female;

    // 함수 : OnCreate 올라왔을때 실행되는 함수
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findViewById calls below. They search this
        // content view and would return null otherwise, which would make the setOnClickListener
        // calls throw.
        setContentView(R.layout.activity_info_modify);

        // 뒤로가기, 닫기버튼
        back_btn = (Button) findViewById(R.id.myinfo_back_btn);
        close_btn = (Button) findViewById(R.id.myinfo_close_btn);
        // 우편번호 검색하는 버튼
        zipcode_btn = (Button) findViewById(R.id.myinfo_zipcode_btn);
        // 완료 버튼
        submit_btn = (ImageButton) findViewById(R.id.myinfo_submit_btn);
        // var 이름
        name_text = (TextView) findViewById(R.id.myinfo_name_text);
        // var 이메일
        email_text = (TextView) findViewById(R.id.myinfo_email_text);
        // var 우편번호
        zipcode_text = (TextView) findViewById(R.id.myinfo_zipcode_text);
        // 스피너
        phone_spiner = (Spinner) findViewById(R.id.myinfo_spinner);
        // var 생일
        date_edit = (EditText) findViewById(R.id.myinfo_date_edit);
        // var 휴대폰번호 중간라인
        phone_mid = (EditText) findViewById(R.id.myinfo_midcall_edit);
        // var 휴대폰번호 마지막라인
        phone_last = (EditText) findViewById(R.id.myinfo_lastcall_edit);
        // var 비밀번호
        pass_edit = (EditText) findViewById(R.id.myinfo_pass_edit);
        // var 비밀번호 확인
        passcheck_edit = (EditText) findViewById(R.id.myinfo_passcheck_edit);
        // var 주소 1
        address1_text = (TextView) findViewById(R.id.myinfo_address1_text);
        // var 주소 2
        address2_edit = (EditText) findViewById(R.id.myinfo_address2_edit);
        // 생일 달력아이콘
        date_icon = (ImageView) findViewById(R.id.myinfo_date_icon);
        // 성별 체크 박스
        gender_man = (CheckBox) findViewById(R.id.myinfo_gender_check1);
        gender_female = (CheckBox) findViewById(R.id.myinfo_gender_check2);


        back_btn.setOnClickListener(this);
        close_btn.setOnClickListener(this);
        zipcode_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        date_icon.setOnClickListener(this);
        // Both callbacks are empty, so choosing a phone prefix changes nothing beyond the
        // spinner's own display.
        phone_spiner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Neither checkbox handler touches the other box, so the checked states of the two gender
        // options are independent.
        gender_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        gender_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // The starting Intent must carry a Serializable Intent_DTO under the key "dto". Without
        // it, getSerializableExtra returns null and the next line throws a NullPointerException.
        Intent_DTO dto = (Intent_DTO) getIntent().getSerializableExtra("dto");
        email_text.setText(dto.getEmail());
        name_text.setText(dto.getName());
    }

    @Override
    public void onClick(View v) {
        // Only the back and close ids have cases. Clicks on the zipcode, submit and date icon
        // views reach the switch but match nothing.
        switch (v.getId()) {
            case R.id.myinfo_back_btn:
                finish();
                break;
            case R.id.myinfo_close_btn:
                finish();
                break;
        }
    }


}
