/*
 * Holds a user's avatar, numeric id and name. Equality and hashing use only user_id, so two
 * objects with the same id are equal even when avatar or name differ.
 */
package ru.caldalia.playground.api;

import java.util.Objects;

public class User {
    private String user_avatar;
    private int user_id;
    private String username;

    public User(String user_avatar, int user_id, String username){
        this.user_avatar = user_avatar;
        this.user_id = user_id;
        this.username = username;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        return user_id == user.user_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(user_id);
    }

    /**
     * All three fields are listed, and CommentItem.toString includes this text for the comment's
     * author.
     */
    @Override
    public String toString() {
        return "User{" +
                "user_avatar='" + user_avatar + '\'' +
                ", user_id=" + user_id +
                ", username='" + username + '\'' +
                '}';
    }
}
