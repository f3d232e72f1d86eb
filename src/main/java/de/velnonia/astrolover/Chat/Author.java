package de.velnonia.astrolover.Chat;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * One chat participant. The id is a user id as text; "1" stands for the current user, matching
 * the sender id the message adapters are built with. The avatar may be null, a photo URL or an
 * android.resource:// URI.
 */
public class Author implements IUser {

    String id;
    private String name;
    private String avatar;

    public Author(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
