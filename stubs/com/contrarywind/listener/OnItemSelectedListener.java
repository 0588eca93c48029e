// Stand-in for contrarywind's com.contrarywind.listener.OnItemSelectedListener (WheelView library):
// told which item a wheel settled on after the user moved it.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
