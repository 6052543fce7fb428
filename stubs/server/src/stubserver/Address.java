/*
 * Serves the address picker one level at a time as [{id,name}] lists, with 4011 when a level is
 * empty. It also resolves a chosen house: house walks up from residence_id through chain and then
 * requires the other three ids to match that walk.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Area: the address tree community → building → unit → house
 * (seed tables communities {id,name}, buildings {id,community_id,name}, units {id,building_id,name},
 * houses {id,unit_id,name,owner_name,owner_id_number,owner_phone,phones[]}).
 */
final class Address {

    private Address() {
    }

    static void register(Routes r) {
        r.on("Api/Address/community", Address::community);
        r.on("Api/Address/building", rq -> children(rq, "buildings", "community_id"));
        r.on("Api/Address/unit", rq -> children(rq, "units", "building_id"));
        r.on("Api/Address/houseNumber", rq -> children(rq, "houses", "unit_id"));
    }

    /** All communities: [{id,name}]. */
    static Reply community(Request rq) {
        return list(rq.store.table("communities"));
    }

    /** The entries under parent_id: [{id,name}]; 4011 when there are none. */
    private static Reply children(Request rq, String table, String parentField) {
        return list(rq.store.where(table, parentField, rq.need("parent_id")));
    }

    private static Reply list(List<Row> rows) {
        if (rows.isEmpty()) {
            return Reply.err(4011, "暂无信息");
        }
        List<Row> out = new ArrayList<>();
        for (Row r : rows) {
            out.add(r.pick("id", "name"));
        }
        return Reply.ok(out);
    }

    /**
     * The house named by community_id, building_id, unit_id and residence_id, checked to be one
     * chain; stops with 4007 when a level is missing or the levels don't belong together.
     */
    static Row house(Request rq) {
        String c = rq.param("community_id");
        String b = rq.param("building_id");
        String u = rq.param("unit_id");
        String h = rq.param("residence_id");
        if (!Request.given(c) || !Request.given(b) || !Request.given(u) || !Request.given(h)) {
            throw Reply.fail(4007, "请选择完整的房屋信息");
        }
        Row[] chain = chain(rq.store, h.trim());
        if (chain == null || !chain[0].str("id").equals(c.trim()) || !chain[1].str("id").equals(b.trim())
                || !chain[2].str("id").equals(u.trim())) {
            throw Reply.fail(4007, "所选房屋信息有误，请重新选择");
        }
        return chain[3];
    }

    /** community, building, unit and house rows of a house id, or null. */
    static Row[] chain(Store st, String houseId) {
        Row house = st.byId("houses", houseId);
        Row unit = house == null ? null : st.byId("units", house.s("unit_id"));
        Row building = unit == null ? null : st.byId("buildings", unit.s("building_id"));
        Row community = building == null ? null : st.byId("communities", building.s("community_id"));
        return community == null ? null : new Row[]{community, building, unit, house};
    }
}
