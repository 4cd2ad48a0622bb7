/*
 * Holds a reply in which Gson reads message_code as an integer and message_text as an array of
 * MessageTextModel objects.
 */
package com.norvitra.littlestarschool.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralResponce {

    @SerializedName("message_code")
    @Expose
    private Integer messageCode;
    /**
     * Unlike in AddClassModelResponce, message_text here must be a JSON array. A plain string
     * under that key makes Gson fail to parse the whole reply.
     */
    @SerializedName("message_text")
    @Expose
    private List<MessageTextModel> messageTextModel = null;

    public Integer getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(Integer messageCode) {
        this.messageCode = messageCode;
    }

    public List<MessageTextModel> getmessageTextModel() {
        return messageTextModel;
    }

    public void setmessageTextModel(List<MessageTextModel> messageTextModel) {
        this.messageTextModel = messageTextModel;
    }

}
