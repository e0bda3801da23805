package au.com.valretor.tr.utils.dates;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Picks a length of time as hours and minutes. It is always in 24 hour mode, so the hours are not
 * shown as a clock time with AM/PM.
 */
public class SpanPickerDialog extends TimePickerDialog {

    public SpanPickerDialog(Context context, OnTimeSetListener listener, int hours, int minutes) {
        super(context, listener, hours, minutes, true);
    }
}
