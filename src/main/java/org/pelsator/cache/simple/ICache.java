/*
 * Generic key-value cache contract. It offers puts with no expiry argument, with an absolute Date
 * or with an int time-to-live, plus lookup, removal, bulk inspection and teardown.
 */
package org.pelsator.cache.simple;

public interface ICache<K,V> {

    public  V put(K key, V value);

    public  V put(K key, V value, java.util.Date expiry);

    public V put(K key, V value, int ttl);

    public V get(K key);

    public V remove(K key);

    public boolean clear();

    public int size();

    public java.util.Set<K> keySet();

    public java.util.Collection<V> values();

    public boolean containsKey(K key);

    public void destroy();

}
