/*
 * An immutable message record: six strings set once in the constructor and read through getters,
 * with no setters. The date is kept as text in whatever form it was passed, and id is a string
 * too, so no parsing happens here.
 */
package com.dalbelix.saffron.model;

public class MessageModel {

    private String id;
    private String title;
    private String message;
    private String sender;
    private String tag;
    private String date;

    public MessageModel(String id, String title, String message, String sender, String tag, String date) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.sender = sender;
        this.tag = tag;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getTag() {
        return tag;
    }

    public String getDate() {
        return date;
    }
}
