/*
 * Declares no fields or methods, so every instance carries no data.
 */
package com.zalberio.aflibrary.library.models;

public final class AccessCodeSearchParams {
}
