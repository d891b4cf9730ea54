/*
 * Holds the sku and token of a paid purchase and turns them into the name-value params of a server
 * request.
 */
package com.minedor.plaan.util.cafe;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A paid Bazaar purchase: the sku (one of the config amounts) and its purchase token.
 */
public class PurchaseInventory {
    private final String sku;
    private final String token;

    public PurchaseInventory(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    /**
     * The params of the server's Bazaar charge check: sku and token.
     */
    public List<NameValuePair> getPurchases() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sku", sku));
        params.add(new BasicNameValuePair("token", token));
        return params;
    }
}
