/*
 * Plain holder for one chapter's values, filled field by field through setters. Every value is a
 * String except the child count, which is an int.
 */
package com.norvitra.littlestarschool.model;

public class ChapterListModel {
    /**
     * Counts and the price are held as text, so any arithmetic needs them parsed first. Each one
     * stays null until its setter runs.
     */
    private String chapterId,chapterName,InProgress,Completed,TotalVideos,ChapterPrice,ChapterLockedYN,TotalPDFs;
    /**
     * A primitive int, so it reads 0, not null, before setNoOfChilds is called. A value that was
     * never set therefore cannot be told apart from a real zero.
     */
    private int  NoOfChilds;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {this.chapterName = chapterName;}

    public String getChapterName() { return chapterName; }

    public String getInProgress() {
        return InProgress;
    }
    public void setInProgress(String inProgress) { InProgress = inProgress; }

    public String getCompleted() {return Completed;}

    public void setCompleted(String completed) {
        Completed = completed;
    }

    public String getTotalVideos() {
        return TotalVideos;
    }

    public void setTotalVideos(String totalVideos) {
        TotalVideos = totalVideos;
    }

    public String getChapterPrice() {
        return ChapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        ChapterPrice = chapterPrice;
    }

    public String getChapterLockedYN() {
        return ChapterLockedYN;
    }

    public void setChapterLockedYN(String chapterLockedYN) {
        ChapterLockedYN = chapterLockedYN;
    }

    public String getTotalPDFs() {
        return TotalPDFs;
    }

    public void setTotalPDFs(String totalPDFs) {
        TotalPDFs = totalPDFs;
    }

    public int getNoOfChilds() {
        return NoOfChilds;
    }

    public void setNoOfChilds(int noOfChilds) {
        NoOfChilds = noOfChilds;
    }
}
