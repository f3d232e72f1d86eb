// Stand-in for the social SDK's activity as its server sends it (the SDK is not served by any
// registry); numbers and flags may be missing.
package im.getsocial.sdk.internal.network.model;

import java.util.List;

public class ActivityDto {
    public String id;
    public String feedId;
    public ContentDto content;
    public PostAuthorDto author;
    public List<MentionDto> mentions;
    public Integer commentsCount;
    public Integer likesCount;
    public Boolean likedByMe;
    public Long createdAt;
    public Long stickyStart;
    public Long stickyEnd;
}
