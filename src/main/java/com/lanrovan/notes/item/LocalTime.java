/*
 * Holds a date and time as separate public fields, either copied from a Date in the default time
 * zone or set field by field.
 */
package com.lanrovan.notes.item;

import java.util.Calendar;
import java.util.Date;

public final class LocalTime {

    
    
    public int dateY;
    public int dateM;
    public int dateD;
    public int timeH;
    public int timeM;
    public int timeS;
    public int timeMS;

    
    public LocalTime() {}
    
    
    public LocalTime(Date value) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(value);
		dateY = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so January becomes 1 here; the field-by-field
		// constructor stores its month as given.
		dateM = cal.get(Calendar.MONTH) + 1;
		dateD = cal.get(Calendar.DAY_OF_MONTH);
		timeH = cal.get(Calendar.HOUR_OF_DAY);
		timeM = cal.get(Calendar.MINUTE);
		timeS = cal.get(Calendar.SECOND);
		timeMS = cal.get(Calendar.MILLISECOND);
    }

    
    public LocalTime(int dy, int dm, int dd, int th, int tm, int ts, int tms) {
        
        dateY = dy;
        dateM = dm;
        dateD = dd;
        timeH = th;
        timeM = tm;
        timeS = ts;
        timeMS = tms;
        
    }
}
