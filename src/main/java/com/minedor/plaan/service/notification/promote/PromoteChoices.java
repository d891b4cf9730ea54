/*
 * Gson wrapper for a promote's "choices" array; PromotePopup adds one radio button per entry, in
 * list order.
 */
package com.minedor.plaan.service.notification.promote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PromoteChoices implements Serializable {
    @SerializedName("choices")
    @Expose
    private List<PromoteChoice> choices;

    public List<PromoteChoice> getChoices() {
        return choices;
    }

}
