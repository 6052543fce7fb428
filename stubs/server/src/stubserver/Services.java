package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Area: the property's bookable services and the resident's reports, with their records.
 * Tables of seed-property.json: clean_projects, service_projects, housekeeping_projects (id, name,
 * price, money = the unit price as shown), appointments (kind "clean" | "service" | "housekeeping",
 * userid, community_id = the community's name, server_id = the project's name, user_name, phone,
 * address, state "1" booked / "2" dispatched / "3" finished by the resident / "4" closed by the
 * property, add_time), repairs (userid, address names, name, telephone, content_id = the kind,
 * content, pic_a..pic_d, status "1" unsolved / "2" confirmed done / "3" cancelled, add_time) and
 * complaints (userid, address names, name, telephone, type, content, pic_a..pic_d, add_time in unix
 * seconds).
 */
final class Services {

    private static final int PAGE = 10;

    private Services() {
    }

    static void register(Routes r) {
        for (String[] k : new String[][]{{"Clean", "clean", "clean_projects", "cleanFinish"},
                {"Service", "service", "service_projects", "serviceFinish"},
                {"Housekeeping", "housekeeping", "housekeeping_projects", "housekeepingFinish"}}) {
            r.on("Api/" + k[0] + "/" + k[1] + "Project", rq -> projects(rq, k[2]));
            r.on("Api/" + k[0] + "/" + k[1], rq -> book(rq, k[1], k[2]));
            r.on("Api/" + k[0] + "/" + k[1] + "List", rq -> bookings(rq, k[1]));
            r.on("Api/Confirm/" + k[3], rq -> finish(rq, k[1], "clean".equals(k[1]) ? "c_id" : "s_id"));
        }
        r.on("Api/Record/orderRecord", Services::counts);
        r.on("Api/Repair/repair", rq -> report(rq, "repairs", "content_id"));
        r.on("Api/Complain/complain", rq -> report(rq, "complaints", "type"));
        r.on("Api/Repair/repairList", Services::repairs);
        r.on("Api/Complain/complainList", Services::complaints);
        r.on("Api/Confirm/repairReceipt", rq -> settle(rq, "2", "已确认完成"));
        r.on("Api/Confirm/repairCancel", rq -> settle(rq, "3", "已撤销报修"));
    }

    static Reply projects(Request rq, String table) {
        List<Row> out = new ArrayList<>();
        for (Row p : rq.store.table(table)) {
            out.add(p.pick("id", "name", "price", "money"));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无服务项目") : Reply.ok(out);
    }

    /** userid, location (the community's name), project_id, name, phone, address: a new booking. */
    static Reply book(Request rq, String kind, String projects) {
        Row u = rq.requireUser();
        Row project = rq.store.byId(projects, rq.need("project_id"));
        if (project == null) {
            return Reply.err(4006, "服务项目不存在");
        }
        String community = rq.need("location");
        if (rq.store.find("communities", "name", community) == null) {
            return Reply.err(4006, "小区不存在");
        }
        Row a = rq.store.insert("appointments", Row.of("kind", kind, "userid", u.str("userid"), "community_id", community,
                "server_id", project.str("name"), "user_name", rq.need("name"), "phone", rq.need("phone"),
                "address", rq.need("address"), "state", "1", "add_time", Property.now()));
        return Reply.ok("预约成功", Row.of("id", a.str("id")));
    }

    static List<Row> mine(Request rq, String table, String field, String value) {
        String userid = rq.requireUser().str("userid");
        List<Row> out = new ArrayList<>();
        for (Row r : rq.store.where(table, "userid", userid)) {
            if (field == null || value.contains(r.str(field))) {
                out.add(0, r);
            }
        }
        return out;
    }

    /** userid: the user's bookings of this kind, newest first. */
    static Reply bookings(Request rq, String kind) {
        List<Row> out = new ArrayList<>();
        for (Row a : mine(rq, "appointments", "kind", kind)) {
            out.add(a.pick("id", "community_id", "add_time", "user_name", "phone", "address", "server_id", "state"));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无预约记录") : Reply.ok(out);
    }

    /** c_id / s_id: the resident marks an open booking finished. */
    static Reply finish(Request rq, String kind, String param) {
        Row a = rq.store.byId("appointments", rq.need(param));
        if (a == null || !kind.equals(a.s("kind"))) {
            return Reply.err(4011, "预约不存在");
        }
        if (!"1".equals(a.s("state")) && !"2".equals(a.s("state"))) {
            return Reply.err(4012, "该预约已完成");
        }
        a.put("state", "3");
        return Reply.ok("已完成", null);
    }

    /** userid: {clean, service, housekeeping}, the number of the user's bookings of each kind. */
    static Reply counts(Request rq) {
        Row out = new Row();
        for (String kind : new String[]{"clean", "service", "housekeeping"}) {
            out.put(kind, String.valueOf(mine(rq, "appointments", "kind", kind).size()));
        }
        return Reply.ok(out);
    }

    /** A repair report or a complaint about the user's house: name, telephone, the kind, content. */
    static Reply report(Request rq, String table, String kindField) {
        Row[] chain = Property.home(rq);
        Row r = Property.address(chain).set("userid", rq.need("userid")).set("name", rq.need("name"))
                .set("telephone", rq.need("telephone")).set(kindField, rq.need(kindField)).set("content", rq.param("content", ""));
        if ("complaints".equals(table)) {
            rq.need("content");
            r.set("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            r.set("status", "1").set("add_time", Property.now());
        }
        for (String pic : new String[]{"pic_a", "pic_b", "pic_c", "pic_d"}) {
            r.put(pic, "");
        }
        rq.store.insert(table, r);
        return Reply.ok("repairs".equals(table) ? "报修成功" : "投诉成功", Row.of("id", r.str("id")));
    }

    /** userid, state ("1" unsolved, "2" solved or cancelled), page: ten repairs a page, newest first. */
    static Reply repairs(Request rq) {
        List<Row> all = mine(rq, "repairs", "status", "1".equals(rq.need("state")) ? "1" : "23");
        int page = Math.max(1, Integer.parseInt(rq.param("page", "1")));
        List<Row> out = new ArrayList<>();
        for (Row r : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
            out.add(r.pick("id", "community_id", "building_id", "unit_id", "residence_id", "name", "telephone",
                    "content_id", "add_time", "status", "content", "pic_a", "pic_b", "pic_c", "pic_d"));
        }
        return out.isEmpty() ? Reply.err(4011, page == 1 ? "暂无报修记录" : "没有更多了") : Reply.ok(out);
    }

    static Reply complaints(Request rq) {
        List<Row> out = new ArrayList<>();
        for (Row c : mine(rq, "complaints", null, null)) {
            out.add(c.pick("community_id", "building_id", "unit_id", "residence_id", "add_time", "name", "type",
                    "telephone", "content", "pic_a", "pic_b", "pic_c", "pic_d"));
        }
        return out.isEmpty() ? Reply.err(4011, "暂无投诉记录") : Reply.ok(out);
    }

    /** order_id: an unsolved repair becomes done ("2") or cancelled ("3"). */
    static Reply settle(Request rq, String status, String msg) {
        Row r = rq.store.byId("repairs", rq.need("order_id"));
        if (r == null) {
            return Reply.err(4011, "报修不存在");
        }
        if (!"1".equals(r.s("status"))) {
            return Reply.err(4012, "该报修已处理");
        }
        r.put("status", status);
        return Reply.ok(msg, null);
    }
}
