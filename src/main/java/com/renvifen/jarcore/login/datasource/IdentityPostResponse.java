/*
 * Defines an identity as a typed identifier, either a Facebook user id, an email address or a
 * phone number, with value equality so identities can act as set or map keys.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentityPostResponse {

    public enum IdentityType {
        @SerializedName("FacebookUserId")
        FacebookUserId,
        @SerializedName("EmailAddress")
        EmailAddress,
        @SerializedName("PhoneNumber")
        PhoneNumber
    }

    public static class Identity {
        @Expose
        private IdentityType type;
        @Expose
        private String identifier;

        public Identity() {

        }

        public Identity(IdentityType type, String identifier) {
            this.type = type;
            this.identifier = identifier;
        }

        /**
         * Returns the identifier only for EmailAddress identities, and null for any other type or
         * a null type.
         */
        public String getEmail() {
            if (type == IdentityType.EmailAddress) {
                return identifier;
            } else {
                return null;
            }
        }

        @Override
        public boolean equals(Object o) {
            // Compares identifier and type; a null identifier or type on the compared object
            // throws NullPointerException instead of returning false.
            return o instanceof Identity && ((Identity) o).identifier.equals(this.identifier) && ((Identity) o).type.equals(this.type);
        }

        @Override
        public int hashCode() {
            String string = identifier + type.toString();
            return string.hashCode();
        }

    }


}
