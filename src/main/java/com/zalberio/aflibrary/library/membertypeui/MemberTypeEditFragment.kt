/*
 * Creates or edits a library member type through a form. onCreate resolves the library, preferring
 * the session's library over the argument, and takes any member type passed in. If that type has
 * an id, fetchMemberType reloads it from the server and populateForm fills the fields. The save
 * menu action builds a LibraryMemberType from the form with collectFormInput, creates it when it
 * has no id or updates it otherwise, and saveCallback returns the saved type to the caller as a
 * RESULT_OK extra.
 */
package com.zalberio.aflibrary.library.membertypeui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.extensions.EditableExtensionsKt.integerToEditable
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNull
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.EditableExtensionsKt.stringToEditable
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType
import com.zalberio.aflibrary.library.membertype.models.RecurrentFrequency
import com.zalberio.aflibrary.library.members.MemberTypeApi
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.session.LibrarySession

class MemberTypeEditFragment : Fragment() {
    private var library: Library? = null
    /**
     * Shared state: filled from the arguments, replaced by the server copy after a fetch, and
     * written by collectFormInput before each save.
     */
    private var memberType: LibraryMemberType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val args: Bundle = LibraryArgs.companion.getLibraryArguments(this)
        library = args.getSerializable(Library::class.java.name) as? Library

        // A library from the current session takes precedence over the argument
        val sessionLibrary: Library? = LibrarySession.Companion.getLibrary()
        if (sessionLibrary != null) {
            library = sessionLibrary
        }
        memberType = args.getSerializable(LibraryMemberType::class.java.name) as? LibraryMemberType
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_member_type_edit, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member_type_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recurrentFrequencySpinner = requireView().findViewById<Spinner>(R.id.recurrentFrequencySpinner)
        // Spinner positions follow RecurrentFrequency.values(), which is declaration order, so
        // each value's ordinal equals its spinner position; populateForm relies on this when it
        // restores a selection.
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, RecurrentFrequency.values())
        recurrentFrequencySpinner.setAdapter(adapter)
        val memberTypeId = memberType
        // Only a type with an id is fetched, and the form stays empty until that fetch returns. A
        // passed type without an id is not copied into the form.
        if (memberTypeId != null)  {
            if (memberTypeId.id != null) fetchMemberType()
        }
    }

    private val saveCallback = object : DataCallback<LibraryMemberType> {
        override fun onDataResponse(data: LibraryMemberType?, message: String?) {
            val intent = Intent()
            // Falls back to the type built from the form when the server returns no data, so the
            // caller still receives the entered values.
            intent.putExtra(LibraryMemberType::class.java.name, data ?: memberType)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }

        override fun onError(error: ErrorResponse?) {
            this@MemberTypeEditFragment.showErrors(error)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            val memberType = collectFormInput()
            // A null id means the type has not been saved yet, so it is created; any id routes the
            // save to update instead.
            if (memberType.id == null) {
                MemberTypeApi(context).createMemberType(memberType, saveCallback)
            } else {
                MemberTypeApi(context).updateMemberType(memberType, saveCallback)
            }
        }

        // The save action is not reported as consumed; every item returns the super call's result.
        return super.onOptionsItemSelected(item)
    }

    private fun collectFormInput(): LibraryMemberType {
        // On the first save of a new type this creates an empty object. The same object is then
        // filled here and reused by saveCallback's fallback.
        runIfNull(memberType) { memberType = LibraryMemberType() }
        val memberType = this.memberType
        if (memberType != null) {
            memberType.name = requireView().findViewById<EditText>(R.id.nameEditText).text.toString()
            memberType.description = requireView().findViewById<EditText>(R.id.descriptionEditText).text.toString()
            memberType.min_age = requireView().findViewById<EditText>(R.id.minAgeEditText).text.toString().toIntOrNull()
            memberType.max_age = requireView().findViewById<EditText>(R.id.maxAgeEditText).text.toString().toIntOrNull()
            memberType.admission_fee = requireView().findViewById<EditText>(R.id.admissionFeeEditText).text.toString().toDoubleOrNull()
            memberType.refundable_security_fee = requireView().findViewById<EditText>(R.id.refundableSecurityFeeEditText).text.toString().toDoubleOrNull()
            memberType.recurrent_fee = requireView().findViewById<EditText>(R.id.recurrentFeeEditText).text.toString().toDoubleOrNull()
            // The cast assumes the spinner has a selected RecurrentFrequency, which the adapter
            // set in onViewCreated provides.
            val frequency = requireView().findViewById<Spinner>(R.id.recurrentFrequencySpinner).selectedItem as RecurrentFrequency
            memberType.recurrent_frequency_month = frequency
            memberType.max_price_to_read_book = requireView().findViewById<EditText>(R.id.maxPriceToReadBookEditText).text.toString().toIntOrNull()
            memberType.max_days_to_read_book = requireView().findViewById<EditText>(R.id.maxDaysToReadBookEditText).text.toString().toIntOrNull()
            // With no library, library_id keeps its existing value, or stays unset on a new type.
            if (library != null) memberType.library_id = library!!.id
        }
        // Returns the field; at this point it is the same object as the local copy filled above.
        return this.memberType!!
    }

    /**
     * Fields whose value is null are left untouched rather than cleared; only name is always
     * written.
     */
    private fun populateForm() {
        if (memberType == null) return
        memberType?.let {
            requireView().findViewById<EditText>(R.id.nameEditText).setText(stringToEditable(it.name))
            if (it.description != null) requireView().findViewById<EditText>(R.id.descriptionEditText).setText(stringToEditable(it.description))
            it.min_age?.let { minAge ->
                requireView().findViewById<EditText>(R.id.minAgeEditText).setText(integerToEditable(minAge))
            }
            it.max_age?.let { maxAge ->
                requireView().findViewById<EditText>(R.id.maxAgeEditText).setText(integerToEditable(maxAge))
            }
            it.admission_fee?.let { admissionFee ->
                requireView().findViewById<EditText>(R.id.admissionFeeEditText).setText(stringToEditable(admissionFee.toString()))
            }
            it.refundable_security_fee?.let { securityFee ->
                requireView().findViewById<EditText>(R.id.refundableSecurityFeeEditText).setText(stringToEditable(securityFee.toString()))
            }
            it.recurrent_fee?.let { recurrentFee ->
                requireView().findViewById<EditText>(R.id.recurrentFeeEditText).setText(stringToEditable(recurrentFee.toString()))
            }
            // Restoring by ordinal works only because spinner positions match the enum's
            // declaration order.
            it.recurrent_frequency_month?.let { frequency ->
                requireView().findViewById<Spinner>(R.id.recurrentFrequencySpinner).setSelection(frequency.ordinal)
            }
            it.max_price_to_read_book?.let { maxPrice ->
                requireView().findViewById<EditText>(R.id.maxPriceToReadBookEditText).setText(integerToEditable(maxPrice))
            }
            it.max_days_to_read_book?.let { maxDays ->
                requireView().findViewById<EditText>(R.id.maxDaysToReadBookEditText).setText(integerToEditable(maxDays))
            }
        }
    }

    /**
     * The reply replaces memberType, so a later save sends the server's copy with its id and goes
     * to update.
     */
    private fun fetchMemberType() {
            MemberTypeApi(activity).getMemberTypeById(library, memberType?.id, object : DataCallback<LibraryMemberType> {
                override fun onDataResponse(data: LibraryMemberType?, message: String?) {
                    memberType = data
                    // The reply can arrive after the view is gone. memberType is updated either
                    // way, but the form is filled only while a view exists.
                    if (view != null) populateForm()
                }

                override fun onError(error: ErrorResponse?) {
                    this@MemberTypeEditFragment.showErrors(error)
                }
            })

    }
}
