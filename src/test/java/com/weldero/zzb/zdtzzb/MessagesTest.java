/*
 * Drives the message screens end to end under Robolectric. Each test signs accounts in through
 * Standin, starts a screen from an Intent built the way its caller builds it, taps rows and
 * buttons while running the main looper, then checks both the screen and the rows in
 * standin.Store. A child screen is started by hand from the intent its parent fired, and back()
 * then feeds the child's result to the parent, so a test must start, act, then call back in that
 * order. The static helpers keep no state and are shared with ReportsAndApprovalsTest, while the
 * instance fields hold a company and three accounts made anew before each test.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Accounts;
import standin.Store;

/**
 * Notices, to-dos, feedback, reports to superiors, scripts and training documents, against
 * the server stand-in. Screens are started with the extras their callers put (the role menus'
 * 上级通知 / 待办消息 put form, zhuyi).
 */
public class MessagesTest extends StandinTest {
    /**
     * Joined with a bare screen name in intent(); start() later strips everything through the last
     * dot to recover that bare name.
     */
    static final String PKG = "com.weldero.zzb.zdtzzb.";
    /**
     * Company code and the accounts made with role letters "A", "G" and "Y", all replaced by
     * company() before every test.
     */
    String code, a, g, y;

    /**
     * Runs before each test, so every test starts with a fresh company and three signed-in
     * accounts; tests call signIn again before acting as a particular user.
     */
    @Before
    public void company() {
        code = Standin.company(0);
        a = Standin.account(code, "A");
        g = Standin.account(code, "G");
        y = Standin.account(code, "Y");
        // everyone has a live session (the menus' badge counts are asked by user name of one logged in)
        for (String u : new String[]{a, y, g}) Standin.signIn(u);
    }

    // ---------------------------------------------------------------- helpers (ReportsAndApprovalsTest uses them too)

    static Class<? extends Activity> screen(String name) {
        // Delegates to RoleMenusTest so both tests turn screen names into Activity classes the
        // same way.
        return RoleMenusTest.screen(name);
    }

    /** An intent for the screen name, as its caller builds it (add extras with putExtra). */
    static Intent intent(String name) {
        // Called only to resolve the name; the returned class is discarded.
        screen(name);
        // Full component name, e.g. "ListView_GSTZ_Activity" becomes
        // "com.weldero.zzb.zdtzzb.ListView_GSTZ_Activity".
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), PKG + name);
    }

    static ActivityController<? extends Activity> start(Intent i) {
        // Clears the application's queue of next-started activities so intents left by earlier
        // screens are not still queued when this screen starts its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // getShortClassName gives ".ListView_GSTZ_Activity" for a component in the app package;
        // the greedy ".*\\." removes everything through the last dot, leaving the bare name
        // screen() expects.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen(i.getComponent().getShortClassName()
                .replaceFirst(".*\\.", "")), i).setup();
        // Runs work posted during setup, such as list loading or an alert, before the caller
        // checks anything.
        idle();
        return c;
    }

    static void idle() {
        // Runs every task now queued on the main looper, so clicks and posted UI updates take
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.ListView01);
    }

    static int rows(Activity a) {
        ListView l = list(a);
        // Returns -1 for a screen with no list or no adapter yet, which keeps it apart from an
        // empty list; waitRows(a, 0) therefore only succeeds once an adapter is set.
        return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /** Waits until the screen's list holds n rows. */
    static void waitRows(Activity a, int n) {
        // Polls because rows can arrive after start returns; the timeout label reads e.g. "1
        // rows".
        Standin.waitFor(n + " rows", () -> rows(a) == n);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(Activity a, int i) {
        // Unchecked cast: these screens' adapters hold Map rows keyed by names such as ItemTitle
        // and ItemText_fkxx.
        return (Map<String, Object>) list(a).getAdapter().getItem(i);
    }

    static void clickRow(Activity a, int i) {
        ListView l = list(a);
        // Builds a fresh row view and passes both position and id as i, the way a real tap would,
        // then idles so the activity or dialog the click opens exists.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        idle();
    }

    static void click(Activity a, int id) {
        // performClick runs the listener right away; idle() then lets the work it posted finish.
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Only sets the text and does not idle the looper, unlike click.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest alert's message ("" when none). */
    static String alert() {
        // Looks at the most recent AlertDialog; a missing message view or null text also yields
        // "", so callers can use contains() without null checks.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null) return "";
        TextView t = d.findViewById(android.R.id.message);
        return t == null || t.getText() == null ? "" : t.getText().toString();
    }

    static void waitAlert(String part) {
        // Waits through Standin.anyAlert with a predicate on the shown text, rather than reading
        // only the latest dialog as alert() does.
        Standin.waitFor("an alert with " + part, () -> Standin.anyAlert(shown -> shown.contains(part)));
    }

    static Button button(AlertDialog d, String text) {
        // Tries the positive, negative and neutral buttons in that order and returns the first
        // whose label equals text exactly.
        for (int w : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = d.getButton(w);
            if (b != null && text.contentEquals(b.getText())) return b;
        }
        // Fails the test and names the label that matched no button.
        throw new AssertionError("no button " + text);
    }

    /** Presses the button of that text in the latest dialog. */
    static void press(String text) {
        // Always targets the latest dialog, so a test must press before anything else opens
        // another one.
        button(ShadowAlertDialog.getLatestAlertDialog(), text).performClick();
        idle();
    }

    /** Waits until the child screen finished and hands its result to the screen that started it with request. */
    static Intent back(ActivityController<? extends Activity> child, Activity parent, Intent request) {
        // Waits for the child to call finish(); reading the result any earlier would give an unset
        // result.
        Standin.waitFor(child.get().getClass().getSimpleName() + " to finish", () -> child.get().isFinishing());
        Intent r = shadowOf(child.get()).getResultIntent();
        // Delivers the child's result to the parent's onActivityResult for request; the parent
        // must have started request with startActivityForResult so the request code can be
        // matched.
        shadowOf(parent).receiveResult(request, shadowOf(child.get()).getResultCode(), r);
        idle();
        // Returned so tests can inspect what the child sent back.
        return r;
    }

    /** The stand-in's answer to an operation asked as user (his live session). */
    static String ask(String user, String page, String body) {
        // Reads the user's current session id from the SESSION table, so signIn must already have
        // been called for user.
        String ms = Store.find("SESSION", "NAME", user).get("MSESSION");
        return Standin.post(page, body + "&Msession=" + ms);
    }

    static String badges(String user) {
        // Asks the badge endpoint directly; callers match substrings such as "&GSTZ=1&", where the
        // surrounding & stop a count of 1 from matching 10.
        return Standin.post("/zdt/zzb_check_msg.jsp?CZ=GET_GSTZ_COUNT&user_name=" + user + "&imei=1&DateTime=x", "");
    }

    Map<String, String> todo(String title) {
        return Store.where("TODO", r -> title.equals(r.get("TITLE"))).get(0);
    }

    /** g arranges a to-do for y through the stand-in (as add_dbsy_Activity sends it). */
    void arrange(String title) {
        // g signs in first because ask() needs g's live session.
        Standin.signIn(g);
        // Sends the fields as the add screen sends them, and the reply must be exactly "ok:".
        assertEquals("ok:", ask(g, "/zdt/zzb_daibanshiyi.jsp", "&CZ=ADD_DBSY_X&JSR_NAME=" + y + "&FSFW=0&TITLE=" + title
                + "&MSG=今天下班前把报表发给我&FKBZ=1"));
    }

    // ---------------------------------------------------------------- notices

    @Test
    public void readingANoticeMarksItReadAndTheBadgeCountsDown() {
        Standin.signIn(g);
        // Posts a notice as g; the reply only needs to begin with "ok:".
        assertTrue(ask(g, "/zdt/zzb_daibanshiyi.jsp", "&CZ=GSTZ_ADD&TITLE=周五例会&MSG=周五下午三点开会。\n带上本周数据。&XFFW=1")
                .startsWith("ok:"));
        // y's notice badge is 1 before y opens anything.
        assertTrue(badges(y), badges(y).contains("&GSTZ=1&"));

        Standin.signIn(y);
        // form is the extra the role menu puts.
        Activity list = start(intent("ListView_GSTZ_Activity").putExtra("form", "上级通知")).get();
        waitRows(list, 1);
        assertEquals("周五例会", row(list, 0).get("ItemTitle"));
        assertEquals("未读", row(list, 0).get("ItemText_fkxx"));
        clickRow(list, 0);
        // Tapping the row must start the viewer with CZ=GSTZ_VIEW; training documents open the
        // same viewer with PXZL_VIEW.
        Intent open = Standin.started("pxzl_View_Activity");
        assertEquals("GSTZ_VIEW", open.getStringExtra("CZ"));
        ActivityController<? extends Activity> view = start(open);
        Standin.waitFor("the notice", () -> text(view.get(), R.id.pxzl_title).equals("周五例会"));
        // The part of the message after the newline is shown prefixed with "●".
        assertTrue(text(view.get(), R.id.pxzl_msg), text(view.get(), R.id.pxzl_msg).contains("●带上本周数据。"));
        click(view.get(), R.id.btnOk);
        // The read mark is checked only after back() has delivered the viewer's result to the
        // list.
        back(view, list, open);

        assertNotEquals("未读", row(list, 0).get("ItemText_fkxx"));
        // A filled YUEDU_RQ in NOTICETO records the read, and the badge then drops to 0.
        assertFalse(Store.find("NOTICETO", "NAME", y).get("YUEDU_RQ").isEmpty());
        assertTrue(badges(y), badges(y).contains("&GSTZ=0&"));
    }

    @Test
    public void anEmptyNoticeListExplainsHowLeadersSendNotices() {
        Standin.signIn(y);
        Activity list = start(intent("ListView_GSTZ_Activity").putExtra("form", "上级通知")).get();
        // waitAlert rather than alert(), because the alert can appear after start returns.
        waitAlert("没有通知消息。");
        assertTrue(alert().contains("上级通知是上级领导发送的。领导发送方法"));
        // 0, not -1: the screen still sets an adapter when no notices arrive.
        assertEquals(0, rows(list));
    }

    // ---------------------------------------------------------------- to-dos

    @Test
    public void aToDoArrangedByAManagerIsAnsweredAndTheSenderSeesTheAnswer() {
        Standin.signIn(g);
        ActivityController<? extends Activity> add = start(intent("add_dbsy_Activity"));
        // The recipient button starts the picker, whose single row is chosen and confirmed with
        // "就选此人" before back() returns the choice.
        click(add.get(), R.id.jsr);
        Intent pick = Standin.started("ListView_wdxj_send_dbsy_Activity");
        ActivityController<? extends Activity> who = start(pick);
        waitRows(who.get(), 1);
        clickRow(who.get(), 0);
        press("就选此人");
        back(who, add.get(), pick);
        // The button's label then begins with "发给：".
        assertTrue(((Button) add.get().findViewById(R.id.jsr)).getText().toString().startsWith("发给："));
        type(add.get(), R.id.dbsy_title, "整理客户资料");
        type(add.get(), R.id.dbsy_msg, "把本月新客户的资料整理好");
        click(add.get(), R.id.btnOk);
        Standin.waitFor("the to-do sent", () -> add.get().isFinishing());
        Map<String, String> t = todo("整理客户资料");
        assertEquals(y, t.get("YWY_NAME"));
        assertTrue(badges(y), badges(y).contains("&DBSY=1&"));

        Standin.signIn(y);
        Activity list = start(intent("ListView_dbsy_Activity").putExtra("zhuyi", "说明").putExtra("form", "待办消息")).get();
        waitRows(list, 1);
        // List titles carry a "1 - " number before the to-do title.
        assertEquals("1 - 整理客户资料", row(list, 0).get("ItemTitle"));
        clickRow(list, 0);
        Intent open = Standin.started("dbsy_View_Activity");
        ActivityController<? extends Activity> view = start(open);
        Standin.waitFor("the to-do", () -> text(view.get(), R.id.pxzl_title).equals("整理客户资料"));
        // The answer contains an ASCII & so the test can follow it through the request: FKMSG
        // stores it unchanged, while g's list shows it as ＆.
        type(view.get(), R.id.fkmsg, "已整理好&放在共享盘");
        click(view.get(), R.id.btnOk);
        back(view, list, open);
        assertEquals("已整理好&放在共享盘", t.get("FKMSG"));
        // An answered to-do leaves y's list, which reloads to zero rows.
        waitRows(list, 0);

        Standin.signIn(g);
        // g's FKXX badge counts the new answer.
        assertTrue(badges(g), badges(g).contains("&FKXX=1&"));
        Activity answers = start(intent("ListView_rwjc_Activity").putExtra("form", "查看反馈")).get();
        waitRows(answers, 1);
        assertTrue(String.valueOf(row(answers, 0).get("ItemText_fkxx")),
                String.valueOf(row(answers, 0).get("ItemText_fkxx")).endsWith("：已整理好＆放在共享盘")); // the wire carries & as ＆
    }

    @Test
    public void feedbackSentBackIsOpenAgainAndFeedbackClosedLeavesTheLists() {
        arrange("补交发票");
        Standin.signIn(y);
        // y answers straight through the endpoint, with XH taken from the stored row and FKMSG in
        // the body.
        assertEquals("ok:", ask(y, "/zdt/zzb_daibanshiyi.jsp?CZ=DBSY_CLJG&send_xtgly=0&XH=" + todo("补交发票").get("XH"), "FKMSG=已交"));

        Standin.signIn(g);
        Activity answers = start(intent("ListView_rwjc_Activity").putExtra("form", "查看反馈")).get();
        waitRows(answers, 1);
        clickRow(answers, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shuru_msg)).setText("还差两张");
        // "发回" sends the typed opinion back: the row leaves g's list, WCRQ is cleared, MSG gains
        // "发回意见：" with the opinion, and y's DBSY badge is 1 again.
        press("发回");
        Standin.waitFor("sent back", () -> rows(answers) == 0);
        assertEquals("成功驳回", ShadowToast.getTextOfLatestToast());
        Map<String, String> t = todo("补交发票");
        assertEquals("", t.get("WCRQ"));
        assertTrue(t.get("MSG"), t.get("MSG").contains("发回意见：还差两张"));
        assertTrue(badges(y), badges(y).contains("&DBSY=1&"));

        Standin.signIn(y);
        // y answers a second time, so the to-do reappears in g's feedback list.
        assertEquals("ok:", ask(y, "/zdt/zzb_daibanshiyi.jsp?CZ=DBSY_CLJG&send_xtgly=0&XH=" + t.get("XH"), "FKMSG=都交齐了"));
        Standin.signIn(g);
        Activity again = start(intent("ListView_rwjc_Activity").putExtra("form", "查看反馈")).get();
        waitRows(again, 1);
        clickRow(again, 0);
        // "结案" closes it: the row leaves the list, ZT becomes "3" and both badges drop to 0.
        press("结案");
        Standin.waitFor("closed", () -> rows(again) == 0);
        assertEquals("3", t.get("ZT"));
        assertTrue(badges(g), badges(g).contains("&FKXX=0&"));
        assertTrue(badges(y), badges(y).contains("&DBSY=0&"));
    }

    @Test
    public void anErrorReplyIsShownAsTheCodeShowsItAndNothingIsMarkedDone() {
        arrange("盘点库存");
        Standin.signIn(y);
        Activity list = start(intent("ListView_dbsy_Activity").putExtra("zhuyi", "说明").putExtra("form", "待办消息")).get();
        waitRows(list, 1);
        clickRow(list, 0);
        ActivityController<? extends Activity> view = start(Standin.started("dbsy_View_Activity"));
        Standin.waitFor("the to-do", () -> text(view.get(), R.id.pxzl_title).equals("盘点库存"));
        // the same account logs in on another phone: this phone's session is over
        Standin.post("/zdt/m_phone_login.jsp", "&user_name=" + y + "&user_password=" + Standin.PASSWORD + "&imei=other");
        type(view.get(), R.id.fkmsg, "盘点完了");
        click(view.get(), R.id.btnOk);
        // The alert shows the Accounts.NO_SESSION text as it came; the viewer stays open and WCRQ
        // stays empty.
        waitAlert(Accounts.NO_SESSION);
        assertFalse(view.get().isFinishing());
        assertEquals("", todo("盘点库存").get("WCRQ"));
    }

    // ---------------------------------------------------------------- reports to superiors

    @Test
    public void aReportToTheSuperiorBecomesHisToDo() {
        Standin.signIn(y);
        ActivityController<? extends Activity> hub = start(intent("sub_menu_rbgl_Grid_Activity").putExtra("form", "工作日报"));
        // Taps the "信息汇报" tile on the hub, which must start zdt_xxhb_Activity with form "信息汇报".
        ReportsAndApprovalsTest.tile(hub.get(), "信息汇报");
        ActivityController<? extends Activity> report = start(Standin.started("zdt_xxhb_Activity"));
        assertEquals("信息汇报", report.get().getIntent().getStringExtra("form"));
        type(report.get(), R.id.zhuti, "竞品降价");
        type(report.get(), R.id.fknr, "东区竞品本周降价一成");
        click(report.get(), R.id.btnOk);
        Standin.waitFor("the report sent", () -> report.get().isFinishing());
        Map<String, String> t = todo("竞品降价");
        assertEquals(g, t.get("YWY_NAME"));
        assertEquals(y, t.get("AP_NAME"));
        assertTrue(badges(g), badges(g).contains("&DBSY=1&"));
    }

    // ---------------------------------------------------------------- scripts and training documents (unreached screens)

    @Test
    public void trainingDocumentsAreListedAndRead() {
        Standin.signIn(y);
        Activity list = start(intent("ListView_pxzl_Activity").putExtra("form", "培训资料")).get();
        // Exactly two documents are listed although the test adds none; row 0 is "新员工入职须知".
        waitRows(list, 2);
        clickRow(list, 0);
        Intent open = Standin.started("pxzl_View_Activity");
        assertEquals("PXZL_VIEW", open.getStringExtra("CZ"));
        ActivityController<? extends Activity> view = start(open);
        Standin.waitFor("the document", () -> text(view.get(), R.id.pxzl_title).equals("新员工入职须知"));
        assertTrue(text(view.get(), R.id.pxzl_msg).contains("●每天下班前提交工作日报。"));
    }

    @Test
    public void aSalesScriptAddedIsListedForTheCompany() {
        Standin.signIn(g);
        Activity list = start(intent("ListView_hsgl_Activity").putExtra("form", "话术管理")).get();
        // system_wo_button opens the add dialog, whose two fields are filled before "确定" is
        // pressed.
        click(list, R.id.system_wo_button);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.huashu_title)).setText("开场白");
        ((EditText) d.findViewById(R.id.huashu_msg)).setText("您好，我是来给您送新品样品的。");
        press("确定");
        waitRows(list, 1);
        assertEquals(g, Store.find("SCRIPT", "TITLE", "开场白").get("YWY_NAME"));
        Standin.signIn(y);
        // y, in the same company, sees g's script in the list reply.
        assertTrue(ask(y, "/zdt/zzb_daibanshiyi.jsp", "&CZ=HUASHU_LIST").contains("&TITLE=开场白&"));
    }

    @Test
    public void aSelfReviewNoteWithAHyphenKeepsItsTitleWhenEdited() {
        Standin.signIn(y);
        Activity list = start(intent("ListView_zwzj_Activity").putExtra("form", "自我总结")).get();
        click(list, R.id.system_wo_button);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.huashu_title)).setText("周总结-第1周");
        ((EditText) d.findViewById(R.id.huashu_msg)).setText("拜访了5家客户。");
        press("确定");
        waitRows(list, 1);
        // Tapping the row reopens the dialog with its fields filled in; the title must keep the
        // part after the hyphen, both as shown and after saving again.
        clickRow(list, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("周总结-第1周", ((EditText) edit.findViewById(R.id.huashu_title)).getText().toString());
        press("确定");
        assertEquals("周总结-第1周", Store.find("NOTE", "YWY_NAME", y).get("TITLE"));
    }
}
