// Stand-in for Answers' ContentViewEvent (usage reporting is a service, not served by any
// registry): the name, type and id of a viewed screen.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String contentName;
    private String contentType;
    private String contentId;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    @Override
    public String toString() {
        return "name=" + contentName + ", type=" + contentType + ", id=" + contentId;
    }
}
