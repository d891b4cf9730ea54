package com.minedor.plaan.api;

/**
 * Pages and handlers that are opened by URL, under the server's base URL.
 */
public class Urls {
    public static String getBankPaymentUrl() {
        return ServerConfig.getInstance().getBaseUrl() + "BankPayment.ashx";
    }

    public static String getBuyVoucherUrl() {
        return ServerConfig.getInstance().getBaseUrl() + "BuyVoucher.ashx";
    }

    public static String getImageHandlerUrl() {
        return ServerConfig.getInstance().getBaseUrl() + "ImageHandler.ashx?path=";
    }
}
