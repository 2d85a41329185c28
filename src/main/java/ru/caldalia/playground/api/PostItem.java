/*
 * Holds one post: id, title, date, comment and like counts, image, HTML body, the list of its
 * comments, photo and game link. getHtml builds new HTML on every call and leaves the stored html
 * as it is. Each video-player element becomes a link to an mp4 address, shown as its thumbnail
 * image, and spoiler headings are removed. Equality and hashing use only id.
 */
package ru.caldalia.playground.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Pattern;

public class PostItem {
    private int id;
    private String title;
    private Date date;
    private int comments_count;
    private int likes_count;
    private String image_url;
    private String html;
    private ArrayList<CommentItem> items;
    
    private String photo;
    private String game_url;

    public PostItem(int id, String title, Date date, int comments_count, int likes_count, String image_url, String html, ArrayList<CommentItem> items, String photo, String game_url){
        this.id = id;
        this.title = title;
        this.date = date;
        this.comments_count = comments_count;
        this.likes_count = likes_count;
        this.image_url = image_url;
        this.html = html;
        this.items = items;
        this.photo = photo;
        this.game_url = game_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getComments_count() {
        return comments_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public String getHtml() {
        String s = html;
        int last = s.lastIndexOf("<span id=\"videoplayerContainer-");
        int i = 0; String lastFragment = "";
        String lastId=""; int fragmentEnd=0;
        // last is the index of the final span marker in the text before any replacement. The loop
        // also stops when no marker is found, when a fragment repeats or when an id repeats.
        while (i!=last){
            boolean first = false;
            // 31 is the length of the span marker, so each search starts past the previous match.
            // 22 is the length of the span closing text, and the +15 keeps data-count="6" and its
            // '>', so the fragment ends at the opening tag and the closing tag stays in the text.
            i+=31;
            i = s.indexOf("<span id=\"videoplayerContainer-", i);
            fragmentEnd += 22;
            fragmentEnd = s.indexOf("data-count=\"6\"></span>", fragmentEnd) + 15;
            if(i>0){
                first = true;
            }else {
                i+=31;
                i = s.indexOf("<div id=\"videoplayerContainer-", i);
                fragmentEnd += 22;
                fragmentEnd = s.indexOf("data-count=\"6\"></div>", fragmentEnd) + 15;
                if(i>0){
                    first = false;
                }else {
                    break;
                }
            }
            String fragment = s.substring(i, fragmentEnd);
            if(fragment.equals(lastFragment)){
                break;
            }
            lastFragment = fragment;
            //<span id="videoplayerContainer-7a02b9a05b" class="videoplayer-component videoplayer-container" data-id="7a02b9a05b"
            //data-image="https://video.playground.ru/7a02b9a05b/ththmbnls/07.jpg" data-quality="240,360,480" data-count="6"></span>
            int start=0, end=0;
            if(first){
                start=fragment.indexOf("data-image=\"")+12;
                end=fragment.indexOf("\" data-quality");
            }else {
                start=fragment.indexOf("data-image=\"")+12;
                end=fragment.indexOf("\"data-quality");
            }
            // The thumbnail is the text between data-image=" and the closing quote before
            // data-quality.
            String image = fragment.substring(start, end);
            // This searches all of s, not fragment, so it always finds the first data-id in the post.
            // The id is kept as text, since it may be hexadecimal, such as 7a02b9a05b.
            start = s.indexOf("data-id=\"")+9;
            if(first)end=s.indexOf("\" data-image");
            else end=s.indexOf("\"data-image");
            // Each replaced fragment no longer contains data-id, so the next pass finds the id of
            // the next player that has not yet been replaced.
            String id = s.substring(start, end);
            if(lastId.equals(id)){
                break;
            }
            lastId=id;
            // The id appears twice in the mp4 address, once as the folder and once as the file
            // name.
            String video = "https://video.playground.ru/" + id + "/ed/" + id + ".mp4";

            // Pattern.quote makes characters such as '.' or '?' in the fragment match literally
            // rather than as regex syntax. Only the first occurrence is swapped for a fixed
            // 800x450 image link.
            s = s.replaceFirst(Pattern.quote(fragment), "<a class=\"user-content-image\" href=\""+ video +"\" target=\"_blank\"><img src=\"" + image + (first?"" : "?800x450")
                    + "\" width=\"800\" height=\"450\"></a>");
        }
        // The spoiler heading is removed in every case, even when the post has no video.
        s = s.replace("<div class=\"spoiler-controll\">Спойлер</div>", "");
        return s;
    }

    public ArrayList<CommentItem> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PostItem postItem = (PostItem) o;

        return id == postItem.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "PostItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", date=" + date +
                ", comments_count=" + comments_count +
                ", likes_count=" + likes_count +
                ", image_url='" + image_url + '\'' +
                ", html='" + html + '\'' +
                ", items=" + items +
                '}';
    }

	public String getPhoto() {
		return photo;
	}

	public String getGame_url() {
		return game_url;
	}
}
