/*
 * Stand-in for the company server (the real one can't be had here): the account menu's own edits
 * of the accounts and companies that Accounts.java keeps (kinds STAFF, COMPANY, SESSION).
 *
 *   zzb_daibanshiyi.jsp UPDATE_KL     change one's password: YMM must be the stored one, XMM 6-16
 *   zzb_daibanshiyi.jsp SELECT_WDZL   one's own profile        zzb_ml.jsp UPDATE_WDZL  save it
 *   zzb_ml4.jsp DEL_WDZL              delete one's own account (not the system administrator's:
 *                                     his company goes with DEL_ZC_ZH); his staff move up to his superior
 *   zzb_daibanshiyi.jsp SELECT_QIYE   the company's data       EDIT_QIYE  save it (administrator A)
 *   zzb_ml.jsp SELECT_ZC_NAME_S       may the company be deleted: YG_COUNT, QIYE_QC, ZT ("0" = trial,
 *                                     never paid; "1" = paid)
 *   zzb_ml.jsp DEL_ZC_ZH              the administrator deletes his trial company with its accounts,
 *                                     only while it never paid and has no staff but him
 * The version switch (SYS_A_CXBB) is Accounts.java's.
 */
package standin;

import java.util.Map;

public class AccountEdits implements Handler {
    static final String[] PROFILE = {"NAME_S", "XB_S", "ZW", "BM", "ZJ_NO", "PHONE", "DW", "DZ", "TEL", "BZ", "NICHENG"};

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_daibanshiyi.jsp", "UPDATE_KL", AccountEdits::changePassword);
        d.op("/zdt/zzb_daibanshiyi.jsp", "SELECT_WDZL", q -> "ok:" + Wire.rec(q.user(), PROFILE) + "&");
        d.op("/zdt/zzb_ml.jsp", "UPDATE_WDZL", AccountEdits::saveProfile);
        d.op("/zdt/zzb_ml4.jsp", "DEL_WDZL", AccountEdits::deleteSelf);
        d.op("/zdt/zzb_daibanshiyi.jsp", "SELECT_QIYE", q -> {
            Map<String, String> c = q.company();
            if (c == null) throw new Refusal("您还没有企业账户。");
            return "ok:" + Wire.rec(c, "QIYE_QC", "QIYE_JC", "TEL", "WWW", "DIZHI") + "&";
        });
        d.op("/zdt/zzb_daibanshiyi.jsp", "EDIT_QIYE", AccountEdits::saveCompany);
        d.op("/zdt/zzb_ml.jsp", "SELECT_ZC_NAME_S", q -> {
            Map<String, String> c = q.company();
            if (c == null) throw new Refusal("您还没有企业账户。");
            return "ok:" + Wire.pairs("YG_COUNT", staff(c.get("CODE")), "QIYE_QC", c.get("QIYE_QC"),
                    "ZT", Accounts.paid(c) ? "1" : "0") + "&";
        });
        d.op("/zdt/zzb_ml.jsp", "DEL_ZC_ZH", AccountEdits::deleteCompany);
    }

    static Object changePassword(Request q) {
        Map<String, String> u = q.user();
        if (!q.p("YMM").equals(u.get("MIMA"))) throw new Refusal("原密码错误，密码未修改。");
        String x = q.p("XMM");
        if (x.length() < 6 || x.length() > 16) throw new Refusal("新密码6-16位。");
        u.put("MIMA", x);
        return "ok:密码已修改，下次登录请用新密码。";
    }

    static Object saveProfile(Request q) {
        Map<String, String> u = q.user();
        if (q.p("NAME_S").trim().length() < 2) throw new Refusal("姓名长度2-25个字！");
        for (String k : PROFILE) if (q.has(k)) u.put(k, q.p(k).trim());
        return "ok:";
    }

    static Object deleteSelf(Request q) {
        Map<String, String> u = q.user();
        String name = u.get("NAME");
        if ("A".equals(u.get("USER_LB")))
            throw new Refusal("系统管理员不能删除自己的账号。试用企业可在主菜单《账户自删》中删除整个企业账户。");
        for (Map<String, String> r : Store.where("STAFF", r -> name.equals(r.get("P_NAME")) && u.get("CODE").equals(r.get("CODE"))))
            r.put("P_NAME", u.getOrDefault("P_NAME", ""));
        Store.delete("STAFF", r -> r == u);
        Store.delete("SESSION", r -> name.equals(r.get("NAME")));
        return "ok:";
    }

    static Object saveCompany(Request q) {
        Map<String, String> u = q.user();
        Map<String, String> c = q.company();
        if (c == null || !"A".equals(u.get("USER_LB"))) throw new Refusal("只有企业的系统管理员才能修改企业资料。");
        String qc = q.p("qiye_quancheng").trim(), jc = q.p("qiye_jiancheng").trim();
        if (qc.length() < 5 || qc.length() > 20) throw new Refusal("企业全称必须是5-20字。");
        if (jc.length() < 2 || jc.length() > 5) throw new Refusal("简称必须2-5字。");
        Map<String, String> same = Store.find("COMPANY", "QIYE_QC", qc);
        if (same != null && same != c) throw new Refusal("企业全称“" + qc + "”已注册。");
        c.put("QIYE_QC", qc);
        c.put("QIYE_JC", jc);
        c.put("TEL", q.p("tel").trim());
        c.put("WWW", q.p("www_url").trim());
        c.put("DIZHI", q.p("dizhi").trim());
        return "ok:";
    }

    static Object deleteCompany(Request q) {
        Map<String, String> u = q.user();
        Map<String, String> c = q.company();
        if (c == null || !"A".equals(u.get("USER_LB"))) throw new Refusal("只有企业的系统管理员才能删除企业账户。");
        if (Accounts.paid(c)) throw new Refusal("本功能只允许清除试用期内的企业账号。");
        String code = c.get("CODE");
        if (staff(code) > 1) throw new Refusal("该账户还有员工，不能删除。请先删除您下面的所有员工。");
        for (Map<String, String> s : Store.where("STAFF", r -> code.equals(r.get("CODE"))))
            Store.delete("SESSION", r -> s.get("NAME").equals(r.get("NAME")));
        Store.delete("STAFF", r -> code.equals(r.get("CODE")));
        Store.delete("COMPANY", r -> r == c);
        return "ok:";
    }

    /** The number of accounts of a company (its administrator included). */
    static int staff(String code) {
        return Store.where("STAFF", r -> code.equals(r.get("CODE"))).size();
    }
}
