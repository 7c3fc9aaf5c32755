// Stands in for ChatKit's IUser (not served): the author of a message.

package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
