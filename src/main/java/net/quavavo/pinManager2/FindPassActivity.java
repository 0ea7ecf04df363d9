/*
 * Lets the user ask a server to reset a password by email. onClick checks that the email field is
 * not empty, shows a spinner and starts SendServerAppAsyncTask, which POSTs the address on a
 * background thread. It uses HttpURLConnection on API levels above 19 and the Apache HttpClient at
 * 19 and below. Both paths report the outcome only by posting SEND_SUCC or SEND_FAILE to mHandler,
 * which runs on the main thread, re-enables the submit guard succ_submit, and then either opens
 * endDialog or shows a retry toast. Pressing OK in endDialog finishes the activity.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class FindPassActivity extends Activity implements View.OnClickListener {

	Button close_btn, back_btn;
	EditText email_edit;
	ImageButton submit_btn;
	/**
	 * Message codes the background task posts to mHandler; their values only need to differ from
	 * each other.
	 */
	private static final int SEND_SUCC = 1, SEND_FAILE = 2;
	private ProgressDialog progressdlg;
	private endDialog endDialog = null;

	/**
	 * Created without a Looper argument while the activity is being built, so it is tied to the
	 * main thread; this lets the background task hand its outcome over for UI work such as dialogs
	 * and toasts.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SUCC:
				// Both outcomes set the guard back to true so the submit button works again; on
				// success the dialog's OK button then closes the screen.
				succ_submit = true;
				senddlg();
				break;
			case SEND_FAILE:
				succ_submit = true;
				Toast.makeText(getApplicationContext(),
						"다시 확인해주세요", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	// 중복 클릭 방지를 위한 변수 선언
	private static boolean succ_submit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);

		close_btn = (Button) findViewById(R.id.findpass_close_btn);
		back_btn = (Button) findViewById(R.id.findpass_back_btn);
		email_edit = (EditText) findViewById(R.id.findpass_email_edit);
		submit_btn = (ImageButton) findViewById(R.id.findpass_submit_btn);

		close_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}

	public void senddlg() {
		// A new dialog is made for each success; its OK button both dismisses it and finishes the
		// activity.
		endDialog = new endDialog(this);

		endDialog.setOkClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				endDialog.dismiss();
				finish();
			}
		});
		endDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Close and back do the same thing; submit is guarded by succ_submit so taps made while a
		// request is running are ignored.
		switch (v.getId()) {
		case R.id.findpass_close_btn:

			finish();
			break;
		case R.id.findpass_back_btn:

			finish();
			break;
		case R.id.findpass_submit_btn:
			// The flag is static, so it is shared by every instance of this activity and stays
			// false until mHandler handles a result or the email turns out empty.
			if (succ_submit) {
				succ_submit = false;

				// Only emptiness is checked; any non-empty text is sent as typed.
				if (email_edit.getText().length() > 0) {
					// The spinner stays up until onPostExecute dismisses it, after either network
					// path has posted its result.
					progressdlg = new ProgressDialog(this);
					progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressdlg.setMessage("처리중입니다.....");
					progressdlg.show();
					String email_addr = email_edit.getText().toString();
					Server_DTO temp_dto = new Server_DTO();
					temp_dto.setEmail(email_addr);

					SendServerAppAsyncTask sendservertask = new SendServerAppAsyncTask();
					// Server_DTO carries only the email here; execute passes it on as params[0].
					sendservertask.execute(temp_dto);
				} else {
					// No request is started on this branch, so nothing else would reset the guard.
					succ_submit = true;
					Toast.makeText(getApplicationContext(),
							"이메일 주소를 입력해주세요", Toast.LENGTH_LONG)
							.show();
				}
			}

			break;
		}
	}

	private class SendServerAppAsyncTask extends
			AsyncTask<Server_DTO, Void, String> {

		/**
		 * Both network paths POST to this one URL and use connect_time, in milliseconds, as the
		 * connect timeout; the lower-OS path also uses it as the read timeout.
		 */
		private String server_url = "https://server.example/app/resetpasswordtest.php";
		private int connect_time = 15000;

		@Override
		protected String doInBackground(Server_DTO... params) {
			String result = null;

			// The branch only picks a client. Both methods send the same single email field, parse
			// the reply the same way and return null, so the outcome travels through mHandler
			// rather than through the result string.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				// API 20 and above
				result = executeLoginUpperOS(params[0]);
			} else {
				// API 19 and below
				result = executeLoginLowerOS(params[0]);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground; it only closes the spinner, since the
			// result message was already queued to mHandler.
			progressdlg.dismiss();

			super.onPostExecute(result);

		}

		public String executeLoginUpperOS(Server_DTO dto) {
			String result = null;

			// The form body is built from this map by postDataStr.
			HashMap<String, String> contact = new HashMap<>();
			contact.put("email", dto.getEmail());

			int responseCode;

			StringBuffer chaine = new StringBuffer("");

			try {
				URL url = new URL(server_url);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setConnectTimeout(connect_time);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.connect();
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(postDataStr(contact));

				writer.flush();
				writer.close();
				os.close();
				// getResponseCode is read only after the body is written and closed.
				responseCode = connection.getResponseCode();

				// Any status other than 200 counts as failure without the body being read.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();

					BufferedReader rd = new BufferedReader(
							new InputStreamReader(is));
					String line;
					while ((line = rd.readLine()) != null) {
						chaine.append(line);
					}
					connection.disconnect();

					String log = chaine.toString();

					// An empty body fails. Otherwise the JSON is cut from the first { to the last
					// } inclusive, so text around it is ignored: a body of ok{"error":"false"}
					// parses to that object. If a brace is missing, the substring or the parse
					// throws and the catch reports failure.
					if (chaine.length() != 0) {
						JSONObject root;
						try {
							root = new JSONObject(log.substring(
									log.indexOf("{"), log.lastIndexOf("}") + 1));
							// Success requires the error field to read exactly false; getString
							// turns a JSON boolean false into the same text, and a missing field
							// throws JSONException into the failure branch.
							String json_result = root.getString(("error"));
							if (json_result.equals("false")) {
								mHandler.sendEmptyMessage(SEND_SUCC);


							} else {
								mHandler.sendEmptyMessage(SEND_FAILE);

							}
						} catch (JSONException | StringIndexOutOfBoundsException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(SEND_FAILE);
						}
					} else {
						mHandler.sendEmptyMessage(SEND_FAILE);
					}
				} else {
					mHandler.sendEmptyMessage(SEND_FAILE);
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(SEND_FAILE);
			}

			return result;
		}

		public String executeLoginLowerOS(Server_DTO dto) {
			String result = null;

			// Apache client path for API 19 and below; connect_time is used for both the connect
			// timeout and the socket read timeout.
			HttpClient hc = new DefaultHttpClient();
			HttpParams param = hc.getParams();
			HttpConnectionParams.setConnectionTimeout(param, connect_time);
			HttpConnectionParams.setSoTimeout(param, connect_time);

			List<NameValuePair> valuelist = new ArrayList<NameValuePair>();
			HttpPost post = new HttpPost(server_url);

			Log.e("test", dto.getEmail());
			BasicNameValuePair b_email = new BasicNameValuePair("email",
					dto.getEmail());
			valuelist.add(b_email);

			StringBuilder builder = new StringBuilder();

			try {
				// Encodes the single email field as a UTF-8 form body, matching what postDataStr
				// builds for the other path.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						valuelist, "UTF-8");

				post.setEntity(entity);
				HttpResponse response = hc.execute(post);

				StatusLine status = response.getStatusLine();
				// On a non-200 status the body is not read, so builder stays empty and the check
				// below reports failure.
				if (status.getStatusCode() == 200) {
					HttpEntity hentity = response.getEntity();
					InputStream inst = hentity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inst, "UTF-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						Log.e("findidactivity", line);
						builder.append(line);
					}

					inst.close();
					reader.close();

				}

				String log = builder.toString();

				// Same reply parsing as executeLoginUpperOS: the text between the first { and the
				// last } must be a JSON object whose error field reads false.
				if (builder.length() != 0) {
					JSONObject root;
					try {
						root = new JSONObject(log.substring(log.indexOf("{"),
								log.lastIndexOf("}") + 1));

						String json_result = root.getString(("error"));
						if (json_result.equals("false")) {
							mHandler.sendEmptyMessage(SEND_SUCC);
						} else {
							mHandler.sendEmptyMessage(SEND_FAILE);
						}
					} catch (JSONException | StringIndexOutOfBoundsException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(SEND_FAILE);
					}
				} else {
					mHandler.sendEmptyMessage(SEND_FAILE);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(SEND_FAILE);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(SEND_FAILE);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(SEND_FAILE);
			}

			return result;
		}

		/**
		 * Joins each map entry as key=value with & between entries, encoding both sides with
		 * URLEncoder in UTF-8; the first flag keeps a leading & out, so a map holding only the
		 * email yields no &.
		 */
		private String postDataStr(HashMap<String, String> params)
				throws UnsupportedEncodingException {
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

	private class endDialog extends Dialog {
		Button btn_ok;

		private endDialog(Context context) {
			// The full-screen, no-title theme plus the transparent window background below let the
			// layout show over the activity.
			super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
			setContentView(R.layout.findpass_dialog);

			// These parameters replace the window's attributes, setting FLAG_DIM_BEHIND with a dim
			// amount of 0.5 so the screen behind is half darkened.
			WindowManager.LayoutParams layout_params = new WindowManager.LayoutParams();
			layout_params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			layout_params.dimAmount = 0.5f;
			getWindow().setAttributes(layout_params);
			getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			btn_ok = (Button) findViewById(R.id.findpasspop_btn_ok);

		}

		/**
		 * btn_ok is found in the constructor, so this can be called any time after construction;
		 * senddlg uses it to close both the dialog and the activity.
		 */
		public void setOkClickListener(View.OnClickListener okListener) {

			btn_ok.setOnClickListener(okListener);
		}

	}
}
