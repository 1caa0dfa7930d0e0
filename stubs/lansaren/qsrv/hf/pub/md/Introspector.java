// Stand-in for the tick database client (lansaren.qsrv): describes a message class by its non-static fields (superclass fields first).
package lansaren.qsrv.hf.pub.md;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.codec.NonStaticFieldInfo;
import lansaren.util.collections.generated.LongArrayList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Introspector {
    private final Map<Class<?>, RecordClassDescriptor> known = new HashMap<>();

    private Introspector() {
    }

    public static Introspector createEmptyMessageIntrospector() {
        return new Introspector();
    }

    public RecordClassDescriptor introspectRecordClass(Class<?> type) throws IntrospectionException {
        return introspectRecordClass(type.getName(), type);
    }

    /** The fields of InstrumentMessage (symbol, instrument type, time) are the message header, not record fields. */
    public synchronized RecordClassDescriptor introspectRecordClass(String diagnostics, Class<?> type) throws IntrospectionException {
        RecordClassDescriptor result = known.get(type);
        if (result == null) {
            List<Class<?>> hierarchy = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Object.class && c != InstrumentMessage.class; c = c.getSuperclass())
                hierarchy.add(0, c);
            List<NonStaticFieldInfo> fields = new ArrayList<>();
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(new NonStaticFieldInfo(field.getName(), typeOf(diagnostics, field, field.getType(), field.getGenericType()), field));
                    }
                }
            }
            result = new RecordClassDescriptor(type.getName(), fields.toArray(new NonStaticFieldInfo[0]));
            known.put(type, result);
        }
        return result;
    }

    private static DataType typeOf(String diagnostics, Field field, Class<?> type, Type generic) throws IntrospectionException {
        if (type == boolean.class)
            return BooleanDataType.INSTANCE;
        if (type == char.class)
            return CharDataType.INSTANCE;
        if (type == long.class || type == LongArrayList.class) {
            DataType element = field.isAnnotationPresent(Timestamp.class) ? DateTimeDataType.INSTANCE :
                field.isAnnotationPresent(Alphanumeric.class) ? VarcharDataType.UTF8 :
                field.isAnnotationPresent(Decimal.class) ? FloatDataType.FLOAT : IntegerDataType.INSTANCE;
            return type == long.class ? element : new ArrayDataType(element);
        }
        if (type == int.class || type == short.class || type == byte.class)
            return IntegerDataType.INSTANCE;
        if (type == double.class)
            return FloatDataType.FLOAT;
        if (CharSequence.class.isAssignableFrom(type))
            return VarcharDataType.UTF8;
        if (type.isEnum())
            return new EnumDataType(type);
        if (List.class.isAssignableFrom(type) && generic instanceof ParameterizedType) {
            Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (element instanceof Class)
                return new ArrayDataType(typeOf(diagnostics, field, (Class<?>) element, element));
        }
        if (!type.isPrimitive() && !type.isArray() && !List.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type) && type != Object.class)
            return new ClassDataType(type);
        throw new IntrospectionException(diagnostics + ": unsupported type of field " + field.getName() + ": " + generic);
    }

    public static class IntrospectionException extends Exception {
        public IntrospectionException(String message) {
            super(message);
        }
    }
}
