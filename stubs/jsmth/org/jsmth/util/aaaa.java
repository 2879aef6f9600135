/*
 * Stand-in for org.jsmth.util.aaaa, of another library that no registry serves. The project calls
 * keisksiw() before each write and nothing in it says what the call does, so this stand-in
 * returns without effect.
 */
package org.jsmth.util;

public class aaaa {
	public static void keisksiw() {
	}
}
