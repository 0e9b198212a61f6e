/*
 * Turns an ez-vcard VCard into an Android contacts insert screen. Name, company and job title go
 * in as plain intent extras. Each phone number and email becomes one ContentValues row in the
 * Insert.DATA list, and its vCard type labels are mapped to a contacts type by phoneType or
 * emailType.
 */
@file:JvmName("VCardExporter")

package com.zalberio.aflibrary.views.helpers

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import ezvcard.VCard

/**
 * The context must be an Activity, because the screen is started with startActivityForResult and
 * request code 1. Company and job title each use a single extra key, so when there are several
 * values the last one stays.
 */
fun VCard.insertContact(context: Context?) {
    val intent = Intent(Intent.ACTION_INSERT)
    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE)
    if (formattedName != null) intent.putExtra(ContactsContract.Intents.Insert.NAME, formattedName.value)
    if (organization != null) for (companyName in organization
        .values) intent.putExtra(ContactsContract.Intents.Insert.COMPANY, companyName)
    for (address in addresses) {
    }
    for (jobTitle in titles) intent.putExtra(
        ContactsContract.Intents.Insert.JOB_TITLE,
        jobTitle.value
    )
    val data = ArrayList<ContentValues>()
    for (tel in telephoneNumbers) {
        val phone = ContentValues()
        phone.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        )
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, tel.text)
        // When a number has no type labels, no TYPE is put, and the row carries only the mimetype
        // and the number.
        if (tel.types.isNotEmpty()) phone.put(
            ContactsContract.CommonDataKinds.Phone.TYPE,
            phoneType(tel.types.map { it.value })
        )
        data.add(phone)
    }
    for (email in emails) {
        val e = ContentValues()
        e.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
        e.put(ContactsContract.CommonDataKinds.Email.DATA, email.value)
        if (email.types.isNotEmpty()) e.put(
            ContactsContract.CommonDataKinds.Email.TYPE,
            emailType(email.types.map { it.value })
        )
        data.add(e)
    }
    intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data)
    (context as Activity).startActivityForResult(intent, 1)
}

/**
 * The first label that matches decides, taken in list order and ignoring case; for example, voice,
 * work gives TYPE_WORK, and a list with no known label gives TYPE_OTHER.
 */
private fun phoneType(values: List<String>): Int =
    values.firstNotNullOfOrNull {
        when (it.lowercase()) {
            "cell" -> ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
            "home" -> ContactsContract.CommonDataKinds.Phone.TYPE_HOME
            "work" -> ContactsContract.CommonDataKinds.Phone.TYPE_WORK
            "fax" -> ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX
            "pager" -> ContactsContract.CommonDataKinds.Phone.TYPE_PAGER
            "car" -> ContactsContract.CommonDataKinds.Phone.TYPE_CAR
            "isdn" -> ContactsContract.CommonDataKinds.Phone.TYPE_ISDN
            else -> null
        }
    } ?: ContactsContract.CommonDataKinds.Phone.TYPE_OTHER

/**
 * Same rule as phoneType, with only home and work known; for example, pref, home gives TYPE_HOME.
 */
private fun emailType(values: List<String>): Int =
    values.firstNotNullOfOrNull {
        when (it.lowercase()) {
            "home" -> ContactsContract.CommonDataKinds.Email.TYPE_HOME
            "work" -> ContactsContract.CommonDataKinds.Email.TYPE_WORK
            else -> null
        }
    } ?: ContactsContract.CommonDataKinds.Email.TYPE_OTHER
