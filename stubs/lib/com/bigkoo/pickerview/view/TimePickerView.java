// Stand-in for Android-PickerView 4.1's TimePickerView: the library is not served by any registry.
// Year, month and day wheels; submit reports the chosen date.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    /**
     * These are also the library's default years, but here they are fixed: range and date settings
     * on the builder go unread, and there are no hour, minute or second wheels as the library can
     * show.
     */
    private static final int START_YEAR = 1900, END_YEAR = 2100;
    private final TimePickerBuilder builder;
    private final WheelView year, month, day;

    public TimePickerView(TimePickerBuilder builder) {
        super(builder);
        this.builder = builder;
        year = addWheel();
        year.setMinValue(START_YEAR);
        year.setMaxValue(END_YEAR);
        month = addWheel();
        month.setMinValue(1);
        month.setMaxValue(12);
        day = addWheel();
        day.setMinValue(1);
        year.setOnValueChangedListener((p, o, n) -> updateDays());
        month.setOnValueChangedListener((p, o, n) -> updateDays());
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        year.setValue(date.get(Calendar.YEAR));
        month.setValue(date.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View submitButton) {
        if (builder.selectListener == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue());
        builder.selectListener.onTimeSelect(c.getTime(), submitButton);
    }
}
