package com.Evtezo.ClothColorChanger.Model;

/**
 * A filter tile: its name and its thumbnail drawable.
 */
public class FilterModel {
    private final String text;
    /**
     * Drawable resource id of the tile's thumbnail.
     */
    private final int image;

    public FilterModel(String text, int image) {
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public int getImage() {
        return image;
    }
}
