package stubserver;

import java.util.Locale;

/**
 * Each user's money, shared by every area that pays or tops up: the balance (users.balance), the pay
 * password (users.pay_password, "" when none is set) and the spending record (table "expenses":
 * userid, money, state "1" spent / "2" received, add_time in unix seconds, title).
 */
final class Ledger {

    private Ledger() {
    }

    /** A card payment: refused with 4301 without a pay password, 4302 when it's wrong, 4303 when the balance is short. */
    static void charge(Request rq, Row user, String payPassword, double amount, String title) {
        String set = user.str("pay_password");
        if (set.isEmpty()) {
            throw Reply.fail(4301, "请先设置支付密码");
        }
        if (!set.equals(payPassword)) {
            throw Reply.fail(4302, "支付密码错误");
        }
        double balance = user.d("balance");
        if (balance + 1e-9 < amount) {
            throw Reply.fail(4303, "余额不足");
        }
        user.put("balance", money(balance - amount));
        record(rq.store, user, amount, "1", title);
    }

    /** Money into the account (a top-up, a refund, a new card's balance). */
    static void credit(Store store, Row user, double amount, String title) {
        user.put("balance", money(user.d("balance") + amount));
        record(store, user, amount, "2", title);
    }

    /**
     * The signed order string the Alipay SDK takes, in the one form every area signs and the Alipay
     * stand-in reads: out_trade_no, subject, total_fee (yuan) and notify_url as key="value" pairs.
     */
    static String alipayOrder(String number, String subject, String total, String notifyUrl) {
        String info = "out_trade_no=\"" + number + "\"&subject=\"" + subject + "\"&total_fee=\"" + total
                + "\"&notify_url=\"" + notifyUrl + "\"";
        // The sign is only the hex hashCode of the pairs, not an RSA signature made with a
        // merchant key as sign_type claims and as Alipay's SDK expects.
        return info + "&sign=\"" + Integer.toHexString(info.hashCode()) + "\"&sign_type=\"RSA\"";
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static void record(Store store, Row user, double amount, String state, String title) {
        store.insert("expenses", Row.of("userid", user.str("userid"), "money", money(amount), "state", state,
                "add_time", String.valueOf(System.currentTimeMillis() / 1000), "title", title));
    }
}
