/*
 * Lists the kinds of text-field content: plain text, HTML text or none.
 */
package com.zalberio.afcommonlibrary.models;

public enum UITextFieldContentType {
    PlainText,
    HtmlText,
    Null
}
