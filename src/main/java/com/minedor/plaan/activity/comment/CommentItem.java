/*
 * Gson model of one comment. Only fields marked with @Expose are filled, because the loaders build
 * Gson with excludeFieldsWithoutExposeAnnotation; the JSON names are Sender, Id, dateTime and
 * Text.
 */
package com.minedor.plaan.activity.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentItem implements Serializable {
    @SerializedName("Sender")
    @Expose
    private String author;
    @SerializedName("Id")
    @Expose
    private int id;
    @SerializedName("dateTime")
    @Expose
    private String sendDate;
    @SerializedName("Text")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public String getAuthor() {
        return author;
    }

    public Date parseSendDate() {
        // Month first, then day and year: "03-15-2020" parses to 15 March 2020 at midnight in the
        // default time zone. A new formatter is made on each call, so no formatter state is
        // shared.
        final DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(sendDate);
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return date;
    }
}
