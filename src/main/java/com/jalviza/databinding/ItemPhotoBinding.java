/*
 * Declares the views of one photo item (a check icon, the thumbnail, an ivNotClick icon and two
 * labels) and a bindable Photo that drives the thumbnail. ItemPhotoBindingImpl fills the views and
 * implements setPhoto to store the Photo and schedule a rebind.
 */
package com.jalviza.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.jalviza.model.Photo;

public abstract class ItemPhotoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCheck;
  @NonNull
  public final ImageView thumbnail;
  @NonNull
  public final ImageView ivNotClick;
  @NonNull
  public final TextView tvHintGif;
  @NonNull
  public final TextView tvTime;
  /**
   * Read by ItemPhotoBindingImpl.executeBindings. Set it only through setPhoto, so that the change
   * is flagged and rebound.
   */
  @Bindable
  protected Photo photo;

  protected ItemPhotoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCheck, ImageView thumbnail, ImageView ivNotClick, TextView tvHintGif,
      TextView tvTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCheck = ivCheck;
    this.thumbnail = thumbnail;
    this.ivNotClick = ivNotClick;
    this.tvHintGif = tvHintGif;
    this.tvTime = tvTime;
  }

  public abstract void setPhoto(@Nullable Photo photo);
}
