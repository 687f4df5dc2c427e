package com.teldavel.solutions.obi;

/**
 * The classification banner of a PropertyValue.
 */
public class Banner {

	private String classification;

	public Banner(String classification) {
		this.classification = classification;
	}

	public String getClassification() {
		return classification;
	}
}
