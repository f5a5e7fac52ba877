/*
 * Resolves data-binding objects for this module's layouts. getDataBinder turns a layout resource
 * id into a local constant, checks the root view's tag, and builds ActivityEditLanguageBindingImpl
 * for the one known layout. getLayoutId and convertBrIdToString answer reverse lookups from the
 * two nested tables. collectDependencies gives the framework the base-adapters mapper so that
 * library's layouts resolve too.
 */
package com.torrino.pagaar;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torrino.pagaar.databinding.ActivityEditLanguageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYEDITLANGUAGE = 1;

  /**
   * Keys are R.layout ids and values are the local constants, which start at 1 because
   * SparseIntArray.get returns 0 for a missing key, so 0 means unknown.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.torrino.pagaar.R.layout.activity_edit_language, LAYOUT_ACTIVITYEDITLANGUAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYEDITLANGUAGE: {
          // The tag must name variant 0 of this layout exactly; any other string throws instead of
          // building a binding for a mismatched view.
          if ("layout/activity_edit_language_0".equals(tag)) {
            return new ActivityEditLanguageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_language is invalid. Received: " + tag);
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
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout has a multi-root case, so a known layout passes the tag check and still returns
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // This is the reverse of the tag check above: the tag string maps back to its layout id, with
    // 0 for an unknown or null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is present, giving "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_edit_language_0", com.torrino.pagaar.R.layout.activity_edit_language);
    }
  }
}
