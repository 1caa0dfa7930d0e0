// Stand-in for the maker's utility library (lansaren.util): a window of bytes that a decoder reads a record from.
package lansaren.util.memory;

public class MemoryDataInput {
    private byte[] bytes = new byte[0];
    private int start;
    private int length;

    public void setBytes(byte[] bytes, int start, int length) {
        this.bytes = bytes;
        this.start = start;
        this.length = length;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }
}
