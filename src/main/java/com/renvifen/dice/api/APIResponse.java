/*
 * Generic response wrapper holding a success flag, an APIError and a typed payload, with helpers
 * that render the payload as an org.json object or as text.
 */
package com.renvifen.dice.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse<T> {
        boolean isSuccess;
        APIError error;
        T data;

        /**
         * Serializes data with Gson using upper camel case names, so a field bonusRollCount
         * becomes "BonusRollCount", then reparses the string as a JSONObject. A payload that does
         * not serialize to a JSON object, including null data passed as "null", makes the
         * constructor throw JSONException.
         */
        public JSONObject getJSONData() throws JSONException {
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                String jsonString = "null";
                if(data != null) {
                        jsonString = gson.toJson(data);
                }
                return new JSONObject(jsonString);
        }

        public String toString() {
                String s = "null";
                if(data != null) {
                        s = data.toString();
                }
                return "Response: IsSuccess: " + isSuccess +"Error: " + error + "Data: " + s;
        }

        public T getData() {
                return data;
        }
}
