package com.teldavel.client.helper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in (stubs/) for the TeldaVel client library: gives subclasses a logger named after them.
 */
public abstract class LoggingObject {

	protected final Logger logger = LoggerFactory.getLogger(getClass());
}
