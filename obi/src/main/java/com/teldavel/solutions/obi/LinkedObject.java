package com.teldavel.solutions.obi;

/**
 * The id and title of an object that is linked to another one.
 */
public class LinkedObject {

	private String id;
	private String title;

	public LinkedObject(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
