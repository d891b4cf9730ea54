/*
 * Gson model of one purchasable voucher. When the data sources parse it with
 * excludeFieldsWithoutExposeAnnotation, only the @Expose fields are filled. The accepted payment
 * options are packed as bits in one int and read through the is...Payable tests.
 */
package com.minedor.plaan.activity.voucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.activity.movieinfo.ImageInfo;

import java.io.Serializable;

public class Voucher implements Serializable {

    @SerializedName("Id")
    @Expose
    private int id;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Price")
    @Expose
    private int price;

    @SerializedName("TotalDays")
    @Expose
    private int totalDays;

    @SerializedName("image")
    @Expose
    private ImageInfo image;

    @SerializedName("buyable")
    @Expose
    private boolean buyable;

    // Bit flags of the accepted payment methods
    @SerializedName("paymentMethod")
    @Expose
    private int paymentMethod;



    public int getId() {
        return id;
    }


    public String getName() {
        return name;
    }
    public int getPrice() {
        return price;
    }

    public int getTotalDays() {
        return totalDays;
    }
    public ImageInfo getImage() {
        return image;
    }





    public String getDescription() {
        return description;
    }

    private int getPaymentMethod() {
        return paymentMethod;
    }
    /**
     * Each test checks one bit of paymentMethod: 1 wallet, 2 shetab, 4 mt, 8 credit, 64 renewable.
     * For paymentMethod 13 (8+4+1), the wallet, mt and credit tests are true and shetab is false.
     */
    public boolean isWalletPayable() {
        return (getPaymentMethod() & 1) != 0;
    }

    public boolean isShetabPayable() {
        return (getPaymentMethod() & 2) != 0;
    }

    public boolean isMtPayable() {
        return (getPaymentMethod() & 4) != 0;
    }

    public boolean isCreditPayable() {
        return (getPaymentMethod() & 8) != 0;
    }

    public boolean isRenewable() {
        return (getPaymentMethod() & 64) != 0;
    }


}
