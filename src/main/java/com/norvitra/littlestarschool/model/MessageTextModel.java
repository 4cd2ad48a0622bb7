/*
 * Holds one class entry that Gson reads from an element of the message_text array in
 * GeneralResponce. Each capitalized JSON key, such as ClassLockYN, is mapped to a camel-case
 * field. Every value stays as Gson produced it: most fields are strings, and the three rejection
 * fields are untyped. The getters and setters only read and write the fields.
 */
package com.norvitra.littlestarschool.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageTextModel {

    @SerializedName("VideoCount")
    @Expose
    private String VideoCount;
    /**
     * The YN value is kept as text, and nothing here turns it into a boolean.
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
    /**
     * Held as a string, so an id sent as a JSON number arrives in its text form: 12 becomes "12".
     */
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
     * Typed as Object, so Gson builds whatever the JSON holds: a String for text, a Double for any
     * number, a List or a map for nested values, or null for JSON null or an absent key. Callers
     * must check the runtime type before casting.
     */
    @SerializedName("RejectionReason")
    @Expose
    private Object rejectionReason;
    /**
     * Parsed in the same untyped way as rejectionReason.
     */
    @SerializedName("RejectedBy")
    @Expose
    private Object rejectedBy;
    @SerializedName("RejectedOn")
    @Expose
    private Object rejectedOn;

    public String getVideoCount() {
        return VideoCount;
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

}
