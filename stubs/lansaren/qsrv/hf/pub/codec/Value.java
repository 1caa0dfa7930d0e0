// Stand-in for the tick database client (lansaren.qsrv): reads one value of a parsed stream line as the type its field declares.
package lansaren.qsrv.hf.pub.codec;

import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.qsrv.hf.pub.ReadableValue;
import lansaren.qsrv.hf.pub.md.ArrayDataType;
import lansaren.qsrv.hf.pub.md.DataType;
import lansaren.qsrv.hf.pub.md.DateTimeDataType;
import lansaren.qsrv.hf.pub.md.VarcharDataType;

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
        if (type == DateTimeDataType.INSTANCE)
            return Binder.toTime(value);
        if (type == VarcharDataType.ALPHANUMERIC)
            return AlphanumericCodec.encode(getString());
        return Binder.number(value).longValue();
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
        result.set(next, type instanceof ArrayDataType ? ((ArrayDataType) type).getElementDataType() : Binder.infer(next));
        return result;
    }
}
