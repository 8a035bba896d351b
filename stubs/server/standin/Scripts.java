/*
 * Stand-in for the company server (the real one can't be had here): the company's sales scripts
 * (话术) and each person's self-review notes (自我总结).
 *
 * Kinds SCRIPT (owned by the company) and NOTE (owned by the person): XH, CODE, YWY_NAME (who wrote
 * it), TITLE, MSG, RQ (yyyy.MM.dd).
 *
 *   zzb_daibanshiyi.jsp  HUASHU_LIST / HUASHU_ADD / HUASHU_EDIT   the company's scripts
 *                        ZWZJ_LIST / ZWZJ_ADD / ZWZJ_EDIT         the caller's notes
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Scripts implements Handler {
    static final String PAGE = "/zdt/zzb_daibanshiyi.jsp";

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "HUASHU_LIST", q -> list(q, "SCRIPT"));
        d.op(PAGE, "HUASHU_ADD", q -> add(q, "SCRIPT"));
        d.op(PAGE, "HUASHU_EDIT", q -> edit(q, "SCRIPT"));
        d.op(PAGE, "ZWZJ_LIST", q -> list(q, "NOTE"));
        d.op(PAGE, "ZWZJ_ADD", q -> add(q, "NOTE"));
        d.op(PAGE, "ZWZJ_EDIT", q -> edit(q, "NOTE"));
    }

    /** Scripts are the company's; notes are the caller's own. */
    static Predicate<Map<String, String>> owned(Request q, String kind) {
        String code = q.code(), me = q.userName();
        return r -> code.equals(r.get("CODE")) && ("SCRIPT".equals(kind) || me.equals(r.get("YWY_NAME")));
    }

    static Object list(Request q, String kind) {
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : Store.where(kind, owned(q, kind))) lines.add(Wire.rec(r, "XH", "TITLE", "MSG", "RQ"));
        return Wire.list("", lines);
    }

    static Object add(Request q, String kind) {
        if (Attend.val(q.p("TITLE")).isEmpty()) throw new Refusal("标题不能空！");
        Store.add(kind, "XH", "" + Store.next(kind), "CODE", q.code(), "YWY_NAME", q.userName(), "TITLE", q.p("TITLE"),
                "MSG", q.p("MSG"), "RQ", Store.today());
        return "ok:";
    }

    static Object edit(Request q, String kind) {
        String xh = Attend.val(q.p("XH"));
        for (Map<String, String> r : Store.where(kind, owned(q, kind).and(r -> xh.equals(r.get("XH"))))) {
            r.put("TITLE", q.p("TITLE"));
            r.put("MSG", q.p("MSG"));
            return "ok:修改成功";
        }
        throw new Refusal("没有这一条。");
    }
}
