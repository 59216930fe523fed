/*
 * Holds the details of one payment. Values are filled in by chained setters that return this and
 * read back through getters. Boxed types let every field stay null until it is set. Only the US
 * amount, store SKU, game SKU, error and success flag have setters, so amountLocal,
 * localCurrencyType, specialId, special and paymentId are always null in this class.
 */
package com.cydero.analytics.model;

public class PaymentInfo {

    private Integer     amountUSCents;
    private Integer     amountLocal;
    private String      localCurrencyType;
    private String      specialId;
    private String      special;
    private String      sku;
    private String      gameSku;
    private String      error;
    private Boolean     success;

    private String      paymentId;

    /**
     * The int is boxed, so once this is called getAmountUSCents never returns null.
     */
    public PaymentInfo amountUS(int cents) {
        amountUSCents = cents;
        return this;
    }

    /**
     * The value set here is read back through getSku.
     */
    public PaymentInfo storeSku(String s) {
        sku = s;
        return this;
    }

    public PaymentInfo gameSku(String s) {
        gameSku = s;
        return this;
    }

    public PaymentInfo error(String e) {
        error = e;
        return this;
    }


    /**
     * Until this is called, getSuccess returns null rather than false.
     */
    public PaymentInfo success(boolean b) {
        success = b;
        return this;
    }

    public Integer getAmountUSCents() {
        return amountUSCents;
    }

    public Integer getAmountLocal() {
        return amountLocal;
    }

    public String getLocalCurrencyType() {
        return localCurrencyType;
    }

    public String getSpecialId() {
        return specialId;
    }

    public String getSpecial() {
        return special;
    }

    public String getSku() {
        return sku;
    }

    public String getGameSku() { return gameSku; }

    public String getError() {
        return error;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getPaymentId() { return paymentId; }

    /**
     * paymentId does not appear in this string, although it has a getter.
     */
    @Override
    public String toString() {
        return "PaymentInfo{" +
                "amountUS=" + amountUSCents +
                ", amountLocal=" + amountLocal +
                ", localCurrencyType='" + localCurrencyType + '\'' +
                ", specialId='" + specialId + '\'' +
                ", special='" + special + '\'' +
                ", sku='" + sku + '\'' +
                ", gameSku='" + gameSku + '\'' +
                ", error='" + error + '\'' +
                ", success=" + success +
                '}';
    }
}
