/*
 * Subclass of AbstractSchemaBuilder that adds no members.
 */
package org.pelsator.data.schemabuilder;

public class HibernateSchemaBuilder extends AbstractSchemaBuilder {
}
