/*
 * Plain holder for one notification's five values, all strings. Each is written by a setter and
 * read back unchanged by its getter.
 */
package com.norvitra.littlestarschool.model;

public class NotificationListModel {
    /**
     * NotificationReadYN and NotificationDateTime are kept as raw text. Nothing here parses a date
     * or turns the flag into a boolean, and each field is null until it is set.
     */
    private String NotificationDateTime, NotificationIMEI, NotificationReadYN,NotificationText,NotificationsId;

    public String getNotificationsId() {
        return NotificationsId;
    }

    public void setNotificationsId(String notificationsId) {
        NotificationsId = notificationsId;
    }

    public void setNotificationText(String notificationText) {this.NotificationText = notificationText;}

    public String getNotificationText(){ return NotificationText; }

    public void setNotificationIMEI(String notificationIMEI){
        this.NotificationIMEI = notificationIMEI;
    }

    public String getNotificationIMEI(){ return NotificationIMEI; }

    public void setNotificationReadYN(String notificationReadYN){
        this.NotificationReadYN = notificationReadYN;
    }

    public String getNotificationReadYN(){ return NotificationReadYN; }

    public void setNotificationDateTime(String notificationDateTime){
        this.NotificationDateTime = notificationDateTime;
    }

    public String getNotificationDateTime(){ return NotificationDateTime; }

}
