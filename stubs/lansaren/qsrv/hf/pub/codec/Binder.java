// Stand-in for the tick database client (lansaren.qsrv): maps stream lines (JSON objects) to message objects and back.
package lansaren.qsrv.hf.pub.codec;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.RawMessage;
import lansaren.qsrv.hf.pub.md.ArrayDataType;
import lansaren.qsrv.hf.pub.md.BooleanDataType;
import lansaren.qsrv.hf.pub.md.ClassDataType;
import lansaren.qsrv.hf.pub.md.DataType;
import lansaren.qsrv.hf.pub.md.FloatDataType;
import lansaren.qsrv.hf.pub.md.IntegerDataType;
import lansaren.qsrv.hf.pub.md.Introspector;
import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;
import lansaren.qsrv.hf.pub.md.VarcharDataType;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.memory.MemoryDataInput;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A line is one JSON object: "$type" names the class (a simple name from the message packages, or a full class
 * name), "symbol", "instrumentType" and "timestamp" (epoch ms or ISO-8601 UTC text) form the header, every other
 * key is a field. Nested objects carry their own "$type". Absent fields keep the class's absent values.
 */
public final class Binder {
    public static final String TYPE = "$type";
    public static final String SYMBOL = "symbol";
    public static final String INSTRUMENT_TYPE = "instrumentType";
    public static final String TIMESTAMP = "timestamp";

    private static final String[] PACKAGES = {"lansaren.timebase.api.messages.", "lansaren.timebase.api.messages.securities.",
        "lansaren.timebase.api.messages.universal.", "lansaren.timebase.api.messages.service.", "lansaren.timebase.api.messages.rfq."};
    private static final Map<String, Optional<Class<?>>> CLASSES = new ConcurrentHashMap<>();
    private static final Map<RecordClassDescriptor, RecordClassDescriptor> DESCRIPTORS = new ConcurrentHashMap<>();
    private static final Introspector INTROSPECTOR = Introspector.createEmptyMessageIntrospector();

    private Binder() {
    }

    /** The class a line's type names, or null when there is none. */
    public static Class<?> resolve(String name) {
        return CLASSES.computeIfAbsent(name, n -> {
            for (String prefix : n.contains(".") ? new String[] {""} : PACKAGES) {
                try {
                    return Optional.of(Class.forName(prefix + n));
                } catch (ClassNotFoundException ignore) {
                }
            }
            return Optional.empty();
        }).orElse(null);
    }

    private static RecordClassDescriptor describe(Class<?> type) {
        try {
            return INTROSPECTOR.introspectRecordClass(type);
        } catch (Introspector.IntrospectionException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** The record class of a parsed line: its fields in line order, typed as its class declares them or as their values look. */
    public static RecordClassDescriptor describe(Map<String, Object> record, boolean withHeader) {
        Object name = record.get(TYPE);
        Class<?> type = name == null ? null : resolve(name.toString());
        NonStaticFieldInfo[] known = type == null ? new NonStaticFieldInfo[0] : describe(type).getFields();
        List<NonStaticFieldInfo> fields = new ArrayList<>();
        for (Map.Entry<String, Object> entry : record.entrySet()) {
            String key = entry.getKey();
            if (key.equals(TYPE) || withHeader && (key.equals(SYMBOL) || key.equals(INSTRUMENT_TYPE) || key.equals(TIMESTAMP)))
                continue;
            NonStaticFieldInfo field = null;
            for (NonStaticFieldInfo k : known)
                if (k.getName().equals(key))
                    field = k;
            fields.add(field != null ? field : new NonStaticFieldInfo(key, infer(entry.getValue()), null));
        }
        RecordClassDescriptor result = new RecordClassDescriptor(type != null ? type.getName() : name == null ? "" : name.toString(),
            fields.toArray(new NonStaticFieldInfo[0]));
        return DESCRIPTORS.computeIfAbsent(result, d -> d);
    }

    private static DataType infer(Object value) {
        if (value instanceof Boolean)
            return BooleanDataType.INSTANCE;
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).scale() <= 0 ? IntegerDataType.INSTANCE : FloatDataType.FLOAT;
        if (value instanceof Map) {
            Object name = ((Map<?, ?>) value).get(TYPE);
            return new ClassDataType(name == null ? null : resolve(name.toString()));
        }
        if (value instanceof List) {
            for (Object element : (List<?>) value)
                if (element != null)
                    return new ArrayDataType(infer(element));
            return new ArrayDataType(VarcharDataType.UTF8);
        }
        return VarcharDataType.UTF8;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(MemoryDataInput input) {
        return (Map<String, Object>) Json.parse(new String(input.getBytes(), input.getStart(), input.getLength(), StandardCharsets.UTF_8));
    }

    /** A new object of the class with the fields of the map (the header is not set here). */
    public static Object bind(Class<?> type, Map<String, Object> values) {
        Object result;
        try {
            result = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName() + ": " + e, e);
        }
        for (NonStaticFieldInfo field : describe(type).getFields()) {
            Field f = field.getJavaField();
            if (values.containsKey(field.getName())) {
                try {
                    f.set(result, fromJson(values.get(field.getName()), f.getType(), f.getGenericType(), f));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalArgumentException("Bad value of " + type.getSimpleName() + "." + field.getName() + ": " + e.getMessage(), e);
                }
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromJson(Object value, Class<?> type, Type generic, AnnotatedElement annotations) {
        if (value == null)
            return type == long.class ? (annotations.isAnnotationPresent(Decimal.class) ? Decimal64Utils.NULL : Long.MIN_VALUE) :
                type == int.class ? Integer.MIN_VALUE : type == short.class ? Short.MIN_VALUE : type == byte.class ? Byte.MIN_VALUE :
                type == double.class ? Double.NaN : type == boolean.class ? false : type == char.class ? '\0' : null;
        if (type == long.class)
            return annotations.isAnnotationPresent(Timestamp.class) ? toTime(value) :
                annotations.isAnnotationPresent(Alphanumeric.class) ? AlphanumericCodec.encode(text(value)) :
                annotations.isAnnotationPresent(Decimal.class) ? Decimal64Utils.parse(text(value)) : number(value).longValueExact();
        if (type == int.class)
            return number(value).intValueExact();
        if (type == short.class)
            return number(value).shortValueExact();
        if (type == byte.class)
            return number(value).byteValueExact();
        if (type == double.class)
            return value instanceof BigDecimal ? ((BigDecimal) value).doubleValue() : Double.parseDouble(text(value));
        if (type == boolean.class)
            return value instanceof Boolean ? value : Boolean.parseBoolean(text(value));
        if (type == char.class)
            return text(value).charAt(0);
        if (CharSequence.class.isAssignableFrom(type))
            return text(value);
        if (type.isEnum())
            return Enum.valueOf((Class) type, text(value));
        if (type == LongArrayList.class) {
            LongArrayList list = new LongArrayList();
            for (Object element : (List<?>) value)
                list.add((Long) fromJson(element, long.class, long.class, annotations));
            return list;
        }
        if (List.class.isAssignableFrom(type)) {
            Class<?> elementType = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            List<Object> list = new ObjectArrayList<>();
            for (Object element : (List<?>) value)
                list.add(fromJson(element, elementType, elementType, elementType));
            return list;
        }
        Map<String, Object> map = (Map<String, Object>) value;
        Object name = map.get(TYPE);
        Class<?> actual = name == null ? type : resolve(name.toString());
        if (actual == null || !type.isAssignableFrom(actual))
            throw new IllegalArgumentException("not a " + type.getSimpleName() + ": " + name);
        return bind(actual, map);
    }

    /** The stream line of a message; a message without a time gets the given one (none when Long.MIN_VALUE). */
    @SuppressWarnings("unchecked")
    public static String toLine(InstrumentMessage message, long defaultTime) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (message instanceof RawMessage)
            map.putAll((Map<String, Object>) Json.parse(message.toString()));
        else
            map.put(TYPE, typeName(message.getClass()));
        long time = message.getTimeStampMs() != Long.MIN_VALUE ? message.getTimeStampMs() : defaultTime;
        map.put(SYMBOL, message.getSymbol() == null ? null : message.getSymbol().toString());
        map.put(INSTRUMENT_TYPE, message.getInstrumentType() == null ? null : message.getInstrumentType().name());
        map.put(TIMESTAMP, time == Long.MIN_VALUE ? null : Instant.ofEpochMilli(time).toString());
        if (!(message instanceof RawMessage))
            unbind(message, map);
        map.values().removeIf(v -> v == null);
        StringBuilder out = new StringBuilder();
        Json.write(map, out);
        return out.toString();
    }

    private static Map<String, Object> unbind(Object bean, Map<String, Object> map) {
        for (NonStaticFieldInfo field : describe(bean.getClass()).getFields()) {
            Field f = field.getJavaField();
            try {
                Object value = toJson(f.get(bean), f.getType(), f);
                if (value != null)
                    map.put(field.getName(), value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static Object toJson(Object value, Class<?> type, AnnotatedElement annotations) {
        if (value == null)
            return null;
        if (type == long.class) {
            long v = (Long) value;
            if (annotations.isAnnotationPresent(Decimal.class))
                return Decimal64Utils.isFinite(v) ? new BigDecimal(Decimal64Utils.toString(v)) : null;
            return v == Long.MIN_VALUE ? null : annotations.isAnnotationPresent(Timestamp.class) ? Instant.ofEpochMilli(v).toString() :
                annotations.isAnnotationPresent(Alphanumeric.class) ? AlphanumericCodec.decode(v) : BigDecimal.valueOf(v);
        }
        if (type == int.class || type == short.class || type == byte.class) {
            long v = ((Number) value).longValue();
            return v == (type == int.class ? Integer.MIN_VALUE : type == short.class ? Short.MIN_VALUE : Byte.MIN_VALUE) ? null : BigDecimal.valueOf(v);
        }
        if (type == double.class)
            return Double.isFinite((Double) value) ? BigDecimal.valueOf((Double) value).stripTrailingZeros() : null;
        if (type == char.class)
            return (Character) value == '\0' ? null : value.toString();
        if (value instanceof Boolean || value instanceof CharSequence)
            return value instanceof Boolean ? value : value.toString();
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        List<Object> list = new ArrayList<>();
        if (value instanceof LongArrayList) {
            for (int i = 0; i < ((LongArrayList) value).size(); i++)
                list.add(toJson(((LongArrayList) value).getLong(i), long.class, annotations));
            return list;
        }
        if (value instanceof List) {
            for (Object element : (List<?>) value)
                list.add(element == null ? null : toJson(element, element.getClass(), element.getClass()));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(TYPE, typeName(value.getClass()));
        return unbind(value, map);
    }

    private static String typeName(Class<?> type) {
        return resolve(type.getSimpleName()) == type ? type.getSimpleName() : type.getName();
    }

    public static long toTime(Object value) {
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).longValueExact();
        String text = value.toString().trim();
        return text.length() == 10 ? LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() :
            text.endsWith("Z") ? Instant.parse(text).toEpochMilli() : LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    static BigDecimal number(Object value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(text(value).trim());
    }

    private static String text(Object value) {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }
}
