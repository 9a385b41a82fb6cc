/*
 * Holds a related item's ID, title and image link as given to the constructor.
 */
package com.sytelor.app.charsoogh.data;

public class RelativeItem {

    public String title ;
    public String img_link ;
    public String ID;

    public RelativeItem(String ID , String title , String img_link) {
        super();
        this.ID = ID;
        this.title = title;
        this.img_link = img_link;
    }
}
