/*
 * Holds one category's title, id and image, its count as text, and its children as an unparsed
 * JSONArray.
 */
package com.sytelor.app.charsoogh.data;

import org.json.JSONArray;

public class CatDataModel {

    public String title;
    public String id ;
    public String image ;
    public JSONArray children;
    public String count;

    public CatDataModel(String title, String id, String image, JSONArray children, String count) {
        this.title = title;
        this.id = id;
        this.image = image;
        this.children = children;
        this.count = count;
    }
}
