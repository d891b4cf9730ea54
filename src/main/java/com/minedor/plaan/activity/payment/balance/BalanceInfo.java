/*
 * Holds the two balance figures Gson fills from the balance response; both are exposed, which
 * matters because the loader's Gson reads only exposed fields.
 */
package com.minedor.plaan.activity.payment.balance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BalanceInfo implements Serializable {
    @SerializedName("totalBalance")
    @Expose
    private int totalBalance;

    @SerializedName("realBalance")
    @Expose
    private int realBalance;

    public int getTotalBalance() {
        return totalBalance;
    }

    public int getRealBalance() {
        return realBalance;
    }
}
