// Stand-in for Android-PickerView 4.1's OptionsPickerView: the library is not served by any registry.
// Up to three wheels, independent or linked; submit reports the chosen index of each.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OptionsPickerBuilder builder;
    private final WheelView[] wheelViews = new WheelView[3];
    private List<List<T>> links2;
    private List<List<List<T>>> links3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        super(builder);
        this.builder = builder;
        for (int i = 0; i < 3; i++) {
            final int index = i;
            wheelViews[i] = addWheel();
            // NumberPicker reports each value the wheel passes while it scrolls, so relinking,
            // restoring and the change listener run for every step; the library's wheel reports
            // only the item it stops on.
            wheelViews[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                if (links2 != null) {
                    for (int j = index + 1; j < 3; j++) relink(j);
                }
                if (builder.restoreItem) {
                    for (int j = index + 1; j < 3; j++) wheelViews[j].setCurrentItem(0);
                }
                if (builder.changeListener != null) {
                    builder.changeListener.onOptionsSelectChanged(selected(0), selected(1), selected(2));
                }
            });
        }
    }

    /** Each list fills its own wheel; a null list leaves its wheel out. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        wheelViews[0].setItems(options1Items);
        wheelViews[1].setItems(options2Items);
        wheelViews[2].setItems(options3Items);
        wheelViews[0].setCurrentItem(builder.option1);
        wheelViews[1].setCurrentItem(builder.option2);
        wheelViews[2].setCurrentItem(builder.option3);
    }

    /** Linked wheels: the second shows the first choice's list, the third the list of both choices. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        links2 = options2Items;
        links3 = options3Items;
        wheelViews[0].setItems(options1Items);
        wheelViews[0].setCurrentItem(builder.option1);
        relink(1);
        wheelViews[1].setCurrentItem(builder.option2);
        relink(2);
        wheelViews[2].setCurrentItem(builder.option3);
    }

    private void relink(int wheel) {
        int first = wheelViews[0].getCurrentItem();
        List<List<T>> thirds = at(links3, first);
        wheelViews[wheel].setItems(wheel == 1 ? at(links2, first) : at(thirds, wheelViews[1].getCurrentItem()));
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    private int selected(int i) {
        return wheelViews[i].getVisibility() == View.VISIBLE ? wheelViews[i].getCurrentItem() : 0;
    }

    @Override
    protected void onSubmit(View submitButton) {
        if (builder.selectListener != null) {
            builder.selectListener.onOptionsSelect(selected(0), selected(1), selected(2), submitButton);
        }
    }
}
