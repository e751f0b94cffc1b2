/*
 * Message is a record of one message, filled either by Jackson from JSON or by its constructors,
 * and passed between Android components as a Parcelable. Jackson binds the JSON names pushTitle,
 * pushText and createTime onto title, content and serviceTime, and it skips any JSON property the
 * class does not declare. writeToParcel and the Parcel constructor must write and read the same
 * fifteen fields in the same order. CREATOR is what Android calls to rebuild instances from a
 * Parcel.
 */
package com.brivoro.data.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Message implements Parcelable {
    /**
     * Boxed so the id can be null before one is assigned. writeToParcel uses writeValue rather
     * than writeLong so that a null id survives the round trip.
     */
    private Long id;
    private String messageId;
    private int userId;
    private long pushId;
    private int sendType;
    private int notifyType;
    private int contentType;
    @JsonProperty("pushTitle")
    private String title;
    @JsonProperty("pushText")
    private String content;
    private String url;
    private String imgUrl;
    private int readStatus;
    private String localTime;
    @JsonProperty("createTime")
    private String serviceTime;
    private int childrenId;
    /**
     * Sets every field except serviceTime, which stays null until setServiceTime runs or Jackson
     * fills it from createTime.
     */
    public Message(Long id,
                   String messageId,
                   int userId,
                   long pushId,
                   int sendType,
                   int notifyType,
                   int contentType,
                   String title,
                   String content,
                   String url,
                   String imgUrl,
                   int readStatus,
                   String localTime,
                   int childrenId) {
        this.id = id;
        this.messageId = messageId;
        this.userId = userId;
        this.pushId = pushId;
        this.sendType = sendType;
        this.notifyType = notifyType;
        this.contentType = contentType;
        this.title = title;
        this.content = content;
        this.url = url;
        this.imgUrl = imgUrl;
        this.readStatus = readStatus;
        this.localTime = localTime;
        this.childrenId = childrenId;
    }

    /**
     * Jackson uses this constructor to create an empty instance before binding fields, because no
     * other constructor is marked for it.
     */
    public Message() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Primitive overload: the value is boxed into the Long field, so this one can never store
     * null, unlike setId(Long) below.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public int getChildrenId() {
        return childrenId;
    }

    public void setChildrenId(int childrenId) {
        this.childrenId = childrenId;
    }

    /**
     * Boxed overload; passing null clears the id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getPushId() {
        return pushId;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format. The Parcel constructor reads fields back in exactly
        // this order, so adding, removing or reordering a field here without the same change there
        // shifts every later value into the wrong field.
        dest.writeValue(this.id);
        dest.writeString(this.messageId);
        dest.writeInt(this.userId);
        dest.writeLong(this.pushId);
        dest.writeInt(this.sendType);
        dest.writeInt(this.notifyType);
        dest.writeInt(this.contentType);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.readStatus);
        dest.writeString(this.localTime);
        dest.writeString(this.serviceTime);
        dest.writeInt(this.childrenId);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    protected Message(Parcel in) {
        // readValue returns the boxed Long, or null, exactly as writeValue stored it. The class
        // loader lets it resolve the stored type.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.messageId = in.readString();
        this.userId = in.readInt();
        this.pushId = in.readLong();
        this.sendType = in.readInt();
        this.notifyType = in.readInt();
        this.contentType = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.imgUrl = in.readString();
        this.readStatus = in.readInt();
        this.localTime = in.readString();
        // Unlike the full constructor, parceling carries serviceTime, so the value is kept when a
        // Message crosses components.
        this.serviceTime = in.readString();
        this.childrenId = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild one Message and newArray when unmarshalling an
     * array of them.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {return new Message(source);}

        @Override
        public Message[] newArray(int size) {return new Message[size];}
    };
}
