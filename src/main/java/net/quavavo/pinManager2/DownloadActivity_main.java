/*
 * Downloads a list of files over HTTP, either into a folder the user picks as a document tree or
 * into fixed local folders, and resumes files that are already partly written. getLinks stores the
 * links and an optional title, checkingNetWork gates on the connection type, and selectPath either
 * opens the tree picker (answered in onActivityResult) or measures free space directly; both
 * routes start the getPin AsyncTask. The task can first sum the Content-Length of every link and
 * compare it with emptyStorage, then fetches each link with a Range request starting at the file's
 * current length, and returns an integer code that onPostExecute turns into a dialog. Fields such
 * as linkList, fileCount, nowfile, first, takeOver, globe and down700 carry state between task
 * runs, and reStartTask reruns the task after the user confirms a dialog.
 */
package net.quavavo.pinManager2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStatVfs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Relies on members of TFunction that are not declared here, among them isKitkat, checkKitkat,
 * saypenPath, globePath, bookPath, downloadDialog, globeDialog, showDCDialog, showErrorDialog,
 * checkAlertTime and saveAlertTime.
 */
public class DownloadActivity_main extends TFunction {

    protected static final int DIALOG_CLICKED = 1;
    /**
     * Request code for every ACTION_OPEN_DOCUMENT_TREE launch here (first folder, globe folder,
     * dialog retry), so all picks land in the same onActivityResult branch and each one starts a
     * new task.
     */
    private static final int RQS_OPEN_DOCUMENT_TREE = 2;

    /**
     * Created in onPreExecute on the UI thread, so it is null until the first task starts;
     * doInBackground posts mRunnable through it to refresh the dialog text.
     */
    private Handler mHandler = null;

    /**
     * Progress dialog rebuilt by each task's onPreExecute; handlers, runnables and onPostExecute
     * all act on the latest instance.
     */
    private ProgressDialog mDlg;

    /**
     * Free bytes on the target volume, set by selectPath (data directory) or onActivityResult
     * (fstatvfs of the picked tree); doInBackground compares it with totalFileSize and with the
     * bytes already on disk.
     */
    double emptyStorage;
    /**
     * Message code handled by myHandler that closes the progress dialog and shows the completion
     * dialog.
     */
    private static final int DOWNLOAD_COMPLETED = 99;// 다운로드 완료 핸들러

    /**
     * Message code handled by myHandler that shows a "checking completion" text and schedules
     * DOWNLOAD_COMPLETED ten seconds later.
     */
    private static final int DOWNLOAD_TEXT = 100;
    /**
     * Task of the current run; reassigned on every start, and the progress dialog's Cancel button
     * cancels whichever instance this holds.
     */
    getPin getPintask;

    ConnectivityManager cm;// 네트워크 관련 변수
    NetworkInfo ni;// 네트워크

    /**
     * fileCount is incremented just before each file is fetched and fileTotal follows the list
     * size; both appear as (count/total) in the dialog text.
     */
    int fileCount, fileTotal;// 지금 받고 있는 파일 번호, 파일의 총수
    /**
     * When mRunnable finds this true it closes the dialog, shows the completion dialog and clears
     * the flag.
     */
    boolean downloadCompleted = false;// 다운로드 완료 flag

    /* 다운로드 dialog 제목 */
    String bookTitle = "";

    /**
     * Set true after a Wi-Fi connection or after the user accepts the mobile-data warning, false
     * otherwise.
     */
    boolean netWork;
    /**
     * Once set by a 700 result, fully downloaded files no longer stop the loop in later runs; they
     * are skipped and the next link is processed.
     */
    boolean down700 = false;

    /**
     * Copy of the task's link list saved when a run stops with code 10, then passed to
     * downloadGlobe.
     */
    private ArrayList<String> globeFile = new ArrayList<>();

    /**
     * Set per link during the size pass (false for ".upd" links), so the last link decides the
     * value later passed to showDCDialog.
     */
    boolean isPinFile = false;// 현재 파일이 핀파일인지 아닌지 여부
    String nowfile = "";// 현재 읽고있는, 또는 읽어야 할 파일이름
    /**
     * Tree URI returned by the picker; each file is found or created inside it through
     * DocumentFile.fromTreeUri.
     */
    Uri chooseUri;// 선택된 루트 URI
    /**
     * Sum of the Content-Length values collected in the size pass; reset in getLinks and reused by
     * later runs that skip the pass.
     */
    long totalFileSize = 0;// 받을 파일용량 총합
    /**
     * True makes the next task run the size pass; the task clears it, so reruns from reStartTask
     * reuse the earlier totalFileSize.
     */
    boolean first = false;// 첫번째 작업 flag

    /**
     * Links without the title entry; the task receives this same list object, and some branches
     * remove its first element.
     */
    private ArrayList<String> linkList = new ArrayList<String>();// link저장하는 리스트

    // 롤리팝 변수
    private Uri mLastReturnedDocumentTreeUri;
    private Uri mLastReturnedDocumentUri;


    // 이어받기 변수
    boolean takeOver = false;// 이어받기 플래그

    /**
     * Marks that the globe folder pick has begun, which keeps doInBackground from stopping again
     * at the first "_gl" link.
     */
    boolean globe = false;

    // 다운로드 진행 dialog 메시지 갱신
    private Runnable mRunnable = new Runnable() {
        // Posted with zero delay once per file; because mHandler was created on the UI thread, the
        // dialog update runs there and not on the download thread.
        @Override
        public void run() {
            if (mDlg != null && mDlg.isShowing()) {
                Log.e("파일다운로드 다이얼로그", "파일다운로드 다이얼로그.");
                mDlg.setMessage(bookTitle + nowfile + "\n파일을 다운로드 중입니다.("
                        + fileCount + "/" + fileTotal + ")");
            }
            // Completion path that mirrors the DOWNLOAD_COMPLETED case of myHandler.
            if (downloadCompleted) {
                mDlg.dismiss();
                downloadCompleted = false;
                showDCDialog(isPinFile);
                mHandler.removeMessages(0);
            }
        }
    };

    /**
     * Used only for a successful run on the tree path: DOWNLOAD_TEXT changes the message and ten
     * seconds later DOWNLOAD_COMPLETED closes the dialog.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETED:
                    Log.e("마이핸들러 DOWNLOAD_COMPLETED", "마이 핸들러 DOWNLOAD_COMPLETED");
                    mDlg.dismiss();
                    downloadCompleted = false;
                    showDCDialog(isPinFile);
                    mHandler.removeMessages(0);
                    myHandler.removeMessages(0);
                    break;
                case DOWNLOAD_TEXT:
                    Log.e("마이핸들러 DOWNLOAD_PAUSE", "마이 핸들러 DOWNLOAD_PAUSE");
                    mDlg.setMessage(bookTitle + nowfile
                            + "\n완료를 확인 중 입니다.\n잠시만 기다려주세요.("
                            + fileCount + "/" + fileTotal + ")");
                    // 완료 확인 후 10초 뒤 완료 처리
                    myHandler.sendEmptyMessageDelayed(DOWNLOAD_COMPLETED, 10000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only logs and calls super; no download work starts until getLinks is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("DownloadActivity_main", "oncreate");

        super.onCreate(savedInstanceState);
    }


    /**
     * Entry point for a new batch; links must hold at least one item because links[0] is read
     * without a check. Example: {"Title", ".../a_bk.pin"} gives title index 1, bookTitle "Title\n"
     * and one link in linkList. A first item containing ".upd" clears bookTitle and keeps it as a
     * link; a first item containing ".pin" or ".txt" is also kept as a link, but bookTitle keeps
     * whatever value it had before.
     */
    public void getLinks(String links[]) {

        // 파일전체 사이즈 0으로 초기화
        totalFileSize = 0;

        //등록된 목록이 있다면 지운다.
        linkList.clear();
        // Index of the first real link: 1 when links[0] is a title, otherwise 0.
        int title = 0;

        // 첫번째 항목이 upd파일일 때 - 업데이트 파일 여부 판단
        if (links[0].contains(".upd")) {
            Log.e("1218받아온 링크^^:", "0번째가 제목이 아닙니다!");
            title = 0;
            bookTitle = "";
        }
        // 첫번째 항목이 제목일 때 제목 따로 저장
        else if (!(links[0].contains(".pin") || links[0].contains(".txt"))) {
            Log.e("0번째가 제목이다!", "0번째가 제목이다!");
            title = 1;
            bookTitle = links[0] + "\n";
            Log.e("0번째가 제목이다!", links[0]);
        }

        /* 링크리스트에 파일명 저장 */

        for (int i = title; i < links.length; i++) {// 타이틀이 있으면 1부터 시작
            Log.e("1218받아온 링크^^:", links[i]);
            linkList.add(links[i]);

        }// end for

        flagBatteryValue(true);

        // Reset before the check so that a missing connection or a declined warning leaves it
        // false.
        netWork = false;

        checkingNetWork();//네트워크 상태 파악

    }//end getLinks


    //---------------------------------------------------------------------네트워크 관련
    public void checkingNetWork() {
        // Only Wi-Fi and mobile connections lead anywhere: Wi-Fi goes straight to selectPath,
        // mobile asks first, no connection shows a toast, and any other connection type does
        // nothing.
        Log.e("checkingNetWork", "checkingNetWork");

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        //연결되었을 때만
        if (activeNetwork != null) { // connected to the internet

            // 어떤 네트워크 연결인지 알고 싶을 때
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                // WIFI 타입일 경우,
                netWork = true;

                selectPath();

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {


                // Warning about mobile data charges; only the "예" button continues to selectPath,
                // and "아니오" closes the dialog without starting anything.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("다운로드");
                alertDialogBuilder
                        .setMessage(
                                "이동 통신망을 이용하여 다운로드 하시면 별도의 데이터 통화료가 발생할 수 있습니다. 다운로드 하시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("예",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // 네트워크연결 true
                                        netWork = true;
                                        selectPath();
                                    }
                                })
                        .setNegativeButton("아니오",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        netWork = false;
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }//end if TYPE_MOBILE

        } else { // not connected to the internet
            netWork = false;
            Toast.makeText(
                    getApplicationContext(),
                    "네트워크에 연결되어있지 않습니다.\n네트워크 상태를 확인해주세요.",
                    Toast.LENGTH_SHORT).show();

        }//end if activeNetwork
    }//end checkingNetwork

//----------------------------------------------------------------------------------------경로선택 관련

    public void selectPath() {// 네트워크 확인 끝나면 kk여부 판단하기

        // 4.4버전 체크하기
        isKitkat = checkKitkat(false);
        // checkKitkat(false) picks the route: false means the user picks a document tree, true
        // means writing into the fixed folders after measuring the data directory.
        Log.e("selectPath:::::::::::::", "kitkat check:" + isKitkat);



        if (isKitkat == false) {// 4.4 아닐 때-------------

            Log.e("selectPath", ">KITKAT");
            // linkList.get(0) requires at least one link; the toast text only depends on whether
            // the first link names a "bk.pin", an ".upd" or some other file.
            Log.e("link[0]:", linkList.get(0));
            if (linkList.get(0).contains("bk.pin")) {
                Toast.makeText(getApplicationContext(), "BOOK 폴더 경로를 선택해주세요.", Toast.LENGTH_LONG).show();
            } else if (linkList.get(0).contains(".upd")) {
                Toast.makeText(getApplicationContext(), "다운받을 SAYPEN USB 드라이브를 선택해주세요.", Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(), "다운로드 경로를 선택해주세요.", Toast.LENGTH_LONG).show();
            }

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

            // The result comes back in onActivityResult, which records the tree and starts the
            // task.
            startActivityForResult(intent, RQS_OPEN_DOCUMENT_TREE);
        } else {

            // 4.4일 때의 용량 남은 용량 가져오기
            isKitkat = true;

            // Free space as block size times available blocks, in doubles; for example 4096 ×
            // 250000 gives 1,024,000,000 bytes.
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            double blockSize = stat.getBlockSize();
            double availableBlocks = stat.getAvailableBlocks();
            emptyStorage = (blockSize * availableBlocks);

            // The first run of a batch always includes the size pass.
            first = true;

            getPintask = new getPin(this);
            getPintask.execute(linkList);

        }// end if kiKat

    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data Intent (picker dismissed) ends here without starting the task.
        if (requestCode == RQS_OPEN_DOCUMENT_TREE) {

            Log.e("ok", "requestCode == RQS_OPEN_DOCUMENT_TREE");


            if (data != null) {

                Uri treeUri = data.getData();
                Log.e("세이브할uri", treeUri.toString());

                // Kept for doInBackground, which opens each file inside this tree.
                chooseUri = Uri.parse(treeUri.toString());

                // Build the Document Uri using original Tree Uri
                String docId = DocumentsContract.getTreeDocumentId(treeUri);
                // The tree's root document is opened read-only only to get a file descriptor for
                // fstatvfs on its file system.
                Uri docTreeUri = DocumentsContract.buildDocumentUriUsingTree(
                        treeUri, docId);

                // Get the ParcelFileDescriptor of the document Uri.
                ParcelFileDescriptor pfd = null;
                try {
                    pfd = getContentResolver().openFileDescriptor(docTreeUri,
                            "r");

                    // Get a StructStatVfs object for the file on the
                    // filesystem.
                    StructStatVfs stats = Os.fstatvfs(pfd.getFileDescriptor());
                    Log.e("1:", "block_size=" + stats.f_bsize
                                    + ", num_of_blocks=" + stats.f_bavail);

                    // Get some free space size of the file in GB.
                    double nanum = 1024;
                    // GB value used only for the log; for example f_bavail 1,000,000 and f_bsize
                    // 4096 give 4,096,000,000 bytes, about 3.81 GB.
                    double value = stats.f_bavail * stats.f_bsize / nanum / nanum / nanum;
                    // Free bytes kept for the storage checks; if any step above throws,
                    // emptyStorage keeps its previous value, which is 0.0 on a first run and then
                    // makes the task return 4.
                    emptyStorage = stats.f_bavail * stats.f_bsize;
                    Log.e("emptyStorage", String.format("%.2f", emptyStorage));


                    Log.e("2:", "free space in GB:" + String.format("%.2f", value));

                } catch (FileNotFoundException e) {

                    Log.e("3:", Log.getStackTraceString(e));

                } catch (ErrnoException e) {
                    // Process ErrnoException

                    Log.e("4:", Log.getStackTraceString(e));

                } catch (Exception e) {

                    Log.e("5:", Log.getStackTraceString(e));
                } finally {
                    // The descriptor is closed whether or not fstatvfs succeeded.
                    try {
                        if (pfd != null) {
                            // Close pfd !!! Do not miss it.
                            pfd.close();
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();

                    }
                }

                // The task starts even when the free-space lookup failed.
                first = true;

                getPintask = new getPin(this);

                getPintask.execute(linkList);

            }

        }
    }

    // 한글 url변환
    public String urlText(String txt) {

        // 한글 에러 잡기위함
        char[] txtChar = txt.toCharArray();

        // Only Hangul syllables in U+AC00..U+D7A3 are replaced with their EUC-KR percent-encoding;
        // other characters, including an existing '%', stay as they are. replace swaps every copy
        // of a syllable at once, so later copies in the char array find nothing left to replace.
        for (int j = 0; j < txtChar.length; j++) { // 가 ~ 힣사용(가 = U+AC00, 힣 =
            // U+D7A3)

            if (txtChar[j] >= 0xAC00 && txtChar[j] <= 0xD7A3) {// 가 = U+AC00, 힣 =
                // U+D7A3

                String targetText = String.valueOf(txtChar[j]);

                try {
                    // If EUC-KR is unsupported, the exception is printed and that syllable stays
                    // unencoded.
                    txt = txt.replace(targetText,
                            URLEncoder.encode(targetText, "euc-kr"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }// end try catch

            } // end if
        }// end for = 문장에 한글이 있을 경우 urlencoding하기
        // Spaces become %20 after the Hangul pass, so "a b.pin" becomes "a%20b.pin".
        txt = txt.replaceAll(" ", "%20");
        // 공백 인식하도록

        Log.e("url txt:", txt);

        return txt;
    }

    /**
     * Shows how many MB are missing: fileSize minus emptyStorage, divided by 1024 twice. Example:
     * 314,572,800 needed and 104,857,600 free gives a gap of 209,715,200 bytes, shown as
     * "200.00MB". onPostExecute passes totalFileSize here even when code 4 came from the per-file
     * check.
     */
    public void alertStorage(double fileSize) {

        double gapStorage = fileSize - emptyStorage;

        Log.e("남은 내부 용량:",
                "free space in MB:" + String.format("%.2f", gapStorage / 1024 / 1024));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("용량 부족");
        // set dialog message
        alertDialogBuilder
                .setMessage(
                        "현재 용량이 "
                                + String.format("%.2f", gapStorage / 1024 / 1024)
                                + "MB부족합니다. 확인 후 다운로드 해주세요.").setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The back key closes the dialog and is consumed, since the dialog itself is not
        // cancelable.
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                    dialog.dismiss();
                }
                return result;
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Acts only when SDK_INT is above KITKAT; a first link with neither "bk" nor "gl" leaves
     * everything unchanged.
     */
    private void downloadGlobe(ArrayList<String> globeFile) {//글로브파일 선택
        // newGlobe refers to the same list object as linkList, not a copy, so the removal below
        // shows through both names.
        ArrayList<String> newGlobe = linkList;//새로운 글로브파일
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            // The book file heads the list: it is dropped, globe is set so the first globe branch
            // will not fire again, isKitkat is forced false so the tree path is used, and the
            // folder picker opens.
            if (linkList.get(0).contains("bk")) {//첫번째 파일이 북 파일일 때 원래 리스트에서 제거


                Log.e("0번째가 bk일 때..", "0번째가 bk일 때..");

                linkList.remove(0);
                globe = true;
                isKitkat = false;
                Toast.makeText(
                        getApplicationContext(),
                        "GLOBE 폴더를 선택해주세요.", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, RQS_OPEN_DOCUMENT_TREE);

                linkList = newGlobe;
            } else if (linkList.get(0).contains("gl")) {//글로브 파일일 때

                // Globe file first: the same flags are set, and the picker opens only after the
                // user confirms showDownloadDialog(2).
                Log.e("0번째가 gl일 때..", "0번째가 gl일 때..");
                globe = true;
                isKitkat = false;
                showDownloadDialog(2);
            }


        }
    }

    /**
     * number 2 opens the globe folder picker on OK; any other number (0 after a partial file, 1
     * after a complete file) calls reStartTask. Cancel only shows a toast and leaves all state as
     * it is.
     */
    public void showDownloadDialog(final int number) {

        // custom dialog
        downloadDialog = new downloadDialog(this, number);

        downloadDialog.setOkClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    downloadDialog.dismiss();
                    if (number == 2) {
                        Toast.makeText(
                                getApplicationContext(),
                                "GLOBE 폴더를 선택해주세요..", Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, RQS_OPEN_DOCUMENT_TREE);

                    } else {
                        reStartTask();
                    }


                } catch (Exception e) {
                    // Exceptions from dismissing the dialog or starting the next step are only
                    // logged.
                    Log.e("doKeyFinish", e.toString());
                }
            }
        });

        downloadDialog.setCancelListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadDialog.dismiss();
                Toast.makeText(
                        getApplicationContext(),
                        "다운로드를 취소하셨습니다.", Toast.LENGTH_SHORT).show();
            }
        });


        downloadDialog.show();
    }

    /**
     * Both buttons lead to downloadGlobe; the check button also calls saveAlertTime(1), and
     * onPostExecute case 10 skips this dialog when checkAlertTime(1) returns true.
     */
    public void showGlobeDialog() {

        // custom dialog
        globeDialog = new globeDialog(this);

        globeDialog.setOkClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                downloadGlobe(globeFile);

                globeDialog.dismiss();
            }
        });

        globeDialog.setCheckClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                downloadGlobe(globeFile);
                saveAlertTime(1);
                globeDialog.dismiss();
            }
        });


        globeDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /* ============== 파일 다운로드 Thread ================ */
    public class getPin extends AsyncTask<ArrayList<String>, String, Integer> {

        /**
         * Bytes already on disk for the current file, which become the Range start.
         */
        long myfileSize;
        /**
         * Content-Length of the ranged response, i.e. the bytes still to fetch, or 0 when the
         * header is missing.
         */
        long myremains;// 작업시작 전 파일사이즈를 추후에 모자란 사이즈를 체크하기 위함.
        /**
         * Expected full length: 400 on disk plus 600 remaining gives 1000, the base for the
         * percent shown.
         */
        long mylengthOfFile = 0;

        private Context mContext;

        public getPin(Context context) {
            mContext = context;
        }


        /**
         * Returns 0 when done, 1 for a negative offset, 4 for too little space, 5 when cancelled,
         * 10 to pick the globe folder, 20 to ask about resuming, 97/98/99/100 for URL, general,
         * timeout and socket errors, and 700 for an already complete file. Errors caught per file
         * don't stop the loop, so the code set by the last handled file is returned unless a
         * branch breaks or returns earlier.
         */
        @Override
        protected Integer doInBackground(ArrayList<String>... params) {

            FileOutputStream fos = null;
            ParcelFileDescriptor filePfd = null;
            ParcelFileDescriptor outputPfd = null;
            FileOutputStream fos1 = null;
            FileChannel fch = null;
            RandomAccessFile raf = null;
            HttpURLConnection conn = null;
            int result = 0;

            fileCount = fileTotal = 0;// 파일 개수 초기화
            // Runs in the background with params[0] being linkList as passed by execute.
            fileTotal = params[0].size();

            HttpURLConnection hc = null;

            // 총 다운로드 파일 사이즈 구하기
            if (first) {
                // Size pass: each link is connected with 1-second timeouts only to read its
                // Content-Length header; links without the header add nothing to the total.
                for (int f = 0; f < params[0].size(); f++) {

                    String sizeText = urlText(params[0].get(f).toString());
                    Log.e("sizeText:", sizeText);

                    if (sizeText.contains(".upd")) {

                        isPinFile = false;
                    } else {
                        isPinFile = true;
                    }


                    // 파일 리스트 접속--> 파일 사이즈 구하기!!!!!!!
                    URL sizeUrl = null;
                    try {
                        sizeUrl = new URL(sizeText);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    try {
                        hc = (HttpURLConnection) sizeUrl.openConnection();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Identity encoding keeps the server from compressing the body, so
                    // Content-Length is the byte count of the file itself.
                    hc.setRequestProperty("Accept-Encoding", "identity");
                    hc.setConnectTimeout(1000);
                    hc.setReadTimeout(1000);

                    try {
                        hc.connect();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    String values1 = hc.getHeaderField("Content-Length");

                    Log.e("values1 test", "values1 test");

                    if (!(values1 == null || values1.isEmpty())) {
                        Log.e("values2 test", "values2 test");
                        long nowfileSize = Long.parseLong(values1);
                        Log.e("nowfileSize:::::::::", nowfileSize + "KB");
                        totalFileSize += nowfileSize;

                    }

                    Log.e("values3 test", "values3 test");

                    hc.disconnect();
                }

                // Later runs of this batch skip the size pass.
                first = false;
            }

            Log.e("전체파일사이즈:::::::::", totalFileSize + "KB");

            // Equal values count as too little space; with both at 0 the run returns 4 without
            // fetching any file.
            if (emptyStorage <= totalFileSize) {
                result = 4;// 용량부족
            } else {

                for (int i = 0; i < params[0].size(); i++) {


                    // Per-file counters are reset so a previous file's sizes can't leak into the
                    // resume math.
                    myfileSize = 0;
                    myremains = 0;
                    mylengthOfFile = 0;

                    Log.e("GETPIN linkList 요소:", params[0].get(i));

                    String[] getFileName = params[0].get(i).split("/");
                    // File name is the last path segment of the link.
                    nowfile = getFileName[getFileName.length - 1];

                    Log.e("url로부터 추출한 파일명:", nowfile);

                    // 확장자 숫자 잡기 위함
                    String[] getFileName2 = nowfile.split("\\.");
                    // Only the first dot segment is kept as the base name, and the extension keeps
                    // just the ASCII letters of the last segment. Examples: "v1.2.upd" becomes
                    // "v1.upd", "book01.pin2" becomes "book01.pin", and a name without a dot such
                    // as "readme" becomes "readme.readme".
                    String firstName = getFileName2[0];
                    String extension = "";

                    // 패턴 set
                    String pattern = "^[a-zA-Z]*$";

                    for (int len = 0; len < getFileName2[getFileName2.length - 1]
                            .length(); len++) {
                        String part = getFileName2[getFileName2.length - 1].substring(
                                len, len + 1);
                        // Returns the string on true or false

                        boolean bn = Pattern.matches(pattern, part);
                        // Each single character is tested alone, so digits and symbols are simply
                        // dropped.
                        if (bn) {
                            Log.e("true", part + "는 패턴에 일치함.");
                            extension += part;
                        } else {
                            Log.e("false", part + "는 패턴에 일치하지 않음.");
                        }
                    }

                    Log.e("extension", extension + "길이:" + extension.length());

                    nowfile = firstName + "." + extension;
                    Log.e("최종 nowfile", nowfile);

                    //---------------------------------------------------------------------------글로브 파일 구분
                    if (!globe && !isKitkat && params[0].size() > 1 && params[0].get(0).contains("_gl")) {

                        //글로브파일이 있다면
                        if (!globe) {
                            // Tree path with several links where the first contains "_gl" and the
                            // globe pick has not begun: the list is saved and the run stops with
                            // 10 before anything is fetched.
                            globeFile = params[0];
                            //아직 글로브 안 받았단 표시
                            Log.e("글로브파일 시작", "글로브 첫 파일..");
                            result = 10;
                            break;
                        } else if (globe == true) {
                            globe = false;
                        }

                    } else if (!isKitkat && params[0].size() > 1 && params[0].get(0).contains("_bk") && params[0].get(1).contains("_gl") && fileCount == 1) {
                        // 북받고 이제 글로브선택
                        Log.e("북받고 이제 글로브선택1", "북받고 이제 글로브선택1");

                        // Book first and globe second, with the book already counted in this run:
                        // stop with 10 before the globe file so its folder can be picked.
                        globeFile = params[0];

                        result = 10;
                        break;

                    }

                    Log.e("linkList.size:", "" + linkList.size());
                    // Counted before fetching, so the dialog shows (1/3) while the first of three
                    // files downloads.
                    fileCount++; // 파일 개수 세기 n/n
                    fileTotal = linkList.size();
                    // Refreshes the dialog text on the UI thread with the new file name and count.
                    mHandler.postDelayed(mRunnable, 0);

                    try {
                        //한글url변환
                        String urlText = urlText(params[0].get(i).toString());

                        if (!isKitkat) {
                            Log.e("!isKitkat ^^", "!isKitkat");

                            // 도큐먼트 파일로 조작
                            DocumentFile dir = DocumentFile.fromTreeUri(getApplicationContext(), chooseUri);
                            DocumentFile df = dir.findFile(nowfile);
                            if (df == null) {
                                Log.e("파일을 찾을 수 없습니다.", nowfile + "은 없는 파일입니다");

                                df = dir.createFile("*/*", nowfile);
                            } else { //findFile로 가져온 파일의 사이즈
                                Log.e("이미 존재하는 파일입니다.", "이어받기");
                                Log.e("findFile로 가져온 사이즈:", df.length() + "");
                                myfileSize = df.length();
                            }//end if df null

                            // Append-mode stream that the tree-path loop below writes through.
                            fos = (FileOutputStream) getContentResolver().openOutputStream(df.getUri(), "wa");

                            filePfd = getContentResolver().openFileDescriptor(df.getUri(), "r");
                            outputPfd = getContentResolver().openFileDescriptor(df.getUri(), "wa");

                            //OuputStream 만듬
                            FileOutputStream fos2 = new FileOutputStream(outputPfd.getFileDescriptor());
                            fos1 = fos2;
                            fch = fos2.getChannel();
                            // The second descriptor's channel is moved to the current length; this
                            // stream and channel are only closed in the finally block.
                            fch.position(df.length());
                            Log.e("0830test", "..");

                        } else {
                            // Direct path: names containing neither ".pin" nor ".txt" go to
                            // saypenPath, names containing "_gl" to globePath, and all others to
                            // bookPath.
                            Log.e("킷캣파일명::::", nowfile);
                            String filePath = "";


                            if (!nowfile.contains(".pin") && !nowfile.contains(".txt")) {
                                Log.e("킷캣경로에저장", "최상위폴더에 저장");
                                filePath = saypenPath + "/" + nowfile;
                            } else if (nowfile.contains("_gl")) {
                                Log.e("킷캣globe저장", "globe폴더에 저장");
                                //글로브 이므로 폴더에 저장되어야한다.
                                filePath = globePath + "/" + nowfile;
                            } else {

                                Log.e("킷캣book저장", "book폴더에 저장");
                                filePath = bookPath + "/" + nowfile;
                            }
                            File targetFile = new File(filePath);

                            // "rw" creates the file if needed; seeking to its length makes new
                            // bytes append after what is already there.
                            raf = new RandomAccessFile(
                                    targetFile.getAbsolutePath(), "rw");

                            // 이미 받은 길이부터 이어서 쓴다
                            myfileSize = raf.length();
                            Log.e("myfileSize:::::::::::::::::", myfileSize + "");
                            raf.seek(myfileSize);
                        }

                        conn = (HttpURLConnection) new URL(urlText).openConnection();

                        // Requests only the missing tail; for 400 bytes on disk the header is
                        // "bytes=400-".
                        conn.setRequestProperty("Range", "bytes=" + String.valueOf(myfileSize) + "-");
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        // 접속 시간지연 대비
                        conn.setConnectTimeout(5000); // 5초로 지정
                        conn.setReadTimeout(5000);
                        conn.connect();


                        // When the server honours the range, this is the remaining byte count;
                        // without the header myremains stays 0 and the file is treated as
                        // complete.
                        String values1 = conn.getHeaderField("Content-Length");

                        if (!(values1 == null || values1.isEmpty())) {
                            Log.e("Content-Length:", values1);
                            myremains = Long.parseLong(values1);
                        }


                        mylengthOfFile = myremains + myfileSize;
                        Log.e("mylengthOfFile:", mylengthOfFile + "");
                        Log.e("모자란사이즈 ::::::::", myremains + "");
                        Log.e("현재의 파일사이즈", myfileSize + "");

                        //모자란 사이즈 존재
                        if (myremains > 0) {
                            // A partial file exists and the user hasn't confirmed yet: stop with
                            // 20 so onPostExecute asks, and OK reruns through reStartTask with
                            // takeOver set.
                            if (!takeOver && myfileSize > 0) {
                                Log.e("이어받기 띄우기", "이어받기 띄우기");

                                result = 20;
                                break;

                            }

                            //takeOver버튼 클릭으로 들어옴
                            Log.e("이어받기 수락함", "이어받기 수락함");
                            // Cleared right away, so only this one file resumes without asking and
                            // later partial files in the run stop with 20 again.
                            takeOver = false;//플래그 다시 false로 바꿈

                            if (myfileSize < 0) {
                                conn.disconnect();
                                result = 1;

                            } else if (emptyStorage <= myfileSize) {

                                // This per-file check compares free space with the bytes already
                                // on disk for this file.
                                result = 4;// 용량부족
                            } else {


                                InputStream is = null;
                                long total = 0;
                                try {
                                    int progress = 0, read;


                                    is = conn.getInputStream();

                                    // Reads in 51,200-byte chunks.
                                    byte[] buffer = new byte[1024 * 50];

                                    if (isKitkat) {

                                        // Starting from the resumed bytes makes the percent cover
                                        // the whole file: with 400 on disk and 1000 in total, a
                                        // 100-byte read gives 50.
                                        total += myfileSize;//이어받은 사이즈를 더해줌

                                        if (myfileSize < mylengthOfFile) {
                                            do {
                                                read = is.read(buffer);
                                                total += read;
                                                int progress_temp = (int) ((double) total
                                                        / (double) mylengthOfFile * 100);
                                                // 퍼센트 진행바 수정
                                                publishProgress("" + progress_temp);
                                                if (progress_temp % 10 == 0
                                                        && progress != progress_temp) {
                                                    progress = progress_temp;

                                                }
                                                // read is -1 at the end of the stream, which ends
                                                // the loop normally.
                                                if (read <= 0) {
                                                    break;
                                                }
                                                raf.write(buffer, 0, read);
                                            } while (!isCancelled());

                                            // 강제취소로 빠져나온 경우
                                            if (read > 0) {
                                                // The loop only ends with read above 0 when
                                                // isCancelled turned true; returning here still runs
                                                // both finally blocks.
                                                is.close();
                                                Log.e("취소되었다", "취소되었다");
                                                conn.disconnect();
                                                result = 5;
                                                return result;
                                            }
                                        }

                                        // Result 0 is set only after the last file in the list;
                                        // earlier files leave result as it is and the loop goes
                                        // on.
                                        if (fileCount == params[0].size()) {// 조회된 전체 파일 리스트가 다 다운 되면
                                            Log.e("링크수대로 완료",
                                                    "링크수대로 완료");
                                            is.close();
                                            conn.disconnect();
                                            raf.close();
                                            result = 0;// 다운로드 완료

                                        }// 종료 되면 완료!!

                                    } else {
                                        // Same loop as the direct path, writing through the append
                                        // stream of the tree document.
                                        Log.e("롤리팝 이상 다운로드 시작", "롤리팝 이상 다운로드시작");
                                        total += myfileSize;//이미 받은곳부터 total에넣고 받기로함

                                        if (myfileSize < mylengthOfFile) {
                                            do {
                                                read = is.read(buffer);
                                                total += read;
                                                int progress_temp = (int) ((double) total
                                                        / (double) mylengthOfFile * 100);
                                                // 퍼센트 진행바 수정
                                                publishProgress("" + progress_temp);
                                                if (progress_temp % 10 == 0
                                                        && progress != progress_temp) {
                                                    progress = progress_temp;

                                                }
                                                if (read <= 0) {
                                                    break;
                                                }
                                                fos.write(buffer, 0, read);
                                            } while (!isCancelled());

                                            // 강제취소로 빠져나온 경우
                                            if (read > 0) {
                                                is.close();
                                                conn.disconnect();
                                                Log.e("취소되었다", "취소되었다");
                                                result = 5;
                                                return result;
                                            }
                                        }

                                        if (fileCount == params[0].size()) {// 조회된 전체 파일 리스트가 다 다운 되면
                                            Log.e("링크수대로 완료",
                                                    "링크수대로 완료");
                                            is.close();
                                            conn.disconnect();
                                            result = 0;// 다운로드 완료
                                        }// 종료 되면 완료!!

                                    }// end if kitkat
                                } catch (Exception e) {

                                    // A stream failure marks 98 and the loop moves on to the next
                                    // file.
                                    result = 98;

                                } finally {

                                    if (is != null) {
                                        is.close();// 인풋스트림 객체 닫기
                                    }

                                }
                            }
                        } else {

                            // 이미 다 받은 파일이 있는 경우
                            if (linkList.size() == 1) {

                                // Nothing left to fetch for the only link: it is removed from the
                                // list and the run stops with 700.
                                Log.e("단독파일:", "이미 완전한 파일이 있는 경우");
                                linkList.remove(0);
                                result = 700;
                                break;
                            }

                            // 글로브 끝난 거 한 번 체크
                            Log.e("여러파일:", "이미 완전한 파일이 있는 경우");

                            // The book is already complete and the globe file is next: the book is
                            // removed and the run stops with 10 for the globe folder pick.
                            if (!isKitkat && linkList.size() > 1 && linkList.get(0).contains("_bk") && linkList.get(1).contains("_gl") && fileCount == 1) {
                                Log.e("북받고 이제 글로브선택2", "북받고 이제 글로브선택2");
                                linkList.remove(0);
                                globeFile = params[0];
                                result = 10;
                                break;
                            }

                            Log.e("일반파일 등,down700:", "" + down700);
                            // Before any 700 has been handled, the first complete file stops the
                            // run; afterwards complete files are skipped.
                            if (!down700) {
                                result = 700;
                                break;
                            }
                        }//end if 다 받은 파일 있는지
                    } catch (MalformedURLException e) {
                        Log.e("유효하지 않은 url", "유효하지 않은 url");

                        // Like the other catches here, this records a code and the loop continues
                        // with the next link.
                        result = 97;// url접속오류

                    } catch (SocketTimeoutException e) {

                        result = 99;// 디스커넥션 오류

                    } catch (SocketException e) {
                        Log.e("socektException", "socektException");
                        try {
                            // After a socket error the background thread waits 20 seconds before
                            // trying the next link.
                            Thread.sleep(20000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        result = 100;// 디스커넥션 오류

                    } catch (ConnectTimeoutException e) {
                        // 접속이 끊겼을 때
                        e.printStackTrace();
                    } catch (Exception e) {
                        // 그 밖의 오류는 다음 파일로 넘어간다
                        result = 98;
                    } finally {

                        // Runs for each file, also after break or return, closing every stream,
                        // descriptor, channel and connection that was opened.
                        if (fos != null) {
                            try {
                                Log.e("fosFile.close", "fosFile.close");
                                fos.close();// 파일출력스트림 객체 닫기
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (filePfd != null) {
                            try {
                                Log.e("pfdInput.close", "pfdInput.close");
                                filePfd.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (outputPfd != null) {
                            try {
                                Log.e("pfdOutput.close", "pfdOutput.close");
                                outputPfd.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (fos1 != null) {
                            try {
                                Log.e("fos1.close", "fos1.close");
                                fos1.close(); // 파일출력스트림 객체 닫기
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fch != null) {
                            try {
                                Log.e("fch.close", "fch.close");
                                fch.close(); // 파일채널 닫기
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (raf != null) {
                            try {
                                raf.close(); // 파일 닫기
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }

                    }

                }// end for

            }

            return result;

        }// end dobackground


        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);

        }

        /**
         * A call with a single String binds to this fixed-arity method instead of AsyncTask's
         * varargs publishProgress, so setProgress is called directly from doInBackground and
         * onProgressUpdate is not reached by these calls.
         */
        private void publishProgress(String value) {
            mDlg.setProgress(Integer.parseInt(value));
        }

        @Override
        protected void onPreExecute() {
            Log.e("onPreExecute", "onPreExecute");
            // A new 0–100 horizontal dialog per run; back and outside touches are blocked, so
            // Cancel is the only way out.
            mDlg = new ProgressDialog(this.mContext);
            mDlg.setIndeterminate(false);
            mDlg.setMax(100);
            mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDlg.setMessage("파일을 다운로드 중입니다..");
            mDlg.setTitle("다운로드");
            mDlg.setCanceledOnTouchOutside(false);
            mDlg.setCancelable(false);// 뒤로가기 버튼 막기
            mDlg.setButton(ProgressDialog.BUTTON_NEGATIVE, "취소",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel(true) makes isCancelled true, which ends the read loop with
                            // code 5; a cancelled task gets onCancelled instead of onPostExecute.
                            getPintask.cancel(true);
                            mDlg.dismiss();

                        }
                    });

            mDlg.show();
            // Created here so that it is tied to the UI thread.
            mHandler = new Handler();

            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled();

            // Only code 5 shows a toast; a cancel that ends with any other code shows nothing.
            switch (result) {
                case 5:
                    Toast.makeText(getApplicationContext(), "다운로드를 취소하셨습니다.", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }// end switch
        }// end on cancel

        @Override
        protected void onPostExecute(Integer result) {

            // Any code other than 0 closes the progress dialog before its own dialog or toast
            // appears.
            if (result != 0) {// 정상적인 종료가 아니면
                mDlg.dismiss();
                mHandler.removeMessages(0);
            }

            switch (result) {
                case 0:

                    // The tree path finishes through myHandler's ten-second step, while the direct
                    // path closes at once.
                    if (!isKitkat) {

                        myHandler.sendEmptyMessageDelayed(DOWNLOAD_TEXT, 0);

                    } else {

                        mDlg.dismiss();

                        showDCDialog(isPinFile);
                        mHandler.removeMessages(0);

                    }

                    break;
                case 1:     // myfilesize<0
                    showErrorDialog();
                    break;
                case 2:
                    showErrorDialog();
                    break;
                case 3:
                    showErrorDialog();
                    break;
                case 4:     // alert용량 부족
                    alertStorage(totalFileSize);
                    break;
                case 10:

                    Log.e("글로브 핀파일임", "글로브핀파일입니다.");
                    // globeDialog를 보여줄지 확인
                    boolean timeResult = checkAlertTime(1);
                    // checkAlertTime(1) returning true skips the globe dialog and goes straight to
                    // downloadGlobe.
                    if (!timeResult) {
                        showGlobeDialog();
                    } else {

                        downloadGlobe(globeFile);
                    }

                    break;
                case 20:

                    // 이어받기 확인
                    showDownloadDialog(0);
                    break;
                case 97:
                    showErrorDialog();
                    Log.e("97소켓에러", "응답에러!");
                    break;
                case 98:
                    showErrorDialog();
                    Log.e("98소켓에러", "응답에러!");
                    break;
                case 99:
                    showErrorDialog();
                    Log.e("99소켓에러", "응답에러!");
                    break;
                case 100:
                    showErrorDialog();

                    Toast.makeText(getApplicationContext(), "인터넷이끊겨서 응답하지않습니다.100", Toast.LENGTH_LONG).show();
                    Log.e("100소켓에러", "응답에러!");
                    break;
                case 700:
                    // From now on complete files are skipped; dialog 1 appears only if links
                    // remain, and its OK reruns over the current list.
                    down700 = true;

                    Log.e("이미 존재하는 파일입니다", "1030이미 존재하는 파일입니다~");
                    Toast.makeText(getApplicationContext(), "이미 존재하는 파일입니다.", Toast.LENGTH_SHORT)
                            .show();

                    if (linkList.size() > 0) {
                        showDownloadDialog(1);
                    }


                    break;


                default:
                    break;
            }

        }

    }

    /**
     * Sets takeOver so the first partial file resumes without asking; first stays false, so the
     * size pass is skipped and the earlier totalFileSize and emptyStorage are reused.
     */
    public void reStartTask() {

        takeOver = true;
        getPintask = new getPin(this);
        getPintask.execute(linkList);

    }

}
