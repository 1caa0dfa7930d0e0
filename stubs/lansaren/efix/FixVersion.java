// Stand-in for the maker's FIX engine (lansaren.efix): the FIX protocol versions with their BeginString(8).
package lansaren.efix;

import lansaren.efix.message.field.BeginString;

public enum FixVersion {
    FIX44(BeginString.FIX44);

    private final CharSequence beginString;

    FixVersion(CharSequence beginString) {
        this.beginString = beginString;
    }

    public CharSequence beginString() {
        return beginString;
    }
}
