package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The server's data, in memory: tables (arrays of Rows) and "settings", read from seed.json and
 * then from every seed-*.json beside it (in name order; arrays of the same name are joined,
 * objects merged), so an area can bring its own seed file. Plus the SMS outbox and the uploads.
 * StubServer.reset() builds a fresh Store from the files.
 */
public final class Store {

    private final Row root;
    public final Sms sms = new Sms();
    public final Uploads uploads = new Uploads();

    Store(Row root) {
        this.root = root;
        uploads.collect(root);
    }

    // ---------------------------------------------------------------- tables

    /** A table; created empty when the seed has none. */
    public List<Row> table(String name) {
        return root.rows(name);
    }

    /** First row whose field has this value (compared as text), or null. */
    public Row find(String table, String field, Object value) {
        String v = Row.text(value);
        if (v == null) {
            return null;
        }
        for (Row r : table(table)) {
            if (v.equals(r.s(field))) {
                return r;
            }
        }
        return null;
    }

    /** All rows whose field has this value (compared as text). */
    public List<Row> where(String table, String field, Object value) {
        List<Row> out = new ArrayList<>();
        String v = Row.text(value);
        for (Row r : table(table)) {
            if (v != null && v.equals(r.s(field))) {
                out.add(r);
            }
        }
        return out;
    }

    /** The row with this "id", or null. */
    public Row byId(String table, Object id) {
        return find(table, "id", id);
    }

    /** Adds a row; gives it the next "id" when it has none. Returns the row. */
    public Row insert(String table, Row row) {
        if (row.s("id") == null) {
            row.put("id", nextId(table, "id"));
        }
        table(table).add(row);
        return row;
    }

    /** One more than the largest numeric value of this field in the table, as text. */
    public String nextId(String table, String field) {
        long max = 0;
        for (Row r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(r.str(field)));
            } catch (NumberFormatException ignored) {
                // a non-numeric id does not count
            }
        }
        return String.valueOf(max + 1);
    }

    public boolean delete(String table, Row row) {
        return table(table).remove(row);
    }

    /** The "settings" object of the seed (created empty when absent). */
    public Row settings() {
        Row s = root.row("settings");
        if (s == null) {
            s = new Row();
            root.put("settings", s);
        }
        return s;
    }

    // ---------------------------------------------------------------- users

    /** The user with this userid, or null. */
    public Row user(String userid) {
        return find("users", "userid", userid);
    }

    /** The user with this phone, or null. */
    public Row userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    // ---------------------------------------------------------------- seed

    /**
     * Where the seed files are: -Dstubserver.seed=<dir or seed.json>, else stubs/server/ found from
     * the working directory or from where these classes were loaded, going up.
     */
    static File seedDir() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) {
            File f = new File(prop);
            return f.isDirectory() ? f : f.getAbsoluteFile().getParentFile();
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory must do
        }
        for (File start : starts) {
            for (File d = start; d != null; d = d.getParentFile()) {
                if (new File(d, "seed.json").isFile() && new File(d, "src/stubserver").isDirectory()) {
                    return d;
                }
                File s = new File(d, "stubs/server");
                if (new File(s, "seed.json").isFile()) {
                    return s;
                }
            }
        }
        throw new IllegalStateException("seed.json not found: run from the project (stubs/server/seed.json) "
                + "or give -Dstubserver.seed=<path>");
    }

    /** Reads seed.json and the seed-*.json files beside it into one tree. */
    static Row loadSeed() {
        File dir = seedDir();
        Row root = read(new File(dir, "seed.json"));
        File[] more = dir.listFiles((d, n) -> n.startsWith("seed-") && n.endsWith(".json"));
        if (more != null) {
            Arrays.sort(more);
            for (File f : more) {
                merge(root, read(f));
            }
        }
        return root;
    }

    private static Row read(File f) {
        try {
            Object v = Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (!(v instanceof Row)) {
                throw new IllegalStateException(f + ": the top level must be an object");
            }
            return (Row) v;
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot read " + f + ": " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Row into, Row from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            Object add = e.getValue();
            if (old instanceof List && add instanceof List) {
                ((List<Object>) old).addAll((List<Object>) add);
            } else if (old instanceof Row && add instanceof Row) {
                merge((Row) old, (Row) add);
            } else {
                into.put(e.getKey(), add);
            }
        }
    }
}
