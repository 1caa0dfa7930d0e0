package lansaren.ember.service.oms.risk.api;

import lansaren.ember.service.oms.position.InvalidLimitUpdateException;

import java.math.BigDecimal;
import java.time.Duration;

/**
 * A kind of risk limit: its name, the type of its value, the rule class that checks it and the
 * factory of that rule (the description is not kept).
 */
public final class RiskLimitDefinition {

    /**
     * DURATION values parse to a Long of seconds; STRING keeps the trimmed text as it is.
     */
    public enum ValueType { DOUBLE, INT, DURATION, STRING }

    /** Checks a parsed value (never null). */
    @FunctionalInterface
    public interface Validator {
        void validate(Object value) throws InvalidLimitUpdateException;
    }

    private final String name;
    private final ValueType type;
    private final Class<?> implClass;
    private final RiskRulesFactory ruleFactory;
    private final Validator validator;

    public RiskLimitDefinition(String name, ValueType type, Class<?> implClass, String description, RiskRulesFactory ruleFactory) {
        this(name, type, implClass, description, ruleFactory, null);
    }

    /**
     * validator may be null, which skips the extra check on parsed values.
     */
    public RiskLimitDefinition(String name, ValueType type, Class<?> implClass, String description, RiskRulesFactory ruleFactory, Validator validator) {
        this.name = name;
        this.type = type;
        this.implClass = implClass;
        this.ruleFactory = ruleFactory;
        this.validator = validator;
    }

    public String getName() {
        return name;
    }

    public Class<?> getImplClass() {
        return implClass;
    }

    public RiskRulesFactory getRuleFactory() {
        return ruleFactory;
    }

    /**
     * Reads a value from its text: an Integer, a Double, a Long number of seconds (plain, or ISO-8601
     * such as "PT1M") or the String. A null or empty text is an unset limit (null).
     */
    public Object parse(CharSequence text) throws InvalidLimitUpdateException {
        if (text == null || text.length() == 0)
            return null;

        // Surrounding spaces are dropped, so text of only spaces is not an unset limit. STRING
        // keeps an empty value and the number types reject it.
        String value = text.toString().trim();
        Object result;
        try {
            switch (type) {
                case INT:
                    result = Integer.valueOf(value);
                    break;
                case DOUBLE:
                    result = Double.valueOf(value);
                    break;
                case DURATION:
                    // "PT1M" gives 60 and "90" gives 90. Sub-second parts of an ISO value are
                    // dropped, so "PT1.5S" gives 1.
                    result = value.startsWith("P") ? Duration.parse(value).getSeconds() : Long.parseLong(value);
                    break;
                default:
                    result = value;
            }
        } catch (RuntimeException e) {
            // Parse errors come wrapped with the limit name; validator errors below pass through
            // unwrapped.
            throw new InvalidLimitUpdateException("Invalid value of " + name + ": \"" + value + '"', e);
        }
        if (validator != null)
            validator.validate(result);
        return result;
    }

    /** The text of a value as parse reads it (a whole DOUBLE without ".0"); null for an unset limit. */
    public CharSequence format(Object value) {
        // 100.0 prints as "100" and 1.50 as "1.5", never in exponent form. NaN and infinities use
        // Double.toString, which parse reads back.
        return value instanceof Double && Double.isFinite((Double) value) ? BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString() : value == null ? null : value.toString();
    }
}
