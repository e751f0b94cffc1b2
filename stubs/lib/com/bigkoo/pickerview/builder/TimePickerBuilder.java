// Stand-in for Android-PickerView 4.1's TimePickerBuilder: the library is not served by any registry.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder extends PickerOptions<TimePickerBuilder> {
    public final OnTimeSelectListener selectListener;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        super(context);
        selectListener = listener;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
