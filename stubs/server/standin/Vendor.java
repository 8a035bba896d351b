/*
 * Stand-in for the company server (the real one can't be had here): the service company's own
 * back office (zdt专用), its gate, its menu counters, its statistics page, its notices to the client
 * companies and its reinstall notices.
 *
 * The service company is the company whose code starts with VENDOR_CODE, the prefix the app's own
 * menus test (menu_xtgly/menu_guanli/menu_ywy build the tile zdt专用 only for it); its COMPANY row
 * and its first administrator are in vendor.seed (the app never creates them). Every back-office
 * operation of Clients, Fees, Agents, ClientFollows and this file asks staff(q) first: a caller of
 * any other company gets the refusal REFUSED, as the server would.  Operations that change a client's
 * account (settings, balance, payments) ask manager(q): the service company's A or G, the only roles
 * for which the app shows those buttons.
 *
 * Kinds written here: NOTICE and NOTICETO (Notices.java's kinds: a notice of the service company,
 * CODE = VENDOR_CODE, FSFW 0 administrators / 1 all accounts, or only JSR_NAME when one is picked, FKBZ
 * 1 reply wanted; one NOTICETO row a recipient, so that it shows in each recipient's 上级通知).
 *
 *   zzb_ml2.jsp GET_ZDT_COUNT              menu badges: sl1 recharge slips waiting (客户回款), sl2 agent
 *                                          applications waiting (审批代理)
 *   zzb_ml.jsp  ZDT_SEND_MSG               a notice to every client company (FSFW, TITLE, MSG, FKBZ), or
 *                                          to the one person JSR_NAME
 *   zzb_ml2.jsp GET_ZDT_WLQH_INSTALL_SMS   "ok:<n>:" + one line "phone,login,password" a client
 *                                          administrator with a phone (to text them how to reinstall)
 *   /zzb_fee_tj.jsp?Msession[&byue_flag=0] statistics page: client companies by state, accounts,
 *                                          payments confirmed this month (all of them with byue_flag=0)
 */
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Vendor implements Handler {
    /** The code prefix of the service company, as the app's menus test it. */
    public static final String VENDOR_CODE = "001000000090";
    public static final String REFUSED = "无权使用：这是服务商内部的功能，只对服务商的员工开放。";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml2.jsp", "GET_ZDT_COUNT", q -> {
            staff(q);
            int slips = Store.where("FEE_HD", r -> "1".equals(r.get("FLAG"))).size();
            int agents = Store.where("STAFF", r -> "Q".equals(r.get("USER_LB")) && "0".equals(r.get("ZT"))).size();
            return "ok:" + Wire.pairs("sl1", slips, "sl2", agents) + "&";
        });
        d.op("/zdt/zzb_ml.jsp", "ZDT_SEND_MSG", Vendor::notice);
        d.op("/zdt/zzb_ml2.jsp", "GET_ZDT_WLQH_INSTALL_SMS", q -> {
            staff(q);
            List<String> lines = new ArrayList<>();
            for (Map<String, String> s : clientAccounts())
                if ("A".equals(s.get("USER_LB")) && !val(s.get("PHONE")).isEmpty())
                    lines.add(val(s.get("PHONE")) + "," + s.get("NAME") + "," + val(s.get("MIMA")));
            return "ok:" + lines.size() + ":" + String.join("\n", lines);
        });
        d.page("/zzb_fee_tj.jsp", Vendor::statistics);
    }

    // ---------------------------------------------------------------- the gate

    /** The caller, when he is the service company's staff; else the refusal REFUSED. */
    static Map<String, String> staff(Request q) {
        Map<String, String> u = q.user();
        if (!val(u.get("CODE")).startsWith(VENDOR_CODE)) throw new Refusal(REFUSED);
        return u;
    }

    /** The caller, when he is an administrator (A) or manager (G) of the service company. */
    static Map<String, String> manager(Request q) {
        Map<String, String> u = staff(q);
        if (!"A".equals(u.get("USER_LB")) && !"G".equals(u.get("USER_LB")))
            throw new Refusal("只有服务商的管理人员才能操作客户的账户。");
        return u;
    }

    // ---------------------------------------------------------------- helpers of the back-office files

    static boolean isVendor(String code) {
        return val(code).startsWith(VENDOR_CODE);
    }

    /** The client companies (every company but the service company), in registration order. */
    static List<Map<String, String>> clients() {
        return Store.where("COMPANY", r -> !isVendor(r.get("CODE")));
    }

    /** The accounts of the client companies and those registered without a company yet (X); no agents. */
    static List<Map<String, String>> clientAccounts() {
        return Store.where("STAFF", r -> !isVendor(r.get("CODE")) && !"Q".equals(r.get("USER_LB")));
    }

    static String val(String s) {
        return s == null || s.equals("null") ? "" : s.trim();
    }

    /** A day as the app writes it ("2026.5.3", "2026.05.03", "2026.05.03 10:20"), or null. */
    static LocalDate day(String s) {
        String[] p = val(s).split("[ ]")[0].split("[.\\-/]");
        try {
            return LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the day s lies in [from, to]; true for any s when the range is not two dates. */
    static boolean within(String s, String from, String to) {
        LocalDate a = day(from), b = day(to);
        if (a == null || b == null) return true;
        LocalDate x = day(s);
        return x != null && !x.isBefore(a) && !x.isAfter(b);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** The company's state as the lists show it: 试用, 正式 or 过期 (trial over, or paid period over). */
    static String state(Map<String, String> c) {
        if (c == null) return "未建企业";
        if (Accounts.daysLeft(c) <= 0) return "过期";
        return Accounts.paid(c) ? "正式" : "试用";
    }

    // ---------------------------------------------------------------- notices and statistics

    static Object notice(Request q) {
        Map<String, String> u = staff(q);
        String fsfw = val(q.p("FSFW")), jsr = val(q.p("JSR_NAME"));
        if (val(q.p("TITLE")).isEmpty()) throw new Refusal("标题不能空！");
        if (val(q.p("MSG")).isEmpty()) throw new Refusal("内容不能空！");
        if (!fsfw.equals("0") && !fsfw.equals("1")) throw new Refusal("请选择发送范围。");
        List<Map<String, String>> to = new ArrayList<>();
        for (Map<String, String> s : jsr.isEmpty() ? clientAccounts() : Store.where("STAFF", r -> jsr.equals(r.get("NAME"))))
            if (!val(s.get("CODE")).isEmpty() && (fsfw.equals("1") || !jsr.isEmpty() || "A".equals(s.get("USER_LB")))) to.add(s);
        if (to.isEmpty()) throw new Refusal("没有接收通知的客户账号。");
        String xh = "" + Store.next("NOTICE");
        Store.add("NOTICE", "XH", xh, "CODE", val(u.get("CODE")), "YW_NAME", u.get("NAME"), "YW_NAME_S", "服务商：" + val(u.get("NAME_S")),
                "TITLE", q.p("TITLE"), "MSG", q.p("MSG"), "RQ", now(), "XFFW", "", "FSFW", fsfw, "FKBZ", val(q.p("FKBZ")));
        for (Map<String, String> s : to)
            Store.add("NOTICETO", "XH", xh, "CODE", s.get("CODE"), "NAME", s.get("NAME"), "YUEDU_RQ", "");
        return "ok:" + to.size();
    }

    static Object statistics(Request q) {
        Map<String, String> s = q.session();
        Map<String, String> u = s == null ? null : Store.find("STAFF", "NAME", s.get("NAME"));
        if (u == null) return Reply.page("统计数据", "<p>" + Accounts.NO_SESSION + "</p>");
        if (!isVendor(u.get("CODE"))) return Reply.page("统计数据", "<p>" + REFUSED + "</p>");
        boolean all = "0".equals(q.p("byue_flag"));
        String month = Store.today().substring(0, 7);
        int trial = 0, paid = 0, over = 0;
        for (Map<String, String> c : clients()) {
            String st = state(c);
            if (st.equals("试用")) trial++;
            else if (st.equals("正式")) paid++;
            else over++;
        }
        int n = 0;
        long sum = 0;
        for (Map<String, String> f : Store.where("FEE_HD", r -> "2".equals(r.get("FLAG"))))
            if (all || val(f.get("CZ_D")).startsWith(month)) {
                n++;
                sum += Fees.amount(f.get("QR_FEE"));
            }
        int waiting = Store.where("FEE_HD", r -> "1".equals(r.get("FLAG"))).size();
        return Reply.page("统计数据", "<p>客户企业：" + clients().size() + "（试用 " + trial + "，正式 " + paid + "，过期 " + over + "）</p>"
                + "<p>客户账号：" + clientAccounts().size() + "</p>"
                + "<p>" + (all ? "全部" : "本月（" + month + "）") + "到账：" + n + " 笔，共 " + sum + " 元</p>"
                + "<p>待确认的充值工单：" + waiting + "</p>");
    }
}
