/*
 * Collects registration input and posts email, password and name as a form to a register endpoint
 * from a background task. It uses HttpURLConnection above API 19 and Apache HttpClient otherwise.
 * The task parses the reply's "error" value and reports success or failure to mHandler, which runs
 * on the main thread: success sets RESULT_OK and finishes, failure shows a toast and leaves the
 * form open. The task's own result is always null.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import net.quavavo.pinManager2.dto.Server_DTO;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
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

public class RegActivity extends Activity implements View.OnClickListener {

    private EditText reg_email, reg_pass, reg_repass, reg_name, reg_date, reg_addr;
    private Button reg_submit;

    /**
     * Codes the background task sends to mHandler; both request paths use only these two.
     */
    private static final int REG_SUCC = 1;
    private static final int REG_FAILE = 2;
    /**
     * Rebuilt on every submit tap, so each task gets its own copy of the three values read at that
     * moment.
     */
    private Server_DTO dto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inforeg);

        reg_email = (EditText) findViewById(R.id.inforeg_email_edit);
        reg_pass = (EditText) findViewById(R.id.inforeg_pass_edit);
        reg_repass = (EditText) findViewById(R.id.inforeg_repass_edit);

        reg_name = (EditText) findViewById(R.id.inforeg_name_edit);
        reg_date = (EditText) findViewById(R.id.inforeg_date_edit);
        reg_addr = (EditText) findViewById(R.id.inforeg_addr_edit);

        reg_submit = (Button) findViewById(R.id.inforeg_submit_btn);
        reg_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.inforeg_submit_btn:
                // No field is checked here; empty text is sent as an empty value.
                dto = new Server_DTO();
                dto.setEmail(reg_email.getText().toString());
                dto.setPass(reg_pass.getText().toString());
                dto.setName(reg_name.getText().toString());

                SendServerAppAsyncTask sendservertask = new SendServerAppAsyncTask();
                sendservertask.execute(dto);
                break;
        }
    }

    /**
     * Bound to the main looper because it is created while the activity is constructed; the
     * background task only sends it codes.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REG_SUCC:
                    // RESULT_OK reaches a caller that opened this screen with
                    // startActivityForResult; finishing then closes the form.
                    RegActivity.this.setResult(RESULT_OK);
                    finish();

                    break;
                case REG_FAILE:
                    // Shown when the server's "error" value is anything other than false, and
                    // when the request fails or its reply is not the expected JSON.
                    Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\u03fd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u067d\ufffd \u022e\ufffd\ufffd\ufffd\ufffd\ufffd\u05bc\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    private class SendServerAppAsyncTask extends AsyncTask<Server_DTO, Void, String> {
        private String server_url = "https://portal.example/user_register_test.php";

        /**
         * Milliseconds, so 15 s. It applies to connecting only on the HttpURLConnection path, and
         * to connecting and socket reads on the HttpClient path.
         */
        private int connect_time = 15000;

        @Override
        protected String doInBackground(Server_DTO... params) {
            String result = null;
            // API 20 and later take HttpURLConnection, and API 19 and earlier take Apache
            // HttpClient. Both send the same three fields to the same URL.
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

        /**
         * Sends the three fields through postDataStr, so their order in the body follows HashMap
         * iteration. It returns null, and the outcome goes to mHandler.
         */
        public String executeLoginUpperOS(Server_DTO dto) {
            String result = null;

            HashMap<String, String> contact = new HashMap<String, String>();
            contact.put("email", dto.getEmail());
            contact.put("password", dto.getPass());
            contact.put("name", dto.getName());

            StringBuffer chaine = new StringBuffer("");
            try {
                URL url = new URL(server_url);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(connect_time);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                // connect() opens the link before the body is written; setDoOutput(true) is what
                // allows getOutputStream for the POST body.
                con.connect();

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(contact));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = con.getResponseCode();

                // Only status 200 is read. Any other code shows the failure message, and the form
                // stays open.
                if (responseCode == 200) {
                    InputStream inputStream = con.getInputStream();

                    // No charset is given, so the platform default decodes the reply; on Android
                    // that is UTF-8.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                    String line;

                    while ((line = rd.readLine()) != null) {
                        chaine.append(line);
                    }
                    con.disconnect();

                    String log = chaine.toString();
                    // An empty body sends no message at all, so neither the toast nor finish
                    // happens and the form just stays as it is.
                    if (chaine.length() != 0) {
                        try {

                            // Keeps the span from the first "{" to the last "}". Example: the
                            // reply ok{"error":"false"} becomes {"error":"false"}. With no "{" the
                            // begin index is -1 and substring throws
                            // StringIndexOutOfBoundsException, which is caught below as failure.
                            JSONObject root = new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1));
                            String json_result = root.getString("error");    //json파일 에러부분 파싱

                            Log.e("return log", json_result);

                            // Only the text "false" counts as success. A missing key throws
                            // JSONException and also ends in failure.
                            if (json_result.equals("false")) {
                                mHandler.sendEmptyMessage(REG_SUCC);
                            } else {
                                mHandler.sendEmptyMessage(REG_FAILE);
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(REG_FAILE);
                        }
                    }
                } else {
                    con.disconnect();
                    mHandler.sendEmptyMessage(REG_FAILE);
                }

            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(REG_FAILE);
            }
            return result;
        }

        /**
         * Sends the same three fields in the fixed order email, password, name as UTF-8 form data.
         * It returns null, and every non-empty outcome goes to mHandler.
         */
        public String executeLoginLowerOS(Server_DTO dto) {
            String result = null;

            HttpClient client = new DefaultHttpClient();
            HttpParams param = client.getParams();
            HttpConnectionParams.setConnectionTimeout(param, connect_time);
            // The same 15 s limit applies to connecting and to each wait on a socket read.
            HttpConnectionParams.setSoTimeout(param, connect_time);

            List<NameValuePair> valuelist = new ArrayList<NameValuePair>();
            HttpPost post = new HttpPost(server_url);

            BasicNameValuePair b_email = new BasicNameValuePair("email", dto.getEmail());
            BasicNameValuePair b_pass = new BasicNameValuePair("password", dto.getPass());
            BasicNameValuePair b_name = new BasicNameValuePair("name", dto.getName());

            valuelist.add(b_email);
            valuelist.add(b_pass);
            valuelist.add(b_name);

            StringBuilder builder = new StringBuilder();
            try {        //post로 값을 전달할 때 사용
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(valuelist, HTTP.UTF_8);

                post.setEntity(entity);

                // Blocks until the response arrives; a timeout or network error throws
                // IOException, caught below.
                HttpResponse response = client.execute(post);
                StatusLine status = response.getStatusLine();

                if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    HttpEntity hentity = response.getEntity();
                    InputStream inst = hentity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inst, HTTP.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.e("regactivity", line);
                        builder.append(line);
                    }
                    inst.close();
                    reader.close();
                } else {
                    mHandler.sendEmptyMessage(REG_FAILE);
                }

                //읽은 버퍼를 Json객체로 변환
                String log = builder.toString();
                // builder stays empty unless the status was 200, so nothing is parsed in that
                // case.
                if (builder.length() != 0) {
                    try {
                        // Same trimming to the outermost braces as the HttpURLConnection path, so
                        // the same example and failure cases apply.
                        JSONObject root = new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1));
                        String json_result = root.getString("error");    //json파일 에러부분 파싱

                        Log.e("return log", json_result);

                        if (json_result.equals("false")) {
                            mHandler.sendEmptyMessage(REG_SUCC);
                        } else {
                            mHandler.sendEmptyMessage(REG_FAILE);
                        }
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(REG_FAILE);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Each of these three catches sends the failure code, so the user sees the toast
                // and the form stays open.
                e.printStackTrace();
                mHandler.sendEmptyMessage(REG_FAILE);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(REG_FAILE);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(REG_FAILE);
            }
            return result;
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
    }

}
