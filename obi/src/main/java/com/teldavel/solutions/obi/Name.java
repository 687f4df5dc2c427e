package com.teldavel.solutions.obi;

/**
 * A class that models a full name comprising a given name and a surname, each held as a PropertyValue.
 */
public class Name {

	private PropertyValue givenName;
	private PropertyValue surname;

	/**
	 * Both parts are wrapped without a banner; use the setters to attach classified values.
	 */
	public Name(String givenName, String surname) {
		this.givenName = new PropertyValue(givenName);
		this.surname = new PropertyValue(surname);
	}

	public PropertyValue getGivenName() {
		return givenName;
	}

	public void setGivenName(PropertyValue givenName) {
		this.givenName = givenName;
	}

	public PropertyValue getSurname() {
		return surname;
	}

	public void setSurname(PropertyValue surname) {
		this.surname = surname;
	}
}
