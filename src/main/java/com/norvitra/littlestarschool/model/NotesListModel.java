/*
 * Plain holder for one PDF note entry and the chapter and class it belongs to. All six values are
 * strings, set one by one through setters.
 */
package com.norvitra.littlestarschool.model;

public class NotesListModel {

    /**
     * PDFPages is text, not a number, so a page count must be parsed before use. Every field is
     * null until its setter runs.
     */
    private String PDFName, PDFURL,ThumbnailURL,PDFPages,chapterId,classId;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
    public void setPDFName(String pdfName){
        this.PDFName = pdfName;
    }

    public String getPDFName(){ return PDFName; }

    public void setPDFURL(String pdfurl){ this.PDFURL = pdfurl; }

    public String getPDFURL() { return PDFURL; }

    public void setThumbnailURL(String thumbnailURL){this.ThumbnailURL = thumbnailURL;}

    public String getThumbnailURL(){ return ThumbnailURL; }

    public void setPDFPages(String pdfPages){this.PDFPages = pdfPages;}

    public String getPDFPages(){ return PDFPages; }
}
