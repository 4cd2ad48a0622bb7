/*
 * Holds a reply in which Gson reads message_code as an integer and the message_text array as
 * VideoListModel entries, reached through getvideoList.
 */
package com.norvitra.littlestarschool.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoResponceModel {

    @SerializedName("message_code")
    @Expose
    private Integer messageCode;
    /**
     * The list stays null, not empty, when message_text is absent or null, so check for null
     * before iterating.
     */
    @SerializedName("message_text")
    @Expose
    private List<VideoListModel> videoList = null;

    public Integer getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(Integer messageCode) {
        this.messageCode = messageCode;
    }

    public List<VideoListModel> getvideoList() {
        return videoList;
    }

    public void setvideoList(List<VideoListModel> videoList) {
        this.videoList = videoList;
    }

}
