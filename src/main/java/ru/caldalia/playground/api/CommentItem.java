/*
 * Holds one comment as read: its numeric id, its author, its HTML body, the time as raw text and
 * the reply target as text. Equality and hashing look only at id, so two comments with the same id
 * are equal even when author, body or time differ.
 */
package ru.caldalia.playground.api;

import java.util.Objects;

public class CommentItem {
    private int id;
    private User user;
    private String html;
    private String time; // вот бы научиться это парсить
    private String reply_to;

    public CommentItem(int id, User user, String html, String time, String reply_to){
        this.id = id;
        this.user = user;
        this.html = html;
        this.time = time;
        this.reply_to = reply_to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommentItem that = (CommentItem) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public int getId() {
        return id;
    }

    /**
     * Changing id also changes equals and hashCode, so an item already stored in a hash set or map
     * would no longer be found after this call.
     */
    public void setId(int id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public String getHtml() {
        return html;
    }

    public String getTime() {
        return time;
    }

    public String getReply_to() {
        return reply_to;
    }

    @Override
    public String toString() {
        return "CommentItem{" +
                "id=" + id +
                ", time=" + time +
                ", user=" + user +
                ", reply_to=" + reply_to +
                ", html='" + html + '\'' +
                '}';
    }

}
