package de.velnonia.astrolover.Chat;

import com.stfalcon.chatkit.commons.models.IUser;

import java.util.ArrayList;
import java.util.Date;

/**
 * One row of the chat lists, a private chat or a public room. The natural order is by the date of
 * the last message, oldest first, with a missing date counting as oldest; the list reverses it so
 * the newest chat comes first.
 */
public class DefaultDialog implements Comparable<DefaultDialog> {

    private String id;
    private String dialogPhoto;
    private String dialogName;
    private ArrayList<IUser> users;
    private Message lastMessage;
    private int unreadCount;
    private boolean isLove;
    private String status;

    public DefaultDialog(String id, String dialogPhoto, String dialogName, ArrayList<IUser> users, Message lastMessage,
                         int unreadCount, boolean isLove, String status) {
        this.id = id;
        this.dialogPhoto = dialogPhoto;
        this.dialogName = dialogName;
        this.users = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
        this.isLove = isLove;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getDialogPhoto() {
        return dialogPhoto;
    }

    public String getDialogName() {
        return dialogName;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isLove() {
        return isLove;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int compareTo(DefaultDialog other) {
        Date mine = lastMessage.getCreatedAt();
        Date theirs = other.lastMessage.getCreatedAt();
        if (mine == null) {
            return theirs == null ? 0 : -1;
        }
        if (theirs == null) {
            return 1;
        }
        return mine.compareTo(theirs);
    }
}
