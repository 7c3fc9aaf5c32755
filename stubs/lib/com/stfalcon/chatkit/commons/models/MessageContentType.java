// Stands in for ChatKit's MessageContentType (not served): kinds of message content.

package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /** A message showing the image at getImageUrl() when that is not null. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
