/*
 * Declares an empty class with no members, extended by the sibling type classes.
 */
package org.pelsator.data.type;

public class TypeBase {

}
