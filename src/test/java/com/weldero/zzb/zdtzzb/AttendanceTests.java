package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Store;

/** What the attendance tests share: a company, its people, the 考勤管理 hub and the lists. */
public abstract class AttendanceTests extends StandinTest {
    /** The company's attendance results as it sets them on the web: code, name, start, end, points, work length, gap. */
    static final String KQJG = "00,正常,510,1050,0,0,0,^01,迟到,0,1050,0,0,0,^02,早退,510,0,0,0,0,^03,旷工,0,0,0,0,0,^E,请假,0,0,0,0,0,^";
    final android.app.Application app = RuntimeEnvironment.getApplication();
    String code, admin, boss, worker;

    /** A company with its administrator, a manager and a worker under him; KQJG as the company set it. */
    void company() {
        code = Standin.company(0);
        admin = Standin.account(code, "A");
        boss = Standin.account(code, "G");
        worker = Standin.account(code, "Y");
        Store.find("COMPANY", "CODE", code).put("KQJG", KQJG);
    }

    /** The stand-in session of a person: the app's own when he is the one signed in, else a login as the app logs in. */
    String session(String name) {
        android.content.SharedPreferences p = app.getSharedPreferences("SETTING_PREF", Context.MODE_MULTI_PROCESS);
        if (name.equals(p.getString("user_name", ""))) return p.getString("Msession", "");
        String r = Standin.post("/zdt/m_phone_login.jsp", "&user_name=" + name + "&user_password=" + Standin.PASSWORD);
        return r.split("&Msession=")[1].split("&")[0];
    }

    /** Sends an operation as that person, as his phone would. */
    String as(String name, String page, String body) {
        return Standin.post(page, body + "&Msession=" + session(name));
    }

    /** A check-in of that person at a time of today (the stand-in keeps the time of day it gets it). */
    Map<String, String> checkIn(String name, String type, String hhmm) {
        String r = as(name, "/zdt/zzb_ml4.jsp", "&CZ=QIANDAO_PIC&TYPE=" + type + "&PIC_NAME=&BEIZHU=&DZ=公司&la=30123456&lo=120654321&jl_kh=0&kh_code=");
        assertEquals("ok:", r.substring(0, 3));
        Map<String, String> c = Store.rows("CHECKIN").get(Store.rows("CHECKIN").size() - 1);
        c.put("TIME", hhmm);
        return c;
    }

    static String today() {
        return Store.today();
    }

    /** Opens the 考勤管理 hub as the role menus do, taps the item and returns the intent it started. */
    Intent hubItem(String item) {
        Intent h = new Intent(app, sub_menu_kqgl_Grid_Activity.class).putExtra("zhuyi", "说明").putExtra("form", "考勤管理");
        sub_menu_kqgl_Grid_Activity hub = Robolectric.buildActivity(sub_menu_kqgl_Grid_Activity.class, h).setup().get();
        AdapterView<?> g = hub.findViewById(R.id.GridView01);
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (item.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("ItemText"))) {
                g.performItemClick(null, i, i);
                Intent next = shadowOf(hub).getNextStartedActivity();
                assertNotNull(item, next);
                return next;
            }
        fail("no item " + item);
        return null;
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The intent a screen started last (for a result or not). */
    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started by " + a.getLocalClassName(), i);
        return i;
    }

    /** Waits for a list of the screen to hold n rows. */
    static ListView rows(Activity a, int n) {
        ListView l = a.findViewById(R.id.ListView01);
        Standin.waitFor(n + " rows of " + a.getLocalClassName(), () -> l.getAdapter() != null && l.getAdapter().getCount() == n);
        return l;
    }

    /** The text views of row pos of a list, joined. */
    static String rowText(ListView l, int pos) {
        return texts(l.getAdapter().getView(pos, null, l));
    }

    static String texts(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Waits for an alert (a dialog with a message) and returns its message. */
    static String alert() {
        Standin.waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Presses a button of the latest alert. */
    static void press(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void pressOk() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
