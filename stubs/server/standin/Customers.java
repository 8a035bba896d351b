/*
 * Stand-in for the company server (the real one can't be had here): customers (客户/网点, the
 * company's WDMC) and their contacts (联系人).
 *
 * Kinds:
 *   CUSTOMER  CODE (company), NAME (the customer code, made here), YWY_NAME (owner), the fields the
 *             add forms send (NAME_S, KH_JIANCHENG, DZ, WWW, TEL, KHJJ, LA, LO, OBJ_LB, OBJ_JB,
 *             OBJ_LB_STR, OBJ_ZYX, OBJ_ZT, BZ, ZYCP, RYGM, HYDW, JQDT, XSE, JQMB, DDY_PHONE, JINDU,
 *             PIC_NAME, YJRQ), the user's position when adding (ADD_LA, ADD_LO), ZC_D (day added).
 *             LA/LO are kept exactly as sent: the map screens send the longitude under "la" and
 *             read it back the same way (add_kh_Overlay, list_kh_ywsj_Overlay, menu_cxy's
 *             SELECT_CXY_DM), so the stand-in does no arithmetic on them.
 *             A customer without LA/LO is one imported on the web, still to be marked on the map
 *             (LIST_KH_MAKER, the 标记 badge).
 *   CONTACT   CODE, KH_NAME (customer code), NAME (contact id, made here), NAME_S, XB_S, SR_D, ZW,
 *             BM, PHONE1, PHONE2, TEL, USER_LB, BZ, ZC_D, last contact ZDT_ZJLX_D/MSG/REN.
 * The company's field titles of the customer form (SET_field_title) are kept on its COMPANY row
 * (kh_WWW … kh_JQMB, and field_config = "name=title\t…" as the login reply hands it out).
 */
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Customers implements Handler {
    static final String[] FORM_FIELDS = {"NAME_S", "KH_JIANCHENG", "DZ", "WWW", "TEL", "KHJJ", "LA", "LO", "OBJ_LB",
            "OBJ_JB", "OBJ_LB_STR", "OBJ_ZYX", "OBJ_ZT", "BZ", "ZYCP", "RYGM", "HYDW", "JQDT", "XSE", "JQMB",
            "DDY_PHONE", "JINDU", "PIC_NAME", "YJRQ"};
    static final String[] CONTACT_FIELDS = {"NAME_S", "XB_S", "SR_D", "ZW", "BM", "PHONE1", "PHONE2", "TEL",
            "USER_LB", "BZ"};
    static final String[] TITLE_FIELDS = {"kh_WWW", "kh_TEL", "kh_KHJJ", "kh_BZ", "kh_ZYCP", "kh_RYGM", "kh_HYDW",
            "kh_JQDT", "kh_XSE", "kh_JQMB"};

    @Override
    public void routes(Dispatcher d) {
        d.page("/zdt/zzb_add_kh.jsp", Customers::add);
        d.page("/zdt/zzb_list_all_kh_2026.jsp", Customers::mapList);
        d.op("/zdt/zzb_ml3.jsp", "LIST_KH", Customers::listKh);
        d.op("/zdt/zzb_ml.jsp", "LIST_KH_MAKER", Customers::listMaker);
        d.op("/zdt/zzb_ml.jsp", "GET_KHGL_COUNT", Customers::counts);
        d.op("/zdt/zzb_daibanshiyi.jsp", "SELECT_CXY_DM", Customers::promoterShop);
        d.op("/zdt/zzb_daibanshiyi.jsp", "ZDY_BDKH", Customers::boundShop);
        d.op("/zdt/zzb_daibanshiyi.jsp", "LXR_LIST", Customers::contacts);
        d.op("/zdt/zzb_daibanshiyi.jsp", "ADD_KH_LXR", Customers::saveContact);
        d.op("/zdt/zzb_daibanshiyi.jsp", "EDIT_KH_LXR", Customers::saveContact);
        d.op("/zdt/zzb_daibanshiyi.jsp", "DEL_KH_LXR", Customers::deleteContact);
        d.op("/zdt/zzb_ml2.jsp", "SET_field_title", Customers::fieldTitles);
    }

    // ---- the company's customers ----

    /** The customers of the caller's company. */
    static List<Map<String, String>> ofCompany(String code) {
        return Store.where("CUSTOMER", r -> code.equals(r.get("CODE")));
    }

    /** The customers the caller owns. */
    static List<Map<String, String>> own(Request q) {
        String code = q.code(), user = q.userName();
        return Store.where("CUSTOMER", r -> code.equals(r.get("CODE")) && user.equals(r.get("YWY_NAME")));
    }

    /** A customer of the caller's company by its code, or null. */
    static Map<String, String> find(Request q, String khCode) {
        String code = q.code();
        for (Map<String, String> r : Store.rows("CUSTOMER"))
            if (code.equals(r.get("CODE")) && khCode != null && khCode.equals(r.get("NAME"))) return r;
        return null;
    }

    /** A customer has a map position when both LA and LO are set and not 0. */
    static boolean placed(Map<String, String> r) {
        return num(r.get("LA")) != 0 && num(r.get("LO")) != 0;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String val(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss"));
    }

    /** /zdt/zzb_add_kh.jsp: a new customer owned by the caller; answers "ok:<its code>". */
    static Object add(Request q) {
        Map<String, String> u = q.user();
        String code = q.code();
        if (code.isEmpty()) throw new Refusal("请先创建企业账户");
        Map<String, String> r = new java.util.LinkedHashMap<>();
        r.put("CODE", code);
        for (String f : FORM_FIELDS) r.put(f, val(q.p(f)));
        // CustomEditActivity sends the same customer under its own field names.
        if (q.has("dw_jc")) {
            r.put("NAME_S", q.p("dw_name"));
            r.put("KH_JIANCHENG", q.p("dw_jc"));
            r.put("DZ", q.p("dw_addr"));
            r.put("LXR", q.p("dw_http"));
            r.put("TEL", q.p("dw_tel"));
            r.put("BZ", q.p("dw_tishi"));
            r.put("JQMB", q.p("dw_mb"));
            r.put("OBJ_ZYX", q.p("dw_zyx"));
            r.put("OBJ_LB", val(q.p("type")));
            r.put("OBJ_JB", val(q.p("jibie")));
            r.put("LA", val(q.p("la")));
            r.put("LO", val(q.p("lo")));
        }
        if (r.get("KH_JIANCHENG").trim().isEmpty()) throw new Refusal("请填写简称");
        r.put("ADD_LA", val(q.p("la")));
        r.put("ADD_LO", val(q.p("lo")));
        String name = val(q.p("NAME"));
        if (name.isEmpty() || find(q, name) != null) name = "KH" + Store.next("CUSTOMER");
        r.put("NAME", name);
        r.put("YWY_NAME", u.get("NAME"));
        r.put("ZC_D", Store.today());
        Store.insert("CUSTOMER", r);
        return "ok:" + name;
    }

    /** /zdt/zzb_list_all_kh_2026.jsp: the customers on the map (the caller's own with ZDKH=1). */
    static Object mapList(Request q) {
        List<Map<String, String>> l = "1".equals(q.p("ZDKH")) ? own(q) : ofCompany(q.code());
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : l)
            if (placed(r)) lines.add(Wire.rec(r, "NAME", "KH_JIANCHENG", "YWY_NAME", "OBJ_LB", "OBJ_JB", "LO", "LA"));
        return Wire.list("", lines);
    }

    /** LIST_KH (navigation list): the caller's customers with their position. */
    static Object listKh(Request q) {
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : own(q))
            lines.add(Wire.rec(r, "NAME", "KH_JIANCHENG", "NAME_S", "DZ", "LO", "LA"));
        return Wire.list("", lines);
    }

    /** LIST_KH_MAKER: the caller's customers still to be marked on the map (no position yet). */
    static Object listMaker(Request q) {
        List<String> lines = new ArrayList<>();
        int xh = 0;
        for (Map<String, String> r : own(q))
            if (!placed(r)) lines.add(Wire.rec(r, "NAME") + Wire.pairs("XH", ++xh) + Wire.rec(r, "KH_JIANCHENG", "NAME_S", "DZ", "TEL"));
        return Wire.list("", lines);
    }

    /** GET_KHGL_COUNT: customers to mark, today's planned visits not yet made, unread superior checks. */
    static Object counts(Request q) {
        long mark = own(q).stream().filter(r -> !placed(r)).count();
        return "ok:" + Wire.pairs("mark_sl", mark, "dzf_sl", Visits.plannedNotVisited(q), "xc_sl", Visits.unreadChecks(q)) + "&";
    }

    /** SELECT_CXY_DM: the shop a promoter is bound to (STAFF ZD_NAME). */
    static Object promoterShop(Request q) {
        Map<String, String> u = q.user();
        Map<String, String> r = find(q, u.get("ZD_NAME"));
        if (r == null) return "ok:&NAME=" + Wire.clean(u.get("ZD_NAME")) + "&";
        return "ok:" + Wire.rec(r, "LA", "LO", "NAME", "KH_JIANCHENG", "OBJ_LB", "OBJ_JB") + "&";
    }

    /** ZDY_BDKH (no "ok:"): "KH_CODE=<code>&<short name>" of the bound shop; "HM=<code>&…" when there is none (KH_DELETED: deleted). */
    static Object boundShop(Request q) {
        Map<String, String> u = q.user();
        String zd = val(u.get("ZD_NAME"));
        Map<String, String> r = find(q, zd);
        if (r != null) return "KH_CODE=" + r.get("NAME") + "&" + Wire.clean(r.get("KH_JIANCHENG"));
        return "HM=" + Wire.clean(zd) + "&" + (zd.isEmpty() ? "" : "KH_DELETED");
    }

    // ---- contacts ----

    static List<Map<String, String>> contactsOf(Request q, String khName) {
        String code = q.code();
        if (val(khName).isEmpty()) {
            // no customer chosen: the contacts of all the caller's customers
            List<String> mine = new ArrayList<>();
            for (Map<String, String> r : own(q)) mine.add(r.get("NAME"));
            return Store.where("CONTACT", c -> code.equals(c.get("CODE")) && mine.contains(c.get("KH_NAME")));
        }
        return Store.where("CONTACT", c -> code.equals(c.get("CODE")) && khName.equals(c.get("KH_NAME")));
    }

    /** LXR_LIST: the contacts of customer KH_NAME; PICF/TIME tell whether LXR_<NAME>.jpg was uploaded. */
    static Object contacts(Request q) {
        q.user();
        List<String> lines = new ArrayList<>();
        for (Map<String, String> c : contactsOf(q, q.p("KH_NAME"))) {
            long t = photoTime(q.code(), "LXR_" + c.get("NAME") + ".jpg");
            lines.add(Wire.rec(c, "KH_NAME", "NAME", "NAME_S", "XB_S", "ZW", "BM", "SR_D", "ZC_D", "PHONE1", "PHONE2",
                    "TEL", "USER_LB", "ZDT_ZJLX_D", "ZDT_ZJLX_MSG", "ZDT_ZJLX_REN", "BZ")
                    + Wire.pairs("TIME", t > 0 ? t : 0, "PICF", t > 0 ? "1" : "0"));
        }
        return Wire.list("", lines);
    }

    /** When an uploaded picture was stored, in ms since 1970 (the list compares it with its cached copy); 0 = none. */
    static long photoTime(String code, String name) {
        Map<String, String> p = Photos.picture(code, name);
        if (p == null) return 0;
        return LocalDateTime.parse(p.get("TIME"), DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss"))
                .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** ADD_KH_LXR / EDIT_KH_LXR: answers "ok:…-<contact id>" (the app takes the id after the "-"). */
    static Object saveContact(Request q) {
        q.user();
        String code = q.code();
        if (q.p("NAME_S").trim().isEmpty()) throw new Refusal("请填写姓名");
        if (q.cz().startsWith("ADD_")) {
            Map<String, String> kh = find(q, q.p("KH_NAME"));
            if (kh == null) throw new Refusal("没有这个客户：" + val(q.p("KH_NAME")));
            Map<String, String> c = new java.util.LinkedHashMap<>();
            c.put("CODE", code);
            c.put("KH_NAME", kh.get("NAME"));
            c.put("NAME", "" + Store.next("CONTACT"));
            for (String f : CONTACT_FIELDS) c.put(f, val(q.p(f)));
            c.put("ZC_D", Store.today());
            Store.insert("CONTACT", c);
            return "ok:已增加-" + c.get("NAME");
        }
        Map<String, String> c = contact(q, q.p("NAME"));
        for (String f : CONTACT_FIELDS) c.put(f, val(q.p(f)));
        return "ok:已修改-" + c.get("NAME");
    }

    static Map<String, String> contact(Request q, String name) {
        String code = q.code();
        for (Map<String, String> c : Store.rows("CONTACT"))
            if (code.equals(c.get("CODE")) && name.equals(c.get("NAME"))) return c;
        throw new Refusal("没有这个联系人");
    }

    /** DEL_KH_LXR: deletes contact NAME. */
    static Object deleteContact(Request q) {
        q.user();
        Map<String, String> c = contact(q, q.p("NAME"));
        Store.rows("CONTACT").remove(c);
        return "ok:已删除";
    }

    // ---- field titles of the customer form ----

    /** SET_field_title: the company's own titles of ten customer fields (administrator only). */
    static Object fieldTitles(Request q) {
        Map<String, String> u = q.user();
        if (!"A".equals(u.get("USER_LB"))) throw new Refusal("只有系统管理员能设置字段名称");
        Map<String, String> co = q.company();
        if (co == null) throw new Refusal("请先创建企业账户");
        StringBuilder cfg = new StringBuilder();
        for (String f : TITLE_FIELDS) {
            String t = q.p(f).replace("\t", " ").trim();
            co.put(f, t);
            if (!t.isEmpty()) cfg.append(f).append('=').append(t).append('\t');
        }
        co.put("field_config", cfg.toString());
        return "ok:";
    }
}
