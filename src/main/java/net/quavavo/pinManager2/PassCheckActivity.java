/*
 * Checks the saved account's password again and, when the server accepts it, opens the next screen
 * with the name and email the server returns. onCreate loads the email once into a shared
 * User_DTO. Each submit tap copies the typed password into it and starts a background task that
 * posts both fields as a form to a login endpoint. It uses HttpURLConnection on API levels above
 * KITKAT and Apache HttpClient otherwise. The task always returns null; every outcome reaches
 * mHandler as a message, which runs on the main thread and either starts InfoModifyActivity and
 * finishes, or shows a full-screen failure dialog.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quavavo.pinManager2.dto.Intent_DTO;
import net.quavavo.pinManager2.dto.User_DTO;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the stored account's password again before opening InfoModifyActivity. The email comes from
 * the "templogin_spf" preferences. The name and email returned by the server are passed on in an
 * Intent_DTO under the extra "dto".
 */
public class PassCheckActivity extends Activity implements View.OnClickListener {

    private Button close_btn;
    private Button back_btn;
    private ImageButton submit_btn;
    private EditText pass_edit;
    /**
     * Created once in onCreate holding only the email. Each submit overwrites its password and
     * hands this same instance to a new task, so the task reads whatever the fields hold when it
     * runs.
     */
    private User_DTO dto;
    private SharedPreferences templogin_spf;
    private String temploginspf_name = "templogin_spf";
    private String temploginspf_key_email = "templogin_key_email";


    /**
     * Message codes the background task sends to mHandler; both request paths use only these two.
     */
    private static final int LOGIN_SUCC = 1;
    private static final int LOGIN_FAILE = 2;

    /**
     * Holds the most recently built failure dialog so its OK listener can dismiss it; each failure
     * replaces it with a new one.
     */
    private passDialog passDialog_2 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_check);

        close_btn = (Button) findViewById(R.id.passcheck_close_btn);
        back_btn = (Button) findViewById(R.id.passcheck_back_btn);
        submit_btn = (ImageButton) findViewById(R.id.passcheck_submit_btn);
        pass_edit = (EditText) findViewById(R.id.passcheck_pass_edit);

        close_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);

        templogin_spf = getSharedPreferences(temploginspf_name, MODE_PRIVATE);
        dto = new User_DTO();
        // If the key is absent, getString returns the default "" and that empty email is still
        // posted on submit.
        dto.setEmail(templogin_spf.getString(temploginspf_key_email, ""));

    }

    private String postDataStr(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }


        return result.toString();
    }


    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. The background task only sends it codes, and all UI work, such as starting the next
     * screen or showing the dialog, happens here.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOGIN_SUCC:
                    //성공시 값 전달
                    User_DTO temp_dto = (User_DTO) msg.obj;

                    // temp_dto holds only the name and email parsed from the reply; the typed
                    // password is not carried forward.
                    Intent_DTO dto = new Intent_DTO(temp_dto);


                    Intent infoIntent = new Intent(PassCheckActivity.this, InfoModifyActivity.class);

                    //intent로 dto 전송
                    infoIntent.putExtra("dto", dto);
                    startActivity(infoIntent);
                    // Finishing removes this screen, so going back from InfoModifyActivity does
                    // not return to the password prompt.
                    finish();
                    break;
                case LOGIN_FAILE:
                    // The reply can arrive after close or back has already finished the activity;
                    // the dialog is skipped then, since it needs a live activity window.
                    if (!isFinishing()) {
                        passcheckdlg();
                    }
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.passcheck_close_btn:
                finish();
                break;
            case R.id.passcheck_submit_btn:
                // Only emptiness is checked, so any non-empty text, even spaces, is sent. Each
                // accepted tap starts its own task.
                if (pass_edit.getText().length() > 0) {

                    dto.setPassword(pass_edit.getText().toString());
                    SendServerAppAsyncTask task = new SendServerAppAsyncTask();
                    task.execute(dto);
                } else {
                    Toast.makeText(getApplicationContext(), "비밀번호를 입력해주세요", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.passcheck_back_btn:
                finish();
                break;
        }

    }

    /**
     * Runs one login request off the main thread. Its String result is always null and
     * onPostExecute adds nothing, so outcomes reach the screen only through mHandler messages.
     */
    private class SendServerAppAsyncTask extends AsyncTask<User_DTO, Void, String> {
        private String server_url = "https://portal.example/app/user_login.php";

        /**
         * Milliseconds, so 15 s. The HttpURLConnection path applies it to connecting only; the
         * HttpClient path applies it to both connecting and socket reads.
         */
        private int connect_time = 15000;

        @Override
        protected String doInBackground(User_DTO... params) {
            String result = null;
            // KITKAT is API 19, so API 20 and later take HttpURLConnection and API 19 or earlier
            // take Apache HttpClient. Both paths post the same two fields to the same URL and send
            // the same codes.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                result = executeLoginUpperOS(params[0]);
            } else {
                result = executeLoginLowerOS(params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        public String executeLoginUpperOS(User_DTO dto) {
            String result = null;

            // These go through postDataStr, so their order in the body follows HashMap iteration.
            HashMap<String, String> contact = new HashMap<String, String>();
            contact.put("email", dto.getEmail());
            contact.put("password", dto.getPassword());

            StringBuffer chaine = new StringBuffer("");
            try {
                URL url = new URL(server_url);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(connect_time);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                // The body is written after connect(). setDoOutput(true) above is what lets
                // getOutputStream be used for the POST body.
                con.connect();

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(contact));

                writer.flush();
                writer.close();
                os.close();

                // Blocks until the server answers, after the body has been written and closed.
                int responseCode = con.getResponseCode();

                if (responseCode == 200) {
                    InputStream inputStream = con.getInputStream();

                    // No charset is given, so the platform default decodes the reply; on Android
                    // that is UTF-8.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                    String line;

                    // readLine strips line breaks, so a multi-line reply is joined into one line
                    // before parsing.
                    while ((line = rd.readLine()) != null) {
                        chaine.append(line);
                    }
                    con.disconnect();

                    String log = chaine.toString();
                    // Nothing is sent to mHandler for an empty body. A reply that is not the
                    // expected JSON shows the failure dialog.
                    if (chaine.length() != 0) {
                        try {
                            // Both substrings are computed here, before any parsing. A body with
                            // no "{" makes the begin index -1 and throws
                            // StringIndexOutOfBoundsException on this line, which the catch below
                            // turns into the failure dialog.
                            Log.e("test1 : ", new String(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1)));
                            Log.e("test2 : ", new String(log.substring(log.indexOf(":{") + 1, log.lastIndexOf("}}") + 1)));

                            // Keeps the span from the first "{" to the last "}", dropping anything
                            // around it. Example: the reply
                            // {"error":"false","user":{"name":"n","email":"e"}} is kept whole.
                            JSONObject root = new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1));
                            // A missing "error" key throws JSONException and is handled as
                            // failure; any value whose text is not "false" is treated as a
                            // rejected password.
                            String json_result = root.getString("error");

                            if (json_result.equals("false")) {
                                // Cuts out the nested object. For the reply above, indexOf(":{")+1
                                // points at the inner "{" and lastIndexOf("}}")+1 points at the
                                // outer closing "}", which substring excludes, leaving
                                // {"name":"n","email":"e"}. The user object must therefore be the
                                // first value opened with ":{" and must close the whole reply.
                                JSONObject sub = new JSONObject(log.substring(log.indexOf(":{") + 1, log.lastIndexOf("}}") + 1));

                                Message msg = mHandler.obtainMessage();
                                msg.what = LOGIN_SUCC;
                                User_DTO msg_dto = new User_DTO();

                                // Both keys must exist in the inner object; if either is missing,
                                // JSONException sends the failure code instead.
                                msg_dto.setName(sub.getString("name"));
                                msg_dto.setEmail(sub.getString("email"));

                                msg.obj = msg_dto;
                                mHandler.sendMessage(msg);

                            } else {
                                mHandler.sendEmptyMessage(LOGIN_FAILE);
                            }
                            Log.e("return log", json_result);

                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(LOGIN_FAILE);
                        }
                    }

                } else {
                    // Any status other than 200 counts as failure, and the body is not read.
                    con.disconnect();
                    mHandler.sendEmptyMessage(LOGIN_FAILE);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(LOGIN_FAILE);
            }
            return result;
        }

        /**
         * Non-200 responses, network errors and replies that are not the expected JSON show the
         * failure dialog. Form fields go in the fixed order email, password.
         */
        public String executeLoginLowerOS(User_DTO dto) {
            String result = null;

            // A new client is made for each request; its connection manager is shut down at the
            // end of this method, after whichever catch has run.
            HttpClient client = new DefaultHttpClient();
            HttpParams param = client.getParams();
            HttpConnectionParams.setConnectionTimeout(param, connect_time);
            HttpConnectionParams.setSoTimeout(param, connect_time);

            List<NameValuePair> valuelist = new ArrayList<NameValuePair>();
            HttpPost post = new HttpPost(server_url);

            BasicNameValuePair b_email = new BasicNameValuePair("email", dto.getEmail());
            BasicNameValuePair b_pass = new BasicNameValuePair("password", dto.getPassword());

            valuelist.add(b_email);
            valuelist.add(b_pass);

            StringBuilder builder = new StringBuilder();
            try {        //post로 값을 전달할 때 사용
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(valuelist, HTTP.UTF_8);

                post.setEntity(entity);
                HttpResponse response = client.execute(post);

                // On a non-200 status the failure code is sent here and builder stays empty, so
                // the parsing block below is skipped and no second message follows.
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inst = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inst, HTTP.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.e("loginactivity", line);
                        builder.append(line);
                    }
                    inst.close();
                    reader.close();
                } else {
                    mHandler.sendEmptyMessage(LOGIN_FAILE);
                }

                //읽은 버퍼를 Json객체로 변환
                String log = builder.toString();
                if (builder.length() != 0) {
                    try {
                        Log.e("test1 : ", new String(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1)));
                        Log.e("test2 : ", new String(log.substring(log.indexOf(":{") + 1, log.lastIndexOf("}}") + 1)));

                        // Same trimming and nested-object extraction as the HttpURLConnection
                        // path, with the same worked example.
                        JSONObject root = new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1));
                        String json_result = root.getString("error");    //json파일 에러부분 파싱

                        if (json_result.equals("false")) {
                            JSONObject sub = new JSONObject(log.substring(log.indexOf(":{") + 1, log.lastIndexOf("}}") + 1));

                            Message msg = mHandler.obtainMessage();
                            msg.what = LOGIN_SUCC;
                            User_DTO msg_dto = new User_DTO();

                            msg_dto.setName(sub.getString("name"));
                            msg_dto.setEmail(sub.getString("email"));

                            msg.obj = msg_dto;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(LOGIN_FAILE);
                        }

                        Log.e("return log", json_result);
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(LOGIN_FAILE);
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(LOGIN_FAILE);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(LOGIN_FAILE);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(LOGIN_FAILE);
            }
            client.getConnectionManager().shutdown();
            return result;
        }

    }

    /**
     * Called only from mHandler on the main thread. A new dialog is built each time, and OK just
     * dismisses it, leaving the typed password in place for another try.
     */
    public void passcheckdlg() {
        passDialog_2 = new passDialog(this);

        passDialog_2.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                passDialog_2.dismiss();
            }
        });
        passDialog_2.show();
    }

    //비밀번호 확인
    private class passDialog extends Dialog {
        Button btn_ok;

        private passDialog(Context context) {
            // A full-screen, title-less theme. With the transparent background and dimming set
            // below, the layout appears over the half-dimmed activity.
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);

            setContentView(R.layout.passfaile_dialog);

            // A fresh LayoutParams replaces the window's attributes rather than editing them, so
            // apart from its defaults only the dim flag and the 0.5 amount set here apply.
            WindowManager.LayoutParams layout_params = new WindowManager.LayoutParams();

            layout_params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layout_params.dimAmount = 0.5f;
            getWindow().setAttributes(layout_params);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // btn_ok is looked up only here, so setOkClickListener works only after construction
            // has finished.
            btn_ok = (Button) findViewById(R.id.passfailepop_btn_ok);
        }

        private void setOkClickListener(View.OnClickListener _listener) {
            btn_ok.setOnClickListener(_listener);
        }
    }
}
