/*
 * Holds one video of a chapter: its location, duration and progress values, plus the questions
 * placed in it. Gson fills the Questions list, while the other fields are read by their exact
 * names or set through setters.
 */
package com.norvitra.littlestarschool.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoListModel {

    private String videoClassId, videoId;
    /**
     * videoDurationInSec is a String while converedDurationInSec below is an Integer, so comparing
     * the two needs parsing, for example Integer.parseInt("120") before checking against 120.
     */
    private String chapterId, chapterName,videoName, videoURL, videoDurationInSec;
    /**
     * Each element of the Questions array becomes a QuestionListModel through its no-argument
     * constructor. The list stays null, not empty, when the key is absent.
     */
    @SerializedName("Questions")
    @Expose
    private List<QuestionListModel> questionList = null;
    private String classId;
    private String teacherId;
    /**
     * A boxed Integer, so it is null until set or when the key is missing. Unboxing it to an int
     * in that state throws a NullPointerException.
     */
    private Integer videoStatusId;

    public String getVideoClassId() {
        return videoClassId;
    }

    public void setVideoClassId(String videoClassId) {
        this.videoClassId = videoClassId;
    }

    public void setVideoId(String videoId){this.videoId = videoId;}

    public String getVideoId(){ return videoId; }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName){ this.chapterName = chapterName; }

    public String getChapterName(){ return chapterName; }

    public String getVideoName(){ return videoName; }
    public void setVideoName(String videoName){this.videoName = videoName;}

    public String getVideoURL(){ return videoURL; }

    public void setVideoURL(String videoURL){ this.videoURL = videoURL; }

    public String getVideoDurationInSec(){ return videoDurationInSec; }

    public void setVideoDurationInSec(String videoDurationInSec){this.videoDurationInSec = videoDurationInSec;}

    public List<QuestionListModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionListModel> questionList) {
        this.questionList = questionList;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public Integer getVideoStatusId() {
        return videoStatusId;
    }

    public void setVideoStatusId(Integer videoStatusId) {
        this.videoStatusId = videoStatusId;
    }

    /**
     * All four are boxed Integers that start null. A JSON number with a fraction, such as 12.5,
     * fails to parse into them.
     */
    private Integer converedDurationInSec;
    private Integer videoWatch;
    private Integer videoStartedOn;
    private Integer videoCompletedOn;


    public Integer getConveredDurationInSec() {
        return converedDurationInSec;
    }

    public void setConveredDurationInSec(Integer converedDurationInSec) {
        this.converedDurationInSec = converedDurationInSec;
    }

    public Integer getVideoWatch() {
        return videoWatch;
    }

    public void setVideoWatch(Integer videoWatch) {
        this.videoWatch = videoWatch;
    }


    public Integer getVideoStartedOn() {
        return videoStartedOn;
    }

    public void setVideoStartedOn(Integer videoStartedOn) {
        this.videoStartedOn = videoStartedOn;
    }

    public Integer getVideoCompletedOn() {
        return videoCompletedOn;
    }

    public void setVideoCompletedOn(Integer videoCompletedOn) {
        this.videoCompletedOn = videoCompletedOn;
    }
}
