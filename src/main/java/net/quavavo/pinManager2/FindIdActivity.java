/*
 * Looks up an account email from a name and phone number and shows it partly masked. Submitting
 * the form builds a Server_DTO, shows a spinner and runs SendServerAppAsyncTask. The task posts
 * the fields as a UTF-8 form, using HttpURLConnection above KitKat and Apache HttpClient
 * otherwise. Both request paths report only through mHandler, sending FIND_SUCC with the email or
 * FIND_FAILE, while onPostExecute just dismisses the spinner. The static flag succ_submit blocks
 * further submits from the moment one starts until mHandler handles either message. The other
 * buttons end the activity with a result code or move on to FindPassActivity.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

public class FindIdActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Message codes passed from the request methods to mHandler in msg.what.
	 */
	private final static int FIND_SUCC = 1;
	private final static int FIND_FAILE = 2;
	
	private LinearLayout mainview, resultview;	
	
    /**
     * The area code starts as "010" and is replaced whenever the spinner reports a selection; midl
     * and last are re-read from their fields on each submit.
     */
    String first="010", midl="", last="";
    EditText phone_midl, phone_last, name_edit;
    Spinner phone_first;
    ImageButton submit_btn;
    TextView email_text;
    ImageButton findpass_btn;
    Button close_btn, back_btn;
    ImageButton login_btn;
    
    private  idDialog idDialog_2 = null;
    
    /**
     * Static, so one flag is shared by every instance in the process; it is set back to true only
     * in mHandler, on either result.
     */
    private static boolean succ_submit = true;

    private ProgressDialog progressdlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_id);

				
		submit_btn = (ImageButton)findViewById(R.id.findid_submit_btn);
		close_btn = (Button)findViewById(R.id.findid_close_btn);
		back_btn = (Button)findViewById(R.id.findid_back_btn);
		
	       phone_first = (Spinner)findViewById(R.id.findid_spinner);
	       phone_midl = (EditText)findViewById(R.id.findid_midcall_edit);
	       phone_last = (EditText)findViewById(R.id.findid_lastcall_edit);
	       name_edit = (EditText)findViewById(R.id.findid_name_edit);
	       
	       findpass_btn = (ImageButton)findViewById(R.id.findid_findpass_btn);
	       login_btn = (ImageButton)findViewById(R.id.findid_login_btn);
	        
	       email_text = (TextView)findViewById(R.id.findid_result_email);
	       
	      
    	   mainview = (LinearLayout)findViewById(R.id.findid_mainview);
           resultview = (LinearLayout)findViewById(R.id.findid_resultview);
		
	       
           phone_first
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int position, long id) {
					first = adapterView.getItemAtPosition(position).toString();
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

	       
		   
           submit_btn.setOnClickListener(this);
           close_btn.setOnClickListener(this);
           back_btn.setOnClickListener(this);
           findpass_btn.setOnClickListener(this);
           login_btn.setOnClickListener(this);

	}	
	
	
	   @Override
		public void onClick(View v) {

		   switch(v.getId()){
		   // Close and back both end with RESULT_CANCELED, find-password finishes without setting
		   // a result and opens FindPassActivity, and login ends with RESULT_OK.
		   case R.id.findid_close_btn:
			   setResult(RESULT_CANCELED);
			   finish();
			   break;
		   case R.id.findid_back_btn:
			   setResult(RESULT_CANCELED);
			   finish();
			   break;
		   case R.id.findid_findpass_btn:
			   finish();
			   Intent findpassintent = new Intent(this, FindPassActivity.class);
			   startActivity(findpassintent);
			   break;
			case R.id.findid_login_btn:
				setResult(RESULT_OK);  
				finish();
				break;
		   case R.id.findid_submit_btn:
			   
			   if(succ_submit)
			   {
				   // Cleared before the spinner and the task start, so taps made while a request
				   // is pending are ignored.
				   succ_submit = false;

					progressdlg = new ProgressDialog(this);
					progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressdlg.setMessage("\u00f3\ufffd\ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd.....");
					progressdlg.show();
					Log.e("findid","show dlg");
				   
				   
				   midl = phone_midl.getText().toString();
				   last = phone_last.getText().toString();
				   
					Server_DTO dto = new Server_DTO();
					// The three parts are joined with no separator: "010", "1234" and "5678" give
					// "01012345678".
					dto.setPhonenum(first + midl + last);
					dto.setName(name_edit.getText().toString());
					
					// 서버 전화번호 비교
					SendServerAppAsyncTask sendservertask = new SendServerAppAsyncTask();
					
					// The task runs in the background; both request methods return null and
					// report through mHandler.
					sendservertask.execute(dto);
			   }

			   break;
		   }
		   
		}		
	   
	    /**
	     * Failure popup shown for FIND_FAILE; its OK button only closes it.
	     */
	    public void showdlg(){
	    	
	    	idDialog_2 = new idDialog(this);
	    	
	    	idDialog_2.setOkClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					idDialog_2.dismiss();
					
				}
			});
	    	
	    	idDialog_2.show();
	    	
	    	
	    }
	   
	    
	   public void hidekeyboard()
	   {
		   
			// The window token comes from the currently focused view, so a view must hold focus
			// when this runs.
			InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
		   
		   
	   }
	    
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private class SendServerAppAsyncTask extends
			AsyncTask<Server_DTO, Void, String> {
		private String server_url = "https://pin.vendor.example/account/find_id.php";
		/**
		 * Timeout in milliseconds, 15 seconds, used for connecting and, in the Apache path, also
		 * for socket reads.
		 */
		private int connect_time = 15000;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Server_DTO... params) {
			String chaine = ""; // 서버리턴값

			// Versions above KitKat use HttpURLConnection; KitKat and below use the Apache client.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
				chaine = executeLoginUpperOS(params[0]);
			else
				chaine = executeLoginLowerOS(params[0]);

			return chaine;
		} // doInBackground

		@Override
		protected void onPostExecute(String result) {
			
			// The request methods return null and deliver results through mHandler, so the result
			// here is unused and only the spinner is closed.
			progressdlg.dismiss();			
			
			super.onPostExecute(result);
		} // end onPostExecute

		/**
		 * Only an HTTP 200 with a non-empty body holding an email sends FIND_SUCC. A missing or
		 * unparsable "email", an empty email, an empty body, other status codes and IOException
		 * send FIND_FAILE.
		 */
		public String executeLoginUpperOS(Server_DTO dto) {
			// The server receives the fields name and phone_num; postDataStr turns this map into
			// the request body.
			HashMap<String, String> contact = new HashMap<String, String>();

			contact.put("name", dto.getName());
			contact.put("phone_num", dto.getPhonenum());

			try {
				URL url = new URL(server_url);
				HttpURLConnection httpCon = (HttpURLConnection) url
						.openConnection();

				httpCon.setConnectTimeout(connect_time);
				httpCon.setRequestMethod("POST");
				httpCon.setDoInput(true);
				httpCon.setDoOutput(true);

				httpCon.connect();
				OutputStream os = httpCon.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(postDataStr(contact));

				writer.flush();
				writer.close();
				os.close();
				// The body is written and its streams closed before getResponseCode, which waits
				// for the server's reply.
				int responseCode = httpCon.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpCon.getInputStream();

					BufferedReader rd = new BufferedReader(
							new InputStreamReader(inputStream));
					String line;
					StringBuffer response = new StringBuffer();
					// readLine drops line breaks, so the body is joined into a single line before
					// parsing.
					while ((line = rd.readLine()) != null) {

						response.append(line);
					}
					httpCon.disconnect();
					String log = response.toString();
					if (response.length() != 0) {
						try {
							JSONObject root;
							// The JSON is cut from the first "{" to the last "}", so text around
							// it is ignored: a body of x{"email":"a@b"}y parses as
							// {"email":"a@b"}. With no "{" the begin index is -1 and substring
							// throws StringIndexOutOfBoundsException, which is caught below as a
							// failure.
							root = new JSONObject(log.substring(
									log.indexOf("{"),
									log.lastIndexOf("}") + 1));
							String json_email = root.getString("email");
							Log.e("return log", log);
							Log.e("return log", json_email);

							if (json_email.length() > 0) {
								Message msg = mHandler.obtainMessage();
								msg.what = FIND_SUCC;
								msg.obj = json_email;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(FIND_FAILE);
							}
						} catch (JSONException | StringIndexOutOfBoundsException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(FIND_FAILE);

						}

					} else {
						mHandler.sendEmptyMessage(FIND_FAILE);
					}
				} else {
					mHandler.sendEmptyMessage(FIND_FAILE);
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FIND_FAILE);
			}
			return null;
		}

		// 4.4 이하 버전
		public String executeLoginLowerOS(Server_DTO dto) {
			HttpClient httpclient = new DefaultHttpClient();

			HttpParams param = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(param, connect_time);
			HttpConnectionParams.setSoTimeout(param, connect_time);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			HttpPost httppost = new HttpPost(server_url);

			Log.e("test", dto.getName() + " : " + dto.getPhonenum());
			BasicNameValuePair b_name = new BasicNameValuePair("name",
					dto.getName());
			BasicNameValuePair b_phone = new BasicNameValuePair("phone_num",
					dto.getPhonenum());

			nvps.add(b_name);
			nvps.add(b_phone);

			StringBuilder builder = new StringBuilder();

			try {
				// Carries the same name and phone_num pairs as the other path, form-encoded in
				// UTF-8 by the entity.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nvps, "UTF-8");
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				StatusLine status = response.getStatusLine();
				// Any other status leaves builder empty, so FIND_FAILE is sent.
				if (status.getStatusCode() == 200) {
					HttpEntity hentity = response.getEntity();
					InputStream inst = hentity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inst, "UTF-8"));

					String str;
					while ((str = reader.readLine()) != null) {
						Log.e("findidactivity", str);
						builder.append(str);
					}
					inst.close();
					reader.close();
				}

				String log = builder.toString();
				// Parsing and messages from here follow the same rules as in executeLoginUpperOS.
				if (builder.length() != 0) {
					try {
						JSONObject root;
						root = new JSONObject(log.substring(
								log.indexOf("{"), log.lastIndexOf("}") + 1));
						String json_email = root.getString("email");
						Log.e("return log", log);
						Log.e("return log", json_email);

						if (json_email.length() > 0) {
							Message msg = mHandler.obtainMessage();
							msg.what = FIND_SUCC;
							msg.obj = json_email;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(FIND_FAILE);
						}
					} catch (JSONException | StringIndexOutOfBoundsException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(FIND_FAILE);
					}
				} else {
					mHandler.sendEmptyMessage(FIND_FAILE);
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(FIND_FAILE);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FIND_FAILE);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FIND_FAILE);
			}
			return null;
		}

		/**
		 * Joins entries as key=value with "&" between them, form-encoding both in UTF-8, so a
		 * value "a b" becomes "a+b"; pair order follows HashMap iteration, not the order of put.
		 */
		private String postDataStr(HashMap<String, String> params)
				throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (first) {
					first = false;
				} else {
					result.append("&");
				}
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return result.toString();
		}// end postDataStr

	}// end SendServerAppAsyncTask
	
    private class idDialog extends Dialog{
		
    	Button btn_ok;
  	      
		private idDialog(Context context) {
		      // Full-screen no-title theme with a transparent background and a 0.5 dim behind it,
		      // so the popup layout shows over a half-darkened activity.
		      super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		      setContentView(R.layout.idfaile_dialog);

		      WindowManager.LayoutParams layout_params = new WindowManager.LayoutParams();
		      layout_params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		      layout_params.dimAmount = 0.5f;
		      getWindow().setAttributes(layout_params);
		      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		      
		      btn_ok = (Button)findViewById(R.id.idfailepop_btn_ok);

		 }

		private void setOkClickListener(View.OnClickListener okListener) {
		 	btn_ok.setOnClickListener(okListener);
		     
		 }
	}
    
	/**
	 * Built with the no-argument constructor while the activity is created, so it handles messages
	 * on the main thread and may change views; both cases re-enable submitting.
	 */
	private final Handler mHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
            String email;
           
            switch (msg.what) {
          
                case FIND_SUCC:
                	succ_submit = true;
                	hidekeyboard();
                	
                	email = (String)msg.obj;
                	
                	Log.e("find","succ"+email);
                	
            		// Replaces the form with the result panel.
            		mainview.setVisibility(View.GONE);
            		resultview.setVisibility(View.VISIBLE);
                	
            		// For "abcdef@x" the local part "abcdef" keeps "abc" and gains "***", giving
            		// "abc***@x"; a local part of three or fewer characters becomes just "***".
            		String[] email_split = email.split("@");
            		
            		// mask the last three characters of the local part
            		String email_mail = email_split[0].substring(0, Math.max(0, email_split[0].length()-3));
            		
            		email_mail = email_mail+"***";
            		
                	email_text.setText(email_mail + "@"+email_split[1]);
                	
                	break;          
                	
                case FIND_FAILE:
                	succ_submit = true;
                	showdlg();
                	Log.e("find","faile");
                	
                	break;
            }
          
      }
    };	   
	   
}
