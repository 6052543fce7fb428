package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One JSON object: a row of a store table, a seed object, or a reply's data.
 * Keys keep their order. Values are what Json reads (String, Long, Double, Boolean, Row,
 * List, null) or whatever a handler puts in.
 */
public class Row extends LinkedHashMap<String, Object> {

    /** Row.of("id", "1", "name", "阳光花园") */
    public static Row of(Object... keysAndValues) {
        Row r = new Row();
        for (int k = 0; k + 1 < keysAndValues.length; k += 2) {
            r.put(String.valueOf(keysAndValues[k]), keysAndValues[k + 1]);
        }
        return r;
    }

    /** Sets a value and returns this row, for chaining. */
    public Row set(String key, Object value) {
        put(key, value);
        return this;
    }

    /** The value as text, or null when absent or null. Numbers lose a trailing ".0". */
    public String s(String key) {
        return text(get(key));
    }

    /** The value as text, "" when absent or null. */
    public String str(String key) {
        String v = s(key);
        return v == null ? "" : v;
    }

    /** The value as an int (0 when absent or not a number). */
    public int i(String key) {
        return (int) Math.round(d(key));
    }

    /** The value as a double (0 when absent or not a number). */
    public double d(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A nested object (null when absent). */
    public Row row(String key) {
        Object v = get(key);
        return v instanceof Row ? (Row) v : null;
    }

    /** A nested array of objects; a new empty list is stored when absent. */
    @SuppressWarnings("unchecked")
    public List<Row> rows(String key) {
        Object v = get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<Row>();
            put(key, v);
        }
        return (List<Row>) v;
    }

    /** A nested array of plain values as texts (empty when absent). */
    public List<String> texts(String key) {
        List<String> out = new ArrayList<>();
        Object v = get(key);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                out.add(text(o));
            }
        }
        return out;
    }

    /** A new row with just these keys, every value as text ("" when absent): the usual reply shape. */
    public Row pick(String... keys) {
        Row r = new Row();
        for (String k : keys) {
            r.put(k, str(k));
        }
        return r;
    }

    /** Text form of any stored value: numbers without a useless ".0", null stays null. */
    public static String text(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue()).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Row || v instanceof List) {
            return Json.write(v);
        }
        return v.toString();
    }
}
