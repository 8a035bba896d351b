/*
 * Stand-in for the company server: what a file of operations implements.
 *
 * A class of package standin that implements Handler (public, with a no-argument constructor) is
 * found by the Dispatcher on its own; its routes() adds its operations:
 *   d.op("/zdt/zzb_ml.jsp", "LIST_X", q -> Wire.list(...));   // a page with CZ=LIST_X
 *   d.page("/zdt/some_page.jsp", q -> "ok:");                  // a page without CZ
 * An operation returns the reply text (a String) or a Reply (a page, a picture), or throws
 * Refusal(text) to answer a readable error text.
 */
package standin;

public interface Handler {
    void routes(Dispatcher d);

    interface Op {
        Object run(Request q) throws Exception;
    }

    /** A readable error text answered to the app instead of "ok:…". */
    class Refusal extends RuntimeException {
        public Refusal(String text) {
            super(text);
        }
    }
}
