/*
 * Stand-in for the company server (the real one can't be had here): the sales a salesman or promoter
 * records at a customer's shop during a visit.
 *
 * SALES (销售记录): CODE, ROWIDX, YWY_NAME, RQ (yyyy.MM.dd), KH_NAME (the customer's code), CPTM_CODE
 *   (the product's barcode), lo, la, WZJL, COUNT, DANJIA, ZK, ZSZ, YOUH, LXJL, SHEQ, JINE, ZP, HY_CODE, BZ,
 *   KC_COUNT, CL_COUNT, KC_MIN, CL_GD, CL_WZ, CL_FS, PJ_CODE, PIC_NAME.
 * DJSALES (单件销售, one item by its serial number): CODE, ROWIDX, YWY_NAME, RQ, KH_NAME, TTCRM_LX, lo, la,
 *   WZJL, DANJIA, LXJL, ZP, HY_CODE, HY_NAME, IMEI, COLOR (0-13), BZ, PIC_NAME.
 *
 *   zzb_daibanshiyi.jsp SELECT_SALES_LIST   today's records of product tm_code at customer kh_code by
 *                                           the caller; the first line holds the defaults of a new one
 *                                           (the last record of that product there, else the product's)
 *   zzb_daibanshiyi.jsp ADD_SALES_LIST      a new record: "ok:<ROWIDX>"    EDIT_SALES_LIST  saves ROWIDX
 *   zzb_ml2.jsp SELECT_DJ_SALES_LIST        the single-item sales of YWY_NAME on day RQ (today when
 *                                           none), of customer KH_NAME and product TTCRM_LX when given
 *   zzb_ml2.jsp ADD_DJ_SALES_LIST           a new one: "ok:<ROWIDX>"       EDIT_DJ_SALES_LIST  saves ROWIDX
 */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Sales implements Handler {
    static final String[] SALES = {"lo", "la", "KH_NAME", "CPTM_CODE", "WZJL", "COUNT", "DANJIA", "ZK", "ZSZ", "YOUH", "LXJL",
            "SHEQ", "JINE", "ZP", "HY_CODE", "BZ", "KC_COUNT", "CL_COUNT", "KC_MIN", "CL_GD", "CL_WZ", "CL_FS", "PJ_CODE", "PIC_NAME"};
    static final String[] DEFAULTS = {"ZK", "ZSZ", "KC_MIN", "KC_COUNT", "CL_COUNT", "CL_GD", "CL_FS", "CL_WZ", "DANJIA", "ZP"};
    static final String[] DJSALES = {"lo", "la", "KH_NAME", "TTCRM_LX", "WZJL", "DANJIA", "LXJL", "ZP", "HY_CODE", "HY_NAME", "IMEI",
            "COLOR", "BZ", "PIC_NAME"};
    static final DateTimeFormatter PICKED = DateTimeFormatter.ofPattern("y.M.d");

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_daibanshiyi.jsp", "SELECT_SALES_LIST", Sales::salesList);
        d.op("/zdt/zzb_daibanshiyi.jsp", "ADD_SALES_LIST", q -> add(q, "SALES", SALES));
        d.op("/zdt/zzb_daibanshiyi.jsp", "EDIT_SALES_LIST", q -> edit(q, "SALES", SALES));
        d.op("/zdt/zzb_ml2.jsp", "SELECT_DJ_SALES_LIST", Sales::djList);
        d.op("/zdt/zzb_ml2.jsp", "ADD_DJ_SALES_LIST", q -> add(q, "DJSALES", DJSALES));
        d.op("/zdt/zzb_ml2.jsp", "EDIT_DJ_SALES_LIST", q -> edit(q, "DJSALES", DJSALES));
    }

    static Object salesList(Request q) {
        String code = q.code(), user = q.userName(), kh = q.p("kh_code").trim(), tm = q.p("tm_code").trim();
        List<Map<String, String>> all = Store.where("SALES", r -> code.equals(r.get("CODE")) && kh.equals(r.get("KH_NAME"))
                && tm.equals(r.get("CPTM_CODE")));
        all.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("ROWIDX"))));
        StringBuilder head = new StringBuilder();
        Map<String, String> last = all.isEmpty() ? null : all.get(all.size() - 1);
        Map<String, String> p = Products.byBarcode(code, tm);
        for (String k : DEFAULTS) {
            String v = "";
            if (last != null) v = last.get(k);
            else if (k.equals("ZK") || k.equals("ZSZ")) v = "100";
            else if (k.equals("DANJIA")) v = p == null ? "" : p.get("BZJIAGE");
            else if (k.equals("KC_MIN") || k.equals("KC_COUNT") || k.equals("CL_COUNT")) v = "0";
            head.append(Wire.pairs(k, v));
        }
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : all)
            if (user.equals(r.get("YWY_NAME")) && Store.today().equals(r.get("RQ")))
                lines.add(Wire.rec(r, "ROWIDX", "RQ", "WZJL", "COUNT", "DANJIA", "ZK", "ZSZ", "YOUH", "SHEQ", "JINE", "KC_COUNT",
                        "KC_MIN", "CL_COUNT", "CL_GD", "CL_FS", "CL_WZ", "ZP", "HY_CODE", "BZ"));
        return Wire.list(head.toString(), lines);
    }

    static Object djList(Request q) {
        String code = q.code();
        String who = q.p("YWY_NAME").trim().isEmpty() ? q.userName() : q.p("YWY_NAME").trim();
        String day;
        try {
            day = q.p("RQ").trim().isEmpty() ? Store.today() : LocalDate.parse(q.p("RQ").trim(), PICKED).format(Store.DATE);
        } catch (Exception e) {
            throw new Refusal("日期错：" + q.p("RQ"));
        }
        String kh = q.p("KH_NAME").trim(), lx = q.p("TTCRM_LX").trim();
        List<Map<String, String>> l = Store.where("DJSALES", r -> code.equals(r.get("CODE")) && who.equals(r.get("YWY_NAME"))
                && day.equals(r.get("RQ")) && (kh.isEmpty() || kh.equals(r.get("KH_NAME"))) && (lx.isEmpty() || lx.equals(r.get("TTCRM_LX"))));
        l.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("ROWIDX"))));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : l)
            lines.add(Wire.rec(r, "ROWIDX", "RQ", "IMEI", "COLOR", "WZJL", "DANJIA", "ZP", "HY_CODE", "HY_NAME", "PIC_NAME", "BZ"));
        return Wire.list("", lines);
    }

    static Object add(Request q, String kind, String[] keys) {
        String code = q.code();
        if (q.p("KH_NAME").trim().isEmpty()) throw new Refusal("没有客户，请在走访时记录。");
        Map<String, String> r = Store.add(kind, "CODE", code, "ROWIDX", "" + Store.next(kind), "YWY_NAME", q.userName(), "RQ", Store.today());
        for (String k : keys) r.put(k, q.p(k).trim());
        return "ok:" + r.get("ROWIDX");
    }

    static Object edit(Request q, String kind, String[] keys) {
        String code = q.code(), user = q.userName(), id = q.p("ROWIDX").trim();
        List<Map<String, String>> l = Store.where(kind, r -> code.equals(r.get("CODE")) && id.equals(r.get("ROWIDX")));
        if (l.isEmpty()) throw new Refusal("该记录不存在，可能已被删除。");
        Map<String, String> r = l.get(0);
        if (!user.equals(r.get("YWY_NAME"))) throw new Refusal("只能修改自己的记录。");
        for (String k : keys) if (q.has(k)) r.put(k, q.p(k).trim());
        return "ok:";
    }
}
