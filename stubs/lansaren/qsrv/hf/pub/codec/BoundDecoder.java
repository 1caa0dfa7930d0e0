// Stand-in for the tick database client (lansaren.qsrv): decodes a record body into a new object of one Java class.
package lansaren.qsrv.hf.pub.codec;

import lansaren.util.memory.MemoryDataInput;

public final class BoundDecoder {
    private final Class<?> target;

    BoundDecoder(Class<?> target) {
        this.target = target;
    }

    public Object decode(MemoryDataInput input) {
        return Binder.bind(target, Binder.read(input));
    }
}
