package ru.caldalia.playground.api;

/**
 * Feature card from the site's front page. Two cards are equal when their urls match, and the hash
 * of the url is the card's row key in table cardlist.
 */
public class CardNewsItem {
    private String subtitle;
    private String title;
    private String image;
    private String url;

    public CardNewsItem(String subtitle, String title, String image, String url){
        this.subtitle = subtitle;
        this.title = title;
        this.image = image;
        this.url = url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardNewsItem that = (CardNewsItem) o;

        return url.equals(that.url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
