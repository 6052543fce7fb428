/*
 * Sets a user's authentication and house_id once Address.house has checked the chosen chain.
 * authenticate matches the owner's registered name and id number, complement matches a registered
 * phone, and remove resets both fields. ownerOf finds a house's owner, so these routes never add a
 * second owner to a house.
 */
package stubserver;

/**
 * Area: owner / household authentication of a user on a house (see Address for the houses).
 * A user's authentication is "0" (none), "1" (owner) or "2" (household member); house_id names
 * the house.
 */
final class Authentication {

    private Authentication() {
    }

    static void register(Routes r) {
        r.on("UserCenter/Authentication/authenticationOwner", rq -> authenticate(rq, "1"));
        r.on("UserCenter/Authentication/authentication", rq -> authenticate(rq, "2"));
        r.on("UserCenter/Authentication/authenticationRemove", Authentication::remove);
        r.on("Api/Authentication/authentication", Authentication::complement);
    }

    /** {authentication, community_id, building_id, unit_id, residence_id} (the last four as names). */
    static Row data(Store st, Row u) {
        return Account.view(st, u).pick("authentication", "community_id", "building_id", "unit_id", "residence_id");
    }

    /**
     * userid, community_id, building_id, unit_id, residence_id, name, id_number (the owner's, as
     * registered for the house). 4007 with a message when refused.
     */
    static Reply authenticate(Request rq, String kind) {
        Row u = rq.requireUser();
        if (!"0".equals(u.str("authentication")) && !u.str("authentication").isEmpty()) {
            return Reply.err(4007, "您已完成认证，如需更换请先解除认证");
        }
        Row house = Address.house(rq);
        String name = rq.need("name");
        String idNumber = rq.need("id_number");
        if (!name.equals(house.str("owner_name")) || !idNumber.equalsIgnoreCase(house.str("owner_id_number"))) {
            return Reply.err(4007, "业主姓名或身份证号与登记信息不符");
        }
        if ("1".equals(kind) && ownerOf(rq.store, house) != null) {
            return Reply.err(4007, "该房屋已有业主认证");
        }
        u.put("authentication", kind);
        u.put("house_id", house.s("id"));
        if ("1".equals(kind)) {
            u.put("name", name);
        }
        return Reply.ok("认证成功", data(rq.store, u));
    }

    /**
     * Completing the info: userid, community_id, building_id, unit_id, residence_id, mobile_phone.
     * The phone must be registered for the house: the owner's phone makes an owner (unless the
     * house has one already), a resident's phone a household member. 4007 otherwise.
     */
    static Reply complement(Request rq) {
        Row u = rq.requireUser();
        Row house = Address.house(rq);
        String phone = rq.need("mobile_phone");
        String kind;
        if (phone.equals(house.str("owner_phone"))) {
            Row owner = ownerOf(rq.store, house);
            kind = owner == null || owner == u ? "1" : "2";
        } else if (house.texts("phones").contains(phone)) {
            kind = "2";
        } else {
            return Reply.err(4007, "手机号与房屋登记信息不符");
        }
        u.put("authentication", kind);
        u.put("house_id", house.s("id"));
        return Reply.ok("认证成功", data(rq.store, u));
    }

    /** userid → authentication removed (the app toasts errMsg). */
    static Reply remove(Request rq) {
        Row u = rq.requireUser();
        if ("0".equals(u.str("authentication")) || u.str("authentication").isEmpty()) {
            return Reply.err(4007, "您尚未认证");
        }
        u.put("authentication", "0");
        u.put("house_id", "");
        return Reply.ok("解除认证成功", null);
    }

    /** The user authenticated as owner of this house, or null. */
    private static Row ownerOf(Store st, Row house) {
        for (Row x : st.where("users", "house_id", house.s("id"))) {
            if ("1".equals(x.s("authentication"))) {
                return x;
            }
        }
        return null;
    }
}
