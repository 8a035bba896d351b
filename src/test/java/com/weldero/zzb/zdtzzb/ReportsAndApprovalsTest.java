/*
 * Drives the daily-report and approval-form screens under Robolectric against the Standin server,
 * then checks the rows that land in Store tables such as REPORT, PICTURE, APPROVAL, APPANSWER and
 * HOTSPOTLOG. Before each test, company() makes a fresh company and three accounts. Helpers either
 * walk the screens (hub, tile, answerItem, waiting) or post straight to the server (answered,
 * submitted), so a test can reach a later step quickly. Each hand-off fetches the intent the
 * current screen launched with Standin.started, builds it with start, and returns with back. The
 * tests then compare stored fields with the adapter rows the screens show.
 */
package com.weldero.zzb.zdtzzb;

import static com.weldero.zzb.zdtzzb.MessagesTest.alert;
import static com.weldero.zzb.zdtzzb.MessagesTest.ask;
import static com.weldero.zzb.zdtzzb.MessagesTest.back;
import static com.weldero.zzb.zdtzzb.MessagesTest.click;
import static com.weldero.zzb.zdtzzb.MessagesTest.clickRow;
import static com.weldero.zzb.zdtzzb.MessagesTest.idle;
import static com.weldero.zzb.zdtzzb.MessagesTest.intent;
import static com.weldero.zzb.zdtzzb.MessagesTest.press;
import static com.weldero.zzb.zdtzzb.MessagesTest.row;
import static com.weldero.zzb.zdtzzb.MessagesTest.rows;
import static com.weldero.zzb.zdtzzb.MessagesTest.start;
import static com.weldero.zzb.zdtzzb.MessagesTest.text;
import static com.weldero.zzb.zdtzzb.MessagesTest.type;
import static com.weldero.zzb.zdtzzb.MessagesTest.waitAlert;
import static com.weldero.zzb.zdtzzb.MessagesTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;


import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import standin.Store;

/**
 * The daily report (工作日报) and approval forms (审批单), against the server stand-in, from
 * the 工作日报 hub (sub_menu_rbgl_Grid_Activity) that the role menus start with form=工作日报. The report
 * and the forms are the stand-in's seeds (reports.seed, approvals.seed).
 */
public class ReportsAndApprovalsTest extends StandinTest {
    /**
     * code is the company made before each test; a, g and y are accounts of that company created
     * with the role letters A, G and Y, and are made again for every test.
     */
    String code, a, g, y;

    @Before
    public void company() throws Exception {
        // Every test starts from a new company, so Store tables such as REPORT and APPROVAL hold
        // only what that test creates. This is what lets answer() and form() take the first
        // matching row.
        code = Standin.company(0);
        a = Standin.account(code, "A");
        g = Standin.account(code, "G");
        y = Standin.account(code, "Y");
    }

    /** Clicks the tile of that text in a grid menu. */
    @SuppressWarnings("unchecked")
    static void tile(Activity hub, String text) {
        // Tiles are matched on the adapter item's ItemText rather than on position, because menus
        // differ in tile order.
        GridView grid = hub.findViewById(R.id.GridView01);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (text.equals(((Map<String, Object>) grid.getAdapter().getItem(i)).get("ItemText"))) {
                // The click is given the view the adapter builds for that position. idle() then
                // runs the click's handlers before returning, so the launched intent is ready for
                // Standin.started.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                idle();
                return;
            }
        // A missing tile fails the test with its text, instead of letting a later lookup of the
        // next screen fail with a less useful message.
        throw new AssertionError("no tile " + text);
    }

    /** The 工作日报 hub of user, as the role menus start it. */
    static Activity hub(String user) {
        // Signing in first makes the hub read that user's session. The form extra matches what the
        // role menus pass.
        Standin.signIn(user);
        return start(intent("sub_menu_rbgl_Grid_Activity").putExtra("form", "工作日报")).get();
    }

    static String today() {
        return Store.today();
    }

    Map<String, String> answer(String nxh) {
        // Only y's rows count, filtered by item number N_XH. A null result means y has no answer
        // for that item, so a get() on it fails the test.
        List<Map<String, String>> l = Store.where("REPORT", r -> y.equals(r.get("YWY_NAME")) && nxh.equals(r.get("N_XH")));
        return l.isEmpty() ? null : l.get(0);
    }

    /** y answers his report's item n_xh through the stand-in, as Edit_ywy_rb_Activity sends it. */
    void answered(String nxh, String tx, String msg) {
        Standin.signIn(y);
        // The values are joined into the query without encoding, so callers here pass text with no
        // & or =. The reply must be exactly "ok:".
        assertEquals("ok:", ask(y, "/zdt/zzb_ml.jsp", "&CZ=YWY_RB&PIC_NAME=&TX=" + tx + "&N_XH=" + nxh + "&Title=x&msg=" + msg));
    }

    static void waitToast(String t) {
        // Polls until Robolectric's ShadowToast has recorded a toast with exactly this text.
        Standin.waitFor("the toast " + t, () -> ShadowToast.showedToast(t));
    }

    // ---------------------------------------------------------------- the daily report

    @Test
    public void theDailyReportIsFilledInStepByStep() {
        // y reaches the report through the hub tile 提交日报. The report lists the four seeded items.
        Activity hub = hub(y);
        tile(hub, "提交日报");
        Activity report = start(Standin.started("ywy_rb_Activity")).get();
        waitRows(report, 4);

        // Row 0 is a choice item: its editor lays out one CheckBox per option, followed by an
        // EditText. Checking children 0 and 2 and typing into child 3 gives BDAAN "1^0^1^下午下雨^",
        // with one field per child (1 checked, 0 not, then the text) and each field ending in ^.
        clickRow(report, 0); // choice
        Intent edit = Standin.started("Edit_ywy_rb_Activity");
        ActivityController<? extends Activity> ed = start(edit);
        LinearLayout options = ed.get().findViewById(R.id.ll);
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        ((CheckBox) options.getChildAt(2)).setChecked(true);
        ((EditText) options.getChildAt(3)).setText("下午下雨");
        click(ed.get(), R.id.btnOk);
        back(ed, report, edit);
        assertEquals("1^0^1^下午下雨^", answer("1").get("BDAAN"));
        // The report row shows the checked options' labels joined by ；, not the raw ^ fields.
        assertEquals("拜访客户；收集竞品信息；", row(report, 0).get("DAAN"));

        clickRow(report, 1); // text
        edit = Standin.started("Edit_ywy_rb_Activity");
        ed = start(edit);
        type(ed.get(), R.id.msg, "新开两家店");
        click(ed.get(), R.id.btnOk);
        back(ed, report, edit);

        // The fill-in editor creates one EditText per [*n] slot, with view ids 0 and 1. "12" and
        // "3400" are stored as "12^3400^".
        clickRow(report, 2); // fill-in: 销量[*n]件，回款[*n]元
        edit = Standin.started("Edit_ywy_rb_Activity");
        ed = start(edit);
        ((EditText) ed.get().findViewById(0)).setText("12");
        ((EditText) ed.get().findViewById(1)).setText("3400");
        click(ed.get(), R.id.btnOk);
        back(ed, report, edit);

        assertEquals("新开两家店", answer("2").get("BDAAN"));
        assertEquals("12^3400^", answer("3").get("BDAAN"));
        assertEquals(today(), answer("3").get("RQ"));
        assertEquals("12^3400^", row(report, 2).get("DAAN"));

        // The second answer to row 1 contains &, = and +, which are also the query's own
        // separators. Asserting the whole string shows the editor sends it without it being cut or
        // altered.
        clickRow(report, 1); // an answer with the form's own marks is kept whole
        edit = Standin.started("Edit_ywy_rb_Activity");
        ed = start(edit);
        type(ed.get(), R.id.msg, "买二送一&包邮=满100元+赠品");
        click(ed.get(), R.id.btnOk);
        back(ed, report, edit);
        assertEquals("买二送一&包邮=满100元+赠品", answer("2").get("BDAAN"));
    }

    @Test
    public void aReportPhotoIsTakenUploadedAndNamedByTheAnswer() throws Exception {
        Standin.signIn(y);
        // This opens the report screen directly with form=提交日报 instead of going through the hub.
        Activity report = start(intent("ywy_rb_Activity").putExtra("form", "提交日报")).get();
        waitRows(report, 4);
        clickRow(report, 3); // 现场照片, photo required
        Intent edit = Standin.started("Edit_ywy_rb_Activity");
        ActivityController<? extends Activity> ed = start(edit);
        // Camera permission is granted before picOk, so the click goes straight to the capture
        // intent checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(ed.get(), R.id.picOk);
        ShadowActivity.IntentForResult capture = shadowOf(ed.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The test plays the camera. It writes an 800x600 green JPEG under
        // config.init_zzb_sd_card_filex(), using the file name the app's EXTRA_OUTPUT Uri ends in,
        // then delivers RESULT_OK for the capture.
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.GREEN);
        try (OutputStream o = new FileOutputStream(new File(config.init_zzb_sd_card_filex(), out.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(ed.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        press("立即上传");
        waitToast("正确上传");
        // The expected picture name is built from the editor's extras: "RB_" + user + "_4_" +
        // SERVER_DATE + ".jpg", where 4 is the N_XH of row 3. For a SERVER_DATE of d, that is
        // RB_<y>_4_d.jpg.
        String name = "RB_" + y + "_4_" + edit.getStringExtra("SERVER_DATE") + ".jpg";
        // Exactly one PICTURE row with that name must appear, so a second upload under the same
        // name would fail the wait.
        Standin.waitFor("the photo at the stand-in", () -> Store.where("PICTURE", r -> name.equals(r.get("PIC_NAME"))).size() == 1);
        type(ed.get(), R.id.msg, "东区门店陈列");
        click(ed.get(), R.id.btnOk);
        back(ed, report, edit);
        // The answer of item 4 records the uploaded name. The row icon changes to menu_pic_03 once
        // a photo is attached.
        assertEquals(name, answer("4").get("PIC_NAME"));
        assertEquals(R.drawable.menu_pic_03, row(report, 3).get("img"));
    }

    @Test
    public void answersTheReportsOwnChecksRefuseAreNotSent() {
        Standin.signIn(y);
        Activity report = start(intent("ywy_rb_Activity").putExtra("form", "提交日报")).get();
        waitRows(report, 4);
        // Both refusals happen in the editor: an empty fill-in gives 填写不正确, and a photo item with
        // no photo gives 必须有照片。.
        clickRow(report, 2); // fill-in with both fields empty
        ActivityController<? extends Activity> ed = start(Standin.started("Edit_ywy_rb_Activity"));
        click(ed.get(), R.id.btnOk);
        assertEquals("填写不正确", ShadowToast.getTextOfLatestToast());
        clickRow(report, 3); // photo required, none taken
        ActivityController<? extends Activity> ed2 = start(Standin.started("Edit_ywy_rb_Activity"));
        type(ed2.get(), R.id.msg, "忘了拍照");
        click(ed2.get(), R.id.btnOk);
        assertEquals("必须有照片。", ShadowToast.getTextOfLatestToast());
        // Neither editor finishes, and REPORT stays empty, which shows that nothing reached the
        // server.
        assertFalse(ed.get().isFinishing() || ed2.get().isFinishing());
        assertTrue(Store.rows("REPORT").isEmpty());

        // a score above the item's full marks (10) in the review
        answered("2", "1", "新开两家店");
        Standin.signIn(g);
        Activity view = start(intent("ywy_rb_view_Activity").putExtra("YWY_NAME", y).putExtra("name_s", "Y").putExtra("RQ", today())
                .putExtra("SP_FLAG", "1")).get();
        waitRows(view, 4);
        clickRow(view, 1);
        ActivityController<? extends Activity> sp = start(Standin.started("sp_ywy_rb_Activity"));
        type(sp.get(), R.id.ps_msg, "不错");
        // Item 2's full marks are 10, so 11 is refused with the range message. PS_FEN stays the
        // empty string it was stored with.
        type(sp.get(), R.id.JXPF, "11");
        click(sp.get(), R.id.btnOk);
        assertEquals("分数为 0-10 之间的整数", ShadowToast.getTextOfLatestToast());
        assertEquals("", answer("2").get("PS_FEN"));
    }

    @Test
    public void aManagerReviewsTheReportAndItsAuthorSeesTheScore() {
        // Items 2 and 3 are answered, so the staff row counts 2 submissions out of the 4 seeded
        // items.
        answered("2", "1", "新开两家店");
        answered("3", "2", "12^3400^");
        Activity hub = hub(g);
        tile(hub, "日报审批");
        // The date picker's default day is accepted with btnOk. The answers were stored under
        // today.
        ActivityController<? extends Activity> day = start(Standin.started("select_rq_rbd_Activity"));
        click(day.get(), R.id.btnOk);
        Activity staff = start(Standin.started("ListView_wdxj_rb_sp_Activity")).get();
        waitRows(staff, 1);
        assertEquals("提报数：2", row(staff, 0).get("TB_COUNT"));
        assertEquals("项目数：4", row(staff, 0).get("RB_COUNT"));
        clickRow(staff, 0);
        press("就选此人");
        Intent open = Standin.started("ywy_rb_view_Activity");
        // Choosing the person opens the report view in review mode, with SP_FLAG "1".
        assertEquals("1", open.getStringExtra("SP_FLAG"));
        Activity view = start(open).get();
        waitRows(view, 4);
        clickRow(view, 1);
        Intent spi = Standin.started("sp_ywy_rb_Activity");
        ActivityController<? extends Activity> sp = start(spi);
        type(sp.get(), R.id.ps_msg, "店名要写全");
        type(sp.get(), R.id.JXPF, "8");
        ((Spinner) sp.get().findViewById(R.id.GZJB)).setSelection(2);
        idle();
        click(sp.get(), R.id.btnOk);
        back(sp, view, spi);
        Map<String, String> a = answer("2");
        assertEquals("8", a.get("PS_FEN"));
        assertEquals("2", a.get("GZJB"));
        // The reviewer's account is recorded as PS_NAME on the scored answer.
        assertEquals(g, a.get("PS_NAME"));
        // The remark contains & and =, and must be stored unchanged as PS_MSG.
        clickRow(view, 2); // a remark with & = is kept whole
        Intent spi3 = Standin.started("sp_ywy_rb_Activity");
        ActivityController<? extends Activity> sp3 = start(spi3);
        type(sp3.get(), R.id.ps_msg, "写全&电话=123");
        type(sp3.get(), R.id.JXPF, "7");
        click(sp3.get(), R.id.btnOk);
        back(sp3, view, spi3);
        assertEquals("写全&电话=123", answer("3").get("PS_MSG"));

        Activity own = hub(y);
        tile(own, "我的日报");
        ActivityController<? extends Activity> myDay = start(Standin.started("select_rq_rbd_Activity"));
        click(myDay.get(), R.id.btnOk);
        Activity mine = start(Standin.started("ywy_rb_view_Activity")).get();
        waitRows(mine, 4);
        // In y's own view, the reviewed row's msg1 ends with the score ("得分:8"), and PS_MSG shows
        // the reviewer's remark.
        assertTrue(String.valueOf(row(mine, 1).get("msg1")), String.valueOf(row(mine, 1).get("msg1")).endsWith("得分:8"));
        assertEquals("店名要写全", row(mine, 1).get("PS_MSG"));
    }

    @Test
    public void aMarkedAnswerIsAHotTopicThatIsFollowedUp() {
        answered("2", "1", "客户投诉送货慢");
        Standin.signIn(g);
        // The review is posted directly with GZJB=3, keyed by the answer's XROWID. The 关注热点 list
        // is then expected to hold exactly that one topic.
        String xrow = answer("2").get("XROWID");
        assertEquals("ok:", ask(g, "/zdt/zzb_ml.jsp", "&CZ=YWY_RB_SP&XROWID=" + xrow + "&RQ=" + today() + "&YWY_NAME=" + y
                + "&KH_NAME=&KT_CODE=&N_XH=2&msg=要跟进&FEN=6&GZJB=3"));
        Activity hub = hub(g);
        tile(hub, "关注热点");
        ActivityController<? extends Activity> days = start(Standin.started("select_rq_gzrd_list_Activity"));
        click(days.get(), R.id.btnOk);
        Activity topics = start(Standin.started("ywy_rb_gzrd_list_Activity")).get();
        waitRows(topics, 1);
        clickRow(topics, 0);
        // The topic screen gets the answer's XROWID as ZZB_RB_XH, which is also the key of the
        // HOTSPOTLOG row checked below.
        Intent open = Standin.started("gzrd_ywy_rb_Activity");
        assertEquals(xrow, open.getStringExtra("ZZB_RB_XH"));
        ActivityController<? extends Activity> topic = start(open);
        type(topic.get(), R.id.gzrd_msg, "已和物流沟通，明天起加一趟车");
        click(topic.get(), R.id.btnOk);
        // The screen finishing is taken as the sign that the follow-up was sent.
        Standin.waitFor("the follow-up sent", () -> topic.get().isFinishing());
        assertEquals("已和物流沟通，明天起加一趟车", Store.find("HOTSPOTLOG", "ZZB_RB_XH", xrow).get("MSG"));

        // Reopening the same intent must load the stored follow-ups into gz_list.
        ActivityController<? extends Activity> again = start(open);
        Standin.waitFor("the follow-ups", () -> text(again.get(), R.id.gz_list).contains("已和物流沟通，明天起加一趟车"));
    }

    @Test
    public void anAnswerSentAgainFromMyReportKeepsItsItemTitleWhole() {
        // An extra item 1 is added whose TITLE contains +. The answer sent again from 我的日报 must
        // keep it: the stored Title ends with "-新品+老品".
        Store.add("RBITEM", "CODE", code, "N_XH", "1", "XH", "1", "TX", "1", "TITLE", "新品+老品", "YQ", "", "PIC_FLAG", "0",
                "ADAAN", "", "BTFS", "10");
        answered("1", "1", "进了两箱");
        Activity own = hub(y);
        tile(own, "我的日报");
        ActivityController<? extends Activity> myDay = start(Standin.started("select_rq_rbd_Activity"));
        click(myDay.get(), R.id.btnOk);
        Activity mine = start(Standin.started("ywy_rb_view_Activity")).get();
        waitRows(mine, 1);
        clickRow(mine, 0);
        Intent open = Standin.started("view_ywy_rb_Activity");
        ActivityController<? extends Activity> view = start(open);
        // btnOk on view_ywy_rb sends the answer again; back then returns to the list.
        click(view.get(), R.id.btnOk);
        back(view, mine, open);
        assertTrue(answer("1").get("Title"), answer("1").get("Title").endsWith("-新品+老品"));
    }

    // ---------------------------------------------------------------- approval forms

    /** author fills in and submits the form KT (of approvals.seed) through the stand-in, as the form screens send it. */
    void submitted(String author, String kt, String nxh, String tx, String msg, String summary) {
        Standin.signIn(author);
        // The item answer is saved first with CZ=YWY_RB. The form is then submitted with
        // SUBMIT_SBSP and sp_flag=2, with the summary as BZ. Both use KT_CODE code_kt, and none of
        // the values are encoded.
        assertEquals("ok:", ask(author, "/zdt/zzb_ml.jsp", "&CZ=YWY_RB&RQ=&KT_CODE=" + code + "_" + kt + "&bz=0&KH_CODE=&PIC_NAME=&TX="
                + tx + "&N_XH=" + nxh + "&Title=x&msg=" + msg));
        assertEquals("ok:", ask(author, "/zdt/zzb_ml2.jsp", "&BZ=" + summary + "&CZ=SUBMIT_SBSP&KT_CODE=" + code + "_" + kt
                + "&KH_CODE=&bz=0&RQ=&sp_flag=2"));
    }

    /** Opens the item at row of the open form in Edit_ywy_zdy_rb, types answer, saves it and is back on the form. */
    static void answerItem(Activity form, int row, String answer) {
        // Clicking a form row opens Edit_ywy_zdy_rb; btnOk saves the answer and back returns to
        // the form, so further rows can be answered.
        clickRow(form, row);
        Intent edit = Standin.started("Edit_ywy_zdy_rb_Activity");
        ActivityController<? extends Activity> ed = start(edit);
        type(ed.get(), R.id.msg, answer);
        click(ed.get(), R.id.btnOk);
        back(ed, form, edit);
    }

    Map<String, String> form() {
        // Each test makes at most one form, so the first APPROVAL row is that form.
        return Store.rows("APPROVAL").get(0);
    }

    /** The approver opens the first form waiting for him from 待审单据. */
    ActivityController<? extends Activity> waiting(String approver) {
        // The approver takes the first row of 待审单据. The helper waits until the form view has
        // loaded its items before handing it back.
        Activity hub = hub(approver);
        tile(hub, "待审单据");
        Activity list = start(Standin.started("ListView_sbsp_g_Activity")).get();
        waitRows(list, 1);
        clickRow(list, 0);
        ActivityController<? extends Activity> view = start(Standin.started("ywy_zdy_rb_view_Activity"));
        Standin.waitFor("the form's items", () -> rows(view.get()) > 0);
        return view;
    }

    @Test
    public void anApprovalFormIsFilledSubmittedAndApproved() {
        Activity hub = hub(y);
        tile(hub, "新填审批单");
        Activity forms = start(Standin.started("ListView_sbsp_Activity")).get();
        // The new-form list holds the two seeded forms; row 0 is 出差申请, which has three items.
        waitRows(forms, 2);
        clickRow(forms, 0); // 出差申请
        Intent fill = Standin.started("ywy_zdy_rb_Activity");
        ActivityController<? extends Activity> form = start(fill);
        waitRows(form.get(), 3);
        answerItem(form.get(), 1, "上海客户签约"); // 出差事由
        type(form.get(), R.id.BZ, "去上海两天");
        // butt4 submits the form. After back, the stored form has SP_FLAG "2", the summary as
        // YWY_MSG, and g as SP_REN, the approver for y.
        click(form.get(), R.id.butt4); // 提交
        back(form, forms, fill);
        Map<String, String> a = form();
        assertEquals("2", a.get("SP_FLAG"));
        assertEquals("去上海两天", a.get("YWY_MSG"));
        assertEquals(g, a.get("SP_REN"));
        // The form list's row 0 now shows the summary as its ItemText.
        assertEquals("去上海两天", row(forms, 0).get("ItemText"));

        ActivityController<? extends Activity> view = waiting(g);
        type(view.get(), R.id.BZ, "同意，注意安全");
        // butt1 asks for confirmation first. After 是, the same map a, fetched before the decision,
        // is read again, so the check relies on Store updating that row in place.
        click(view.get(), R.id.butt1); // 批准
        assertEquals("批准，确定要提交吗。", alert());
        press("是");
        Standin.waitFor("the decision sent", () -> view.get().isFinishing());
        assertEquals("3", a.get("SP_FLAG"));
        assertEquals("同意，注意安全", a.get("SP_MSG"));
    }

    @Test
    public void aFormItsAuthorMayNotSubmitCanStillBeStoredWithItsSummaryWhole() {
        // Account a has no approver, so submitting shows 您没有上级，无人审批。 and sends nothing. butt1 and
        // butt3 stay enabled.
        Activity hub = hub(a); // the administrator has no superior to decide his form
        tile(hub, "新填审批单");
        Activity forms = start(Standin.started("ListView_sbsp_Activity")).get();
        waitRows(forms, 2);
        clickRow(forms, 0); // 出差申请
        ActivityController<? extends Activity> form = start(Standin.started("ywy_zdy_rb_Activity"));
        waitRows(form.get(), 3);
        answerItem(form.get(), 1, "杭州年会"); // 出差事由
        type(form.get(), R.id.BZ, "杭州&上海两天");
        click(form.get(), R.id.butt4); // 提交
        waitAlert("您没有上级，无人审批。");
        assertTrue(form.get().findViewById(R.id.butt1).isEnabled() && form.get().findViewById(R.id.butt3).isEnabled());
        // butt3 stores the form without submitting: SP_FLAG "0", with the summary, including &,
        // kept whole.
        click(form.get(), R.id.butt3); // 暂存
        Standin.waitFor("the form stored", () -> form.get().isFinishing());
        assertEquals("0", form().get("SP_FLAG"));
        assertEquals("杭州&上海两天", form().get("YWY_MSG"));
    }

    @Test
    public void aFormAnswerKeepsItsItemTitleWhole() {
        // An SPITEM for form CCSQ whose TITLE contains + is added before the form opens, and its
        // stored answer Title must end with "-差旅+住宿".
        Store.add("SPITEM", "CODE", code, "KT", "CCSQ", "N_XH", "1", "XH", "1", "TX", "1", "TITLE", "差旅+住宿", "YQ", "",
                "PIC_FLAG", "0", "ADAAN", "", "BTFS", "0");
        tile(hub(y), "新填审批单");
        Activity forms = start(Standin.started("ListView_sbsp_Activity")).get();
        waitRows(forms, 2);
        clickRow(forms, 0); // 出差申请
        ActivityController<? extends Activity> form = start(Standin.started("ywy_zdy_rb_Activity"));
        waitRows(form.get(), 1);
        answerItem(form.get(), 0, "火车两晚");
        String title = Store.rows("APPANSWER").get(0).get("Title");
        assertTrue(title, title.endsWith("-差旅+住宿"));
    }

    @SuppressWarnings("unchecked")
    static Object badge(Activity hub, String tile) {
        GridView grid = hub.findViewById(R.id.GridView01);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Map<String, Object> t = (Map<String, Object>) grid.getAdapter().getItem(i);
            if (tile.equals(t.get("ItemText"))) return t.get("shuzi_flag");
        }
        throw new AssertionError("no tile " + tile);
    }

    @Test
    public void aRefusedApprovalReturnsTheFormToItsAuthorWithTheApproversMessage() {
        // g submits a CCSQ form, and it is waiting for a; butt2 refuses it.
        submitted(g, "CCSQ", "2", "1", "北京展会", "去北京三天");
        ActivityController<? extends Activity> view = waiting(a);
        type(view.get(), R.id.BZ, "预算不够，下月再去");
        click(view.get(), R.id.butt2); // 不准
        press("是");
        Standin.waitFor("the decision sent", () -> view.get().isFinishing());

        Activity hub = hub(g);
        // The hub's badge is polled until it shows z1 for the returned form.
        Standin.waitFor("the badge of 我的审批单", () -> Integer.valueOf(R.drawable.z1).equals(badge(hub, "我的审批单")));
        tile(hub, "我的审批单");
        Activity mine = start(Standin.started("ListView_sbsp_sb_Activity")).get();
        waitRows(mine, 1);
        // The author's list shows the decision and the message as "不准:" followed by the approver's
        // text.
        assertEquals("不准:预算不够，下月再去", row(mine, 0).get("ItemText_fkxx"));
        clickRow(mine, 0);
        Activity form = start(Standin.started("ywy_zdy_rb_Activity")).get();
        // The returned form shows the approver's message in sp_msg_ll, and butt4 (submit) stays
        // disabled.
        assertEquals(View.VISIBLE, form.findViewById(R.id.sp_msg_ll).getVisibility());
        assertEquals("预算不够，下月再去", text(form, R.id.sp_msg));
        assertFalse(form.findViewById(R.id.butt4).isEnabled());
        // GET_RBGL_COUNT must report tb_sl=0 for g after the refusal.
        assertTrue(ask(g, "/zdt/zzb_ml2.jsp", "&CZ=GET_RBGL_COUNT").contains("&tb_sl=0&"));
    }

    @Test
    public void aGradedFormIsGradedInItsOwnWords() {
        submitted(y, "YDZJ", "1", "1", "完成十家新店", "五月总结");
        ActivityController<? extends Activity> view = waiting(g);
        type(view.get(), R.id.BZ, "超额完成");
        // For the YDZJ form, butt1 is a grade (优). The stored SP_MSG is the grade plus "：" plus
        // the remark, e.g. "优：超额完成".
        click(view.get(), R.id.butt1); // 优
        assertEquals("优，确定要提交吗。", alert());
        press("是");
        Standin.waitFor("the grade sent", () -> view.get().isFinishing());
        assertEquals("3", form().get("SP_FLAG"));
        assertEquals("优：超额完成", form().get("SP_MSG"));
    }

    @Test
    public void theApproverFindsTheFormsHeDecidedInHisRecords() {
        submitted(y, "CCSQ", "2", "1", "广州培训", "去广州一天");
        Standin.signIn(g);
        // The decision is posted directly with sp_flag=3 and SP_FS=1 on the form's XROWID, so only
        // the records screens are driven.
        assertEquals("ok:", ask(g, "/zdt/zzb_ml2.jsp", "&BZ=同意&CZ=SUBMIT_SBSP_SP&KT_CODE=" + code + "_CCSQ&KH_CODE=&RQ=" + today()
                + "&sp_flag=3&ROWID=" + form().get("XROWID") + "&SP_FS=1"));
        Activity hub = hub(g);
        tile(hub, "审批记录");
        Intent pick = Standin.started("select_rq_cx_sbsp_Activity");
        // 审批记录 opens the date picker with sb_flag "0". After btnOk, the records list shows the
        // form as 状态：批准.
        assertEquals("0", pick.getStringExtra("sb_flag"));
        ActivityController<? extends Activity> days = start(pick);
        click(days.get(), R.id.btnOk);
        Activity records = start(Standin.started("ListView_sbsp_cx_Activity")).get();
        waitRows(records, 1);
        assertEquals("状态：批准", row(records, 0).get("zt"));
    }
}
