package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Area: the online supermarket's shelves, topics, cart and delivery addresses (orders, coupons and
 * payments: SupermarketOrder).
 * Table "sup_categories": id (the tab's shortcuts: 1 生鲜特卖, 2 食品饮料, ... 88 进口食品), name.
 * Table "sup_classes": id, class_id (a sup_categories id), name: the sub-categories.
 * Table "sup_goods": id, class_son (a sup_classes id), name, price ("12.80"), info (the format), pic_a..pic_d,
 *   status ("1" on sale, "2" sold out), discount / hot / recommend ("1" = shown in 特惠专区 / 热销 / 分类推荐).
 * Table "sup_evaluations": id, goods_id, userid, score, content, pic_a..pic_d (a goods' reviews; the head is the user's).
 * Table "sup_topics": id, page_type ("1" an introduction of pictures, "2" a goods list), state ("1" online, "0" taken
 *   down), carousel / recommended ("1" = in the tab's carousel / recommended strip), picture (carousel picture),
 *   short_title (strip picture), background_one, background_two, pages [{id, long_title (picture), name}], goods [ids].
 * Table "sup_carts": id, userid, goods_id, number.
 * Table "sup_addresses": id, userid, user_name, telephone, address, state ("2" the default, "1" another one).
 * settings.supermarket: page_size, delivery_fee, free_delivery_over, integral_per_yuan.
 * Seed (seed-supermarket.json): 13800000001 has 红富士苹果 ×2 and 土鸡蛋 ×1 in the cart, two addresses (阳光花园 the
 * default) and coupons 1-5; 13800000002 has no address. Goods 14 (智利车厘子) is sold out; 水果 holds 14 goods.
 */
final class Supermarket {

    private Supermarket() {
    }

    static void register(Routes r) {
        r.on("Api/Supermarket/indexLoop", Supermarket::indexLoop);
        r.on("UserCenter/Banner/supBanner", Supermarket::supBanner);
        r.on("UserCenter/Banner/supBannerContent", Supermarket::supBannerContent);
        r.on("Api/Supermarket/indexDiscount", rq -> flagged(rq, "discount"));
        r.on("Api/Supermarket/indexHot", rq -> flagged(rq, "hot"));
        r.on("Api/Supermarket/indexRecommend", Supermarket::indexRecommend);
        r.on("Api/Supermarket/supClass", Supermarket::supClass);
        r.on("Api/Supermarket/supGoods", Supermarket::supGoods);
        r.on("Api/Supermarket/supSearch", Supermarket::supSearch);
        r.on("Api/Supermarket/supGoodsContent", Supermarket::supGoodsContent);
        r.on("Api/Supermarket/supermarketCart", Supermarket::addToCart);
        r.on("Api/Supermarket/cartCount", Supermarket::cartCount);
        r.on("Api/Supermarket/cartKeep", Supermarket::cartKeep);
        r.on("Api/Supermarket/supermarketCartContent", Supermarket::cartContent);
        r.on("Api/Supermarket/supermarketCartDel", Supermarket::cartDel);
        r.on("Api/SupAddress/address", Supermarket::addresses);
        r.on("Api/SupAddress/addAddress", Supermarket::addAddress);
        r.on("Api/SupAddress/editAddress", Supermarket::editAddress);
        r.on("Api/SupAddress/delAddress", Supermarket::delAddress);
        r.on("Api/SupAddress/setAddress", Supermarket::setAddress);
    }

    static String setting(Store st, String key) {
        Row s = st.settings().row("supermarket");
        return s == null ? "" : s.str(key);
    }

    /** A goods as the lists read it (model SupermarketGoods). */
    static Row item(Row g) {
        return g.pick("id", "pic_a", "name", "price", "status");
    }

    private static List<Row> items(List<Row> goods) {
        List<Row> out = new ArrayList<>();
        for (Row g : goods) {
            out.add(item(g));
        }
        return out;
    }

    /** Goods on sale; stops with 4014 for a sold-out one, 4011 for an unknown one. */
    static Row onSale(Store st, String goodsId) {
        Row g = st.byId("sup_goods", goodsId);
        if (g == null) {
            throw Reply.fail(4011, "商品不存在");
        }
        if (!"1".equals(g.s("status"))) {
            throw Reply.fail(4014, "商品已售罄：" + g.str("name"));
        }
        return g;
    }

    // ---------------------------------------------------------------- topics

    /** Carousel: [{picture, page_type, banner_id}] of the online topics in it. */
    static Reply indexLoop(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row t : topics(rq, "carousel")) {
            out.add(Row.of("picture", t.str("picture"), "page_type", t.str("page_type"), "banner_id", t.str("id")));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无信息") : Reply.ok(out);
    }

    /** Recommended strip: [{id, page_type, short_title}]. */
    static Reply supBanner(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row t : topics(rq, "recommended")) {
            out.add(t.pick("id", "page_type", "short_title"));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无信息") : Reply.ok(out);
    }

    private static List<Row> topics(Request rq, String flag) {
        List<Row> out = new ArrayList<>();
        for (Row t : rq.store.where("sup_topics", flag, "1")) {
            if ("1".equals(t.s("state"))) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * A topic's content in the shape page_type asks for: "1" its pictures [{id, page_type, long_title, name}],
     * else {background_one, background_two, type "1", goods}; 4220 when the topic is gone or taken down.
     */
    static Reply supBannerContent(Request rq) {
        Row t = rq.store.byId("sup_topics", rq.need("banner_id"));
        if (t == null || !"1".equals(t.s("state"))) {
            return Reply.err(4220, "该专题已下架");
        }
        if ("1".equals(rq.param("page_type"))) {
            List<Row> pages = new ArrayList<>();
            for (Row p : t.rows("pages")) {
                pages.add(p.pick("id", "long_title", "name").set("page_type", "1"));
            }
            return Reply.ok(pages);
        }
        List<Row> goods = new ArrayList<>();
        for (String id : t.texts("goods")) {
            Row g = rq.store.byId("sup_goods", id);
            if (g != null) {
                goods.add(item(g));
            }
        }
        return Reply.ok(t.pick("background_one", "background_two").set("type", "1").set("goods", goods));
    }

    // ---------------------------------------------------------------- shelves

    private static Reply flagged(Request rq, String flag) {
        List<Row> goods = items(rq.store.where("sup_goods", flag, "1"));
        return goods.isEmpty() ? Reply.err(4011, "暂无商品") : Reply.ok(goods);
    }

    /** Categories with recommended goods: [{class_name, class_id, goods}] (at most 4 goods each). */
    static Reply indexRecommend(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row category : rq.store.table("sup_categories")) {
            List<Row> goods = new ArrayList<>();
            for (Row c : rq.store.where("sup_classes", "class_id", category.s("id"))) {
                for (Row g : rq.store.where("sup_goods", "class_son", c.s("id"))) {
                    if ("1".equals(g.s("recommend")) && goods.size() < 4) {
                        goods.add(item(g));
                    }
                }
            }
            if (!goods.isEmpty()) {
                out.add(Row.of("class_name", category.str("name"), "class_id", category.str("id"), "goods", goods));
            }
        }
        return out.isEmpty() ? Reply.err(4011, "暂无商品") : Reply.ok(out);
    }

    /** Sub-categories of a category: [{id, name}]. */
    static Reply supClass(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row c : rq.store.where("sup_classes", "class_id", rq.need("class"))) {
            out.add(c.pick("id", "name"));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无分类") : Reply.ok(out);
    }

    /** A sub-category's goods, one page at a time; 4011 past the last page. */
    static Reply supGoods(Request rq) {
        return page(rq, rq.store.where("sup_goods", "class_son", rq.param("class_son")));
    }

    /** Goods whose name holds the search text, one page at a time; 4011 when none (more). */
    static Reply supSearch(Request rq) {
        String text = rq.need("search");
        List<Row> found = new ArrayList<>();
        for (Row g : rq.store.table("sup_goods")) {
            if (g.str("name").contains(text)) {
                found.add(g);
            }
        }
        return page(rq, found);
    }

    private static Reply page(Request rq, List<Row> goods) {
        int size = Integer.parseInt(setting(rq.store, "page_size"));
        int page = Math.max(1, num(rq.param("page", "1")));
        int from = (page - 1) * size;
        if (from >= goods.size()) {
            return Reply.err(4011, "暂无商品");
        }
        return Reply.ok(items(goods.subList(from, Math.min(goods.size(), from + size))));
    }

    /** One goods with its pictures and reviews. */
    static Reply supGoodsContent(Request rq) {
        Row g = rq.store.byId("sup_goods", rq.need("goods"));
        if (g == null) {
            return Reply.err(4011, "商品不存在");
        }
        List<Row> evaluate = new ArrayList<>();
        for (Row e : rq.store.where("sup_evaluations", "goods_id", g.s("id"))) {
            Row u = rq.store.user(e.s("userid"));
            evaluate.add(Row.of("eva_id", e.str("id"), "eva_user_id", e.str("userid"), "eva_score", e.str("score"),
                    "eva_content", e.str("content"), "eva_user_head", u == null ? "" : u.str("head"),
                    "eva_pic_a", e.str("pic_a"), "eva_pic_b", e.str("pic_b"), "eva_pic_c", e.str("pic_c"),
                    "eva_pic_d", e.str("pic_d")));
        }
        return Reply.ok(g.pick("name", "price", "pic_a", "pic_b", "pic_c", "pic_d", "status").set("evaluate", evaluate));
    }

    // ---------------------------------------------------------------- cart

    static List<Row> cart(Request rq, Row u) {
        return rq.store.where("sup_carts", "userid", u.s("userid"));
    }

    /** Adds `number` (1 when not sent) of a goods on sale to the cart. */
    static Reply addToCart(Request rq) {
        Row u = rq.requireUser();
        Row g = onSale(rq.store, rq.need("good_id"));
        int n = count(rq.param("number", "1"));
        Row line = line(rq, u, g.s("id"));
        if (line == null) {
            rq.store.insert("sup_carts", Row.of("userid", u.s("userid"), "goods_id", g.s("id"), "number", String.valueOf(n)));
        } else {
            line.put("number", String.valueOf(line.i("number") + n));
        }
        return Reply.ok("加入购物车成功", null);
    }

    private static Row line(Request rq, Row u, String goodsId) {
        for (Row c : cart(rq, u)) {
            if (goodsId.equals(c.s("goods_id"))) {
                return c;
            }
        }
        return null;
    }

    private static int count(String number) {
        int n = num(number);
        if (n < 1) {
            throw Reply.fail(4006, "数量不正确");
        }
        return n;
    }

    /** The number of pieces in the cart; 4009 for no user (the tab hides its badge). */
    static Reply cartCount(Request rq) {
        int sum = 0;
        for (Row c : cart(rq, rq.requireUser())) {
            sum += c.i("number");
        }
        return Reply.ok(String.valueOf(sum));
    }

    /** Sets the number of one goods in the cart. */
    static Reply cartKeep(Request rq) {
        Row line = line(rq, rq.requireUser(), rq.need("goods"));
        if (line == null) {
            return Reply.err(4011, "购物车中没有该商品");
        }
        line.put("number", String.valueOf(count(rq.need("number"))));
        return Reply.ok(null);
    }

    /** The cart: [{id (the goods id), name, price, number, pic_a, info}], [] when empty. */
    static Reply cartContent(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row c : cart(rq, rq.requireUser())) {
            Row g = rq.store.byId("sup_goods", c.s("goods_id"));
            out.add(g.pick("id", "name", "price", "pic_a", "info").set("number", c.str("number")));
        }
        return Reply.ok(out);
    }

    /** Removes the goods "[id, id]" from the cart; 4011 when none of them is there. */
    static Reply cartDel(Request rq) {
        Row u = rq.requireUser();
        int removed = 0;
        for (String id : ids(rq.need("goods"))) {
            Row line = line(rq, u, id);
            if (line != null && rq.store.delete("sup_carts", line)) {
                removed++;
            }
        }
        return removed == 0 ? Reply.err(4011, "删除失败") : Reply.ok("删除成功", null);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "[12, 15]" (a Java list's text) → [12, 15]. */
    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.replace("[", "").replace("]", "").split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- delivery addresses

    static Row address(Request rq, Row u, String id) {
        Row a = rq.store.byId("sup_addresses", id);
        if (a == null || !a.str("userid").equals(u.s("userid"))) {
            throw Reply.fail(4011, "收货地址不存在");
        }
        return a;
    }

    /** The user's addresses [{id, user_name, telephone, address, state}], [] when none. */
    static Reply addresses(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row a : rq.store.where("sup_addresses", "userid", rq.requireUser().s("userid"))) {
            out.add(a.pick("id", "user_name", "telephone", "address", "state"));
        }
        return Reply.ok(out);
    }

    /** A new address; the user's first one becomes the default. */
    static Reply addAddress(Request rq) {
        Row u = rq.requireUser();
        boolean first = rq.store.where("sup_addresses", "userid", u.s("userid")).isEmpty();
        Row a = rq.store.insert("sup_addresses", Row.of("userid", u.s("userid"), "user_name", rq.need("user_name"),
                "telephone", rq.need("telephone"), "address", rq.need("address"), "state", first ? "2" : "1"));
        return Reply.ok("添加成功", a.pick("id"));
    }

    static Reply editAddress(Request rq) {
        Row a = rq.store.byId("sup_addresses", rq.need("address_id"));
        if (a == null) {
            return Reply.err(4011, "收货地址不存在");
        }
        a.put("user_name", rq.need("user_name"));
        a.put("telephone", rq.need("telephone"));
        a.put("address", rq.need("address"));
        return Reply.ok("修改成功", null);
    }

    /** Deletes an address; when it was the default, the user's first remaining one becomes the default. */
    static Reply delAddress(Request rq) {
        Row u = rq.requireUser();
        Row a = address(rq, u, rq.need("address_id"));
        rq.store.delete("sup_addresses", a);
        List<Row> rest = rq.store.where("sup_addresses", "userid", u.s("userid"));
        if ("2".equals(a.s("state")) && !rest.isEmpty()) {
            rest.get(0).put("state", "2");
        }
        return Reply.ok("删除成功", null);
    }

    static Reply setAddress(Request rq) {
        Row u = rq.requireUser();
        Row a = address(rq, u, rq.need("address_id"));
        for (Row other : rq.store.where("sup_addresses", "userid", u.s("userid"))) {
            other.put("state", other == a ? "2" : "1");
        }
        return Reply.ok("设置成功", null);
    }
}
