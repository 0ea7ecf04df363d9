/*
 * Main screen of a content player driven by scanned codes. Codes from a connected device arrive as
 * local broadcasts and become handler messages; each one either controls playback or is sent to a
 * content server, whose JSON reply decides what is shown or played. Every view and player change
 * goes through mHandler, so the worker threads in the AsyncTask classes only post message codes,
 * and the handler switches pages, the static MediaPlayer and the VideoView on its own thread. A
 * book code must be accepted first: its reply fills the static dto and sets BOOK_CODE_NUM, and
 * later content codes are sent together with that book code. Login state in two SharedPreferences
 * files drives the drawer menu and gates every request, a local SQLite file records which book
 * codes were bought, and the activity also handles storage permissions, the back-key exit dialog
 * and releasing the player and receivers in onDestroy.
 */
package net.quavavo.pinManager2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quavavo.pinManager2.dto.Conn_DTO;
import net.quavavo.pinManager2.dto.Inapp_DTO;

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
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TFunction {
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Request codes for startActivityForResult; onActivityResult below acts only on REQUEST_LOGIN,
     * so results for the join, in-app and device-selection requests come back but are not read.
     */
    private static final int REQUEST_LOGIN = 45;
    private static final int REQUEST_JOIN = 46;
    private static final int REQUEST_INAPP = 47;
    /**
     * What-codes for mHandler. They share one switch with the PAGEVIEW_*, dialog, login and status
     * codes further down, so every message value across these groups must stay distinct.
     */
    private static final int MESSAGE_NORDIC_DRIVER_CALL_BACK_DATA = 5;
    private static final int SEND_BOOK_URL = 6;
    private static final int SEND_CONTENT_URL = 7;
    private static final int RETURN_BOOK_FAILE = 8;
    private static final int RETURN_CONTENT_FAILE = 9;
    private static final int PLAY_HOMECODE = 10;
    private static final int PLAY_BOOK_SOUND = 11;
    public static final String TAG = "server_testapp";
    /**
     * Static, so it outlives a single activity instance; the GATT receiver sets and clears it, and
     * SCAN_START and onDestroy also clear it.
     */
    public static boolean mConnected = false;
    public static String temp_penAddress = "";
    /**
     * The one static audio player. Every case that starts new audio stops a playing player and
     * releases any remaining one before creating its own, and onDestroy releases it.
     */
    public static MediaPlayer _player;
    /**
     * Static holder of the last server reply. A book reply replaces it with a new object, while a
     * content reply writes its media fields into the existing one, so book and content fields sit
     * together until the next book code.
     */
    public static Conn_DTO dto;
    public AudioManager audioManager;
    public BluetoothAdapter ba = null;
    /**
     * Code of the book last accepted by the server. Empty means no book is active, and then
     * content codes end in RETURN_BOOK_FAILE; PAGEVIEW_DEFAULT clears it.
     */
    public String BOOK_CODE_NUM = "";
    private Handler scanHandler;
    private int conn_count = 0;
    private boolean isscanning = true;
    private final int DISCONN = 13;
    private final int CONNECT = 14;
    private final int REQUEST_SELECT_DEVICE = 15;
    /* 권한 리턴 값 */
    static final int PERMISSION_REQUEST_CODE = 1;
    private LinearLayout content_page;
    private RelativeLayout bookcode_page;
    private ImageView fBookCode,loading_aniview, playmp3img, Logo_centerimg;
    private boolean isfinish = false;
    private ImageView thumnail_imgview, content_imgview, btIcon;
    private String mDeviceName;
    private String mDeviceAddress;
    SharedPreferences penspf;
    String penspf_name = "penaddress";
    String penspf_key = "penaddress_key";
    private int scan_count = 0;
    AnimationDrawable soundani,loadingani;
    private int reconnect_count = 0;
    TextView appCode;
    boolean isreturn_exit = false;

    private TextView book_publisher_textview, book_title_textview;
    private WebView content_webview;
    private VideoView content_video;
    private LinearLayout background_view;

    int m_nConnectThreadSync = 0;

    /**
     * Set by the send-post methods just before a request and read after the reply in the same
     * call, choosing whether the JSON is parsed as a book or as content.
     */
    private boolean send_book = false;

    /**
     * templogin_spf holds the current session (email, name, auto-login flag); autologin_spf holds
     * only the email to restore at the next launch. A non-empty session email is what the pen-code
     * handler treats as logged in.
     */
    SharedPreferences templogin_spf,autologin_spf;
    String temploginspf_name = "templogin_spf";
    String temploginspf_key_email = "templogin_key_email";
    String temploginspf_key_name = "templogin_key_name";
    String temploginspf_key_bool = "temploginspf_key_bool";

    String autologinspf_name = "autologin_spf";
    String autologinspf_key_email = "autologin_key_email";

    private DrawerLayout drawer ;
    private ImageView draw_icon,draw_icon2 ;
    private Button behind_login, behind_logout,
            behind_join, behind_inapp, behind_mycontent, behind_info
            ,behind_downPin,behind_downFirm,behind_menual, behind_versioninfo,behind_qna;
    private ImageView behind_logo;
    private TextView behind_email,behind_name;
    private LinearLayout behind_linear_name;


    private static final int SCAN_START = 23;
    private static final long SCAN_PERIOD = 2000;
    private static final int SHOW_DLG = 24;


    private static final int CLOSE_DLG = 25;


    /**
     * Page codes are both posted as messages to switch views and stored in cPage, so later control
     * codes know which kind of media is active.
     */
    private static final int PAGEVIEW_DEFAULT = 26;
    private static final int PAGEVIEW_BOOK = 27;
    private static final int PAGEVIEW_MOVIE = 28;

    private static final int PAGEVIEW_SOUND_ONLY = 29;
    private static final int PAGEVIEW_SOUND_IMG = 30;
    private static final int PAGEVIEW_WEB = 31;



    private static final int BEHIND_LOGIN = 32;
    private static final int BEHIND_LOGOUT = 33;

    /**
     * Status codes posted from worker threads; each case closes the loading animation and shows a
     * toast.
     */
    private static final int NOT_BUY = 34;
    private static final int LATE_DATE = 35;
    private static final int CONN_ERROR = 36;
    private static final int DATA_SEND = 44;

    /**
     * query and cursor are reused by the pen-code handler for each book lookup; the cursor is
     * closed at the end of that lookup.
     */
    String query;
    Cursor cursor;
    ContentDBHelper dbHelper;
    SQLiteDatabase db;

    private final String login_url = "https://api.contentserver.example/user_login.php";

    /**
     * Runtime permissions checked by hasPermissions and requested with PERMISSION_REQUEST_CODE;
     * onRequestPermissionsResult reads only the first grant result, which matches this one-element
     * array.
     */
    String [] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set when the user is sent to the app settings screen, so onResume knows to check the
     * permission again on return.
     */
    boolean appSetting = false;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the activity; worker threads post here and every view and player change below runs on that
     * thread. A message posted from inside a case is queued and runs only after the current case
     * returns.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {



                // CLOSE_DLG is posted rather than run inline, so the animation is hidden by a
                // separate message after this toast is shown.
                case NOT_BUY:
                    mHandler.sendEmptyMessage(CLOSE_DLG);
                    Toast.makeText(getApplicationContext(),
                            "컨텐츠를 구매해주세요",
                            Toast.LENGTH_LONG).show();
                    break;

                case LATE_DATE:
                    mHandler.sendEmptyMessage(CLOSE_DLG);
                    Toast.makeText(getApplicationContext(),
                            "컨텐츠 유효기간이 만료되었습니다",
                            Toast.LENGTH_LONG).show();
                    break;
                case CONN_ERROR:
                    mHandler.sendEmptyMessage(CLOSE_DLG);
                    Toast.makeText(getApplicationContext(),
                            "통신에러가 발생하였습니다. 다시 시도해주세요.",
                            Toast.LENGTH_LONG).show();
                    break;


                // Shows the logged-in menu with the session email and name, reveals the
                // member-only buttons and opens the drawer. The name comes from
                // templogin_key_name, which the auto-login restore in onCreate does not write, so
                // it shows whatever an earlier login stored.
                case BEHIND_LOGIN:

                    Log.e("로그인상태", "로그인상태");


                    String auto_loginid = templogin_spf.getString(temploginspf_key_email, "");
                    String auto_loginname = templogin_spf.getString(temploginspf_key_name, "");

                    behind_login.setVisibility(View.GONE);
                    behind_logout.setVisibility(View.VISIBLE);
                    behind_join.setVisibility(View.GONE);

                    behind_inapp.setVisibility(View.GONE);
                    behind_mycontent.setVisibility(View.VISIBLE);

                    behind_logo.setVisibility(View.GONE);
                    behind_email.setVisibility(View.VISIBLE);
                    behind_email.setText(auto_loginid);
                    behind_name.setVisibility(View.VISIBLE);
                    behind_name.setText(auto_loginname);

                    behind_linear_name.setVisibility(View.VISIBLE);

                    behind_info.setVisibility(View.VISIBLE);

                    behind_downPin.setVisibility(View.VISIBLE);
                    behind_downFirm.setVisibility(View.VISIBLE);
                    behind_menual.setVisibility(View.VISIBLE);
                    behind_versioninfo.setVisibility(View.VISIBLE);
                    behind_qna.setVisibility(View.VISIBLE);

                    drawer.openDrawer(Gravity.START);

                    break;
                // Mirror of BEHIND_LOGIN: shows the login and join buttons and the logo, hides
                // personal data and member-only buttons, and leaves the drawer as it is.
                case BEHIND_LOGOUT:

                    Log.e("로그아웃상태", "로그아웃상태");
                    behind_login.setVisibility(View.VISIBLE);
                    behind_logout.setVisibility(View.GONE);
                    behind_join.setVisibility(View.VISIBLE);

                    behind_inapp.setVisibility(View.GONE);

                    behind_mycontent.setVisibility(View.GONE);
                    behind_logo.setVisibility(View.VISIBLE);
                    behind_email.setVisibility(View.GONE);
                    behind_name.setVisibility(View.GONE);
                    behind_linear_name.setVisibility(View.GONE);

                    behind_info.setVisibility(View.GONE);

                    behind_downPin.setVisibility(View.GONE);
                    behind_downFirm.setVisibility(View.GONE);
                    behind_menual.setVisibility(View.GONE);
                    behind_versioninfo.setVisibility(View.GONE);
                    behind_qna.setVisibility(View.GONE);

                    break;


                // The visibility checks make SHOW_DLG and CLOSE_DLG idempotent, so repeated posts
                // from buffering listeners, web callbacks and status cases neither restart nor
                // double-stop the animation.
                case SHOW_DLG:
                    if (loading_aniview.getVisibility() == View.GONE) {
                        loading_aniview.setVisibility(View.VISIBLE);
                        loadingani.start();
                    }
                    break;
                case CLOSE_DLG:
                    if (loading_aniview.getVisibility() == View.VISIBLE) {
                        loadingani.stop();
                        loading_aniview.setVisibility(View.GONE);
                    }

                    break;

                case SCAN_START:
                    mConnected = false;
                    break;

                case CONNECT:
                    try {
                        // 문자열이 아닌 연결 메시지는 연결 해제로 알린다
                        String obj = (String) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;

                // Back to the book-code page with the failure image shown and the centre logo
                // hidden; posted when a book is unknown or rejected, or a content code arrives
                // with no active book.
                case RETURN_BOOK_FAILE:
                    bookcode_page.setVisibility(View.VISIBLE);
                    content_page.setVisibility(View.GONE);
                    fBookCode.setVisibility(View.VISIBLE);
                    Logo_centerimg.setVisibility(View.GONE);
                    break;

                // Keeps the content page but swaps the content image for the failure drawable,
                // leaving the current book thumbnail in place.
                case RETURN_CONTENT_FAILE:
                    bookcode_page.setVisibility(View.GONE);
                    content_page.setVisibility(View.VISIBLE);
                    thumnail_imgview.setVisibility(View.VISIBLE);
                    content_imgview.setVisibility(View.VISIBLE);
                    content_imgview.setImageResource(R.drawable.saygo_img03);
                    break;

                // Prepares the book page while the book sound and thumbnail load: hides video,
                // media images and the web view and starts the loading animation that
                // DownloadImageTask closes. It leaves _player alone because PLAY_BOOK_SOUND,
                // queued just before, has already created the book-sound player.
                case PAGEVIEW_BOOK:

                    background_view.setVisibility(View.VISIBLE);

                    content_video.setVisibility(View.GONE);

                    bookcode_page.setVisibility(View.GONE);
                    content_page.setVisibility(View.VISIBLE);
                    thumnail_imgview.setVisibility(View.GONE);
                    content_imgview.setVisibility(View.GONE);
                    playmp3img.setVisibility(View.GONE);
                    // Loading an empty URL and then stopping replaces whatever web content was
                    // still shown; every case that hides the web view uses the same pair.
                    content_webview.loadUrl("");
                    content_webview.stopLoading();
                    content_webview.setVisibility(View.GONE);
                    loading_aniview.setVisibility(View.VISIBLE);
                    loadingani.start();
                    Logo_centerimg.setVisibility(View.GONE);
                    break;
                // Movie page: hides web and background, pauses a visible video and stops playing
                // audio, then shows the VideoView; SEND_CONTENT_URL sets its path and listeners.
                case PAGEVIEW_MOVIE:
                    content_webview.loadUrl("");
                    content_webview.stopLoading();
                    content_webview.setVisibility(View.GONE);

                    background_view.setVisibility(View.GONE);
                    // A showing video is paused before another page takes over.
                    if (content_video.getVisibility() == View.VISIBLE) {
                        content_video.pause();
                    }
                    try {
                        if ((_player != null) && (_player.isPlaying())) {
                            _player.stop();
                            _player.release();
                            _player = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    content_video.setVisibility(View.VISIBLE);

                    break;
                // Sound-only page: shows the animated sound drawable and stops other media. The
                // isPlaying guard leaves a player that has not started alone; when posted from
                // SEND_CONTENT_URL that is the new player, which is still preparing.
                case PAGEVIEW_SOUND_ONLY:
                    content_flag = false;
                    content_webview.loadUrl("");
                    content_webview.stopLoading();
                    content_webview.setVisibility(View.GONE);
                    background_view.setVisibility(View.VISIBLE);
                    thumnail_imgview.setVisibility(View.VISIBLE);
                    content_imgview.setVisibility(View.VISIBLE);
                    bookcode_page.setVisibility(View.GONE);
                    playmp3img.setVisibility(View.GONE);
                    content_page.setVisibility(View.VISIBLE);
                    if (content_video.getVisibility() == View.VISIBLE) {
                        content_video.pause();
                    }
                    try {
                        if ((_player != null) && (_player.isPlaying())) {
                            _player.stop();
                            _player.release();
                            _player = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The cast needs R.drawable.sound_ani to be an animation-list drawable, or it
                    // throws ClassCastException.
                    content_imgview.setImageResource(R.drawable.sound_ani);
                    soundani = (AnimationDrawable) content_imgview
                            .getDrawable();
                    soundani.start();
                    content_video.setVisibility(View.GONE);
                    break;
                // Sound-with-image page: reuses the book-code page layout, showing playmp3img
                // (filled by DownloadImageTask) instead of the logo and failure image, and stops
                // the sound animation if one was started.
                case PAGEVIEW_SOUND_IMG:
                    content_flag = false;
                    content_webview.loadUrl("");
                    content_webview.stopLoading();
                    Logo_centerimg.setVisibility(View.GONE);
                    fBookCode.setVisibility(View.GONE);
                    content_webview.setVisibility(View.GONE);
                    background_view.setVisibility(View.VISIBLE);
                    thumnail_imgview.setVisibility(View.GONE);
                    content_imgview.setVisibility(View.GONE);
                    bookcode_page.setVisibility(View.VISIBLE);
                    playmp3img.setVisibility(View.VISIBLE);
                    if (content_video.getVisibility() == View.VISIBLE) {
                        content_video.pause();
                    }
                    try {
                        if ((_player != null) && (_player.isPlaying())) {
                            _player.stop();
                            _player.release();
                            _player = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (soundani != null) {
                        soundani.stop();
                    }
                    content_video.setVisibility(View.GONE);
                    break;
                // Web page: shows the WebView and stops video and audio; SEND_CONTENT_URL loads
                // the URL and webclient drives the loading animation.
                case PAGEVIEW_WEB:
                    content_webview.setVisibility(View.VISIBLE);
                    background_view.setVisibility(View.GONE);

                    if (content_video.getVisibility() == View.VISIBLE) {
                        content_video.pause();
                    }
                    try {
                        if ((_player != null) && (_player.isPlaying())) {
                            _player.stop();
                            _player.release();
                            _player = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    content_video.setVisibility(View.GONE);


                    break;


                // Home reset: with BOOK_CODE_NUM cleared, the next content code has no book and
                // ends in RETURN_BOOK_FAILE until a book code is scanned again. stopPlayback
                // releases the video, unlike the pause used by the other page cases.
                case PAGEVIEW_DEFAULT:
                    BOOK_CODE_NUM = "";

                    background_view.setVisibility(View.VISIBLE);

                    content_video.stopPlayback();
                    content_video.setVisibility(View.GONE);

                    try {
                        if ((_player != null) && (_player.isPlaying())) {
                            _player.stop();
                            _player.release();
                            _player = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    loadingani.stop();

                    loading_aniview.setVisibility(View.GONE);
                    playmp3img.setVisibility(View.GONE);
                    bookcode_page.setVisibility(View.VISIBLE);

                    Logo_centerimg.setVisibility(View.VISIBLE);

                    fBookCode.setVisibility(View.GONE);
                    content_webview.loadUrl("");
                    content_webview.stopLoading();
                    content_webview.setVisibility(View.GONE);
                    mHandler.sendEmptyMessage(CLOSE_DLG);
                    break;


                // msg.obj must be a String holding the scanned pen code.
                case MESSAGE_NORDIC_DRIVER_CALL_BACK_DATA:
                    // obj is the string built in mGattUpdateReceiver from the received bytes; a
                    // zero-length payload gives an empty string, which the padding below leaves
                    // empty.
                    String penCode = (String) msg.obj;

                    // 펜 코드를 5자리로 맞춘다
                    if (penCode.length() == 4) {
                        penCode = "0" + penCode;
                    } else if (penCode.length() == 3) {
                        penCode = "00" + penCode;
                    } else if (penCode.length() == 2) {
                        penCode = "000" + penCode;
                    } else if (penCode.length() == 1) {
                        penCode = "0000" + penCode;
                    }
                    // codeNum must hold only digits, with an optional sign, by the time it reaches
                    // Integer.parseInt below. For example "123" is padded to "00123", parses to
                    // 123, falls outside both book ranges and is sent as a content code.
                    String codeNum = penCode;
                    // Control codes are compared as strings before any numeric handling, so they
                    // are never sent to the server, and they match only exactly, leading zeros
                    // included.
                    if (codeNum.equals(SoundUp)) {
                        // Volume steps use the music stream, the stream every _player here is set
                        // to, and FLAG_SHOW_UI shows the system volume bar.
                        audioManager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                    } else if (codeNum.equals(soundDown)) {
                        audioManager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                    } else if (codeNum.equals(PlayPauseCode)) {
                        // Play/pause acts on _player only on the two sound pages and on the
                        // VideoView only on the movie page; on other pages it does nothing.
                        // Restarting the video clears movie_end, so the forward code can seek
                        // again.
                        if ((cPage == PAGEVIEW_SOUND_ONLY)
                                || (cPage == PAGEVIEW_SOUND_IMG)) {
                            try {
                                if (_player != null) {
                                    if (_player.isPlaying()) {
                                        _player.pause();
                                    } else {
                                        _player.start();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (cPage == PAGEVIEW_MOVIE) {
                            if (content_video.isPlaying()) {
                                content_video.pause();
                            } else {
                                content_video.start();
                                movie_end = false;
                            }
                        }
                    } else if (codeNum.equals(prevCode)) {
                        // Back 3 s: with the video visible its position moves 3000 ms earlier, so
                        // 10000 becomes 7000, and a paused video restarts after any playing audio
                        // is stopped. Otherwise _player is sought only when content_flag is false,
                        // which the audio and web paths set and the video path does not.
                        if (content_video.getVisibility() == View.VISIBLE) {
                            content_video
                                    .seekTo(content_video.getCurrentPosition() - 3000);

                            if (!content_video.isPlaying()) {
                                try {
                                    if (_player != null
                                            && _player.isPlaying()) {
                                        _player.stop();
                                        _player.release();
                                        _player = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                content_video.start();
                                movie_end = false;
                            }
                        } else if (!content_flag && _player != null) {
                            _player.seekTo(_player
                                    .getCurrentPosition() - 3000);
                            if (!_player.isPlaying()) {
                                _player.start();
                            }
                        }
                    } else if (codeNum.equals(nextCode)) {
                        // Forward 3 s: skipped once the completion listener has set movie_end, so
                        // a finished video is not sought further; otherwise 10000 ms becomes
                        // 13000. Audio is handled the same way as for the back code.
                        if (content_video.getVisibility() == View.VISIBLE) {
                            if (!movie_end) {
                                content_video
                                        .seekTo(content_video.getCurrentPosition() + 3000);

                                if (!content_video.isPlaying()) {
                                    try {
                                        if (_player != null && _player.isPlaying()) {
                                            _player.stop();
                                            _player.release();
                                            _player = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    content_video.start();
                                    movie_end = false;
                                }
                            }
                        } else if (!content_flag && _player != null) {
                            _player.seekTo(_player
                                    .getCurrentPosition() + 3000);
                            if (!_player.isPlaying()) {
                                _player.start();
                            }
                        }
                    } else if (codeNum.equals(HomeCode)) {
                        // Home on a sound page replays the current content's audio2 clip; on a
                        // book, web or default page it resets to the default page; on the movie
                        // page it is ignored.
                        if ((cPage == PAGEVIEW_SOUND_ONLY)
                                || (cPage == PAGEVIEW_SOUND_IMG)) {
                            mHandler.sendEmptyMessage(PLAY_HOMECODE);
                        } else if (cPage != PAGEVIEW_MOVIE) {
                            mHandler.sendEmptyMessage(PAGEVIEW_DEFAULT);
                        }
                    } else {

                        // Every other code needs a session: with no session email only a toast is
                        // shown and nothing is sent.
                        String login_id = templogin_spf.getString(temploginspf_key_email, "");

                        if (login_id.length() > 0) {
                            // The loading animation starts here and is closed by whichever result
                            // message the request chain posts.
                            mHandler.sendEmptyMessage(SHOW_DLG);

                            // Both ranges are open at their ends: 64500 counts as a book code,
                            // while 64201 and 64900 do not and take the content path below.
                            int temp_code = Integer.parseInt(codeNum);
                            // 책 코드 범위
                            if ((temp_code > 64201 && temp_code < 64900) || (temp_code > 65101 && temp_code < 65534)) {

                                Inapp_DTO check_dto = new Inapp_DTO();
                                check_dto.setBookcode(codeNum);
                                check_dto.setEmail(login_id);

                                // Reads the buy column of the list table for this server_id; the
                                // code goes into the SQL text as it stands, after passing the
                                // range check above.
                                query = "select buy from list where server_id ='" + codeNum + "'";
                                Log.e("test query",query);

                                cursor = db.rawQuery(query, null);


                                // No row means the book is not in the local list: a toast, then
                                // CLOSE_DLG and RETURN_BOOK_FAILE, and no server request.
                                if (cursor.getCount() == 0 ){
                                    Toast.makeText(getApplicationContext(),
                                            "아직 출시되지 않은 책입니다.",
                                            Toast.LENGTH_LONG).show();
                                    mHandler.sendEmptyMessage(CLOSE_DLG);
                                    mHandler.sendEmptyMessage(RETURN_BOOK_FAILE);
                                }else {
                                    if (cursor.moveToFirst()) {
                                        // A buy value of "0" sends the book request straight to
                                        // SendPostAsyncTask; any other value goes to
                                        // BookCheckAppAsyncTask, which itself starts
                                        // SendPostAsyncTask when the server still reports the book
                                        // as valid.
                                        if (cursor.getString(0).equals("0")){

                                            check_dto.setBuy("0");

                                            SendPostAsyncTask sendTask = new SendPostAsyncTask();
                                            sendTask.execute(check_dto.getBookcode());

                                        }else {
                                            // 구매한 책은 유효기간을 먼저 확인한다
                                            check_dto.setBuy("1");
                                            BookCheckAppAsyncTask checkTask = new BookCheckAppAsyncTask();
                                            checkTask.execute(check_dto);

                                        }
                                    }
                                }
                                cursor.close();
                            } else {
                                // Non-book codes go straight to the server; SendPostAsyncTask
                                // pairs them with BOOK_CODE_NUM, or posts RETURN_BOOK_FAILE when
                                // no book is active.
                                SendPostAsyncTask sendTask = new SendPostAsyncTask();
                                sendTask.execute(penCode);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "먼저 로그인을 해주세요.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }


                    break;

                case SEND_BOOK_URL:

                    // bookurl_dto is the object the static dto pointed to when the reply was
                    // posted, so reading dto below gives the same fields.
                    Conn_DTO bookurl_dto = (Conn_DTO) msg.obj;


                    // PLAY_BOOK_SOUND is queued and runs after this case, so the stop below
                    // happens first and the book sound starts from a new player.
                    cPage = PAGEVIEW_BOOK;
                    mHandler.sendEmptyMessage(PLAY_BOOK_SOUND);
                    if (content_video.getVisibility() == View.VISIBLE) {
                        content_video.pause();
                    }
                    try {
                        if ((_player != null) && (_player.isPlaying())) {
                            _player.stop();
                            _player.release();
                            _player = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Queued after PLAY_BOOK_SOUND, so the page switches only once the book-sound
                    // player exists.
                    mHandler.sendEmptyMessage(PAGEVIEW_BOOK);

                    book_publisher_textview.setVisibility(View.VISIBLE);
                    book_title_textview.setVisibility(View.VISIBLE);

                    book_publisher_textview.setText(dto
                            .getBook_publisher());
                    book_title_textview.setText(dto.getBook_title());

                    content_imgview.setImageResource(R.drawable.saygo_img02);

                    // 이미지 불러오는 스레드를 실행한다.
                    new DownloadImageTask(thumnail_imgview).execute(bookurl_dto.getBook_img());

                    break;
                case SEND_CONTENT_URL:

                    // Media are chosen in a fixed order: a non-empty video wins, then a non-empty
                    // audio1, then a non-empty url for the web view. If all three are empty no
                    // branch runs and the page does not change.
                    Conn_DTO content_dto = (Conn_DTO) msg.obj;

                    if (content_dto.getVideo().length() != 0) {
                        Log.e("content", "Video");
                        content_flag = true;
                        // content_flag true marks video content, so the back and forward codes do
                        // not seek _player while it is set.
                        cPage = PAGEVIEW_MOVIE;

                        mHandler.sendEmptyMessage(PAGEVIEW_MOVIE);
                        if(content_video.isPlaying()){
                            content_video.pause();
                        }
                        content_video.setVideoPath(content_dto.getVideo());
                        // Buffering start and end map to SHOW_DLG and CLOSE_DLG, and returning
                        // false leaves the default handling of info events in place.
                        content_video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp,
                                                  int what, int extra) {
                                switch (what) {
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                        Log.e("video", "buffer start");
                                        mHandler.sendEmptyMessage(SHOW_DLG);
                                        break;
                                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                        Log.e("video", "buffer end");
                                        mHandler.sendEmptyMessage(CLOSE_DLG);
                                        break;
                                }
                                return false;
                            }
                        });
                        content_video
                                .setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(
                                            MediaPlayer mp) {
                                        movie_end = true;
                                    }
                                });
                        try {
                            if ((_player != null) && (_player.isPlaying())) {
                                _player.stop();
                                _player.release();
                                _player = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Playback starts only from onPrepared, once the VideoView has prepared
                        // the new path.
                        content_video
                                .setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(
                                            MediaPlayer mp) {
                                        Log.e("video", "start");
                                        content_video.start();
                                    }
                                });
                    } else if (content_dto.getAudio1().length() != 0) {
                        Log.e("content", "Sound");
                        content_flag = false;
                        try {
                            if (_player != null && _player.isPlaying()) {
                                _player.stop();
                                _player.release();
                                _player = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A non-empty image1 selects the sound page with a downloaded picture,
                        // otherwise the animated sound-only page. cPage is set before the page
                        // message runs, so control codes arriving in between already see a sound
                        // page.
                        if (content_dto.getImage1().length() != 0) {
                            cPage = PAGEVIEW_SOUND_IMG;
                            mHandler.sendEmptyMessage(PAGEVIEW_SOUND_IMG);
                            new DownloadImageTask(playmp3img)
                                    .execute(content_dto.getImage1());
                        } else {
                            cPage = PAGEVIEW_SOUND_ONLY;
                            mHandler.sendEmptyMessage(PAGEVIEW_SOUND_ONLY);

                            content_imgview.setImageResource(R.drawable.sound_ani);
                            Log.e("soundani", "start");
                            soundani = (AnimationDrawable) content_imgview.getDrawable();
                            soundani.start();
                        }

                        try {

                            try {

                                // The old player, playing or not, is released before a new one is
                                // made, so only one player at a time uses the static field.
                                if (_player != null) {
                                    _player.release();
                                }
                                _player = new MediaPlayer();
                                _player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                // The source is the static dto's audio1, the same object as
                                // content_dto for a posted reply. prepareAsync returns at once,
                                // and playback starts in the onPrepared listener below.
                                _player.setDataSource(dto.getAudio1());
                                _player.prepareAsync();
                                Log.e("path", content_dto.getAudio1());

                            } catch (IllegalArgumentException e) {
                                Log.e("sound", "file not found");
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();

                            } catch (IllegalStateException e) {

                                e.printStackTrace();
                            } catch (IOException e) {

                                e.printStackTrace();
                            }

                            // MediaPlayer delivers its callbacks through the looper of the thread
                            // that created it, here the handler's own, so listeners set later in
                            // this same case are in place before the prepared event is handled.
                            _player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                                @Override
                                public boolean onInfo(MediaPlayer mp,
                                                      int what, int extra) {
                                    switch (what) {
                                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                            Log.e("sound", "buffer start");
                                            mHandler.sendEmptyMessage(SHOW_DLG);
                                            break;
                                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                            Log.e("sound", "buffer end");
                                            mHandler.sendEmptyMessage(CLOSE_DLG);
                                            break;
                                    }
                                    return false;
                                }
                            });
                            _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    Log.e("mp3", "start");
                                    _player.start();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (!content_dto.getYoutube().equals("")) {
                        content_flag = false;
                        mHandler.sendEmptyMessage(PAGEVIEW_WEB);
                        cPage = PAGEVIEW_WEB;
                        content_webview.stopLoading();
                        content_webview.loadUrl("");

                        content_webview.getSettings().setJavaScriptEnabled(
                                true);
                        content_webview.loadUrl(dto.getYoutube());

                        content_webview.setWebViewClient(new webclient());

                    }

                    break;
                // Replays the current content's audio2: the same sequence as the audio branch of
                // SEND_CONTENT_URL, but reading audio2 and image2 from the static dto. If audio2
                // is empty only the playing audio is stopped and the page is unchanged.
                case PLAY_HOMECODE:
                    try {
                        if ((_player != null) && (_player.isPlaying())) {
                            _player.stop();
                            _player.release();
                            _player = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (dto.getAudio2().length() != 0) {
                        Log.e("content", "Sound");

                        content_flag = false;
                        // cPage is PAGEVIEW_SOUND_ONLY even when the image page is shown, and that
                        // still counts as a sound page for play/pause and home.
                        cPage = PAGEVIEW_SOUND_ONLY;

                        if (dto.getImage2()
                                .length() != 0) {
                            mHandler.sendEmptyMessage(PAGEVIEW_SOUND_IMG);

                            new DownloadImageTask(playmp3img)
                                    .execute(dto
                                            .getImage2());
                        } else {
                            mHandler.sendEmptyMessage(
                                    PAGEVIEW_SOUND_ONLY);

                            content_imgview
                                    .setImageResource(R.drawable.sound_ani);
                            Log.e("soundani", "start");
                            soundani = (AnimationDrawable) content_imgview
                                    .getDrawable();
                            soundani.start();
                        }
                        try {
                            try {
                                // This release covers a player that exists but is not playing,
                                // which the stop above skips.
                                if (_player != null) {
                                    _player.release();
                                }
                                _player = new MediaPlayer();
                                _player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                _player.setDataSource(dto.getAudio2());
                                _player.prepareAsync();

                            } catch (IllegalArgumentException e) {
                                Log.e("sound", "file not found");
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            _player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                                @Override
                                public boolean onInfo(MediaPlayer mp,
                                                      int what, int extra) {

                                    switch (what) {
                                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                            Log.e("sound", "buffer start");
                                            mHandler.sendEmptyMessage(SHOW_DLG);
                                            break;
                                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                            Log.e("sound", "buffer end");
                                            mHandler.sendEmptyMessage(CLOSE_DLG);
                                            break;
                                    }
                                    return false;
                                }
                            });
                            _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    Log.e("mp3", "start");
                                    _player.start();
                                }
                            });
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                    break;


                // Plays the book's sound_url when the book reply supplied one; with an empty value
                // the book page stays silent after the stop above.
                case PLAY_BOOK_SOUND:
                    try {
                        if ((_player != null) && (_player.isPlaying())) {
                            _player.stop();
                            _player.release();
                            _player = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dto.getBook_sound().length() != 0) {
                        try {
                            // This release covers a player that exists but is not playing, which
                            // the stop above skips.
                            if (_player != null) {
                                _player.release();
                            }
                            _player = new MediaPlayer();
                            _player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            _player.setDataSource(dto.getBook_sound());
                            _player.prepareAsync();
                            _player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                                @Override
                                public boolean onInfo(MediaPlayer mp,
                                                      int what, int extra) {

                                    switch (what) {
                                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                            Log.e("sound", "buffer start");
                                            mHandler.sendEmptyMessage(SHOW_DLG);
                                            break;
                                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                            Log.e("sound", "buffer end");
                                            mHandler.sendEmptyMessage(CLOSE_DLG);
                                            break;
                                    }
                                    return false;
                                }
                            });
                            _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    Log.e("mp3", "start");
                                    _player.start();
                                }
                            });


                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    break;


                default:
                    break;
            }// end switch

        }// end handleMessage
    };

    /* Android M 권한이 허가된 상태인가를 판별 */
    private boolean hasPermissions(String[] permissions){

        /* checkCallingOrSelfPermission 함수로 해당 퍼미션을 가지고 있는지 확인 */
        boolean permissionCheck = true;
        // Stops at the first permission not granted; an empty array returns true.
        for (String perms : permissions) {
            final int res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                permissionCheck = false;
                break;
            }
        }

        return permissionCheck;
    }


    /* 마시멜로 API 23 이상에서만 런타임 권한을 요청 */
    @SuppressLint("NewApi")
    private void requestNecessarayPermission(String[] permissions){
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // READ_PHONE_STATE uses request code 1000, which onRequestPermissionsResult does not
        // handle, so its answer only changes the grant state.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1000);

        }


        int nowBattery = checkBattery();
        if (nowBattery <= BATTERY_PERCENT){
            showBatteryDialog();
        }

        otgReceiver();

        batteryReceiver();
        getDetail();
        System.getenv("SECONDARY_STORAGE");

        createFiles();


        // The storage permission is requested only when missing; the answer arrives in
        // onRequestPermissionsResult.
        if(!hasPermissions(permissions)){
            requestNecessarayPermission(permissions);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        bookcode_page = (RelativeLayout) findViewById(R.id.bookcodepage);
        Logo_centerimg = (ImageView) findViewById(R.id.center_logoimg);
        fBookCode = (ImageView) findViewById(R.id.bookfaile_img);


        btIcon = (ImageView) findViewById(R.id.bt_icon);

        content_page = (LinearLayout) findViewById(R.id.contentcodepage);

        thumnail_imgview = (ImageView) findViewById(R.id.thumnail_img);
        content_imgview = (ImageView) findViewById(R.id.content_result);

        content_webview = (WebView) findViewById(R.id.content_webview);

        background_view = (LinearLayout) findViewById(R.id.background_view);

        content_video = (VideoView) findViewById(R.id.content_videoview);

        loading_aniview = (ImageView) findViewById(R.id.loading_ani);

        playmp3img = (ImageView) findViewById(R.id.sound_img);

        book_publisher_textview = (TextView) findViewById(R.id.book_publisher);
        book_title_textview = (TextView) findViewById(R.id.book_title);


        Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/NanumBarunGothic.ttf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/NanumBarunGothicBold.ttf");


        book_title_textview.setTypeface(font2);
        book_publisher_textview.setTypeface(font1);

        // 저장된 펜주소를 가져옴
        penspf = getSharedPreferences(penspf_name, Activity.MODE_PRIVATE);

        // 로그인 정보 확인용 SharedPreferences
        templogin_spf = getSharedPreferences(temploginspf_name, Activity.MODE_PRIVATE);
        autologin_spf = getSharedPreferences(autologinspf_name, Activity.MODE_PRIVATE);


        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        draw_icon = (ImageView)findViewById(R.id.draw_icon);
        draw_icon2 = (ImageView)findViewById(R.id.behind_menu_img);
        behind_login = (Button)findViewById(R.id.behind_btn_login);
        behind_logout = (Button)findViewById(R.id.behind_btn_logout);
        behind_join = (Button)findViewById(R.id.behind_btn_join);
        behind_inapp = (Button)findViewById(R.id.behind_btn_inapp);
        behind_info = (Button)findViewById(R.id.behind_btn_info);
        behind_logo = (ImageView)findViewById(R.id.behind_logo);
        behind_email = (TextView) findViewById(R.id.behind_email);
        behind_name = (TextView) findViewById(R.id.behind_name);
        behind_linear_name = (LinearLayout)findViewById(R.id.behind_linear_name);
        behind_mycontent = (Button)findViewById(R.id.behind_btn_mycontent);
        behind_downPin = (Button)findViewById(R.id.behind_btn_downPin);
        behind_downFirm = (Button)findViewById(R.id.behind_btn_downFirm);
        behind_menual = (Button)findViewById(R.id.behind_btn_menual);
        behind_versioninfo = (Button)findViewById(R.id.behind_btn_versioninfo);
        behind_qna = (Button)findViewById(R.id.behind_btn_qna);


        // The menu icon only opens the drawer; the drawer's own menu image closes it.
        draw_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
                Log.e("메뉴버튼클릭","메뉴버튼클릭");

            }
        });


        draw_icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawers();
            }
        });

        // Device selection runs in DeviceScanActivity; its result under REQUEST_SELECT_DEVICE
        // reaches onActivityResult but is not read there.
        btIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent devicescan_intent = new Intent(MainActivity.this, DeviceScanActivity.class);
                startActivityForResult(devicescan_intent, REQUEST_SELECT_DEVICE);

            }
        });

        // Join and login reset draw_icon to its menu_00 image and the tag "no" before leaving;
        // join also closes the drawer, login does not.
        findViewById(R.id.behind_btn_join).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                draw_icon.setTag("no");
                draw_icon.setImageResource(R.drawable.menu_00);

                drawer.closeDrawers();
                Intent intent = new Intent(MainActivity.this, PerInfoActivity.class);
                startActivityForResult(intent, REQUEST_JOIN);
            }
        });

        findViewById(R.id.behind_btn_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                draw_icon.setTag("no");
                draw_icon.setImageResource(R.drawable.menu_00);
                // LoginActivity's result returns under REQUEST_LOGIN, where onActivityResult
                // stores the session and queues BEHIND_LOGIN.
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);

            }
        });

        findViewById(R.id.behind_btn_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logout goes through a confirmation dialog, which clears the stored login data.
                logoutDialog();


            }
        });

        findViewById(R.id.behind_btn_inapp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows a fixed long toast and starts no screen.
                Toast.makeText(getApplicationContext(),
                        "\ufffd\ufffd\ufffd\u0330\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u063a\ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd",
                        Toast.LENGTH_LONG).show();

            }
        });

        findViewById(R.id.behind_btn_mycontent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.e("behind_btn_mycontent","behind_btn_mycontent");
                draw_icon.setTag("no");
                draw_icon.setImageResource(R.drawable.menu_00);
                drawer.closeDrawers();
                Intent intent = new Intent(MainActivity.this, MyContentsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.behind_btn_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent infointent = new Intent(MainActivity.this, PassCheckActivity.class);
                startActivity(infointent);


            }
        });

        // These drawer entries use startActivity, so no result comes back to this activity.
        findViewById(R.id.behind_btn_downPin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                drawer.closeDrawers();
                Log.e("behind_btn_downPin","behind_btn_downPin");
                Intent intent = new Intent(MainActivity.this, DownloadActivity_pinfile.class);
                startActivity(intent);

            }
        });
        findViewById(R.id.behind_btn_menual).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                drawer.closeDrawers();
                Intent intent = new Intent(MainActivity.this, Menual.class);
                startActivity(intent);

            }
        });
        findViewById(R.id.behind_btn_downFirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                drawer.closeDrawers();
                Log.e("DownloadActivity_firmware","DownloadActivity_firmware");
                Intent intent = new Intent(MainActivity.this, DownloadActivity_firmware.class);
                startActivity(intent);

            }
        });

        findViewById(R.id.behind_btn_versioninfo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                drawer.closeDrawers();
                Intent intent = new Intent(MainActivity.this, VersionInfo.class);
                startActivity(intent);

            }
        });
        findViewById(R.id.behind_btn_qna).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                drawer.closeDrawers();
                Intent intent = new Intent(MainActivity.this, Qna.class);
                startActivity(intent);

            }
        });

        Log.e("블루투스연결확인","블루투스연결확인");
        // The connectivity check only warns; the activity keeps running, and requests made without
        // a network end in CONN_ERROR from SendPostAsyncTask.
        boolean internet = getNetworkIndex(this);
        Log.e("net",""+internet);
        if (!internet){
            Toast.makeText(getApplicationContext(),
                    "인터넷과 연결해주세요\n" +
                            " 인터넷과 연결이 필요한 앱입니다",
                    Toast.LENGTH_LONG).show();
        }

        // dto starts as an empty object, so handler cases that read it before any reply have
        // something to read.
        dto = new Conn_DTO();

        // loadingani is taken from the ImageView's drawable, which must be an AnimationDrawable;
        // SHOW_DLG, CLOSE_DLG and several page cases call it without a null check.
        loadingani = (AnimationDrawable) loading_aniview.getDrawable();

        Log.e("test cookie", "boolean::::::"+templogin_spf.getBoolean(temploginspf_key_bool,false));


        // An auto-login email longer than one character restores the session: it is copied into
        // templogin_spf and BEHIND_LOGIN is queued, running after onCreate returns with all views
        // bound. A missing or one-character value clears the session and queues BEHIND_LOGOUT
        // instead.
        String auto_loginid = autologin_spf.getString(autologinspf_key_email, "");

        if (auto_loginid.length() > 1) {
            Log.e("auto id", auto_loginid);
            SharedPreferences.Editor editor_log = templogin_spf.edit();
            editor_log.putString(temploginspf_key_email, auto_loginid);
            editor_log.putBoolean(temploginspf_key_bool ,true);
            editor_log.commit();

            mHandler.sendEmptyMessage(BEHIND_LOGIN);

        }else {
            SharedPreferences.Editor editor_log = templogin_spf.edit();
            editor_log.remove(temploginspf_key_email);
            editor_log.remove(temploginspf_key_bool);
            editor_log.commit();

            mHandler.sendEmptyMessage(BEHIND_LOGOUT);
        }

        // 인앱 목록 DB
        dbHelper = new ContentDBHelper(this);
        // The database is opened before the receiver is registered, so a code cannot reach the
        // handler's lookup while db is still null.
        db = dbHelper.getReadableDatabase();

        // Only LocalBroadcastManager broadcasts reach this receiver, and onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }// end onCreate

    /**
     * Maps connection broadcasts to the static mConnected flag and turns each data broadcast into
     * a MESSAGE_NORDIC_DRIVER_CALL_BACK_DATA message; the services-discovered and not-supported
     * actions in the filter reach onReceive but match no branch.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;
            } else if ("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
            } else if ("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                // The bytes become a String with the platform default charset, and sendToTarget
                // queues the message to mHandler, so the code is processed on the handler's
                // thread.
                mHandler.obtainMessage(MESSAGE_NORDIC_DRIVER_CALL_BACK_DATA, new String(data)).sendToTarget();
            }
        }
    };

    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        return intentFilter;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only PERMISSION_REQUEST_CODE is handled; the READ_PHONE_STATE request from onCreate uses
        // 1000 and falls through.
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE: {

                // An empty grantResults array is ignored.
                if (grantResults.length > 0) {

                    /* 권한 Request 후 승낙을 했는지 체크. 벌써 승낙을 한 경우라면 무시 */
                    boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED ? true : false;

                    /* 마시멜로 버전이고 권한 승낙을 하지 않은경우!!!*/
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !writeAccepted) {
                        String msg;

                        /* 단순히 거절 한 것이 아니고 다시 묻지 않기로 체크 했는지 여부 */
                        boolean denial = shouldShowRequestPermissionRationale(permissions[0]);
                        // denial true leads the dialog to request again; false means the system
                        // will not show the prompt any more, so the dialog sends the user to the
                        // app's settings screen.
                        Log.e("한번만거절하면 true",""+denial);
                        if (denial) {
                            msg = "앱을 실행하시려면 다운로드 권한을 허가하셔야 합니다.";
                        } else {
                            msg = "다시 묻지않기로 거부하셨습니다.\n앱의 저장 권한을 허가해주세요.";
                        }

                        showDialogforPermission(msg, denial);

                    }
                }
                return;
            }

        }

    }

    /* 사용자가 Permission 거부 시 다이얼로그 생성 / 이동 */
    private void showDialogforPermission(String msg, final boolean denial){

        // The dialog cannot be cancelled by the back key or by tapping outside: "예" requests again
        // or opens settings depending on denial, and "아니오" finishes the activity.
        android.app.AlertDialog.Builder myDialog = new android.app.AlertDialog.Builder(this);
        myDialog.setTitle("권한 알림");
        myDialog.setMessage(msg);
        myDialog.setCancelable(false);
        myDialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (denial){
                        requestPermissions( permissions,PERMISSION_REQUEST_CODE);
                    } else{
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.parse("package:" + getPackageName()));
                        // Set before leaving, so onResume requests the permission again on return
                        // if it is still missing.
                        appSetting = true;
                        startActivity(intent);
                    }
                }
            }
        });
        myDialog.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        myDialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_LOGIN results are acted on, and only with RESULT_OK and non-null data.
        switch (requestCode) {

            case REQUEST_LOGIN:

                if (resultCode == Activity.RESULT_OK) {
                    if(data != null) {
                        // 회원정보 가져오기

                        String email_id = data.getStringExtra("user_email");
                        Boolean auto_login = data.getBooleanExtra("auto_login",false);
                        Log.e("REQUEST_LOGIN",email_id + "\t"+auto_login+"\t"+data.getStringExtra("user_name"));
                        // The session always gets the email, name and auto_login flag; the email
                        // also goes into autologin_spf only when auto_login is true, so the next
                        // onCreate restores it. A false auto_login leaves any auto-login email
                        // stored earlier in place.
                        SharedPreferences.Editor editor_login2 = templogin_spf.edit();
                        editor_login2.putString(temploginspf_key_email, data.getStringExtra("user_email"));
                        editor_login2.putString(temploginspf_key_name, data.getStringExtra("user_name"));
                        editor_login2.putBoolean(temploginspf_key_bool,auto_login);
                        editor_login2.commit();
                        mHandler.sendEmptyMessage(BEHIND_LOGIN);

                        if(auto_login) {
                            SharedPreferences.Editor editor_auto = autologin_spf.edit();
                            editor_auto.putString(autologinspf_key_email, email_id);
                            editor_auto.commit();
                        }

                    }

                }
                break;

        }

    }

    /**
     * Apache-client request used by SendPostAsyncTask for API 19 and below: builds a book or
     * content request, parses the JSON reply and posts the resulting message to mHandler. Returns
     * "YES" once a reply has been parsed, "" otherwise, and writes dto, BOOK_CODE_NUM and
     * send_book from the worker thread.
     */
    public String executeSendPostLowerOS(String code) {
        String result = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams params = httpclient.getParams();
        /*
         * 타임아웃 설정
         */
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        // Timeouts are 15000 ms both for connecting and for each socket read.
        HttpConnectionParams.setSoTimeout(params, 15000);

        List<NameValuePair> valuelist = new ArrayList<NameValuePair>();

        HttpPost httpPost = null;

        // code must parse as an int; the range test matches the one in the pen-code handler.
        int icode = Integer.parseInt(code);

        // 책 코드 범위면 책 정보를, 아니면 현재 책의 컨텐츠를 요청한다
        if ((icode > 64201 && icode < 64900) || (icode > 65101 && icode < 65534)) {

            httpPost = new HttpPost(
                    "https://api.contentserver.example/abookcode.php");

            BasicNameValuePair oidcode = new BasicNameValuePair("bookcode", code);

            valuelist.add(oidcode);

            Log.e(TAG, "send book1 " + code);

            send_book = true;
        } else if (BOOK_CODE_NUM.length() != 0) {

            // A content request carries the active book code as bookcode and the scanned code as
            // contentcode.
            httpPost = new HttpPost(
                    "https://api.contentserver.example/acontentcode.php");

            BasicNameValuePair bookcode = new BasicNameValuePair("bookcode", BOOK_CODE_NUM);
            BasicNameValuePair contentcode = new BasicNameValuePair("contentcode", code);

            valuelist.add(bookcode);
            valuelist.add(contentcode);

            Log.e(TAG, "send book2 :" + BOOK_CODE_NUM + "content " + code);

            send_book = false;
        } else {
            // With no active book nothing is sent: valuelist stays empty, the request block below
            // is skipped and "" is returned.
            mHandler.sendEmptyMessage(CLOSE_DLG);
            mHandler.sendEmptyMessage(RETURN_BOOK_FAILE);
        }

        if (valuelist.size() != 0) {

            StringBuilder builder = new StringBuilder();
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(valuelist, "UTF-8");
                httpPost.setEntity(entity);
                HttpResponse hres = httpclient.execute(httpPost);

                // Any status other than 200 leaves the builder empty and is reported as a
                // communication error.
                if (hres.getStatusLine().getStatusCode() == 200) {
                    InputStream inst = hres.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inst, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.e(TAG, line);
                        builder.append(line);
                    }
                    inst.close();
                    reader.close();
                } else {
                    mHandler.sendEmptyMessage(CONN_ERROR);
                }

                String log = builder.toString();
                if (builder.length() != 0) {

                    {
                        try {

                            // Only the text from the first '{' to the last '}' is parsed, so extra
                            // text around the object is allowed: a body ok{"result":"true"} parses
                            // as {"result":"true"}. A body with no '{' makes substring throw
                            // StringIndexOutOfBoundsException, which is caught below as
                            // CONN_ERROR.
                            JSONObject root = new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1));
                            String json_result = root.getString("result");
                            Log.e(TAG, root.getString("result"));

                            // result becomes "YES" once the result key is read, whether the server
                            // answered true or false.
                            result = "YES";

                            if (send_book) {

                                if (json_result.equals("true")) {
                                    // A book reply replaces dto with a new object, dropping the
                                    // previous book's content fields; a missing key among the four
                                    // makes getString throw JSONException, reported as CONN_ERROR.
                                    dto = new Conn_DTO();

                                    dto.setBook_img(root.getString("image_url"));
                                    dto.setBook_publisher(root
                                            .getString("publisher"));
                                    dto.setBook_title(root.getString("title"));
                                    dto.setBook_sound(root.getString("sound_url"));

                                    // BOOK_CODE_NUM changes only on a true book reply, so a
                                    // rejected book code keeps the previous book active.
                                    BOOK_CODE_NUM = code;

                                    Message msg = mHandler.obtainMessage();
                                    msg.what = SEND_BOOK_URL;
                                    msg.obj = dto;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.sendEmptyMessage(CLOSE_DLG);
                                    mHandler.sendEmptyMessage(RETURN_BOOK_FAILE);
                                }
                            } else {

                                if (json_result.equals("true")) {

                                    // Content fields are written into the existing dto, keeping
                                    // its book fields; all six keys must be present or
                                    // JSONException leads to CONN_ERROR.
                                    dto.setAudio1(root.getString("audio1"));
                                    dto.setAudio2(root.getString("audio2"));

                                    dto.setImage1(root.getString("image1"));
                                    dto.setImage2(root.getString("image2"));

                                    dto.setVideo(root.getString("video"));

                                    dto.setYoutube(root.getString("url"));
                                    Log.e("return", dto.getAudio1()
                                            + dto.getAudio2()
                                            + dto.getVideo()
                                            + dto.getYoutube());

                                    Message msg = mHandler.obtainMessage();
                                    msg.what = SEND_CONTENT_URL;
                                    msg.obj = dto;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.sendEmptyMessage(CLOSE_DLG);
                                    mHandler.sendEmptyMessage(RETURN_CONTENT_FAILE);
                                }
                            }

                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(CONN_ERROR);
                        } // end catch
                    }

                } // end if len != 0

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Network and encoding failures, like a reply that is not the expected JSON,
                // close the loading animation and show a retry message.
                mHandler.sendEmptyMessage(CONN_ERROR);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(CONN_ERROR);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(CONN_ERROR);
            }

        } // end if valuelist !=0

        return result;
    }

    /**
     * Opens inapplist.sqlite at schema version 2. onCreate and onUpgrade do nothing, so the list
     * table with server_id and buy columns that the pen-code handler queries is not created here.
     */
    class ContentDBHelper extends SQLiteOpenHelper {

        public ContentDBHelper(Context context) {
            super(context, "inapplist.sqlite", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    @Override
    public void onDestroy() {
        Log.e("mainActivity onDestroy","mainActivity onDestroy");

        // The local receiver is unregistered before the try, so it is removed even if a later step
        // throws.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattUpdateReceiver);
        try {

            if ((_player != null)) {
                _player.release();
                _player = null;
            }
            ba = null;
            mConnected = false;

            // Both system receivers are unregistered in one try; if the first call throws, the
            // second is skipped and the exception is only logged.
            unregisterReceiver(mUsbReceiver);

            unregisterReceiver(mBatteryReceiver);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        super.onDestroy();
    }

    // 이벤트 처리 부분
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.e("event.getRepeatCount()", event.getRepeatCount() + "");

        // Only the first event of a back press opens the exit dialog and is consumed; repeats with
        // a count above zero go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (event.getRepeatCount() == 0) {
                doKeyCodeBack();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    // end onKeyDown

    public void doKeyCodeBack() {
        // The OK listener marks the activity as finishing, starts DataExit, dismisses the dialog
        // and calls finish; finish is outside the try, so it runs even if an earlier step throws.
        endDialog = new TFunction.endDialog(this);

        endDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    isscanning = false;
                    isfinish = true;
                    DataExit m_DataExit = new DataExit();
                    m_DataExit.setDaemon(false);
                    m_DataExit.start();

                    endDialog.dismiss();
                } catch (Exception e) {
                    Log.e("doKeyFinish", e.toString());
                }

                finish();
            }
        });

        endDialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDialog.dismiss();

            }

        });
        endDialog.show();
    }

    /**
     * Runs the shell mount command and scans its output for lines containing fat, skipping those
     * with secure or asec. The second space-separated column of each match is taken as a mount
     * path, and the first that exists as a directory ends the scan.
     */
    private String getAllStoragePath() {
        String finalPath = "";
        try {
            // mount 목록에서 fat 파일시스템 경로를 찾는다
            Process process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            // pathArray holds at most four matches; a fifth match before any existing directory
            // throws ArrayIndexOutOfBoundsException, caught below, and "" is returned.
            String[] pathArray = new String[4];
            int i = 0;
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = br.readLine()) != null) {
                String mount = "";
                if (line.contains("secure") || line.contains("asec")) {
                    continue;
                }
                if (line.contains("fat")) {
                    String[] columns = line.split(" ");
                    if (columns.length > 1) {
                        mount = mount.concat(columns[1]);
                        pathArray[i++] = mount;
                        File dir = new File(mount);
                        if (dir.exists() && dir.isDirectory()) {
                            finalPath = mount;
                            break;
                        }
                    }
                }
            }

            // Once any match was recorded, the result becomes the fixed relative path
            // storage/UsbDriveA, whatever directory the scan found; with no match the result is
            // "".
            for (String path : pathArray) {
                if (path != null) {
                    finalPath = "storage/UsbDriveA";
                    File files = new File(finalPath);
                    if (files.exists()) {
                        File[] list = files.listFiles();
                        String fileList = "";
                        for (int a = 0; a < list.length; a++) {
                            fileList = fileList + list[a].getName() + "\n";
                        }
                    }
                }
            }
            return finalPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalPath;
    }

    /**
     * A non-daemon thread that sleeps 3500 ms; the exit dialog starts it just before finish.
     */
    public class DataExit extends Thread {
        @Override
        public void run() {
            if (mConnected) {
            }
            try {
                DataExit.sleep(3500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("onResume","onResume");

        // When the user returns from the settings screen with the storage permission still
        // missing, the flag is cleared and the permission is requested again.
        if (!hasPermissions(permissions) && appSetting) {
            appSetting = false;
            if (!hasPermissions(permissions)) {
                Log.e("아직도 허가 하지 않음..", "아직도 허가 하지 않음..");
                requestNecessarayPermission(permissions);
            } else {
                Log.e("허가받았다~", "허가받았다~");
            }

        }

    }

    private String postDataStr(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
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

    @Override
    protected void onPause() {
        super.onPause();

        Log.e("onPause","onPause");


    }


    /**
     * Asks the server whether a bought book is still valid for the session email, then posts
     * LATE_DATE or NOT_BUY or starts SendPostAsyncTask for the book code itself. Nothing is handed
     * back to the caller: result stays null and onPostExecute does not use it.
     */
    private class BookCheckAppAsyncTask extends AsyncTask<Inapp_DTO, Void, String> {

        private int connect_time = 15000;
        private String server_url = "https://api.contentserver.example/saygo/user_expire.php";
        Inapp_DTO check_dto = new Inapp_DTO();

        @Override
        protected String doInBackground(Inapp_DTO... params) {
            String result;
            // API levels above 19 use HttpURLConnection, 19 and below the Apache client; both read
            // the reply in the same way.
            if (Build.VERSION.SDK_INT > 19) {
                result = executeBookCheckUpperOS(params[0]);
            } else {
                result = executeBookCheckLowerOS(params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        public String executeBookCheckUpperOS(Inapp_DTO dto) {
            String result = null;
            HashMap<String, String> contact = new HashMap<String, String>();
            contact.put("email", dto.getEmail());
            contact.put("bookcode", dto.getBookcode());
            StringBuffer chaine = new StringBuffer("");
            Log.e("bookcheck", dto.getEmail() + " : " + dto.getBookcode());

            try {
                // Uses a 15 s connect timeout and sends email and bookcode as a form body.
                HttpURLConnection connection = (HttpURLConnection) new URL(server_url).openConnection();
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

                int responseCode = connection.getResponseCode();

                // Only an HTTP 200 reply is read, with the platform default charset; other codes
                // post no message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        chaine.append(line);
                    }
                    connection.disconnect();

                    String log = chaine.toString();
                    if (chaine.length() != 0) {
                        try {
                            JSONObject root = new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1));
                            // error "false" means the server found the purchase and error_msg ends
                            // with its expiry date; any other value is reported as NOT_BUY.
                            String json_result = root.getString("error");

                            if (json_result.equals("false")) {
                                // error_msg 끝 10자리가 만료일(yyyy-MM-dd)
                                String date = root.getString("error_msg");
                                // error_msg must be at least ten characters long; its last ten are
                                // parsed as yyyy-MM-dd.
                                Log.e("test", date.substring(date.length() - 10, date.length()));
                                SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                                try {
                                    Date exprie_date = simpleformat.parse(date.substring(date.length() - 10, date.length()));
                                    // Formatting today with the same pattern and parsing it back
                                    // drops the time of day, so both dates are at midnight and
                                    // compare by day only.
                                    Date current_date = simpleformat.parse(simpleformat.format(new Date()));
                                    int compare = exprie_date.compareTo(current_date);
                                    // The condition holds only for a negative compare: an expiry
                                    // before today gives LATE_DATE, while an expiry of today or
                                    // later still loads the book.
                                    if (compare <= 0 && compare != 0) {
                                        mHandler.sendEmptyMessage(LATE_DATE);
                                    } else {
                                        SendPostAsyncTask sendTask = new SendPostAsyncTask();
                                        sendTask.execute(dto.getBookcode());
                                    }
                                } catch (ParseException e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                mHandler.sendEmptyMessage(NOT_BUY);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            return result;
        }

        /**
         * Same check over the Apache client with 15 s connect and read timeouts; a non-200 reply
         * leaves the builder empty, so nothing is parsed or posted.
         */
        public String executeBookCheckLowerOS(Inapp_DTO dto) {
            String result = null;
            HttpClient client = new DefaultHttpClient();
            HttpParams param = client.getParams();
            HttpConnectionParams.setConnectionTimeout(param, connect_time);
            HttpConnectionParams.setSoTimeout(param, connect_time);

            List<NameValuePair> valuelist = new ArrayList<NameValuePair>();
            HttpPost post = new HttpPost(server_url);
            BasicNameValuePair b_email = new BasicNameValuePair("email", dto.getEmail());
            BasicNameValuePair b_bookcode = new BasicNameValuePair("bookcode", dto.getBookcode());
            valuelist.add(b_email);
            valuelist.add(b_bookcode);

            StringBuilder builder = new StringBuilder();
            Log.e("bookcheck", dto.getEmail() + " : " + dto.getBookcode());
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(valuelist, "UTF-8");
                post.setEntity(entity);
                HttpResponse response = client.execute(post);

                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream inst = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inst, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.e("bookcheck", line);
                        builder.append(line);
                    }
                    inst.close();
                    reader.close();
                }

                String log = builder.toString();
                if (builder.length() != 0) {
                    try {
                        JSONObject root = new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1));
                        String json_result = root.getString("error");

                        if (json_result.equals("false")) {
                            String date = root.getString("error_msg");
                            Log.e("test", date.substring(date.length() - 10, date.length()));
                            SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                            try {
                                Date exprie_date = simpleformat.parse(date.substring(date.length() - 10, date.length()));
                                Date current_date = simpleformat.parse(simpleformat.format(new Date()));
                                int compare = exprie_date.compareTo(current_date);
                                if (compare <= 0 && compare != 0) {
                                    mHandler.sendEmptyMessage(LATE_DATE);
                                } else {
                                    SendPostAsyncTask sendTask = new SendPostAsyncTask();
                                    sendTask.execute(dto.getBookcode());
                                }
                            } catch (ParseException e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            mHandler.sendEmptyMessage(NOT_BUY);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            return result;
        }

        /**
         * Same encoding as the activity's postDataStr, including the HashMap order of fields.
         */
        private String postDataStr(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for(Map.Entry<String, String> entry : params.entrySet()){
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
    } // end BookCheckAppAsyncTask


    /**
     * Runs one book or content request off the main thread and hands the parsed reply to mHandler;
     * the argument is the padded code from the pen-code handler, or the book code when
     * BookCheckAppAsyncTask starts it.
     */
    class SendPostAsyncTask extends AsyncTask<String, Void, String> {

        private int connect_time = 15000;

        @Override
        protected String doInBackground(String... params) {


            String result;
            // The split matches BookCheckAppAsyncTask: above KITKAT (API 19) HttpURLConnection,
            // otherwise the activity's executeSendPostLowerOS.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                result = executeSendPostUpperOS(params[0]);

            } else {
                result = executeSendPostLowerOS(params[0]);
            }
            Log.d("doInBackground", "doInBackground");
            return result;
        }

        /**
         * HttpURLConnection version of executeSendPostLowerOS with the same range test, form
         * fields, JSON handling and posted messages; the reply body is read with the platform
         * default charset.
         */
        public String executeSendPostUpperOS(String code) {
            Log.e("test", "code: " + code);

            String result = "";
            HashMap<String, String> valuelist = new HashMap<String, String>();
            StringBuffer chaine = new StringBuffer("");
            // url stays null only when neither branch below matches, and then valuelist is empty,
            // so the connection block never opens a null URL.
            URL url = null;

            int icode = Integer.parseInt(code);

            // 책 코드 범위면 책 정보를, 아니면 현재 책의 컨텐츠를 요청한다
            if ((icode > 64201 && icode < 64900) || (icode > 65101 && icode < 65534)) {
                try {
                    url = new URL("https://api.contentserver.example/abookcode.php");

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }

                valuelist.put("bookcode", code);

                Log.e(TAG, "send book1 " + code);

                send_book = true;
            } else if (BOOK_CODE_NUM.length() != 0) {
                try {
                    url = new URL("https://api.contentserver.example/acontentcode.php");
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }
                valuelist.put("bookcode", BOOK_CODE_NUM);
                valuelist.put("contentcode", code);
                Log.e(TAG, "send book2 :" + BOOK_CODE_NUM + "content " + code);

                send_book = false;
            } else {
                mHandler.sendEmptyMessage(CLOSE_DLG);
                mHandler.sendEmptyMessage(RETURN_BOOK_FAILE);
            }

            if (valuelist.size() != 0) {

                try {

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Uses a 15 s connect timeout and sends the fields from valuelist as a form
                    // body.
                    connection.setConnectTimeout(connect_time);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.connect();

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(postDataStr(valuelist));
                    writer.flush();
                    writer.close();
                    os.close();

                    int responseCode = connection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            chaine.append(line);
                        }
                        connection.disconnect();

                        String log = chaine.toString();
                        if (chaine.length() != 0) {

                            {
                                try {

                                    // Same brace extraction as in executeSendPostLowerOS; a reply
                                    // with no JSON object ends in CONN_ERROR.
                                    JSONObject root = new JSONObject(log.substring(log.indexOf("{"), log.lastIndexOf("}") + 1));
                                    String json_result = root.getString("result");
                                    Log.e(TAG, root.getString("result"));

                                    result = "YES";

                                    if (send_book) {

                                        if (json_result.equals("true")) {
                                            dto = new Conn_DTO();

                                            dto.setBook_img(root.getString("image_url"));
                                            dto.setBook_publisher(root
                                                    .getString("publisher"));
                                            dto.setBook_title(root.getString("title"));
                                            dto.setBook_sound(root.getString("sound_url"));

                                            BOOK_CODE_NUM = code;

                                            Message msg = mHandler.obtainMessage();
                                            msg.what = SEND_BOOK_URL;
                                            msg.obj = dto;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            mHandler.sendEmptyMessage(CLOSE_DLG);
                                            mHandler.sendEmptyMessage(RETURN_BOOK_FAILE);
                                        }
                                    } else {

                                        if (json_result.equals("true")) {

                                            dto.setAudio1(root.getString("audio1"));
                                            dto.setAudio2(root.getString("audio2"));

                                            dto.setImage1(root.getString("image1"));
                                            dto.setImage2(root.getString("image2"));

                                            dto.setVideo(root.getString("video"));

                                            dto.setYoutube(root.getString("url"));
                                            Log.e("return", dto.getAudio1()
                                                    + dto.getAudio2()
                                                    + dto.getVideo()
                                                    + dto.getYoutube());

                                            Message msg = mHandler.obtainMessage();
                                            msg.what = SEND_CONTENT_URL;
                                            msg.obj = dto;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            mHandler.sendEmptyMessage(CLOSE_DLG);
                                            mHandler.sendEmptyMessage(RETURN_CONTENT_FAILE);
                                        }
                                    }

                                } catch (JSONException | StringIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(CONN_ERROR);
                                } // end catch
                            }

                        } // end if len != 0
                    } else {
                        // Non-200 replies post CONN_ERROR without reading the body.
                        mHandler.sendEmptyMessage(CONN_ERROR);
                    } // end if==httpok

                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(CONN_ERROR);
                }

            } // end if valuelist !=0

            return result;
        } // end post 1
    } // end SendPostAsyncTask

    /**
     * Links the web view to the loading animation: a real page shows it when loading starts and
     * closes it when loading finishes, while about:blank is skipped.
     */
    private class webclient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("onPageFinished", url);

            if (!url.equals("about:blank")) {
                mHandler.sendEmptyMessage(CLOSE_DLG);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("onPageStarted", url);

            if (!url.equals("about:blank")) {
                mHandler.sendEmptyMessage(SHOW_DLG);
            }

            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Asks before logging out. On yes it removes the session email and flag and the stored
     * auto-login email, resets the menu icon, closes the drawer and queues BEHIND_LOGOUT; the
     * session name key is left in place, and no does nothing.
     */
    public void logoutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

// Set the alert dialog title
        builder.setTitle("로그아웃");

// Display a message on alert dialog
        builder.setMessage("로그아웃 하시겠습니까?");

// Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor editor_log = templogin_spf.edit();

                editor_log.remove(temploginspf_key_email);
                editor_log.remove(temploginspf_key_bool);
                editor_log.commit();
                SharedPreferences.Editor editor_auto = autologin_spf.edit();

                editor_auto.remove(autologinspf_key_email);
                editor_auto.commit();


                draw_icon.setTag("no");
                draw_icon.setImageResource(R.drawable.menu_00);
                drawer.closeDrawers();

                mHandler.sendEmptyMessage(BEHIND_LOGOUT);



            }
        });


// Display a negative button on alert dialog
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing

            }
        });


// Finally, make the alert dialog using builder
        AlertDialog dialog = builder.create();

// Display the alert dialog on app interface
        dialog.show();

    }


    /**
     * Downloads one image on a worker thread, sets it on the ImageView given to the constructor,
     * then closes the loading animation.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imgview;

        public DownloadImageTask(ImageView imgview) {
            this.imgview = imgview;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // Any failure, including a stream that does not decode as an image, leaves bitmap
                // null.
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Besides setting the target view, this hides the loading animation and shows both the
            // thumbnail and content image views whichever view was the target; a null result is
            // passed to setImageBitmap as it is.
            mHandler.sendEmptyMessage(CLOSE_DLG);
            loadingani.stop();
            loading_aniview.setVisibility(View.GONE);
            thumnail_imgview.setVisibility(View.VISIBLE);
            content_imgview.setVisibility(View.VISIBLE);
            imgview.setImageBitmap(result);
        }
    }

    /**
     * Walks the USB devices reported by UsbManager and reads each device's name.
     */
    @SuppressLint("NewApi")
    public void getDetail() {
        UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            device.getDeviceName();
        }
    }


}
