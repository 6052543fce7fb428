/*
 * Keeps the files for the stub server's uploads path in an in-memory map keyed by relative name,
 * after clean strips any query string and leading "/" or "./". Names arrive three ways: save files
 * an uploaded part under dir/yyyyMMdd/<random hex>.<ext>, put stores bytes under a given name, and
 * collect walks a seed tree of maps, lists and strings, registering picture or .apk names in the
 * seeded set. A seeded name has no bytes until stored first reads it. At that point it builds a
 * 48x48 PNG or a one-entry zip, typed by extension, and caches it in the map, so exists, bytes and
 * serve agree. Nothing is ever removed from either collection.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files served under .../Public/uploads/<name>: files uploaded in multipart requests, and every
 * file named in the seed data (pictures made here as small PNGs in memory, an .apk as a small zip).
 */
public final class Uploads {

    /** A file part of a multipart request. */
    public static final class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final class Stored {
        final String contentType;
        final byte[] bytes;

        Stored(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Stored> files = new HashMap<>();
    private final Set<String> seeded = new HashSet<>();

    /**
     * Keeps an uploaded file under dir/yyyyMMdd/<random>.<ext> and returns that relative path,
     * which is what the app puts after ".../Public/uploads/".
     */
    public String save(String dir, Upload u) {
        String ext = extension(u.fileName);
        if (ext.isEmpty()) {
            ext = u.contentType != null && u.contentType.contains("png") ? "png" : "jpg";
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String name = dir + "/" + day + "/" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + "." + ext;
        String type = u.contentType == null || u.contentType.isEmpty() ? typeOf(name) : u.contentType;
        files.put(name, new Stored(type, u.bytes));
        return name;
    }

    /** Keeps bytes under an exact name. */
    public void put(String name, String contentType, byte[] bytes) {
        files.put(clean(name), new Stored(contentType, bytes));
    }

    /** Whether a file of this name can be served. */
    public boolean exists(String name) {
        name = clean(name);
        return files.containsKey(name) || seeded.contains(name);
    }

    /** The bytes of a file, or null. */
    public byte[] bytes(String name) {
        Stored s = stored(clean(name));
        return s == null ? null : s.bytes;
    }

    Reply serve(String name) {
        Stored s = stored(clean(name));
        return s == null ? Reply.status(404, "no such file: " + name) : Reply.bytes(s.contentType, s.bytes);
    }

    private Stored stored(String name) {
        Stored s = files.get(name);
        if (s == null && seeded.contains(name)) {
            s = new Stored(typeOf(name), name.toLowerCase(Locale.ROOT).endsWith(".apk") ? apk(name) : png(name));
            files.put(name, s);
        }
        return s;
    }

    /** Registers every file name found in the seed tree (strings naming an upload). */
    void collect(Object node) {
        if (node instanceof Map) {
            for (Object v : ((Map<?, ?>) node).values()) {
                collect(v);
            }
        } else if (node instanceof List) {
            for (Object v : (List<?>) node) {
                collect(v);
            }
        } else if (node instanceof String) {
            String s = (String) node;
            int at = s.indexOf("/Public/uploads/");
            if (at >= 0) {
                seeded.add(clean(s.substring(at + "/Public/uploads/".length())));
            } else if (s.indexOf(' ') < 0 && !s.startsWith("http") && isFileName(s)) {
                seeded.add(clean(s));
            }
        }
    }

    private static boolean isFileName(String s) {
        String e = extension(s);
        return e.equals("png") || e.equals("jpg") || e.equals("jpeg") || e.equals("gif")
                || e.equals("webp") || e.equals("bmp") || e.equals("apk");
    }

    private static String clean(String name) {
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        while (name.startsWith("/") || name.startsWith("./")) {
            name = name.substring(name.charAt(0) == '/' ? 1 : 2);
        }
        return name;
    }

    private static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    private static String typeOf(String name) {
        switch (extension(name)) {
            case "apk": return "application/vnd.android.package-archive";
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                // seeded pictures are PNGs whatever their name says; decoders look at the bytes
                return "image/png";
            default: return "application/octet-stream";
        }
    }

    /** A 48x48 PNG of one colour taken from the name, with a darker border. */
    static byte[] png(String name) {
        int w = 48, h = 48;
        int hash = name.hashCode();
        int r = 80 + (hash & 0x7f), g = 80 + ((hash >> 8) & 0x7f), b = 80 + ((hash >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                boolean edge = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
                raw.write(edge ? r / 2 : r);
                raw.write(edge ? g / 2 : g);
                raw.write(edge ? b / 2 : b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A small zip standing for an installable package (it is downloaded, never installed here). */
    static byte[] apk(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("stub package " + name + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
