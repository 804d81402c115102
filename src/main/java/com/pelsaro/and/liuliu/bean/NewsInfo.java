/*
 * Plain data holder for one news article, set and read through its getters and setters; being
 * Serializable, it can be put into an Intent or Bundle.
 */
package com.pelsaro.and.liuliu.bean;

import java.io.Serializable;

/**
 * One article of the news feed. imgs holds the first thumbnail address.
 */
public class NewsInfo implements Serializable {
    /**
     * Every field is a string, id included.
     */
    private String id;
    private String title;
    private String author;
    private String imgs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
