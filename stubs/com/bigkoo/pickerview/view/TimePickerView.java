// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView: wheels for year,
// month, day, hour, minute and second (those the type shows) kept within the date range; each move
// tells the change listener the date shown, and returnData tells the select listener.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final String[] IDS = {"year", "month", "day", "hour", "min", "second"};
    private final WheelView[] wheels = new WheelView[6];
    /** year, month (1-12), day, hour, minute, second shown */
    private final int[] value = new int[6];
    /** the value of each wheel's first item */
    private final int[] first = new int[6];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate;
        end = options.endDate;
        Calendar date = options.date;
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
                Calendar.MINUTE, Calendar.SECOND};
        for (int i = 0; i < 6; i++) {
            value[i] = date.get(fields[i]) + (i == 1 ? 1 : 0);
            wheels[i] = wheel(IDS[i]);
            if (wheels[i] == null) {
                continue;
            }
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            final int field = i;
            wheels[i].setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(int index) {
                    value[field] = first[field] + index;
                    fill();
                    if (TimePickerView.this.options.timeSelectChangeListener != null) {
                        TimePickerView.this.options.timeSelectChangeListener.onTimeSelectChanged(getDate());
                    }
                }
            });
        }
        fill();
    }

    private static Calendar calendar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    /** Puts on each wheel the values the range allows around the others, keeping each value within them. */
    private void fill() {
        int startYear = start.get(Calendar.YEAR);
        int endYear = end.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH) + 1;
        int endMonth = end.get(Calendar.MONTH) + 1;
        int year = put(0, startYear, endYear);
        int month = put(1, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12);
        boolean firstMonth = year == startYear && month == startMonth;
        boolean lastMonth = year == endYear && month == endMonth;
        put(2, firstMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? end.get(Calendar.DAY_OF_MONTH) : calendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
        put(3, 0, 23);
        put(4, 0, 59);
        put(5, 0, 59);
    }

    private int put(int field, int min, int max) {
        value[field] = Math.max(min, Math.min(value[field], max));
        first[field] = min;
        WheelView wheel = wheels[field];
        if (wheel != null) {
            List<String> items = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                items.add(v + options.labels[field]);
            }
            wheel.setAdapter(new ArrayWheelAdapter<>(items));
            wheel.setCurrentItem(value[field] - min);
        }
        return value[field];
    }

    private Date getDate() {
        Calendar c = calendar(value[0], value[1] - 1, value[2]);
        c.set(Calendar.HOUR_OF_DAY, value[3]);
        c.set(Calendar.MINUTE, value[4]);
        c.set(Calendar.SECOND, value[5]);
        return c.getTime();
    }

    /** Tells the select listener the date shown, with the picker's layout as the view. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(getDate(), contentView);
        }
    }
}
