/*
 * Tests MainActivity started through the manifest's launcher intent, with a loopback listener as
 * the server. setUp starts a thread that only counts incoming connections and saves that
 * listener's address in ZDT_SERVER_sp. The tests check the remembered user name, the privacy
 * dialog, and the length rule that refuses input before any request goes out. ShadowDialog's
 * shown-dialog list keeps every dialog shown during the test, so privacyDialogs counts across all
 * launches within a single test.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The login screen, started as the launcher: its fields, the privacy dialog and the length rule. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;
    private ServerSocket server;
    /**
     * The accept thread increments this counter and the test thread reads it, hence an atomic
     * counter.
     */
    private final AtomicInteger connections = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a listener standing for the company server: it only counts what reaches it
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                // try-with-resources closes each accepted socket at once, so only the connection
                // itself is counted.
                try (Socket s = server.accept()) {
                    connections.incrementAndGet();
                } catch (Exception e) {
                    // Closing the listener in tearDown makes accept throw, which ends the thread
                    // here.
                    return;
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        // the network set-up of today is saved (as getIP saves it), so the screen asks for none
        app.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_PRIVATE).edit()
                .putString("ZDT_SERVER", "localhost:" + server.getLocalPort())
                .putString("date", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The activity the launcher starts, as the manifest declares it. */
    private ActivityController<MainActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest declares a launcher", launch);
        // Checking the launcher's component ties the tests to the manifest rather than to the
        // class alone.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static int privacyDialogs() {
        // Only CustomDialogs with the privacy title are counted, so the length-rule dialog, also a
        // CustomDialog, is left out.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof CustomDialog && "用户协议 与 隐私政策".equals(
                    ((TextView) d.findViewById(R.id.dialog_title)).getText().toString()))
                n++;
        return n;
    }

    @Test
    public void launcherShowsTheLoginScreenWithTheSavedUserName() {
        // a user who logged in before (loginx saves the name in both places)
        app.getSharedPreferences("SETTING_PREF", Context.MODE_PRIVATE).edit().putString("user_name", "zhang01").commit();
        app.getSharedPreferences("login_cb_savepwd_PREF", Context.MODE_PRIVATE).edit().putString("user_name", "zhang01").commit();
        app.getSharedPreferences("yinsi_PREF", Context.MODE_PRIVATE).edit().putBoolean("yinsi_flag", true).commit();

        Activity a = launch().get();

        assertEquals("zhang01", ((EditText) a.findViewById(R.id.login_edit_account)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.login_edit_pwd)).getText().toString());
        assertEquals("登录", ((Button) a.findViewById(R.id.login_btn_login)).getText().toString());
        assertEquals("注册", ((Button) a.findViewById(R.id.zhuce_btn_login)).getText().toString());
        assertEquals("忘记密码", ((Button) a.findViewById(R.id.get_psw)).getText().toString());
        assertFalse(((CheckBox) a.findViewById(R.id.login_cb_savepwd)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.yinsi_check)).isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.pb).getVisibility());
        // the setting names the server, and config works for the screens started from here
        assertEquals("localhost:" + server.getLocalPort(), config.ZDT_SERVER);
        // The screen sets config.context to itself.
        assertTrue(config.context == a);
        // a known user is not sent to the guide
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals(0, privacyDialogs());
    }

    @Test
    public void privacyDialogAppearsUntilTheBoxIsTicked() {
        Activity a = launch().get();
        // A first launch without the flag shows exactly one privacy dialog.
        assertEquals(1, privacyDialogs());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("同意", ((Button) d.findViewById(R.id.dialog_confirm_button)).getText().toString());
        d.findViewById(R.id.dialog_confirm_button).performClick();
        assertFalse(d.isShowing());

        // "agree" only closes it: the next start asks again while the box is not ticked
        Activity b = launch().get();
        // The count goes from 1 to 2, so the second launch showed the dialog again.
        assertEquals(2, privacyDialogs());
        ShadowDialog.getLatestDialog().dismiss();

        b.findViewById(R.id.yinsi_check).performClick();
        assertTrue(app.getSharedPreferences("yinsi_PREF", Context.MODE_PRIVATE).getBoolean("yinsi_flag", false));
        launch();
        // After the box is ticked, the third launch adds no dialog and the count stays at 2.
        assertEquals(2, privacyDialogs());
    }

    @Test
    public void fiveCharactersOrFewerAreRefusedAndNothingIsSent() throws Exception {
        app.getSharedPreferences("yinsi_PREF", Context.MODE_PRIVATE).edit().putBoolean("yinsi_flag", true).commit();
        Activity a = launch().get();
        EditText user = a.findViewById(R.id.login_edit_account);
        EditText pwd = a.findViewById(R.id.login_edit_pwd);
        // Each pair has one field of exactly five characters: the account in the first, the
        // password in the second.
        String[][] tries = {{"abcde", "secret12"}, {"zhang01", "12345"}};
        for (String[] t : tries) {
            user.setText(t[0]);
            pwd.setText(t[1]);
            a.findViewById(R.id.login_btn_login).performClick();
            // Idling runs the work the click posted, so the dialog is showing before it is read.
            ShadowLooper.idleMainLooper();

            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof CustomDialog);
            assertTrue(d.isShowing());
            assertEquals("输入账号、密码", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
            assertTrue(((TextView) d.findViewById(R.id.text_message)).getText().toString().startsWith("请输入正确的账号和密码"));
            d.findViewById(R.id.dialog_confirm_button).performClick();
            // After the dialog is closed, the button is enabled and the progress bar hidden, ready
            // for the next try.
            assertTrue(a.findViewById(R.id.login_btn_login).isEnabled());
            assertEquals(View.GONE, a.findViewById(R.id.pb).getVisibility());
        }
        // The pause gives a stray connection time to reach the counting thread before the zero
        // check.
        Thread.sleep(300);
        assertEquals("no request reached the server", 0, connections.get());
    }
}
