/*
 * Holds one class entry as Gson reads it from JSON. It covers the same class and lock fields as
 * MessageTextModel, plus counts, description, price, payment flag, rating, image and key fields.
 * Each field is bound to its JSON key by @SerializedName, so the field name and the key can differ
 * in case. Several fields are declared after their getters and setters; Java allows a field to be
 * declared anywhere in the class, and Gson reads every annotated field wherever it sits.
 */
package com.norvitra.littlestarschool.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentClassModel {

    /**
     * Counts arrive as strings: a JSON number such as 12 is stored as the text "12", so it must be
     * parsed before any arithmetic.
     */
    @SerializedName("VideoCount")
    @Expose
    private String VideoCount;

    @SerializedName("ChapterCount")
    @Expose
    private String ChapterCount;
    /**
     * Key matching is case-sensitive. This key starts with a lowercase c, so a reply that sends
     * ClassDescription leaves this field null.
     */
    @SerializedName("classDescription")
    @Expose
    private String classDescription;

    /**
     * The lock, student and class fields use the same keys as in MessageTextModel, so one reply
     * element parses into either class.
     */
    @SerializedName("ClassLockYN")
    @Expose
    private String classLockYN;
    @SerializedName("LockOn")
    @Expose
    private String lockOn;
    @SerializedName("LockBy")
    @Expose
    private String lockBy;
    @SerializedName("StudentClassId")
    @Expose
    private String studentClassId;
    @SerializedName("StudentId")
    @Expose
    private String studentId;
    @SerializedName("ClassId")
    @Expose
    private String classId;
    @SerializedName("ClassName")
    @Expose
    private String className;
    @SerializedName("CreatedByName")
    @Expose
    private String createdByName;
    @SerializedName("IsDeleted")
    @Expose
    private String isDeleted;
    @SerializedName("IsRejectedYN")
    @Expose
    private String isRejectedYN;
    /**
     * The three rejection fields are Object, so Gson fills each with whatever JSON type arrives,
     * such as a String, a Double or a map. A field stays null when its key is absent.
     */
    @SerializedName("RejectionReason")
    @Expose
    private Object rejectionReason;
    @SerializedName("RejectedBy")
    @Expose
    private Object rejectedBy;
    @SerializedName("RejectedOn")
    @Expose
    private Object rejectedOn;
    /**
     * Key values are stored exactly as received and only passed through the getters. Nothing here
     * checks, trims or masks them.
     */
    @SerializedName("TeacherSecretKey")
    @Expose
    private String teacherSecretKey;
    @SerializedName("TeacherSDKKey")
    @Expose
    private String teacherSDKKey;


    /**
     * Held as plain strings like the other two key fields. Both are null when the reply omits
     * their keys.
     */
    @SerializedName("AgoraLiveAppId")
    @Expose
    private String agoraLiveAppId;
    @SerializedName("AgoraAppTokenKey")
    @Expose
    private String agoraAppTokenKey;

    public String getVideoCount() {
        return VideoCount;
    }

    public void setChapterCount(String chapterCount) {
        ChapterCount = chapterCount;
    }

    public String getChapterCount() {
        return ChapterCount;
    }


    public void setVideoCount(String videoCount) {
        VideoCount = videoCount;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }


    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getClassLockYN() {
        return classLockYN;
    }

    public void setClassLockYN(String classLockYN) {
        this.classLockYN = classLockYN;
    }

    public String getLockOn() {
        return lockOn;
    }

    public void setLockOn(String lockOn) {
        this.lockOn = lockOn;
    }

    public String getLockBy() {
        return lockBy;
    }

    public void setLockBy(String lockBy) {
        this.lockBy = lockBy;
    }

    public String getStudentClassId() {
        return studentClassId;
    }

    public void setStudentClassId(String studentClassId) {
        this.studentClassId = studentClassId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIsRejectedYN() {
        return isRejectedYN;
    }

    public void setIsRejectedYN(String isRejectedYN) {
        this.isRejectedYN = isRejectedYN;
    }

    public Object getRejectionReason() {
        return rejectionReason;
    }

    public void setRejectionReason(Object rejectionReason) {
        this.rejectionReason = rejectionReason;
    }

    public Object getRejectedBy() {
        return rejectedBy;
    }

    public void setRejectedBy(Object rejectedBy) {
        this.rejectedBy = rejectedBy;
    }

    public Object getRejectedOn() {
        return rejectedOn;
    }

    public void setRejectedOn(Object rejectedOn) {
        this.rejectedOn = rejectedOn;
    }

    public String getTeacherSecretKey() {
        return teacherSecretKey;
    }

    public void setTeacherSecretKey(String teacherSecretKey) {
        this.teacherSecretKey = teacherSecretKey;
    }

    public String getTeacherSDKKey() {
        return teacherSDKKey;
    }

    public void setTeacherSDKKey(String teacherSDKKey) {
        this.teacherSDKKey = teacherSDKKey;
    }


    public String getAgoraLiveAppId() {
        return agoraLiveAppId;
    }

    public void setAgoraLiveAppId(String agoraLiveAppId) {
        this.agoraLiveAppId = agoraLiveAppId;
    }

    public String getAgoraAppTokenKey() {
        return agoraAppTokenKey;
    }

    public void setAgoraAppTokenKey(String agoraAppTokenKey) {
        this.agoraAppTokenKey = agoraAppTokenKey;
    }

    public String getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(String classDescription) {
        this.classDescription = classDescription;
    }

    public String getStudentCounter() {
        return studentCounter;
    }

    public void setStudentCounter(String studentCounter) {
        this.studentCounter = studentCounter;
    }

    /**
     * Declared below its accessors. The lowercase key studentCounter must match the reply exactly.
     */
    @SerializedName("studentCounter")
    @Expose
    private String studentCounter;

    public String getClassPrice() {
        return classPrice;
    }

    public void setClassPrice(String classPrice) {
        this.classPrice = classPrice;
    }

    public String getPaidYN() {
        return PaidYN;
    }

    public void setPaidYN(String paidYN) {
        PaidYN = paidYN;
    }

    /**
     * Price is text, not a number, so any comparison or sum needs parsing first. PaidYN uses an
     * uppercase key while classPrice uses a lowercase one.
     */
    @SerializedName("classPrice")
    @Expose
    private String classPrice;

    @SerializedName("PaidYN")
    @Expose
    private String PaidYN;

    public String getClassCode() {
        return ClassCode;
    }

    public void setClassCode(String classCode) {
        ClassCode = classCode;
    }

    public Float getClassRating() {
        return ClassRating;
    }

    public void setClassRating(Float classRating) {
        ClassRating = classRating;
    }

    public String getClassScrach() {
        return ClassScrach;
    }

    public void setClassScrach(String classScrach) {
        ClassScrach = classScrach;
    }

    public String getClassImage() {
        return ClassImage;
    }

    public void setClassImage(String classImage) {
        ClassImage = classImage;
    }

    @SerializedName("ClassCode")
    @Expose
    private String ClassCode;

    /**
     * A boxed Float read from a JSON number, for example 4.5. It stays null when the key is
     * missing, so unboxing it to a float without a null check throws a NullPointerException.
     */
    @SerializedName("ClassRating")
    @Expose
    private Float ClassRating;

    /**
     * The key spelling ClassScrach must be kept as it is, because the JSON is matched against it.
     */
    @SerializedName("ClassScrach")
    @Expose
    private String ClassScrach;

    /**
     * Stored as the raw string from the reply. Nothing here checks that it is a valid address or
     * path.
     */
    @SerializedName("ClassImage")
    @Expose
    private String ClassImage;


}
