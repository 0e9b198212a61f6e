/*
 * Abstract data-binding base for the library edit form. It holds nine views as public final fields
 * supplied by the subclass: five text inputs, two check boxes, a coordinate label and the form's
 * inner layout. It also holds a bindable Library, which setLibrary assigns.
 */
package com.zalberio.aflibrary.bindings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zalberio.aflibrary.models.Library;

public abstract class LibraryFormBindingBase extends ViewDataBinding {

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final CheckBox etIsMemberType;

  @NonNull
  public final CheckBox etIsPrivate;

  /**
   * A plain TextView rather than an input; the subclass only writes formatted coordinates into it
   * and never reads it back.
   */
  @NonNull
  public final TextView etLatPosition;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etPostCode;

  @NonNull
  public final LinearLayout libraryFormLayout;

  @Bindable
  protected Library mLibrary;

  protected LibraryFormBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etAddress, EditText etEmail, CheckBox etIsMemberType, CheckBox etIsPrivate,
      TextView etLatPosition, EditText etName, EditText etPhone, EditText etPostCode,
      LinearLayout libraryFormLayout) {
    // The subclass passes 0 here, so no observable fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.etAddress = etAddress;
    this.etEmail = etEmail;
    this.etIsMemberType = etIsMemberType;
    this.etIsPrivate = etIsPrivate;
    this.etLatPosition = etLatPosition;
    this.etName = etName;
    this.etPhone = etPhone;
    this.etPostCode = etPostCode;
    this.libraryFormLayout = libraryFormLayout;
  }

  public abstract void setLibrary(@Nullable Library library);
}
