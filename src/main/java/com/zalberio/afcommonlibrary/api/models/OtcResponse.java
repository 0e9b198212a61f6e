/*
 * Holds the number of seconds after which the code expires and the time the SMS was sent. Both are
 * object types, so each stays null until its setter is called.
 */
package com.zalberio.afcommonlibrary.api.models;

import java.io.Serializable;
import java.util.Date;

public final class OtcResponse implements Serializable {

    private Integer otc_expired_after_in_seconds;
    private Date sms_sent_at;

    public final Integer getOtc_expired_after_in_seconds() {
        return otc_expired_after_in_seconds;
    }

    public final Date getSms_sent_at() {
        return sms_sent_at;
    }

    public final void setOtc_expired_after_in_seconds(final Integer otc_expired_after_in_seconds) {
        this.otc_expired_after_in_seconds = otc_expired_after_in_seconds;
    }

    public final void setSms_sent_at(final Date sms_sent_at) {
        this.sms_sent_at = sms_sent_at;

    }
}
