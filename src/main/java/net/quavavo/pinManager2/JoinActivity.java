/*
 * Shows a registration web page inside a WebView under a custom red action bar, and closes the
 * screen when the back button, the close button or the action bar's up arrow is pressed. onCreate
 * sets up the WebView: JavaScript and DOM storage are on, mWebClient keeps followed links inside
 * the same view, and a WebViewJavaScriptInterface is exposed to the page under the name "cal",
 * whose one method logs the string it receives.
 */
package net.quavavo.pinManager2;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

public class JoinActivity extends TFunction implements View.OnClickListener{
	private WebView joinweb;
	private WebSettings websetting;
	Button back_btn;
	Button close_btn;
	
	
	/**
	 * Toasts the chosen year, month and day joined in that order, with the month passed through as
	 * the picker delivers it.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Toast.makeText(getApplicationContext(), year + "년" + monthOfYear + "월"+ dayOfMonth + "일", Toast.LENGTH_SHORT).show();
		}
	};


	
	

	/**
	 * Every options item, including the home-as-up arrow enabled in onCreate, finishes the
	 * activity; returning true marks the event as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		finish();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);

		ActionBar actionbar=getActionBar();
		assert actionbar != null;
		actionbar.setDisplayHomeAsUpEnabled(true);
		
		Drawable d=new ColorDrawable(Color.rgb(227, 31, 38));
		actionbar.setBackgroundDrawable(d);
		screenOn();
		// setDisplayOptions replaces the whole option mask, so after this only the custom view and
		// the up arrow are shown and the default title is not.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		actionbar.setCustomView(R.layout.custom_actionbar_register);
		
		ActionBar.LayoutParams layoutParams=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		
		joinweb=(WebView)findViewById(R.id.join_webview);
		back_btn=(Button)findViewById(R.id.join_back_btn);
		close_btn=(Button)findViewById(R.id.join_close_btn);
		
		back_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		
		// Set before loadUrl so that navigation from the first page onward is routed through
		// mWebClient rather than handed to another app.
		joinweb.setWebViewClient(new mWebClient());
		
		websetting = joinweb.getSettings();
		websetting.setJavaScriptEnabled(true);
		joinweb.getSettings().setDomStorageEnabled(true);
		joinweb.setVerticalScrollBarEnabled(true);
		
		// Above API level 14 the page is also laid out in overview mode with text zoom fixed at
		// 100 percent; both branches use the single-column layout.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			websetting.setLoadWithOverviewMode(true);
			websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			websetting.setTextZoom(100);
		}
		else
		{
			websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}
		
		Log.e("회원가입페이지","회원가입페이지");
		joinweb.loadUrl("https://pin.manager.example/saypin/user_regist.php");
		
		// The page's JavaScript reaches this object as "cal", so a script call like
		// cal.alert02("x") ends up in alert02.
		joinweb.addJavascriptInterface(new WebViewJavaScriptInterface(), "cal");
	}
	
	public class WebViewJavaScriptInterface {

		private Context context;

		public WebViewJavaScriptInterface(){
			this.context = context;
		}

		/*
		 * Called from the page's JavaScript as "cal.alert02".
		 */
		@JavascriptInterface
		public void alert02(String str){
			Log.e("alert02", str);
		}
	}

	@Override
	public void onClick(View v) {
		
		// Both buttons end in finish(); only views registered in onCreate reach this switch.
		switch(v.getId()){
		case R.id.join_back_btn:
			finish();
			break;
			
		case R.id.join_close_btn:
			finish();
			break;
		}
		
	}
	
	//Custom Webview Client Class
	class mWebClient extends WebViewClient{
		//When WebView Calls URL
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Loads every requested URL in this same WebView and returns true to tell the WebView
			// the load has been handled here.
			view.loadUrl(url);
			return true;
		}
	}
}
