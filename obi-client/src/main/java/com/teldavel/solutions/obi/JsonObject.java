package com.teldavel.solutions.obi;

/**
 * Implemented by objects that can be serialized into JSON so that they can be stored as an object.
 */
public interface JsonObject {

	/**
	 * @return the type of object that this implementation represents.
	 */
	String getObjectType();

	/**
	 * @return a JSON string representation of an instance of this object.
	 */
	String toJson();


}
