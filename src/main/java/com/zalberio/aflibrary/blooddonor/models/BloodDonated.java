/*
 * Serializable record of one blood donation. toString returns donated_at unchanged, so it returns
 * null when donated_at is unset.
 */
package com.zalberio.aflibrary.blooddonor.models;

import java.io.Serializable;

public class BloodDonated implements Serializable {
    public String donated_at;
    public String donated_by;
    public Long id;
    public String remarks;

    @Override
    public String toString() {
        return donated_at;
    }
}
