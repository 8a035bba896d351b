/*
 * Stand-in for the company server (the real one can't be had here): the company's product catalogue,
 * a tree of product groups (商品分组) and products (商品).
 *
 * PRODUCTGROUP: CODE (the company), CP_CODE (its id, "CODE" on the wire), TTCRM_LX (its path code:
 *   the parent's CPLX_STR + one of 62 characters 0-9A-Za-z, at most 10 levels), CPLX_STR (the
 *   parent's path, "" = the top), NAME, CXLD, GJSM, RQ_d, TIME (ms).
 * PRODUCT: the same keys, with TTCRM_LX = the group's path + "-" + 4 digits (at most 9999 a group),
 *   and XH (model), TM_CODE (barcode), GG_BZ, BZJIAGE (standard price), ZDFL, TYPE (A/B/C), CHJG (the
 *   guide/shipping price the order clerk sets), KC (stock), JLDW (unit).
 * PRODPARAM (seed only, products.seed: the company sets them on the web): CODE ("*" = every company
 *   that has none of its own), KEY, CS_NAME, VALUE, TJ_FLAG, BZ.
 * A list line holds every field the screens read: XH, NAME, TM_CODE, TTCRM_LX, RQ_d, GG_BZ (for a group
 * "分组:n，产品:m", which picks its icon), BZJIAGE, ZDFL, TYPE, SJLB ("CP" a product, "FZ" a group),
 * CXLD, GJSM, PICF (1 when the picture CP_PIC_<CODE>_<TTCRM_LX>.jpg was uploaded, Photos.java),
 * CODE, TIME (the picture's time in ms), JLDW, RW_CPSL, CHJG, KC.
 *
 *   zzb_daibanshiyi.jsp CPLX_LIST, CPLX_DD_LIST, CPLX_DD_CHJG_LIST   the groups and products right
 *                         under CPLX_STR
 *   zzb_daibanshiyi.jsp CP_TM_LIST                 the products of barcode TM_CODE
 *   zzb_daibanshiyi.jsp ADD_SHANGPIN / ADD_SHANGPIN_FZ   a new product / group under CPLX_STR;
 *                         answers "ok:<CODE>,<TTCRM_LX>"
 *   zzb_daibanshiyi.jsp EDIT_SHANGPIN / EDIT_SHANGPIN_FZ  saves the product / group TTCRM_LX
 *   zzb_daibanshiyi.jsp DEL_SHANGPIN / DEL_SHANGPIN_FZ    deletes it (a group only when empty)
 *   zzb_daibanshiyi.jsp UPDATE_DD_CHJG             sets CHJG and KC of the product TTCRM_LX
 *   zzb_daibanshiyi.jsp CPCS_LIST                  the company's product parameters
 */
package standin;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Products implements Handler {
    static final String PAGE = "/zdt/zzb_daibanshiyi.jsp";
    static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static final String[] LINE = {"XH", "NAME", "TM_CODE", "TTCRM_LX", "RQ_d", "GG_BZ", "BZJIAGE", "ZDFL", "TYPE", "SJLB",
            "CXLD", "GJSM", "PICF", "CODE", "TIME", "JLDW", "RW_CPSL", "CHJG", "KC"};
    static final DateTimeFormatter PIC_TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");

    @Override
    public void routes(Dispatcher d) {
        for (String cz : new String[]{"CPLX_LIST", "CPLX_DD_LIST", "CPLX_DD_CHJG_LIST"})
            d.op(PAGE, cz, q -> Wire.list("", lines(q.code(), under(q.code(), q.p("CPLX_STR").trim()))));
        d.op(PAGE, "CP_TM_LIST", q -> {
            String code = q.code(), tm = q.p("TM_CODE").trim();
            return Wire.list("", lines(code, Store.where("PRODUCT", r -> code.equals(r.get("CODE")) && !tm.isEmpty()
                    && tm.equals(r.get("TM_CODE")))));
        });
        d.op(PAGE, "ADD_SHANGPIN", q -> add(q, "PRODUCT"));
        d.op(PAGE, "ADD_SHANGPIN_FZ", q -> add(q, "PRODUCTGROUP"));
        d.op(PAGE, "EDIT_SHANGPIN", q -> {
            Map<String, String> p = find(q, "PRODUCT");
            fill(p, q, "TM_CODE", "XH", "GG_BZ", "BZJIAGE", "ZDFL", "TYPE", "CXLD", "GJSM");
            p.put("NAME", name(q, "请填写产品名称。"));
            return "ok:";
        });
        d.op(PAGE, "EDIT_SHANGPIN_FZ", q -> {
            Map<String, String> g = find(q, "PRODUCTGROUP");
            fill(g, q, "CXLD", "GJSM");
            g.put("NAME", name(q, "请填写分组名称。"));
            return "ok:";
        });
        d.op(PAGE, "DEL_SHANGPIN", q -> {
            Map<String, String> p = find(q, "PRODUCT");
            Store.delete("PRODUCT", r -> r == p);
            return "ok:";
        });
        d.op(PAGE, "DEL_SHANGPIN_FZ", q -> {
            Map<String, String> g = find(q, "PRODUCTGROUP");
            if (!under(q.code(), g.get("TTCRM_LX")).isEmpty())
                throw new Refusal("分组《" + g.get("NAME") + "》中还有分组或商品，请先删除它们。");
            Store.delete("PRODUCTGROUP", r -> r == g);
            return "ok:";
        });
        d.op(PAGE, "UPDATE_DD_CHJG", q -> {
            Map<String, String> p = find(q, "PRODUCT");
            try {
                if (Double.parseDouble(q.p("CHJG").trim()) < 0 || Integer.parseInt(q.p("KC").trim()) < 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new Refusal("指导价或库存数有误。");
            }
            p.put("CHJG", q.p("CHJG").trim());
            p.put("KC", q.p("KC").trim());
            return "ok:";
        });
        d.op(PAGE, "CPCS_LIST", q -> {
            String code = q.code();
            List<Map<String, String>> own = Store.where("PRODPARAM", r -> code.equals(r.get("CODE")));
            if (own.isEmpty()) own = Store.where("PRODPARAM", r -> "*".equals(r.get("CODE")));
            List<String> out = new ArrayList<>();
            for (Map<String, String> r : own) out.add(Wire.rec(r, "KEY", "CS_NAME", "VALUE", "TJ_FLAG", "BZ"));
            return Wire.list("", out);
        });
    }

    /** The groups, then the products, right under the path cplx of a company. */
    static List<Map<String, String>> under(String code, String cplx) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String kind : new String[]{"PRODUCTGROUP", "PRODUCT"}) {
            List<Map<String, String>> l = Store.where(kind, r -> code.equals(r.get("CODE")) && cplx.equals(r.get("CPLX_STR")));
            l.sort(Comparator.comparing(r -> r.get("TTCRM_LX")));
            out.addAll(l);
        }
        return out;
    }

    /** The list lines of catalogue rows. */
    static List<String> lines(String code, List<Map<String, String>> rows) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(Wire.rec(wire(code, r), LINE));
        return out;
    }

    /** A catalogue row as the screens read it. */
    static Map<String, String> wire(String code, Map<String, String> r) {
        Map<String, String> w = new LinkedHashMap<>(r);
        w.put("CODE", r.get("CP_CODE"));
        boolean product = r.containsKey("TM_CODE");
        w.put("SJLB", product ? "CP" : "FZ");
        w.put("RW_CPSL", "");
        Map<String, String> pic = product ? Photos.picture(code, "CP_PIC_" + r.get("CP_CODE") + "_" + r.get("TTCRM_LX") + ".jpg") : null;
        w.put("PICF", pic == null ? "0" : "1");
        w.put("TIME", pic == null ? r.get("TIME")
                : "" + LocalDateTime.parse(pic.get("TIME"), PIC_TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        if (!product) {
            int groups = 0, items = 0;
            for (Map<String, String> c : under(code, r.get("TTCRM_LX"))) {
                if (c.containsKey("TM_CODE")) items++;
                else groups++;
            }
            w.put("GG_BZ", "分组:" + groups + "，产品:" + items);
        }
        return w;
    }

    /** ADD_SHANGPIN(_FZ): a new product or group under CPLX_STR. */
    static Object add(Request q, String kind) {
        String code = q.code();
        String cplx = q.p("CPLX_STR").trim();
        boolean product = kind.equals("PRODUCT");
        String name = name(q, product ? "请填写产品名称。" : "请填写分组名称。");
        if (!cplx.isEmpty() && Store.where("PRODUCTGROUP", r -> code.equals(r.get("CODE")) && cplx.equals(r.get("TTCRM_LX"))).isEmpty())
            throw new Refusal("上级分组不存在，请返回后重试。");
        String lx = null;
        if (product) {
            for (int n = 1; n <= 9999 && lx == null; n++) {
                String c = cplx + "-" + String.format("%04d", n);
                if (Store.where("PRODUCT", r -> code.equals(r.get("CODE")) && c.equals(r.get("TTCRM_LX"))).isEmpty()) lx = c;
            }
            if (lx == null) throw new Refusal("本分组已有9999种商品，不能再增加。");
        } else {
            if (cplx.length() >= 10) throw new Refusal("商品最多可分10层。");
            for (int i = 0; i < CHARS.length() && lx == null; i++) {
                String c = cplx + CHARS.charAt(i);
                if (Store.where("PRODUCTGROUP", r -> code.equals(r.get("CODE")) && c.equals(r.get("TTCRM_LX"))).isEmpty()) lx = c;
            }
            if (lx == null) throw new Refusal("本层已有62个分组，不能再增加。");
        }
        Map<String, String> r = Store.add(kind, "CODE", code, "CP_CODE", "" + Store.next("PRODUCT_CODE"), "TTCRM_LX", lx,
                "CPLX_STR", cplx, "NAME", name, "RQ_d", Store.today(), "TIME", "" + System.currentTimeMillis());
        if (product) {
            r.put("CHJG", "");
            r.put("KC", "");
            r.put("JLDW", "");
            fill(r, q, "TM_CODE", "XH", "GG_BZ", "BZJIAGE", "ZDFL", "TYPE");
        }
        fill(r, q, "CXLD", "GJSM");
        return "ok:" + r.get("CP_CODE") + "," + lx;
    }

    /** The product or group TTCRM_LX of the caller's company (refused when it is gone). */
    static Map<String, String> find(Request q, String kind) {
        String code = q.code(), lx = q.p("TTCRM_LX").trim(), id = q.p("CODE").trim();
        List<Map<String, String>> l = Store.where(kind, r -> code.equals(r.get("CODE")) && lx.equals(r.get("TTCRM_LX"))
                && (id.isEmpty() || id.equals(r.get("CP_CODE"))));
        if (l.isEmpty()) throw new Refusal(kind.equals("PRODUCT") ? "该商品不存在，可能已被删除。" : "该分组不存在，可能已被删除。");
        return l.get(0);
    }

    /** The product of a barcode in a company, or null. */
    static Map<String, String> byBarcode(String code, String tm) {
        if (tm == null || tm.isEmpty()) return null;
        List<Map<String, String>> l = Store.where("PRODUCT", r -> code.equals(r.get("CODE")) && tm.equals(r.get("TM_CODE")));
        return l.isEmpty() ? null : l.get(0);
    }

    static String name(Request q, String refusal) {
        String n = q.p("CP_NAME").trim();
        if (n.isEmpty()) throw new Refusal(refusal);
        return n;
    }

    static void fill(Map<String, String> r, Request q, String... keys) {
        for (String k : keys) r.put(k, q.p(k).trim());
    }
}
