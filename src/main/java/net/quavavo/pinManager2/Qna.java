/*
 * Shows a web page inside a WebView with JavaScript on and caching off, and keeps link navigation
 * inside that view. Back and close both finish the activity.
 */
package net.quavavo.pinManager2;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class Qna extends TFunction implements View.OnClickListener {


    Button qna_back_btn, qna_close_btn;
    WebView qna_webview;
    WebSettings set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // screenOn comes from TFunction and is called before super.onCreate.
        screenOn();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna);

        qna_back_btn = (Button) findViewById(R.id.qna_back_btn);
        qna_back_btn.setOnClickListener(this);
        qna_close_btn = (Button) findViewById(R.id.qna_close_btn);
        qna_close_btn.setOnClickListener(this);

        qna_webview = (WebView) findViewById(R.id.qna_webview);
        qna_webview.loadUrl("https://portal.example/app/user_contact.php");

        qna_webview.getSettings().setJavaScriptEnabled(true);			// 웹뷰에서 자바스크립트실행 가능
        qna_webview.setWebViewClient(new mWebClient());

        // set is the same settings object configured just above. JavaScript is enabled again, and
        // LOAD_NO_CACHE makes each load come from the network rather than the cache.
        set = qna_webview.getSettings();
        set.setJavaScriptEnabled(true);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qna_back_btn:
                finish();
                break;
            case R.id.qna_close_btn:
                finish();
                break;
        }
    }

    class mWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
