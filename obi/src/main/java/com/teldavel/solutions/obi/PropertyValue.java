/*
 * Mutable holder pairing a string value with an optional Banner; the banner stays null unless it
 * is supplied by the two-argument constructor, withClassification or setBanner.
 */
package com.teldavel.solutions.obi;

/**
 * Wraps a string value together with an optional classification banner.
 *
 */
public class PropertyValue {

	private String value;
	private Banner banner;

    /**
     * Wraps the classification string in a new Banner, then delegates to the two-argument
     * constructor.
     */
    public static PropertyValue withClassification(String value, String classification) {
        return new PropertyValue(value, new Banner(classification));
    }

	public PropertyValue() {}

	public PropertyValue(String value) {
		this.value = value;
	}

	public PropertyValue(String value, Banner banner) {
		this(value);
		this.banner = banner;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}
}
