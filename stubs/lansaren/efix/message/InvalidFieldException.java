// Stand-in for the maker's FIX engine (lansaren.efix): a FIX field whose value does not parse as its type.
package lansaren.efix.message;

public class InvalidFieldException extends FieldException {
    public InvalidFieldException(int field, CharSequence value) {
        super(field, "Invalid value of field " + field + ": " + value);
    }
}
