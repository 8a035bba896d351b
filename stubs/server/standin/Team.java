/*
 * Stand-in for the company server (the real one can't be had here): the team, i.e. the accounts
 * (kind STAFF of Accounts.java) that a manager adds and looks after under himself.
 *
 * STAFF fields written here besides Accounts.java's: XB_S, ZW, BM, ZJ_NO, D_PHONE, DW, DZ, TEL, BZ,
 * EMAIL, ZD_NAME (a promoter's shop). P_NAME is the superior; "under X" means X is on the P_NAME
 * chain. The last position of a person (LA, LO in micro-degrees, WDWZ, TIME) is the one his track
 * keeps on his STAFF row (Tracks.java), else his latest check-in (kind CHECKIN of Checkins.java).
 *
 *   zzb_daibanshiyi.jsp LIST_WDXJ   the direct staff of P_NAME (the caller when empty), one a line
 *   zzb_daibanshiyi.jsp LIST_TXL    the phone book: everyone under P_NAME (the caller when empty)
 *   zzb_ml.jsp ADD_YWY              add an account under P_NAME (the caller when empty): role
 *                                   user_lb, login user_name (the phone when empty), password user_mm;
 *                                   a login name in use is refused; the roles follow the app's rules
 *                                   (nobody under C, W, F; only C under Y; D only under A or G;
 *                                   only F under D, and F only there)
 *   zzb_ml.jsp UPDATE_YWY           save the data of NAME     zzb_ml.jsp DEL_YWY  delete user_name
 *                                   (one without staff of his own); his sessions end
 *   zzb_ml2.jsp RESET_PHONE         unbind the phone of YWY_NAME (IMEI cleared)
 *   zzb_ml2.jsp ZDT_RESET_PHONE     the same, asked by a superior or by the service company's staff
 *   zzb_ml4.jsp RESET_MM            set the password of YWY_NAME to new_mm
 * Each is allowed to the company's administrator and to those YWY_NAME is under.
 *   /m/zzb_add_ywy_sm.jsp           how to add staff          /m/zzb_ygcz.jsp?id=2|3|4&lb&bb  the
 *                                   staff download, clock-in and track pages of the team menu
 */
package standin;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Team implements Handler {
    static final String[] DATA = {"NAME_S", "XB_S", "ZW", "BM", "ZJ_NO", "PHONE", "D_PHONE", "DW", "DZ", "TEL", "BZ", "NICHENG"};
    static final String ROLES = "GYWCDF";
    /** The service company's own code prefix (its staff may unbind any phone). */
    static final String VENDOR_CODE = Vendor.VENDOR_CODE;
    static final DateTimeFormatter PIC_TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_daibanshiyi.jsp", "LIST_WDXJ", q -> list(q, false));
        d.op("/zdt/zzb_daibanshiyi.jsp", "LIST_TXL", q -> list(q, true));
        d.op("/zdt/zzb_ml.jsp", "ADD_YWY", Team::add);
        d.op("/zdt/zzb_ml.jsp", "UPDATE_YWY", q -> {
            Map<String, String> s = managed(q, q.p("NAME"));
            for (String k : DATA) if (q.has(k)) s.put(k, q.p(k).trim());
            return "ok:";
        });
        d.op("/zdt/zzb_ml.jsp", "DEL_YWY", q -> {
            Map<String, String> s = managed(q, q.p("user_name"));
            if (!below(s).isEmpty()) throw new Refusal("《" + s.get("NAME_S") + "》下面还有员工，请先删除或调整其下级。");
            Store.delete("STAFF", r -> r == s);
            Store.delete("SESSION", r -> s.get("NAME").equals(r.get("NAME")));
            return "ok:";
        });
        d.op("/zdt/zzb_ml2.jsp", "RESET_PHONE", q -> unbind(managed(q, q.p("YWY_NAME"))));
        d.op("/zdt/zzb_ml2.jsp", "ZDT_RESET_PHONE", q -> {
            if (q.code().startsWith(VENDOR_CODE)) {
                Map<String, String> s = Store.find("STAFF", "NAME", q.p("YWY_NAME").trim());
                if (s == null) throw new Refusal("账号不存在：" + q.p("YWY_NAME"));
                return unbind(s);
            }
            return unbind(managed(q, q.p("YWY_NAME").trim()));
        });
        d.op("/zdt/zzb_ml4.jsp", "RESET_MM", q -> {
            Map<String, String> s = managed(q, q.p("YWY_NAME"));
            String mm = q.p("new_mm");
            if (mm.length() < 6 || mm.length() > 16) throw new Refusal("密码6-16位。");
            s.put("MIMA", mm);
            return "ok:";
        });
        d.page("/m/zzb_add_ywy_sm.jsp", q -> HelpPages.page("如何增加员工", "<p>在《员工管理-①增加员工》中点屏幕下方《新建》，"
                + "填写显示名、姓名、手机号、账号（6-16位数字或字母，空时用手机号）、密码，选择类别后确定。</p>"
                + "<p>管理人员下面可有各类员工；外勤员工下面只能有驻点员工；订单员只能在管理人员下，下面只能有送货员；"
                + "驻点员工、纯定位账号、送货员下面不能再有人。</p><p>员工用分配的账号、密码登录本app。</p>"));
        d.page("/m/zzb_ygcz.jsp", Team::staffPage);
    }

    /** LIST_WDXJ (direct staff) or LIST_TXL (everyone under). */
    static Object list(Request q, boolean tree) {
        Map<String, String> u = q.user();
        Map<String, String> head = q.p("P_NAME").trim().isEmpty() ? u : Store.find("STAFF", "NAME", q.p("P_NAME").trim());
        if (head == null || !u.get("CODE").equals(head.get("CODE")) || u.get("CODE").isEmpty())
            throw new Refusal("没有这个员工：" + q.p("P_NAME"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : tree ? tree(head) : below(head)) lines.add(row(s));
        return Wire.list("", lines);
    }

    /** One person as the team lists read him. */
    static String row(Map<String, String> s) {
        Map<String, String> fix = s.getOrDefault("LA", "").isEmpty() ? lastCheckin(s) : null;
        String la = fix == null ? s.getOrDefault("LA", "") : fix.get("LA"), lo = fix == null ? s.getOrDefault("LO", "") : fix.get("LO");
        String wdwz = fix == null ? s.getOrDefault("WDWZ", "") : fix.get("DZ");
        String time = fix == null ? s.getOrDefault("TIME", "") : fix.get("RQ") + " " + fix.get("TIME");
        String code = s.getOrDefault("CODE", "");
        Map<String, String> pic = Photos.picture(code, "YWY_PIC_" + s.get("NAME") + ".jpg");
        // with a photo, TIME is when it was uploaded (ms): the lists fetch it again when their copy is older
        if (pic != null) time = String.valueOf(LocalDateTime.parse(pic.get("TIME"), PIC_TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return Wire.rec(s, "NAME", "USER_LB", "ZC_D", "ZJ_D") + Wire.pairs("XL_Z", "", "XL_Y", "", "XL_QY", "", "XL_N", "", "XL_QN", "",
                "LA", la, "LO", lo, "WDWZ", wdwz, "TIME", time, "PICF", pic != null ? "1" : "0",
                // the plan-approval list of subordinates reads the plans waiting and the customers of each
                "TB_COUNT", Visits.plansWaiting(code, s.get("NAME")),
                "KH_COUNT", Store.where("CUSTOMER", r -> code.equals(r.get("CODE")) && s.get("NAME").equals(r.get("YWY_NAME"))).size())
                + Wire.rec(s, DATA);
    }

    /** The person's latest check-in, or null. */
    static Map<String, String> lastCheckin(Map<String, String> s) {
        return Store.where("CHECKIN", r -> s.get("NAME").equals(r.get("YWY_NAME")) && s.getOrDefault("CODE", "").equals(r.get("CODE"))).stream()
                .max(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("RQ", "") + " " + r.getOrDefault("TIME", "")))
                .orElse(null);
    }

    static Object add(Request q) {
        Map<String, String> u = q.user();
        String code = u.getOrDefault("CODE", "");
        if (code.isEmpty() || !"AGD".contains(u.get("USER_LB")))
            throw new Refusal("只有系统管理员、管理人员和订单员才能增加员工。");
        Map<String, String> p = q.p("P_NAME").trim().isEmpty() ? u : managedOrSelf(u, q.p("P_NAME").trim());
        String lb = q.p("user_lb"), pl = p.get("USER_LB");
        if (lb.length() != 1 || !ROLES.contains(lb)) throw new Refusal("请选择员工类别。");
        if ("CWF".contains(pl)) throw new Refusal("定位版员工/促销员/送货员下不能再有对象！");
        if ("Y".equals(pl) && !"C".equals(lb)) throw new Refusal("业务员下只能增加促销员！");
        if ("D".equals(lb) && !"AG".contains(pl)) throw new Refusal("订单员只能在管理版下！");
        if ("F".equals(lb) && !"D".equals(pl)) throw new Refusal("送货员只能在订单员下！");
        if ("D".equals(pl) && !"F".equals(lb)) throw new Refusal("订单员下只能增加送货员！");
        String name = q.p("user_name").trim().isEmpty() ? q.p("PHONE").trim() : q.p("user_name").trim();
        if (name.length() < 6 || name.length() > 16) throw new Refusal("账号6-16位数字或字母。");
        if (Store.find("STAFF", "NAME", name) != null) throw new Refusal("账号 " + name + " 已被使用，请换一个账号。");
        if (q.p("user_mm").length() < 6 || q.p("user_mm").length() > 16) throw new Refusal("密码6-16位之间。");
        if ("C".equals(lb) && q.p("ZD_NAME").trim().isEmpty()) throw new Refusal("促销员必须绑定店面！");
        Map<String, String> s = Store.add("STAFF", "NAME", name, "MIMA", q.p("user_mm"), "USER_LB", lb, "CODE", code,
                "P_NAME", p.get("NAME"), "EMAIL", q.p("EMAIL").trim(), "ZD_NAME", q.p("ZD_NAME").trim(),
                "ZT", "AG".contains(lb) ? "0" : "1", "ZC_D", Store.today());
        for (String k : DATA) s.put(k, q.p(k).trim());
        return "ok:已在《" + p.getOrDefault("NAME_S", p.get("NAME")) + "》下面增加《" + s.get("NAME_S") + "》，账号：" + name
                + "。请通知本人用此账号和密码登录。";
    }

    /** The STAFF row of name, when the caller is its company's administrator or name is under him. */
    static Map<String, String> managed(Request q, String name) {
        Map<String, String> u = q.user();
        Map<String, String> s = Store.find("STAFF", "NAME", name);
        if (s == null || u.getOrDefault("CODE", "").isEmpty() || !u.get("CODE").equals(s.get("CODE")))
            throw new Refusal("没有这个员工：" + name);
        if (s == u || !("A".equals(u.get("USER_LB")) || under(s, u.get("NAME"))))
            throw new Refusal("《" + s.get("NAME_S") + "》不是您的下级，不能操作。");
        return s;
    }

    static Map<String, String> managedOrSelf(Map<String, String> u, String name) {
        Map<String, String> s = Store.find("STAFF", "NAME", name);
        if (s == null || !u.get("CODE").equals(s.get("CODE"))) throw new Refusal("没有这个员工：" + name);
        if (s != u && !"A".equals(u.get("USER_LB")) && !under(s, u.get("NAME")))
            throw new Refusal("《" + s.get("NAME_S") + "》不是您的下级，不能在其下增加员工。");
        return s;
    }

    /** True when boss is on the P_NAME chain above s. */
    static boolean under(Map<String, String> s, String boss) {
        String code = s.get("CODE");
        for (int i = 0; s != null && i < 50; i++) {
            String p = s.getOrDefault("P_NAME", "");
            if (p.isEmpty()) return false;
            if (p.equals(boss)) return true;
            s = Store.where("STAFF", r -> p.equals(r.get("NAME")) && code.equals(r.get("CODE"))).stream().findFirst().orElse(null);
        }
        return false;
    }

    /** The direct staff of head. */
    static List<Map<String, String>> below(Map<String, String> head) {
        return Store.where("STAFF", r -> head.get("NAME").equals(r.get("P_NAME")) && head.get("CODE").equals(r.get("CODE")) && r != head);
    }

    /** Everyone under head, level by level. */
    static List<Map<String, String>> tree(Map<String, String> head) {
        List<Map<String, String>> out = new ArrayList<>(below(head));
        for (int i = 0; i < out.size() && i < 10000; i++)
            for (Map<String, String> r : below(out.get(i))) if (!out.contains(r)) out.add(r);
        return out;
    }

    static Object unbind(Map<String, String> s) {
        s.put("IMEI", "");
        return "ok:";
    }

    /** The staff pages of the team menu: id 2 download, 3 clock-in, 4 tracks. */
    static Object staffPage(Request q) {
        String who = HelpPages.who("", q.p("lb")) + "，" + HelpPages.edition(q.p("bb"));
        switch (q.p("id")) {
            case "2":
                return HelpPages.page("员工下载", "<p>" + who + "。</p><p>请员工用手机浏览器打开 /m/m_zzb_xz.jsp 下载安装本app，"
                        + "用管理人员分配的账号、密码登录；首次登录会绑定所用手机。</p>");
            case "3":
                return HelpPages.page("员工打卡", "<p>" + who + "。</p><p>员工上班在《签到打卡》中拍照签到，下班签退；"
                        + "签到后开始定位。管理人员在《考勤管理》中查看、审核。</p>");
            case "4":
                return HelpPages.page("看轨迹", "<p>" + who + "。</p><p>员工签到后每隔几分钟定位一次，连成当天的轨迹；"
                        + "管理人员在《考勤管理-下级轨迹》中选择员工和日期查看。</p>");
            default:
                return HelpPages.page("员工管理", "<p>" + who + "。</p>");
        }
    }
}
