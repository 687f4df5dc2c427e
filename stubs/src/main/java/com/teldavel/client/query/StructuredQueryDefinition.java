package com.teldavel.client.query;

/**
 * Stand-in (stubs/) for the TeldaVel client library: a query made with a StructuredQueryBuilder.
 */
public class StructuredQueryDefinition extends ValueQueryDefinition {
}
