/*
 * Holds one comment as strings: user id, order id, user name, content and count. It is
 * Serializable, which GoodsDetialBean needs because it stores a CommentBean field and is itself
 * Serializable.
 */
package com.quaravik.app.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {
    private String user_id;
    private String order_id;
    private String userName;
    private String content;
    /**
     * count is kept as a string and is never parsed here.
     */
    private String count;
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setCount(String count) {
        this.count = count;
    }
    public String getUser_id() {
        return user_id;
    }
    public String getOrder_id() {
        return order_id;
    }
    public String getUserName() {
        return userName;
    }
    public String getContent() {
        return content;
    }
    public String getCount() {
        return count;
    }
}
