// Stand-in for the tick database client (lansaren.qsrv): an array field type.
package lansaren.qsrv.hf.pub.md;

public final class ArrayDataType extends DataType {
    private final DataType elementDataType;

    public ArrayDataType(DataType elementDataType) {
        super("ARRAY(" + elementDataType + ")");
        this.elementDataType = elementDataType;
    }

    public DataType getElementDataType() {
        return elementDataType;
    }
}
