/*
 * Stand-in for the company server (the real one can't be had here): orders (订单) on their way from
 * the order clerk (订单员, role D: review and prices) to dispatch (配送调度) and delivery (送货员,
 * role F).
 *
 * The app never places an order: no screen of it sends one (ordering during a visit only fills a
 * table on the phone). Orders come from outside the app, so they come from the seed: orders.seed
 * holds them with CODE "*", and a company receives its own copy of them at its first order request
 * (ORDER_SEED_COPIED marks that); from then on its orders change only through the operations below.
 *
 * ORDER: CODE (the company), DD_CODE, RQ_D (order day), KH_NAME / KH_CODE (the customer), NAME_S (its
 *   name), KH_DZ, KH_DD_PHONE (the phone that confirms orders), KH_QR (the customer's confirmation),
 *   LA, LO (micro-degrees), OBJ_LB, OBJ_JB (its class and level), YWY_NAME, NICHENG, YWY_NAME_S (the
 *   salesman), YWY_BZ, DD_JE (the lines' sum), DD_ZT (待审核 / 已审核 / 已送达), and as it moves on:
 *   DDY_NAME, DDY_SHRQ_D, DDY_JE (the clerk's review), PSDD_RQ_D, SHY_NAME, SHY_NAME_S, SHY_RQ_D, SHY_JE
 *   (the delivery).
 * ORDERLINE: CODE, DD_CODE, ROWIDX, XH, NAME, TTCRM_LX, TM_CODE, DD_SL, ZP_SL (gifts), DD_DJ, DD_JE, DD_RQ_D,
 *   BZ; DDY_SL, DDY_DJ, DDY_ZP_SL, DDY_RQ ("0" until the clerk reviews it); SHY_SL, SHY_RQ_D. KC and CKJ
 *   (stock, guide price) are the company's product of the same barcode (Products.java) when it has one.
 *
 *   zzb_daibanshiyi.jsp DD_INDEX_LIST    the orders waiting for the clerk's review
 *   zzb_daibanshiyi.jsp DD_XD_LIST       the lines of DD_CODE
 *   zzb_ml.jsp XDDY_SUBMIT               the clerk's review: MSG "ROWID:DDY_SL:DDY_DJ:DDY_ZP_SL~" a line
 *   zzb_daibanshiyi.jsp PSDD_INDEX_LIST  the reviewed orders not yet dispatched, with the customer's place
 *   zzb_daibanshiyi.jsp PSDD_SUBMIT      dispatch (配送调度) of DD_CODE: PSDD_RQ_D = today. The stand-in's own
 *                                        name: no code of the first commit names the operation
 *   zzb_daibanshiyi.jsp SHY_INDEX_LIST   for a deliverer: those dispatched, reviewed by his order clerk (his P_NAME)
 *   zzb_daibanshiyi.jsp SHY_DP_LIST      their lines (DD_DJ = the clerk's price)
 *   zzb_daibanshiyi.jsp SHY_SUBMIT       delivery confirmed: MSG "ROWID:SHY_SL~" a line
 *   zzb_daibanshiyi.jsp DDCX_INDEX_LIST  the orders of the days QSRQ..ZZRQ (y.M.d), every stage
 *   zzb_daibanshiyi.jsp DDCX_DP_LIST     the lines of DD_CODE, every stage
 */
package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Orders implements Handler {
    static final String PAGE = "/zdt/zzb_daibanshiyi.jsp";
    static final String NEW = "待审核", REVIEWED = "已审核", DELIVERED = "已送达";
    static final DateTimeFormatter PICKED = DateTimeFormatter.ofPattern("y.M.d");

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "DD_INDEX_LIST", q -> Wire.list("", lines(orders(q.code(), NEW), "DD_CODE", "KH_NAME", "KH_DZ",
                "YWY_NAME", "DD_JE", "NICHENG", "YWY_BZ", "NAME_S", "KH_CODE", "KH_DD_PHONE", "KH_QR")));
        d.op(PAGE, "DD_XD_LIST", q -> {
            String code = q.code();
            List<String> out = new ArrayList<>();
            for (Map<String, String> l : lines(order(q))) {
                Map<String, String> w = new LinkedHashMap<>(l);
                Map<String, String> p = Products.byBarcode(code, l.get("TM_CODE"));
                w.put("KC", p == null ? "" : p.get("KC"));
                w.put("CKJ", p == null ? "" : p.get("CHJG"));
                out.add(Wire.rec(w, "ROWIDX", "NAME", "XH", "TTCRM_LX", "DD_SL", "ZP_SL", "BZ", "DD_DJ", "DDY_DJ", "KC", "CKJ",
                        "DD_JE", "DD_RQ_D", "DDY_ZP_SL", "DDY_SL", "DDY_RQ"));
            }
            return Wire.list("", out);
        });
        d.op("/zdt/zzb_ml.jsp", "XDDY_SUBMIT", Orders::review);
        d.op(PAGE, "PSDD_INDEX_LIST", q -> {
            List<Map<String, String>> l = orders(q.code(), REVIEWED);
            l.removeIf(o -> !o.get("PSDD_RQ_D").isEmpty());
            return Wire.list("", lines(l, "DD_CODE", "KH_NAME", "YWY_NAME", "DD_JE", "NICHENG", "NAME_S", "LA", "LO", "OBJ_LB",
                    "OBJ_JB", "YWY_BZ"));
        });
        d.op(PAGE, "PSDD_SUBMIT", q -> {
            Map<String, String> o = order(q);
            if (!REVIEWED.equals(o.get("DD_ZT")) || !o.get("PSDD_RQ_D").isEmpty())
                throw new Refusal("订单" + o.get("DD_CODE") + "不在待调度订单中。");
            o.put("PSDD_RQ_D", Store.today());
            return "ok:";
        });
        d.op(PAGE, "SHY_INDEX_LIST", q -> {
            Map<String, String> u = q.user();
            List<Map<String, String>> l = orders(q.code(), REVIEWED);
            l.removeIf(o -> o.get("PSDD_RQ_D").isEmpty() || !o.get("DDY_NAME").equals(u.get("P_NAME")));
            return Wire.list("", lines(l, "DD_CODE", "KH_NAME", "YWY_NAME", "DDY_JE", "NICHENG", "NAME_S", "YWY_BZ"));
        });
        d.op(PAGE, "SHY_DP_LIST", q -> {
            List<String> out = new ArrayList<>();
            for (Map<String, String> l : lines(order(q))) {
                Map<String, String> w = new LinkedHashMap<>(l);
                w.put("DD_DJ", l.get("DDY_DJ"));
                w.put("DDY_JE", times(l.get("DDY_SL"), l.get("DDY_DJ")).toPlainString());
                w.put("DDY_RQ_D", l.get("DDY_RQ"));
                out.add(Wire.rec(w, "ROWIDX", "XH", "NAME", "TTCRM_LX", "DDY_SL", "DD_DJ", "DDY_JE", "DDY_RQ_D", "SHY_SL", "SHY_RQ_D", "BZ"));
            }
            return Wire.list("", out);
        });
        d.op(PAGE, "SHY_SUBMIT", Orders::deliver);
        d.op(PAGE, "DDCX_INDEX_LIST", q -> {
            LocalDate from = day(q.p("QSRQ")), to = day(q.p("ZZRQ"));
            List<Map<String, String>> l = orders(q.code(), null);
            l.removeIf(o -> Store.date(o.get("RQ_D")).isBefore(from) || Store.date(o.get("RQ_D")).isAfter(to));
            return Wire.list("", lines(l, "DD_CODE", "KH_NAME", "YWY_NAME", "DD_JE", "DD_ZT", "YWY_NAME_S", "NAME_S", "KH_CODE",
                    "RQ_D", "DDY_SHRQ_D", "DDY_JE", "PSDD_RQ_D", "SHY_RQ_D", "SHY_NAME_S", "SHY_JE"));
        });
        d.op(PAGE, "DDCX_DP_LIST", q -> {
            List<String> out = new ArrayList<>();
            for (Map<String, String> l : lines(order(q))) {
                Map<String, String> w = new LinkedHashMap<>(l);
                w.put("SHY_YS_SL", l.get("SHY_SL"));
                w.put("SHY_JE", l.get("SHY_SL").isEmpty() ? "" : times(l.get("SHY_SL"), l.get("DDY_DJ")).toPlainString());
                out.add(Wire.rec(w, "ROWIDX", "XH", "NAME", "TTCRM_LX", "ZP_SL", "DDY_ZP_SL", "DD_SL", "DD_DJ", "DD_JE", "DDY_SL",
                        "SHY_YS_SL", "SHY_JE"));
            }
            return Wire.list("", out);
        });
    }

    /** The company's orders in a stage (null = all), oldest first; the seed's orders reach it on its first request. */
    static List<Map<String, String>> orders(String code, String stage) {
        if (Store.find("ORDER_SEED_COPIED", "CODE", code) == null) {
            Store.add("ORDER_SEED_COPIED", "CODE", code);
            for (Map<String, String> o : Store.where("ORDER", r -> "*".equals(r.get("CODE")))) {
                List<Map<String, String>> seedLines = Store.where("ORDERLINE", r -> "*".equals(r.get("CODE")) && o.get("DD_CODE").equals(r.get("DD_CODE")));
                BigDecimal sum = BigDecimal.ZERO;
                for (Map<String, String> l : seedLines) {
                    Map<String, String> c = Store.insert("ORDERLINE", l);
                    c.put("CODE", code);
                    c.put("DD_JE", times(l.get("DD_SL"), l.get("DD_DJ")).toPlainString());
                    c.put("DD_RQ_D", o.get("RQ_D"));
                    for (String k : new String[]{"DDY_SL", "DDY_DJ", "DDY_ZP_SL"}) c.put(k, "0");
                    for (String k : new String[]{"DDY_RQ", "SHY_SL", "SHY_RQ_D"}) c.put(k, "");
                    sum = sum.add(new BigDecimal(c.get("DD_JE")));
                }
                Map<String, String> c = Store.insert("ORDER", o);
                c.put("CODE", code);
                c.put("DD_JE", sum.toPlainString());
                c.put("DD_ZT", NEW);
                for (String k : new String[]{"DDY_NAME", "DDY_SHRQ_D", "DDY_JE", "PSDD_RQ_D", "SHY_NAME", "SHY_NAME_S", "SHY_RQ_D", "SHY_JE"})
                    c.put(k, "");
            }
        }
        List<Map<String, String>> l = Store.where("ORDER", r -> code.equals(r.get("CODE")) && (stage == null || stage.equals(r.get("DD_ZT"))));
        l.sort(Comparator.comparing(r -> r.get("DD_CODE")));
        return l;
    }

    /** The order DD_CODE of the caller's company (refused when it has none such). */
    static Map<String, String> order(Request q) {
        String dd = q.p("DD_CODE").trim();
        for (Map<String, String> o : orders(q.code(), null)) if (o.get("DD_CODE").equals(dd)) return o;
        throw new Refusal("没有这个订单：" + dd);
    }

    /** The lines of an order, in ROWIDX order. */
    static List<Map<String, String>> lines(Map<String, String> o) {
        List<Map<String, String>> l = Store.where("ORDERLINE", r -> o.get("CODE").equals(r.get("CODE")) && o.get("DD_CODE").equals(r.get("DD_CODE")));
        l.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("ROWIDX"))));
        return l;
    }

    static List<String> lines(List<Map<String, String>> rows, String... keys) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(Wire.rec(r, keys));
        return out;
    }

    /** XDDY_SUBMIT: the clerk's quantity, price and gifts of every line; the order goes on to dispatch. */
    static Object review(Request q) {
        Map<String, String> u = q.user();
        Map<String, String> o = order(q);
        if (!NEW.equals(o.get("DD_ZT"))) throw new Refusal("订单" + o.get("DD_CODE") + "已经审核过了。");
        Map<Map<String, String>, String[]> got = groups(q, o, 4);
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<Map<String, String>, String[]> e : got.entrySet()) {
            String[] g = e.getValue();
            for (int i = 1; i < 4; i++) number(g[i], e.getKey());
            sum = sum.add(times(g[1], g[2]));
        }
        for (Map.Entry<Map<String, String>, String[]> e : got.entrySet()) {
            Map<String, String> l = e.getKey();
            l.put("DDY_SL", e.getValue()[1]);
            l.put("DDY_DJ", e.getValue()[2]);
            l.put("DDY_ZP_SL", e.getValue()[3]);
            l.put("DDY_RQ", Store.today());
        }
        o.put("DDY_NAME", u.get("NAME"));
        o.put("DDY_SHRQ_D", Store.today());
        o.put("DDY_JE", sum.toPlainString());
        o.put("DD_ZT", REVIEWED);
        return "ok:";
    }

    /** SHY_SUBMIT: the delivered quantity of every line; the order is delivered. */
    static Object deliver(Request q) {
        Map<String, String> u = q.user();
        Map<String, String> o = order(q);
        if (!REVIEWED.equals(o.get("DD_ZT")) || o.get("PSDD_RQ_D").isEmpty() || !o.get("DDY_NAME").equals(u.get("P_NAME")))
            throw new Refusal("订单" + o.get("DD_CODE") + "不在您的待送订单中。");
        Map<Map<String, String>, String[]> got = groups(q, o, 2);
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<Map<String, String>, String[]> e : got.entrySet()) {
            number(e.getValue()[1], e.getKey());
            sum = sum.add(times(e.getValue()[1], e.getKey().get("DDY_DJ")));
        }
        for (Map.Entry<Map<String, String>, String[]> e : got.entrySet()) {
            e.getKey().put("SHY_SL", e.getValue()[1]);
            e.getKey().put("SHY_RQ_D", Store.today());
        }
        o.put("SHY_NAME", u.get("NAME"));
        o.put("SHY_NAME_S", u.getOrDefault("NAME_S", u.get("NAME")));
        o.put("SHY_RQ_D", Store.today());
        o.put("SHY_JE", sum.toPlainString());
        o.put("DD_ZT", DELIVERED);
        return "ok:";
    }

    /** The groups of MSG ("ROWID:a:b~…", n parts each), one for every line of the order. */
    static Map<Map<String, String>, String[]> groups(Request q, Map<String, String> o, int n) {
        List<Map<String, String>> all = lines(o);
        Map<Map<String, String>, String[]> got = new LinkedHashMap<>();
        for (String part : q.p("MSG").split("~")) {
            if (part.trim().isEmpty()) continue;
            String[] g = part.trim().split(":", -1);
            Map<String, String> l = all.stream().filter(r -> r.get("ROWIDX").equals(g[0])).findFirst().orElse(null);
            if (g.length != n || l == null) throw new Refusal("提交的内容有误，请返回后重试。");
            got.put(l, g);
        }
        if (got.size() != all.size()) throw new Refusal("订单的单品没有全部提交，请返回后重试。");
        return got;
    }

    static void number(String s, Map<String, String> line) {
        try {
            if (new BigDecimal(s).signum() < 0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new Refusal(line.get("XH") + " - " + line.get("NAME") + "：数量或单价错。");
        }
    }

    static BigDecimal times(String a, String b) {
        try {
            return new BigDecimal(a).multiply(new BigDecimal(b));
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** A day as the date picker sends it (y.M.d, unpadded). */
    static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim(), PICKED);
        } catch (Exception e) {
            throw new Refusal("日期错：" + s);
        }
    }
}
