package com.zalberio.aflibrary.book.remote;

import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.models.DataWrapper;

import com.google.gson.reflect.TypeToken;

/**
 * Type token for the cover upload response
 */
public final class CoverResponseType extends TypeToken<DataResponse<DataWrapper>> {
    /**
     * Created only so getType() yields DataResponse<DataWrapper> for the parser.
     */
    CoverResponseType() {
  }}
