/*
 * Stand-in for the company server: the plain web pages that the login, registration and account
 * screens open in a WebView or the browser, built from the stored data; and the
 * service company's PC menu (zdt专用 电脑菜单).
 */
package standin;

import java.util.Map;

public class Pages implements Handler {
    @Override
    public void routes(Dispatcher d) {
        d.page("/m/yinsi_1.htm", q -> Reply.page("用户协议", "<p>本系统为企业管理外勤员工而设，使用者须为企业授权的员工。</p>"));
        d.page("/m/yinsi_2.htm", q -> Reply.page("隐私政策", "<p>为提供考勤服务，系统在您上班签到后采集您的位置，只交给您所在的企业。</p>"));
        d.page("/m/get_password.jsp", q -> Reply.page("找回密码", "<p>员工请找本企业的管理人员重设密码；系统管理员请联系客服："
                + Accounts.setting(null, "VENDOR", "TEL") + "</p>"));
        d.page("/m/guiji_video.jsp", q -> Reply.page("轨迹演示", "<p>员工签到后，管理人员可在“定位轨迹”中看到其当天的位置轨迹。</p>"));
        d.page("/m/m_zzb_bbgn.jsp", q -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (int i = 0; i < Accounts.EDITIONS.length; i++) b.append("<li>").append(i).append(" ").append(Accounts.EDITIONS[i]).append("</li>");
            return Reply.page("版本功能", b.append("</ul>").toString());
        });
        d.page("/zzb_rhgm.jsp", q -> Reply.page("如何购买", "<p>购买、充值请联系：" + Accounts.setting(null, "VENDOR", "TEL") + "</p>"));
        d.page("/m/", q -> Reply.page("首页", "<p>外勤管理系统</p>"));
        d.page("/zdt/zzb_menu.jsp", q -> HelpPages.page("电脑菜单", "<p>" + Accounts.company(Vendor.VENDOR_CODE).get("QIYE_QC")
                + "的服务商后台，请在电脑浏览器中打开并登录：</p><ul><li>客户企业：注册、试用、正式、欠费</li><li>客户回款</li>"
                + "<li>审批代理</li><li>统计数据</li><li>帐号查轨迹</li></ul>"));
        d.page("/zdt/zzb_fee.jsp", q -> {
            Map<String, String> s = q.session();
            Map<String, String> c = s == null ? null : q.company();
            if (c == null) return Reply.page("企业费用", "<p>" + Accounts.NO_SESSION + "</p>");
            String until = Accounts.paidUntil(c);
            return Reply.page("企业费用", "<p>" + c.get("QIYE_QC") + "（" + c.get("CODE") + "）</p><p>注册：" + c.get("ZCRQ")
                    + "</p><p>" + (until == null ? "试用至 " + c.get("SYQ_END") : "付费至 " + until) + "</p>");
        });
    }
}
