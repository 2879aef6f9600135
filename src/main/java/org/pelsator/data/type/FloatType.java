/*
 * Declares an empty subclass of TypeBase that adds no members.
 */
package org.pelsator.data.type;

public class FloatType extends TypeBase {

}
