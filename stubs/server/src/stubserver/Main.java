/*
 * Stand-in for the app's server, which can't be had: a JDK-only HTTP server the app reaches through
 * the JVM's proxy settings, answering its .../index.php/<Module>/<Controller>/<action> calls with real
 * work on in-memory data seeded from seed.json (+ seed-*.json). Core and how to add an area: StubServer.
 *
 * Seeded accounts (phone / password):
 *   13800000001 / 123456  userid 1 张三, owner-authenticated: 阳光花园 1号楼 1单元 101 (house 1111)
 *   13800000002 / 123456  userid 2 李四, not authenticated; registered owner of 阳光花园 1号楼 1单元 102
 *                         (house 1112: owner_name 李四, owner_id_number 110101199002023456)
 *   13800000003 / abc123  userid 3 王五, not authenticated; bound QQ openid QQ_OPENID_WANGWU and
 *                         WeChat openid WX_OPENID_WANGWU
 * House 1111's owner is 张三, id number 110101198001011234 (household authentication needs these);
 * every house lists owner_name / owner_id_number / owner_phone in seed.json.
 * Any other phone is unregistered (register it with an SMS code from the outbox).
 */
package stubserver;

/** The one list of areas, and a main for `java stubserver.Main [port]`. */
public final class Main {

    private Main() {
    }

    /** Every area registers its actions here, one line each. */
    static void areas(Routes r) {
        Account.register(r);
        Address.register(r);
        Authentication.register(r);
        Version.register(r);
        Wallet.register(r);
        Home.register(r);
        Property.register(r);
        Services.register(r);
        Supermarket.register(r);
        SupermarketOrder.register(r);
        Medicine.register(r);
        LocalLife.register(r);
        Order.register(r);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer.main(args);
    }
}
