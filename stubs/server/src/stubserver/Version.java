package stubserver;

/**
 * Area: the version check. settings.version = {version_code, version_name, android_link, is_must,
 * content} is the newest version; StubServer.setLatestVersion changes it.
 */
final class Version {

    private Version() {
    }

    static void register(Routes r) {
        r.on("UserCenter/Check/CheckEdition", Version::check);
    }

    /**
     * version (the app's versionCode) → errCode 2000 with {version, version_code, android_link,
     * is_must, content} when the newest is higher; otherwise 0 "已是最新版本".
     */
    static Reply check(Request rq) {
        int current;
        try {
            current = Integer.parseInt(rq.param("version", "0").trim());
        } catch (NumberFormatException e) {
            current = 0;
        }
        Row v = rq.store.settings().row("version");
        if (v == null || v.i("version_code") <= current) {
            return Reply.ok("已是最新版本", null);
        }
        Row data = v.pick("version_code", "android_link", "is_must", "content");
        data.put("version", v.str("version_name"));
        return Reply.envelope(2000, "发现新版本", data);
    }
}
