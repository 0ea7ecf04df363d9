/*
 * Shows a web page in a WebView and starts a download through the inherited getLinks when a tapped
 * link target contains ".upd". On create it keeps the screen on and shows a battery dialog at or
 * below BATTERY_PERCENT, but loads the page either way. When checkKitkat returns true a matching
 * tap downloads at once; otherwise checkAlertTime(2) decides between downloading and asking first
 * through showFirmwareDialog. The back key and the back button step through web history and close
 * the activity when none is left.
 */
package net.quavavo.pinManager2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class DownloadActivity_firmware extends DownloadActivity_main implements View.OnClickListener {


    Button btn_fBack, btn_fHome;

    WebView webView_firmware;
    WebSettings webSettings_firmware;


    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firmware);

        //스크린 켜놓기
        screenOn();

        //예외처리
        int nowBattery = checkBattery();
        // Only warns; setup continues whatever the battery level.
        if(nowBattery <= BATTERY_PERCENT){
            showBatteryDialog();
        }



        btn_fBack = (Button)findViewById(R.id.btn_fBack);
        btn_fBack.setOnClickListener(DownloadActivity_firmware.this);
        btn_fHome = (Button)findViewById(R.id.btn_fHome);
        btn_fHome.setOnClickListener(DownloadActivity_firmware.this);

        webView_firmware = (WebView) findViewById(R.id.firmWebview);
        webView_firmware.setWebViewClient(new mWebClient());
        webSettings_firmware = webView_firmware.getSettings();

        //펌웨어 웹뷰 설정
        webSettings_firmware.setJavaScriptEnabled(true);  			//자바스크립트 사용가능하도록
        webView_firmware.setVerticalScrollBarEnabled(true);      // 세로스크롤 생기게
        webView_firmware.getSettings().setDomStorageEnabled(true); //localStorage를 사용하기 위해

        // Clicks and long clicks are turned off on the view, but it stays focusable in touch mode.
        webView_firmware.setClickable(false);
        webView_firmware.setFocusable(true);
        webView_firmware.setLongClickable(false);

        webView_firmware.setFocusableInTouchMode(true);  // 터치가능


        // Starts at 34 percent scale; with overview mode and the wide viewport the page is shown
        // fitted to the screen.
        webView_firmware.setInitialScale(34); // 초기 배율 설정

        webSettings_firmware.setLoadWithOverviewMode(true); // 스크린 사이즈에맞춰
        webSettings_firmware.setUseWideViewPort(true); // 넓은 뷰포트 사용

        // Taps on the loaded page's links are handled by the touch listener below.
        webView_firmware.loadUrl("https://downloads.example/pin/fw_list.php");

        webView_firmware.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // getExtra is null unless the touched element carries extra data such as a link
                // target, so other touches are ignored.
                WebView.HitTestResult hr = ((WebView)v).getHitTestResult();
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (hr.getExtra() != null)
                    {

                        Log.e("MotionEvent.ACTION_UP", "MotionEvent.ACTION_UP");
                        boolean checkKitkat = false;
                        checkKitkat = checkKitkat(checkKitkat);
                        Log.e("checkKitkat:" , ""+checkKitkat);


                        if(checkKitkat){
                            if((hr.getExtra()).contains(".upd")){
                                // Calls the page's own alertValue function before the download is
                                // started.
                                webView_firmware.loadUrl("javascript:alertValue('myapp')");
                                Log.e("선택한링크주소", "getExtra = " + hr.getExtra());

                                String links[] = {hr.getExtra()};
                                getLinks(links);
                            }

                        }else{
                            Log.e("hr.getExtra()",hr.getExtra().toString());
                            if((hr.getExtra()).contains(".upd")) {
                                //2일경과되었는지여부
                                boolean timeResult = checkAlertTime(2);
                                // A false result shows the dialog first; true starts the download
                                // right away.
                                if(timeResult == false){
                                    showFirmwareDialog(hr);
                                }else{
                                    String links[] = {hr.getExtra()};
                                    getLinks(links);
                                }
                            }
                        }
                    }
                }
                // Returning false lets the WebView handle the touch too, so ordinary navigation
                // still works.
                return false;
            }
        });

        showAlertDialog();


    }








    /**
     * OK runs the page script and downloads when the link still contains ".upd"; the check button
     * saves the alert time for 2 and downloads without that check.
     */
    public void showFirmwareDialog(final WebView.HitTestResult hr){
        firmwareDialog = new TFunction.firmwareDialog(DownloadActivity_firmware.this);
        firmwareDialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try
                {
                    if((hr.getExtra()).contains(".upd")){
                        webView_firmware.loadUrl("javascript:alertValue('myapp')");
                        Log.e("선택한링크주소", "getExtra = " + hr.getExtra());

                        String links[] = {hr.getExtra()};
                        getLinks(links);

                    }
                    // If getLinks throws, the dialog is left open and the error only logged.
                    firmwareDialog.dismiss();
                }catch(Exception e){
                    Log.e("doKeyFinish", e.toString());
                }
            }
        });

        firmwareDialog.setCheckClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveAlertTime(2);
                firmwareDialog.dismiss();

                String links[] = {hr.getExtra()};
                getLinks(links);

            }
        });

        firmwareDialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue=false;
        // Back walks the web history first; with none left it finishes, and the key still reaches
        // the default handling.
        if((keyCode==KeyEvent.KEYCODE_BACK)&&(webView_firmware.canGoBack() == true))
        {
            webView_firmware.goBack();
            returnValue = true;
        }
        else if ((keyCode==KeyEvent.KEYCODE_BACK)&&(webView_firmware.canGoBack() == false))
        {
            finish();
        }
        return (returnValue) ? true : super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // The back button mirrors the back key, while the home button always closes the activity.
        switch (v.getId()) {
            case R.id.btn_fBack:
                if (webView_firmware.canGoBack() == true) {
                    Log.e("이동", "이동");
                    webView_firmware.goBack();
                }
                else if (webView_firmware.canGoBack() == false)
                {
                    Log.e("이동x", "이동x");
                    finish();
                }


                break;

            case R.id.btn_fHome:

                finish();
                break;
        }
    }




    /**
     * 페이지 이동을 현재 웹뷰에서 처리하는 클래스
     */
    class mWebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading here and returning true keeps every link inside this WebView instead of
            // passing it to another app.
            view.loadUrl(url); // 현재 페이지에서 실행

            return true;
        }
    } //mWebClient

}
