/*
 * Builds the photo selection binding by mapping the layout's views into slots and casting each
 * slot into the matching ActivityPhotoSelectBinding field. mapBindings fills the array from the
 * ids in viewIdMap, with slot 0 as the root RelativeLayout. The layout has no variables, so the
 * dirty flag only tracks whether a rebind is pending, and executeBindings just resets it.
 */
package com.jalviza.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalviza.R;

public class ActivityPhotoSelectBindingImpl extends ActivityPhotoSelectBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
  /**
   * Slot numbers for mapBindings. Slot 0 is the root, so the fourteen views take 1 to 14, and the
   * array size passed below is 15.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.iv_close, 1);
    viewIdMap.put(R.id.rl_down, 2);
    viewIdMap.put(R.id.tv_title, 3);
    viewIdMap.put(R.id.iv_down, 4);
    viewIdMap.put(R.id.rl_content, 5);
    viewIdMap.put(R.id.rv_photo, 6);
    viewIdMap.put(R.id.rv_dir, 7);
    viewIdMap.put(R.id.pb_pro, 8);
    viewIdMap.put(R.id.rl_bottom, 9);
    viewIdMap.put(R.id.tv_preview, 10);
    viewIdMap.put(R.id.ll_raw, 11);
    viewIdMap.put(R.id.iv_check, 12);
    viewIdMap.put(R.id.ll_finish, 13);
    viewIdMap.put(R.id.tv_check_num, 14);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;

  public ActivityPhotoSelectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, includedLayouts, viewIdMap));
  }
  private ActivityPhotoSelectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each slot is cast to the type of the superclass parameter it fills. For example,
    // bindings[12] becomes ivCheck because R.id.iv_check maps to 12. If the order is wrong, a
    // mismatch shows up as a ClassCastException, or, for views of the same type, as the wrong view
    // in a field.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[12]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.ProgressBar) bindings[8]
        , (android.widget.RelativeLayout) bindings[9]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.RelativeLayout) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[7]
        , (androidx.recyclerview.widget.RecyclerView) bindings[6]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[3]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    // Clears the root's tag after mapBindings has used it, then setRootTag ties the root view to
    // this binding.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          // Only bit 0x1 exists, since no variables are bound. invalidateAll sets it, and
          // requestRebind schedules executeBindings, which clears it.
          mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reports pending work from invalidateAll until executeBindings resets the flags to 0; the
    // lock keeps that read consistent with the write in executeBindings.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Reports every variable id as accepted without storing anything, since the layout declares no
    // variables.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
