// Stand-in for the tick database client (lansaren.qsrv): reads and writes the one-line JSON of stream records.
package lansaren.qsrv.hf.pub.codec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects are LinkedHashMaps, arrays ArrayLists, numbers BigDecimals; strings, booleans and null as they are. */
public final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    public static Object parse(String text) {
        Json json = new Json(text);
        Object result = json.value();
        json.skipSpace();
        if (json.pos < text.length())
            throw json.error("text after the value");
        return result;
    }

    public static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                write(entry.getKey(), out);
                out.append(':');
                write(entry.getValue(), out);
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String separator = "";
            for (Object element : (List<?>) value) {
                out.append(separator);
                write(element, out);
                separator = ",";
            }
            out.append(']');
        } else if (value instanceof CharSequence) {
            out.append('"');
            CharSequence s = (CharSequence) value;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\')
                    out.append('\\').append(c);
                else if (c < ' ')
                    out.append(String.format("\\u%04x", (int) c));
                else
                    out.append(c);
            }
            out.append('"');
        } else {
            out.append(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value));
        }
    }

    private Object value() {
        skipSpace();
        if (pos >= text.length())
            throw error("value expected");
        char c = text.charAt(pos);
        switch (c) {
            case '{': {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                if (!consume('}')) {
                    do {
                        skipSpace();
                        if (pos >= text.length() || text.charAt(pos) != '"')
                            throw error("field name expected");
                        String key = string();
                        if (!consume(':'))
                            throw error("':' expected");
                        map.put(key, value());
                    } while (consume(','));
                    if (!consume('}'))
                        throw error("',' or '}' expected");
                }
                return map;
            }
            case '[': {
                List<Object> list = new ArrayList<>();
                pos++;
                if (!consume(']')) {
                    do {
                        list.add(value());
                    } while (consume(','));
                    if (!consume(']'))
                        throw error("',' or ']' expected");
                }
                return list;
            }
            case '"':
                return string();
            default:
                int start = pos;
                while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0)
                    pos++;
                String word = text.substring(start, pos);
                switch (word) {
                    case "true": return Boolean.TRUE;
                    case "false": return Boolean.FALSE;
                    case "null": return null;
                    default:
                        try {
                            return new BigDecimal(word);
                        } catch (NumberFormatException e) {
                            pos = start;
                            throw error("unknown value '" + word + "'");
                        }
                }
        }
    }

    private String string() {
        StringBuilder result = new StringBuilder();
        pos++;
        while (true) {
            if (pos >= text.length())
                throw error("unterminated string");
            char c = text.charAt(pos++);
            if (c == '"')
                return result.toString();
            if (c == '\\') {
                if (pos >= text.length())
                    throw error("unterminated string");
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': result.append('\n'); break;
                    case 't': result.append('\t'); break;
                    case 'r': result.append('\r'); break;
                    case 'b': result.append('\b'); break;
                    case 'f': result.append('\f'); break;
                    case 'u':
                        if (pos + 4 > text.length())
                            throw error("bad \\u escape");
                        result.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: result.append(e);
                }
            } else {
                result.append(c);
            }
        }
    }

    private boolean consume(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("Bad JSON at column " + (pos + 1) + ": " + message);
    }
}
