/*
 * Holds the fields read from the newest call log row: the caller's number, the call time and the
 * call type code checked against the missed type.
 */
package jaldador;

import java.util.Date;

public final class CallLogEntry {
    public final String number;
    public final Date date;
    public final Integer type;

    public CallLogEntry(String phoneNumber, Date callDate, Integer callType) {
        this.number = phoneNumber;
        this.date = callDate;
        this.type = callType;
    }
}
