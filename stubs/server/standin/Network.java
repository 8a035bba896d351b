/*
 * Stand-in for the company server: the network set-up and the reachability probe.
 *
 * The app asks the fixed host names of its code (www.server-a.example, www.server-b.example, port 80)
 * for its servers; the stand-in answers with its own address (Server.address(), host:port) as the
 * data server, the backup and the picture server.
 */
package standin;

public class Network implements Handler {
    @Override
    public void routes(Dispatcher d) {
        d.page("/zdt/server_www.jsp", q -> {
            String a = Server.address();
            return "ok:" + Wire.pairs("Zip", a, "Bip", a, "zdt6", a, "zdt8", a, "ip_pic", a) + "&";
        });
        d.page("/zdt/aa.jsp", q -> "ok:");
    }
}
