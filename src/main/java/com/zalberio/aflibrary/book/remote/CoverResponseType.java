package com.zalberio.aflibrary.book.remote;

import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.models.DataWrapper;

import d.c.c.x.a;

/**
 * Type token for the cover upload response
 */
public final class CoverResponseType extends a<DataResponse<DataWrapper>> {
    /**
     * Created only so getType() yields DataResponse<DataWrapper> for the parser.
     */
    CoverResponseType() {
  }}
