package com.example.taxipro;

import java.util.Collections;
import java.util.HashMap;

/**
 * Sends the phone number as the single "phone" parameter.
 */
public final class CheckPhoneRequest extends w0.i_2 {

    public final int mode;
    public final String targetPhone;

    public CheckPhoneRequest(int mode, String phone,
                             v0.m_2 listener,
                             v0.n_2 errorListener) {
        super(1,
                "https://203.0.113.10/taxi_api/check_phone.php",
                listener,
                errorListener);
        this.mode = mode;
        this.targetPhone = phone;
    }

    @Override
    public final java.util.Map j() {
        // Both branches produce the same one entry. Mode 0 returns an immutable map, and any other
        // mode returns a mutable one.
        switch (this.mode) {
            case 0:
                return Collections.singletonMap("phone", this.targetPhone);
            default:
                HashMap hashMap = new HashMap();
                hashMap.put("phone", this.targetPhone);
                return hashMap;
        }
    }
}
