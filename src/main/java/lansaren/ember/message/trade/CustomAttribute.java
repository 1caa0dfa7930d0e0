package lansaren.ember.message.trade;

public interface CustomAttribute {
    int getKey();
    boolean hasKey();
    CharSequence getValue();
    boolean hasValue();
}
