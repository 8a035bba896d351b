/*
 * Stand-in for the company server (the real one can't be had here): sales targets (任务量) per
 * product, set for the company and split down the team.
 *
 * TARGET: CODE (the company), TM_CODE (the product's barcode), TTCRM_LX, FP_NAME (who gave it: "" for
 *   the company's own target), YWY_NAME (who holds it: "" for the company's), YD_RWL_XL, YD_RWL_JE,
 *   ND_RWL_XL, ND_RWL_JE (month and year: quantity and amount, whole numbers as the screens count).
 * A person's target of a product is the company's for the top of the team (no superior), else what
 * his superior gave him. He splits it: YFJ_* (given to his direct staff) and WO_* (kept for himself,
 * FP_NAME = YWY_NAME = he); what is left is still to split.
 *
 *   zzb_daibanshiyi.jsp CPLX_RWL_LIST     the groups and products under CPLX_STR (or of barcode TM_CODE)
 *                                         with the company's target
 *   zzb_daibanshiyi.jsp SET_QJ_RWL        the company's target of CPTM_CODE
 *   zzb_daibanshiyi.jsp DEL_QJ_RWL        clears every target of TM_CODE
 *   zzb_daibanshiyi.jsp DFP_RWL_LIST      the caller's products with a target, with YFJ_* and WO_*
 *   zzb_daibanshiyi.jsp LIST_WDXJ_RWL_FJ  the caller (BR 1, WO_*) and his direct staff (BR 0) with
 *                                         their shares of TM_CODE
 *   zzb_daibanshiyi.jsp UPDATE_WDXJ_RWL_FJ  the share of YWY_NAME (the caller or one of his staff)
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Targets implements Handler {
    static final String PAGE = "/zdt/zzb_daibanshiyi.jsp";
    static final String[] AMOUNTS = {"YD_RWL_XL", "YD_RWL_JE", "ND_RWL_XL", "ND_RWL_JE"};

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "CPLX_RWL_LIST", q -> {
            String code = q.code(), tm = q.p("TM_CODE").trim();
            List<Map<String, String>> rows = tm.isEmpty() ? Products.under(code, q.p("CPLX_STR").trim())
                    : Store.where("PRODUCT", r -> code.equals(r.get("CODE")) && tm.equals(r.get("TM_CODE")));
            List<String> out = new ArrayList<>();
            for (Map<String, String> r : rows) {
                Map<String, String> w = Products.wire(code, r);
                Map<String, String> t = target(code, r.get("TM_CODE"), "", "");
                for (String k : AMOUNTS) w.put(k, t == null ? "0" : t.get(k));
                out.add(Wire.rec(w, Products.LINE) + Wire.rec(w, AMOUNTS));
            }
            return Wire.list("", out);
        });
        d.op(PAGE, "SET_QJ_RWL", q -> {
            String code = q.code(), tm = q.p("CPTM_CODE").trim();
            if (Products.byBarcode(code, tm) == null) throw new Refusal("没有条码为" + tm + "的商品，请先补充商品条码。");
            Map<String, String> t = share(code, tm, "", "");
            t.put("TTCRM_LX", q.p("TTCRM_LX").trim());
            put(t, q);
            return "ok:";
        });
        d.op(PAGE, "DEL_QJ_RWL", q -> {
            String code = q.code(), tm = q.p("TM_CODE").trim();
            Store.delete("TARGET", r -> code.equals(r.get("CODE")) && tm.equals(r.get("TM_CODE")));
            return "ok:";
        });
        d.op(PAGE, "DFP_RWL_LIST", q -> {
            Map<String, String> u = q.user();
            String code = q.code();
            List<String> out = new ArrayList<>();
            for (Map<String, String> p : Store.where("PRODUCT", r -> code.equals(r.get("CODE")))) {
                Map<String, String> mine = mine(u, p.get("TM_CODE"));
                if (mine == null) continue;
                Map<String, String> w = Products.wire(code, p);
                for (String k : AMOUNTS) {
                    long given = 0;
                    for (Map<String, String> s : given(u, p.get("TM_CODE"))) given += whole(s.get(k));
                    Map<String, String> kept = target(code, p.get("TM_CODE"), u.get("NAME"), u.get("NAME"));
                    w.put(k, "" + whole(mine.get(k)));
                    w.put("YFJ_" + k, "" + given);
                    w.put("WO_" + k, "" + (kept == null ? 0 : whole(kept.get(k))));
                }
                List<String> keys = new ArrayList<>(List.of("XH", "NAME", "TM_CODE", "TTCRM_LX"));
                for (String pre : new String[]{"", "YFJ_", "WO_"}) for (String k : AMOUNTS) keys.add(pre + k);
                keys.addAll(List.of("PICF", "CODE", "TIME"));
                out.add(Wire.rec(w, keys.toArray(new String[0])));
            }
            return Wire.list("", out);
        });
        d.op(PAGE, "LIST_WDXJ_RWL_FJ", q -> {
            Map<String, String> u = q.user();
            String code = q.code(), tm = q.p("TM_CODE").trim();
            List<Map<String, String>> people = new ArrayList<>();
            people.add(u);
            people.addAll(Team.below(u));
            List<String> out = new ArrayList<>();
            for (Map<String, String> s : people) {
                Map<String, String> w = new LinkedHashMap<>(s);
                boolean me = s == u;
                w.put("BR", me ? "1" : "0");
                w.put("PICF", Photos.picture(code, "YWY_PIC_" + s.get("NAME") + ".jpg") == null ? "0" : "1");
                w.put("TIME", "" + System.currentTimeMillis());
                Map<String, String> t = target(code, tm, u.get("NAME"), s.get("NAME"));
                for (String k : AMOUNTS) w.put((me ? "WO_" : "") + k, t == null ? "0" : t.get(k));
                List<String> keys = new ArrayList<>(List.of("NAME", "USER_LB", "TIME", "PICF", "NAME_S", "ZW", "ZJ_NO", "PHONE", "DW",
                        "TEL", "BR"));
                for (String k : AMOUNTS) keys.add((me ? "WO_" : "") + k);
                out.add(Wire.rec(w, keys.toArray(new String[0])));
            }
            return Wire.list("", out);
        });
        d.op(PAGE, "UPDATE_WDXJ_RWL_FJ", q -> {
            Map<String, String> u = q.user();
            String code = q.code(), tm = q.p("TM_CODE").trim(), who = q.p("YWY_NAME").trim();
            if (mine(u, tm) == null) throw new Refusal("您没有这个商品的任务量，不能分配。");
            if (!who.equals(u.get("NAME")) && Team.below(u).stream().noneMatch(s -> who.equals(s.get("NAME"))))
                throw new Refusal("只能把任务分给自己或直接下级。");
            for (String k : AMOUNTS)
                if (whole(q.p("SY_" + k)) < 0) throw new Refusal("分配的任务量超过了您的任务量，请重新分配。");
            Map<String, String> t = share(code, tm, u.get("NAME"), who);
            put(t, q);
            return "ok:";
        });
    }

    /** The target that fp gave holder (fp and holder "" for the company's), or null. */
    static Map<String, String> target(String code, String tm, String fp, String holder) {
        List<Map<String, String>> l = Store.where("TARGET", r -> code.equals(r.get("CODE")) && tm != null && tm.equals(r.get("TM_CODE"))
                && fp.equals(r.get("FP_NAME")) && holder.equals(r.get("YWY_NAME")));
        return l.isEmpty() ? null : l.get(0);
    }

    /** target(), created with zeros when absent. */
    static Map<String, String> share(String code, String tm, String fp, String holder) {
        Map<String, String> t = target(code, tm, fp, holder);
        if (t == null) t = Store.add("TARGET", "CODE", code, "TM_CODE", tm, "TTCRM_LX", "", "FP_NAME", fp, "YWY_NAME", holder,
                "YD_RWL_XL", "0", "YD_RWL_JE", "0", "ND_RWL_XL", "0", "ND_RWL_JE", "0");
        return t;
    }

    /** u's own target of a product: the company's for the top of the team, else his superior's share for him. */
    static Map<String, String> mine(Map<String, String> u, String tm) {
        String boss = u.getOrDefault("P_NAME", "");
        return boss.isEmpty() ? target(u.get("CODE"), tm, "", "") : target(u.get("CODE"), tm, boss, u.get("NAME"));
    }

    /** The shares u gave his staff of a product. */
    static List<Map<String, String>> given(Map<String, String> u, String tm) {
        return Store.where("TARGET", r -> u.get("CODE").equals(r.get("CODE")) && tm.equals(r.get("TM_CODE"))
                && u.get("NAME").equals(r.get("FP_NAME")) && !u.get("NAME").equals(r.get("YWY_NAME")));
    }

    static void put(Map<String, String> t, Request q) {
        for (String k : AMOUNTS) {
            if (whole(q.p(k)) < 0) throw new Refusal("任务量必须是不小于0的整数。");
            t.put(k, "" + whole(q.p(k)));
        }
    }

    /** A whole number of the form ("" = 0); -1 for text that is none. */
    static long whole(String s) {
        s = s == null ? "" : s.trim();
        if (s.isEmpty()) return 0;
        try {
            return Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
