/*
 * Stand-in for the company server: accounts and companies (kinds STAFF, COMPANY, SESSION, PAYMENT).
 *
 * Registration (ywy_zhuce.jsp: an administrator "X" without a company; ZHUCE_QY: his company, he
 * becomes its "A"), login and logout, the company's version, the trial and its activation.
 * The trial, expiry and balance come from the company's registration date and its payments:
 * a trial of TRIAL_DAYS from ZCRQ (the app's own guide: "注册之日起试用7日"), moved by YC_SYQ to
 * ACTIVATE_DAYS from that day, at most once a calendar month; a company is paid only by a PAYMENT
 * row (paid-until date FEE_RQ), written only when the service company's own manager confirms a
 * received payment (Fees.java, QR_CZ_FEE) or by a test's own code; the client's purchase and
 * extension requests answer unpaid. A trial at 0 days or less answers login "GQ:" (expired), a
 * paid period at 0 days or less "YE:" (balance used up).
 *
 * STAFF: NAME (login), MIMA (password), NAME_S, NICHENG, PHONE, EMAIL, USER_LB, CODE, P_NAME
 *   (superior), ZT, ZC_D, ZJ_D, LOGIN_CS, IMEI, VER, CLIENT_RQ, QD_TYPE.
 * COMPANY: CODE, QIYE_QC, QIYE_JC, TEL, WWW, DIZHI, USER_SL, ZCRQ, ZHUCEREN_NAME, BB, SYQ_END
 *   (trial end), SYQ_JH (last activation), HTQX_SQ (back-office request), and any setting of
 *   COMPANY_DEFAULTS (accounts.seed) it overrides.
 * SESSION: MSESSION, NAME, IMEI, TIME.   PAYMENT: CODE, FEE_RQ, JINE.
 */
package standin;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts implements Handler {
    public static final int TRIAL_DAYS = 7;
    public static final int ACTIVATE_DAYS = 7;
    public static final String NO_SESSION = "请重新登录系统：您的登录已失效，或账号已在别的手机登录。";
    static final String[] EDITIONS = {"普及版", "专业版", "定位版", "工单版", "外巡版", "综合版"};

    @Override
    public void routes(Dispatcher d) {
        d.page("/zdt/m_phone_login.jsp", Accounts::login);
        d.op("/zdt/m_phone_login.jsp", "QUIT", Accounts::quit);
        d.op("/zdt/mphone_ywy_login.jsp", "QUIT", Accounts::quit);
        d.page("/zdt/ywy_zhuce.jsp", Accounts::register);
        d.op("/zdt/zzb_daibanshiyi.jsp", "ZHUCE_QY", Accounts::createCompany);
        d.op("/zdt/zzb_daibanshiyi.jsp", "ZZB_SQHTQX", q -> {
            Map<String, String> c = q.company();
            if (c != null) c.put("HTQX_SQ", Store.today());
            return "ok:";
        });
        d.op("/zdt/zzb_daibanshiyi.jsp", "SYS_A_CXBB", Accounts::chooseEdition);
        d.op("/zdt/zzb_daibanshiyi.jsp", "YC_SYQ", Accounts::activateTrial);
        d.op("/zdt/zzb_ml.jsp", "SYQ_JS", Accounts::trialState);
        d.op("/zdt/zzb_ml4.jsp", "QFEE_LJCQ_ZH", q -> {
            q.need();
            throw new Refusal("余额不足，不能延期使用。请先充值（购买），并填写充值派工单。");
        });
        d.op("/zdt/zzb_daibanshiyi.jsp", "DEL_USER_NAME", q -> {
            Map<String, String> u = q.user();
            if (!"X".equals(u.get("USER_LB")) || !u.getOrDefault("CODE", "").isEmpty())
                throw new Refusal("只能删除尚未创建企业的账户。");
            Store.delete("STAFF", r -> r == u);
            Store.delete("SESSION", r -> u.get("NAME").equals(r.get("NAME")));
            return "ok:";
        });
    }

    // ---------------------------------------------------------------- login, logout

    static Object login(Request q) {
        String name = q.p("user_name").trim();
        Map<String, String> u = Store.find("STAFF", "NAME", name);
        if (u == null) return "账号不存在：" + name + "。请输入正确的账号（注意大小写）。";
        if (!q.p("user_password").equals(u.get("MIMA"))) return "密码错误，请重新输入（注意大小写）。";
        Map<String, String> c = company(u.get("CODE"));
        String msession = UUID.randomUUID().toString().replace("-", "");
        Store.delete("SESSION", r -> name.equals(r.get("NAME")));
        Store.add("SESSION", "MSESSION", msession, "NAME", name, "IMEI", q.p("imei"), "TIME", Store.today());
        u.put("IMEI", q.p("imei"));
        u.put("VER", q.p("VER"));
        u.put("CLIENT_RQ", q.p("Client_rq"));
        u.put("ZJ_D", Store.today());
        u.put("LOGIN_CS", String.valueOf(Integer.parseInt(u.getOrDefault("LOGIN_CS", "0")) + 1));
        String who = Wire.pairs("user_lb", u.get("USER_LB"), "user_name", name, "code", u.get("CODE"), "Msession", msession);
        if (c != null) {
            int ts = daysLeft(c);
            if (ts <= 0 && !paid(c)) return "GQ:贵公司的试用期已结束，系统管理员可激活或购买。" + who + "&";
            if (ts <= 0) return "YE:贵公司账户余额不足，请充值后使用。" + who + "&";
        }
        return "ok:" + reply(u, c, msession);
    }

    /** The login record, ended with "&". */
    static String reply(Map<String, String> u, Map<String, String> c, String msession) {
        String code = u.getOrDefault("CODE", "");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("user_lb", u.get("USER_LB"));
        f.put("code", code);
        f.put("user_name", u.get("NAME"));
        f.put("NAME_S", u.get("NAME_S"));
        f.put("zt", u.getOrDefault("ZT", "1"));
        f.put("Msession", msession);
        f.put("server_dq_date", LocalDate.now().toString().replace("-", ""));
        int bb = c == null ? 0 : Integer.parseInt(c.getOrDefault("BB", "0"));
        f.put("ZC_TS", String.valueOf(c == null ? TRIAL_DAYS : daysLeft(c)));
        f.put("ZHZT", c == null || !paid(c) || daysLeft(c) <= 7 ? "0" : "1");
        f.put("FEE_FS", c != null && paid(c) ? "1" : "0");
        f.put("BB", String.valueOf(bb));
        f.put("XBB", EDITIONS[Math.max(0, Math.min(5, bb))]);
        f.put("YGSL", String.valueOf(code.isEmpty() ? 1 : Store.where("STAFF", r -> code.equals(r.get("CODE"))).size()));
        f.put("KHSL", String.valueOf(code.isEmpty() ? 0 : Store.where("CUSTOMER", r -> code.equals(r.get("CODE"))).size()));
        f.put("TEL", setting(null, "VENDOR", "TEL"));
        f.put("QD_TYPE", u.getOrDefault("QD_TYPE", ""));
        for (Map<String, String> d : Store.rows("COMPANY_DEFAULTS"))
            for (String k : d.keySet()) f.putIfAbsent(k, setting(c, "COMPANY_DEFAULTS", k));
        String fc = f.remove("field_config");
        StringBuilder b = new StringBuilder();
        f.forEach((k, v) -> b.append('&').append(k).append('=').append(Wire.clean(v)));
        return b.append("&field_config=").append(fc == null ? "" : fc.replace("&", "")).append('&').toString();
    }

    static Object quit(Request q) {
        Store.delete("SESSION", r -> q.p("Msession").equals(r.get("MSESSION")));
        return "ok:";
    }

    // ---------------------------------------------------------------- registration

    static Object register(Request q) {
        String name = q.p("user_name").trim().isEmpty() ? q.p("phone").trim() : q.p("user_name").trim();
        if (name.length() < 6) return "账号至少6位。";
        if (q.p("mima").length() < 6) return "密码6-16位的数字或字母。";
        if (Store.find("STAFF", "NAME", name) != null) return "账号 " + name + " 已被注册，请换一个账号。";
        String lb = q.p("user_lb").isEmpty() ? "X" : q.p("user_lb");
        if (!"X".equals(lb)) return "这里只能注册系统管理员。员工账号由管理人员增加。";
        Store.add("STAFF", "NAME", name, "MIMA", q.p("mima"), "NAME_S", q.p("xingming"), "NICHENG", q.p("nicheng"),
                "PHONE", q.p("phone"), "EMAIL", q.p("email"), "USER_LB", lb, "CODE", "", "P_NAME", "", "ZT", "0",
                "ZC_D", Store.today(), "IMEI", q.p("IMEI"));
        return "ok:注册成功，账号：" + name;
    }

    static Object createCompany(Request q) {
        Map<String, String> u = q.user();
        if (!u.getOrDefault("CODE", "").isEmpty()) throw new Refusal("您已属于企业（" + u.get("CODE") + "），不能再创建企业账户。");
        if (!"X".equals(u.get("USER_LB"))) throw new Refusal("只有注册的系统管理员才能创建企业账户。");
        String qc = q.p("qiye_quancheng").trim(), jc = q.p("qiye_jiancheng").trim();
        if (qc.length() < 5) throw new Refusal("企业全称必须是5-20字。");
        if (jc.length() < 2 || jc.length() > 5) throw new Refusal("简称必须2-5字。");
        int sl;
        try {
            sl = Integer.parseInt(q.p("user_sl").trim());
        } catch (NumberFormatException e) {
            sl = 0;
        }
        if (sl < 2) throw new Refusal("正确填写使用人数（至少2人）。");
        if (Store.find("COMPANY", "QIYE_QC", qc) != null) throw new Refusal("企业全称“" + qc + "”已注册。");
        Map<String, String> c = newCompany(qc, jc, LocalDate.now(), u.get("NAME"));
        c.put("TEL", q.p("tel"));
        c.put("WWW", q.p("www_url"));
        c.put("DIZHI", q.p("dizhi"));
        c.put("USER_SL", String.valueOf(sl));
        u.put("USER_LB", "A");
        u.put("CODE", c.get("CODE"));
        return "ok:" + Wire.rec(c, "CODE", "QIYE_QC", "QIYE_JC", "ZCRQ") + "&ZC_TS=" + daysLeft(c) + "&";
    }

    /** A new COMPANY row registered on the given day (its trial starts then), with a code longer than 5. */
    public static Map<String, String> newCompany(String qc, String jc, LocalDate registered, String registrant) {
        String code = String.format("C%07d", 1000000 + Store.next("COMPANY"));
        return Store.add("COMPANY", "CODE", code, "QIYE_QC", qc, "QIYE_JC", jc, "TEL", "", "WWW", "", "DIZHI", "",
                "USER_SL", "10", "ZCRQ", registered.format(Store.DATE), "ZHUCEREN_NAME", registrant, "BB", "0",
                "SYQ_END", registered.plusDays(TRIAL_DAYS).format(Store.DATE), "SYQ_JH", "");
    }

    static Object chooseEdition(Request q) {
        Map<String, String> u = q.user();
        Map<String, String> c = q.company();
        if (c == null || !"A".equals(u.get("USER_LB"))) throw new Refusal("只有企业的系统管理员才能选择版本。");
        String t = q.p("TYPE");
        if (!t.matches("[0-5]")) throw new Refusal("请选择要用的版本。");
        c.put("BB", t);
        return "ok:";
    }

    // ---------------------------------------------------------------- trial

    static Object activateTrial(Request q) {
        Map<String, String> u = q.user();
        Map<String, String> c = q.company();
        if (c == null) throw new Refusal("请先创建企业账户。");
        if (!"A".equals(u.get("USER_LB"))) throw new Refusal("延长期限只能由系统管理员申请。");
        if (paid(c)) throw new Refusal("贵公司已是正式用户，不需激活试用。");
        String jh = c.getOrDefault("SYQ_JH", "");
        if (!jh.isEmpty() && jh.substring(0, 7).equals(Store.today().substring(0, 7)))
            throw new Refusal("本月已激活过试用（" + jh + "），下月可再激活；或购买正式服务。");
        LocalDate end = LocalDate.now().plusDays(ACTIVATE_DAYS);
        if (end.isAfter(Store.date(c.get("SYQ_END")))) c.put("SYQ_END", end.format(Store.DATE));
        c.put("SYQ_JH", Store.today());
        return "ok:已激活，试用至 " + c.get("SYQ_END");
    }

    static Object trialState(Request q) {
        Map<String, String> c = q.company();
        if (c == null) throw new Refusal("请先创建企业账户。");
        String jh = c.getOrDefault("SYQ_JH", "");
        if (paid(c)) return "ok:9贵公司是正式用户，付费至 " + paidUntil(c) + "。";
        if (!jh.isEmpty() && jh.substring(0, 7).equals(Store.today().substring(0, 7)))
            return "ok:3本月已激活过试用（" + jh + "，至 " + c.get("SYQ_END") + "），下月可再激活；或购买正式服务。";
        if (jh.isEmpty()) return "ok:1试用期至 " + c.get("SYQ_END") + "。可立即激活，再试用" + ACTIVATE_DAYS + "天。";
        return "ok:2上次激活：" + jh + "。本月可再激活，试用" + ACTIVATE_DAYS + "天。";
    }

    // ---------------------------------------------------------------- company state

    static Map<String, String> company(String code) {
        return code == null || code.isEmpty() ? null : Store.find("COMPANY", "CODE", code);
    }

    static boolean paid(Map<String, String> c) {
        return paidUntil(c) != null;
    }

    /** The latest paid-until date of the company's payments, or null when it never paid. */
    static String paidUntil(Map<String, String> c) {
        String until = null;
        for (Map<String, String> p : Store.where("PAYMENT", r -> c.get("CODE").equals(r.get("CODE"))))
            if (until == null || p.get("FEE_RQ").compareTo(until) > 0) until = p.get("FEE_RQ");
        return until;
    }

    /** Days left in the company's trial, or in its paid period once it has paid. */
    public static int daysLeft(Map<String, String> c) {
        String end = paid(c) ? paidUntil(c) : c.get("SYQ_END");
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), Store.date(end));
    }

    /** A company's setting: its own field, else the first row of the seed kind. */
    static String setting(Map<String, String> c, String seedKind, String key) {
        if (c != null && c.containsKey(key)) return c.get(key);
        for (Map<String, String> r : Store.rows(seedKind)) if (r.containsKey(key)) return r.get(key);
        return "";
    }
}
