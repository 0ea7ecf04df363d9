/*
 * Startup screen that copies the bundled inapplist.sqlite asset into the app's databases folder,
 * replacing any earlier copy, and then hands off to MainActivity. The copy runs synchronously
 * inside onCreate, so MainActivity is started only after setDB returns, whether the copy succeeded
 * or failed.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IntroActivity extends Activity {

    private final static int START_SCAN = 1;
    private final static int FAILE_COPY = 2;
    Handler iHandler;
    private String ROOT_DIR;
    private Boolean COPY_SUCC = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // dataDir plus "/databases/" is the folder where Android's SQLite helpers look for
        // databases by default.
        ROOT_DIR = getApplicationInfo().dataDir + "/databases/";
        Log.e("rootdir", ROOT_DIR);
        setDB();

        // These version checks only log. The first one matches Marshmallow and every later level,
        // and each of the others matches one exact level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("1마시멜로 이상", "1마시멜로 이상");
        }
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            Log.e("2롤리팝", "2롤리팝");
        }
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Log.e("3킷캣", "3킷캣");
        }
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            Log.e("4젤리빈", "4젤리빈");
        }
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing here keeps the intro off the back stack, so pressing Back from MainActivity
        // does not return to it.
        finish();
    }

    public void setDB() {

        File root_folder = new File(ROOT_DIR);
        if(!root_folder.exists()) {
            root_folder.mkdirs();
        }

        AssetManager asmanager = getResources().getAssets();
        File outfile = new File(ROOT_DIR + "inapplist.sqlite");

        try {
            InputStream is = asmanager.open("inapplist.sqlite");
            BufferedInputStream bis = new BufferedInputStream(is);
            long l = is.available();

            // An existing file is deleted first, so each launch replaces the database with a fresh
            // copy of the asset.
            if(outfile.exists()) {
                outfile.delete();
                outfile.createNewFile();
            }

            outfile.createNewFile();
            FileOutputStream fos = new FileOutputStream(outfile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            int read = -1;
            byte[] buffer = new byte[1024];

            // read returns up to 1024 bytes, or -1 at the end of the stream. Writing only read
            // bytes means a final chunk of, say, 300 bytes is written as 300 bytes, not 1024.
            while((read = bis.read(buffer, 0, 1024)) != -1) {
                bos.write(buffer, 0, read);
            }

            bos.flush();
            bos.close();
            fos.close();
            bis.close();
            is.close();
            Log.e("dbcopy","close");
            // This is set only after every write and close above has completed without an
            // IOException.
            COPY_SUCC = true;

        } catch (IOException e) {
            e.printStackTrace();
            if (iHandler != null) {
                iHandler.sendEmptyMessage(FAILE_COPY);
            }
        }
    }
}
