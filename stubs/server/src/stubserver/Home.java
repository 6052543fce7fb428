/*
 * Builds the home-tab lists from seed tables, hiding topics whose online is not "1". goods reads
 * type "3" as a local-life shop priced by its cheapest ll_groups package: packages at 30 and 25
 * give Ledger.money(25) plus 起, and no packages give "". Type "2" is read as a medicine, and any
 * other type as supermarket goods.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Area: the home tab (HomePageFragment) and its special topics. Tables of seed-home.json:
 * home_banners (the carousel: picture, jump "1" supermarket / "2" health care / "3" local life /
 * "4" a topic, with the topic's type and specialpage_id), special_pages (id, page_type "1" an
 * introduction of pictures / else goods, long_title its picture, name, online "1"|"0", for goods
 * background_one/two, type "1" supermarket / "2" medicine / "3" shops and goods[] (ids of
 * sup_goods, medicines or ll_sellers), for an introduction pictures[]) and worth_buying (ids of
 * sup_goods). The nearby shops worth going to are local life's shops (ll_sellers).
 */
final class Home {

    private Home() {
    }

    static void register(Routes r) {
        r.on("UserCenter/Index/indexLoop", Home::banners);
        r.on("UserCenter/Banner/indexBanner", Home::topics);
        r.on("UserCenter/Banner/indexBannerContent", Home::topic);
        r.on("UserCenter/Index/supWorth", Home::worthBuying);
        r.on("UserCenter/Index/lifeWorth", Home::worthGoing);
    }

    /** The carousel, only banners whose topic (if any) is online. */
    static Reply banners(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row b : rq.store.table("home_banners")) {
            Row page = rq.store.byId("special_pages", b.s("specialpage_id"));
            if (!"4".equals(b.s("jump")) || page != null && "1".equals(page.s("online"))) {
                out.add(b.pick("picture", "jump", "type", "specialpage_id"));
            }
        }
        return Reply.ok(out);
    }

    /** The topics that are online: [{id, page_type, long_title, name}]. */
    static Reply topics(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row p : rq.store.where("special_pages", "online", "1")) {
            out.add(p.pick("id", "page_type", "long_title", "name"));
        }
        return Reply.ok(out);
    }

    /**
     * banner_id, page_type: an introduction's pictures as [{id, page_type, long_title, name}], or a
     * goods topic as {background_one, background_two, type, goods}; 4220 when taken off line.
     */
    static Reply topic(Request rq) {
        Row p = rq.store.byId("special_pages", rq.need("banner_id"));
        if (p == null || !"1".equals(p.s("online"))) {
            return Reply.err(4220, "该专题已下架");
        }
        if ("1".equals(rq.need("page_type"))) {
            List<Row> out = new ArrayList<>();
            for (String pic : p.texts("pictures")) {
                out.add(Row.of("id", p.str("id"), "page_type", "1", "long_title", pic, "name", p.str("name")));
            }
            return Reply.ok(out);
        }
        List<Row> goods = new ArrayList<>();
        for (String id : p.texts("goods")) {
            goods.add(goods(rq.store, p.str("type"), id));
        }
        return Reply.ok(p.pick("background_one", "background_two", "type").set("goods", goods));
    }

    /** A topic's goods as the grids read them, from the shelf of the topic's type; a shop shows its cheapest package. */
    private static Row goods(Store st, String type, String id) {
        if ("3".equals(type)) {
            Row shop = st.byId("ll_sellers", id);
            double price = Double.MAX_VALUE;
            for (Row g : st.where("ll_groups", "seller_id", id)) {
                price = Math.min(price, g.d("now_price"));
            }
            return Row.of("id", id, "pic_a", shop.str("pic_b"), "name", shop.str("name"),
                    "price", price == Double.MAX_VALUE ? "" : Ledger.money(price) + "起", "status", "1");
        }
        if ("2".equals(type)) {
            Row m = st.byId("medicines", id);
            return m.pick("id", "pic_a", "name", "price").set("status", m.str("state"));
        }
        return Supermarket.item(st.byId("sup_goods", id));
    }

    /** userid ("0" when logged out): the goods worth buying that are on sale. */
    static Reply worthBuying(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row w : rq.store.table("worth_buying")) {
            Row g = goods(rq.store, "1", w.str("id"));
            if ("1".equals(g.s("status"))) {
                out.add(g);
            }
        }
        return out.isEmpty() ? Reply.err(4011, "暂无商品") : Reply.ok(out);
    }

    /** userid, x_axis (latitude), y_axis (longitude): local life's nearby shops, nearest first, with their distance. */
    static Reply worthGoing(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row s : LocalLife.nearby(rq, rq.store.table("ll_sellers"))) {
            out.add(s.pick("id", "name", "distance", "group").set("pic_a", s.str("pic_b")));
        }
        return out.isEmpty() ? Reply.err(4011, "附近暂无商家") : Reply.ok(out);
    }
}
