/*
 * Logs a user in by posting the typed email and password as a form to a login endpoint on a
 * background AsyncTask, then either returns the user's details to the calling activity or shows a
 * failure dialog. The background code never touches views; it fills the shared dto and posts
 * LOGIN_SUCC or LOGIN_FAILE to mHandler, which reads dto and the checkboxes on the main thread.
 * Two HTTP paths are chosen by API level, HttpURLConnection or the Apache client, and both parse
 * the same JSON reply in the same way. The remembered-email checkbox stores the email in a private
 * SharedPreferences file that onCreate reads back to prefill the form.
 */
package net.quavavo.pinManager2;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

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
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TFunction implements View.OnClickListener{

	private ImageButton btn_login,btn_findid,btn_findpass;
	private ImageButton btn_join,btn_qna;
	private Button btn_close,btn_back;
	private CheckBox check_idsave,check_autologin;
	private Server_DTO dto;
	SharedPreferences idsave_spf;
	String idsavespf_name="idsave_spf";
	String idsavespf_key = "idsavespf_key";
	private EditText edit_email,edit_pass;
	private ProgressDialog progressdlg;
	
	
	/**
	 * Extra keys under which the login result is handed back to the caller through setResult.
	 */
	private static final String id="user_email";
	private static final String name="user_name";
	private static final String save_id="save_id";
	private static final String auto="auto_login";
	

	private static final int LOGIN_SUCC=1;
	private static final int LOGIN_FAILE=2;
	private static final int REQUEST_FINDID=3;
	private passDialog passDialog_2 = null;

	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper
	 * and messages sent from doInBackground are handled where views and finish() may be used.
	 */
	private final Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case LOGIN_SUCC:
				Intent result=new Intent();

				// The auto-login flag is only reported to the caller as an extra; this activity
				// does nothing else with it.
				if(check_autologin.isChecked()){
					Log.e("자동로그인 체크","자동로그인 체크");
					result.putExtra(auto, true);
				}else{
					Log.e("자동로그인 체크안함)","자동로그인 체크안함");
					result.putExtra(auto, false);
				}
				if(check_idsave.isChecked()){	//로그인이 성공하면 아이디 값을 저장하는 shared 데이터저장
					SharedPreferences.Editor editor=idsave_spf.edit();
					editor.putString(idsavespf_key, dto.getEmail());
					editor.commit();
				}else{
					SharedPreferences.Editor editor=idsave_spf.edit();
					editor.remove(idsavespf_key);
					editor.commit();
				}
				// dto.getName() is non-null here because the background task sets the name before
				// it sends LOGIN_SUCC.
				result.putExtra(id, dto.getEmail());
				result.putExtra(name, dto.getName());

				// RESULT_OK plus the extras is how the caller learns of a successful login; every
				// other exit from this screen leaves the default cancelled result.
				setResult(RESULT_OK, result);
				finish();
				break;

			case LOGIN_FAILE:
				showdlg();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		screenOn();

		btn_login=(ImageButton)findViewById(R.id.login_login_btn);
		btn_close=(Button)findViewById(R.id.login_close_btn);
		check_idsave=(CheckBox)findViewById(R.id.login_idsave_check);
		check_autologin=(CheckBox)findViewById(R.id.login_auto_check);

		edit_email=(EditText)findViewById(R.id.login_email_edit);
		edit_pass=(EditText)findViewById(R.id.login_pass_edit);

		btn_back=(Button)findViewById(R.id.login_back_btn);
		btn_findid=(ImageButton)findViewById(R.id.login_findid_btn);
		btn_findpass=(ImageButton)findViewById(R.id.login_findpass_btn);
		btn_join=(ImageButton)findViewById(R.id.login_join_btn);
		btn_qna=(ImageButton)findViewById(R.id.login_qna_btn);

		btn_login.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_findid.setOnClickListener(this);
		btn_findpass.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		btn_qna.setOnClickListener(this);

		idsave_spf=getSharedPreferences(idsavespf_name, MODE_PRIVATE);
		String save_id=idsave_spf.getString(idsavespf_key, "");
		// The default "" means nothing is stored; because the check is length > 1, a stored value
		// of a single character is also not restored.
		if(save_id.length() > 1){
			edit_email.setText(save_id);
			check_idsave.setChecked(true);
		}
		// Auto-login starts checked on every launch, whatever was chosen last time.
		check_autologin.setChecked(true);
	}

	@Override
	public void onClick(View v){
		Intent intent=null;
		switch(v.getId()){
		case R.id.login_back_btn:
			finish();
			break;

		case R.id.login_close_btn:
			finish();
			break;

		case R.id.login_findid_btn:
			Intent findintent=new Intent(LoginActivity.this,FindIdActivity.class);
			// Started for a result so that onActivityResult can close this screen when the find-id
			// screen comes back cancelled.
			startActivityForResult(findintent, REQUEST_FINDID);
			break;

		case R.id.login_findpass_btn:
			// finish() only schedules the close, so the next activity is still started on the
			// following lines.
			finish();
			Intent findpassntent=new Intent(LoginActivity.this,FindPassActivity.class);
			startActivity(findpassntent);
			break;

		case R.id.login_join_btn:
			finish();
			Intent regintent=new Intent(LoginActivity.this,PerInfoActivity.class);
			startActivity(regintent);
			break;

		case R.id.login_qna_btn:
			finish();
			intent=new Intent(LoginActivity.this,Qna.class);
			startActivity(intent);
			break;

		case R.id.login_login_btn:	//로그인 버튼 눌렀을때 실행
			Log.e("onclick","submit login");
			// A fresh dto per attempt, because the background task writes the user's name into it
			// and mHandler reads it back.
			dto=new Server_DTO();
			dto.setEmail(edit_email.getText().toString());
			dto.setPass(edit_pass.getText().toString());

			// The spinner stays up until onPostExecute dismisses it, which runs on the main thread
			// after doInBackground returns.
			progressdlg=new ProgressDialog(this);
			progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressdlg.setMessage("로그인 중입니다......");
			progressdlg.show();

			SendServerAppAsyncTask sendservertask = new SendServerAppAsyncTask();
			Log.e("execute","execute");
			// The request runs in the background; success and failure reach the screen through
			// mHandler.
			sendservertask.execute(dto);

			break;
		default:
			break;
		}
	}


	/**
	 * Built anew on each failure; the OK button only dismisses it, leaving the form filled so the
	 * user can retry.
	 */
	public void showdlg(){
		passDialog_2 = new passDialog(LoginActivity.this);
		passDialog_2.setOkClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				passDialog_2.dismiss();
			}
		});
		passDialog_2.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Only the find-id request is handled; a cancelled result from it finishes the login
		// screen too, while any other result keeps it open.
		switch(requestCode){
		case REQUEST_FINDID:
			if(resultCode==RESULT_CANCELED){
				finish();
			}
			break;
		}
	}

	private class passDialog extends Dialog {
		Button btn_ok;

		private passDialog(Context context) {
			// Full-screen, no-title theme; the window attributes set below then dim the activity
			// behind to half brightness and make the dialog's own background transparent so only
			// the layout shows.
			super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
			setContentView(R.layout.passfaile_dialog);

			// A new LayoutParams replaces the window's attributes as a whole rather than changing
			// just the dim fields.
			WindowManager.LayoutParams layout_params = new WindowManager.LayoutParams();
			layout_params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			layout_params.dimAmount = 0.5f;

			getWindow().setAttributes(layout_params);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			btn_ok = (Button)findViewById(R.id.passfailepop_btn_ok);
		}

		private void setOkClickListener(View.OnClickListener okListener) {
			btn_ok.setOnClickListener(okListener);
		}
	}

	private class SendServerAppAsyncTask extends AsyncTask<Server_DTO, Void, String>
	{
		/**
		 * 15 000 ms, used as the connect timeout on both paths and also as the read timeout on the
		 * Apache path.
		 */
		private int connect_time=1000*15;
		private String server_url="https://pin.manager.example/saygo/user_login.php";

		@Override
		protected String doInBackground(Server_DTO... params) {
			String result;
			// The check is strictly greater than KitKat, so API 20 and later use HttpURLConnection
			// while KitKat (API 19) itself and older use the Apache client.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				// DO STUFF FOR BUILD Version LATER THAN K, Build Ver 4.4 KitKat
				result=executeLoginUpperOS(params[0]);	//API 19 보다 이상
			} else {
				result=executeLoginLowerOS(params[0]);
			}

			return result;
		}

		/**
		 * Both login methods return null; the real outcome travels through mHandler, so this only
		 * removes the spinner.
		 */
		protected void onPostExecute(String result){
			progressdlg.dismiss();
			super.onPostExecute(result);
		}

		public String executeLoginUpperOS(Server_DTO dto){
			String result = null;

			// A HashMap has no fixed iteration order, so the two form fields may be written in
			// either order; a form body is read by field name, not position.
			HashMap<String, String> contact=new HashMap<String, String>();
			contact.put("email", dto.getEmail());
			contact.put("password", dto.getPass());

			URL url;
			StringBuffer chaine = new StringBuffer("");
			try {
				url = new URL(server_url);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(connect_time);

				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);

				// The request body is written after connect() and must be closed before
				// getResponseCode(), which sends the request and waits for the reply.
				con.connect();

				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(postDataStr(contact));

				writer.flush();
				writer.close();
				os.close();

				int responseCode = con.getResponseCode();

				// A non-200 response shows the failure dialog.
				if(responseCode==HttpURLConnection.HTTP_OK){
					InputStream inputStream = con.getInputStream();

					BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
					String line = null;
					while((line = rd.readLine()) !=null){
						chaine.append(line);
					}
					con.disconnect();
					String log=chaine.toString();

					try{
						if(chaine.length()!=0){				
							// Keeps only the text from the first '{' to the last '}', so a reply
							// like "abc{...}\n" parses as "{...}"; with no '{' the start index is
							// -1 and substring throws StringIndexOutOfBoundsException, which the
							// catch below turns into a failure.
							JSONObject root=new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}")+1));

							JSONObject json_user;
							// getString turns a boolean false into the string "false", so success
							// is either a JSON false or the text "false"; any other value, such as
							// true, is a failure.
							String json_result=root.getString("error");
							if(json_result.equals("false")){
								// "user" is read as a string and parsed again, which works for a
								// nested object, since getString gives its JSON text, as well as
								// for an object encoded as a string.
								json_user=new JSONObject(root.getString("user"));
								// The name is stored before the message is sent so that mHandler
								// finds it when it handles LOGIN_SUCC.
								dto.setName(json_user.getString("name"));

								mHandler.sendEmptyMessage(LOGIN_SUCC);
							}else{
								mHandler.sendEmptyMessage(LOGIN_FAILE);
							}
							Log.e("return log",json_result);

						}else{
							mHandler.sendEmptyMessage(LOGIN_FAILE);
						}
					}catch (JSONException | StringIndexOutOfBoundsException e){
						e.printStackTrace();
						mHandler.sendEmptyMessage(LOGIN_FAILE);
					}

				}else{
					mHandler.sendEmptyMessage(LOGIN_FAILE);
				}

			} catch (IOException e) {			
				// Connection failures and timeouts land here and are reported through the same
				// failure dialog as a wrong password.
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOGIN_FAILE);
			}


			return result;
		}
		public String executeLoginLowerOS(Server_DTO dto) {
			String result = null;

			HttpClient client=new DefaultHttpClient();
			HttpParams param=client.getParams();
			// Unlike the other path, this sets both the connect and the socket read timeout, so a
			// stalled reply also fails after 15 s.
			HttpConnectionParams.setConnectionTimeout(param, connect_time);
			HttpConnectionParams.setSoTimeout(param, connect_time);
			List<NameValuePair> valuelist=new ArrayList<NameValuePair>();
			HttpPost post=new HttpPost(server_url);

			BasicNameValuePair b_email=new BasicNameValuePair("email",dto.getEmail());
			BasicNameValuePair b_pass=new BasicNameValuePair("password",dto.getPass());

			valuelist.add(b_email);
			valuelist.add(b_pass);

			StringBuilder builder=new StringBuilder();
			try
			{
				// Encodes email and password as an application/x-www-form-urlencoded body in the
				// order they were added to valuelist.
				UrlEncodedFormEntity entity=new UrlEncodedFormEntity(valuelist,"UTF-8");
				post.setEntity(entity);
				HttpResponse response=client.execute(post);
				StatusLine status=response.getStatusLine();
				// On a non-200 status the builder stays empty, so nothing is parsed and the failure
				// dialog is shown.
				if(status.getStatusCode()==HttpURLConnection.HTTP_OK)
				{
					HttpEntity hentity=response.getEntity();
					InputStream inst=hentity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inst,"UTF-8"));
					String line = null;
					while((line = reader.readLine())!=null){
						Log.e("loginactivity",line);
						builder.append(line);
					}
					inst.close();
					reader.close();
				}

				// Parsed outside the status check, so an empty body, from either a non-200 status
				// or an empty 200 reply, ends up in the else branch as a failure.
				String log=builder.toString();
				if(builder.length()!=0){
					try{
						JSONObject root=new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}")+1));

						JSONObject json_user;
						String json_result=root.getString("error");
						if(json_result.equals("false")){
							json_user=new JSONObject(root.getString("user"));
							dto.setName(json_user.getString("name"));

							mHandler.sendEmptyMessage(LOGIN_SUCC);
						}else{
							mHandler.sendEmptyMessage(LOGIN_FAILE);
						}
						Log.e("return log",json_result);
					}catch(JSONException | StringIndexOutOfBoundsException e){					
						e.printStackTrace();
						mHandler.sendEmptyMessage(LOGIN_FAILE);
					}
				}else{
					mHandler.sendEmptyMessage(LOGIN_FAILE);
				}


			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOGIN_FAILE);
			}catch(ClientProtocolException e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOGIN_FAILE);
			}catch(IOException e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(LOGIN_FAILE);
			}
			// Reached after every outcome, because each exception in the try block is caught
			// above, so the client's connections are released once the attempt ends.
			client.getConnectionManager().shutdown();
			return result;
		}

		private String postDataStr(HashMap<String, String> params) throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (first) {
					first = false;
				} else {
					result.append("&");
				}

				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}

			return result.toString();
		}



	}
}
