package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {
    private static HttpsServer answering;

    @Before
    public void setUp() throws Exception {
        TestHost.playPhone();
        TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
        answer(0, null);
    }

    /** In the stand-in's place, a server that answers every request with this status and body (none for status 0). */
    private static void answer(int status, String body) {
        TestHost.stopServer();
        if (answering != null) {
            answering.stop(0);
            answering = null;
        }
        if (status == 0) {
            return;
        }
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            answering = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            answering.setHttpsConfigurator(new HttpsConfigurator(ssl));
            answering.createContext("/", ex -> {
                byte[] reply = body.getBytes(StandardCharsets.UTF_8);
                ex.getRequestBody().readAllBytes();
                ex.sendResponseHeaders(status, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            });
            answering.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static RegActivity register(String email, String pass, String name) {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.inforeg_email_edit)).setText(email);
        ((EditText) reg.findViewById(R.id.inforeg_pass_edit)).setText(pass);
        ((EditText) reg.findViewById(R.id.inforeg_name_edit)).setText(name);
        reg.findViewById(R.id.inforeg_submit_btn).performClick();
        return reg;
    }

    @Test
    public void newUserIsRegisteredAndCanLogIn() {
        RegActivity reg = register("new@example.com", "newpass1", "Park Jisu");
        TestHost.waitUntil(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit)).setText("new@example.com");
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("newpass1");
        login.findViewById(R.id.login_login_btn).performClick();
        TestHost.waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Park Jisu", shadowOf(login).getResultIntent().getStringExtra("user_name"));
    }

    @Test
    public void anEmailAlreadyRegisteredShowsTheFailureToastAndStays() {
        RegActivity reg = register("test@example.com", "other", "Someone");
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(reg.isFinishing());
    }

    @Test
    public void anErrorPageAFailedStatusOrNoServerShowsTheFailureToastAndStays() {
        answer(200, "<html>Service unavailable</html>");
        RegActivity reg = register("new@example.com", "newpass1", "Park Jisu");
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 1);

        answer(500, "{\"error\":\"false\"}");
        reg.findViewById(R.id.inforeg_submit_btn).performClick();
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 2);

        answer(0, null);
        reg.findViewById(R.id.inforeg_submit_btn).performClick();
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(reg.isFinishing());
    }
}
