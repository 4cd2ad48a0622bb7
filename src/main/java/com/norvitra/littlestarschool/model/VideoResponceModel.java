package com.norvitra.littlestarschool.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply whose message_text holds the video list.
 */
public class VideoResponceModel {

    @SerializedName("message_code")
    @Expose
    private Integer messageCode;
    /**
     * Bound to "message_text". The Java name "videolList" is free to differ from the key.
     */
    @SerializedName("message_text")
    @Expose
    private List<VideoListModel> videolList = null;

    public Integer getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(Integer messageCode) {
        this.messageCode = messageCode;
    }

    /**
     * The accessor names use lowercase "v" after get/set, so bean-style lookup sees the property
     * as "videolList".
     */
    public List<VideoListModel> getvideolList() {
        return videolList;
    }

    public void setvideolList(List<VideoListModel> videolList) {
        this.videolList = videolList;
    }

}
