/*
 * Holds a reply that Gson reads from JSON: message_code as an integer and message_text as a single
 * string, bound by the keys in @SerializedName. The getters and setters only read and write those
 * two fields.
 */
package com.norvitra.littlestarschool.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddClassModelResponce {

    @SerializedName("message_code")
    @Expose
    private Integer messageCode;
    @SerializedName("message_text")
    @Expose
    private String message_text;

    public Integer getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(Integer messageCode) {
        this.messageCode = messageCode;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }
}
