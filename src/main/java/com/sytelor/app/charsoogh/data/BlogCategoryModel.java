/*
 * Holds a blog category's id and display name as plain strings.
 */
package com.sytelor.app.charsoogh.data;

public class BlogCategoryModel {
    public String id;
    public String name;

    public BlogCategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
