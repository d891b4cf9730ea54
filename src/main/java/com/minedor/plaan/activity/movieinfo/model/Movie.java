/*
 * Holds one catalog title as parsed by Gson from server JSON, with each field bound to a JSON key
 * by @SerializedName. The loaders in this code parse with excludeFieldsWithoutExposeAnnotation, so
 * a field lacking @Expose would stay at its default. Apart from the id, the in-my-list flag and
 * the ads list, values are read-only after parsing. Derived checks turn the type string, the
 * payment-method bit mask and the URL lists into booleans, and buildPriceText formats the two
 * price fields for display, dividing each by 10.
 */
package com.minedor.plaan.activity.movieinfo.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.movieinfo.ImageInfo;
import com.minedor.plaan.components.VideoClip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Movie implements Serializable


{

    @SerializedName("id")
    @Expose()
    private int id;
    @SerializedName("Genre")
    @Expose()
    private String genre;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("BeforeDiscountPrice")
    @Expose
    private int beforeDiscountPrice;
    @Expose
    @SerializedName("ChargeShegeftAngiz")
    private int fantasticCharge;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("story")
    @Expose
    private String story;
    @SerializedName("crew")
    @Expose
    private String crew;
    @SerializedName("awards")
    @Expose
    private String awards;
    @SerializedName("duration")
    @Expose
    private int duration;
    @SerializedName("rate")
    @Expose
    private float rate;
    @SerializedName("inMyList")
    @Expose
    private boolean inMyList;
    @SerializedName("comingSoon")
    @Expose
    private boolean comingSoon;
    @SerializedName("bought")
    @Expose
    private boolean bought;
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("views")
    @Expose
    private int views;
    @SerializedName("image")
    @Expose
    private ImageInfo image;

    /**
     * The JSON key holds a list with one StreamQuality per bitrate rather than a single URL, as do
     * downloadUrl and streamUrl below.
     */
    @SerializedName("trailerUrl")
    @Expose
    private ArrayList<StreamQuality> trailerUrlList;
    @SerializedName("downloadUrl")
    @Expose
    private ArrayList<StreamQuality> downloadUrlList;
    @SerializedName("streamUrl")
    @Expose
    private ArrayList<StreamQuality> streamUrlList;
    @Expose
    @SerializedName("HLSUrl")
    private String HLSUrl;
    /**
     * Bit mask tested by the hasPaymentFlag methods; for example 5 sets bits 1 and 4, so
     * hasPaymentFlag1 and hasPaymentFlag4 are true while hasOnlyPaymentFlag1 is false.
     */
    @Expose
    @SerializedName("paymentMethod")
    private int paymentMethod;

    @Expose
    @SerializedName("adv")
    private List<VideoClip> advertisments;

    /**
     * Sets only the id; every other field keeps its Java default, so strings and lists are null
     * and prices are 0, which makes isFree true.
     */
    public Movie(int movieId) {
        this.id = movieId;
    }

    public Movie() {
    }

    public String getGenre() {
        return genre;
    }

    public String getType() {
        return type;
    }

    public int getBeforeDiscountPrice() {
        return beforeDiscountPrice;
    }

    public int getFantasticCharge() {
        return fantasticCharge;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStory() {
        return story;
    }

    public String getCrew() {
        return crew;
    }

    public String getAwards() {
        return awards;
    }

    public float getRate() {
        return rate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {

        this.id = id;
    }

    public int getViews() {
        return views;
    }

    public int getPrice() {
        return price;
    }

    public boolean isInMyList() {
        return inMyList;
    }

    public void setInMyList(boolean inMyList) {
        this.inMyList = inMyList;
    }

    public boolean isBought() {
        return bought;
    }

    public ImageInfo getImage() {
        return image;
    }

    public ArrayList<StreamQuality> getTrailerUrlList() {
        return trailerUrlList;
    }

    public ArrayList<StreamQuality> getDownloadUrlList() {
        return downloadUrlList;
    }

    public ArrayList<StreamQuality> getStreamUrlList() {
        return streamUrlList;
    }

    /**
     * Exact, case-sensitive match on the type string; a null type makes isMovie, isSerial and
     * isPackage all false.
     */
    public boolean isMovie() {
        return "Movie".equals(type);
    }

    public boolean isSerial() {
        return "Serial".equals(type);
    }

    public boolean isPackage() {
        return "Package".equals(type);
    }

    public List<VideoClip> getAdvertisments() {
        return advertisments;
    }

    public void setAdvertisments(List<VideoClip> advertisments) {
        this.advertisments = advertisments;
    }

    public String getHLSUrl() {
        return HLSUrl;
    }

    private int getPaymentMethod() {
        return paymentMethod;
    }

    public boolean hasPaymentFlag1() {
        return (getPaymentMethod() & 1) != 0;
    }

    public boolean hasPaymentFlag2() {
        return (getPaymentMethod() & 2) != 0;
    }

    public boolean hasPaymentFlag4() {
        return (getPaymentMethod() & 4) != 0;
    }

    public boolean hasPaymentFlag8() {
        return (getPaymentMethod() & 8) != 0;
    }

    public boolean hasPaymentFlag32() {
        return (getPaymentMethod() & 32) != 0;
    }

    /**
     * True when any of bits 1, 2, 4, 8 or 32 is set; a mask of 64 alone or 16 alone gives false,
     * while 66 gives true through bit 2.
     */
    public boolean isPurchasable() {
        return getPaymentMethod() != 0 && (
                hasPaymentFlag1() || hasPaymentFlag4() || hasPaymentFlag8() || hasPaymentFlag32() || hasPaymentFlag2()
        ) && getPaymentMethod() != 0;
    }

    public boolean hasPaymentFlag64() {
        return (getPaymentMethod() & 64) != 0;
    }

    /**
     * Either a non-empty HLS URL or at least one stream quality counts as a playable source;
     * TextUtils.isEmpty treats null as empty.
     */
    public boolean hasStreamSource() {
        return !TextUtils.isEmpty(getHLSUrl()) || (this.getStreamUrlList() != null && !this.getStreamUrlList().isEmpty());
    }

    /**
     * Exact equality, so 33 fails here although it has bit 32 set.
     */
    public boolean hasOnlyPaymentFlag32() {
        return getPaymentMethod() == 32;
    }

    public boolean hasOnlyPaymentFlag1() {
        return getPaymentMethod() == 1;
    }

    public boolean hasDownloads() {
        return this.getDownloadUrlList() != null && this.getDownloadUrlList().size() != 0;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    /**
     * Looks only at the current price, so a title discounted to 0 is free whatever its earlier
     * price.
     */
    public boolean isFree() {
        return price == 0;
    }

    /**
     * Any difference counts, so the before-discount price need not be higher; with both at 0 the
     * result is false.
     */
    public boolean hasDiscount() {
        return this.getBeforeDiscountPrice() != this.getPrice();
    }

    /**
     * Prices are divided by 10 with integer division before display, so 12345 shows as 1234. With
     * a discount, before 50000 and now 30000 give "5000 3000" plus the tomans string; with the
     * price now 0 the text is "5000" plus the free string. Only the old price, here the first four
     * characters, is struck through and coloured.
     */
    public SpannableString buildPriceText(Context context) {
        SpannableString text;
        if (this.hasDiscount()) {
            String beforePrice = String.valueOf(this.getBeforeDiscountPrice() / 10);
            if (this.getPrice() != 0) {
                String afterPrice = String.valueOf(this.getPrice() / 10);
                text = new SpannableString(beforePrice + " " + afterPrice + " " + context.getString(R.string.tomans));
            } else {
                text = new SpannableString(beforePrice + " " + context.getString(R.string.free));
            }

            text.setSpan(new StrikethroughSpan(), 0, beforePrice.length(), 0);
            // 0xFFFF0000 is ARGB for opaque red.
            text.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, beforePrice.length(), 0);
        } else {
            // Without a discount the whole text comes from the price_holder format resource with
            // the divided price as its argument.
            text = new SpannableString(context.getString(R.string.price_holder, this.getPrice() / 10));

        }
        return text;
    }
}
