package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Area: the home tab (HomePageFragment) and its special topics. Tables of seed-home.json:
 * home_banners (the carousel: picture, jump "1" supermarket / "2" health care / "3" local life /
 * "4" a topic, with the topic's type and specialpage_id), special_pages (id, page_type "1" an
 * introduction of pictures / else goods, long_title its picture, name, online "1"|"0", for goods
 * background_one/two, type "1" supermarket / "2" medicine / "3" shops and goods[], for an
 * introduction pictures[]), worth_buying (goods: id, pic_a, name, price, status) and worth_going
 * (shops: id, pic_a, name, group, lat, lng).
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
        for (Row g : p.rows("goods")) {
            goods.add(g.pick("id", "pic_a", "name", "price", "status"));
        }
        return Reply.ok(p.pick("background_one", "background_two", "type").set("goods", goods));
    }

    /** userid ("0" when logged out): the goods worth buying that are on sale. */
    static Reply worthBuying(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row g : rq.store.where("worth_buying", "status", "1")) {
            out.add(g.pick("id", "pic_a", "name", "price", "status"));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无商品") : Reply.ok(out);
    }

    /** userid, x_axis (latitude), y_axis (longitude): shops within 10 km, nearest first, with their distance. */
    static Reply worthGoing(Request rq) {
        double lat, lng;
        try {
            lat = Double.parseDouble(rq.need("x_axis"));
            lng = Double.parseDouble(rq.need("y_axis"));
        } catch (NumberFormatException e) {
            return Reply.err(4006, "定位有误");
        }
        List<Row> near = new ArrayList<>();
        for (Row s : rq.store.table("worth_going")) {
            double m = meters(lat, lng, s.d("lat"), s.d("lng"));
            if (m <= 10000) {
                near.add(s.pick("id", "pic_a", "name", "group").set("m", m));
            }
        }
        if (near.isEmpty()) {
            return Reply.err(4011, "附近暂无商家");
        }
        near.sort((a, b) -> Double.compare(a.d("m"), b.d("m")));
        for (Row s : near) {
            double m = s.d("m");
            s.remove("m");
            s.put("distance", m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000));
        }
        return Reply.ok(near);
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
