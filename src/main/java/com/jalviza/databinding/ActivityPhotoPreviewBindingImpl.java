/*
 * Finds the preview layout's views once, at construction, and hands them to
 * ActivityPhotoPreviewBinding. mapBindings walks the root view and fills an array by the slot
 * numbers in viewIdMap, with slot 0 as the root. The private constructor then casts each slot into
 * its field. No variables are bound, so the dirty-flag methods only set and clear one pending bit,
 * and executeBindings does no view work.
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

public class ActivityPhotoPreviewBindingImpl extends ActivityPhotoPreviewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
  /**
   * Maps each view id to its slot in the array that mapBindings builds. Slot 0 is the root, so the
   * eight views take slots 1 to 8.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.vp_preview, 1);
    viewIdMap.put(R.id.iv_close, 2);
    viewIdMap.put(R.id.tv_index, 3);
    viewIdMap.put(R.id.iv_check, 4);
    viewIdMap.put(R.id.ll_raw, 5);
    viewIdMap.put(R.id.iv_raw_check, 6);
    viewIdMap.put(R.id.ll_finish, 7);
    viewIdMap.put(R.id.tv_check_num, 8);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;

  public ActivityPhotoPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 is the array size: the root plus the eight mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includedLayouts, viewIdMap));
  }
  private ActivityPhotoPreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order, not slot order. For example, ivCheck comes
    // first but is read from slot 4, because R.id.iv_check was put as 4; a wrong slot gives a
    // ClassCastException or the wrong view in a field.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[3]
        , (com.solvano.base.widget.HackyViewPager) bindings[1]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    // Clears the root's tag after mapBindings has read it; setRootTag then links the root view
    // back to this binding.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Marks the binding dirty so that a first executeBindings pass is scheduled.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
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
