// Stand-in for the maker's FIX engine (lansaren.efix): a required FIX field that is absent.
package lansaren.efix.message;

public class NoFieldException extends FieldException {
    public NoFieldException(int field) {
        super(field, "Missing field " + field);
    }
}
