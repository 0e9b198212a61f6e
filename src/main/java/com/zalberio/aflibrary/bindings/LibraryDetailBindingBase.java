/*
 * Abstract data-binding base for the library detail screen. It holds the six child views as public
 * final fields, which the concrete subclass's constructor passes in. It also holds a bindable
 * Library, which the subclass assigns in setLibrary and reads when it binds.
 */
package com.zalberio.aflibrary.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zalberio.aflibrary.models.Library;

public abstract class LibraryDetailBindingBase extends ViewDataBinding {

  @NonNull
  public final ImageView imgHeaderLogo;

  @NonNull
  public final Button libraryDetailActionButton;

  @NonNull
  public final TextView libraryDetailAddress;

  @NonNull
  public final TextView libraryDetailName;

  @NonNull
  public final ImageView libraryDetailThumbnail;

  @NonNull
  public final TextView libraryDetailSummary;

  /**
   * Read by the subclass's executeBindings and by its edit listeners; the subclass assigns it in
   * setLibrary.
   */
  @Bindable
  protected Library mLibrary;

  protected LibraryDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgHeaderLogo, Button libraryDetailActionButton, TextView libraryDetailAddress,
      TextView libraryDetailName, ImageView libraryDetailThumbnail,
      TextView libraryDetailSummary) {
    // _localFieldCount tells ViewDataBinding how many observable fields to track; the subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.imgHeaderLogo = imgHeaderLogo;
    this.libraryDetailActionButton = libraryDetailActionButton;
    this.libraryDetailAddress = libraryDetailAddress;
    this.libraryDetailName = libraryDetailName;
    this.libraryDetailThumbnail = libraryDetailThumbnail;
    this.libraryDetailSummary = libraryDetailSummary;
  }

  public abstract void setLibrary(@Nullable Library library);
}
