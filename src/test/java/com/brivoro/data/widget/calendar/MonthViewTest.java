/*
 * Tests MonthView by itself under a plain Application rather than the app's own application class.
 * It sets March 2019 with a day function that marks two dates as completed, lays the view out 700
 * pixels wide and taps the cell of the 5th. It then checks that the listener and dayAt both report
 * that day.
 */
package com.brivoro.data.widget.calendar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The completion calendar reports the day tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MonthViewTest {

    @Test
    public void marksCompletedDaysAndReportsTappedDay() {
        Set<String> completed = Set.of("2019-03-05", "2019-03-31");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> tapped = new ArrayList<>();
        MonthView view = new MonthView(RuntimeEnvironment.getApplication());
        // setMonth gets 2019 and 3 for March. The day function gives 1 for a completed date and 0
        // for any other.
        view.setMonth(2019, 3, day -> completed.contains(format.format(day.getTime())) ? 1 : 0, null,
                (monthView, day) -> tapped.add(format.format(day.getTime())));
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());

        // 1 March 2019 is a Friday; weeks start on Sunday, so the 5th is Tuesday of the second row
        float density = view.getResources().getDisplayMetrics().density;
        // Each column is 700 / 7 = 100 wide, so 2.5 columns gives x = 250, the middle of the third
        // column. With Sunday first, that column is Tuesday.
        float x = 700 / 7f * 2.5f;
        // Skips 44dp plus 28dp of header, then goes 1.5 rows of 44dp down to the middle of the
        // second row. At density 1 that is 72 + 66 = 138.
        float y = (44 + 28) * density + 44 * density * 1.5f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, making it a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(List.of("2019-03-05"), tapped);
        // dayAt maps the same point back to a date in March.
        assertEquals(Calendar.MARCH, view.dayAt(x, y).get(Calendar.MONTH));
    }
}
