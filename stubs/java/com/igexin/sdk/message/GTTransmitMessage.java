// Stand-in for Getui's GTTransmitMessage: one pass-through push message as handed to
// GTIntentService.onReceiveMessageData; the payload is the pushed content's bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;
    private final String messageId;
    private final String taskId;

    public GTTransmitMessage(byte[] payload, String messageId, String taskId) {
        this.payload = payload;
        this.messageId = messageId;
        this.taskId = taskId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTaskId() {
        return taskId;
    }
}
