package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Area: the health-care shop (module Medicine) — storefront, categories, search, goods, the
 * medicine cart, medicine orders and their payment (card, cash on delivery, Alipay, WeChat).
 *
 * Table "med_banners": picture. Table "medicines": id, class_id ("32".."51", the app's category
 * ids), name, info (the format, e.g. "10g*9袋"), price, explain, pic_a..pic_d, state ("1" on sale,
 * "0" off the shelf), choice ("1" among the storefront's chosen goods). Lists come PAGE a page.
 * Table "med_cart": id, userid, goods_id, number — kept apart from the supermarket's cart.
 * Table "med_orders": kept apart from the supermarket's "orders", with its field names and status
 * values: id (from 100001 on, so it never meets a supermarket order's id in the order screens),
 * type "2" (社区医疗), name (the order number, also the trade number for Alipay and WeChat), userid,
 * status ("1" created = unpaid, "3" paid by card or by Alipay's or WeChat's notice, "4" cash on delivery chosen),
 * payment_method ("1" online, "2" cash on delivery, "3" card), payment_platform ("微信" | "支付宝"
 * for "1", "货到付款", "储值卡"), state ("1" 雷锋专送 at give_time "HH:mm", "2" 服务中心自提),
 * give_time, remarks, address_id, user_name, tenement_phone, address (copied from the user's
 * delivery address, table "sup_addresses" of the supermarket area), goods [{goods_id, name, info,
 * price, number, pic_a}], money, distributed, discount, total, create_time, pay_time
 * ("yyyy-MM-dd HH:mm:ss"), prepay_id (WeChat).
 */
final class Medicine {

    private Medicine() {
    }

    static final int PAGE = 4;
    static final String UNPAID = "1", PAID = "3", CASH = "4";

    static void register(Routes r) {
        r.on("Medicine/List/indexLoop", Medicine::banners);
        r.on("Medicine/List/indexChoice", rq -> goods(rq.store.where("medicines", "choice", "1")));
        r.on("Medicine/List/goodsList", rq -> page(rq, rq.store.where("medicines", "class_id", rq.need("class"))));
        r.on("Medicine/List/medSearch", Medicine::search);
        r.on("Medicine/List/goodsContent", Medicine::content);
        r.on("Medicine/Cart/medicineCart", Medicine::add);
        r.on("Medicine/Cart/cartCount", rq -> Reply.ok(String.valueOf(cart(rq, rq.requireUser()).size())));
        r.on("Medicine/Cart/cartKeep", Medicine::keep);
        r.on("Medicine/Cart/medicineCartContent", Medicine::cartContent);
        r.on("Medicine/Cart/medicineCartDel", Medicine::delete);
        r.on("Medicine/Order/medOrderCreate", Medicine::create);
        r.on("Medicine/Order/medOrderContent", Medicine::orderContent);
        r.on("Medicine/Order/medCardPay", Medicine::cardPay);
        r.on("Medicine/Order/medCardDelivery", Medicine::cash);
        r.on("Medicine/Alipay/sign", Medicine::alipaySign);
        r.on("Medicine/Alipay/alipay", rq -> paidNotice(rq, rq.param("trade_status", "").matches("TRADE_SUCCESS|TRADE_FINISHED"),
                Double.parseDouble(rq.need("total_fee")), "success"));
        r.on("Medicine/Wxpay/notify", rq -> paidNotice(rq, "SUCCESS".equals(rq.param("result_code")),
                Double.parseDouble(rq.need("total_fee")) / 100, "SUCCESS"));
        r.on("api/Application/Medicine/Controller/Org/wxpay/native.php", Medicine::wxPrepay);
    }

    // ---------------------------------------------------------------- goods

    static Reply banners(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row b : rq.store.table("med_banners")) {
            out.add(b.pick("picture"));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无信息") : Reply.ok(out);
    }

    /** [{id,name,price,pic_a,state}]; 4011 when there are none. */
    static Reply goods(List<Row> rows) {
        if (rows.isEmpty()) {
            return Reply.err(4011, "暂无信息");
        }
        List<Row> out = new ArrayList<>();
        for (Row m : rows) {
            out.add(m.pick("id", "name", "price", "pic_a", "state"));
        }
        return Reply.ok(out);
    }

    /** One page (parameter page, from 1) of PAGE goods; 4011 past the last one. */
    static Reply page(Request rq, List<Row> rows) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(rq.param("page", "1").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(rows.size(), (page - 1) * PAGE);
        return goods(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    static Reply search(Request rq) {
        String word = rq.need("search").toLowerCase(Locale.ROOT);
        List<Row> found = new ArrayList<>();
        for (Row m : rq.store.table("medicines")) {
            if (m.str("name").toLowerCase(Locale.ROOT).contains(word)) {
                found.add(m);
            }
        }
        return page(rq, found);
    }

    static Row medicine(Request rq, String id) {
        Row m = rq.store.byId("medicines", id);
        if (m == null) {
            throw Reply.fail(4011, "该商品不存在");
        }
        return m;
    }

    static Reply content(Request rq) {
        return Reply.ok(medicine(rq, rq.need("goods_id")).pick("name", "price", "explain", "state", "pic_a", "pic_b", "pic_c", "pic_d"));
    }

    // ---------------------------------------------------------------- cart

    static List<Row> cart(Request rq, Row u) {
        return rq.store.where("med_cart", "userid", u.str("userid"));
    }

    static Row cartRow(Request rq, Row u, String goodsId) {
        for (Row c : cart(rq, u)) {
            if (c.str("goods_id").equals(goodsId)) {
                return c;
            }
        }
        return null;
    }

    /** One more of good_id in the cart; 4014 when it is off the shelf. */
    static Reply add(Request rq) {
        Row u = rq.requireUser();
        Row m = medicine(rq, rq.need("good_id"));
        if (!"1".equals(m.s("state"))) {
            return Reply.err(4014, "该商品已下架");
        }
        Row c = cartRow(rq, u, m.str("id"));
        if (c == null) {
            rq.store.insert("med_cart", Row.of("userid", u.str("userid"), "goods_id", m.str("id"), "number", "1"));
        } else {
            c.put("number", String.valueOf(c.i("number") + 1));
        }
        return Reply.ok("加入购物车成功", null);
    }

    /** The new count (at least 1) of goods in the cart. */
    static Reply keep(Request rq) {
        Row c = cartRow(rq, rq.requireUser(), rq.need("goods"));
        int n = count(rq.need("number"));
        if (c == null) {
            return Reply.err(4011, "购物车中没有该商品");
        }
        c.put("number", String.valueOf(n));
        return Reply.ok("修改成功", null);
    }

    static int count(String text) {
        try {
            int n = Integer.parseInt(text.trim());
            if (n >= 1) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // not a count
        }
        throw Reply.fail(4006, "商品数量有误");
    }

    /** [{id (the goods id), name, info, price, number (a number), pic_a}], [] when empty. */
    static Reply cartContent(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row c : cart(rq, rq.requireUser())) {
            Row m = rq.store.byId("medicines", c.s("goods_id"));
            Row g = m.pick("id", "name", "info", "price", "pic_a");
            g.put("number", c.i("number"));
            out.add(g);
        }
        return Reply.ok(out);
    }

    /** goods = "[id1, id2]" as List.toString() writes it. */
    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.replace("[", "").replace("]", "").split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    static Reply delete(Request rq) {
        Row u = rq.requireUser();
        List<Row> gone = new ArrayList<>();
        for (String id : ids(rq.need("goods"))) {
            Row c = cartRow(rq, u, id);
            if (c == null) {
                return Reply.err(4011, "购物车中没有该商品");
            }
            gone.add(c);
        }
        rq.store.table("med_cart").removeAll(gone);
        return Reply.ok("删除成功", null);
    }

    // ---------------------------------------------------------------- orders

    /**
     * A medicine order of the cart goods `goods` with the counts of `number` ({"id":"n"}), to the
     * user's delivery address address_id; the goods leave the cart. data {order_id}.
     */
    static Reply create(Request rq) {
        Row u = rq.requireUser();
        Row a = address(rq, u, rq.param("address_id"));
        if (a == null) {
            return Reply.err(4007, "请选择收货地址");
        }
        String method = rq.need("payment_method"), state = rq.need("state");
        String platform = "2".equals(method) ? "货到付款" : "3".equals(method) ? "储值卡" : rq.param("payment_platform", "");
        if (!method.matches("[123]") || "1".equals(method) && !platform.equals("微信") && !platform.equals("支付宝")) {
            return Reply.err(4006, "请选择支付方式");
        }
        if (!"1".equals(state) && !"2".equals(state)) {
            return Reply.err(4006, "请选择配送方式");
        }
        if ("1".equals(state) && !rq.has("give_time")) {
            return Reply.err(4006, "请选择配送时间");
        }
        Object numbers = Json.parse(rq.need("number"));
        List<Row> goods = new ArrayList<>(), taken = new ArrayList<>();
        double sum = 0;
        for (String id : ids(rq.need("goods"))) {
            Row c = cartRow(rq, u, id);
            Row m = rq.store.byId("medicines", id);
            if (c == null || m == null) {
                return Reply.err(4011, "购物车中没有该商品");
            }
            if (!"1".equals(m.s("state"))) {
                return Reply.err(4014, m.str("name") + "已下架");
            }
            int n = count(numbers instanceof Row ? ((Row) numbers).str(id) : "");
            sum += n * m.d("price");
            Row g = m.pick("name", "info", "price", "pic_a").set("goods_id", id).set("number", String.valueOf(n));
            goods.add(g);
            taken.add(c);
        }
        if (goods.isEmpty()) {
            return Reply.err(4006, "请选择商品");
        }
        String id = String.valueOf(100001 + rq.store.table("med_orders").size());
        Date now = new Date();
        rq.store.insert("med_orders", Row.of("id", id, "type", "2", "name", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(now) + id, "userid", u.str("userid"),
                "address_id", a.str("id"), "user_name", a.str("user_name"), "tenement_phone", a.str("telephone"),
                "address", a.str("address"), "payment_method", method, "payment_platform", platform, "state", state,
                "give_time", "1".equals(state) ? rq.param("give_time") : "", "remarks", rq.param("remarks", ""),
                "money", Ledger.money(sum), "distributed", "0.00", "discount", "0.00", "total", Ledger.money(sum), "status", UNPAID,
                "create_time", time(now), "pay_time", "", "goods", goods));
        rq.store.table("med_cart").removeAll(taken);
        return Reply.ok("下单成功", Row.of("order_id", id));
    }

    /** The user's delivery address of this id (the supermarket area's table), or null. */
    static Row address(Request rq, Row u, String id) {
        Row a = rq.store.byId("sup_addresses", id);
        return a != null && a.str("userid").equals(u.str("userid")) ? a : null;
    }

    static Row order(Request rq, String field, String value) {
        Row o = rq.store.find("med_orders", field, value);
        if (o == null) {
            throw Reply.fail(4011, "订单不存在");
        }
        return o;
    }

    /** An order that may still be paid; 4012 when it is paid or settled already. */
    static Row unpaid(Request rq, String field, String value) {
        Row o = order(rq, field, value);
        if (!UNPAID.equals(o.s("status"))) {
            throw Reply.fail(4012, "订单已支付或已取消");
        }
        return o;
    }

    static Reply orderContent(Request rq) {
        Row o = order(rq, "id", rq.need("order_id"));
        Row data = o.pick("name", "payment_platform", "payment_method", "user_name", "tenement_phone", "address",
                "distributed", "total", "discount", "status");
        List<Row> goods = new ArrayList<>();
        for (Row g : o.rows("goods")) {
            goods.add(g.pick("pic_a", "name", "info", "price", "number"));
        }
        data.put("goods", goods);
        return Reply.ok(data);
    }

    static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(d);
    }

    static void settle(Row o, String status) {
        o.put("status", status);
        o.put("pay_time", time(new Date()));
    }

    /** Card payment from the balance of `user`, checked against the pay password. */
    static Reply cardPay(Request rq) {
        Row u = rq.requireUser("user");
        Row o = unpaid(rq, "id", rq.need("order_id"));
        if (!o.str("userid").equals(u.str("userid"))) {
            return Reply.err(4011, "订单不存在");
        }
        Ledger.charge(rq, u, rq.param("pay_password", ""), o.d("total"), "社区医疗订单" + o.str("name"));
        settle(o, PAID);
        return Reply.ok("支付成功", null);
    }

    /** Cash on delivery: the order goes out unpaid, to be paid on arrival. */
    static Reply cash(Request rq) {
        Row o = unpaid(rq, "id", rq.need("order_id"));
        if (!"2".equals(o.s("payment_method"))) {
            return Reply.err(4006, "该订单不是货到付款");
        }
        o.put("status", CASH);
        return Reply.ok("下单成功", null);
    }

    /** Signs an Alipay order string for the order named order_id (its number) and its total. */
    static Reply alipaySign(Request rq) {
        Row o = unpaid(rq, "name", rq.need("order_id"));
        if (Math.abs(o.d("total") - Double.parseDouble(rq.need("total"))) > 0.001) {
            return Reply.err(4006, "支付金额有误");
        }
        return Reply.ok(Ledger.alipayOrder(o.str("name"), "社区医疗订单", o.str("total"), rq.need("notify_url")));
    }

    /** Alipay's or WeChat's notice that a trade is paid (out_trade_no, the amount in yuan): the order of that total is paid, once. */
    static Reply paidNotice(Request rq, boolean success, double amount, String answer) {
        Row o = unpaid(rq, "name", rq.need("out_trade_no"));
        if (success && Math.abs(o.d("total") - amount) < 0.001) {
            settle(o, PAID);
        }
        return Reply.status(200, answer);
    }

    /** A WeChat prepay for the order named order_id: errCode 2000 with the request the app signs, else 5000. */
    static Reply wxPrepay(Request rq) {
        Row o = rq.store.find("med_orders", "name", rq.param("order_id"));
        if (o == null || !UNPAID.equals(o.s("status"))) {
            return Reply.envelope(5000, "订单不存在或已支付", null);
        }
        String prepay = "wx" + o.str("name");
        o.put("prepay_id", prepay);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return Reply.envelope(2000, "成功", Row.of("appid", "WECHAT_APP_ID", "partnerid", "PARTNER_ID", "prepayid", prepay,
                "package", "Sign=WXPay", "noncestr", Long.toHexString(prepay.hashCode() & 0xffffffffL) + time,
                "timestamp", time, "sign", Integer.toHexString((prepay + time).hashCode()).toUpperCase(Locale.ROOT)));
    }
}
