// Stand-in for the maker's utility library (lansaren.util): a reusable view of a range of another CharSequence.
package lansaren.util.collections;

public class CharSubSequence implements CharSequence {
    private CharSequence source;
    private int start;
    private int end;

    public void set(CharSequence source, int start, int end) {
        this.source = source;
        this.start = start;
        this.end = end;
    }

    @Override
    public int length() {
        return end - start;
    }

    @Override
    public char charAt(int index) {
        return source.charAt(start + index);
    }

    @Override
    public CharSequence subSequence(int from, int to) {
        return source.subSequence(start + from, start + to);
    }

    @Override
    public String toString() {
        return source.subSequence(start, end).toString();
    }
}
