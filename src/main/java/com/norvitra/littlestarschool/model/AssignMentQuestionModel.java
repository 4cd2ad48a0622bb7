/*
 * Holds one question together with its list of answer options. Gson fills the list from the JSON
 * key Questions, while the six question fields are set by the constructor or by setters.
 */
package com.norvitra.littlestarschool.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssignMentQuestionModel {

    /**
     * The JSON key is Questions, but each element is parsed as an AnswerModel. The list stays
     * null, not empty, when the key is absent.
     */
    @SerializedName("Questions")
    @Expose
    private List<AnswerModel> answerList = null;


    private String QuestionId;
    private String VideoClassId;
    private String QuestionAtDurationInSec;
    private String QuestionText;
    private String QuestionType;
    private String IsDeleted;

    public String getQuestionId() {
        return QuestionId;
    }

    /**
     * Sets the six question fields in field order but leaves answerList null until setAnswerList
     * is called.
     */
    public AssignMentQuestionModel(String questionId, String videoClassId, String questionAtDurationInSec, String questionText, String questionType, String isDeleted) {
        QuestionId = questionId;
        VideoClassId = videoClassId;
        QuestionAtDurationInSec = questionAtDurationInSec;
        QuestionText = questionText;
        QuestionType = questionType;
        IsDeleted = isDeleted;
    }

    public void setQuestionId(String questionId) {

        QuestionId = questionId;
    }

    public String getVideoClassId() {
        return VideoClassId;
    }

    public void setVideoClassId(String videoClassId) {
        VideoClassId = videoClassId;
    }

    public String getQuestionAtDurationInSec() {
        return QuestionAtDurationInSec;
    }

    public void setQuestionAtDurationInSec(String questionAtDurationInSec) {
        QuestionAtDurationInSec = questionAtDurationInSec;
    }

    public String getQuestionText() {
        return QuestionText;
    }

    public void setQuestionText(String questionText) {
        QuestionText = questionText;
    }

    public String getQuestionType() {
        return QuestionType;
    }

    public void setQuestionType(String questionType) {
        QuestionType = questionType;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        IsDeleted = isDeleted;
    }

    public List<AnswerModel> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<AnswerModel> answerList) {
        this.answerList = answerList;
    }








}
