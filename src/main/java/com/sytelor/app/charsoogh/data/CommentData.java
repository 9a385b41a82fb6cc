/*
 * Holds one comment's id, author name, date, text and rating, all as strings.
 */
package com.sytelor.app.charsoogh.data;

public class CommentData {

	public String username ;
	public String date ;
	public String text ;
	public String rating ;
	public String id ;

	/**
	 * The id comes first here, unlike in the field order.
	 */
	public CommentData(String id , String username, String date, String text, String rating) {
		this.username = username;
		this.date = date;
		this.text = text;
		this.rating = rating;
		this.id = id;
	}
}
