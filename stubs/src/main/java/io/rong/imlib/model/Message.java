// Small replacement for RongCloud's Message: a content from a sender (targetId), under the object name of its @MessageTag.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

public class Message {

    private final String targetId;
    private final String objectName;
    private final MessageContent content;

    private Message(String targetId, String objectName, MessageContent content) {
        this.targetId = targetId;
        this.objectName = objectName;
        this.content = content;
    }

    /**
     * Takes no conversation type, unlike the library's obtain, which takes the target id, a
     * conversation type and the content.
     */
    public static Message obtain(String targetId, MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return new Message(targetId, tag == null ? null : tag.value(), content);
    }

    public String getTargetId() {
        return targetId;
    }

    public String getObjectName() {
        return objectName;
    }

    public MessageContent getContent() {
        return content;
    }
}
