/*
 * One vote option read from a promote's JSON by Gson, where "id" maps to voteId. PromotePopup
 * shows each option as a radio button tagged with that id, pre-checked when selected is true.
 */
package com.minedor.plaan.service.notification.promote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromoteChoice implements Serializable {
    @SerializedName("id")
    @Expose
    private int voteId;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("selected")
    @Expose
    private boolean selected;

    public int getVoteId() {
        return voteId;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

}
