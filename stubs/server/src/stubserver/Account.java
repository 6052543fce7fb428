/*
 * Maps each account route to a handler that reads the Request, changes rows in rq.store and
 * answers with a Reply. Bad input stops early by throwing Reply.fail; for example, a phone that is
 * not 1 followed by ten digits gives 4006. Every answer that carries a user goes through view,
 * which leaves out the password and turns house_id into the names of its address chain. A QQ or
 * WeChat log-in that finds no bound user leaves a third_pending row, which bindThird later turns
 * into a third_accounts row.
 */
package stubserver;

import java.util.regex.Pattern;

/**
 * Area: accounts — log-in (phone/password, QQ, WeChat), SMS codes, register, forgotten password,
 * profile (nickname, avatar, sex), password change, phone change and binding.
 * Table "users": userid, phone, password, nickname, head, sex ("1" 男, "2" 女, "0" unknown), name,
 * authentication ("0" none, "1" owner, "2" household), house_id (a houses id, see Address).
 * Table "third_accounts": type ("qq"/"wx"), openid, userid. Table "third_pending": third-party
 * log-ins not yet bound to a phone.
 */
final class Account {

    private Account() {
    }

    static void register(Routes r) {
        r.on("Api/Login/login", Account::login);
        r.on("Api/Modify/verification", Account::forgetCode);
        r.on("Api/Modify/forget", Account::forget);
        r.on("Api/ThirdLogin/qqLogin", rq -> thirdLogin(rq, "qq"));
        r.on("Api/ThirdLogin/wxLogin", rq -> thirdLogin(rq, "wx"));
        r.on("Api/Verification/verification", Account::sendCode);
        r.on("Api/Verification/check", Account::bindThird);
        r.on("Api/Register/register", Account::registerUser);
        r.on("Api/Modify/modifyNickname", Account::modifyNickname);
        r.on("Api/Modify/modifyHead", Account::modifyHead);
        r.on("Api/Modify/modifySex", Account::modifySex);
        r.on("UserCenter/Index/modifyPasswrod", Account::modifyPassword);
        r.on("UserCenter/Binding/verification", Account::newPhoneCode);
        r.on("UserCenter/Binding/editPhone", Account::changePhone);
        r.on("UserCenter/Binding/bindingPhone", Account::changePhone);
    }

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,12}");

    /**
     * The user as the app's model User reads it. community_id, building_id, unit_id and
     * residence_id carry the names (the app shows them as the address text), "" when not
     * authenticated.
     */
    static Row view(Store st, Row u) {
        Row v = u.pick("userid", "phone", "nickname", "head", "sex", "name", "authentication");
        if (v.str("authentication").isEmpty()) {
            v.put("authentication", "0");
        }
        // Users with authentication "0" get "" for all four names, and so do users whose house_id
        // no longer resolves to a full chain.
        Row[] chain = "0".equals(v.s("authentication")) ? null : Address.chain(st, u.str("house_id"));
        v.put("community_id", chain == null ? "" : chain[0].str("name"));
        v.put("building_id", chain == null ? "" : chain[1].str("name"));
        v.put("unit_id", chain == null ? "" : chain[2].str("name"));
        v.put("residence_id", chain == null ? "" : chain[3].str("name"));
        return v;
    }

    static String phone(Request rq, String param) {
        String p = rq.need(param);
        if (!PHONE.matcher(p).matches()) {
            throw Reply.fail(4006, "手机号格式不正确");
        }
        return p;
    }

    private static String newPassword(Request rq, String param) {
        String p = rq.need(param);
        if (!PASSWORD.matcher(p).matches()) {
            throw Reply.fail(4006, "密码为6~12位数字或字母");
        }
        return p;
    }

    /** A new account for a phone, as register and third-party binding make it. */
    private static Row newUser(Store st, String phone, String password, String nickname) {
        // Without a nickname the name is 用户 plus the phone's last four digits, so 13812345678
        // gives 用户5678. bindThird passes an empty password, which login refuses.
        Row u = Row.of("userid", st.nextId("users", "userid"), "phone", phone, "password", password,
                "nickname", nickname != null && !nickname.isEmpty() ? nickname : "用户" + phone.substring(7),
                "head", "", "sex", "0", "name", "", "authentication", "0", "house_id", "");
        st.table("users").add(u);
        return u;
    }

    // ---------------------------------------------------------------- log-in

    /** phone, password → the user. 4001 unknown phone or wrong password. */
    static Reply login(Request rq) {
        String phone = rq.need("phone");
        String password = rq.need("password");
        Row u = rq.store.userByPhone(phone);
        if (u == null) {
            return Reply.err(4001, "该手机号未注册");
        }
        if (u.str("password").isEmpty() || !u.str("password").equals(password)) {
            return Reply.err(4001, "密码错误");
        }
        return Reply.ok("登录成功", view(rq.store, u));
    }

    /**
     * openid (or id) [, nickname] → the user when this QQ/WeChat account is bound to one; otherwise
     * errCode 4012 with data {"id": openid}: the app then binds a phone (BindingPhoneActivity with
     * extra "id", which sends it to Api/Verification/check).
     */
    static Reply thirdLogin(Request rq, String type) {
        String openid = rq.has("openid") ? rq.need("openid") : rq.need("id");
        for (Row t : rq.store.where("third_accounts", "openid", openid)) {
            Row u = rq.store.user(t.s("userid"));
            if (type.equals(t.s("type")) && u != null) {
                return Reply.ok("登录成功", view(rq.store, u));
            }
        }
        // Removing before adding keeps one pending row per openid, so the latest nickname wins.
        rq.store.table("third_pending").removeIf(p -> openid.equals(p.s("openid")));
        rq.store.table("third_pending").add(Row.of("type", type, "openid", openid,
                "nickname", rq.param("nickname", "")));
        return Reply.envelope(4012, "请绑定手机号", Row.of("id", openid));
    }

    /** id (third-party openid), phone, code → binds the third-party account to the phone's user (made when new). */
    static Reply bindThird(Request rq) {
        String openid = rq.need("id");
        String phone = phone(rq, "phone");
        rq.store.sms.verify(phone, rq.param("code"));
        Row pending = rq.store.find("third_pending", "openid", openid);
        Row u = rq.store.userByPhone(phone);
        if (u == null) {
            u = newUser(rq.store, phone, "", pending == null ? null : pending.s("nickname"));
        }
        String type = pending == null ? "" : pending.str("type");
        rq.store.table("third_accounts").removeIf(t -> openid.equals(t.s("openid")) && type.equals(t.str("type")));
        rq.store.table("third_accounts").add(Row.of("type", type, "openid", openid, "userid", u.s("userid")));
        if (pending != null) {
            rq.store.delete("third_pending", pending);
        }
        return Reply.ok("绑定成功", view(rq.store, u));
    }

    // ---------------------------------------------------------------- SMS codes

    /** phone → a code in the outbox (register and third-party binding). */
    static Reply sendCode(Request rq) {
        rq.store.sms.send(phone(rq, "phone"));
        return Reply.ok("验证码已发送", null);
    }

    /** phone → a code in the outbox, for a registered phone only (forgotten password). */
    static Reply forgetCode(Request rq) {
        String phone = phone(rq, "phone");
        if (rq.store.userByPhone(phone) == null) {
            return Reply.err(4002, "该手机号未注册");
        }
        rq.store.sms.send(phone);
        return Reply.ok("验证码已发送", null);
    }

    /** phone → a code in the outbox, for a phone no account uses yet (changing the bound phone). */
    static Reply newPhoneCode(Request rq) {
        String phone = phone(rq, "phone");
        if (rq.store.userByPhone(phone) != null) {
            return Reply.err(4005, "该手机号已被绑定");
        }
        rq.store.sms.send(phone);
        return Reply.ok("验证码已发送", null);
    }

    // ---------------------------------------------------------------- register, passwords

    /** mobile_number, password, code → a new user. 4005 phone taken, 40001 wrong/stale code. */
    static Reply registerUser(Request rq) {
        String phone = phone(rq, "mobile_number");
        if (rq.store.userByPhone(phone) != null) {
            return Reply.err(4005, "该手机号已注册");
        }
        String password = newPassword(rq, "password");
        rq.store.sms.verify(phone, rq.param("code"));
        return Reply.ok("注册成功", view(rq.store, newUser(rq.store, phone, password, null)));
    }

    /** phone, code, password → the new password is set. 4002 unknown phone, 40001 wrong/stale code. */
    static Reply forget(Request rq) {
        String phone = phone(rq, "phone");
        Row u = rq.store.userByPhone(phone);
        if (u == null) {
            return Reply.err(4002, "该手机号未注册");
        }
        String password = newPassword(rq, "password");
        rq.store.sms.verify(phone, rq.param("code"));
        u.put("password", password);
        return Reply.ok("密码重置成功", null);
    }

    /** userid, password (the old one), new_password. 4008 wrong old password. */
    static Reply modifyPassword(Request rq) {
        Row u = rq.requireUser();
        String old = rq.need("password");
        String password = newPassword(rq, "new_password");
        if (!u.str("password").equals(old)) {
            return Reply.err(4008, "原密码错误");
        }
        u.put("password", password);
        return Reply.ok("密码修改成功", null);
    }

    // ---------------------------------------------------------------- profile

    /** userid, nickname → the user. */
    static Reply modifyNickname(Request rq) {
        Row u = rq.requireUser();
        String nickname = rq.need("nickname");
        if (nickname.length() > 16) {
            return Reply.err(4006, "昵称不能超过16个字");
        }
        u.put("nickname", nickname);
        return Reply.ok("修改成功", view(rq.store, u));
    }

    /** userid, sex ("1"/"男", "2"/"女", "0") → the user. */
    static Reply modifySex(Request rq) {
        Row u = rq.requireUser();
        String sex = rq.need("sex");
        if (sex.equals("男")) {
            sex = "1";
        } else if (sex.equals("女")) {
            sex = "2";
        }
        if (!sex.equals("0") && !sex.equals("1") && !sex.equals("2")) {
            return Reply.err(4006, "性别参数错误");
        }
        u.put("sex", sex);
        return Reply.ok("修改成功", view(rq.store, u));
    }

    /**
     * multipart: userid and the picture (field "head", else any file field) → the user, whose head
     * is now the saved file's name (served under .../Public/uploads/).
     */
    static Reply modifyHead(Request rq) {
        Row u = rq.requireUser();
        Uploads.Upload f = rq.file("head") != null ? rq.file("head") : rq.firstFile();
        if (f == null || f.bytes.length == 0) {
            return Reply.err(4006, "请选择头像图片");
        }
        u.put("head", rq.store.uploads.save("head", f));
        return Reply.ok("修改成功", view(rq.store, u));
    }

    /**
     * userid, phone, code → the user with the new phone (editPhone: change; bindingPhone: bind).
     * 4005 phone used by another account, 40001 wrong/stale code.
     */
    static Reply changePhone(Request rq) {
        Row u = rq.requireUser();
        String phone = phone(rq, "phone");
        Row other = rq.store.userByPhone(phone);
        if (other != null && other != u) {
            return Reply.err(4005, "该手机号已被绑定");
        }
        rq.store.sms.verify(phone, rq.param("code"));
        u.put("phone", phone);
        return Reply.ok("修改成功", view(rq.store, u));
    }
}
