/*
 * Stand-in for the company server (the real one can't be had here): work orders (工单).
 *
 * Kinds:
 *   WOTYPE      (seed, workorders.seed) a work-order type the company defines on the web: KT (code
 *               suffix; the app sees KT_CODE = <company code>_<KT>), BZ (0 for staff, 1 for a
 *               customer), TITLE, YQ.
 *   WOTYPEITEM  (seed) its items: KT, XH (order and id), TX (0 choice, 1 text, 2 fill-in), TITLE, YQ,
 *               PIC_FLAG (0/1/2), LBS_FLAG (0/1/2), DAAN (the options "a^0,b^0,c" or the fill-in
 *               template with [*n|t|s|d] markers).
 *   WORKORDER   CODE, GD_CODE, KT_CODE, TITLE, KH_CODE, YWY_MSG (the creator's description),
 *               CREATE_REN, CREATE_D, YWY_NAME (who holds it; "" = open to anyone), ZJ_D (last change),
 *               ZT: 1 open (to claim), 3 dispatched to YWY_NAME (to claim), 4 claimed, 2 sent back,
 *               0 withdrawn by the creator, 5 reported done, 6 reported failed, 7 void, 8 done,
 *               9 failed (the last three closed by the creator's 归档).
 *   WOITEM      CODE, GD_CODE, the WOTYPEITEM fields, and the answer YWY_MSG (as the app sends it),
 *               PIC, YWY_NAME, YWY_D, LA, LO, KH_NAME.
 *   WOLOG       CODE, GD_CODE, RQ (yyyy.MM.dd HH:mm), CZ_MSG (what was done), YWY_NAME (who).
 *
 *   zzb_ml2.jsp LIST_CREATE_GD   the types of BZ
 *   zzb_ml2.jsp CREATE_GD        a new order of KT_CODE (gd_pgd_create_Activity): "ok:&GD_CODE=…&"
 *   zzb_ml2.jsp WO_GD_INDEX      the caller's orders (created by him, held by him, or open to
 *                                anyone): cz=GDCX those created in QSRQ..ZZRQ, else those not closed
 *   zzb_ml2.jsp GD_GDCX_LIST     one order: header ts_msg, GD_CODE, CREATE_REN, ZT, then its items
 *   zzb_ml2.jsp YWY_GD           the holder answers item XH
 *   zzb_ml2.jsp GD_LQ_GD / GD_DD / GD_WGHD / GD_SBHD / GD_GD / GD_CHGD / GD_DELETE / GD_TH
 *                                claim, dispatch, report done, report failed, archive, withdraw,
 *                                delete, send back; each step is logged
 *   zzb_ml2.jsp GD_LC_LIST       the log of an order
 */
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkOrders implements Handler {
    static final String PAGE = "/zdt/zzb_ml2.jsp";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "LIST_CREATE_GD", WorkOrders::types);
        d.op(PAGE, "CREATE_GD", WorkOrders::create);
        d.op(PAGE, "WO_GD_INDEX", WorkOrders::index);
        d.op(PAGE, "GD_GDCX_LIST", WorkOrders::items);
        d.op(PAGE, "YWY_GD", WorkOrders::answer);
        d.op(PAGE, "GD_LQ_GD", WorkOrders::claim);
        d.op(PAGE, "GD_DD", WorkOrders::dispatch);
        d.op(PAGE, "GD_WGHD", q -> report(q, "5", "回单：已完工"));
        d.op(PAGE, "GD_SBHD", q -> report(q, "6", "回单：无法完成"));
        d.op(PAGE, "GD_GD", WorkOrders::archive);
        d.op(PAGE, "GD_CHGD", WorkOrders::withdraw);
        d.op(PAGE, "GD_DELETE", WorkOrders::delete);
        d.op(PAGE, "GD_LC_LIST", WorkOrders::log);
        d.op(PAGE, "GD_TH", WorkOrders::sendBack);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String nameS(String user) {
        Map<String, String> s = Store.find("STAFF", "NAME", user);
        return s == null ? Customers.val(user) : s.get("NAME_S");
    }

    static Map<String, String> type(String code, String ktCode) {
        for (Map<String, String> t : Store.rows("WOTYPE"))
            if ((code + "_" + t.get("KT")).equals(ktCode)) return t;
        return null;
    }

    /** The order GD_CODE of the caller's company, or a refusal. */
    static Map<String, String> order(Request q) {
        String code = q.code();
        for (Map<String, String> o : Store.rows("WORKORDER"))
            if (code.equals(o.get("CODE")) && o.get("GD_CODE").equals(q.p("GD_CODE").trim())) return o;
        throw new Refusal("没有这个工单：" + q.p("GD_CODE"));
    }

    static void log(Map<String, String> o, String user, String what) {
        String t = now();
        o.put("ZJ_D", t);
        Store.add("WOLOG", "CODE", o.get("CODE"), "GD_CODE", o.get("GD_CODE"), "RQ", t, "CZ_MSG", what, "YWY_NAME", user);
    }

    static boolean closed(Map<String, String> o) {
        return "789".contains(o.get("ZT"));
    }

    /** The holder of an order: its YWY_NAME, or its creator while nobody holds it. */
    static String holder(Map<String, String> o) {
        return o.get("YWY_NAME").isEmpty() ? o.get("CREATE_REN") : o.get("YWY_NAME");
    }

    static void mustHold(Map<String, String> o, String user) {
        if (closed(o)) throw new Refusal("工单已归档");
        if (!user.equals(holder(o))) throw new Refusal("此工单不在您的手中");
    }

    // ---- the types and a new order ----

    /** LIST_CREATE_GD: the company's work-order types for staff (BZ 0) or for a customer (BZ 1). */
    static Object types(Request q) {
        String code = q.code(), bz = "1".equals(q.p("BZ")) ? "1" : "0";
        if (bz.equals("1") && Customers.find(q, q.p("KH_CODE")) == null) throw new Refusal("没有这个客户：" + q.p("KH_CODE"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> t : Store.rows("WOTYPE"))
            if (bz.equals(t.get("BZ")))
                lines.add(Wire.pairs("KT_CODE", code + "_" + t.get("KT")) + Wire.rec(t, "TITLE", "YQ")
                        + Wire.pairs("YWY_MSG", "", "SP_MSG", "", "SP_FLAG", "0"));
        return Wire.list("", lines);
    }

    /** CREATE_GD: an open order of type KT_CODE (for customer KH_CODE when BZ=1) with the description YWY_MSG. */
    static Object create(Request q) {
        String code = q.code(), user = q.userName();
        Map<String, String> t = type(code, q.p("KT_CODE").trim());
        if (t == null) throw new Refusal("没有这个工单类型：" + q.p("KT_CODE"));
        String kh = "";
        if ("1".equals(t.get("BZ"))) {
            Map<String, String> c = Customers.find(q, q.p("KH_CODE").trim());
            if (c == null) throw new Refusal("请先选择客户");
            kh = c.get("NAME");
        }
        String msg = q.p("YWY_MSG").trim();
        if (msg.isEmpty()) throw new Refusal("请填写工单说明。");
        String gd = String.format("GD%06d", Store.next("WORKORDER"));
        Map<String, String> o = Store.add("WORKORDER", "CODE", code, "GD_CODE", gd, "KT_CODE", code + "_" + t.get("KT"),
                "TITLE", t.get("TITLE"), "KH_CODE", kh, "YWY_MSG", msg, "CREATE_REN", user, "CREATE_D", now(),
                "YWY_NAME", "", "ZJ_D", "", "ZT", "1");
        for (Map<String, String> i : Store.rows("WOTYPEITEM"))
            if (t.get("KT").equals(i.get("KT")))
                Store.add("WOITEM", "CODE", code, "GD_CODE", gd, "XH", i.get("XH"), "TX", i.get("TX"), "TITLE", i.get("TITLE"),
                        "YQ", i.get("YQ"), "PIC_FLAG", i.get("PIC_FLAG"), "LBS_FLAG", i.get("LBS_FLAG"), "DAAN", i.get("DAAN"),
                        "YWY_MSG", "", "PIC", "", "YWY_NAME", "", "YWY_D", "", "LA", "", "LO", "", "KH_NAME", kh);
        log(o, user, "创建工单：" + msg);
        return "ok:" + Wire.pairs("GD_CODE", gd) + "&";
    }

    // ---- lists ----

    /** WO_GD_INDEX: the caller's orders; cz=GDCX: created in QSRQ..ZZRQ, else the ones not closed. */
    static Object index(Request q) {
        String code = q.code(), user = q.userName();
        boolean gdcx = "GDCX".equals(q.p("cz"));
        String from = gdcx ? Visits.day(q.p("QSRQ")) : "", to = gdcx ? Visits.day(q.p("ZZRQ")) : "";
        if (gdcx && (from.isEmpty() || to.isEmpty() || from.compareTo(to) > 0)) throw new Refusal("日期范围错");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> o : Store.rows("WORKORDER")) {
            if (!code.equals(o.get("CODE"))) continue;
            boolean mine = user.equals(o.get("CREATE_REN")) || user.equals(o.get("YWY_NAME"))
                    || o.get("YWY_NAME").isEmpty() && "1".equals(o.get("ZT"));
            if (!mine) continue;
            if (gdcx ? !Visits.in(o.get("CREATE_D").substring(0, 10), from, to) : closed(o)) continue;
            lines.add(Wire.rec(o, "GD_CODE", "ZT", "TITLE", "CREATE_REN", "CREATE_D")
                    + Wire.pairs("YWY_NAME_S", o.get("YWY_NAME").isEmpty() ? "" : nameS(o.get("YWY_NAME")), "ZJ_D", o.get("ZJ_D")));
        }
        return Wire.list("", lines);
    }

    /** GD_GDCX_LIST: the order's header, then its items with their answers. */
    static Object items(Request q) {
        Map<String, String> o = order(q);
        String kh = o.get("KH_CODE").isEmpty() ? "" : Visits.khName(q, o.get("KH_CODE"));
        String ts = o.get("TITLE") + (kh.isEmpty() ? "" : "（" + kh + "）") + "：" + o.get("YWY_MSG");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> i : Store.where("WOITEM", r -> o.get("CODE").equals(r.get("CODE")) && o.get("GD_CODE").equals(r.get("GD_CODE"))))
            lines.add(Wire.rec(i, "TX", "XH", "TITLE", "YQ", "PIC_FLAG", "LBS_FLAG", "LA", "LO", "KH_NAME", "YWY_NAME")
                    + Wire.pairs("YWY_NAME_S", i.get("YWY_NAME").isEmpty() ? "" : nameS(i.get("YWY_NAME")))
                    + Wire.rec(i, "YWY_D", "DAAN", "YWY_MSG", "PIC"));
        return Wire.list(Wire.pairs("ts_msg", ts) + Wire.rec(o, "GD_CODE", "CREATE_REN", "ZT"), lines);
    }

    /** GD_LC_LIST: what was done to the order, oldest first. */
    static Object log(Request q) {
        Map<String, String> o = order(q);
        List<String> lines = new ArrayList<>();
        for (Map<String, String> l : Store.where("WOLOG", r -> o.get("CODE").equals(r.get("CODE")) && o.get("GD_CODE").equals(r.get("GD_CODE"))))
            lines.add(Wire.rec(l, "RQ", "CZ_MSG", "YWY_NAME") + Wire.pairs("YWY_NAME_S", nameS(l.get("YWY_NAME"))));
        return Wire.list("", lines);
    }

    // ---- steps ----

    /** YWY_GD: the holder of a claimed order answers its item XH. */
    static Object answer(Request q) {
        String user = q.userName();
        Map<String, String> o = order(q);
        if ("13".contains(o.get("ZT"))) throw new Refusal("请先领取此单");
        mustHold(o, user);
        Map<String, String> item = null;
        for (Map<String, String> i : Store.rows("WOITEM"))
            if (o.get("CODE").equals(i.get("CODE")) && o.get("GD_CODE").equals(i.get("GD_CODE")) && i.get("XH").equals(q.p("XH")))
                item = i;
        if (item == null) throw new Refusal("工单中没有这一项：" + q.p("XH"));
        String pic = Customers.val(q.p("PIC_NAME"));
        if ("2".equals(item.get("PIC_FLAG")) && pic.isEmpty()) throw new Refusal("此项必须有照片");
        item.put("YWY_MSG", q.p("msg"));
        item.put("PIC", pic);
        item.put("YWY_NAME", user);
        item.put("YWY_D", now());
        log(o, user, "填写：" + item.get("TITLE"));
        return "ok:";
    }

    /** GD_LQ_GD: the caller claims an open order, or one dispatched to him. */
    static Object claim(Request q) {
        String user = q.userName();
        Map<String, String> o = order(q);
        if (!"13".contains(o.get("ZT"))) throw new Refusal("此单已被领取");
        if ("3".equals(o.get("ZT")) && !user.equals(o.get("YWY_NAME"))) throw new Refusal("此单已调度给" + nameS(o.get("YWY_NAME")));
        o.put("YWY_NAME", user);
        o.put("ZT", "4");
        log(o, user, "领取");
        return "ok:";
    }

    /** GD_DD: the holder (or the creator of an unclaimed one) hands the order to YWY_NAME. */
    static Object dispatch(Request q) {
        String user = q.userName();
        Map<String, String> o = order(q);
        if (!("13".contains(o.get("ZT")) && user.equals(o.get("CREATE_REN")))) mustHold(o, user);
        Map<String, String> to = Store.find("STAFF", "NAME", q.p("YWY_NAME").trim());
        if (to == null || !o.get("CODE").equals(to.get("CODE"))) throw new Refusal("没有这个员工：" + q.p("YWY_NAME"));
        o.put("YWY_NAME", to.get("NAME"));
        o.put("ZT", "3");
        log(o, user, "调度给" + to.get("NAME_S"));
        return "ok:";
    }

    /** GD_WGHD / GD_SBHD: the holder reports the order done or failed; it goes back to the creator to archive. */
    static Object report(Request q, String zt, String what) {
        String user = q.userName();
        Map<String, String> o = order(q);
        if ("13".contains(o.get("ZT"))) throw new Refusal("请先领取此单");
        mustHold(o, user);
        o.put("ZT", zt);
        log(o, user, what);
        return "ok:";
    }

    /** GD_GD: the creator closes the order: GD_ZT 8 done, 9 failed, 7 void. */
    static Object archive(Request q) {
        String user = q.userName();
        Map<String, String> o = order(q);
        if (!user.equals(o.get("CREATE_REN"))) throw new Refusal("只有创建者可以归档");
        if (closed(o)) throw new Refusal("工单已归档");
        String zt = q.p("GD_ZT").trim();
        if (!zt.equals("7") && !zt.equals("8") && !zt.equals("9")) throw new Refusal("请选择归档方式");
        o.put("ZT", zt);
        log(o, user, zt.equals("8") ? "完工归档" : zt.equals("9") ? "工单失败并归档" : "工单作废并归档");
        return "ok:";
    }

    /** GD_CHGD: the creator takes back an order nobody has claimed yet. */
    static Object withdraw(Request q) {
        String user = q.userName();
        Map<String, String> o = order(q);
        if (!user.equals(o.get("CREATE_REN"))) throw new Refusal("只有创建者可以撤回");
        if (!"13".contains(o.get("ZT"))) throw new Refusal("已被领取，无法撤回");
        o.put("YWY_NAME", user);
        o.put("ZT", "0");
        log(o, user, "撤回");
        return "ok:";
    }

    /** GD_DELETE: the creator deletes the order with its items and log. */
    static Object delete(Request q) {
        String user = q.userName();
        Map<String, String> o = order(q);
        if (!user.equals(o.get("CREATE_REN"))) throw new Refusal("只有创建者可以删除");
        String code = o.get("CODE"), gd = o.get("GD_CODE");
        for (String kind : new String[]{"WOITEM", "WOLOG"})
            Store.delete(kind, r -> code.equals(r.get("CODE")) && gd.equals(r.get("GD_CODE")));
        Store.rows("WORKORDER").remove(o);
        return "ok:";
    }

    /** GD_TH: the holder sends the order back to YWY_NAME, one who worked on it before. */
    static Object sendBack(Request q) {
        String user = q.userName();
        Map<String, String> o = order(q);
        mustHold(o, user);
        String to = q.p("YWY_NAME").trim();
        boolean before = Store.where("WOLOG", r -> o.get("GD_CODE").equals(r.get("GD_CODE")) && to.equals(r.get("YWY_NAME"))).size() > 0;
        if (!before) throw new Refusal(nameS(to) + "没有处理过此工单");
        if (to.equals(user)) throw new Refusal("不能退回给自己");
        o.put("YWY_NAME", to);
        o.put("ZT", "2");
        log(o, user, "退回给" + nameS(to));
        return "ok:";
    }
}
