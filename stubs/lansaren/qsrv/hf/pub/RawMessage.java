// Stand-in for the tick database client (lansaren.qsrv): an undecoded message; its body is the text of its stream line.
package lansaren.qsrv.hf.pub;

import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;
import lansaren.util.memory.MemoryDataInput;

import java.nio.charset.StandardCharsets;

public class RawMessage extends InstrumentMessage {
    public RecordClassDescriptor type;
    private final byte[] data;

    public RawMessage(RecordClassDescriptor type, String line) {
        this.type = type;
        this.data = line.getBytes(StandardCharsets.UTF_8);
    }

    public void setUpMemoryDataInput(MemoryDataInput input) {
        input.setBytes(data, 0, data.length);
    }

    @Override
    public String toString() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
