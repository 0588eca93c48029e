/*
 * Resolves the three data-binding layouts of this module to their generated binding classes. A
 * layout resource id is first turned into a local index, and the view's tag then has to equal the
 * expected tag string exactly before the binding is built. getLayoutId does the reverse lookup
 * from tag to layout resource id. The base adapters library mapper is reported as a dependency so
 * its bindings resolve as well, and binding variable ids are turned back into names through a
 * small table.
 */
package com.jalviza;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalviza.databinding.ActivityPhotoPreviewBindingImpl;
import com.jalviza.databinding.ActivityPhotoSelectBindingImpl;
import com.jalviza.databinding.ItemPhotoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  // maps each layout resource to its local index (1..3) used in getDataBinder
  private static final SparseIntArray layoutIndices = new SparseIntArray(3);

  static {
    layoutIndices.put(R.layout.activity_photo_preview, 1);
    layoutIndices.put(R.layout.activity_photo_select, 2);
    layoutIndices.put(R.layout.item_photo, 3);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for a layout that was never put, so the > 0 test sends layouts
    // from outside this module straight to the null return.
    int localizedLayoutId = layoutIndices.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only an exact match builds the binding; a view of a known layout carrying any other
          // tag value ends in the IllegalArgumentException below rather than a null result.
          if ("layout/activity_photo_preview_0".equals(tag)) {
            return new ActivityPhotoPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_photo_preview is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_photo_select_0".equals(tag)) {
            return new ActivityPhotoSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_photo_select is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/item_photo_0".equals(tag)) {
            return new ItemPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_photo is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndices.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag maps to 0, the same value returned for a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Unknown ids give null; id 0 gives "_all" and id 1 gives "fileModel", the name behind
    // BindingIds.fileModel.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "fileModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_photo_preview_0", com.jalviza.R.layout.activity_photo_preview);
      sKeys.put("layout/activity_photo_select_0", com.jalviza.R.layout.activity_photo_select);
      sKeys.put("layout/item_photo_0", com.jalviza.R.layout.item_photo);
    }
  }
}
