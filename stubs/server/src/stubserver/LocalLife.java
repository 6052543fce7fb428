package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Area: local life — nearby shops by category, a shop's packages and reviews, group-buy orders
 * (create, pay by card / Alipay / WeChat, refund, evaluate) and the user's group-buy coupons.
 * Seed seed-locallife.json:
 *  ll_classes {id, name, parent}: categories 1..7, sub-categories 9..31 under a parent (2 and 6 have none);
 *  ll_sellers {id, class (a sub-category, or 2 / 6), name, pic_b, address, mobile_phone, lat, lng};
 *  ll_groups (packages) {id, seller_id, name, pic_a, content, now_price, old_price, start_time, end_time
 *    (yyyy-MM-dd, on sale while today lies between), sales, group_info [{pic_a, name, unit, price}]};
 *  ll_evaluates {id, seller_id, group_id, userid, head, state "1" good / "2" bad, content, pic_a..pic_d, add_time};
 *  ll_orders {id, name (the order number, which is the coupon code), userid, group_id, number, total,
 *    add_time, state "1" unused / "2" used, pay_state "1" unpaid / "2" paid / "3" refunded,
 *    evaluate "1" to do / "2" done, coupon (a "coupons" id used on it)}.
 * An unused order whose package has ended counts as expired (state "3"). As the app reads them, the
 * *_id fields of some replies carry names: a package's seller_id is the shop's name, an order row's
 * group_id the package's name.
 */
final class LocalLife {

    private LocalLife() {
    }

    /** Shops farther than this from the position sent are not "nearby". */
    private static final double NEAR_KM = 10;
    private static final int PAGE = 5;

    static void register(Routes r) {
        r.on("Submarket/List/indexList", LocalLife::indexList);
        r.on("Submarket/List/classIndexList", LocalLife::classIndexList);
        r.on("Submarket/List/classSellerList", LocalLife::classSellerList);
        r.on("Submarket/List/evaluateList", LocalLife::evaluateList);
        r.on("Submarket/Info/sellerContent", LocalLife::sellerContent);
        r.on("Submarket/Info/groupContent", LocalLife::groupContent);
        r.on("Submarket/Order/orderCreate", LocalLife::orderCreate);
        r.on("Submarket/Order/orderInfo", LocalLife::orderInfo);
        r.on("Submarket/Order/orderCardSell", LocalLife::cardPay);
        r.on("Submarket/Order/orderList", LocalLife::orderList);
        r.on("Submarket/Order/orderEvaiuate", LocalLife::evaluate);
        r.on("Submarket/Refund/refund", LocalLife::refund);
        r.on("Submarket/Alipay/sign", LocalLife::alipaySign);
        r.on("Submarket/Alipay/alipay", LocalLife::alipayNotify);
        r.on("api/Application/Submarket/Controller/Org/wxpay/native.php", LocalLife::wxPrepay);
        r.on("Submarket/Wxpay/notify", LocalLife::wxNotify);
    }

    // ---------------------------------------------------------------- shops

    /** Nearby shops grouped by category (1..7), nearest first: [{name, sellers:[shop]}]. */
    static Reply indexList(Request rq) {
        Map<String, List<Row>> groups = new LinkedHashMap<>();
        for (Row c : rq.store.table("ll_classes")) {
            if (c.s("parent") == null) {
                groups.put(c.str("name"), nearby(rq, top(rq.store, c.str("id"))));
            }
        }
        return grouped(groups);
    }

    /** One category's nearby shops grouped by sub-category (or under the category's own name). */
    static Reply classIndexList(Request rq) {
        String id = rq.need("class_id");
        Map<String, List<Row>> groups = new LinkedHashMap<>();
        for (Row c : rq.store.table("ll_classes")) {
            if (id.equals(c.s("parent")) || id.equals(c.s("id")) && c.s("parent") == null) {
                groups.put(c.str("name"), nearby(rq, rq.store.where("ll_sellers", "class", c.str("id"))));
            }
        }
        return grouped(groups);
    }

    /** A sub-category's nearby shops; state "1" nearest first, "2" best rated, "3" best selling. */
    static Reply classSellerList(Request rq) {
        List<Row> shops = nearby(rq, rq.store.where("ll_sellers", "class", rq.need("class")));
        String state = rq.param("state", "1");
        if ("2".equals(state)) {
            shops.sort(Comparator.comparingDouble((Row s) -> -s.d("rate")));
        } else if ("3".equals(state)) {
            shops.sort(Comparator.comparingInt((Row s) -> -s.i("sales")));
        }
        List<Row> out = new ArrayList<>();
        for (Row s : shops) {
            out.add(s.pick("id", "seller_id", "pic_b", "name", "distance", "group"));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无商家") : Reply.ok(out);
    }

    private static Reply grouped(Map<String, List<Row>> groups) {
        List<Row> out = new ArrayList<>();
        for (Map.Entry<String, List<Row>> g : groups.entrySet()) {
            if (!g.getValue().isEmpty()) {
                List<Row> sellers = new ArrayList<>();
                for (Row s : g.getValue()) {
                    sellers.add(s.pick("id", "seller_id", "pic_b", "name", "distance", "group"));
                }
                out.add(Row.of("name", g.getKey(), "sellers", sellers));
            }
        }
        return out.isEmpty() ? Reply.err(4011, "附近暂无商家") : Reply.ok(out);
    }

    /** The shops of a category and of its sub-categories. */
    private static List<Row> top(Store st, String classId) {
        List<Row> out = new ArrayList<>();
        for (Row s : st.table("ll_sellers")) {
            Row c = st.find("ll_classes", "id", s.s("class"));
            if (classId.equals(s.s("class")) || c != null && classId.equals(c.s("parent"))) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * These shops within NEAR_KM of the position x_axis (latitude), y_axis (longitude), nearest
     * first, as list rows: id and seller_id the shop's id, distance, group (its packages on sale),
     * plus rate and sales for sorting.
     */
    static List<Row> nearby(Request rq, List<Row> shops) {
        double lat = Double.parseDouble(rq.need("x_axis"));
        double lng = Double.parseDouble(rq.need("y_axis"));
        List<Row> out = new ArrayList<>();
        for (Row s : shops) {
            double km = km(lat, lng, s.d("lat"), s.d("lng"));
            if (km <= NEAR_KM) {
                StringBuilder group = new StringBuilder();
                int sales = 0;
                for (Row g : rq.store.where("ll_groups", "seller_id", s.str("id"))) {
                    sales += g.i("sales");
                    if (onSale(g)) {
                        group.append(group.length() == 0 ? "" : "、").append(g.str("name"));
                    }
                }
                out.add(Row.of("id", s.str("id"), "seller_id", s.str("id"), "pic_b", s.str("pic_b"), "name", s.str("name"),
                        "distance", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km),
                        "group", group.toString(), "km", km, "rate", rate(rq.store, s.str("id")), "sales", sales));
            }
        }
        out.sort(Comparator.comparingDouble((Row s) -> s.d("km")));
        return out;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** A shop's score out of 5: the share of good reviews; 0 without reviews. */
    private static double rate(Store st, String sellerId) {
        List<Row> all = st.where("ll_evaluates", "seller_id", sellerId);
        if (all.isEmpty()) {
            return 0;
        }
        return Math.round(50.0 * all.stream().filter(e -> "1".equals(e.s("state"))).count() / all.size()) / 10.0;
    }

    /** A shop: info, its packages on sale, its three latest reviews; 4011 when there is no such shop. */
    static Reply sellerContent(Request rq) {
        Row s = rq.store.byId("ll_sellers", rq.need("user_id"));
        if (s == null) {
            return Reply.err(4011, "暂无店铺信息");
        }
        List<Row> evaluates = reviews(rq.store, "seller_id", s.str("id"), null);
        double rate = rate(rq.store, s.str("id"));
        Row info = s.pick("pic_b", "name", "address", "mobile_phone")
                .set("evaluate", evaluates.isEmpty() ? "暂无评分" : String.valueOf(rate));
        List<Row> groups = new ArrayList<>();
        for (Row g : rq.store.where("ll_groups", "seller_id", s.str("id"))) {
            if (onSale(g)) {
                groups.add(g.pick("id", "pic_a", "name", "start_time", "end_time", "content", "now_price", "old_price"));
            }
        }
        return Reply.ok(Row.of("info", info, "group", groups,
                "evaluate", evaluates.subList(0, Math.min(3, evaluates.size()))));
    }

    /** A shop's reviews of one state ("1" good, "2" bad), newest first, PAGE a page; 4011 past the last. */
    static Reply evaluateList(Request rq) {
        List<Row> all = reviews(rq.store, "seller_id", rq.need("user_id"), rq.need("state"));
        int page = Math.max(1, Integer.parseInt(rq.param("page", "1")));
        int from = (page - 1) * PAGE;
        if (from >= all.size()) {
            return Reply.err(4011, "暂无评价");
        }
        return Reply.ok(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static List<Row> reviews(Store st, String field, String value, String state) {
        List<Row> out = new ArrayList<>();
        for (Row e : st.where("ll_evaluates", field, value)) {
            if (state == null || state.equals(e.s("state"))) {
                out.add(e.pick("head", "state", "content", "pic_a", "pic_b", "pic_c", "pic_d", "add_time"));
            }
        }
        out.sort(Comparator.comparing((Row e) -> e.str("add_time")).reversed());
        return out;
    }

    // ---------------------------------------------------------------- packages and orders

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    private static boolean onSale(Row g) {
        String today = today();
        return g.str("start_time").compareTo(today) <= 0 && g.str("end_time").compareTo(today) >= 0;
    }

    /** A package on sale with its goods and reviews; 4011 when it is gone or off sale. */
    static Reply groupContent(Request rq) {
        Row g = rq.store.byId("ll_groups", rq.need("group_id"));
        if (g == null || !onSale(g)) {
            return Reply.err(4011, "套餐已下架");
        }
        Row content = g.pick("id", "name", "pic_a", "now_price", "start_time", "end_time")
                .set("seller_id", rq.store.byId("ll_sellers", g.s("seller_id")).str("name"));
        List<Row> goods = new ArrayList<>();
        for (Row item : g.rows("group_info")) {
            goods.add(item.pick("pic_a", "name", "unit", "price"));
        }
        content.put("group_info", goods);
        return Reply.ok(Row.of("content", content, "evaluate", reviews(rq.store, "group_id", g.str("id"), null)));
    }

    /** A new unpaid order of number packages: {order_id}. */
    static Reply orderCreate(Request rq) {
        Row u = rq.requireUser("user");
        Row g = rq.store.byId("ll_groups", rq.need("group_id"));
        if (g == null || !onSale(g)) {
            return Reply.err(4011, "套餐已下架");
        }
        int number = Integer.parseInt(rq.param("number", "1"));
        if (number < 1) {
            return Reply.err(4006, "购买数量有误");
        }
        String id = rq.store.nextId("ll_orders", "id");
        Date now = new Date();
        rq.store.insert("ll_orders", Row.of("id", id,
                "name", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now) + String.format(Locale.ROOT, "%06d", Integer.parseInt(id)),
                "userid", u.str("userid"), "group_id", g.str("id"), "number", String.valueOf(number),
                "total", Ledger.money(g.d("now_price") * number),
                "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(now),
                "state", "1", "pay_state", "1", "evaluate", "1", "coupon", ""));
        return Reply.ok(Row.of("order_id", id));
    }

    private static Row order(Request rq, String param) {
        Row o = rq.store.byId("ll_orders", rq.need(param));
        if (o == null) {
            throw Reply.fail(4011, "订单不存在");
        }
        return o;
    }

    private static Row ownOrder(Request rq) {
        Row u = rq.requireUser("user");
        Row o = order(rq, "order_id");
        if (!u.str("userid").equals(o.s("userid"))) {
            throw Reply.fail(4011, "订单不存在");
        }
        return o;
    }

    /** "1" unused, "2" used, "3" expired (unused, and its package has ended). */
    private static String state(Store st, Row o) {
        Row g = st.byId("ll_groups", o.s("group_id"));
        return "1".equals(o.s("state")) && g.str("end_time").compareTo(today()) < 0 ? "3" : o.str("state");
    }

    /** What the order's packages cost. */
    private static double price(Store st, Row o) {
        return st.byId("ll_groups", o.s("group_id")).d("now_price") * o.i("number");
    }

    /**
     * The money a coupon takes off these packages, as the supermarket counts it: its denomination, or
     * for a 打折券 (condition "2") the tenths not paid; -1 when it is not the buyer's, not unused, out
     * of date or a 满减券 whose "full" the price does not reach.
     */
    private static double off(Row c, String userid, double price) {
        if (!"1".equals(c.s("state")) || !userid.equals(c.s("userid")) || c.str("time").compareTo(today()) < 0
                || "1".equals(c.s("condition")) && price < c.d("full")) {
            return -1;
        }
        double d = c.d("denomination");
        return Math.min(price, "2".equals(c.s("condition")) ? Math.round(price * (10 - d) * 10) / 100.0 : d);
    }

    /** An order as the app's order rows read it. */
    private static Row view(Store st, Row o) {
        Row g = st.byId("ll_groups", o.s("group_id"));
        return o.pick("id", "name", "number", "total", "add_time", "pay_state", "evaluate")
                .set("seller", st.byId("ll_sellers", g.s("seller_id")).str("name"))
                .set("group_name", g.str("name")).set("pic_a", g.str("pic_a"))
                .set("start_time", g.str("start_time")).set("end_time", g.str("end_time")).set("state", state(st, o));
    }

    /**
     * An order's details. For an unpaid order a sent "coupon" (one its buyer can use on it, or ""
     * for none) is kept for the payment and the total is counted again.
     */
    static Reply orderInfo(Request rq) {
        Row o = order(rq, "order_id");
        String coupon = rq.param("coupon");
        if (coupon != null && "1".equals(o.s("pay_state"))) {
            Row c = rq.store.byId("coupons", coupon);
            double price = price(rq.store, o);
            double off = c == null ? 0 : off(c, o.str("userid"), price);
            if (!coupon.isEmpty() && (c == null || off < 0)) {
                return Reply.err(4031, "该优惠券不可用");
            }
            o.put("coupon", coupon);
            o.put("total", Ledger.money(price - off));
        }
        return Reply.ok(view(rq.store, o));
    }

    /** Marks an unpaid order paid: its coupon used, the package's sales counted. */
    private static void paid(Store st, Row o) {
        o.put("pay_state", "2");
        Row c = st.byId("coupons", o.str("coupon"));
        if (c != null) {
            c.put("state", "2");
        }
        Row g = st.byId("ll_groups", o.s("group_id"));
        g.put("sales", String.valueOf(g.i("sales") + o.i("number")));
    }

    private static Row unpaid(Row o) {
        if (!"1".equals(o.s("pay_state"))) {
            throw Reply.fail(4012, "订单已支付");
        }
        return o;
    }

    /** Pays an order from the user's balance with the pay password (Ledger.charge's refusals). */
    static Reply cardPay(Request rq) {
        Row o = unpaid(ownOrder(rq));
        Row u = rq.requireUser("user");
        Ledger.charge(rq, u, rq.param("pay_password", ""), o.d("total"),
                "团购券-" + rq.store.byId("ll_groups", o.s("group_id")).str("name"));
        paid(rq.store, o);
        return Reply.ok("支付成功", null);
    }

    /** The user's paid coupons of one state, newest first, PAGE a page (empty past the last). */
    static Reply orderList(Request rq) {
        Row u = rq.requireUser("user");
        String state = rq.need("state");
        List<Row> all = new ArrayList<>();
        for (Row o : rq.store.where("ll_orders", "userid", u.str("userid"))) {
            String p = o.str("pay_state");
            if (state.equals(state(rq.store, o)) && ("2".equals(p) || "3".equals(p) && "3".equals(state))) {
                Row v = view(rq.store, o);
                v.put("group_id", v.remove("group_name"));
                v.put("package_id", o.str("group_id"));
                all.add(v);
            }
        }
        all.sort(Comparator.comparing((Row o) -> o.str("add_time")).reversed());
        int from = Math.min(all.size(), (Math.max(1, Integer.parseInt(rq.param("page", "1"))) - 1) * PAGE);
        return Reply.ok(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    /** Refunds a paid coupon not yet used: the money goes back to the balance. */
    static Reply refund(Request rq) {
        Row o = ownOrder(rq);
        if (!"2".equals(o.s("pay_state")) || "2".equals(o.s("state"))) {
            return Reply.err(4013, "该团购券不能退款");
        }
        o.put("pay_state", "3");
        Ledger.credit(rq.store, rq.store.user(o.str("userid")), o.d("total"),
                "团购券退款-" + rq.store.byId("ll_groups", o.s("group_id")).str("name"));
        return Reply.ok("退款成功", null);
    }

    /** Evaluates a used coupon once: the review goes to its shop and package. */
    static Reply evaluate(Request rq) {
        Row o = ownOrder(rq);
        if (!"2".equals(o.s("state")) || !"1".equals(o.s("evaluate"))) {
            return Reply.err(4013, "该团购券不能评价");
        }
        String state = rq.need("state");
        Row g = rq.store.byId("ll_groups", o.s("group_id"));
        rq.store.insert("ll_evaluates", Row.of("seller_id", g.str("seller_id"), "group_id", g.str("id"),
                "userid", o.str("userid"), "head", rq.store.user(o.str("userid")).str("head"),
                "state", "1".equals(state) ? "1" : "2", "content", rq.need("content"),
                "pic_a", "", "pic_b", "", "pic_c", "", "pic_d", "",
                "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date())));
        o.put("evaluate", "2");
        return Reply.ok("评价成功", null);
    }

    // ---------------------------------------------------------------- Alipay and WeChat

    private static Row byNumber(Request rq, String param) {
        Row o = rq.store.find("ll_orders", "name", rq.need(param));
        if (o == null) {
            throw Reply.fail(4011, "订单不存在");
        }
        return o;
    }

    /** Signs an unpaid order's Alipay request (order_id = the order number, total as shown). */
    static Reply alipaySign(Request rq) {
        Row o = unpaid(byNumber(rq, "order_id"));
        if (Math.abs(Double.parseDouble(rq.need("total")) - o.d("total")) > 0.001) {
            return Reply.err(4014, "支付金额有误");
        }
        return Reply.ok(Ledger.alipayOrder(o.str("name"), "团购券", o.str("total"), rq.param("notify_url", "")));
    }

    /** Alipay's notice that an order was paid (out_trade_no, total_fee, trade_status); answers "success". */
    static Reply alipayNotify(Request rq) {
        Row o = byNumber(rq, "out_trade_no");
        String status = rq.param("trade_status", "");
        if ("1".equals(o.s("pay_state")) && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
                && Math.abs(Double.parseDouble(rq.param("total_fee", "0")) - o.d("total")) < 0.001) {
            paid(rq.store, o);
        }
        return Reply.status(200, "success");
    }

    /**
     * WeChat pre-pay for an unpaid order (order_id = the order number): errCode 2000 and the pay
     * request; WeChat then notifies Submarket/Wxpay/notify.
     */
    static Reply wxPrepay(Request rq) {
        Row o = unpaid(byNumber(rq, "order_id"));
        // WeChat Pay's unified order returns the prepay_id; here it is made locally from the order
        // number, and nothing is sent to WeChat.
        String prepay = "wx" + o.str("name");
        o.put("prepay_id", prepay);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The appid and partnerid are fixed values, and noncestr and sign come from
        // String.hashCode. WeChat Pay signs these fields with the merchant key over the sorted
        // parameters, so the real WeChat SDK would refuse this request.
        return Reply.envelope(2000, "成功", Row.of("appid", "wx_app_id", "partnerid", "1900000109", "prepayid", prepay,
                "package", "Sign=WXPay", "noncestr", Integer.toHexString((prepay + time).hashCode()),
                "timestamp", time, "sign", Integer.toHexString((prepay + time).hashCode() * 31)));
    }

    /** WeChat's notice (to the notify URL given with the pre-pay): out_trade_no, result_code, total_fee in fen. */
    static Reply wxNotify(Request rq) {
        Row o = byNumber(rq, "out_trade_no");
        boolean right = Math.abs(Double.parseDouble(rq.param("total_fee", "0")) / 100 - o.d("total")) < 0.001;
        if (right && "SUCCESS".equals(rq.param("result_code")) && "1".equals(o.s("pay_state"))) {
            paid(rq.store, o);
        }
        return Reply.status(200, right ? "SUCCESS" : "FAIL");
    }
}
