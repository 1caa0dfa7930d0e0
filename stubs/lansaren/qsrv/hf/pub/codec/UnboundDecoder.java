// Stand-in for the tick database client (lansaren.qsrv): walks the fields of a record body one by one, without a Java class.
package lansaren.qsrv.hf.pub.codec;

import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;
import lansaren.util.memory.MemoryDataInput;

import java.util.Map;

public final class UnboundDecoder extends Value {
    private final RecordClassDescriptor type;
    private Map<String, Object> values;
    private NonStaticFieldInfo[] fields;
    private int index;

    UnboundDecoder(RecordClassDescriptor type) {
        this.type = type;
    }

    public void beginRead(MemoryDataInput input) {
        begin(Binder.read(input));
    }

    void begin(Map<String, Object> values) {
        this.values = values;
        this.fields = (type != null ? type : Binder.describe(values, false)).getFields();
        this.index = -1;
    }

    public boolean nextField() {
        if (++index >= fields.length)
            return false;
        set(values.get(fields[index].getName()), fields[index].getType());
        return true;
    }

    public NonStaticFieldInfo getField() {
        return fields[index];
    }
}
