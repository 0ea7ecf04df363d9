package net.quavavo.pinManager2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.DocumentsStandIn;
import standin.ServerStandIn;

/** Plays the phone's part (battery, Wi-Fi, permissions) and starts the server stand-in for the tests. */
final class TestHost {
    private static ServerStandIn server;
    private static HttpsServer answering;

    private TestHost() {
    }

    /** The phone's state: a charged battery (sticky broadcast), Wi-Fi on and the app's permissions granted. */
    static Application playPhone(int batteryPercent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, batteryPercent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    static Application playPhone() {
        return playPhone(100);
    }

    /** Wi-Fi connected as the active network, or no active network. */
    static void playWifi(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The phone's storage provider behind the pickers' Uris (authority "standin.documents"). */
    static void playStorage() {
        ProviderInfo storage = new ProviderInfo();
        storage.authority = "standin.documents";
        storage.exported = true;
        storage.grantUriPermissions = true;
        storage.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        storage.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(DocumentsStandIn.class).create(storage);
    }

    /** A logged-in user on Wi-Fi with the storage provider, 1 GiB free and the servers up: where the download screens start. */
    static void playDownloads() throws Exception {
        playPhone().getSharedPreferences("autologin_spf", Context.MODE_PRIVATE).edit()
                .putString("autologin_key_email", "test@example.com").commit();
        playWifi(true);
        playStorage();
        ShadowFreeSpace.freeBytes = 1L << 30;
        startServer();
    }

    /** Starts the server stand-in on the data in stubs/server (or the given folder). */
    static void startServer(File dataDir) throws Exception {
        stopServer();
        server = new ServerStandIn(dataDir);
        server.start();
    }

    static void startServer() throws Exception {
        startServer(new File("stubs/server"));
    }

    static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (answering != null) {
            answering.stop(0);
            answering = null;
        }
    }

    /** In the stand-in's place: an HTTPS server on 127.0.0.1:443 that gives every request this status and body. */
    static void answer(int status, String body) throws Exception {
        stopServer();
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), pass), pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        answering = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        answering.setHttpsConfigurator(new HttpsConfigurator(ssl));
        answering.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        answering.start();
    }

    /** In the stand-in's place: a server on 127.0.0.1:443 that takes connections and says nothing, gone after the given time. */
    static void answerNothingFor(long millis) throws Exception {
        stopServer();
        ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                Thread.sleep(millis);
                silent.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }
}
