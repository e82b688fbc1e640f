package com.raltetec.tatoos.data;

import android.content.Context;

import com.raltetec.tatoos.model.CategoryItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Each thumbnail in assets/tatoos/category is a category named after the file; its stickers
 * are in assets/tatoos/<name>/.
 */
public class CategoryRepository {

    public static ArrayList<CategoryItem> getCategories(Context context) {
        ArrayList<CategoryItem> categories = new ArrayList<>();
        try {
            for (String thumbnail : context.getAssets().list("tatoos/category")) {
                categories.add(new CategoryItem(thumbnail.substring(0, thumbnail.lastIndexOf('.')), thumbnail));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return categories;
    }
}
