/*
 * Stores any number of named properties in an in-memory map and saves them to one text column
 * through the subclass's mapToText/textToMap pair. preInsert and preUpdate turn the map into
 * extension_content, and postLoad parses non-blank content back into the map, so the map reaches
 * storage only if a pre-hook runs before saving. Each typed helper follows the same cycle: fetch
 * the collection stored under a key (or a fresh default), change it, and store it back with
 * put(key, value, true). A static copy utility copies selected bean properties through Spring's
 * BeanWrapper.
 */
package org.pelsator.jorm.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 用于支持通过扩展表字段，存储任意多个属性
 * 
 *
 */
@MappedSuperclass
public abstract class Extension implements Serializable,Cloneable{

	/**
	 * 指定使用JSON格式存储Map类型的附加属性
	 */
	public static final int MAPSTYLE_JSON = 1;
	/**
	 * 指定使用XML格式存储Map类型的附加属性
	 */
	public static final int MAPSTYLE_XML = 2;
	
	@Transient
	protected int mapStyle = MAPSTYLE_JSON;
	
	
	/**
	 * Strict form: throws when src and desc are of different classes.
	 */
	public static int copy(Object src,Object desc,String ... descriptorNames){
		return copy(false, src, desc, descriptorNames);
	}
	
	/**
	 * 复制对象属性，与Spring的copyProperties最大的区别在于，该方法只复制指定的对象属性
	 * 
	 * @param force 是否在src和desc类型不同的情况下强制复制
	 * @param src 复制源
	 * @param desc 目标对象
	 * @param descriptorNames 需要被复制的对象属性名
	 */
	public static int copy(boolean force,Object src,Object desc,String ... descriptorNames){
		// The empty check comes before the class check, so with no names even mismatched classes
		// return 0.
		if(ArrayUtils.isEmpty(descriptorNames))return 0;
		// Exact class equality is required, so a subclass instance is rejected unless force is
		// true.
		if(!force && src.getClass() != desc.getClass()) throw new IllegalArgumentException("src class["+src.getClass()+"] is not same as desc class["+desc.getClass()+"]");
		// Counts only properties whose value actually changed, not every name given.
		int changed = 0;
		BeanWrapper bw = new BeanWrapperImpl(src);
		BeanWrapper dw = new BeanWrapperImpl(desc);
		// The HashSet drops repeated names, so copy(src, desc, "a", "a") reads and writes "a" once
		// and can count at most 1.
		Set<String> names = new HashSet<String>(Arrays.asList(descriptorNames));
		for(String name:names){
			// A null entry in the varargs is skipped, not treated as an error.
			if(name==null)continue;
			Object value = bw.getPropertyValue(name);
			Object oldValue = dw.getPropertyValue(name);
			// The null-safe equality treats two nulls as equal and otherwise uses the source
			// value's equals. Example: src.a=1 and desc.a=2 writes and counts 1. src.a=null and
			// desc.a=null writes nothing.
			if(!(value == oldValue || (value != null && value.equals(oldValue)))){
				dw.setPropertyValue(name, value);
				changed++;
			}
			
		}
		// Unreadable or unwritable property names propagate as the BeanWrapper's exceptions,
		// aborting partway with earlier writes already applied.
		return changed;
	}
	
	/**
	 * Merges the target's properties into this one instead of replacing them. Keys present in both
	 * take the target's value, and keys only here are kept.
	 */
	public void copyFrom(Extension target){
		// The text column is copied as-is, so it may not match the merged map until preInsert or
		// preUpdate rewrites it.
		this.setExtension_content(target.getExtension_content());
		this.map.putAll(target.map);
	}
	
	/**
	 * Subclasses define the text format. textToMap must return a mutable map, because helpers put
	 * into it after postLoad.
	 */
	protected abstract String mapToText(Map<String, Object> map);
	protected abstract Map textToMap(String text);
	
	public abstract String getExtension_content();
	public abstract void setExtension_content(String content);
	
	/**
	 * Holds the live properties. postLoad replaces this map object, so the top-level key order
	 * depends on what textToMap returns.
	 */
	@Transient
	private Map<String,Object> map =new HashMap<>(0);
	
	public static final String extensionContentName = "extension_content";
	
	/**
	 * Eviction choices for the maxSize overloads: FIRST drops the earliest element and LAST the
	 * latest. REDOM is handled exactly like FIRST in every switch here. Any other value evicts
	 * nothing, so the collection can grow past maxSize.
	 */
	public static final int REMOVE_STYLE_FIRST = 1;
	public static final int REMOVE_STYLE_LAST = 2;
	public static final int REMOVE_STYLE_REDOM = 3;

	/**
	 * Run before the first save so the text column reflects the map.
	 */
	public void preInsert() {
		// With an empty map the column is left as it is, so content set directly through
		// setExtension_content survives the insert.
		if(map.size()>0){
			setExtension_content(mapToText(map));
		}
	}
	
	/**
	 * Unlike preInsert, this always writes, so an emptied map overwrites previous content with the
	 * serialized empty map.
	 */
	public void preUpdate() {
		setExtension_content(mapToText(map));
	}
	
	/**
	 * Run after loading so the map reflects the stored text.
	 */
	public void postLoad() {
		String content = this.getExtension_content();
		// Blank or null content keeps the current map instead of parsing it, so a fresh entity's
		// default empty map stays in place.
		if(!StringUtils.isBlank(content)){
			map = textToMap(content);
		}
	}
	
	/**
	 * Returns the stored value cast to T, or defaultVal when the key is absent. The cast is
	 * unchecked, so a wrong T only fails where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key,T defaultVal,boolean putIfNotExsit){
		// Because put never stores null, a null default with putIfNotExsit could never be stored,
		// so the method returns null at once.
		if(StringUtils.isBlank(key)||(defaultVal==null&&putIfNotExsit))return null;
		T o = (T) map.get(key);
		if(o == null){
			o = defaultVal;
			if(putIfNotExsit){
				// Storing the default means later in-place changes to a returned mutable object
				// are already in the map.
				put(key, o);
			}
		}
		return o;
	}
	
	/**
	 * Does not store the default, so a returned fresh default collection is detached until the
	 * caller puts it back.
	 */
	public <T> T get(String key,T defaultVal){
		return get(key,defaultVal,false);
	}
	
	public Object get(String key){
		if(StringUtils.isBlank(key))return null;
		return map.get(key);
	}
	
	/**
	 * Any value that is not a String, such as a number read from text, yields null instead of
	 * being converted.
	 */
	public String getStrProp(String key){
		if(StringUtils.isBlank(key))return null;
		Object prop = this.get(key);
		if(prop instanceof String){
			return (String) prop;
		}
		return null;
	}
	
	public Set<String> keySet(){
		return map.keySet();
	}
	
	public boolean containsKey(String key){
		return map.containsKey(key);
	}
	
	public boolean containsValue(Object val){
		return map.containsValue(val);
	}
	
	/**
	 * Unlike get and put, the key is not checked for blank.
	 */
	public Object remove(String key){
		return map.remove(key);
	}

	/**
	 * When override removes an existing entry first, the inner put sees no previous value, so the
	 * return is null in that case.
	 */
	public Object put(String key,Object val,boolean overrided){
		if(containsKey(key)&&overrided){
			remove(key);
		}
		return put(key, val);
	}
	
	/**
	 * Like put(key, val, true), but it also rejects a blank key or null value before touching the
	 * map, leaving any existing entry in place.
	 */
	public Object coverPut(String key,Object val){
		if(StringUtils.isBlank(key)||val == null)return null;
		if(containsKey(key)){
			map.remove(key);
		}
		return put(key, val);
	}
	
	/**
	 * Every write path ends here. A blank key or null value is silently ignored and returns null,
	 * so null cannot be stored; use remove to clear a key.
	 */
	public Object put(String key,Object val){
		if(StringUtils.isBlank(key)||val == null)return null;
		return map.put(key, val);
	}
	
	/**
	 * Returns the stored list or a new empty ArrayList that is not yet stored.
	 */
	public <T> List<T> getList(Class<T> classz,String key){
		return getList(classz, key,new ArrayList<T>());
	}
	
	/**
	 * classz only fixes T and is not checked against the stored elements, so a mismatch surfaces
	 * as ClassCastException when an element is read.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(Class<T> classz,String key,Object defaultValue){
		return (List<T>) get(key,defaultValue);
	}
	
	/**
	 * Stores with override so the key always maps to the given list object.
	 */
	public void putList(String key,List values){
		put(key, values,true);
	}
	
	/**
	 * A missing key gives an empty default list, so the result is false, not an error.
	 */
	public <T> boolean containsListItem(Class<T> classz,String key,T value){
		List<T> list = getList(classz, key);
		return list.contains(value);
	}
	
	/**
	 * index is a position. An index outside the list throws IndexOutOfBoundsException from
	 * List.remove.
	 */
	public <T> void removeListItem(Class<T> classz,String key,int index){
		List<T> list = getList(classz, key);
		// The list is written back even when it was a fresh default, so a missing key ends up
		// holding an empty list.
		list.remove(index);
		putList(key, list);
	}
	
	/**
	 * Removes only the first equal element. Because the parameter is Object, List.remove(Object)
	 * is chosen, not the index form.
	 */
	public <T> void removeListItem(Class<T> classz,String key,Object value){
		List<T> list = getList(classz, key);
		list.remove(value);
		putList(key, list);
	}
	
	/**
	 * Each value removes at most one equal element, so removing "a" once from [a, a, b] leaves [a,
	 * b].
	 */
	public <T> void removeListItems(Class<T> classz,String key,Object ...values){
		List<T> list = getList(classz, key);
		for(Object value:values){
			list.remove(value);
		}
		putList(key, list);
	}
	
	/**
	 * An index past the end returns null. A negative index still throws from List.get.
	 */
	public <T> T getListItem(Class<T> classz,String key,int index){
		List<T> list = getList(classz, key);
		if(index<list.size()){
			return list.get(index);
		}
		return null;
	}
	
	public <T> int putListItem(Class<T> classz,String key,T value){
		return putListItem(classz, key, value, false);
	}
	
	public <T> int putListItem(Class<T> classz,String key,T value,boolean override){
		return putListItem(classz, key, value, override, 0, REMOVE_STYLE_FIRST);
	}
	
	/**
	 * Appends value and returns the new size, with optional duplicate handling and a size cap.
	 */
	public <T> int putListItem(Class<T> classz,String key,T value,boolean override,int maxSize,int removeStyle){
		List<T> list = getList(classz, key);
		// With override, an equal element already present is removed first, which moves it to the
		// end. Without override, duplicates accumulate.
		if(list.contains(value)&&override){
			list.remove(value);
		}
		// The cap is checked after the override removal, so moving an existing item never causes
		// an eviction. With maxSize 3 and [a,b,c], adding d gives [b,c,d] under FIRST or [a,b,d]
		// under LAST.
		if(maxSize>0&&list.size()>=maxSize){
			switch (removeStyle) {
			case REMOVE_STYLE_FIRST:
			case REMOVE_STYLE_REDOM:
				list.remove(0);
				break;
			case REMOVE_STYLE_LAST:
				list.remove(list.size()-1);
			default:
				break;
			}
		}
		// The new value always goes at the end, whatever was evicted.
		list.add(value);
		putList(key, list);
		// The size after adding, never above maxSize when a known style and a positive cap are
		// used.
		return list.size();
	}
	
	public <T> int putListItems(Class<T> classz,String key,T ...values){
		return putListItems(classz,key,false,values);
	}
	
	public <T> int putListItems(Class<T> classz,String key,boolean override,T ... values){
		return putListItems(classz, key, override,0,REMOVE_STYLE_FIRST,values);
	}
	
	/**
	 * Applies the single-item rules to each value in order, evicting per value. With maxSize 2,
	 * [a] plus (b, c) under FIRST gives [b, c].
	 */
	public <T> int putListItems(Class<T> classz,String key,boolean override,int maxSize,int removeStyle,T ... values){
		List<T> list = getList(classz, key);
		for(T value:values){
			if(list.contains(value)&&override){
				list.remove(value);
			}
			// Runs once per value, so a long batch keeps the list at the cap by evicting
			// repeatedly.
			if(maxSize>0&&list.size()>=maxSize){
				switch (removeStyle) {
				case REMOVE_STYLE_FIRST:
				case REMOVE_STYLE_REDOM:
					list.remove(0);
					break;
				case REMOVE_STYLE_LAST:
					list.remove(list.size()-1);
				default:
					break;
				}
			}
			list.add(value);
		}
		putList(key, list);
		return list.size();
	}
	
	/**
	 * The LinkedHashSet default keeps insertion order, which index lookup and FIRST/LAST eviction
	 * depend on.
	 */
	public <T> Set<T> getSet(Class<T> classz,String key){
		return getSet(classz, key,new LinkedHashSet<T>());
	}
	
	@SuppressWarnings("unchecked")
	public <T> Set<T> getSet(Class<T> classz,String key,Object defaultValue){
		return (Set<T>) get(key,defaultValue);
	}
	
	public void putSet(String key,Set values){
		put(key, values,true);
	}
	
	/**
	 * A missing key gives an empty default set, so this returns false.
	 */
	public <T> boolean containsSetItem(Class<T> classz,String key,T value){
		Set<T> list = getSet(classz, key);
		return list.contains(value);
	}
	
	/**
	 * Translates the position into an element with getSetItem. An out-of-range index yields null,
	 * so nothing matching is removed.
	 */
	public <T> void removeSetItem(Class<T> classz,String key,int index){
		Set<T> list = getSet(classz, key);
		list.remove(getSetItem(classz, key, index));
		putSet(key, list);
	}
	
	public <T> void removeSetItem(Class<T> classz,String key,Object value){
		Set<T> list = getSet(classz, key);
		list.remove(value);
		putSet(key, list);
	}
	
	public <T> void removeSetItems(Class<T> classz,String key,Object ...values){
		Set<T> list = getSet(classz, key);
		for(Object value:values){
			list.remove(value);
		}
		putSet(key, list);
	}
	
	/**
	 * Sets have no index, so this walks the iteration order and counts. This costs linear time,
	 * and any index not reached returns null.
	 */
	public <T> T getSetItem(Class<T> classz,String key,int index){
		Set<T> list = getSet(classz, key);
		int in = 0;
		for(T t:list){
			if(in == index) return t;
			in ++;
		}
		return null;
	}
	
	public <T> int putSetItem(Class<T> classz,String key,T value){
		return putSetItem(classz, key, value, false);
	}
	
	public <T> int putSetItem(Class<T> classz,String key,T value,boolean override){
		return putSetItem(classz, key, value, override, 0, REMOVE_STYLE_FIRST);
	}
	
	/**
	 * Set counterpart of putListItem, returning the set's size after the add.
	 */
	public <T> int putSetItem(Class<T> classz,String key,T value,boolean override,int maxSize,int removeStyle){
		Set<T> list = getSet(classz, key);
		// With override, removing and re-adding moves the element to the end of an ordered set.
		// Without override, adding an existing element leaves its position.
		if(list.contains(value)&&override){
			list.remove(value);
		}
		// The cap is checked before the add even when value is already present. With maxSize 2 and
		// {a,b}, putting a without override evicts a under FIRST and re-adds it, giving {b,a}.
		if(maxSize>0&&list.size()>=maxSize){
			switch (removeStyle) {
			case REMOVE_STYLE_FIRST:
			case REMOVE_STYLE_REDOM:
				// FIRST and REDOM both drop the first element in iteration order.
				list.remove(list.iterator().next());
				break;
			case REMOVE_STYLE_LAST: {
				// a set has no index, so walk to the last element in iteration order
				T last = null;
				for(T t:list){
					last = t;
				}
				list.remove(last);
			}
			default:
				break;
			}
		}
		// Set.add ignores a value already present, so the returned size can stay the same.
		list.add(value);
		putSet(key, list);
		return list.size();
	}
	
	public <T> int putSetItems(Class<T> classz,String key,T ...values){
		return putSetItems(classz,key,false,values);
	}
	
	public <T> int putSetItems(Class<T> classz,String key,boolean override,T ... values){
		return putSetItems(classz, key, override,0,REMOVE_STYLE_FIRST,values);
	}
	
	public <T> int putSetItems(Class<T> classz,String key,boolean override,int maxSize,int removeStyle,T ... values){
		Set<T> list = getSet(classz, key);
		for(T value:values){
			if(list.contains(value)&&override){
				list.remove(value);
			}
			if(maxSize>0&&list.size()>=maxSize){
				switch (removeStyle) {
				case REMOVE_STYLE_FIRST:
				case REMOVE_STYLE_REDOM:
					list.remove(list.iterator().next());
					break;
				case REMOVE_STYLE_LAST: {
					// a set has no index, so walk to the last element in iteration order
					T last = null;
					for(T t:list){
						last = t;
					}
					list.remove(last);
				}
				default:
					break;
				}
			}
			list.add(value);
		}
		putSet(key, list);
		return list.size();
	}
	
	/**
	 * Integer shortcuts over the generic list helpers with Integer.class as the element type.
	 */
	public List<Integer> getValueIntList(String key) {
		return getValueIntList(key, new ArrayList<Integer>());
	}
	
	public List<Integer> getValueIntList(String key, List<Integer> defaultValues) {
		return getList(Integer.class, key, defaultValues);
	}
	
	public Integer getValueIntListItem(String key, int index) {
		return getListItem(Integer.class, key, index);
	}
	
	public void removeValueIntListItem(String key, int index) {
		removeListItem(Integer.class, key, index);
	}
	
	/**
	 * Because of overloading, a primitive int argument picks the index version instead. Pass an
	 * Integer object to remove by value.
	 */
	public void removeValueIntListItem(String key, Object value) {
		removeListItem(Integer.class, key, value);
	}
	
	/**
	 * The int is boxed to Integer before being stored and compared.
	 */
	public int putValueIntListItem(String key, int value,boolean override) {
		return putListItem(Integer.class, key, value,override);
	}
	
	public int putValueIntListItem(String key, int value) {
		return putListItem(Integer.class, key, value);
	}
	
	
	public List<String> getValueStringList(String key) {
		return getValueStringList(key, new ArrayList<String>());
	}
	
	public List<String> getValueStringList(String key, List<String> defaultValues) {
		return getList(String.class, key, defaultValues);
	}
	
	public String getValueStringListItem(String key, int index) {
		return getListItem(String.class, key, index);
	}
	
	public void removeValueStringListItem(String key, int index) {
		removeListItem(String.class, key, index);
	}
	
	public void removeValueStringListItem(String key, Object value) {
		removeListItem(String.class, key, value);
	}
	
	public  int putValueStringListItem(String key, String value,boolean override) {
		return putListItem(String.class, key, value,override);
	}
	
	public  int putValueStringListItem(String key, String value) {
		return putListItem(String.class, key, value);
	}
	
	/**
	 * Returns the stored map or a new empty LinkedHashMap that is not yet stored.
	 */
	public <K, V> Map<K, V> getMap(Class<K> classKey, Class<V> classValue, String key) {
		return getMap(classKey, classValue, key, new LinkedHashMap<K, V>());
	}
	
	@SuppressWarnings("unchecked")
	public <K, V> Map<K, V> getMap(Class<K> classKey, Class<V> classValue, String key, Object defaultValue) {
		return (Map<K, V>) get(key, defaultValue);
	}
	
	public void putMap(String key, Map values) {
		put(key, values,true);
	}
	
	/**
	 * 放入时的键保持原类型, 从JSON读回的键为字符串: 取Map中存放的那一种
	 */
	private static Object keyOf(Map map, Object itemKey) {
		// When the exact key is absent, its string form is used, so 5 finds an entry stored as
		// "5". itemKey must not be null unless the map holds a null key, or toString throws.
		return map.containsKey(itemKey) ? itemKey : itemKey.toString();
	}
	
	/**
	 * Looks the key up under its original type or its string form, and returns null when neither
	 * is present.
	 */
	@SuppressWarnings("unchecked")
	public <K, V> V getMapItem(Class<K> classKey, Class<V> classValue, String key, K itemKey) {
		Map<K, V> map = getMap(classKey, classValue, key);
		if (map.containsKey(keyOf(map, itemKey))) {
			return map.get(keyOf(map, itemKey));
		}
		return null;
	}
	
	/**
	 * 如果Map已经存在对应的key，默认进行覆盖
	 * 
	 */
	@SuppressWarnings("unchecked")
	public <K, V> int putMapItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, V value) {
		return putMapItem(classKey, classValue, key, itemKey, value,false);
	}
	
	/**
	 * 如果Map已经存在对应的key，默认进行覆盖
	 * 
	 */
	@SuppressWarnings("unchecked")
	public <K, V> int putMapItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, V value,boolean override) {
		return putMapItem(classKey, classValue, key, itemKey, value, override, 0, REMOVE_STYLE_FIRST);
	}
	
	/**
	 * Puts one entry and returns the map's size after the put, evicting by key order when maxSize
	 * is reached.
	 */
	@SuppressWarnings("unchecked")
	public <K, V> int putMapItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, V value,boolean override,int maxSize,int removeStyle) {
		Map<K, V> map = getMap(classKey, classValue, key);
		// With override, the entry is removed under whichever key form is stored, found via keyOf.
		if (map.containsKey(keyOf(map, itemKey))&&override) {
			map.remove(keyOf(map, itemKey));
		}
		// The cap uses key iteration order. With maxSize 2 and {x,y}, adding z under FIRST gives
		// {y,z} and under LAST gives {x,z}.
		if(maxSize>0&&map.size()>=maxSize){
			Object selectKey = null;
			switch (removeStyle) {
			case REMOVE_STYLE_FIRST:
				// The loop breaks after one step, so it only picks the first key.
				for (Iterator iterator =map.keySet().iterator(); iterator.hasNext();) {
					K keyItem = (K) iterator.next();
					selectKey =  keyItem;
					break;
				}
				map.remove(selectKey);
				break;
			// The loop runs over every key, so selectKey ends as the last key in iteration order.
			case REMOVE_STYLE_LAST:
				for (K keyItem : map.keySet()) {
					selectKey =  keyItem;
				}
				map.remove(selectKey);
				break;
			case REMOVE_STYLE_REDOM:
				for (Iterator iterator =map.keySet().iterator(); iterator.hasNext();) {
					K keyItem = (K) iterator.next();
					selectKey =  keyItem;
					break;
				}
				map.remove(selectKey);
				break;
			default:
				break;
			}
		}
		// The new entry is stored under itemKey exactly as passed, in its original type.
		map.put(itemKey, value);
		putMap(key, map);
		return map.size();
	}
	
	public <K, V> boolean containsMapItem(Class<K> classKey, Class<V> classValue, String key, K itemKey) {
		Map<K, V> map = getMap(classKey, classValue, key);
		return map.containsKey(itemKey);
	}
	
	/**
	 * Writes the map back under key, so a key that had no map now holds an empty one.
	 */
	public <K, V> void removeMapItem(Class<K> classKey, Class<V> classValue, String key, K itemKey) {
		Map<K, V> map = getMap(classKey, classValue, key);
		// Uses itemKey as given, without keyOf's string fallback.
		map.remove(itemKey);
		putMap(key, map);
	}
	
	public <V> boolean containsKeyStringMapItem(Class<V> classValue, String key, String itemKey) {
		Map<String, V> map = getKeyStringMap(classValue, key);
		return map.containsKey(itemKey);
	}
	
	public <V> Map<String, V> getKeyStringMap(Class<V> classValue, String key) {
		return getMap(String.class, classValue, key, new LinkedHashMap<String, V>());
	}
	
	public <V> Map<String, V> getKeyStringMap(Class<V> classValue, String key, Map<String, V> defaultValues) {
		return getMap(String.class, classValue, key, defaultValues);
	}
	
	public <V> V getKeyStringMapItem(Class<V> classValue, String key, String itemKey) {
		return getMapItem(String.class, classValue, key, itemKey);
	}
	
	public <V> void removeKeyStringMapItem(Class<V> classValue, String key, String itemKey) {
		removeMapItem(String.class, classValue, key, itemKey);
	}
	
	public <V> int putKeyStringMapItem(Class<V> classValue, String key, String itemKey, V value,boolean override) {
		return putMapItem(String.class, classValue, key, itemKey, value,override);
	}
	
	public <V> int putKeyStringMapItem(Class<V> classValue, String key, String itemKey, V value) {
		return putMapItem(String.class, classValue, key, itemKey, value);
	}
	
	/**
	 * Uses keyOf, so it also finds Integer keys that are stored as strings.
	 */
	public <V> boolean containsKeyIntMapItem(Class<V> classValue, String key, Integer itemKey) {
		Map<Integer, V> map = getKeyIntMap(classValue, key);
		return map.containsKey(keyOf(map, itemKey));
	}
	public <V> Map<Integer, V> getKeyIntMap(Class<V> classValue, String key) {
		return getMap(Integer.class, classValue, key, new LinkedHashMap<Integer, V>());
	}
	
	public <V> Map<Integer, V> getKeyIntMap(Class<V> classValue, String key, Map<Integer, V> defaultValues) {
		return getMap(Integer.class, classValue, key, defaultValues);
	}
	
	public <V> V getKeyIntMapItem(Class<V> classValue, String key, Integer itemKey) {
		return getMapItem(Integer.class, classValue, key, itemKey);
	}
	
	public <V> void removeKeyIntMapItem(Class<V> classValue, String key, Integer itemKey) {
		removeMapItem(Integer.class, classValue, key, itemKey);
	}
	
	public <V> int putKeyIntMapItem(Class<V> classValue, String key, Integer itemKey, V value,boolean override) {
		return putMapItem(Integer.class, classValue, key, itemKey, value,override);
	}
	
	public <V> int putKeyIntMapItem(Class<V> classValue, String key, Integer itemKey, V value) {
		return putMapItem(Integer.class, classValue, key, itemKey, value);
	}
	
	
	public Map<String, String> getValueStringMap(String key) {
		return getKeyStringMap(String.class, key, new LinkedHashMap<String, String>());
	}
	
	public Map<String, String> getValueStringMap(String key, Map<String, String> defaultValues) {
		return getKeyStringMap(String.class, key, defaultValues);
	}
	
	public String getValueStringMapItem(String key, String itemKey) {
		return getKeyStringMapItem(String.class, key, itemKey);
	}
	
	public void removeValueStringMapItem(String key, String itemKey) {
		removeKeyStringMapItem(String.class, key, itemKey);
	}
	
	public int putValueStringMapItem(String key, String itemKey, String value,boolean override) {
		return putKeyStringMapItem(String.class, key, itemKey, value,override);
	}
	
	public int putValueStringMapItem(String key, String itemKey, String value) {
		return putKeyStringMapItem(String.class, key, itemKey, value);
	}
	
	public Map<String, Integer> getValueIntMap(String key) {
		return getKeyStringMap(Integer.class, key, new LinkedHashMap<String, Integer>());
	}
	
	public Map<String, Integer> getValueIntMap(String key, Map<String, Integer> defaultValues) {
		return getKeyStringMap(Integer.class, key, defaultValues);
	}
	
	public Integer getValueIntMapItem(String key, String itemKey) {
		return getKeyStringMapItem(Integer.class, key, itemKey);
	}
	
	public void removeValueIntMapItem(String key, String itemKey) {
		removeKeyStringMapItem(Integer.class, key, itemKey);
	}
	
	public int putValueIntMapItem(String key, String itemKey, Integer value,boolean override) {
		return putKeyStringMapItem(Integer.class, key, itemKey, value,override);
	}
	
	public int putValueIntMapItem(String key, String itemKey, Integer value) {
		return putKeyStringMapItem(Integer.class, key, itemKey, value);
	}
	
	public <K, SK, V> Map<K, Map<SK, V>> getMapMap(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key) {
		return getMapMap(classKey, classSubKey, classValue, key, new LinkedHashMap<K, Map<SK, V>>());
	}
	
	@SuppressWarnings("unchecked")
	public <K, SK, V> Map<K, Map<SK, V>> getMapMap(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, Object defaultValue) {
		return (Map<K, Map<SK, V>>) get(key, defaultValue);
	}
	
	public void putMapMap(String key, Map values) {
		put(key, values,true);
	}
	
	/**
	 * A missing outer key returns a new empty map that is detached from storage until put back
	 * with putMapMapItem.
	 */
	@SuppressWarnings("unchecked")
	public <K, SK, V> Map<SK, V> getMapMapItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey) {
		Map<K, Map<SK, V>> map = getMapMap(classKey, classSubKey, classValue, key);
		if (map.containsKey(keyOf(map, itemKey))) {
			return map.get(keyOf(map, itemKey));
		}
		return new LinkedHashMap<SK, V>();
	}
	
	@SuppressWarnings("unchecked")
	public <K, SK, V> int putMapMapItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey, Map<SK, V> value) {
		return putMapMapItem(classKey, classSubKey, classValue, key, itemKey, value,false);
	}
	
	/**
	 * Stores value as the inner map under itemKey and returns the outer map's size.
	 */
	@SuppressWarnings("unchecked")
	public <K, SK, V> int putMapMapItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey, Map<SK, V> value,boolean override) {
		Map<K, Map<SK, V>> map = getMapMap(classKey, classSubKey, classValue, key);
		// With override, only the string form of itemKey is removed first, the form keyOf falls
		// back to. The put below then uses itemKey itself.
		if (map.containsKey(itemKey.toString())&&override) {
			map.remove(itemKey.toString());
		}
		map.put(itemKey, value);
		putMap(key, map);
		return map.size();
	}
	
	public <K, SK, V> boolean containsMapMapItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey) {
		Map<K, Map<SK, V>> map = getMapMap(classKey, classSubKey, classValue, key);
		return map.containsKey(keyOf(map, itemKey));
	}
	
	public <K, SK, V> void removeMapMapItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey) {
		Map<K, Map<SK, V>> map = getMapMap(classKey, classSubKey, classValue, key);
		map.remove(itemKey);
		putMap(key, map);
	}
	
	public <K, SK, V> V getMapMapItemItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey, SK subItemKey) {
		Map<SK, V> map = getMapMapItem(classKey, classSubKey, classValue, key, itemKey);
		if (map.containsKey(keyOf(map, subItemKey))) {
			return map.get(keyOf(map, subItemKey));
		}
		return null;
	}
	
	public <K, SK, V> int putMapMapItemItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey, SK subItemKey, V value) {
		return putMapMapItemItem(classKey, classSubKey, classValue, key, itemKey, subItemKey, value,false);
	}
	
	/**
	 * Returns the inner map's size, not the outer one.
	 */
	public <K, SK, V> int putMapMapItemItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey, SK subItemKey, V value,boolean override) {
		Map<SK, V> map = getMapMapItem(classKey, classSubKey, classValue, key, itemKey);
		// With override, the string form of subItemKey is removed before the put, just as
		// putMapMapItem does for outer keys.
		if (map.containsKey(subItemKey.toString())&&override) {
			map.remove(subItemKey.toString());
		}
		map.put(subItemKey, value);
		// Writes the inner map back into the outer map, which writes the outer map into the
		// extension map. This also stores an inner map that was a fresh default.
		putMapMapItem(classKey, classSubKey, classValue, key, itemKey, map);
		return map.size();
	}
	
	public <K, SK, V> boolean containsMapMapItemItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey, SK subItemKey) {
		Map<SK, V> map = getMapMapItem(classKey, classSubKey, classValue, key, itemKey);
		return map.containsKey(subItemKey);
	}
	
	public <K, SK, V> void removeMapMapItemItem(Class<K> classKey, Class<SK> classSubKey, Class<V> classValue, String key, K itemKey, SK subItemKey) {
		Map<SK, V> map = getMapMapItem(classKey, classSubKey, classValue, key, itemKey);
		map.remove(subItemKey);
		putMapMapItem(classKey, classSubKey, classValue, key, itemKey, map);
	}
	
	
	/**
	 * Map from key to list. A missing key yields an empty default map that is not stored.
	 */
	public <K, V> Map<K, List<V>> getMapList(Class<K> classKey, Class<V> classValue, String key) {
		return getMapList(classKey, classValue, key, new LinkedHashMap<K, List<V>>());
	}
	
	@SuppressWarnings("unchecked")
	public <K, V> Map<K, List<V>> getMapList(Class<K> classKey, Class<V> classValue, String key, Object defaultValue) {
		return (Map<K, List<V>>) get(key, defaultValue);
	}
	
	public void putMapList(String key, Map values) {
		put(key, values,true);
	}
	
	/**
	 * A missing itemKey returns a new empty list that is not stored until putMapListItem runs.
	 */
	@SuppressWarnings("unchecked")
	public <K, V> List<V> getMapListItem(Class<K> classKey, Class<V> classValue, String key, K itemKey) {
		Map<K, List<V>> map = getMapList(classKey, classValue, key);
		if (map.containsKey(keyOf(map, itemKey))) {
			return map.get(keyOf(map, itemKey));
		}
		return new ArrayList<V>();
	}
	
	@SuppressWarnings("unchecked")
	public <K, V> int putMapListItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, List<V> value) {
		return putMapListItem(classKey, classValue, key, itemKey, value,false);
	}
	
	@SuppressWarnings("unchecked")
	public <K, V> int putMapListItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, List<V> value,boolean override) {
		Map<K, List<V>> map = getMapList(classKey, classValue, key);
		if (map.containsKey(itemKey.toString())&&override) {
			map.remove(itemKey.toString());
		}
		map.put(itemKey, value);
		putMap(key, map);
		return map.size();
	}
	
	public <K, V> boolean containsMapListItem(Class<K> classKey, Class<V> classValue, String key, K itemKey) {
		Map<K, List<V>> map = getMapList(classKey, classValue, key);
		return map.containsKey(keyOf(map, itemKey));
	}
	
	public <K, V> void removeMapListItem(Class<K> classKey, Class<V> classValue, String key, K itemKey) {
		Map<K, List<V>> map = getMapList(classKey, classValue, key);
		map.remove(keyOf(map, itemKey));
		putMap(key, map);
	}
	
	/**
	 * An index past the end returns null, while a negative index throws from List.get.
	 */
	public <K, V> V getMapListItemItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, int index) {
		List<V> list = getMapListItem(classKey, classValue, key, itemKey);
		if (index < list.size()) {
			return list.get(index);
		}
		return null;
	}
	
	public <K, V> int putMapListItemItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, V value) {
		return putMapListItemItem(classKey, classValue, key, itemKey, value,false);
	}
	
	/**
	 * Appends value to the inner list and returns that list's size. There is no size cap here.
	 */
	public <K, V> int putMapListItemItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, V value,boolean override) {
		List<V> list = getMapListItem(classKey, classValue, key, itemKey);
		// With override, an existing equal value is moved to the end. Without it, duplicates
		// accumulate.
		if (list.contains(value)&&override) {
			list.remove(value);
		}
		list.add(value);
		putMapListItem(classKey, classValue, key, itemKey,list);
		return list.size();
	}
	
	public <K, V> boolean containsMapListItemItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, V value) {
		List<V> list = getMapListItem(classKey, classValue, key, itemKey);
		return list.contains(value);
	}
	
	public <K, V> void removeMapListItemItem(Class<K> classKey, Class<V> classValue, String key, K itemKey, int index) {
		List<V> list = getMapListItem(classKey, classValue, key, itemKey);
		list.remove(index);
		putMapListItem(classKey, classValue, key, itemKey, list);
	}
	
	public <V> List<List<V>> getListList(Class<V> classValue, String key) {
		return getListList(classValue, key, new ArrayList<List<V>>());
	}
	
	@SuppressWarnings("unchecked")
	public <V> List<List<V>> getListList(Class<V> classValue, String key, Object defaultValue) {
		return (List<List<V>>) get(key, defaultValue);
	}
	
	public void putListList(String key, List values) {
		put(key, values,true);
	}
	
	/**
	 * An index past the end returns a new, unstored empty list instead of null.
	 */
	@SuppressWarnings("unchecked")
	public <V> List<V> getListListItem(Class<V> classValue, String key, int index) {
		List<List<V>> list = getListList(classValue, key);
		if (index < list.size()) {
			return list.get(index);
		}
		return new ArrayList<V>();
	}
	
	@SuppressWarnings("unchecked")
	public <V> int putListListItem(Class<V> classValue, String key, int index, List<V> value) {
		return putListListItem(classValue, key, index, value,false);
	}
	
	/**
	 * Places value at index and returns the outer size. An index above the current size throws
	 * IndexOutOfBoundsException from List.add.
	 */
	@SuppressWarnings("unchecked")
	public <V> int putListListItem(Class<V> classValue, String key, int index, List<V> value,boolean override) {
		List<List<V>> list = getListList(classValue, key);
		// Override replaces the slot: [A,B] with index 1 gives [A,X]. Without override the value
		// is inserted and later items shift, giving [A,X,B].
		if (list.size()>index&&override) {
			list.remove(index);
		}
		// With index equal to the size the value is appended, which is how a new slot is created.
		list.add(index,value);
		putListList(key, list);
		return list.size();
	}
	
	public <V> boolean containsListListItem(Class<V> classValue, String key, int index,List<V> value) {
		List<List<V>> list = getListList(classValue, key);
		return list.contains(value);
	}
	
	public <V> void removeListListItem(Class<V> classValue, String key, int index) {
		List<List<V>> list = getListList(classValue, key);
		list.remove(index);
		putListList(key, list);
	}
	
	public <V> V getListListItemItem(Class<V> classValue, String key, int index,int subIndex) {
		List<V> list = getListListItem(classValue, key, index);
		if (subIndex < list.size()) {
			return list.get(subIndex);
		}
		return null;
	}
	
	public <V> int putListListItemItem(Class<V> classValue, String key, int index,int subIndex, V value) {
		return putListListItemItem(classValue, key, index, subIndex, value,false);
	}
	
	/**
	 * Places value at subIndex in inner list index, and returns the inner list's size after the
	 * change.
	 */
	public <V> int putListListItemItem(Class<V> classValue, String key, int index,int subIndex, V value,boolean override) {
		List<V> list = getListListItem(classValue, key, index);
		if (list.size()>subIndex&&override) {
			list.remove(subIndex);
		}
		list.add(subIndex,value);
		// Override is forced so the changed inner list replaces its own slot instead of being
		// inserted a second time.
		putListListItem(classValue, key, index,list,true);
		return list.size();
	}
	
	public <V> boolean containsListListItemItem(Class<V> classValue, String key, int index,V value) {
		List<V> list = getListListItem(classValue, key, index);
		return list.contains(value);
	}
	
	public <V> void removeListListItemItem(Class<V> classValue, String key, int index,int subIndex) {
		List<V> list = getListListItem(classValue, key, index);
		list.remove(subIndex);
		putListListItem(classValue, key, index,list,true);
	}
	
	public <SK, V> List<Map<SK, V>> getListMap(Class<SK> classSubKey, Class<V> classValue, String key) {
		return getListMap(classSubKey, classValue, key, new ArrayList<Map<SK, V>>());
	}
	
	@SuppressWarnings("unchecked")
	public <SK, V> List<Map<SK, V>> getListMap(Class<SK> classSubKey, Class<V> classValue, String key, Object defaultValue) {
		return (List<Map<SK, V>>) get(key, defaultValue);
	}
	
	public void putListMap(String key, List values) {
		put(key, values,true);
	}
	
	@SuppressWarnings("unchecked")
	public <SK, V> Map<SK, V> getListMapItem(Class<SK> classSubKey, Class<V> classValue, String key, int index) {
		List<Map<SK, V>> list = getListMap(classSubKey, classValue, key);
		if (index < list.size()) {
			return list.get(index);
		}
		return new LinkedHashMap<SK, V>();
	}
	
	/**
	 * Appends value as a new map at the end of the list, and returns the list's size.
	 */
	@SuppressWarnings("unchecked")
	public <SK, V> int putListMapItem(Class<SK> classSubKey, Class<V> classValue, String key, Map<SK, V> value) {
		List<Map<SK, V>> list = getListMap(classSubKey, classValue, key);
		list.add(value);
		putListMap(key, list);
		return list.size();
	}
	@SuppressWarnings("unchecked")
	public <SK, V> int putListMapItem(Class<SK> classSubKey, Class<V> classValue, String key, int index,Map<SK, V> value) {
		return putListMapItem(classSubKey, classValue, key, index, value,false);
	}
	
	/**
	 * Same slot rules as putListListItem: override replaces the map at index, otherwise the map is
	 * inserted there and later maps shift.
	 */
	@SuppressWarnings("unchecked")
	public <SK, V> int putListMapItem(Class<SK> classSubKey, Class<V> classValue, String key, int index,Map<SK, V> value,boolean override) {
		List<Map<SK, V>> list = getListMap(classSubKey, classValue, key);
		if(list.size()>index&&override){
			list.remove(index);
		}
		list.add(index,value);
		putListMap(key, list);
		return list.size();
	}
	
	public <SK, V> boolean containsListMapItem(Class<SK> classSubKey, Class<V> classValue, String key, Map<SK, V> value) {
		List<Map<SK, V>> list = getListMap(classSubKey, classValue, key);
		return list.contains(value);
	}
	
	public <SK, V> void removeListMapItem(Class<SK> classSubKey, Class<V> classValue, String key, int index) {
		List<Map<SK, V>> list = getListMap(classSubKey, classValue, key);
		list.remove(index);
		putListMap(key, list);
	}
	
	public <SK, V> V getListMapItemItem(Class<SK> classSubKey, Class<V> classValue, String key, int index, SK subItemKey) {
		Map<SK, V> map = getListMapItem(classSubKey, classValue, key, index);
		if (map.containsKey(subItemKey)) {
			return map.get(subItemKey);
		}
		return null;
	}
	
	public <SK, V> int putListMapItemItem(Class<SK> classSubKey, Class<V> classValue, String key, int index, SK subItemKey, V value) {
		return putListMapItemItem(classSubKey, classValue, key, index, subItemKey, value,false);
	}
	
	/**
	 * Changes one entry of the map at index and returns that map's size. With override, the string
	 * form of subItemKey is removed before the put.
	 */
	public <SK, V> int putListMapItemItem(Class<SK> classSubKey, Class<V> classValue, String key, int index, SK subItemKey, V value,boolean override) {
		Map<SK, V> map = getListMapItem(classSubKey, classValue, key, index);
		if (map.containsKey(subItemKey.toString())&&override) {
			map.remove(subItemKey.toString());
		}
		map.put(subItemKey, value);
		// Writes the map back into its own slot with override. When index equals the list size, a
		// fresh default map is appended there instead.
		putListMapItem(classSubKey, classValue, key, index,map,true);
		return map.size();
	}
	
	public <SK, V> boolean containsListMapItemItem(Class<SK> classSubKey, Class<V> classValue, String key, int index, SK subItemKey) {
		Map<SK, V> map = getListMapItem(classSubKey, classValue, key, index);
		return map.containsKey(subItemKey);
	}
	
	public <SK, V> void removeListMapItemItem(Class<SK> classSubKey, Class<V> classValue, String key, int index, SK subItemKey) {
		Map<SK, V> map = getListMapItem(classSubKey, classValue, key, index);
		map.remove(subItemKey);
		putListMapItem(classSubKey, classValue, key, index, map,true);
	}
	
	public int getMapStyle() {
		return mapStyle;
	}

	public void setMapStyle(int mapStyle) {
		this.mapStyle = mapStyle;
	}
	
}
