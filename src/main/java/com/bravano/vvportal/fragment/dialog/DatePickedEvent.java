/*
 * Event carrying the date picked in DatePickerFragment with the picker's type code.
 */
package com.bravano.vvportal.fragment.dialog;

import java.util.Date;

public class DatePickedEvent {
    public Date date;
    public int type;

    public DatePickedEvent(Date date, int type) {
        this.date = date;
        this.type = type;
    }
}
