package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Area: the wallet — balance and spending record (Ledger: users.balance, users.pay_password, table
 * "expenses"), property cards, the pay password, top-up by Alipay and WeChat, points and the
 * platform's coupons.
 * Table "cards": id, number, money (the card's own balance), userid (who bound it, "" for nobody),
 * state "0" new, "1" bound as the user's pay card, "2" reported lost. Binding or "recharging" a card
 * moves its money into the account.
 * Table "wallet_recharges": order_id, userid, money, method "alipay" / "wxpay", prepay_id (WeChat),
 * state "0" unpaid / "1" paid. A top-up is written when the app asks for the Alipay signature or the
 * WeChat pre-pay, and credited once when the payment's notification says it is paid: Alipay posts it
 * to the notify_url the app passes (UserCenter/Alipay/alipay), WeChat to the notify URL this server
 * gives it with the pre-pay (UserCenter/Wxpay/notify). The app itself never tells of a payment.
 * Table "pay_pwd_checks": phone, time — a phone whose SMS code passed validateCode; setting or
 * resetting the pay password of its user uses it up (within Sms.VALID_MILLIS).
 * Points: users.integral; table "integral_log": userid, info, integral (the change, signed), add_time
 * (unix seconds) — an area that gives or takes points adds its line there. settings.integral_rule:
 * {register, recommend, evaluate, login, wechat, tencent} points per action.
 * Table "coupons" (shared with the supermarket): id, deno, denomination, condition, time, userid,
 * state "1" unused, "2" used, "3" expired.
 */
final class Wallet {

    private Wallet() {
    }

    private static final Pattern PAY_PASSWORD = Pattern.compile("[A-Za-z0-9]{6}");

    static void register(Routes r) {
        r.on("UserCenter/Wallet/balance", Wallet::balance);
        r.on("UserCenter/Wallet/consumeList", Wallet::consumeList);
        r.on("UserCenter/Wallet/cardList", Wallet::cardList);
        r.on("UserCenter/Wallet/contentCard", Wallet::contentCard);
        r.on("UserCenter/Wallet/bindingCard", Wallet::bindingCard);
        r.on("UserCenter/Wallet/rechargeCard", Wallet::rechargeCard);
        r.on("UserCenter/Wallet/unbundlingCard", Wallet::unbundlingCard);
        r.on("UserCenter/Wallet/isPayPassword", Wallet::isPayPassword);
        r.on("UserCenter/Wallet/paypasswordAdd", Wallet::paypasswordAdd);
        r.on("UserCenter/Wallet/paypasswordEdit", Wallet::paypasswordEdit);
        r.on("UserCenter/Wallet/paypasswordForget", Wallet::paypasswordForget);
        r.on("UserCenter/Wallet/verification", Wallet::verification);
        r.on("UserCenter/Wallet/validateCode", Wallet::validateCode);
        r.on("UserCenter/Integral/integral", Wallet::integral);
        r.on("UserCenter/Integral/integralLog", Wallet::integralLog);
        r.on("UserCenter/Integral/integralRule", Wallet::integralRule);
        r.on("UserCenter/Coupon/notUsed", rq -> coupons(rq, "1"));
        r.on("UserCenter/Coupon/overdue", rq -> coupons(rq, "3"));
        r.on("UserCenter/Alipay/sign", Wallet::alipaySign);
        r.on("UserCenter/Alipay/alipay", Wallet::alipayNotify);
        r.on("api/Application/UserCenter/Org/wxpay/native.php", Wallet::wxPrepay);
        r.on("UserCenter/Wxpay/notify", Wallet::wxNotify);
    }

    // ---------------------------------------------------------------- balance, spending record

    /** userid → the balance as text; 4202 for an account that has no wallet yet (the app shows 0). */
    static Reply balance(Request rq) {
        Row u = rq.requireUser();
        if (u.str("balance").isEmpty()) {
            return Reply.err(4202, "暂无余额");
        }
        return Reply.ok(Ledger.money(u.d("balance")));
    }

    /**
     * userid → the record by month, newest first: [{time: "2024年05月", info: [{state (where the
     * money went or came from), money ("-25.00" spent / "+200.00" received), add_time}]}]; 4011 when empty.
     */
    static Reply consumeList(Request rq) {
        Row u = rq.requireUser();
        List<Row> months = new ArrayList<>();
        Row month = null;
        for (Row e : newestFirst(rq.store.where("expenses", "userid", u.s("userid")))) {
            String m = date(e, "yyyy年MM月");
            if (month == null || !m.equals(month.s("time"))) {
                month = Row.of("time", m, "info", new ArrayList<Row>());
                months.add(month);
            }
            month.rows("info").add(Row.of("state", e.str("title"),
                    "money", ("1".equals(e.s("state")) ? "-" : "+") + Ledger.money(e.d("money")),
                    "add_time", date(e, "yyyy-MM-dd HH:mm")));
        }
        return months.isEmpty() ? Reply.err(4011, "暂无消费记录") : Reply.ok(months);
    }

    private static List<Row> newestFirst(List<Row> rows) {
        rows.sort(Comparator.comparingDouble((Row r) -> r.d("add_time")).reversed());
        return rows;
    }

    private static String date(Row r, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date((long) r.d("add_time") * 1000));
    }

    // ---------------------------------------------------------------- property cards

    /** userid → the user's bound cards [{id, number}]. */
    static Reply cardList(Request rq) {
        Row u = rq.requireUser();
        List<Row> out = new ArrayList<>();
        for (Row c : rq.store.where("cards", "userid", u.s("userid"))) {
            if ("1".equals(c.s("state"))) {
                out.add(c.pick("id", "number"));
            }
        }
        return Reply.ok(out);
    }

    /** userid, number → {id, number, money} ("0" when the card holds nothing); 4211 unknown, 4212 lost. */
    static Reply contentCard(Request rq) {
        rq.requireUser();
        Row c = rq.store.find("cards", "number", rq.need("number"));
        if (c == null) {
            return Reply.err(4211, "卡号不存在");
        }
        if ("2".equals(c.s("state"))) {
            return Reply.err(4212, "此卡已挂失");
        }
        return Reply.ok(Row.of("id", c.str("id"), "number", c.str("number"),
                "money", c.d("money") > 0 ? Ledger.money(c.d("money")) : "0"));
    }

    /** The card named by card_id: 4211 unknown, 4212 reported lost. */
    private static Row card(Request rq) {
        Row c = rq.store.byId("cards", rq.need("card_id"));
        if (c == null) {
            throw Reply.fail(4211, "卡号不存在");
        }
        if ("2".equals(c.s("state"))) {
            throw Reply.fail(4212, "此卡已挂失");
        }
        return c;
    }

    private static void moveMoney(Store st, Row u, Row c) {
        if (c.d("money") > 0) {
            Ledger.credit(st, u, c.d("money"), "青鸟驿站卡转入");
            c.put("money", "0");
        }
    }

    /** userid, card_id → the card is the user's pay card and its money is in the account; 4210 already bound. */
    static Reply bindingCard(Request rq) {
        Row u = rq.requireUser();
        Row c = card(rq);
        if ("1".equals(c.s("state"))) {
            return Reply.err(4210, "此卡已经绑定");
        }
        c.put("state", "1");
        c.put("userid", u.s("userid"));
        moveMoney(rq.store, u, c);
        return Reply.ok("绑定成功", null);
    }

    /** userid, card_id → the card's money into the account; 4210 another's card, 4213 nothing on it. */
    static Reply rechargeCard(Request rq) {
        Row u = rq.requireUser();
        Row c = card(rq);
        if ("1".equals(c.s("state")) && !u.s("userid").equals(c.s("userid"))) {
            return Reply.err(4210, "此卡已被他人绑定");
        }
        if (c.d("money") <= 0) {
            return Reply.err(4213, "卡内余额为0");
        }
        moveMoney(rq.store, u, c);
        return Reply.ok("充值成功", null);
    }

    /** userid, card_id → the user's card is reported lost and leaves the list; 4214 not the user's card. */
    static Reply unbundlingCard(Request rq) {
        Row u = rq.requireUser();
        Row c = card(rq);
        if (!"1".equals(c.s("state")) || !u.s("userid").equals(c.s("userid"))) {
            return Reply.err(4214, "您没有绑定此卡");
        }
        c.put("state", "2");
        c.put("userid", "");
        return Reply.ok("挂失成功", null);
    }

    // ---------------------------------------------------------------- pay password

    /** userid → 0 when a pay password is set, 4301 when not. */
    static Reply isPayPassword(Request rq) {
        Row u = rq.requireUser();
        return u.str("pay_password").isEmpty() ? Reply.err(4301, "请先设置支付密码") : Reply.ok("已设置支付密码", null);
    }

    private static String payPassword(Request rq, String param) {
        String p = rq.need(param);
        if (!PAY_PASSWORD.matcher(p).matches()) {
            throw Reply.fail(4006, "支付密码为6位数字或字母");
        }
        return p;
    }

    /** Uses up the check of the user's own phone; 4305 when there is none (or it is stale). */
    private static void phoneChecked(Request rq, Row u) {
        Row c = rq.store.find("pay_pwd_checks", "phone", u.s("phone"));
        if (c == null || System.currentTimeMillis() - (long) c.d("time") > Sms.VALID_MILLIS) {
            throw Reply.fail(4305, "请先验证本人手机号");
        }
        rq.store.delete("pay_pwd_checks", c);
    }

    /** userid, password → the first pay password, after the phone check; 4304 when one is set already. */
    static Reply paypasswordAdd(Request rq) {
        Row u = rq.requireUser();
        if (!u.str("pay_password").isEmpty()) {
            return Reply.err(4304, "已设置过支付密码");
        }
        String p = payPassword(rq, "password");
        phoneChecked(rq, u);
        u.put("pay_password", p);
        return Reply.ok("设置成功", null);
    }

    /** userid, password (the old one), new_password; 4301 none set, 4302 wrong old password. */
    static Reply paypasswordEdit(Request rq) {
        Row u = rq.requireUser();
        if (u.str("pay_password").isEmpty()) {
            return Reply.err(4301, "请先设置支付密码");
        }
        String old = rq.need("password");
        String p = payPassword(rq, "new_password");
        if (!old.equals(u.str("pay_password"))) {
            return Reply.err(4302, "原支付密码错误");
        }
        u.put("pay_password", p);
        return Reply.ok("修改成功", null);
    }

    /** userid, new_password → the forgotten pay password is replaced, after the phone check. */
    static Reply paypasswordForget(Request rq) {
        Row u = rq.requireUser();
        String p = payPassword(rq, "new_password");
        phoneChecked(rq, u);
        u.put("pay_password", p);
        return Reply.ok("修改成功", null);
    }

    /** phone → a code in the outbox, for a registered phone (4002 otherwise). */
    static Reply verification(Request rq) {
        String phone = Account.phone(rq, "phone");
        if (rq.store.userByPhone(phone) == null) {
            return Reply.err(4002, "该手机号未注册");
        }
        rq.store.sms.send(phone);
        return Reply.ok("验证码已发送", null);
    }

    /** phone, code → the phone is checked (40001 wrong or stale code). */
    static Reply validateCode(Request rq) {
        String phone = Account.phone(rq, "phone");
        rq.store.sms.verify(phone, rq.param("code"));
        rq.store.table("pay_pwd_checks").removeIf(c -> phone.equals(c.s("phone")));
        rq.store.table("pay_pwd_checks").add(Row.of("phone", phone, "time", System.currentTimeMillis()));
        return Reply.ok("验证成功", null);
    }

    // ---------------------------------------------------------------- points, coupons

    /** userid → {integral}. */
    static Reply integral(Request rq) {
        return Reply.ok(Row.of("integral", String.valueOf(rq.requireUser().i("integral"))));
    }

    /** Gives (change > 0) or takes points, with their line in the points history. */
    static void points(Store st, Row u, int change, String info) {
        if (change != 0) {
            u.put("integral", String.valueOf(u.i("integral") + change));
            st.insert("integral_log", Row.of("userid", u.s("userid"), "info", info, "integral", String.valueOf(change),
                    "add_time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
    }

    /** userid → the points history, newest first: [{info, integral ("+10" / "-5"), add_time}]. */
    static Reply integralLog(Request rq) {
        Row u = rq.requireUser();
        List<Row> out = new ArrayList<>();
        for (Row l : newestFirst(rq.store.where("integral_log", "userid", u.s("userid")))) {
            out.add(Row.of("info", l.str("info"), "integral", (l.i("integral") > 0 ? "+" : "") + l.i("integral"),
                    "add_time", date(l, "yyyy-MM-dd HH:mm")));
        }
        return Reply.ok(out);
    }

    /** → the points each action earns. */
    static Reply integralRule(Request rq) {
        Row rule = rq.store.settings().row("integral_rule");
        return Reply.ok((rule == null ? new Row() : rule).pick("register", "recommend", "evaluate", "login", "wechat", "tencent"));
    }

    /** userid → the user's coupons in this state [{id, deno, denomination, condition, time}]; 4011 none. */
    static Reply coupons(Request rq, String state) {
        Row u = rq.requireUser();
        List<Row> out = new ArrayList<>();
        for (Row c : rq.store.where("coupons", "userid", u.s("userid"))) {
            if (state.equals(c.s("state"))) {
                out.add(c.pick("id", "deno", "denomination", "condition", "time"));
            }
        }
        return out.isEmpty() ? Reply.err(4011, "暂无优惠券") : Reply.ok(out);
    }

    // ---------------------------------------------------------------- top-up

    /** A positive amount of money, or -1. */
    private static double amount(String text) {
        try {
            double v = Double.parseDouble(text.trim());
            return v > 0 && v < 1e7 ? v : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Row newRecharge(Request rq, Row u, String order, double money, String method) {
        return rq.store.insert("wallet_recharges", Row.of("order_id", order, "userid", u.s("userid"),
                "money", Ledger.money(money), "method", method, "prepay_id", "", "state", "0"));
    }

    /**
     * userid, order_id, total, notify_url → the signed order string the Alipay SDK takes, naming the
     * order, the amount and the notify_url; the top-up waits unpaid. 4006 bad amount or order number used.
     */
    static Reply alipaySign(Request rq) {
        Row u = rq.requireUser();
        String order = rq.need("order_id");
        double money = amount(rq.need("total"));
        String notify = rq.need("notify_url");
        if (money < 0) {
            return Reply.err(4006, "充值金额有误");
        }
        if (rq.store.find("wallet_recharges", "order_id", order) != null) {
            return Reply.err(4006, "订单号已存在");
        }
        newRecharge(rq, u, order, money, "alipay");
        return Reply.ok(Ledger.alipayOrder(order, "钱包充值", Ledger.money(money), notify));
    }

    /** Alipay's notification: out_trade_no, trade_status, total_fee (yuan) → "success" when taken. */
    static Reply alipayNotify(Request rq) {
        String status = rq.param("trade_status", "");
        boolean paid = status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED");
        // This stub takes Alipay's notice on its parameters alone and reads no sign or sign_type,
        // unlike a merchant server using Alipay, which verifies the signature before crediting.
        return text(settle(rq.store, rq.param("out_trade_no"), "alipay", paid, amount(rq.param("total_fee", "")))
                ? "success" : "fail");
    }

    /**
     * WeChat pre-pay for a top-up: user_id, total (yuan) → errCode 2000 with {appid, partnerid,
     * prepayid, package, noncestr, timestamp, sign}; the top-up waits unpaid. 5000 unknown user or bad amount.
     */
    static Reply wxPrepay(Request rq) {
        Row u = rq.user("user_id");
        double money = amount(rq.param("total", ""));
        if (u == null || money < 0) {
            return Reply.envelope(5000, u == null ? "用户不存在" : "充值金额有误", null);
        }
        Row r = newRecharge(rq, u, "", money, "wxpay");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        r.put("order_id", "WX" + time + r.s("id"));
        // This pre-pay id is an MD5 of the top-up's own order number, made here without any call
        // to WeChat; a real WeChat Pay prepay id is returned by WeChat's unified order call.
        r.put("prepay_id", "wx" + digest("MD5", r.s("order_id")).substring(0, 28));
        Row data = Row.of("appid", "WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", r.s("prepay_id"),
                "package", "Sign=WXPay", "noncestr", digest("MD5", time + r.s("id")).substring(0, 16), "timestamp", time);
        // The sign is the upper-case MD5 of the fields as JSON, with no merchant key, unlike
        // WeChat Pay's sign, which hashes the fields sorted by name as key=value pairs joined by &
        // with the merchant key appended.
        data.put("sign", digest("MD5", Json.write(data)).toUpperCase(Locale.ROOT));
        return Reply.envelope(2000, "成功", data);
    }

    /** WeChat's notification: out_trade_no, result_code, total_fee (fen) → "SUCCESS" when taken. */
    static Reply wxNotify(Request rq) {
        boolean paid = "SUCCESS".equals(rq.param("result_code"));
        return text(settle(rq.store, rq.param("out_trade_no"), "wxpay", paid, amount(rq.param("total_fee", "")) / 100)
                ? "SUCCESS" : "FAIL");
    }

    /** Credits a top-up once when paid; false when the order or its amount is not the one notified. */
    private static boolean settle(Store st, String order, String method, boolean paid, double money) {
        Row r = st.find("wallet_recharges", "order_id", order);
        if (r == null || !method.equals(r.s("method")) || Math.abs(r.d("money") - money) > 0.001) {
            return false;
        }
        if (paid && "0".equals(r.s("state"))) {
            r.put("state", "1");
            Ledger.credit(st, st.user(r.s("userid")), r.d("money"), "alipay".equals(method) ? "支付宝充值" : "微信充值");
        }
        return true;
    }

    private static Reply text(String body) {
        return Reply.status(200, body);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + d.length * 2 + "x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
