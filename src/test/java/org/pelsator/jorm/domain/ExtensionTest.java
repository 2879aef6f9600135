/*
 * Exercises the map helpers of FullExtension and of Model, a subclass of extension.Extension:
 * lists of lists, lists of maps, int-keyed maps, map bounds and sets. It also covers clearing
 * content through preUpdate and GenericClass type resolution. JUnit makes a new instance for each
 * test, so e and m start empty every time.
 */
package org.pelsator.jorm.domain;

import static org.junit.Assert.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.pelsator.jorm.domain.extension.IExtensionModel;

public class ExtensionTest {
    /** The other Extension, keeping its content in itself. */
    static class Model extends org.pelsator.jorm.domain.extension.Extension implements IExtensionModel {
        String content;
        /**
         * Points extensionModel at itself, so the content is kept in its own field.
         */
        Model() { extensionModel = this; }
        /**
         * An empty map is written as null content.
         */
        protected String mapToText(Map<String, Object> map) { return map.isEmpty() ? null : map.toString(); }
        /**
         * Any text reads back as an empty map.
         */
        protected Map textToMap(String text) { return new HashMap(); }
        public String getExtension_Content() { return content; }
        public void setExtension_Content(String content) { this.content = content; }
    }

    /**
     * An Iterator over itself, used to check that GenericClass finds the element type.
     */
    static abstract class Cursor implements Iterator<Cursor> { }

    FullExtension e = new FullExtension();
    Model m = new Model();

    @Test
    public void listOfListsItems() {
        e.putListListItemItem(Integer.class, "ll", 0, 0, 1);
        e.putListListItemItem(Integer.class, "ll", 0, 1, 2);
        // Puts 1 at (0,0) and 2 at (0,1); removing (0,0) shifts 2 to the front, giving [[2]].
        e.removeListListItemItem(Integer.class, "ll", 0, 0);
        assertEquals("[[2]]", e.getListList(Integer.class, "ll").toString());
        assertTrue(e.containsListListItem(Integer.class, "ll", 0, Arrays.asList(2)));
        assertTrue(e.containsListListItemItem(Integer.class, "ll", 0, 2));
        m.putListListItemItem(Integer.class, "ll", 0, 0, 1);
        m.putListListItemItem(Integer.class, "ll", 0, 1, 2);
        m.removeListListItemItem(Integer.class, "ll", 0, 0);
        assertEquals("[[2]]", m.getListList(Integer.class, "ll").toString());
    }

    @Test
    public void listOfMapsItems() {
        e.putListMapItemItem(String.class, Integer.class, "lm", 0, "a", 1);
        e.putListMapItemItem(String.class, Integer.class, "lm", 0, "b", 2);
        e.removeListMapItemItem(String.class, Integer.class, "lm", 0, "a");
        assertEquals("[{b=2}]", e.getListMap(String.class, Integer.class, "lm").toString());
        m.putListMapItemItem(String.class, Integer.class, "lm", 0, "a", 1);
        m.putListMapItemItem(String.class, Integer.class, "lm", 0, "b", 2);
        m.removeListMapItemItem(String.class, Integer.class, "lm", 0, "a");
        assertEquals("[{b=2}]", m.getListMap(String.class, Integer.class, "lm").toString());
        // Index 1 of the list does not exist, and the read gives null.
        assertNull(m.getListMapItemItem(String.class, Integer.class, "lm", 1, "b"));
    }

    @Test
    public void intKeysAndValuesInMaps() {
        e.putKeyIntMapItem(String.class, "m", 1, "a");
        e.putKeyIntMapItem(String.class, "m", 2, "b");
        assertEquals("a", e.getKeyIntMapItem(String.class, "m", 1));
        assertTrue(e.containsKeyIntMapItem(String.class, "m", 2));
        // Key 3 joins keys 1 and 2 under a bound of 2 with REMOVE_STYLE_FIRST, and both calls
        // report size 2.
        assertEquals(2, e.putMapItem(Integer.class, String.class, "m", 3, "c", false, 2, Extension.REMOVE_STYLE_FIRST));
        assertEquals(2, e.putMapItem(Integer.class, String.class, "m", 3, "C", true, 2, Extension.REMOVE_STYLE_FIRST));
        e.putMapListItemItem(Integer.class, String.class, "il", 1, "x");
        // Returns the length of the list under key 1, which holds x and y, so 2.
        assertEquals(2, e.putMapListItemItem(Integer.class, String.class, "il", 1, "y"));
        assertTrue(e.containsMapListItem(Integer.class, String.class, "il", 1));
        e.removeMapListItem(Integer.class, String.class, "il", 1);
        assertTrue(e.getMapList(Integer.class, String.class, "il").isEmpty());
        e.putMapMapItemItem(Integer.class, Integer.class, String.class, "im", 1, 1, "x");
        assertEquals(2, e.putMapMapItemItem(Integer.class, Integer.class, String.class, "im", 1, 2, "y"));
        assertTrue(e.containsMapMapItem(Integer.class, Integer.class, String.class, "im", 1));
        assertEquals("y", e.getMapMapItemItem(Integer.class, Integer.class, String.class, "im", 1, 2));
        e.putMapListItemItem(String.class, Integer.class, "ml", "a", 7);
        // With true, the repeated 7 is not added, so the list stays at 1.
        assertEquals(1, e.putMapListItemItem(String.class, Integer.class, "ml", "a", 7, true));
        assertTrue(e.containsMapListItemItem(String.class, Integer.class, "ml", "a", 7));
    }

    @Test
    public void setIndexMissingIntItemAndEmptiedMap() {
        e.putSetItems(String.class, "s", "a", "b");
        // Removes by index, and a is at index 0, so b is left.
        e.removeSetItem(String.class, "s", 0);
        assertEquals("[b]", e.getSet(String.class, "s").toString());
        e.preUpdate();
        e.remove("s");
        // Once the map is emptied, preUpdate leaves the content null; Model gives the same result
        // through its mapToText.
        e.preUpdate();
        assertNull(e.getExtension_content());
        // Reading a missing list by index gives null, not an exception.
        assertNull(e.getValueIntListItem("none", 0));
        assertNull(m.getValueIntListItem("none", 0));
        m.put("k", "v");
        m.preUpdate();
        m.remove("k");
        m.preUpdate();
        assertNull(m.getExtension_content());
    }

    @Test
    public void genericClass() {
        // Path is Iterable<Path> and Cursor is Iterator<Cursor>, so each resolves to itself.
        assertEquals(Path.class, new GenericClass(Path.class).getComponentType().toClass());
        assertEquals(Cursor.class, new GenericClass(Cursor.class).getComponentType().toClass());
        // The type variable E of Enum resolves to the class of its bound, Enum.
        assertEquals(Enum.class, new GenericClass(Enum.class.getTypeParameters()[0]).toClass());
        GenericClass c = new GenericClass(char.class);
        assertTrue(c.isAssignableFrom(c));
        assertFalse(c.isAssignableFrom(new GenericClass(byte.class)));
        // Follows Java primitive widening: char accepts char and int accepts char, but char does
        // not accept byte.
        assertTrue(new GenericClass(int.class).isAssignableFrom(c));
    }
}
