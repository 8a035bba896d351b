/*
 * Stand-in for the company server (the real one can't be had here): visits to dealers (经销商拜访)
 * and their review by a superior.
 *
 * Kind:
 *   DEALERVISIT  one answered item of a dealer visit record: CODE, XROWID, YWY_NAME, RQ, KH_CODE (the
 *                dealer, a CUSTOMER of Customers.java), N_XH, TX, Title, BDAAN (the answer), PIC_NAME,
 *                TB_D (HH:mm), lo, la, jl_kh.
 * A dealer is a customer whose category (the company's KHLB_NEW, Reports.kind) is named 经销商.
 *
 *   zzb_ml.jsp YWY_JXS_BFJL           the caller's answer to item N_XH at dealer KH_CODE today
 *   zzb_ml.jsp LIST_WDXJ_JXS_BF       P_NAME's (the caller's) direct staff with the dealers each
 *                                     visited on RQ (TB_COUNT) and the dealers each owns (KH_COUNT)
 *   zzb_ml.jsp YWY_WO_JXS_BFKH_LIST   the dealers YWY_NAME visited on RQ, one line each
 *                                     (ywy_jxs_bf_list_kh_Activity)
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DealerVisits implements Handler {
    static final String PAGE = "/zdt/zzb_ml.jsp";

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "YWY_JXS_BFJL", DealerVisits::answer);
        d.op(PAGE, "LIST_WDXJ_JXS_BF", DealerVisits::staff);
        d.op(PAGE, "YWY_WO_JXS_BFKH_LIST", DealerVisits::visited);
    }

    static List<Map<String, String>> visits(String code, String user, String rq) {
        return Store.where("DEALERVISIT", v -> code.equals(v.get("CODE")) && user.equals(v.get("YWY_NAME")) && rq.equals(v.get("RQ")));
    }

    /** YWY_JXS_BFJL: stores (or replaces) today's answer of item N_XH at dealer KH_CODE. */
    static Object answer(Request q) {
        String code = q.code(), user = q.userName(), today = Store.today();
        Map<String, String> kh = Visits.customer(q, q.p("KH_CODE").trim());
        String nxh = q.p("N_XH").trim();
        if (nxh.isEmpty()) throw new Refusal("拜访记录表中没有这一项");
        if (q.p("msg").isEmpty()) throw new Refusal("填写不正确");
        Map<String, String> a = null;
        for (Map<String, String> v : visits(code, user, today))
            if (kh.get("NAME").equals(v.get("KH_CODE")) && nxh.equals(v.get("N_XH"))) a = v;
        if (a == null)
            a = Store.add("DEALERVISIT", "CODE", code, "XROWID", "" + Store.next("DEALERVISIT"), "YWY_NAME", user, "RQ", today,
                    "KH_CODE", kh.get("NAME"), "N_XH", nxh);
        a.put("TX", q.p("TX"));
        a.put("Title", q.p("Title"));
        a.put("BDAAN", q.p("msg"));
        a.put("PIC_NAME", Customers.val(q.p("PIC_NAME")));
        a.put("TB_D", Visits.hm());
        for (String f : new String[]{"lo", "la", "jl_kh"}) a.put(f, Customers.val(q.p(f)));
        return "ok:";
    }

    /** LIST_WDXJ_JXS_BF: the direct staff of P_NAME with the dealers visited on RQ and the dealers owned. */
    static Object staff(Request q) {
        String code = q.code(), rq = Visits.day(q.p("RQ"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : Visits.subordinates(q, q.p("P_NAME"))) {
            long visited = visits(code, s.get("NAME"), rq).stream().map(v -> v.get("KH_CODE")).distinct().count();
            long dealers = Store.where("CUSTOMER", c -> code.equals(c.get("CODE")) && s.get("NAME").equals(c.get("YWY_NAME"))
                    && "JXS".equals(Reports.kind(q, c))).size();
            lines.add(Visits.staffRec(s) + Wire.pairs("TB_COUNT", visited, "KH_COUNT", dealers));
        }
        return Wire.list(Wire.pairs("rb_count", lines.size()), lines);
    }

    /** YWY_WO_JXS_BFKH_LIST: the dealers YWY_NAME (the caller or one under him) visited on RQ. */
    static Object visited(Request q) {
        String code = q.code(), user = Inspections.person(q, q.p("YWY_NAME")), rq = Visits.day(q.p("RQ"));
        Map<String, List<Map<String, String>>> byKh = new LinkedHashMap<>();
        for (Map<String, String> v : visits(code, user, rq)) byKh.computeIfAbsent(v.get("KH_CODE"), k -> new ArrayList<>()).add(v);
        List<String> lines = new ArrayList<>();
        for (List<Map<String, String>> l : byKh.values()) {
            Map<String, String> kh = Customers.find(q, l.get(0).get("KH_CODE"));
            String first = l.stream().map(v -> v.get("TB_D")).min(String::compareTo).orElse("");
            String last = l.stream().map(v -> v.get("TB_D")).max(String::compareTo).orElse("");
            lines.add(Wire.pairs("TITLE", "经销商拜访记录", "TB_D", first, "SC", first + "-" + last,
                    "NAME_S", kh == null ? "" : kh.get("KH_JIANCHENG"), "DZ", kh == null ? "" : kh.get("DZ"),
                    "KH_NAME", l.get(0).get("KH_CODE"), "TB_COUNT", l.size(), "SUM_COUNT", l.size()));
        }
        return Wire.list(Wire.pairs("SERVER_DATE", Visits.serverDate()), lines);
    }
}
