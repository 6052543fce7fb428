package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Area: my orders (UserCenter/Order/*), the supermarket's (table "orders", SupermarketOrder) and the health-care
 * shop's (table "med_orders", Medicine, ids from 100001) in one list; an order id is looked up in both tables.
 *
 * The tabs (orderList's state): "1" to pay (status "1"); "2" to confirm (status "3"-"7", "10"); "3" to evaluate
 * (status "8", "9"); "4" refunds (the orders with a re_state). Lists are newest first, PAGE a page, 4011 past the end.
 * The moves the screens offer:
 *   unpaid "1" → "2" cancelled (orderCancel, reason "1".."6"): the coupon and the points the order took come back;
 *   to confirm → "8" 买家已签收 (orderConfirm); not "4" 货到付款, whose money the deliverer takes at the door
 *     (the screen greys its button);
 *   received "8"/"9" → "14" evaluated (orderEvaluate: score "1"-"5", content; each goods of a supermarket order gets
 *     the review in "sup_evaluations"), or → "12" 退货成功 (orderReturn with a reason). The store's review of a
 *     refund is not rebuilt: the request is passed at once (re_state "2"; the app also knows "1" under review), and
 *     what was paid, the order's total, goes back to the wallet with Ledger.credit.
 * Fields kept here: cancel_reason, confirm_time, score, evaluation, re_state, re_time, re_content, re_money.
 * Seed (seed-order.json): 13800000001's orders 1-7 (supermarket) and 100901-100902 (health care), one or more a tab;
 * order 1 holds coupon 3 and 100 points.
 */
final class Order {

    private Order() {
    }

    static final int PAGE = 6;
    static final String[] TABLES = {"orders", "med_orders"};

    static void register(Routes r) {
        r.on("UserCenter/Order/orderCount", rq -> Reply.ok(String.valueOf(mine(rq, rq.requireUser()).size())));
        r.on("UserCenter/Order/orderList", Order::list);
        r.on("UserCenter/Order/orderAllList", rq -> page(rq, mine(rq, rq.requireUser())));
        r.on("UserCenter/Order/orderContent", Order::content);
        r.on("UserCenter/Order/orderCancel", Order::cancel);
        r.on("UserCenter/Order/orderConfirm", Order::confirm);
        r.on("UserCenter/Order/orderEvaluate", Order::evaluate);
        r.on("UserCenter/Order/orderReturnMoney", rq -> Reply.ok(Ledger.money(refundable(order(rq)))));
        r.on("UserCenter/Order/orderReturn", Order::refund);
    }

    /** The order of the request's order_id, from either table; 4011 when there is none. */
    static Row order(Request rq) {
        String id = rq.need("order_id");
        for (String t : TABLES) {
            Row o = rq.store.byId(t, id);
            if (o != null) {
                return o;
            }
        }
        throw Reply.fail(4011, "订单不存在");
    }

    /** The user's orders, newest first. */
    static List<Row> mine(Request rq, Row u) {
        List<Row> out = new ArrayList<>();
        for (String t : TABLES) {
            out.addAll(rq.store.where(t, "userid", u.s("userid")));
        }
        out.sort(Comparator.comparing((Row o) -> o.str("create_time")).thenComparingLong(o -> Long.parseLong(o.str("id"))).reversed());
        return out;
    }

    /** The tab an order is listed under, "" for none (cancelled, evaluated). */
    static String tab(Row o) {
        String s = o.str("status");
        return !o.str("re_state").isEmpty() ? "4" : s.equals("1") ? "1" : s.matches("[3-7]|10") ? "2" : s.matches("[89]") ? "3" : "";
    }

    static Reply list(Request rq) {
        String state = rq.need("state");
        if (!state.matches("[1-4]")) {
            return Reply.err(4006, "订单状态有误");
        }
        List<Row> out = new ArrayList<>();
        for (Row o : mine(rq, rq.requireUser())) {
            if (tab(o).equals(state)) {
                out.add(o);
            }
        }
        return page(rq, out);
    }

    /** One page of orders as the lists read them (Order): the first goods shows, with the count of all. */
    static Reply page(Request rq, List<Row> orders) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(rq.param("page", "1").trim()));
        } catch (NumberFormatException e) {
            return Reply.err(4006, "页码有误");
        }
        List<Row> out = new ArrayList<>();
        for (Row o : orders.subList(Math.min(orders.size(), (page - 1) * PAGE), Math.min(orders.size(), page * PAGE))) {
            List<Row> goods = o.rows("goods");
            int n = 0;
            for (Row g : goods) {
                n += g.i("number");
            }
            out.add(o.pick("id", "status", "payment_platform", "type", "re_state").set("pic", goods.get(0).str("pic_a"))
                    .set("goods", goods.get(0).str("name")).set("info", goods.get(0).str("info")).set("number", String.valueOf(n)));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无订单") : Reply.ok(out);
    }

    /** An order as the detail screens read it (OrderDetail); state as the words of its delivery. */
    static Reply content(Request rq) {
        Row o = order(rq);
        List<Row> content = new ArrayList<>();
        for (Row g : o.rows("goods")) {
            content.add(g.pick("name", "info", "price", "number").set("pic", g.str("pic_a")));
        }
        String state = "1".equals(o.s("state")) ? "雷锋专送 " + o.str("give_time") : "服务中心自提";
        return Reply.ok(o.pick("type", "user_name", "tenement_phone", "payment_platform", "address", "create_time",
                "give_name", "give_phone", "total", "re_state", "re_time").set("order_name", o.str("name"))
                .set("state", state.trim()).set("content", content));
    }

    static Reply cancel(Request rq) {
        Row o = order(rq);
        String reason = rq.need("reason");
        if (!reason.matches("[1-6]")) {
            return Reply.err(4006, "请选择取消原因");
        }
        if (!"1".equals(o.s("status"))) {
            return Reply.err(4012, "订单已支付或已取消");
        }
        o.put("status", "2");
        o.put("cancel_reason", reason);
        Row c = rq.store.byId("coupons", o.str("coupon"));
        if (c != null) {
            c.put("state", c.str("time").compareTo(LocalDate.now().toString()) >= 0 ? "1" : "3");
        }
        Wallet.points(rq.store, rq.store.user(o.s("userid")), o.i("integral"), "订单" + o.str("name") + "取消退还");
        return Reply.ok("订单已取消", null);
    }

    static Reply confirm(Request rq) {
        Row o = order(rq);
        if (!o.str("status").matches("[3567]|10")) {
            return Reply.err(4012, "4".equals(o.s("status")) ? "货到付款订单由配送员确认" : "该订单不能确认收货");
        }
        o.put("status", "8");
        o.put("confirm_time", Medicine.time(new Date()));
        return Reply.ok("确认收货成功", null);
    }

    static Reply evaluate(Request rq) {
        Row u = rq.requireUser();
        Row o = order(rq);
        if (!u.str("userid").equals(o.s("userid"))) {
            return Reply.err(4011, "订单不存在");
        }
        if (!o.str("status").matches("[89]")) {
            return Reply.err(4012, "该订单不能评价");
        }
        String score = rq.param("score", ""), content = rq.param("content", "").trim();
        if (!score.matches("[1-5]")) {
            return Reply.err(4006, "请选择评价星级");
        }
        if (content.isEmpty()) {
            return Reply.err(4006, "请输入评价内容");
        }
        o.put("status", "14");
        o.put("score", score);
        o.put("evaluation", content);
        if ("1".equals(o.s("type"))) {
            for (Row g : o.rows("goods")) {
                rq.store.insert("sup_evaluations", Row.of("goods_id", g.str("goods_id"), "userid", u.s("userid"), "score", score,
                        "content", content, "pic_a", "", "pic_b", "", "pic_c", "", "pic_d", ""));
            }
        }
        return Reply.ok("评价成功", null);
    }

    /** What a refund of this order gives back: what was paid, its total; 4012 when it is not received (or settled). */
    static double refundable(Row o) {
        if (!o.str("status").matches("[89]")) {
            throw Reply.fail(4012, "该订单不能退款");
        }
        return o.d("total");
    }

    static Reply refund(Request rq) {
        Row o = order(rq);
        double money = refundable(o);
        String reason = rq.need("content");
        Ledger.credit(rq.store, rq.store.user(o.s("userid")), money, ("1".equals(o.s("type")) ? "在线超市" : "社区医疗") + "订单退款" + o.str("name"));
        o.put("status", "12");
        o.put("re_state", "2");
        o.put("re_time", Medicine.time(new Date()));
        o.put("re_content", reason);
        o.put("re_money", Ledger.money(money));
        return Reply.ok("退款成功", null);
    }
}
