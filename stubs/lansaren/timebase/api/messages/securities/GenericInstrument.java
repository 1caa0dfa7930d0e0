// Stand-in for the tick database message classes (lansaren.timebase.api.messages): base class of the security metadata records; the field names are the keys of a stream line.
package lansaren.timebase.api.messages.securities;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.qsrv.hf.pub.InstrumentMessage;

public class GenericInstrument extends InstrumentMessage {
    private CharSequence exchangeId;
    private CharSequence brokerId;
    private CharSequence name;
    private double multiplier = Double.NaN;
    private double tick = Double.NaN;
    @Timestamp
    private long issueDate = Long.MIN_VALUE;
    @Timestamp
    private long inactiveDate = Long.MIN_VALUE;
    private CharSequence calendar;
    @Alphanumeric
    private long currency = Long.MIN_VALUE;
    private short currencyCode = Short.MIN_VALUE;

    public CharSequence getExchangeId() {
        return exchangeId;
    }

    public CharSequence getBrokerID() {
        return brokerId;
    }

    public CharSequence getName() {
        return name;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public double getTick() {
        return tick;
    }

    public long getIssueDate() {
        return issueDate;
    }

    public long getInactiveDate() {
        return inactiveDate;
    }

    public CharSequence getCalendar() {
        return calendar;
    }

    public boolean hasCurrencyAlphanumeric() {
        return currency != Long.MIN_VALUE;
    }

    public long getCurrencyAlphanumeric() {
        return currency;
    }

    public short getCurrencyCode() {
        return currencyCode;
    }
}
