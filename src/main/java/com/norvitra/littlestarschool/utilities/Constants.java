/*
 * Each key's value equals its own name. CLASS_ID, CLASS_NAME, CHAPTER_ID and CHAPTER_LOCKYN are
 * written when a class row is tapped; the browse tests read them back, with CHAPTER_ID reset to
 * "0".
 */
package com.norvitra.littlestarschool.utilities;

/**
 * Keys of the values the app keeps in SharedPreferences through SPHandler.
 */
public class Constants {
    public static final String FIREBASE_REG_TOKEN = "FIREBASE_REG_TOKEN";
    public static final String DeviceIMEI = "DeviceIMEI";
    public static final String STUDENT_ID = "STUDENT_ID";
    public static final String STUDENT_MOBILE = "STUDENT_MOBILE";
    public static final String STUDENT_NAME = "STUDENT_NAME";
    public static final String STUDENT_EMAIL = "STUDENT_EMAIL";
    public static final String STUDENT_REFERRAL_CODE = "STUDENT_REFERRAL_CODE";
    public static final String STUDENT_REFERRAL_LINK = "STUDENT_REFERRAL_LINK";
    public static final String CLASS_ID = "CLASS_ID";
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String CHAPTER_ID = "CHAPTER_ID";
    /**
     * Holds "1" after a paid chapter is opened, the same value YoutubeVideoAdapter treats as
     * locked.
     */
    public static final String CHAPTER_LOCKYN = "CHAPTER_LOCKYN";
    public static final String FROMFRAG = "FROMFRAG";
    public static final String currentQue = "currentQue";
    public static final String lastQuestionDuration = "lastQuestionDuration";
}
