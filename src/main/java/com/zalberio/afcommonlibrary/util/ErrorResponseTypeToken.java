package com.zalberio.afcommonlibrary.util;

import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;

// Carries the ErrorResponse type for Gson parsing.
public final class ErrorResponseTypeToken extends TypeToken<ErrorResponse> {

    ErrorResponseTypeToken() {

    }


}
