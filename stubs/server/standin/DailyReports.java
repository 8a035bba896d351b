/*
 * Stand-in for the company server (the real one can't be had here): the daily report (工作日报),
 * its review (score and remark) and the hot topics (关注热点) that reviews mark.
 *
 * Kinds:
 *   RBITEM      (seed, reports.seed) the items of the daily report a company defines on the web: CODE
 *               ("*" = every company with none of its own), N_XH (item id), XH (order), TX (0 choice,
 *               1 text, 2 fill-in, 3 none), TITLE, YQ, PIC_FLAG (0/1/2), ADAAN, BTFS (full score).
 *               The report's KT_CODE on the wire is <company code>_RB.
 *   REPORT      one answered item: XROWID ("R" + n), CODE, YWY_NAME, RQ (yyyy.MM.dd), KT_CODE, KH_CODE
 *               (""), N_XH, TX, Title, BDAAN (the answer as the app sends it), PIC_NAME
 *               (the photo that pic_upload.jsp stored), TB_D (HH:mm), XG_FLAG, and the review PS_MSG,
 *               PS_FEN, GZJB (attention 0-3), PS_D, PS_NAME (the reviewer).
 *   HOTSPOTLOG  a follow-up of a marked answer: ZZB_RB_XH (the answer's XROWID), CODE, YWY_NAME,
 *               NAME_S, TIME, MSG, GZJB.
 * An answer of an approval form (审批单; KT_CODE names one of approvals.seed) is Approvals.java's: YWY_RB
 * hands it over, and YWY_RB_SP reviews its items too (kind APPANSWER).
 *
 *   zzb_ml.jsp  YWY_RB_LIST       the items of a person's report on a day, with his answers
 *               YWY_RB            save one answer             YWY_RB_SP   review one answer
 *               LIST_WDXJ_RB      P_NAME's direct subordinates with their count of answers on RQ
 *               YWY_RB_GZRD_LIST  answers marked with an attention level, from QSRQ to ZZRQ
 *               SELECT_GZRD_LIST  the follow-ups of one      ADD_GZRD_YWY_RB  add one (the reviewer
 *                                                             may also change the level)
 */
package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DailyReports implements Handler {
    static final String PAGE = "/zdt/zzb_ml.jsp";
    static final String[] ITEM_FIELDS = {"TX", "XH", "TITLE", "YQ", "PIC_FLAG", "N_XH", "ADAAN", "BDAAN", "XG_FLAG",
            "PIC_NAME", "PS_MSG", "TB_D", "PS_D", "XROWID", "PS_FEN", "GZJB", "BTFS"};

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "YWY_RB_LIST", DailyReports::items);
        d.op(PAGE, "YWY_RB", DailyReports::save);
        d.op(PAGE, "YWY_RB_SP", DailyReports::review);
        d.op(PAGE, "LIST_WDXJ_RB", DailyReports::staff);
        d.op(PAGE, "YWY_RB_GZRD_LIST", DailyReports::hotTopics);
        d.op(PAGE, "SELECT_GZRD_LIST", DailyReports::followUps);
        d.op(PAGE, "ADD_GZRD_YWY_RB", DailyReports::followUp);
    }

    // ---------------------------------------------------------------- helpers (also used by Approvals.java)

    /** A day as the app sends it ("2026.5.3", "2026.05.03"), as yyyy.MM.dd; empty or "null": today. */
    static String day(String s) {
        String v = Attend.val(s);
        return v.isEmpty() ? Store.today() : Attend.d(Attend.date(v));
    }

    static String serverDate() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String time() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** The template rows of a kind for a company: its own, else those for every company ("*"). */
    static List<Map<String, String>> template(String kind, String code) {
        List<Map<String, String>> own = Store.where(kind, r -> code.equals(r.get("CODE")));
        return own.isEmpty() ? Store.where(kind, r -> "*".equals(r.get("CODE"))) : own;
    }

    static String name(String login) {
        Map<String, String> s = Store.find("STAFF", "NAME", login);
        return s == null ? Attend.val(login) : Attend.val(s.get("NAME_S"));
    }

    /** An item line as the report screens read it: the template item joined with its answer (or none). */
    static String itemLine(Map<String, String> item, Map<String, String> answer, String spSx) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String f : ITEM_FIELDS) r.put(f, "");
        r.putAll(item);
        r.put("XG_FLAG", "0");
        r.put("GZJB", "0");
        if (answer != null) {
            for (String f : new String[]{"BDAAN", "XG_FLAG", "PIC_NAME", "PS_MSG", "TB_D", "PS_D", "XROWID", "PS_FEN", "GZJB"})
                r.put(f, Attend.val(answer.get(f)));
        }
        return Wire.pairs("SP_SX", spSx) + Wire.rec(r, ITEM_FIELDS);
    }

    /** Checks an answer against its item as the editing screens do: something filled in, the photo a required item asks for. */
    static void check(Request q, Map<String, String> item) {
        if (Attend.val(q.p("msg")).replace("^", "").isEmpty()) throw new Refusal("填写不正确");
        if ("2".equals(item.get("PIC_FLAG")) && Attend.val(q.p("PIC_NAME")).isEmpty()) throw new Refusal("必须有照片。");
    }

    /** Writes an answer's fields from an YWY_RB request. */
    static void answer(Map<String, String> a, Request q) {
        a.put("TX", q.p("TX"));
        a.put("Title", q.p("Title"));
        a.put("BDAAN", q.p("msg"));
        a.put("PIC_NAME", Attend.val(q.p("PIC_NAME")));
        a.put("TB_D", time());
        a.put("XG_FLAG", "1");
    }

    // ---------------------------------------------------------------- the report

    static Map<String, String> reportItem(String code, String nxh) {
        for (Map<String, String> i : template("RBITEM", code)) if (Attend.val(nxh).equals(i.get("N_XH"))) return i;
        return null;
    }

    static Map<String, String> reportAnswer(String code, String name, String rq, String nxh) {
        for (Map<String, String> a : Store.where("REPORT", r -> code.equals(r.get("CODE")) && name.equals(r.get("YWY_NAME"))
                && rq.equals(r.get("RQ")) && nxh.equals(r.get("N_XH")))) return a;
        return null;
    }

    /** YWY_RB_LIST: the report of YWY_NAME (the caller, or one he heads) on RQ (today), with SP_SX "1" while the caller may review it. */
    static Object items(Request q) {
        String code = q.code(), name = Attend.who(q, q.p("YWY_NAME")), rq = day(q.p("RQ"));
        String spSx = !name.equals(q.userName()) && Attend.reviewOpen(q, Store.date(rq)) ? "1" : "0";
        List<String> lines = new ArrayList<>();
        for (Map<String, String> i : template("RBITEM", code))
            lines.add(itemLine(i, reportAnswer(code, name, rq, i.get("N_XH")), spSx));
        return Wire.list(Wire.pairs("SERVER_DATE", serverDate(), "KT_CODE", code + "_RB"), lines);
    }

    /** YWY_RB: one answer of the caller's report of RQ (today), or of an approval form's item. */
    static Object save(Request q) {
        String code = q.code(), kt = Attend.val(q.p("KT_CODE"));
        if (!kt.isEmpty() && Approvals.form(code, kt) != null) return Approvals.saveItem(q);
        Map<String, String> item = reportItem(code, q.p("N_XH"));
        if (item == null) throw new Refusal("没有这个日报项目：" + q.p("N_XH"));
        check(q, item);
        String me = q.userName(), rq = day(q.p("RQ"));
        Map<String, String> a = reportAnswer(code, me, rq, item.get("N_XH"));
        if (a == null)
            a = Store.add("REPORT", "XROWID", "R" + Store.next("REPORT"), "CODE", code, "YWY_NAME", me, "RQ", rq,
                    "KT_CODE", code + "_RB", "KH_CODE", "", "N_XH", item.get("N_XH"), "PS_MSG", "", "PS_FEN", "",
                    "GZJB", "0", "PS_D", "", "PS_NAME", "");
        answer(a, q);
        return "ok:";
    }

    /** YWY_RB_SP: a superior reviews one answer (a report's or an approval form's): remark, score 0..BTFS, attention level. */
    static Object review(Request q) {
        String code = q.code(), x = Attend.val(q.p("XROWID"));
        if (x.isEmpty()) throw new Refusal("该项未填写，不能审批。");
        Map<String, String> a = Store.find("REPORT", "XROWID", x), item;
        if (a != null) item = reportItem(code, a.get("N_XH"));
        else {
            a = Store.find("APPANSWER", "XROWID", x);
            item = a == null ? null : Approvals.item(code, a.get("KT_CODE"), a.get("N_XH"));
        }
        if (a == null || !code.equals(a.get("CODE")) || item == null) throw new Refusal("没有这一项。");
        if (!Attend.heads(q, a.get("YWY_NAME"))) throw new Refusal("您不是" + name(a.get("YWY_NAME")) + "的上级，不能审批。");
        if (!Attend.reviewOpen(q, Store.date(a.get("RQ")))) throw new Refusal("审批过期。");
        if (Attend.val(q.p("msg")).isEmpty()) throw new Refusal("填写审批内容");
        int fen, gz, full = Attend.num(item.get("BTFS"));
        try {
            fen = Integer.parseInt(Attend.val(q.p("FEN")));
            gz = Integer.parseInt(Attend.val(q.p("GZJB")).isEmpty() ? "0" : Attend.val(q.p("GZJB")));
        } catch (NumberFormatException e) {
            throw new Refusal("分数为 0-" + full + " 之间的整数");
        }
        if (fen < 0 || fen > full) throw new Refusal("分数为 0-" + full + " 之间的整数");
        if (gz < 0 || gz > 3) throw new Refusal("关注级别不对。");
        a.put("PS_MSG", q.p("msg"));
        a.put("PS_FEN", "" + fen);
        a.put("GZJB", "" + gz);
        a.put("PS_D", Notices.now());
        a.put("PS_NAME", q.userName());
        return "ok:";
    }

    /** LIST_WDXJ_RB: P_NAME's (the caller's) direct subordinates, each with his count of answers on RQ. */
    static Object staff(Request q) {
        String code = q.code(), p = Attend.val(q.p("P_NAME")), rq = day(q.p("RQ"));
        if (!p.isEmpty() && !p.equals(q.userName()) && !Attend.heads(q, p)) throw new Refusal("无权查看。");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : Attend.direct(q, p)) {
            int n = Store.where("REPORT", r -> code.equals(r.get("CODE")) && s.get("NAME").equals(r.get("YWY_NAME"))
                    && rq.equals(r.get("RQ"))).size();
            lines.add(Attend.staffRec(s) + Wire.pairs("TB_COUNT", n));
        }
        return Wire.list(Wire.pairs("rb_count", template("RBITEM", code).size()), lines);
    }

    // ---------------------------------------------------------------- hot topics

    /** Whether the caller may see the answer: his own, or of one he heads. */
    static boolean visible(Request q, Map<String, String> a) {
        return q.code().equals(a.get("CODE")) && (q.userName().equals(a.get("YWY_NAME")) || Attend.heads(q, a.get("YWY_NAME")));
    }

    /** YWY_RB_GZRD_LIST: the report answers from QSRQ to ZZRQ marked with at least level GZJB (any level when 0), of YWY_NAME or of all the caller may see. */
    static Object hotTopics(Request q) {
        String code = q.code(), from = day(q.p("QSRQ")), to = day(q.p("ZZRQ"));
        String who = Attend.val(q.p("YWY_NAME")).isEmpty() ? "" : Attend.who(q, q.p("YWY_NAME"));
        int level = Math.max(1, Attend.num(q.p("GZJB")));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> a : Store.where("REPORT", r -> Attend.num(r.get("GZJB")) >= level
                && r.get("RQ").compareTo(from) >= 0 && r.get("RQ").compareTo(to) <= 0
                && (who.isEmpty() || who.equals(r.get("YWY_NAME"))))) {
            if (!visible(q, a)) continue;
            Map<String, String> item = reportItem(code, a.get("N_XH"));
            if (item == null) continue;
            lines.add(Wire.pairs("RQ_D", a.get("RQ")) + Wire.rec(a, "KT_CODE") + itemLine(item, a, "0")
                    + Wire.pairs("PS_NAME", a.get("PS_NAME"), "ZZB_RB_XH", a.get("XROWID"),
                    "YWY_NAME_S", name(a.get("YWY_NAME")), "PS_NAME_S", name(a.get("PS_NAME"))));
        }
        return Wire.list(Wire.pairs("SERVER_DATE", serverDate()), lines);
    }

    static Map<String, String> marked(Request q) {
        Map<String, String> a = Store.find("REPORT", "XROWID", Attend.val(q.p("ZZB_RB_XH")));
        if (a == null || !visible(q, a)) throw new Refusal("没有这个关注热点。");
        return a;
    }

    /** SELECT_GZRD_LIST: the follow-ups of a marked answer, one a line. */
    static Object followUps(Request q) {
        Map<String, String> a = marked(q);
        StringBuilder b = new StringBuilder("ok:");
        for (Map<String, String> f : Store.where("HOTSPOTLOG", r -> a.get("XROWID").equals(r.get("ZZB_RB_XH"))))
            b.append(f.get("TIME")).append(' ').append(f.get("NAME_S")).append("：").append(f.get("MSG")).append('\n');
        return b.toString();
    }

    /** ADD_GZRD_YWY_RB: a follow-up; the reviewer who marked the answer may change its level. */
    static Object followUp(Request q) {
        Map<String, String> a = marked(q);
        if (Attend.val(q.p("msg")).isEmpty()) throw new Refusal("填写内容");
        String gz = Attend.val(q.p("GZJB"));
        if (q.userName().equals(a.get("PS_NAME")) && gz.matches("[0-3]")) a.put("GZJB", gz);
        Store.add("HOTSPOTLOG", "ZZB_RB_XH", a.get("XROWID"), "CODE", q.code(), "YWY_NAME", q.userName(),
                "NAME_S", name(q.userName()), "TIME", Notices.now(), "MSG", q.p("msg"), "GZJB", a.get("GZJB"));
        return "ok:";
    }
}
