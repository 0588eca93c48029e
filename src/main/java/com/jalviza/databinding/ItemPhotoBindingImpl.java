/*
 * Binds a Photo to one item layout. setPhoto or setVariable stores the Photo and sets a dirty bit,
 * requestRebind schedules executeBindings, and that pass loads the photo's file into the thumbnail
 * through ImageBindings.loadImage. Bit 0x1 marks a changed photo and 0x2 a full invalidation.
 * executeBindings takes and clears the flags under the object's lock before it reads the photo, so
 * a change made during the pass sets fresh bits for the next pass.
 */
package com.jalviza.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalviza.BindingIds;
import com.jalviza.R;
import com.jalviza.model.Photo;
import com.jalviza.util.ImageBindings;

import java.io.File;

public class ItemPhotoBindingImpl extends ItemPhotoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.iv_check, 2);
    viewIdMap.put(R.id.tv_time, 3);
    viewIdMap.put(R.id.tv_hint_gif, 4);
    viewIdMap.put(R.id.iv_not_click, 5);
  }
  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public ItemPhotoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIdMap));
  }
  /**
   * thumbnail sits in slot 1 although viewIdMap has no entry for it; like the root, its tag is
   * cleared below.
   */
  private ItemPhotoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        );
    this.thumbnail.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          mDirtyFlags = 0x2L;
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
    // Only the fileModel id is handled, and any other id returns false. The cast throws
    // ClassCastException if an object that is not a Photo is passed.
    if (BindingIds.fileModel == variableId) {
      setPhoto((Photo) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPhoto(@Nullable Photo photo) {
    this.photo = photo;
    synchronized(this) {
      // OR keeps any pending 0x2 invalidation bit instead of overwriting it.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BindingIds.fileModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Photo fileModel = photo;
    File fileFile = null;

    // Either bit (mask 0x3) triggers a reload. For example, after setPhoto the flags are 0x1, 0x1
    // & 0x3 is nonzero, so the file is read and loaded. With a null photo, fileFile stays null and
    // loadImage leaves the thumbnail as it was.
    if ((dirtyFlags & 0x3L) != 0 && fileModel != null) {
      fileFile = fileModel.getFile();
    }
    if ((dirtyFlags & 0x3L) != 0) {
      ImageBindings.loadImage(this.thumbnail, fileFile);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
