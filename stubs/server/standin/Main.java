/*
 * Stand-in for the company server, which can't be had here: a small working replacement that
 * answers only the pages and CZ operations the app calls, in the app's own text protocol, from the
 * data the app stored with it (see Dispatcher for how operations are added, Store for the data).
 *
 *   java -cp <test-classes> standin.Main <port> [seed folder]
 *
 * listens on the loopback address at <port>, and also at port 80 when it may (as root), for the
 * host names the app has written in its code (stubs/hosts points them at this machine). The
 * network set-up page answers with localhost:<port> as the servers.
 */
package standin;

public final class Main {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) System.setProperty("standin.seed.dir", args[1]);
        Store.reset();
        Server s = Server.start(port);
        System.out.println("stand-in for the company server at " + Server.address());
        if (port != 80) {
            try {
                Server.start(80);
                System.out.println("stand-in also at port 80 (the code's fixed host names)");
            } catch (Exception e) {
                System.out.println("port 80 not available (" + e.getMessage() + "): the fixed host names are not answered");
            }
        }
        synchronized (s) {
            s.wait();
        }
    }
}
