package com.raltetec.tatoos.model;

/**
 * A sticker category: its name and its thumbnail file in assets/tatoos/category
 */
public class CategoryItem {
    private String name;
    private String thumbnail;

    public CategoryItem(String name, String thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
