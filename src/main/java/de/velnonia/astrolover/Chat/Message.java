package de.velnonia.astrolover.Chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

/**
 * One chat message. read is the server's "gelesen" flag: "1" means the partner has read it, which
 * shows the seen marker on the own bubble. createdAt may be null.
 */
public class Message implements IMessage {

    private String id;
    private String text;
    private Author author;
    private Date createdAt;
    private String read;

    public Message(String id, String text, Author author, Date createdAt, String read) {
        this.id = id;
        this.text = text;
        this.author = author;
        this.createdAt = createdAt;
        this.read = read;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public IUser getUser() {
        return author;
    }

    public Author getAuthor() {
        return author;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isRead() {
        return "1".equals(read);
    }
}
