/*
 * Registration reply read from MessagePack; it adds the device token and identification source at
 * indexes 2 and 3 after BaseResult's fields.
 */
package com.cydero.analytics.model;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class RegistrationResult extends BaseResult {

    @Index(2)
    private String token;

    @Index(3)
    private String identificationSource;

    /**
     * Every new instance starts out marked successful.
     */
    public RegistrationResult() {
        setSuccess(true);
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "RegistrationResult{" +
                "token='" + token + '\'' +
                ", identificationSource='" + identificationSource + '\'' +
                '}';
    }
}
