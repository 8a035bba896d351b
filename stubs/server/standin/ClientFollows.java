/*
 * Stand-in for the company server (the real one can't be had here): the service company's
 * follow-up records of a client company (客户跟踪), for its staff only (Vendor.staff).
 *
 * CLIENTFOLLOW: CODE (the client), KH_NAME, ZH_SL (accounts), BR_CZ_ZH_SL (accounts active today),
 * QDSB_ZH_SL (check-in failures), GJERR_ZH_SL (track errors), RB_ZH_SL (daily reports), BFJL_ZH_SL
 * (visit records), LXJG (the contact's result), BB (edition 0-2 of the spinner), NAME (who), TIME.
 *
 *   zzb_ml2.jsp GET_ZDT_KH_GENZONG   the client's latest record; before any, the counts of its accounts
 *                                    (ZH_SL, BR_CZ_ZH_SL) and its edition, the rest empty to fill in
 *   zzb_ml2.jsp ADD_ZDT_KH_GENZONG   append a record
 *   zzb_ml2.jsp LIST_ZDT_KH_GENZONG  "ok:" + the client's records as plain lines, newest first
 */
package standin;

import java.util.List;
import java.util.Map;

public class ClientFollows implements Handler {
    static final String[] COUNTS = {"ZH_SL", "BR_CZ_ZH_SL", "QDSB_ZH_SL", "GJERR_ZH_SL", "RB_ZH_SL", "BFJL_ZH_SL"};

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml2.jsp", "GET_ZDT_KH_GENZONG", q -> {
            Vendor.staff(q);
            Map<String, String> c = Fees.company(q.p("CODE"));
            List<Map<String, String>> all = Store.where("CLIENTFOLLOW", r -> c.get("CODE").equals(r.get("CODE")));
            if (!all.isEmpty())
                return "ok:" + Wire.pairs("QIYE_QC", c.get("QIYE_QC")) + Wire.rec(all.get(all.size() - 1), COUNTS) + Wire.rec(all.get(all.size() - 1), "LXJG", "BB") + "&";
            String code = c.get("CODE"), today = Store.today();
            return "ok:" + Wire.pairs("QIYE_QC", c.get("QIYE_QC"), "ZH_SL", Store.where("STAFF", r -> code.equals(r.get("CODE"))).size(),
                    "BR_CZ_ZH_SL", Store.where("STAFF", r -> code.equals(r.get("CODE")) && today.equals(r.get("ZJ_D"))).size(),
                    "QDSB_ZH_SL", "", "GJERR_ZH_SL", "", "RB_ZH_SL", "", "BFJL_ZH_SL", "", "LXJG", "",
                    "BB", Vendor.val(c.get("BB")).matches("[0-2]") ? c.get("BB") : "0") + "&";
        });
        d.op("/zdt/zzb_ml2.jsp", "ADD_ZDT_KH_GENZONG", q -> {
            Map<String, String> u = Vendor.staff(q);
            Map<String, String> c = Fees.company(q.p("CODE"));
            for (String k : COUNTS)
                if (!Vendor.val(q.p(k)).matches("[0-9]*")) throw new Refusal("账号数必须是整数。");
            if (Vendor.val(q.p("LXJG")).isEmpty()) throw new Refusal("请填写联系结果。");
            Map<String, String> r = Store.add("CLIENTFOLLOW", "CODE", c.get("CODE"), "KH_NAME", Vendor.val(q.p("KH_NAME")));
            for (String k : COUNTS) r.put(k, Vendor.val(q.p(k)));
            r.put("LXJG", Wire.clean(q.p("LXJG")));
            r.put("BB", Vendor.val(q.p("BB")));
            r.put("NAME", u.get("NAME"));
            r.put("TIME", Vendor.now());
            return "ok:";
        });
        d.op("/zdt/zzb_ml2.jsp", "LIST_ZDT_KH_GENZONG", q -> {
            Vendor.staff(q);
            Map<String, String> c = Fees.company(q.p("CODE"));
            List<Map<String, String>> all = Store.where("CLIENTFOLLOW", r -> c.get("CODE").equals(r.get("CODE")));
            StringBuilder b = new StringBuilder("ok:");
            if (all.isEmpty()) b.append(c.get("QIYE_QC")).append("：还没有跟踪记录。");
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, String> r = all.get(i);
                b.append(r.get("TIME")).append(' ').append(r.get("NAME")).append("：账号").append(r.get("ZH_SL"))
                        .append("，本日操作").append(r.get("BR_CZ_ZH_SL")).append("，签到失败").append(r.get("QDSB_ZH_SL"))
                        .append("，轨迹异常").append(r.get("GJERR_ZH_SL")).append("，日报").append(r.get("RB_ZH_SL"))
                        .append("，拜访记录").append(r.get("BFJL_ZH_SL")).append("；").append(r.get("LXJG")).append('\n');
            }
            return b.toString();
        });
    }
}
