/*
 * Stand-in for the company server (the real one can't be had here): notices from superiors
 * (上级通知) and training documents (培训资料).
 *
 * Kinds:
 *   NOTICE    one notice: XH, CODE, YW_NAME (sender's login), YW_NAME_S (his display name), TITLE,
 *             MSG, RQ (yyyy.MM.dd HH:mm), XFFW (scope: 1 direct subordinates, 2 the managers below
 *             him, 3 the other staff below him, 4 everyone below him).
 *   NOTICETO  one row a recipient, made when the notice is sent: XH (the notice), CODE, NAME (the
 *             recipient's login), YUEDU_RQ (when he read it; empty = unread).
 *             Counting a person's unread notices: Store.where("NOTICETO", r -> name.equals(r.get("NAME"))
 *             && r.get("YUEDU_RQ").isEmpty()).size()  (the menus' GSTZ badge counts GSTZ_LIST's
 *             records whose YUEDU_RQ is empty: the same rows).
 *   TRAINING  (seed only, notices.seed: the company puts them up on the web) XH, CODE ("*" = every
 *             company), TITLE, YW_NAME (author), RQ, MSG ("\n" in the seed is a line break).
 *
 *   zzb_daibanshiyi.jsp  GSTZ_LIST   the caller's notices, newest first (with his read date)
 *                        GSTZ_VIEW   one notice          GSTZ_YUEDU  the caller has read it
 *                        GSTZ_ADD    send a notice to the scope XFFW below the caller
 *                        PXZL_LIST   the company's training documents      PXZL_VIEW  one of them
 */
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Notices implements Handler {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");
    static final String PAGE = "/zdt/zzb_daibanshiyi.jsp";

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "GSTZ_LIST", Notices::list);
        d.op(PAGE, "GSTZ_VIEW", Notices::view);
        d.op(PAGE, "GSTZ_YUEDU", Notices::read);
        d.op(PAGE, "GSTZ_ADD", Notices::send);
        d.op(PAGE, "PXZL_LIST", Notices::training);
        d.op(PAGE, "PXZL_VIEW", Notices::trainingDoc);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** A value of one record reply that keeps its line breaks (the screens bullet each line); "&" cannot stand in it. */
    static String text(String v) {
        return v == null ? "" : v.replace("&", "＆").replace("\r", "");
    }

    /** The caller's recipient row of notice XH, or a refusal. */
    static Map<String, String> mine(Request q, String xh) {
        String me = q.userName();
        for (Map<String, String> r : Store.where("NOTICETO", r -> me.equals(r.get("NAME")) && Attend.val(xh).equals(r.get("XH"))))
            return r;
        throw new Refusal("没有这条通知。");
    }

    /** GSTZ_LIST: the notices sent to the caller, newest first. */
    static Object list(Request q) {
        String me = q.userName();
        List<String> lines = new ArrayList<>();
        List<Map<String, String>> to = Store.where("NOTICETO", r -> me.equals(r.get("NAME")));
        for (int i = to.size() - 1; i >= 0; i--) {
            Map<String, String> n = Store.find("NOTICE", "XH", to.get(i).get("XH"));
            if (n == null) continue;
            lines.add(Wire.rec(n, "XH", "TITLE", "YW_NAME", "RQ", "YW_NAME_S") + Wire.rec(to.get(i), "YUEDU_RQ"));
        }
        return Wire.list("", lines);
    }

    /** GSTZ_VIEW: one notice of the caller. */
    static Object view(Request q) {
        Map<String, String> to = mine(q, q.p("XH"));
        Map<String, String> n = Store.find("NOTICE", "XH", to.get("XH"));
        return "ok:" + Wire.rec(n, "TITLE", "RQ", "YW_NAME_S") + Wire.rec(to, "YUEDU_RQ") + "&MSG=" + text(n.get("MSG"));
    }

    /** GSTZ_YUEDU: the caller has read notice XH (the first reading counts). */
    static Object read(Request q) {
        Map<String, String> to = mine(q, q.p("XH"));
        if (Attend.val(to.get("YUEDU_RQ")).isEmpty()) to.put("YUEDU_RQ", now());
        return "ok:";
    }

    /** GSTZ_ADD: a notice from the caller to the people of scope XFFW below him. */
    static Object send(Request q) {
        Map<String, String> u = q.user();
        String code = q.code(), me = u.get("NAME"), xffw = Attend.val(q.p("XFFW"));
        if (Attend.val(q.p("TITLE")).isEmpty()) throw new Refusal("标题不能为空！");
        Set<Map<String, String>> to = new LinkedHashSet<>();
        if (xffw.equals("1")) to.addAll(Attend.direct(q, me));
        else if (xffw.equals("2") || xffw.equals("3") || xffw.equals("4"))
            for (Map<String, String> s : Attend.team(code, me)) {
                boolean manager = "A".equals(s.get("USER_LB")) || "G".equals(s.get("USER_LB"));
                if (xffw.equals("4") || xffw.equals("2") == manager) to.add(s);
            }
        else throw new Refusal("请选择发送范围。");
        if (to.isEmpty()) throw new Refusal("没有接收通知的人：您的下级中没有这个范围的员工。");
        String xh = "" + Store.next("NOTICE");
        Store.add("NOTICE", "XH", xh, "CODE", code, "YW_NAME", me, "YW_NAME_S", Attend.val(u.get("NAME_S")),
                "TITLE", q.p("TITLE"), "MSG", q.p("MSG"), "RQ", now(), "XFFW", xffw);
        for (Map<String, String> s : to) Store.add("NOTICETO", "XH", xh, "CODE", code, "NAME", s.get("NAME"), "YUEDU_RQ", "");
        return "ok:" + to.size();
    }

    /** The company's training documents: its own and those of the seed for every company ("*"). */
    static List<Map<String, String>> documents(Request q) {
        String code = q.code();
        return Store.where("TRAINING", r -> code.equals(r.get("CODE")) || "*".equals(r.get("CODE")));
    }

    /** PXZL_LIST: the company's training documents. */
    static Object training(Request q) {
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : documents(q)) lines.add(Wire.rec(r, "XH", "TITLE", "YW_NAME", "RQ"));
        return Wire.list("", lines);
    }

    /** PXZL_VIEW: one training document. */
    static Object trainingDoc(Request q) {
        for (Map<String, String> r : documents(q))
            if (Attend.val(q.p("XH")).equals(r.get("XH")))
                return "ok:" + Wire.rec(r, "TITLE", "RQ") + "&YUEDU_RQ=&MSG=" + text(Attend.val(r.get("MSG")).replace("\\n", "\n"));
        throw new Refusal("没有这份资料。");
    }
}
