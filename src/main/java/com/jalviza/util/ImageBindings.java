/*
 * Loads a file into an ImageView with ImageLoader's circular file loader. It is registered as the
 * "file" binding adapter and is also called directly by ItemPhotoBindingImpl; a null file leaves
 * the view untouched.
 */
package com.jalviza.util;

import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.solvano.base.util.ImageLoader;

import java.io.File;

public class ImageBindings {


  @BindingAdapter("file")
  public static void loadImage(ImageView imageView, File file) {
    if (file != null) {
      ImageLoader.loadFileCircle(imageView.getContext(), file, imageView);
    }
  }
}
