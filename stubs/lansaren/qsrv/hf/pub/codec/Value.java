// Stand-in for the tick database client (lansaren.qsrv): reads one value of a parsed stream line as the type its field declares.
package lansaren.qsrv.hf.pub.codec;

import lansaren.qsrv.hf.pub.ReadableValue;
import lansaren.qsrv.hf.pub.md.ArrayDataType;
import lansaren.qsrv.hf.pub.md.DataType;
import lansaren.qsrv.hf.pub.md.DateTimeDataType;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

class Value implements ReadableValue {
    private Object value;
    private DataType type;
    private int element;

    final void set(Object value, DataType type) {
        this.value = value;
        this.type = type;
        this.element = 0;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public long getLong() {
        return type == DateTimeDataType.INSTANCE ? Binder.toTime(value) : Binder.number(value).longValue();
    }

    @Override
    public boolean getBoolean() {
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getString());
    }

    @Override
    public double getDouble() {
        return value instanceof BigDecimal ? ((BigDecimal) value).doubleValue() : Double.parseDouble(getString());
    }

    @Override
    public char getChar() {
        return getString().charAt(0);
    }

    @Override
    public String getString() {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public UnboundDecoder getFieldDecoder() {
        UnboundDecoder decoder = new UnboundDecoder(null);
        decoder.begin((Map<String, Object>) value);
        return decoder;
    }

    @Override
    public int getArrayLength() {
        return ((List<?>) value).size();
    }

    @Override
    public ReadableValue nextReadableElement() {
        Object next = ((List<?>) value).get(element++);
        Value result = new Value();
        result.set(next, ((ArrayDataType) type).getElementDataType());
        return result;
    }
}
