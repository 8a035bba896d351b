/*
 * Stand-in for the company server (the real one can't be had here): the client companies and their
 * accounts as the service company's back office sees them (zdt专用), their account settings and the
 * service company's contact notes.  Every operation is for the service company's staff
 * only (Vendor.staff); the ones that change a client's account for its managers (Vendor.manager).
 *
 * Kinds: COMPANY and STAFF (Accounts.java) with these fields of the back office: ZDT_YWY_NAME (the
 * service company's manager of the client), ZDT_ZJLX_D / ZDT_ZJLX_MSG / ZDT_ZJLX_REN (its last contact
 * note), ZHYUE (balance), FEE_DJ, FEE_ZK, FEE_FS, BZ, JM_FEE, JM_SM, SJTB_FS (the data-report mode the
 * login hands out), WEB / WEB_D (published), and of a STAFF row the same contact fields.
 * CONTACTLOG: NAME (who), TIME, CZ, LB, KH_NAME (the account or company noted), CALL_MSG, update_msg_flag.
 * BALANCELOG: CODE, OLD, NEW, SM, NAME, TIME (balance adjustments).
 *
 * An account row (ACCOUNT) carries NAME, USER_LB, ZC_D, NAME_S, LOGIN_CS, LA, LO, PHONE, ZJ_D (last
 * login), ZT_S (its company's state), KH_CODE, CODE, P_NAME, IMEI, WDWZ, SYSC (days since it registered),
 * ZDT_ZJLX_D, ZDT_ZJLX_MSG, VER, CLIENT_RQ; a company row CODE, QIYE_QC, QIYE_JC, TEL, WWW, DIZHI, ZCRQ,
 * ZHUCEREN_NAME, ZDT_ZJLX_D, ZDT_ZJLX_MSG, ZDT_YWY_NAME, BB, XX (its state), FEE_RQ (paid-until);
 * the settings record of GET_KH_SETUP QIYE_QC, BZ, ZHYUE, ZC_RQ,
 * TEST_TS (days left of the trial), YYTS (days left of the paid period), FEE_ZK, FEE_DJ, FEE_FS, BB, SJTB,
 * SY_FEE / BY_FEE (the monthly fee billed last / this month), JM_FEE, JM_SM, jm_flag, ZDT_YWY_NAME, FEE_RQ.
 * Date ranges (QSRQ, ZZRQ as "y.M.d") filter only when both are dates. The account lists send no header
 * line: their screens take every line of 20 characters or more as a row (and never show the settings
 * they could read from one).
 *
 *   zzb_ml3.jsp ZCKH_LIST          accounts registered in the range (XTGLY 1: administrators only)
 *   zzb_ml3.jsp ZCKH_QIYE_LIST     companies registered in the range; wodekh_flag=1: the caller's own clients
 *   zzb_ml3.jsp ZCKH_ZJSY_LIST     accounts (of KH_CODE when given) used in the range
 *   zzb_ml3.jsp H_ZJSY_LIST        every client account, the most recently used first
 *   zzb_ml3.jsp X_BB_LIST          accounts used in the range of the companies of the caller's edition (某版用户)
 *   zzb_ml.jsp  KH_QIYE_LIST       companies by name (KH_NAME_S), by an account's login (YG_NAME), registered in the range
 *   zzb_ml.jsp  QIANFEE_QIYE_LIST  companies in arrears: trial or paid period over, or a negative balance
 *   zzb_ml2.jsp GET_KH_SETUP / KH_ZH_SETUP_SUBMIT   a company's account settings (CODE, else account KH_NAME's); test_ts moves its trial end
 *   zzb_ml2.jsp SET_ZHYUE_SUBMIT   set the balance (new_yue, new_yue_sm), logged
 *   zzb_ml2.jsp ZDT_YWY_NAME       the caller becomes the manager of company KH_CODE
 *   zzb_ml4.jsp DEL_QY             delete the company of YWY_NAME (an account or a company code) and its accounts
 *   zzb_ml.jsp  RE_PASSWORD        password of KH_NAME (or of company CODE's administrator) -> 000000
 *   zzb_ml.jsp  GET_XTGLY          the administrator of company CODE: NICHENG, PHONE
 *   zzb_daibanshiyi.jsp SET_WEB    publish company KH_NAME
 *   zzb_daibanshiyi.jsp SELECT_DW_NAME   one line on the company of GR_NAME (an account or a company code)
 *   zzb_daibanshiyi.jsp ZDT_CALL_ZCKH_MSG / ZDT_CALL_qiye_MSG   a contact note CALL_MSG on KH_NAME
 */
package standin;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Clients implements Handler {
    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml3.jsp", "ZCKH_LIST", q -> {
            Vendor.staff(q);
            List<String> lines = new ArrayList<>();
            for (Map<String, String> s : Vendor.clientAccounts())
                if (Vendor.within(s.get("ZC_D"), q.p("QSRQ"), q.p("ZZRQ")) && admin(s, q.p("XTGLY"))) lines.add(account(s));
            return Wire.list("", lines);
        });
        d.op("/zdt/zzb_ml3.jsp", "ZCKH_QIYE_LIST", q -> {
            Map<String, String> u = Vendor.staff(q);
            boolean mine = "1".equals(q.p("wodekh_flag"));
            List<String> lines = new ArrayList<>();
            for (Map<String, String> c : Vendor.clients())
                if (mine ? u.get("NAME").equals(c.get("ZDT_YWY_NAME")) : Vendor.within(c.get("ZCRQ"), q.p("QSRQ"), q.p("ZZRQ")))
                    lines.add(company(c));
            return Wire.list("", lines);
        });
        d.op("/zdt/zzb_ml3.jsp", "ZCKH_ZJSY_LIST", q -> {
            Vendor.staff(q);
            String code = Vendor.val(q.p("KH_CODE"));
            Map<String, String> c = code.isEmpty() ? null : Fees.company(code);
            List<String> lines = new ArrayList<>();
            for (Map<String, String> s : Vendor.clientAccounts())
                if ((c == null || code.equals(s.get("CODE"))) && Vendor.within(s.get("ZJ_D"), q.p("QSRQ"), q.p("ZZRQ"))
                        && admin(s, q.p("XTGLY"))) lines.add(account(s));
            return Wire.list("", lines);
        });
        d.op("/zdt/zzb_ml3.jsp", "H_ZJSY_LIST", q -> {
            Vendor.staff(q);
            List<Map<String, String>> rows = Vendor.clientAccounts();
            rows.sort(Comparator.comparing((Map<String, String> r) -> Vendor.val(r.get("ZJ_D"))).reversed());
            List<String> lines = new ArrayList<>();
            for (Map<String, String> s : rows) lines.add(account(s));
            return Wire.list("", lines);
        });
        d.op("/zdt/zzb_ml3.jsp", "X_BB_LIST", q -> {
            Map<String, String> u = Vendor.staff(q);
            String bb = Vendor.val(Accounts.company(u.get("CODE")).get("BB"));
            List<String> lines = new ArrayList<>();
            for (Map<String, String> s : Vendor.clientAccounts()) {
                Map<String, String> c = Accounts.company(s.get("CODE"));
                if (c != null && bb.equals(Vendor.val(c.get("BB"))) && Vendor.within(s.get("ZJ_D"), q.p("QSRQ"), q.p("ZZRQ")))
                    lines.add(account(s));
            }
            return Wire.list("", lines);
        });
        d.op("/zdt/zzb_ml.jsp", "KH_QIYE_LIST", Clients::search);
        d.op("/zdt/zzb_ml.jsp", "QIANFEE_QIYE_LIST", q -> {
            Vendor.staff(q);
            List<String> lines = new ArrayList<>();
            for (Map<String, String> c : Vendor.clients())
                if (Accounts.daysLeft(c) <= 0 || Fees.amount(balance(c)) < 0) lines.add(company(c));
            return Wire.list(Wire.pairs("SYSL", lines.size()), lines);
        });
        d.op("/zdt/zzb_ml2.jsp", "GET_KH_SETUP", q -> {
            Vendor.staff(q);
            return "ok:" + settings(setupCompany(q)) + "&";
        });
        d.op("/zdt/zzb_ml2.jsp", "KH_ZH_SETUP_SUBMIT", Clients::setup);
        d.op("/zdt/zzb_ml2.jsp", "SET_ZHYUE_SUBMIT", q -> {
            Map<String, String> u = Vendor.manager(q);
            Map<String, String> c = Fees.company(q.p("CODE"));
            String yue = Vendor.val(q.p("new_yue"));
            if (!yue.matches("-?[0-9]+(\\.[0-9]+)?")) throw new Refusal("调整后余额必须是数字。");
            if (Vendor.val(q.p("new_yue_sm")).isEmpty()) throw new Refusal("请填调整说明。");
            Store.add("BALANCELOG", "CODE", c.get("CODE"), "OLD", balance(c), "NEW", yue, "SM", q.p("new_yue_sm"),
                    "NAME", u.get("NAME"), "TIME", Vendor.now());
            c.put("ZHYUE", yue);
            return "ok:";
        });
        d.op("/zdt/zzb_ml2.jsp", "ZDT_YWY_NAME", q -> {
            Map<String, String> u = Vendor.staff(q);
            Fees.company(q.p("KH_CODE")).put("ZDT_YWY_NAME", u.get("NAME"));
            return "ok:";
        });
        d.op("/zdt/zzb_ml4.jsp", "DEL_QY", q -> {
            Vendor.manager(q);
            Map<String, String> c = of(q.p("YWY_NAME"));
            String code = c.get("CODE");
            for (Map<String, String> s : Store.where("STAFF", r -> code.equals(r.get("CODE"))))
                Store.delete("SESSION", r -> s.get("NAME").equals(r.get("NAME")));
            Store.delete("STAFF", r -> code.equals(r.get("CODE")));
            Store.delete("COMPANY", r -> r == c);
            return "ok:";
        });
        d.op("/zdt/zzb_ml.jsp", "RE_PASSWORD", q -> {
            Vendor.manager(q);
            Map<String, String> s = Store.find("STAFF", "NAME", Vendor.val(q.p("KH_NAME")));
            if (s == null || Vendor.isVendor(s.get("CODE"))) s = administrator(Fees.company(q.p("CODE")));
            s.put("MIMA", "000000");
            return "ok:";
        });
        d.op("/zdt/zzb_ml.jsp", "GET_XTGLY", q -> {
            Vendor.staff(q);
            Map<String, String> a = administrator(Fees.company(q.p("CODE")));
            return "ok:" + Wire.rec(a, "NAME", "NICHENG", "PHONE") + "&";
        });
        d.op("/zdt/zzb_daibanshiyi.jsp", "SET_WEB", q -> {
            Vendor.manager(q);
            Map<String, String> c = of(q.p("KH_NAME"));
            c.put("WEB", "1");
            c.put("WEB_D", Store.today());
            return "ok:";
        });
        d.op("/zdt/zzb_daibanshiyi.jsp", "SELECT_DW_NAME", q -> {
            Vendor.staff(q);
            String name = Vendor.val(q.p("GR_NAME"));
            Map<String, String> s = Store.find("STAFF", "NAME", name);
            if (s != null && Vendor.val(s.get("CODE")).isEmpty()) return "ok:" + name + " 尚未创建企业（注册：" + s.get("ZC_D") + "）";
            Map<String, String> c = of(name);
            return "ok:" + Wire.clean(c.get("QIYE_QC") + "（" + c.get("CODE") + "）" + Vendor.state(c) + "，注册：" + c.get("ZCRQ")
                    + "，员工" + AccountEdits.staff(c.get("CODE")) + "人");
        });
        d.op("/zdt/zzb_daibanshiyi.jsp", "ZDT_CALL_ZCKH_MSG", Clients::note);
        d.op("/zdt/zzb_daibanshiyi.jsp", "ZDT_CALL_qiye_MSG", Clients::note);
    }

    // ---------------------------------------------------------------- helpers

    /** A setting of the company's fee: its own, else the service company's price list (vendor.seed). */
    static String price(Map<String, String> c, String key) {
        return Accounts.setting(c, "VENDOR_PRICE", key);
    }

    static String balance(Map<String, String> c) {
        String v = Vendor.val(c.get("ZHYUE"));
        return v.isEmpty() ? "0" : v;
    }

    /** XTGLY "1" keeps only the administrators (A, and X not yet in a company). */
    static boolean admin(Map<String, String> s, String xtgly) {
        return !"1".equals(Vendor.val(xtgly)) || "A".equals(s.get("USER_LB")) || "X".equals(s.get("USER_LB"));
    }

    /** The client company of an account's login or of a company code. */
    static Map<String, String> of(String name) {
        Map<String, String> s = Store.find("STAFF", "NAME", Vendor.val(name));
        return Fees.company(s == null ? name : s.get("CODE"));
    }

    /** The company of the settings screen: CODE, or when its caller had none, the company of account KH_NAME. */
    static Map<String, String> setupCompany(Request q) {
        return Vendor.val(q.p("CODE")).isEmpty() ? of(q.p("KH_NAME")) : Fees.company(q.p("CODE"));
    }

    static Map<String, String> administrator(Map<String, String> c) {
        for (Map<String, String> s : Store.where("STAFF", r -> c.get("CODE").equals(r.get("CODE"))))
            if ("A".equals(s.get("USER_LB"))) return s;
        throw new Refusal("该企业没有系统管理员。");
    }

    static String account(Map<String, String> s) {
        Map<String, String> c = Accounts.company(s.get("CODE"));
        LocalDate zc = Vendor.day(s.get("ZC_D"));
        String sysc = zc == null ? "" : ChronoUnit.DAYS.between(zc, LocalDate.now()) + "天";
        return Wire.rec(s, "NAME", "USER_LB", "ZC_D", "NAME_S", "LOGIN_CS", "LA", "LO", "PHONE", "ZJ_D")
                + Wire.pairs("ZT_S", Vendor.state(c), "KH_CODE", s.get("CODE")) + Wire.rec(s, "CODE", "P_NAME", "IMEI", "WDWZ")
                + Wire.pairs("SYSC", sysc) + Wire.rec(s, "ZDT_ZJLX_D", "ZDT_ZJLX_MSG", "VER", "CLIENT_RQ");
    }

    static String company(Map<String, String> c) {
        String until = Accounts.paidUntil(c);
        return Wire.rec(c, "CODE", "QIYE_QC", "QIYE_JC", "TEL", "WWW", "DIZHI", "ZCRQ", "ZHUCEREN_NAME", "ZDT_ZJLX_D",
                "ZDT_ZJLX_MSG", "ZDT_YWY_NAME", "BB") + Wire.pairs("XX", Vendor.state(c), "FEE_RQ", until == null ? "" : until);
    }

    static String settings(Map<String, String> c) {
        String until = Accounts.paidUntil(c);
        LocalDate today = LocalDate.now();
        int trial = (int) ChronoUnit.DAYS.between(today, Store.date(c.get("SYQ_END")));
        long monthly = Fees.amount(price(c, "FEE_DJ")) * Math.max(1, Fees.amount(c.get("USER_SL"))) * Fees.amount(price(c, "FEE_ZK")) / 100;
        LocalDate paid = until == null ? null : Store.date(until);
        boolean thisMonth = paid != null && !paid.isBefore(today.withDayOfMonth(1));
        boolean lastMonth = paid != null && !paid.isBefore(today.withDayOfMonth(1).minusMonths(1));
        String jm = Vendor.val(c.get("JM_FEE"));
        return Wire.pairs("QIYE_QC", c.get("QIYE_QC"), "BZ", c.get("BZ"), "ZHYUE", balance(c), "ZC_RQ", c.get("ZCRQ"),
                "TEST_TS", Math.max(0, trial), "YYTS", paid == null ? 0 : Math.max(0, ChronoUnit.DAYS.between(today, paid)),
                "FEE_ZK", price(c, "FEE_ZK"), "FEE_DJ", price(c, "FEE_DJ"), "FEE_FS", Vendor.val(c.get("FEE_FS")).isEmpty() ? "0" : c.get("FEE_FS"),
                "BB", c.get("BB"), "SJTB", Accounts.setting(c, "COMPANY_DEFAULTS", "SJTB_FS"),
                "SY_FEE", lastMonth ? monthly : 0, "BY_FEE", thisMonth ? monthly : 0, "JM_FEE", jm, "JM_SM", c.get("JM_SM"),
                "jm_flag", jm.isEmpty() || Fees.amount(jm) == 0 ? "0" : "1", "ZDT_YWY_NAME", c.get("ZDT_YWY_NAME"),
                "FEE_RQ", until == null ? "" : until);
    }

    // ---------------------------------------------------------------- operations

    static Object search(Request q) {
        Vendor.staff(q);
        String name = Vendor.val(q.p("KH_NAME_S")), yg = Vendor.val(q.p("YG_NAME"));
        Map<String, String> s = yg.isEmpty() ? null : Store.find("STAFF", "NAME", yg);
        if (!yg.isEmpty() && s == null && name.isEmpty()) throw new Refusal("账号不存在：" + yg);
        boolean dates = Vendor.day(q.p("QSRQ")) != null && Vendor.day(q.p("ZZRQ")) != null;
        List<String> lines = new ArrayList<>();
        for (Map<String, String> c : Vendor.clients()) {
            if (!name.isEmpty() && !(Vendor.val(c.get("QIYE_QC")) + " " + Vendor.val(c.get("QIYE_JC"))).contains(name)) continue;
            if (s != null && !c.get("CODE").equals(s.get("CODE"))) continue;
            if (dates && !Vendor.within(c.get("ZCRQ"), q.p("QSRQ"), q.p("ZZRQ"))) continue;
            lines.add(company(c));
        }
        return Wire.list("", lines);
    }

    static Object setup(Request q) {
        Map<String, String> u = Vendor.manager(q);
        Map<String, String> c = setupCompany(q);
        String yue = Vendor.val(q.p("zhyue")), ts = Vendor.val(q.p("test_ts"));
        for (String k : new String[]{"fee_zk", "fee_dj", "jm_fee"})
            if (!Vendor.val(q.p(k)).isEmpty() && !Vendor.val(q.p(k)).matches("[0-9]+(\\.[0-9]+)?"))
                throw new Refusal("单价、折扣、减免必须是数字。");
        if (!ts.isEmpty() && !ts.matches("[0-9]+")) throw new Refusal("试用天数必须是整数。");
        if ("A".equals(u.get("USER_LB")) && !yue.isEmpty() && !yue.equals(balance(c))) {
            if (!yue.matches("-?[0-9]+(\\.[0-9]+)?")) throw new Refusal("余额必须是数字。");
            Store.add("BALANCELOG", "CODE", c.get("CODE"), "OLD", balance(c), "NEW", yue, "SM", "客户账户设置", "NAME", u.get("NAME"), "TIME", Vendor.now());
            c.put("ZHYUE", yue);
        }
        c.put("BZ", q.p("bz"));
        if (!Vendor.val(q.p("fee_zk")).isEmpty()) c.put("FEE_ZK", Vendor.val(q.p("fee_zk")));
        if (!Vendor.val(q.p("fee_dj")).isEmpty()) c.put("FEE_DJ", Vendor.val(q.p("fee_dj")));
        if (Vendor.val(q.p("BB")).matches("[0-5]")) c.put("BB", Vendor.val(q.p("BB")));
        if (Vendor.val(q.p("SJTB")).matches("[0-3]")) c.put("SJTB_FS", Vendor.val(q.p("SJTB")));
        if (Vendor.val(q.p("fee_fs")).matches("[01]")) c.put("FEE_FS", Vendor.val(q.p("fee_fs")));
        if (!ts.isEmpty()) c.put("SYQ_END", LocalDate.now().plusDays(Integer.parseInt(ts)).format(Store.DATE));
        c.put("JM_FEE", Vendor.val(q.p("jm_fee")));
        c.put("JM_SM", q.p("jm_sm"));
        return "ok:已保存" + c.get("QIYE_QC") + "的账户设置。";
    }

    static Object note(Request q) {
        Map<String, String> u = Vendor.staff(q);
        String msg = Vendor.val(q.p("CALL_MSG"));
        if (msg.isEmpty()) throw new Refusal("信息不能空！");
        String target = Vendor.val(q.p("KH_NAME"));
        Map<String, String> row = Store.find("STAFF", "NAME", target);
        if (row == null || Vendor.isVendor(row.get("CODE"))) row = Fees.company(target);
        Store.add("CONTACTLOG", "NAME", u.get("NAME"), "TIME", Vendor.now(), "CZ", q.cz(), "LB", Vendor.val(q.p("LB")),
                "KH_NAME", target, "CALL_MSG", msg, "update_msg_flag", Vendor.val(q.p("update_msg_flag")));
        row.put("ZDT_ZJLX_D", Store.today());
        row.put("ZDT_ZJLX_MSG", msg);
        row.put("ZDT_ZJLX_REN", u.get("NAME"));
        return "ok:";
    }
}
