/*
 * Holds one voucher owned by the user as Gson reads it from the server: creation and expiration
 * times as longs, the Voucher itself and a key string. Only the voucher and the expiration time
 * have getters.
 */
package com.minedor.plaan.activity.voucher.uservoucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.activity.voucher.Voucher;

import java.io.Serializable;

public class UserVoucher implements Serializable {

    @SerializedName("CreationDate")
    @Expose
    private long creationDate;

    @SerializedName("ExpirationDate")
    @Expose
    private long expirationDate;

    @SerializedName("voucher")
    @Expose
    private Voucher voucher;

    @SerializedName("key")
    @Expose
    private String key;

    public Voucher getVoucher() {
        return voucher;
    }

    public long getExpirationDate() {
        return expirationDate;
    }
}
