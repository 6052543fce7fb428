package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Area: supermarket orders, coupons, points and payment (card, cash on delivery, Alipay, WeChat).
 *
 * Table "orders" (the health-care orders too, told apart by type; the order screens read it):
 *   id, name (the order number; also the trade number for Alipay and WeChat), userid, type ("1" 在线超市, "2" 社区医疗),
 *   status: the codes OrderAllListViewAdapter labels ("1" 订单已生成 = unpaid, 待付款; "2" 订单已取消; "3" 买家已付款;
 *     "4" 货到付款; "5" 待发货; "6" 配送中; "7" 货到付款; "8" 买家已签收; "9" 他人代收; "10" 签收异常; "11" 申请退货;
 *     "12" 退货成功; "13" 订单已完成; "14" 订单已评价; "15" 待自提; "16" 退款失败) and OrderAllActivity groups
 *     (1 → pay/cancel; 3-7, 10 → to confirm; 8, 9, 11 → to evaluate; 2, 12-14 → completed).
 *     Here: "1" when created, "3" when paid (card, or Alipay's or WeChat's notice), "4" when cash on delivery is chosen.
 *   payment_method ("1" online, "2" cash on delivery; SupermarketConfirmOrderActivity also names "3" 卡支付),
 *   payment_platform ("储值卡" | "微信" | "支付宝" for method "1", "货到付款" for "2"; the order screens show it),
 *   state (delivery: "1" 雷锋专送 at give_time "HH:mm", "2" 服务中心自提), give_time, remarks,
 *   address_id, user_name, tenement_phone, address (copied from the delivery address),
 *   goods [{goods_id, name, pic_a, price, number, info}], money (of the goods), distributed (delivery fee),
 *   coupon (a coupons id or ""), coupon_money, integral (points used), discount (their money),
 *   total (money + distributed - coupon_money - discount), create_time ("yyyy-MM-dd HH:mm:ss"), pay_time.
 *   The coupon and the points are taken when the order is created (a cancel should give them back).
 * Table "coupons" (the wallet's coupon lists read it too): id, userid, condition ("1" 满减券, "2" 打折券, "3" 现金券),
 *   denomination (money off; for 打折券 the tenths paid: "9" = 9折), deno (its unit: "元" / "折"), time (last day,
 *   "yyyy-MM-dd"), state ("1" unused, "2" used, "3" expired), full (for 满减券 the goods money it needs, else "0").
 * Points: users.integral; settings.supermarket.integral_per_yuan of them are worth 1 yuan.
 */
final class SupermarketOrder {

    private SupermarketOrder() {
    }

    static void register(Routes r) {
        r.on("Api/Supermarket/deliveryMoney", SupermarketOrder::deliveryMoney);
        r.on("Api/Supermarket/supOrderInfo", SupermarketOrder::orderInfo);
        r.on("Api/Coupon/lookupCoupon", SupermarketOrder::lookupCoupon);
        r.on("Api/Supermarket/supOrderMoney", SupermarketOrder::orderMoney);
        r.on("Api/Supermarket/supOrderCreate", SupermarketOrder::create);
        r.on("Api/Supermarket/supermarketOrderContent", SupermarketOrder::content);
        r.on("Api/Supermarket/supCardPay", SupermarketOrder::cardPay);
        r.on("Api/Supermarket/supCardDelivery", SupermarketOrder::cashOnDelivery);
        r.on("Api/Alipay/sign", SupermarketOrder::alipaySign);
        // Alipay's asynchronous notices also carry sign and sign_type; this stub reads only
        // trade_status, total_fee and out_trade_no and never checks a signature, unlike a merchant
        // server using Alipay, which verifies the sign before it accepts the notice.
        r.on("Api/Alipay/alipay", rq -> paidNotice(rq, rq.param("trade_status", "").matches("TRADE_SUCCESS|TRADE_FINISHED"),
                Double.parseDouble(rq.need("total_fee")), "success"));
        r.on("Api/Wxpay/notify", rq -> paidNotice(rq, "SUCCESS".equals(rq.param("result_code")),
                Double.parseDouble(rq.need("total_fee")) / 100, "SUCCESS"));
        r.on("api/Application/Api/Controller/Org/wxpay/native.php", SupermarketOrder::wxPrepay);
    }

    static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    /** What an order of the request's goods costs. */
    private static final class Bill {
        final List<Row> lines = new ArrayList<>();
        double money;
        double fee;
        Row coupon;
        double couponMoney;
        int points;
        double discount;

        double total() {
            return round(money + fee - couponMoney - discount);
        }
    }

    /** The goods "[id, id]" in the numbers '{"id":"n"}' (1 when absent), the coupon sent, and the points when integral is "1". */
    private static Bill bill(Request rq, Row u) {
        Bill b = new Bill();
        Object parsed = Json.parse(rq.param("number", "{}"));
        Row numbers = parsed instanceof Row ? (Row) parsed : new Row();
        for (String id : Supermarket.ids(rq.need("goods"))) {
            Row g = Supermarket.onSale(rq.store, id);
            int n = numbers.get(id) == null ? 1 : numbers.i(id);
            if (n < 1) {
                throw Reply.fail(4006, "数量不正确");
            }
            b.lines.add(Row.of("goods_id", id, "name", g.str("name"), "pic_a", g.str("pic_a"), "price", g.str("price"),
                    "number", String.valueOf(n), "info", g.str("info")));
            b.money = round(b.money + g.d("price") * n);
        }
        b.fee = fee(rq.store, b.money);
        if (rq.has("coupon")) {
            b.coupon = rq.store.byId("coupons", rq.need("coupon"));
            if (b.coupon == null || !usable(b.coupon, u, b.money)) {
                throw Reply.fail(4031, "该优惠券不可用");
            }
            double d = b.coupon.d("denomination");
            b.couponMoney = Math.min(b.money, round("2".equals(b.coupon.s("condition")) ? b.money * (1 - d / 10) : d));
        }
        if ("1".equals(rq.param("integral"))) {
            double rate = Double.parseDouble(Supermarket.setting(rq.store, "integral_per_yuan"));
            b.discount = Math.min(round(Math.floor(u.i("integral") / rate * 100) / 100), round(b.money + b.fee - b.couponMoney));
            b.points = (int) Math.round(b.discount * rate);
        }
        return b;
    }

    private static double fee(Store st, double money) {
        return money >= Double.parseDouble(Supermarket.setting(st, "free_delivery_over")) ? 0
                : Double.parseDouble(Supermarket.setting(st, "delivery_fee"));
    }

    private static boolean usable(Row c, Row u, double money) {
        return "1".equals(c.s("state")) && u.str("userid").equals(c.s("userid"))
                && c.str("time").compareTo(LocalDate.now().toString()) >= 0
                && (!"1".equals(c.s("condition")) || money >= c.d("full"));
    }

    /** The delivery fee for goods worth `money`: {distributed}. */
    static Reply deliveryMoney(Request rq) {
        rq.requireUser();
        return Reply.ok(Row.of("distributed", Ledger.money(fee(rq.store, Double.parseDouble(rq.need("money"))))));
    }

    /** The user's points and default address: {integral_info:{integral, integral_money}, address_info} ("" when none). */
    static Reply orderInfo(Request rq) {
        Row u = rq.requireUser();
        double rate = Double.parseDouble(Supermarket.setting(rq.store, "integral_per_yuan"));
        Row integral = Row.of("integral", String.valueOf(u.i("integral")),
                "integral_money", Ledger.money(Math.floor(u.i("integral") / rate * 100) / 100));
        Object address = "";
        for (Row a : rq.store.where("sup_addresses", "userid", u.s("userid"))) {
            if ("2".equals(a.s("state"))) {
                address = a.pick("id", "user_name", "telephone", "address");
            }
        }
        return Reply.ok(Row.of("integral_info", integral, "address_info", address));
    }

    /** The user's coupons this order can use: [{id, deno, condition, denomination, time}]; 4031 when none. */
    static Reply lookupCoupon(Request rq) {
        Row u = rq.requireUser();
        Bill b = bill(rq, u);
        List<Row> out = new ArrayList<>();
        for (Row c : rq.store.where("coupons", "userid", u.s("userid"))) {
            if (usable(c, u, b.money)) {
                out.add(c.pick("id", "deno", "condition", "denomination", "time"));
            }
        }
        return out.isEmpty() ? Reply.err(4031, "暂无可用优惠券") : Reply.ok(out);
    }

    /** The total with the coupon and points chosen: {money}. */
    static Reply orderMoney(Request rq) {
        return Reply.ok(Row.of("money", Ledger.money(bill(rq, rq.requireUser()).total())));
    }

    /** A new unpaid order of the goods; takes the coupon and points, and the goods out of the cart: {order_id}. */
    static Reply create(Request rq) {
        Row u = rq.requireUser();
        Row a = Supermarket.address(rq, u, rq.need("address_id"));
        String method = rq.need("payment_method");
        if (!"1".equals(method) && !"2".equals(method)) {
            return Reply.err(4006, "请选择支付方式");
        }
        String state = rq.need("state");
        if ("1".equals(state) && !rq.has("give_time")) {
            return Reply.err(4006, "请选择配送时间");
        }
        Bill b = bill(rq, u);
        if (b.coupon != null) {
            b.coupon.put("state", "2");
        }
        String id = rq.store.nextId("orders", "id");
        Date now = new Date();
        Row order = rq.store.insert("orders", Row.of("id", id,
                "name", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(now) + String.format(Locale.ROOT, "%04d", Integer.parseInt(id)),
                "userid", u.s("userid"), "type", "1", "status", "1", "payment_method", method,
                "payment_platform", "1".equals(method) ? rq.need("payment_platform") : "货到付款",
                "state", state, "give_time", rq.param("give_time", ""), "remarks", rq.param("remarks", ""),
                "address_id", a.s("id"), "user_name", a.str("user_name"), "tenement_phone", a.str("telephone"),
                "address", a.str("address"), "goods", b.lines, "money", Ledger.money(b.money),
                "distributed", Ledger.money(b.fee), "coupon", b.coupon == null ? "" : b.coupon.s("id"),
                "coupon_money", Ledger.money(b.couponMoney), "integral", String.valueOf(b.points),
                "discount", Ledger.money(b.discount), "total", Ledger.money(b.total()),
                "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(now), "pay_time", ""));
        Wallet.points(rq.store, u, -b.points, "订单" + order.str("name") + "抵扣");
        for (Row line : b.lines) {
            for (Row c : Supermarket.cart(rq, u)) {
                if (c.str("goods_id").equals(line.s("goods_id"))) {
                    rq.store.delete("sup_carts", c);
                }
            }
        }
        return Reply.ok(Row.of("order_id", order.s("id")));
    }

    private static Row order(Request rq, String field, String value) {
        for (Row o : rq.store.where("orders", field, value)) {
            if ("1".equals(o.s("type"))) {
                return o;
            }
        }
        throw Reply.fail(4011, "订单不存在");
    }

    private static Row unpaid(Request rq, String field, String value) {
        Row o = order(rq, field, value);
        if (!"1".equals(o.s("status"))) {
            throw Reply.fail(4012, "订单已支付或已取消");
        }
        return o;
    }

    private static void paid(Row o, String status) {
        o.put("status", status);
        o.put("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
    }

    /** An order as the confirm and state screens read it (SupermarketOrderConfirm). */
    static Reply content(Request rq) {
        Row o = order(rq, "id", rq.need("order_id"));
        List<Row> goods = new ArrayList<>();
        for (Row g : o.rows("goods")) {
            goods.add(g.pick("pic_a", "name", "price", "number"));
        }
        return Reply.ok(o.pick("name", "payment_platform", "payment_method", "user_name", "tenement_phone", "address",
                "distributed", "total", "discount", "status").set("goods", goods));
    }

    /** Pays an unpaid order from the balance with the pay password (Ledger: 4301/4302/4303). */
    static Reply cardPay(Request rq) {
        Row u = rq.requireUser("user");
        Row o = unpaid(rq, "id", rq.need("order_id"));
        if (!u.str("userid").equals(o.s("userid"))) {
            return Reply.err(4011, "订单不存在");
        }
        Ledger.charge(rq, u, rq.param("pay_password", ""), o.d("total"), "在线超市订单" + o.str("name"));
        paid(o, "3");
        return Reply.ok("支付成功", null);
    }

    /** Cash on delivery confirmed for an unpaid order that chose it. */
    static Reply cashOnDelivery(Request rq) {
        Row o = unpaid(rq, "id", rq.need("order_id"));
        if (!"2".equals(o.s("payment_method"))) {
            return Reply.err(4006, "该订单不是货到付款");
        }
        o.put("status", "4");
        return Reply.ok("下单成功", null);
    }

    /** Alipay's order string for an unpaid order (order_id = its name) of that total, signed here. */
    static Reply alipaySign(Request rq) {
        Row o = unpaid(rq, "name", rq.need("order_id"));
        if (Math.abs(o.d("total") - Double.parseDouble(rq.need("total"))) > 0.001) {
            return Reply.err(4006, "支付金额有误");
        }
        return Reply.ok(Ledger.alipayOrder(o.str("name"), "在线超市订单", o.str("total"), rq.need("notify_url")));
    }

    /** Alipay's or WeChat's notice that a trade is paid (out_trade_no, the amount in yuan): the order of that total becomes paid ("3"), once. */
    static Reply paidNotice(Request rq, boolean success, double amount, String answer) {
        Row o = unpaid(rq, "name", rq.need("out_trade_no"));
        if (success && Math.abs(o.d("total") - amount) < 0.001) {
            paid(o, "3");
        }
        return Reply.status(200, answer);
    }

    /** WeChat's pre-pay order for an unpaid order (order_id = its name): errCode 2000 with the PayReq fields, else 5000. */
    static Reply wxPrepay(Request rq) {
        Row o;
        try {
            o = unpaid(rq, "name", rq.need("order_id"));
        } catch (Reply.Fail f) {
            return Reply.envelope(5000, "订单不存在或已支付", null);
        }
        // This pre-pay id is made here from an MD5 of the order number and the clock, and nothing
        // is sent to WeChat; a real WeChat Pay prepay id comes back from WeChat's unified order
        // call.
        String prepay = "wx" + digest("MD5", o.str("name") + System.nanoTime()).substring(0, 28);
        o.put("prepay_id", prepay);
        Row data = Row.of("appid", "WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", digest("MD5", prepay).substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // This sign is the upper-case MD5 of the fields written as JSON, with no merchant key.
        // WeChat Pay's own sign is the upper-case MD5 of the fields sorted by name as key=value
        // pairs joined by &, with &key= and the merchant key appended, so the two signs differ.
        data.put("sign", digest("MD5", Json.write(data)).toUpperCase(Locale.ROOT));
        return Reply.envelope(2000, "成功", data);
    }

    static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
