// Stand-in for jaaksi pickerview's TimePicker: wheels for the fields named by type (bits: 1 year,
// 2 month, 4 day, 8 hour, 16 minute), kept inside a date range; confirm hands the Date on.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePicker extends BasePicker {

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final OnTimeSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();

    private TimePicker(Context context, int type, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        start.add(Calendar.YEAR, -10);
        end.add(Calendar.YEAR, 10);
        for (int i = 0; i < FIELDS.length; i++) {
            if ((type & (1 << i)) != 0) {
                final String unit = UNITS[i];
                final boolean month = FIELDS[i] == Calendar.MONTH;
                wheels[i] = addWheel();
                wheels[i].setFormatter(v -> (month || v > 99 ? String.valueOf(v) : String.format("%02d", v)) + unit);
                wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> onWheelChanged());
            }
        }
    }

    /** Reads the wheels into the selected time, keeps it in the range and shows it again. */
    private void onWheelChanged() {
        Calendar c = (Calendar) selected.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                c.set(FIELDS[i], FIELDS[i] == Calendar.MONTH ? wheels[i].getValue() - 1 : wheels[i].getValue());
            }
        }
        int day = wheels[2] != null ? wheels[2].getValue() : selected.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected.setTimeInMillis(c.getTimeInMillis());
        showSelected();
    }

    private void showSelected() {
        if (selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        } else if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
        int[] min = {start.get(Calendar.YEAR), 1, 1, 0, 0};
        int[] max = {end.get(Calendar.YEAR), 12, selected.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59};
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                wheels[i].setMinValue(min[i]);
                wheels[i].setMaxValue(max[i]);
                int value = selected.get(FIELDS[i]);
                wheels[i].setValue(FIELDS[i] == Calendar.MONTH ? value + 1 : value);
            }
        }
    }

    @Override
    public void onConfirm() {
        if (listener != null) {
            listener.onTimeSelect(this, selected.getTime());
        }
    }

    public static class Builder {
        private final TimePicker picker;

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            picker = new TimePicker(context, type, listener);
        }

        /** The earliest and latest time that can be picked, in ms. */
        public Builder setRangDate(long startMillis, long endMillis) {
            picker.start.setTimeInMillis(startMillis);
            picker.end.setTimeInMillis(endMillis);
            return this;
        }

        public Builder setSelectedDate(long millis) {
            picker.selected.setTimeInMillis(millis);
            return this;
        }

        public TimePicker create() {
            picker.showSelected();
            return picker;
        }
    }
}
