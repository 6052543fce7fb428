/*
 * Actions may also stop by throwing what Reply.fail returns.
 */
package stubserver;

/** One action of the server: reads the request, works on the store, answers. See StubServer's top comment. */
@FunctionalInterface
public interface Handler {
    Reply handle(Request rq);
}
