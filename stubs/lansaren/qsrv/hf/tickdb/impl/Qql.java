// Stand-in for the tick database client (lansaren.qsrv): the part of QQL the project sends.
package lansaren.qsrv.hf.tickdb.impl;

import lansaren.qsrv.hf.pub.codec.Binder;
import lansaren.util.parsers.SyntaxErrorException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * select * from [live] (s1, "s 2") [where condition], the parentheses optional. A condition compares a field
 * (symbol, instrumentType, timestamp or any key of a line) with 'text', a number or a bare word, by = == != <> <
 * <= > >=, or tests field [not] in (v1, v2); conditions join with and, or, not and parentheses. Numbers compare
 * by value, anything else as text; a field without a value only satisfies != and not in.
 */
final class Qql {
    final List<String> streams = new ArrayList<>();
    final boolean live;
    final Predicate<Record> where;
    private final String text;
    private final List<String> tokens;
    private int pos;

    Qql(String text) {
        this.text = text;
        this.tokens = tokenize(text);
        word("select");
        expect("*");
        word("from");
        live = acceptWord("live");
        boolean parentheses = accept("(");
        do {
            streams.add(identifier());
        } while (accept(","));
        if (parentheses)
            expect(")");
        where = acceptWord("where") ? or() : null;
        if (pos < tokens.size())
            throw error("unexpected " + tokens.get(pos));
    }

    private Predicate<Record> or() {
        Predicate<Record> result = and();
        while (acceptWord("or"))
            result = result.or(and());
        return result;
    }

    private Predicate<Record> and() {
        Predicate<Record> result = not();
        while (acceptWord("and"))
            result = result.and(not());
        return result;
    }

    private Predicate<Record> not() {
        if (acceptWord("not"))
            return not().negate();
        if (accept("(")) {
            Predicate<Record> result = or();
            expect(")");
            return result;
        }
        String field = identifier();
        boolean negate = acceptWord("not");
        if (acceptWord("in")) {
            List<Object> values = new ArrayList<>();
            expect("(");
            do {
                values.add(value(field));
            } while (accept(","));
            expect(")");
            Predicate<Record> in = record -> values.stream().anyMatch(v -> compare(record.get(field), v) == 0);
            return negate ? in.negate() : in;
        }
        if (negate)
            throw error("'in' expected after 'not'");
        String operator = token();
        Object value = value(field);
        switch (operator) {
            case "=": case "==": return record -> compare(record.get(field), value) == 0;
            case "!=": case "<>": return record -> compare(record.get(field), value) != 0;
            case "<": return record -> compare(record.get(field), value) < 0 && record.get(field) != null;
            case "<=": return record -> compare(record.get(field), value) <= 0 && record.get(field) != null;
            case ">": return record -> compare(record.get(field), value) > 0;
            case ">=": return record -> compare(record.get(field), value) >= 0;
            default: throw error("comparison expected instead of " + operator);
        }
    }

    /** Integer.MIN_VALUE when the field has no value. */
    private static int compare(Object field, Object value) {
        if (field == null)
            return Integer.MIN_VALUE;
        String text = field instanceof BigDecimal ? ((BigDecimal) field).toPlainString() : field.toString();
        if (value instanceof BigDecimal) {
            try {
                return new BigDecimal(text).compareTo((BigDecimal) value);
            } catch (NumberFormatException ignore) {
            }
        }
        return text.compareTo(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
    }

    private Object value(String field) {
        String token = token();
        // This stub takes a double-quoted token as a text value. In QQL, double quotes enclose a
        // name, and only single quotes mark text.
        if (token.startsWith("'") || token.startsWith("\""))
            token = token.substring(1);
        else if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '-')
            return new BigDecimal(token);
        return field.equals(Binder.TIMESTAMP) ? BigDecimal.valueOf(Binder.toTime(token)) : token;
    }

    private String identifier() {
        String token = token();
        if (token.startsWith("\""))
            return token.substring(1);
        if (!Character.isJavaIdentifierStart(token.charAt(0)))
            throw error("name expected instead of " + token);
        return token;
    }

    private String token() {
        if (pos >= tokens.size())
            throw error("unexpected end");
        return tokens.get(pos++);
    }

    private void word(String word) {
        if (!acceptWord(word))
            throw error("'" + word + "' expected");
    }

    private boolean acceptWord(String word) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String symbol) {
        if (!accept(symbol))
            throw error("'" + symbol + "' expected");
    }

    private boolean accept(String symbol) {
        if (pos < tokens.size() && tokens.get(pos).equals(symbol)) {
            pos++;
            return true;
        }
        return false;
    }

    private SyntaxErrorException error(String message) {
        return new SyntaxErrorException(message + " in QQL: " + text);
    }

    /** Quoted tokens keep their opening quote as a mark; a doubled quote stands for one. */
    private static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        int length = text.length();
        while (i < length) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder token = new StringBuilder().append(c);
                while (true) {
                    if (++i >= length)
                        throw new SyntaxErrorException("Unterminated quote in QQL: " + text);
                    if (text.charAt(i) != c)
                        token.append(text.charAt(i));
                    else if (i + 1 < length && text.charAt(i + 1) == c)
                        token.append(text.charAt(i++));
                    else
                        break;
                }
                i++;
                tokens.add(token.toString());
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < length && Character.isJavaIdentifierPart(text.charAt(i)))
                    i++;
                tokens.add(text.substring(start, i));
            } else if (Character.isDigit(c) || c == '-' && i + 1 < length && Character.isDigit(text.charAt(i + 1))) {
                i++;
                while (i < length && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
                    i++;
                tokens.add(text.substring(start, i));
            } else if (i + 1 < length && List.of("==", "!=", "<>", "<=", ">=").contains(text.substring(i, i + 2))) {
                tokens.add(text.substring(i, i + 2));
                i += 2;
            } else if ("=<>(),*".indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                i++;
            } else {
                throw new SyntaxErrorException("Unexpected '" + c + "' in QQL: " + text);
            }
        }
        return tokens;
    }
}
