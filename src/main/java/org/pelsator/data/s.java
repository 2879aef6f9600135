/*
 * Empty class in the data package that declares no members.
 */
package org.pelsator.data;

public class s {
}
