/*
 * An empty class with no fields or methods beyond the implicit constructor.
 */
package com.zalberio.aflibrary.library.insides.models;

public class LibraryInsidePlaceholder {
}
