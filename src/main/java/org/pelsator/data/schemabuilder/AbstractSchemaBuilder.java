/*
 * Base class for schema builders that declares no members.
 */
package org.pelsator.data.schemabuilder;

public class AbstractSchemaBuilder {
}
