/*
 * EditText that records the id of the last text context menu action and resets it to 0 on each
 * touch-down. It also clamps selection indices to at least 0 and logs exceptions from base touch
 * handling instead of letting them propagate.
 */
package com.solvano.heyfive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ActionEditText extends AppCompatEditText {
    /**
     * Set by onTextContextMenuItem and cleared on touch-down, so a non-zero value means a menu
     * action ran since the last touch.
     */
    int menuItemId;

    public ActionEditText(Context context) {
        super(context);
    }

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(int i) {
        menuItemId = i;
    }

    @Override
    public int getSelectionEnd() {
        int selEnd = super.getSelectionEnd();
        // The base call returns -1 when there is no selection, and callers get 0 instead.
        return selEnd < 0 ? 0 : selEnd;
    }

    @Override
    public int getSelectionStart() {
        int selStart = super.getSelectionStart();
        return selStart < 0 ? 0 : selStart;
    }

    /**
     * The id is stored before super runs, so listeners fired during the action, such as text
     * watchers on paste, already see it.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        menuItemId = id;
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            menuItemId = 0;
        }

        try {
            return super.onTouchEvent(e);
        } catch (Exception exc) {
            // Exceptions from the base touch handling are logged, and the event is then reported
            // as consumed.
            exc.printStackTrace();
        }

        return true;
    }
}
