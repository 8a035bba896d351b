/*
 * Stand-in for the company server (the real one can't be had here): purchase and recharge requests
 * of a client company to the service company.
 *
 * Nothing here makes a company paid: a request is recorded and waits (a company is paid only by a
 * PAYMENT row of Accounts.java, which no operation writes).
 * VENDORMSG: CODE, NAME, TIME, CALL_MSG            a message to the service company (购买充值, 联系我们)
 * FEE_HD: ROWID, CODE, FEE_D, FEE_JE, FEE_ZH, BEIZHU, PIC_NAME, FLAG ("1" waiting; Fees.java: "2" confirmed
 * with QR_FEE, "3" refused with CZ_FEE_SM)   a recharge slip
 * VENDOR_ACCOUNT (purchases.seed): FEE_ZH, the service company's receiving accounts, each ended by "-"
 * (the first entry is the prompt of the choice).
 *
 *   zzb_daibanshiyi.jsp SELECT_ZCKH_CALL_ZDT_LIST  the company's recent messages and slips, one a line
 *   zzb_daibanshiyi.jsp ZCKH_CALL_ZDT_MSG          send CALL_MSG
 *   zzb_ml4.jsp QIYE_CZPGD                         the recharge form: QIYE_QC, FEE_ZH (administrator)
 *   /zdt/zzb_fee_hd.jsp CZ=FEE_HD                  a recharge slip of company user_code (no session is
 *                                                  sent): FEE_JE (integer >= 1000), fee_zh, BEIZHU, PIC_NAME
 *   /zzb_online_ht.jsp                             the service contract page
 */
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Purchases implements Handler {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_daibanshiyi.jsp", "SELECT_ZCKH_CALL_ZDT_LIST", Purchases::recent);
        d.op("/zdt/zzb_daibanshiyi.jsp", "ZCKH_CALL_ZDT_MSG", q -> {
            Map<String, String> u = q.user();
            String msg = q.p("CALL_MSG").trim();
            if (msg.isEmpty()) throw new Refusal("信息不能空！");
            Store.add("VENDORMSG", "CODE", u.getOrDefault("CODE", ""), "NAME", u.get("NAME"),
                    "TIME", LocalDateTime.now().format(TIME), "CALL_MSG", msg);
            return "ok:";
        });
        d.op("/zdt/zzb_ml4.jsp", "QIYE_CZPGD", q -> {
            Map<String, String> u = q.user();
            Map<String, String> c = q.company();
            if (c == null || !"A".equals(u.get("USER_LB"))) throw new Refusal("只有企业的系统管理员才能填写充值工单。");
            return "ok:" + Wire.pairs("QIYE_QC", c.get("QIYE_QC"), "FEE_ZH", Accounts.setting(null, "VENDOR_ACCOUNT", "FEE_ZH")) + "&";
        });
        d.op("/zdt/zzb_fee_hd.jsp", "FEE_HD", Purchases::slip);
        d.page("/zzb_online_ht.jsp", q -> HelpPages.page("服务合同", "<p>甲方（使用企业）按所选版本和使用人数预付服务费，"
                + "乙方（服务公司）收到款项并确认后开通正式服务。试用期内可随时删除企业账户。</p>"));
    }

    static Object recent(Request q) {
        String code = q.code();
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : Store.where("VENDORMSG", r -> code.equals(r.get("CODE"))))
            lines.add(r.get("TIME") + " " + r.get("NAME") + "：" + r.get("CALL_MSG"));
        for (Map<String, String> r : Store.where("FEE_HD", r -> code.equals(r.get("CODE"))))
            lines.add(r.get("FEE_D") + " 充值工单 " + r.get("FEE_JE") + "元（" + r.get("FEE_ZH") + "）：" + ("2".equals(r.get("FLAG"))
                    ? "已确认，到账" + r.get("QR_FEE") + "元" : "3".equals(r.get("FLAG")) ? "已驳回：" + r.get("CZ_FEE_SM") : "等待确认"));
        lines.sort(null);
        StringBuilder b = new StringBuilder("ok:");
        for (int i = lines.size() - 1; i >= 0 && i >= lines.size() - 10; i--) b.append(lines.get(i)).append('\n');
        return b.toString();
    }

    static Object slip(Request q) {
        Map<String, String> c = Accounts.company(q.p("user_code").trim());
        if (c == null) throw new Refusal("企业账户不存在：" + q.p("user_code"));
        int je;
        try {
            je = Integer.parseInt(q.p("FEE_JE").trim());
        } catch (NumberFormatException e) {
            throw new Refusal("金额错，必须为整数。");
        }
        if (je < 1000) throw new Refusal("金额不能<1000");
        if (q.p("fee_zh").trim().isEmpty()) throw new Refusal("请选择收款账户。");
        Store.add("FEE_HD", "ROWID", String.valueOf(Store.next("FEE_HD")), "CODE", c.get("CODE"),
                "FEE_D", LocalDateTime.now().format(TIME), "FEE_JE", String.valueOf(je), "FEE_ZH", q.p("fee_zh").trim(),
                "BEIZHU", q.p("BEIZHU").trim(), "PIC_NAME", q.p("PIC_NAME").trim(), "FLAG", "1");
        return "ok:";
    }
}
