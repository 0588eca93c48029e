/*
 * Holds final typed references to the fourteen views of the photo selection layout. Among them are
 * two RecyclerViews (rvPhoto, rvDir), a ProgressBar, three RelativeLayout containers and the
 * check, preview and finish controls. ActivityPhotoSelectBindingImpl finds the views in the
 * inflated layout and passes them to the constructor, after which the fields never change. No data
 * variables are declared, so callers drive the views directly.
 */
package com.jalviza.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityPhotoSelectBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCheck;
  @NonNull
  public final ImageView ivClose;
  @NonNull
  public final ImageView ivDown;
  @NonNull
  public final LinearLayout llFinish;
  @NonNull
  public final LinearLayout llRaw;
  @NonNull
  public final ProgressBar pbPro;
  @NonNull
  public final RelativeLayout rlBottom;
  @NonNull
  public final RelativeLayout rlContent;
  @NonNull
  public final RelativeLayout rlDown;
  @NonNull
  public final RecyclerView rvDir;
  @NonNull
  public final RecyclerView rvPhoto;
  @NonNull
  public final TextView tvCheckNum;
  @NonNull
  public final TextView tvPreview;
  @NonNull
  public final TextView tvTitle;

  /**
   * View parameters come in alphabetical field order, and the subclass must keep that order. Three
   * RelativeLayouts, two RecyclerViews and three TextViews share types, so swapping two of them
   * would still compile.
   */
  protected ActivityPhotoSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCheck, ImageView ivClose, ImageView ivDown, LinearLayout llFinish,
      LinearLayout llRaw, ProgressBar pbPro, RelativeLayout rlBottom, RelativeLayout rlContent,
      RelativeLayout rlDown, RecyclerView rvDir, RecyclerView rvPhoto, TextView tvCheckNum,
      TextView tvPreview, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCheck = ivCheck;
    this.ivClose = ivClose;
    this.ivDown = ivDown;
    this.llFinish = llFinish;
    this.llRaw = llRaw;
    this.pbPro = pbPro;
    this.rlBottom = rlBottom;
    this.rlContent = rlContent;
    this.rlDown = rlDown;
    this.rvDir = rvDir;
    this.rvPhoto = rvPhoto;
    this.tvCheckNum = tvCheckNum;
    this.tvPreview = tvPreview;
    this.tvTitle = tvTitle;
  }
}
