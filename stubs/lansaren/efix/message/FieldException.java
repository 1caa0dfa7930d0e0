// Stand-in for the maker's FIX engine (lansaren.efix): a FIX field that is missing or wrong, with its tag.
package lansaren.efix.message;

public class FieldException extends RuntimeException {
    private final int field;

    public FieldException(int field, String message) {
        super(message);
        this.field = field;
    }

    public int field() {
        return field;
    }
}
