// Stand-in for JPush's JPushMessage: the result of a tag operation (JPushInterface.setTags / cleanTags).
package cn.jpush.android.api;

import java.util.Set;

/**
 * Carries no alias, unlike JPush's JPushMessage, which also reports one.
 */
public class JPushMessage {

    private final int sequence;
    private final Set<String> tags;
    private final int errorCode;

    public JPushMessage(int sequence, Set<String> tags, int errorCode) {
        this.sequence = sequence;
        this.tags = tags;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public Set<String> getTags() {
        return tags;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", tags=" + tags + ", errorCode=" + errorCode + "}";
    }
}
