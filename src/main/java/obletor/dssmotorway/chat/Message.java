/*
 * Holds one chat message for ChatKit. Text and image are set independently, and getImageUrl stays
 * null until setImage gives the message an Image, so a message built only through a constructor
 * has no picture.
 */
package obletor.dssmotorway.chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * One chat message: text, or an image when setImage gave it one.
 */
public class Message implements IMessage, MessageContentType.Image {

  private String id;
  private String text;
  private Date createdAt;
  private User user;
  private Image image;

  public Message(String id, User user, String text, Date createdAt) {
    this.id = id;
    this.text = text;
    this.user = user;
    this.createdAt = createdAt;
  }

  /**
   * Takes the same values with createdAt and text swapped in the parameter list and delegates to
   * the first constructor.
   */
  public Message(String id, User user, Date createdAt, String text) {
    this(id, user, text, createdAt);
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
  public Date getCreatedAt() {
    return createdAt;
  }

  @Override
  public User getUser() {
    return user;
  }

  @Override
  public String getImageUrl() {
    // Null when no image was set or setImage(null) cleared it; otherwise the Image's url, which
    // may itself be null.
    return image == null ? null : image.url;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  /**
   * Wraps only a url; Message can read the private field directly because Image is nested inside
   * it.
   */
  public static class Image {

    private String url;

    public Image(String url) {
      this.url = url;
    }
  }
}
