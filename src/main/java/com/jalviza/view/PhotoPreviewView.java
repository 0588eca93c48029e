/*
 * Callbacks the preview presenter makes on its screen: paging, load failure, finishing, selection
 * count and limit, title with check state, and messages.
 */
package com.jalviza.view;

/**
 * What PhotoPreviewPresenter asks of the preview screen.
 */
public interface PhotoPreviewView {

    /** The photos are in the pager; size is the number selected. */
    void showPage(int size);

    void onLoadError();

    void finishWithResult(boolean isFinish);

    void onSelectionChanged(boolean isMax, boolean isChecked, int num);

    void setTitleAndCheck(boolean isChecked, String title);

    /** Shows message, or resId when message is empty. */
    void showMessage(String message, int resId);
}
