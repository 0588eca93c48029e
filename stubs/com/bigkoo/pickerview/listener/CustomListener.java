// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.CustomListener: binds the app's
// own picker layout once the picker has inflated it.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
