/*
 * Holds one game's list data, and through the longer constructor also its description, links,
 * extra info and requirements, which stay null when the shorter constructor is used. The id is
 * never passed in but taken from url.hashCode(), and equals and hashCode compare only that id, so
 * two items built from the same url count as equal.
 */
package ru.caldalia.playground.api;

import java.util.ArrayList;
import java.util.Objects;

public class GameItem {
    private String url;
    private String name;
    private String photo_url;
    private String release_date;
    private String genres_html;
    private String platforms_html;
    private int id;
    private float raiting;

    private String description;
    private ArrayList<String> links;
    private String dopInfo;
    private String requirements;

    public float getRaiting() {
        return raiting;
    }

    public GameItem(String url, String name, String photo_url, String release_date, String genres_html, String platforms_html, float raiting){
        this.url = url;
        this.name = name;
        this.photo_url = photo_url;
        this.release_date = release_date;
        this.genres_html = genres_html;
        this.platforms_html = platforms_html;
        // url must not be null here, or construction throws NullPointerException. Two different
        // urls that happen to share a hash code produce items that compare as equal.
        this.id = url.hashCode();
        this.raiting = raiting;
    }
    
    /**
     * links is a raw ArrayList stored as given; getLinks hands it back typed as ArrayList<String>,
     * so an element that is not a String fails only when it is read.
     */
    public GameItem(String url, String name, String photo_url, String release_date, String genres_html, String platforms_html, float raiting, 
                    String description, ArrayList links, String dopInfo, String requirements){
        this.url = url;
        this.name = name;
        this.photo_url = photo_url;
        this.release_date = release_date;
        this.genres_html = genres_html;
        this.platforms_html = platforms_html;
        this.id = url.hashCode();
        this.raiting = raiting;
        
        this.description = description;
        this.links = links;
        this.dopInfo = dopInfo;
        this.requirements = requirements;
    }
    
    public String getUrl() {
        return url;
    }

    /**
     * id is not recomputed, so equality keeps following the url given to the constructor.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getRelease_date() {
        return release_date;
    }

    public String getGenres_html() {
        return genres_html;
    }

    public String getPlatforms_html() {
        return platforms_html;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameItem gameItem = (GameItem) o;

        return id == gameItem.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * raiting, description, links, dopInfo and requirements are left out of this text.
     */
    @Override
    public String toString() {
        return "GameItem{" +
                "url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", photo_url='" + photo_url + '\'' +
                ", release_date='" + release_date + '\'' +
                ", genres_html='" + genres_html + '\'' +
                ", platforms_html='" + platforms_html + '\'' +
                ", id=" + id +
                '}';
    }
    
    public String getDescription() {
		return description;
	}

	public ArrayList<String> getLinks() {
		return links;
	}

	public String getDopInfo() {
		return dopInfo;
	}

	public String getRequirements() {
		return requirements;
	}
}
