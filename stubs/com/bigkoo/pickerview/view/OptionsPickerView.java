// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.OptionsPickerView: two linked wheels
// (the third, options3, stays hidden); the second shows the items of the first's choice from its
// first item, and each move tells the change listener the options shown.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * setPicker puts both wheels on their first items, and the second wheel's index is clamped into
 * its new list, so 5 on a three-item list selects 2.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView wheel1;
    private final WheelView wheel2;
    private List<List<T>> options2Items = Collections.emptyList();

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = wheel("options1");
        wheel2 = wheel("options2");
        WheelView wheel3 = wheel("options3");
        if (wheel3 != null) {
            wheel3.setVisibility(View.GONE);
        }
        wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(int index) {
                showOptions2(index, 0);
                changed();
            }
        });
        wheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(int index) {
                changed();
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options2Items = options2Items;
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        setSelectOptions(0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        wheel1.setCurrentItem(option1);
        showOptions2(option1, option2);
    }

    private void showOptions2(int option1, int option2) {
        if (option1 < options2Items.size()) {
            List<T> items = options2Items.get(option1);
            wheel2.setAdapter(new ArrayWheelAdapter<>(items));
            wheel2.setCurrentItem(Math.max(0, Math.min(option2, items.size() - 1)));
        }
    }

    private void changed() {
        if (options.optionsSelectChangeListener != null) {
            options.optionsSelectChangeListener.onOptionsSelectChanged(wheel1.getCurrentItem(), wheel2.getCurrentItem(), 0);
        }
    }
}
