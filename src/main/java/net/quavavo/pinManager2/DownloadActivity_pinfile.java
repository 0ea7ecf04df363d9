/*
 * Shows a list page in a WebView and turns selections made by that page's script into a call to
 * getLinks. onCreate configures the view and loads indexUrl. On each page start, mWebClient
 * records in the volatile flag pageOnIndexHost whether the page's host matches the index host. The
 * script bridge registered as "android" reads that flag, so alert acts only while an index-host
 * page is showing. It stores the selection in downMsg and then either calls getLinks at once or
 * first goes through a time check and the dialog from showPinfileDialog. The back button, the
 * hardware back key and the home button move through WebView history or end the activity.
 */
package net.quavavo.pinManager2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class DownloadActivity_pinfile extends DownloadActivity_main implements View.OnClickListener {

    /**
     * Selection last accepted by alert; the dialog buttons read it later, so it must be set before
     * showPinfileDialog runs.
     */
    String[] downMsg;
    final String indexUrl = "https://pin.vendor.example/pinlist/logo_list.php";
    final String indexHost = Uri.parse(indexUrl).getHost();
    Button btn_pBack, btn_pHome;
    WebView webView_pinfile;
    WebSettings webSettings_pinfile;
    private customPinfileLink custompfl;
    /**
     * Written on the UI thread by onPageStarted and read by alert, which WebView calls on its own
     * background thread, so it is volatile to let the bridge see the newest page's result.
     */
    private volatile boolean pageOnIndexHost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenOn();
        setContentView(R.layout.activity_pinfile);
        int nowBattery = checkBattery();
        // The battery dialog appears when checkBattery reports a level at or below
        // BATTERY_PERCENT, and the page still loads either way.
        if (nowBattery <= BATTERY_PERCENT) {
            showBatteryDialog();
        } // end if

        btn_pBack = (Button) findViewById(R.id.btn_pBack);
        btn_pBack.setOnClickListener(this);
        btn_pHome = (Button) findViewById(R.id.btn_pHome);
        btn_pHome.setOnClickListener(this);

        webView_pinfile = (WebView) findViewById(R.id.pinWebview);
        webSettings_pinfile = webView_pinfile.getSettings();

        webView_pinfile.setWebViewClient(new mWebClient());

        webSettings_pinfile.setJavaScriptEnabled(true);
        webSettings_pinfile.setLoadWithOverviewMode(true);  //웹뷰가 컨텐츠의 크기에 맞게 자동 확장
        webSettings_pinfile.setUseWideViewPort(true); //컨텐츠 화면 비율에 맞게 자동확장

        webSettings_pinfile.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings_pinfile.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        String userAgent = webSettings_pinfile.getUserAgentString();
        Log.e("userAgent:", userAgent);

        webView_pinfile.setVerticalScrollBarEnabled(true);
        webView_pinfile.getSettings().setDomStorageEnabled(true);

        webView_pinfile.setClickable(false);
        webView_pinfile.setFocusable(true);
        webView_pinfile.setLongClickable(false);
        webView_pinfile.setFocusableInTouchMode(true);
        // An initial scale of 1 percent, with wide viewport and overview mode, starts the page
        // zoomed out as far as the WebView allows.
        webView_pinfile.setInitialScale(1);
        webSettings_pinfile.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 뷰포트 초기 배율 셋팅
        webView_pinfile.loadUrl(indexUrl);

        // Page script reaches WebViewJavaScriptInterface under the name "android", for example by
        // calling android.alert with an array of strings.
        webView_pinfile.addJavascriptInterface(new WebViewJavaScriptInterface(), "android");
        showAlertDialog();
    } // end onCreate

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rst = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView_pinfile.canGoBack()) {
            webView_pinfile.goBack();
            rst = true;
        } else {
            // With no history left, the back key finishes the activity and still passes the event
            // to the superclass, whose result is returned.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView_pinfile.canGoBack()) {
                finish();
            } // end inner if
            rst = super.onKeyDown(keyCode, event);
        } // end outer if
        return rst;
    } // end onKeyDown


    /**
     * Both buttons run getLinks on the stored downMsg and close the dialog; the check button first
     * calls saveAlertTime(0), the same slot 0 that alert passes to checkAlertTime.
     */
    public void showPinfileDialog() {
        pinfileDialog = new TFunction.pinfileDialog(this);
        pinfileDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLinks(downMsg);
                pinfileDialog.dismiss();
            } // end onClick
        });// end setOkClickListener
        pinfileDialog.setCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlertTime(0);
                getLinks(downMsg);
                pinfileDialog.dismiss();
            } // end onClick
        });// end setCheckClickListener
        pinfileDialog.show();
    } // end showPinfileDialog



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pBack:
                // webView의 앞페이지가 없는 경우 뒤로가기 동작이 아닌 액티비티를 종료
                WebBackForwardList webBackForwardList = webView_pinfile.copyBackForwardList();
                // Index 0 with no back entry means the first page is showing, so the button falls
                // through to the system back behaviour.
                if (webBackForwardList.getCurrentIndex() == 0 && !webView_pinfile.canGoBack()) {
                    super.onBackPressed();
                } else {
                    // Jumps straight to the first history entry: at index 3, goBackOrForward(-3)
                    // lands on entry 0.
                    webView_pinfile.goBackOrForward(-webBackForwardList.getCurrentIndex());
                    webView_pinfile.clearHistory();// 웹 시작페이지 사용시 시작페이지로 백버튼 이동시 페이지 클리어한다.
                } // end inner if
                break;
            case R.id.btn_pHome:
                finish();
                break;
        } // end switch
    } // end onClick

    /**
     * Returns true only when loadUrl is non-empty, parses to a URI with a host, and that host
     * equals indexHost ignoring case; a URL without a host, such as a javascript: URL, counts as
     * off-host.
     */
    private boolean isSameWithIndexHost(String loadUrl, String indexHost) {
        boolean rst = false;
        if (!TextUtils.isEmpty(loadUrl)) {
            Uri uri = Uri.parse(loadUrl);
            Log.e("", "### uri " + uri);
            if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
                rst = uri.getHost().equalsIgnoreCase(indexHost) ? true : false;
            } // end third if
        } // end second if
        return rst;
    } //end isSameWithIndexHost

    public interface customPinfileLink {
        void pfl(String[] s);
    } // end interface

    @SuppressLint("NewApi")
    class mWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean rst = false;
            if (isSameWithIndexHost(url, indexHost)) {
                rst = false;
            } else {
                view.loadUrl(url);
                rst = true;
            } // end if
            return rst;
        } // end shouldOverrideUrlLoading

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageOnIndexHost = isSameWithIndexHost(url, indexHost);
            super.onPageStarted(view, url, favicon);
        } // end onPageStarted

        @Override
        @SuppressLint("NewApi")
        public void onPageFinished(WebView view, String url) {
            // For any URL not starting with "javascript", an empty script runs: through loadUrl
            // before KitKat, where evaluateJavascript does not exist, and through
            // evaluateJavascript from KitKat on.
            if (!url.startsWith("javascript")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    view.loadUrl("javascript:;");
                } else {
                    view.evaluateJavascript(";", null);
                }
            } // end if

            super.onPageFinished(view, url);

            webView_pinfile.invalidate(); // 재렌더링
            boolean ret = webView_pinfile.canGoBack(); // 웹화면, 포탈사이트의 첫화면일 때 fasle를 반환한다.
        } // end onPageFinished

    } // end mWebClient

    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface() {
            context = context;
        } // end constructor

        @JavascriptInterface
        public void alert(String[] msg) {
            // A null array, or a call made while an off-host page is showing, is dropped without
            // feedback; an empty array shows a toast instead.
            if (!pageOnIndexHost || msg == null) {
                return;
            } // end if
            if (msg.length == 0) {
                Toast.makeText(getApplicationContext(), "선택하신 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            } // end if

            for (int i = 0; i < msg.length; i++) {
                Log.e("pinfile msg:", msg[i]);
            } // end for
            downMsg = msg;
            // When checkKitkat(false) is true the selection goes straight to getLinks; otherwise
            // checkAlertTime(0) decides, with false showing the dialog and true skipping it.
            if (checkKitkat(false)) {
            	getLinks(downMsg);
            } else {
            // 시간체크
	            boolean timeResult = checkAlertTime(0);
	            if (!timeResult) {
	                Log.e("핀파일!timeResult", "핀파일!timeResult");
	                showPinfileDialog();
	            } else {
	                Log.e("핀파일 timeResult", "핀파일 timeResult");
	                getLinks(downMsg);
            	} // 시간 end if
            } // kitkat end if
        } // end alert
    } // end WebViewJavaScriptInterface

} // end class
