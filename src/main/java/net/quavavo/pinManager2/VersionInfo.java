/*
 * Shows the installed app version beside the version listed on the store page and, when the two
 * differ, lets the third button open the store listing. onCreate wires the buttons, reads the
 * installed version name from the package manager, then starts a background task. That task
 * fetches the store page with Jsoup and picks the element whose itemprop is softwareVersion.
 * onPostExecute runs on the UI thread: it shows that version, reveals the update button and sets
 * appisOld, which onClick reads to choose between opening the store and showing a toast.
 */
package net.quavavo.pinManager2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VersionInfo extends TFunction implements
		View.OnClickListener {
 	Button btn_vHome ;
	Button btn_vBack ;
	Button btn_update;
	TextView tv_ver01;
	TextView tv_ver02;
	String marketVersion;
	String nowVersion;
	/**
	 * Written only by onPostExecute and read by onClick; it stays false until a store version has
	 * been read, so an early tap shows the up-to-date toast.
	 */
	boolean appisOld =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_versioninfo);
		// 화면 계속켜두기.
		screenOn();
				
		btn_vHome = (Button)findViewById(R.id.btn_vHome);
		 btn_vHome.setOnClickListener(this);
		 
		 btn_vBack= (Button)findViewById(R.id.btn_vBack);
		 btn_vBack.setOnClickListener(this);
		 
		 tv_ver01= (TextView)findViewById(R.id.tv_ver01);
		 tv_ver02= (TextView)findViewById(R.id.tv_ver02);
		 
		 btn_update = (Button)findViewById(R.id.btn_ver03);
		 btn_update.setOnClickListener(this);
		// 현재버전체크
			//현재버전을 넣어 주도록 한다. 
			PackageInfo pi;
			try {
				pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
				nowVersion = pi.versionName; 
				tv_ver01.setText("V"+nowVersion);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
			
			 // Started last, after nowVersion is set, because onPostExecute compares against it.
			 new getMarketVersion().execute();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_vBack :
			this.finish();
			break; 
		case R.id.btn_vHome :
			this.finish();
			break;
		case R.id.btn_ver03 :
			Log.e("이미지버튼", "이미지버튼");
			// True only when the installed and store version names differed, so the store listing
			// is opened in whichever app handles the view intent.
			if(appisOld ){
				// 업데이트 이동. 
				Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=net.quavavo.pinManager2")); 
	            startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), "최신 버전 입니다.", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	//마켓버전체크.
		public class getMarketVersion extends AsyncTask<Void, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
			
				Document doc;
				try {
					doc = Jsoup
							.connect(
									"https://play.google.com/store/apps/details?id=net.quavavo.pinManager2")
									
							.get();
											

					Elements Version = doc.select(".content");
				// Among the elements with class content, the last one whose itemprop is
				// softwareVersion wins; if none match, marketVersion keeps its earlier value.
				for (Element v : Version) {
				if (v.attr("itemprop").equals("softwareVersion")) { 
					marketVersion = v.text();
					}
					}
			return marketVersion;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;	
			}
			
			@Override
			protected void onPostExecute(String result) {
				// No version read from the store: nothing to compare, so the update button stays hidden.
				if (result == null) return;
				marketVersion = result;

			
				
				tv_ver02.setText("V"+marketVersion);
				
				Log.e("현재버전:", nowVersion);
				Log.e("최신버전:", marketVersion);	
				
				btn_update.setVisibility(View.VISIBLE);

				// Plain string comparison, not numeric: "1.10" against "1.9" just counts as
				// different, and any difference, older or newer, marks the app as needing an
				// update.
				if (!nowVersion.equals(marketVersion)) {
					// 업데이트를 해야 한다.
					Log.e("버전이 다릅니다", "버전이 다릅니다.");
					// The text is cleared because the background image carries the label: ver2
					// when versions differ, ver1 when they match.
					btn_update.setText("");
					btn_update.setBackgroundResource(R.drawable.ver2);
					appisOld = true;
					
				} else {
					btn_update.setText("");
					btn_update.setBackgroundResource(R.drawable.ver1);
					appisOld = false;
				}

				super.onPostExecute(result);
			}

		}
	
}
