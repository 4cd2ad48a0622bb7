/*
 * Plain holder for one answer option of a question. All seven values are strings and are set
 * together through the constructor. No getter or setter converts or checks a value.
 */
package com.norvitra.littlestarschool.model;

public class AnswerModel {

    private String AnswerId;
    private String QuestionId;
    private String AnswerText;
    private String FeedbackText;
    private String IsRightAsnwer;
    private String AnswerOrder;
    private String selected_anwser;


    public String getAnswerId() {
        return AnswerId;
    }

    /**
     * Takes the seven values in the same order as the fields. Every parameter is a String, so
     * swapping two arguments, such as answerText and feedbackText, still compiles and stores each
     * value under the other's getter. There is no no-argument constructor, so every instance is
     * built with all seven values supplied.
     */
    public AnswerModel(String answerId, String questionId, String answerText, String feedbackText,
                       String isRightAsnwer, String answerOrder, String selected_anwser ){
        this.AnswerId=answerId;
        this.QuestionId=questionId;
        this.AnswerText=answerText;
        this.FeedbackText=feedbackText;
        this.IsRightAsnwer=isRightAsnwer;
        this.AnswerOrder=answerOrder;
        this.selected_anwser=selected_anwser;
    }

    public void setAnswerId(String answerId) {
        AnswerId = answerId;
    }

    public String getSelected_anwser() {
        return selected_anwser;
    }

    public void setSelected_anwser(String selected_anwser) {
        this.selected_anwser = selected_anwser;
    }

    public String getQuestionId() {
        return QuestionId;
    }

    public void setQuestionId(String questionId) {
        QuestionId = questionId;
    }

    public String getAnswerText() {
        return AnswerText;
    }

    public void setAnswerText(String answerText) {
        AnswerText = answerText;
    }

    public String getFeedbackText() {
        return FeedbackText;
    }

    public void setFeedbackText(String feedbackText) {
        FeedbackText = feedbackText;
    }

    public String getIsRightAsnwer() {
        return IsRightAsnwer;
    }

    public void setIsRightAsnwer(String isRightAsnwer) {
        IsRightAsnwer = isRightAsnwer;
    }

    public String getAnswerOrder() {
        return AnswerOrder;
    }

    public void setAnswerOrder(String answerOrder) {
        AnswerOrder = answerOrder;
    }




}
