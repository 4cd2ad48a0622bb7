package com.norvitra.littlestarschool.model;

/**
 * Reply of the video status and duration calls: message_code and message_text as one string.
 */
public class VideoStatusResponceModel extends AddClassModelResponce {
}
