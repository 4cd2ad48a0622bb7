/*
 * Holds a question's position in a video and its type. It implements Parcelable so an instance can
 * be passed between Android components, with writeToParcel and the Parcel constructor carrying the
 * fields across.
 */
package com.norvitra.littlestarschool.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionListModel implements Parcelable {

    public String getVideoClassId() {
        return VideoClassId;
    }

    public void setVideoClassId(String videoClassId) {
        VideoClassId = videoClassId;
    }

    /**
     * All five fields are written to and read from a Parcel.
     */
    private String VideoClassId, QuestionId, QuestionAtDurationInSec,questionType,questionTypeText;

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestionTypeText() {
        return questionTypeText;
    }

    public String getQuestionId() {
        return QuestionId;
    }

    public void setQuestionId(String questionId) {
        QuestionId = questionId;
    }

    public String getQuestionAtDurationInSec() {
        return QuestionAtDurationInSec;
    }

    public void setQuestionAtDurationInSec(String questionAtDurationInSec) {
        QuestionAtDurationInSec = questionAtDurationInSec;
    }



    /**
     * Android rebuilds instances from a Parcel through CREATOR, which must be a public static
     * field with exactly this name.
     */
    public static final Creator<QuestionListModel> CREATOR = new Creator<QuestionListModel>() {
        @Override
        public QuestionListModel createFromParcel(Parcel in) {
            return new QuestionListModel(in);
        }

        @Override
        public QuestionListModel[] newArray(int size) {
            return new QuestionListModel[size];
        }
    };

    /**
     * Reads the strings back in the same order that writeToParcel writes them. Parcel values carry
     * no names, so changing the order in only one of the two methods would shift each value into
     * the wrong field.
     */
    public QuestionListModel(Parcel in) {
        VideoClassId = in.readString();
        QuestionId = in.readString();
        QuestionAtDurationInSec = in.readString();
        questionType = in.readString();
        questionTypeText = in.readString();
    }

    /**
     * Leaves every field null. It serves instances filled through setters, and Gson uses it when
     * it reads the Questions list of VideoListModel.
     */
    public QuestionListModel() {

    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(VideoClassId);
        parcel.writeString(QuestionId);
        parcel.writeString(QuestionAtDurationInSec);
        parcel.writeString(questionType);
        parcel.writeString(questionTypeText);
    }

    public void setQuestionType(String questionType) {
        this.questionType =questionType;
    }

    public void setQuestionTypeText(String questionTypeText) {
        this.questionTypeText =questionTypeText;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


}
