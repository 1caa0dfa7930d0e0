// Stand-in for the tick database client (lansaren.qsrv): looks up the fields of a record class by name.
package lansaren.qsrv.hf.pub.codec;

import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;

import java.util.HashMap;
import java.util.Map;

public final class RecordLayout {
    private final Map<String, NonStaticFieldInfo> fields = new HashMap<>();

    public RecordLayout(RecordClassDescriptor descriptor) {
        for (NonStaticFieldInfo field : descriptor.getFields())
            fields.put(field.getName(), field);
    }

    public NonStaticFieldInfo getField(String name) {
        return fields.get(name);
    }
}
