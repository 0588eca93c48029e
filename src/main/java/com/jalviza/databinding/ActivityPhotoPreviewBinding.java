/*
 * Holds final typed references to the views of the photo preview layout: a HackyViewPager, close
 * and check icons, the raw-image toggle row with its icon, the finish row and two labels.
 * ActivityPhotoPreviewBindingImpl finds these views in the inflated layout and passes them to the
 * constructor. After that the fields never change, and this class binds no data.
 */
package com.jalviza.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.solvano.base.widget.HackyViewPager;

public abstract class ActivityPhotoPreviewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCheck;
  @NonNull
  public final ImageView ivClose;
  @NonNull
  public final ImageView ivRawCheck;
  @NonNull
  public final LinearLayout llFinish;
  @NonNull
  public final LinearLayout llRaw;
  @NonNull
  public final TextView tvCheckNum;
  @NonNull
  public final TextView tvIndex;
  @NonNull
  public final HackyViewPager vpPreview;

  protected ActivityPhotoPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCheck, ImageView ivClose, ImageView ivRawCheck, LinearLayout llFinish,
      LinearLayout llRaw, TextView tvCheckNum, TextView tvIndex, HackyViewPager vpPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCheck = ivCheck;
    this.ivClose = ivClose;
    this.ivRawCheck = ivRawCheck;
    this.llFinish = llFinish;
    this.llRaw = llRaw;
    this.tvCheckNum = tvCheckNum;
    this.tvIndex = tvIndex;
    this.vpPreview = vpPreview;
  }
}
