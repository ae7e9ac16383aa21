/* Stand-in for the calendar view library, which no registry serves: the day that the calendar view tells. */
package com.necer.entity;

import org.joda.time.LocalDate;

public class NDate {
    public LocalDate localDate;

    public NDate(LocalDate localDate) {
        this.localDate = localDate;
    }
}
