/*
 * Stand-in for the company server (the real one can't be had here): agents (代理商), who apply with
 * dls_zhuce.jsp (zhuce_dls_Activity of another version) and whom the service company's staff approve
 * or reject (审批代理: ListView_zcdls_Activity, call_dls_phone_Activity).
 *
 * An agent is a STAFF row (Accounts.java) with USER_LB "Q", no company (CODE ""), ZT "0" waiting, "1"
 * approved, "3" rejected, DLS_MSG (the reason given), and what the application sent: NAME_S (xingming),
 * PHONE, EMAIL, DWQC (his company), ZJNO (ID number), SM (statement), DL_S (kind), DZ, TEL, PIC_NAME
 * (DLS_<imei>.jpg, a photo of the ID), IMEI.  AGENTCLIENT (the companies an agent recorded, 备案):
 * DLS_NAME, QIYE_QC, ZT, ZCRQ, ZC_USER_SL, BA_D, BA_MSG, ZDT_MSG; nothing in this app records one.
 *
 *   /zdt/dls_zhuce.jsp            an application (no session)
 *   zzb_ml.jsp ZCDLS_LIST         the agents who applied from QSRQ to ZZRQ, all without dates (service company's staff only)
 *   zzb_ml.jsp SELECT_DLS         one agent's application: ZC_MSG
 *   zzb_ml.jsp DLS_PASS           ZT 1 approve / 3 reject agent DLS_NAME, with MSG
 *   zzb_ml.jsp DLS_BAKH_LIST      the calling agent's recorded companies, with BA_TS days since recorded
 *   /zdt/zzb_dls_pic_view.jsp     page with the agent's photo
 */
package standin;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Agents implements Handler {
    @Override
    public void routes(Dispatcher d) {
        d.page("/zdt/dls_zhuce.jsp", Agents::apply);
        d.op("/zdt/zzb_ml.jsp", "ZCDLS_LIST", q -> {
            Vendor.staff(q);
            List<String> lines = new ArrayList<>();
            for (Map<String, String> a : agents())
                if (Vendor.within(a.get("ZC_D"), q.p("QSRQ"), q.p("ZZRQ"))) lines.add(Wire.rec(a, "NAME", "USER_LB", "ZC_D", "NAME_S", "LOGIN_CS", "LA", "LO", "PHONE", "ZJ_D")
                        + Wire.pairs("ZT_S", state(a)) + Wire.rec(a, "CODE", "P_NAME", "IMEI", "WDWZ")
                        + Wire.pairs("SYSC", a.get("DWQC")) + Wire.rec(a, "ZDT_ZJLX_D", "ZDT_ZJLX_MSG"));
            return Wire.list("", lines);
        });
        d.op("/zdt/zzb_ml.jsp", "SELECT_DLS", q -> {
            Vendor.staff(q);
            Map<String, String> a = agent(q.p("DLS_NAME"));
            return "ok:" + Wire.pairs("ZC_MSG", a.get("NAME_S") + "，" + a.get("DWQC") + "，证件" + a.get("ZJNO") + "，住址" + a.get("DZ")
                    + "，电话" + a.get("TEL") + "，手机" + a.get("PHONE") + "，邮箱" + a.get("EMAIL") + "，申请于" + a.get("ZC_D")
                    + "（" + state(a) + "）。" + a.get("SM")) + "&";
        });
        d.op("/zdt/zzb_ml.jsp", "DLS_PASS", q -> {
            Map<String, String> u = Vendor.staff(q);
            Map<String, String> a = agent(q.p("DLS_NAME"));
            String zt = Vendor.val(q.p("ZT"));
            if (!zt.equals("1") && !zt.equals("3")) throw new Refusal("审批结果错。");
            if (!"0".equals(a.get("ZT"))) throw new Refusal("该申请已审批（" + state(a) + "）。");
            if (zt.equals("3") && Vendor.val(q.p("MSG")).isEmpty()) throw new Refusal("请写驳回原因。");
            a.put("ZT", zt);
            a.put("DLS_MSG", Wire.clean(q.p("MSG")));
            a.put("ZDT_ZJLX_D", Store.today());
            a.put("ZDT_ZJLX_MSG", (zt.equals("1") ? "通过：" : "驳回：") + Wire.clean(q.p("MSG")));
            a.put("ZDT_ZJLX_REN", u.get("NAME"));
            return "ok:";
        });
        d.op("/zdt/zzb_ml.jsp", "DLS_BAKH_LIST", q -> {
            Map<String, String> u = q.user();
            if (!"Q".equals(u.get("USER_LB")) || !"1".equals(u.get("ZT"))) throw new Refusal("只有审批通过的代理商才能查看备案客户。");
            List<String> lines = new ArrayList<>();
            for (Map<String, String> r : Store.where("AGENTCLIENT", r -> u.get("NAME").equals(r.get("DLS_NAME")))) {
                LocalDate ba = Vendor.day(r.get("BA_D"));
                lines.add(Wire.rec(r, "QIYE_QC", "ZT", "ZCRQ", "ZC_USER_SL", "BA_D", "BA_MSG", "ZDT_MSG")
                        + Wire.pairs("BA_TS", ba == null ? "" : ChronoUnit.DAYS.between(ba, LocalDate.now())));
            }
            return Wire.list("", lines);
        });
        d.page("/zdt/zzb_dls_pic_view.jsp", q -> {
            Map<String, String> a = Store.find("STAFF", "NAME", Vendor.val(q.p("DLS_NAME")));
            if (a == null || !"Q".equals(a.get("USER_LB"))) return Reply.page("代理商照片", "<p>没有这个代理商。</p>");
            return Reply.page("代理商照片", Vendor.val(a.get("PIC_NAME")).isEmpty() ? "<p>没有照片。</p>"
                    : "<img src=\"/zzb/pic/" + a.get("PIC_NAME") + "\">");
        });
    }

    static List<Map<String, String>> agents() {
        return Store.where("STAFF", r -> "Q".equals(r.get("USER_LB")));
    }

    static Map<String, String> agent(String name) {
        Map<String, String> a = Store.find("STAFF", "NAME", Vendor.val(name));
        if (a == null || !"Q".equals(a.get("USER_LB"))) throw new Refusal("没有这个代理商：" + Vendor.val(name));
        return a;
    }

    static String state(Map<String, String> a) {
        return "1".equals(a.get("ZT")) ? "已通过" : "3".equals(a.get("ZT")) ? "已驳回" : "待审批";
    }

    static Object apply(Request q) {
        String name = Vendor.val(q.p("user_name")).isEmpty() ? Vendor.val(q.p("phone")) : Vendor.val(q.p("user_name"));
        if (name.length() < 6 || name.length() > 16) return "用户名6-16位数字或字母。";
        if (q.p("mima").length() < 6 || q.p("mima").length() > 16) return "密码6-16位之间。";
        if (Vendor.val(q.p("xingming")).length() < 2) return "正确填写——姓名。";
        if (Store.find("STAFF", "NAME", name) != null) return "账号 " + name + " 已被注册，请换一个。";
        Store.add("STAFF", "NAME", name, "MIMA", q.p("mima"), "NAME_S", Vendor.val(q.p("xingming")), "NICHENG", Vendor.val(q.p("xingming")),
                "PHONE", Vendor.val(q.p("phone")), "EMAIL", Vendor.val(q.p("email")), "USER_LB", "Q", "CODE", "", "P_NAME", "",
                "ZT", "0", "ZC_D", Store.today(), "DWQC", Vendor.val(q.p("dwqc")), "ZJNO", Vendor.val(q.p("zjno")),
                "SM", Wire.clean(q.p("sm")), "DL_S", Vendor.val(q.p("DL_S")), "DZ", Vendor.val(q.p("DZ")), "TEL", Vendor.val(q.p("TEL")),
                "PIC_NAME", Vendor.val(q.p("PIC_NAME")), "IMEI", Vendor.val(q.p("IMEI")));
        return "ok:代理申请已提交，账号：" + name + "。审批通过后即可登录。";
    }
}
