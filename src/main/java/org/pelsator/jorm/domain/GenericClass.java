/*
 * Resolves a reflection Type into a tree made of its raw class, a map from that class's type
 * variables to resolved arguments, and an element type for arrays, Iterators and Iterables. The
 * constructor sets the raw class and arguments, then processIterator finds the element type by
 * calling infer on the return type of next() or iterator(). infer binds type variables through
 * findSuperGd, which walks superclasses and interfaces while fill and seek swap in known
 * arguments. A per-thread set stops self-iterating types from expanding forever. Static helpers
 * apply Java primitive widening and numeric promotion to check or produce operand and result
 * types, and one emits unboxing source text.
 */
package org.pelsator.jorm.domain;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GenericClass {

	private GenericClass componentType; // 类型迭代器
	private Type type;
	private Class<?> cls;
	/**
	 * Keyed by the type variables declared on cls, in declaration order, so toString and getTypes
	 * list arguments in source order; infer and fill replace values in place.
	 */
	private Map<TypeVariable, GenericClass> tvMap = new LinkedHashMap<>();
	// 本线程正在展开元素类型的类型, 迭代自身类型的类(如 Path)不再展开, 免得无限递归
	private static final ThreadLocal<Set<Type>> expanding = ThreadLocal.withInitial(HashSet::new);

	public GenericClass(Type type) {
		this.type = type;
		if (type instanceof Class) {
			cls = (Class<?>) type;
		} else if (type instanceof TypeVariable) {
			TypeVariable tv = (TypeVariable) type;
			Type bound = tv.getBounds()[0]; // 取第一个上界, 参数化的上界(如 T extends Comparable<T>)只取原类型
			// A non-parameterized bound is resolved recursively, e.g. T extends Number gives
			// Number, and an unbounded T has the bound Object.
			cls = bound instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) bound).getRawType() : new GenericClass(bound).cls;
		} else if (type instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) type;
			cls = (Class<?>) pt.getRawType();

			TypeVariable[] tvs = cls.getTypeParameters(); // 泛型声明的类型变量
			Type[] ats = pt.getActualTypeArguments(); // 使用时的实参

			// Pairs declared variables with actual arguments by position, e.g. Map<String,Integer>
			// gives {K: String, V: Integer}.
			for (int i = 0; i < tvs.length; i++) {
				tvMap.put(tvs[i], new GenericClass(ats[i]));
			}
		} else if (type instanceof WildcardType) {
			Type[] bs = ((WildcardType) type).getUpperBounds();
			// A plain ? reports Object as its upper bound, so cls becomes Object.
			if (bs.length > 0) {
				cls = new GenericClass(bs[0]).cls;
			}
		} else if (type instanceof GenericArrayType) {
			GenericArrayType gat = (GenericArrayType) type;
			GenericClass gc = new GenericClass(gat.getGenericComponentType());
			// A zero-length array is built only to get the array class, e.g. List<String>[] gives
			// List[].class.
			cls = Array.newInstance(gc.toClass(), 0).getClass();
		}
		// A null type leaves cls null, so toString prints "null" and isAssignableFrom accepts it
		// for any reference target.
		if (type == null) {
			return;
		}
		// cls is still null only for a wildcard without upper bounds or a Type of another kind; it
		// falls back to Object and no element type is looked up.
		if (cls == null) {
			cls = Object.class;
		} else {
			processIterator();
		}
	}

	public Map<TypeVariable, GenericClass> getTvMap() {
		return tvMap;
	}

	/**
	 * Only the raw classes of the direct arguments are returned, with duplicates merged; nested
	 * arguments are not included.
	 */
	public Set<Class> getTypes() {
		Set<Class> ret = new LinkedHashSet<>();
		for (GenericClass clz : tvMap.values()) {
			ret.add(clz.toClass());
		}
		return ret;
	}

	/**
	 * Example for List<String>: iterator() returns Iterator<E>, infer binds List's E to String,
	 * then next() of Iterator<String> resolves to String, so the element type is String.
	 */
	private void processIterator() {
		if (cls == null) {
			return;
		}
		if (cls.isArray()) {
			if (type instanceof Class) {
				componentType = new GenericClass(cls.getComponentType());
			} else if (type instanceof GenericArrayType) {
				componentType = infer(((GenericArrayType) type)
						.getGenericComponentType());
			}
		} else if (Iterator.class.isAssignableFrom(cls) && expanding.get().add(type)) {

			try {
				componentType = infer(cls.getMethod("next")
						.getGenericReturnType());
			} catch (NoSuchMethodException e) {
				// Every Iterator has a public next() and every Iterable a public iterator(), and
				// getMethod also finds inherited interface methods, so this branch is not expected
				// to run.
				throw new RuntimeException("impossible");
			} finally {
				// Removing the type here limits the guard to the expansion in progress, so the
				// same type met later on this thread is expanded again.
				expanding.get().remove(type);
			}
		} else if (Iterable.class.isAssignableFrom(cls) && expanding.get().add(type)) {
			try {
				GenericClass gc = infer(cls.getMethod("iterator")
						.getGenericReturnType());
				componentType = gc.infer(gc.cls.getMethod("next")
						.getGenericReturnType());
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("impossible");
			} finally {
				expanding.get().remove(type);
			}
		}
	}

	/**
	 * Resolves type in the context of this type's arguments. A class type variable with no binding
	 * found, such as one from a raw type, and any other kind of Type fall through to the
	 * constructor, which uses the first bound.
	 */
	public GenericClass infer(Type type) {
		GenericClass gc = null;

		if (type instanceof TypeVariable) {
			TypeVariable tv = (TypeVariable) type;
			if (tv.getGenericDeclaration() instanceof Class) {
				gc = findSuperGd(this, tv);
			}
		} else if (type instanceof ParameterizedType) {
			gc = new GenericClass(type);
			for (Map.Entry<TypeVariable, GenericClass> entry : gc.tvMap
					.entrySet()) {
				// Each argument is resolved against this, e.g. with this = List<String>,
				// Iterator<E> becomes Iterator<String>.
				entry.setValue(infer(entry.getValue().type));
			}
		}
		if (gc == null) {
			gc = new GenericClass(type);
		} else {
			// Runs the element lookup again now that the arguments are resolved, since the
			// constructor ran it with the unresolved ones.
			gc.processIterator();
		}
		return gc;
	}

	/**
	 * Returns tv's binding when gc's class declares tv. Otherwise it builds the supertype,
	 * substitutes gc's arguments into it with fill, and recurses, trying the superclass first and
	 * then each interface; it returns null when no path binds tv.
	 */
	private GenericClass findSuperGd(GenericClass gc, TypeVariable tv) {
		if (gc.cls == tv.getGenericDeclaration()) {
			for (Map.Entry<TypeVariable, GenericClass> entry : gc.tvMap
					.entrySet()) {
				if (entry.getKey() == tv) {
					return entry.getValue();
				}
			}
			return null;
		}
		Type gsc = gc.cls.getGenericSuperclass();
		// Interfaces, Object and primitives have no superclass, so only their interfaces are
		// searched below.
		if (gsc == null) {
			gsc = gc.cls.getSuperclass();
		}
		if (gsc != null) {
			GenericClass gs = new GenericClass(gsc);
			gc.fill(gs);
			// The search goes further only through supertypes that declare type parameters
			// themselves.
			if (gs.cls.getTypeParameters().length > 0) {
				GenericClass ret = gc.findSuperGd(gs, tv);
				if (ret != null) {
					return ret;
				}
			}
		}

		for (Type t : gc.cls.getGenericInterfaces()) {
			GenericClass gs = new GenericClass(t);
			gc.fill(gs);
			if (gs.cls.getTypeParameters().length != 0) {
				GenericClass ret = gc.findSuperGd(gs, tv);
				if (ret != null) {
					return ret;
				}
			}
		}

		return null;
	}

	/**
	 * Replaces the leaf arguments of gc that are this type's variables with this type's bindings,
	 * changing gc in place and going down into nested parameterized arguments, e.g. with this =
	 * ArrayList<String>, AbstractList<E> becomes AbstractList<String>.
	 */
	private void fill(GenericClass gc) {
		for (Map.Entry<TypeVariable, GenericClass> entry : gc.tvMap.entrySet()) {
			if (entry.getValue().tvMap.isEmpty()) {
				GenericClass g = seek(tvMap, entry.getValue().type);
				if (g != null) {
					entry.setValue(g);
				}
			} else {
				fill(entry.getValue());
			}
		}
	}

	/**
	 * Depth-first search of the map and its nested argument maps for a key identical to type; the
	 * first match wins.
	 */
	private GenericClass seek(Map<TypeVariable, GenericClass> tvMap, Type type) {
		for (Map.Entry<TypeVariable, GenericClass> entry : tvMap.entrySet()) {
			if (entry.getKey() == type) {
				return entry.getValue();
			}
			GenericClass gc = seek(entry.getValue().tvMap, type);
			if(gc!=null){
				return gc;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		if (cls == null) {
			return "null";
		}
		if (type instanceof WildcardType) {
			WildcardType wt = (WildcardType) type;
			if (wt.getUpperBounds().length > 0) {
				return "? extends "
						+ infer(wt.getUpperBounds()[0]).toString();
			}
		}

		if (tvMap.isEmpty()) {
			return cls.getCanonicalName();
		} else {
			StringBuilder sb = new StringBuilder(cls.getCanonicalName());
			sb.append("<");
			for (Map.Entry<TypeVariable, GenericClass> entry : tvMap.entrySet()) {
				sb.append(entry.getValue()).append(',');
			}
			// tvMap is not empty here, so there is always a trailing comma to turn into the
			// closing bracket.
			sb.setCharAt(sb.length() - 1, '>');
			return sb.toString();
		}
	}

	/**
	 * Returns the Java source text of a field's default value for this type.
	 */
	public String getDefaultValue() {
		if (cls != null && cls.isPrimitive()) {
			if (cls == boolean.class) {
				return "false";
			} else {
				return "0";
			}
		}
		return "null";
	}

	/**
	 * True for arrays, and for Iterators and Iterables whose expansion was not skipped by the
	 * per-thread guard.
	 */
	public boolean isCollection() {
		return componentType != null;
	}

	public boolean isPrimitive() {
		return cls != null && cls.isPrimitive();
	}

	public GenericClass getComponentType() {
		return componentType;
	}

	public Class<?> toClass() {
		return cls;
	}
	

	/**
	 * A primitive source with a reference target is boxed first, e.g. Object from int checks
	 * Object from Integer and gives true; otherwise both sides are unboxed and checked for
	 * widening.
	 */
	public boolean isAssignableFrom(GenericClass type) {
		if (cls == null) {
			return false;
		}
		if (type.cls == null) {
			return !cls.isPrimitive();
		}

		if (isPrimitive() || type.isPrimitive()) {
			if (type.isPrimitive() && !isPrimitive()) {
				return isAssignableFrom(wrap(type));
			} else {// this.cls.isPrimitive()
				// 遵循高精度可容纳低精度的原则
				GenericClass t1 = toPrimitive(this);
				GenericClass t2 = toPrimitive(type);
				if (!t1.isPrimitive() || !t2.isPrimitive()
						|| t1.cls == void.class || t2.cls == void.class) {
					return false;
				}
				if (t1.cls == boolean.class || t1.cls == char.class) {
					return t2.cls == t1.cls;
				}
				// Ordered from widest to narrowest, so a target at index i accepts any source at
				// index i or later, e.g. long from char gives true and short from char gives
				// false. A char target has already returned above, so char matters here only as a
				// source.
				Class[] types = { double.class, float.class, long.class,
						int.class, char.class, short.class, byte.class };
				for (int i = 0; i < types.length; i++) {
					if (types[i] == t1.cls) {
						for (int j = i; j < types.length; j++) {
							if (types[j] == t2.cls) {
								return true;
							}
						}
					}
				}
				return false;
			}
		}
		return cls.isAssignableFrom(type.cls);
	}

	/**
	 * Two numeric operands, boxed or not, are accepted first, e.g. int against Long; after that a
	 * null type matches any reference type, and other types must be assignable in one direction.
	 */
	public static boolean canEquals(GenericClass type, GenericClass type2) {
		if (canCompare(type, type2)) {
			return true;
		}
		if (type.cls == null) {
			return type2.cls == null || !type2.isPrimitive() ;
		} else if (type2.cls == null) {
			return !type.isPrimitive() ;
		} else {
			return type.isAssignableFrom(type2) || type2.isAssignableFrom(type);
		}
	}

	/**
	 * Unboxes wrapper types; any other type is returned as the same instance.
	 */
	public static GenericClass toPrimitive(GenericClass type) {
		if (type.cls == Boolean.class) {
			return new GenericClass(boolean.class);
		} else if (type.cls == Byte.class) {
			return new GenericClass(byte.class);
		} else if (type.cls == Character.class) {
			return new GenericClass(char.class);
		} else if (type.cls == Short.class) {
			return new GenericClass(short.class);
		} else if (type.cls == Integer.class) {
			return new GenericClass(int.class);
		} else if (type.cls == Long.class) {
			return new GenericClass(long.class);
		} else if (type.cls == Float.class) {
			return new GenericClass(float.class);
		} else if (type.cls == Double.class) {
			return new GenericClass(double.class);
		} else {
			return type;
		}
	}

	public static GenericClass wrap(GenericClass type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type.cls == boolean.class) {
			return new GenericClass(Boolean.class);
		} else if (type.cls == byte.class) {
			return new GenericClass(Byte.class);
		} else if (type.cls == char.class) {
			return new GenericClass(Character.class);
		} else if (type.cls == short.class) {
			return new GenericClass(Short.class);
		} else if (type.cls == int.class) {
			return new GenericClass(Integer.class);
		} else if (type.cls == long.class) {
			return new GenericClass(Long.class);
		} else if (type.cls == float.class) {
			return new GenericClass(Float.class);
		} else if (type.cls == double.class) {
			return new GenericClass(Double.class);
		} else {
			// void is primitive but has no case above, so it reaches this throw.
			throw new RuntimeException("impossible");
		}
	}
	/**
	 * 是否可以比较大小
	 * @param type
	 * @param type2
	 * @return
	 */
	public static boolean canCompare(GenericClass type, GenericClass type2) {
		// char counts as numeric here, and wrappers are unboxed first, so Character against
		// Integer gives true.
		if (type.cls == null || type2.cls == null) {
			return false;
		}
		type = toPrimitive(type);
		type2 = toPrimitive(type2);
		if (!type.cls.isPrimitive() || !type2.cls.isPrimitive()) {
			return false;
		}
		//含有boolean则不可比较大小
		if(type.cls == boolean.class || type2.cls == boolean.class){
			return false;
		}
		return true;
	}
	
	public static GenericClass canSub(GenericClass type, GenericClass type2) {
		if (type.cls == null || type2.cls == null) {
			return null;
		}
		type = toPrimitive(type);
		type2 = toPrimitive(type2);
		Class s = type.cls;
		Class d = type2.cls;
		if (!s.isPrimitive() || !d.isPrimitive()) {
			return null;
		}
		// Follows binary numeric promotion: a type is kept only when both sides match and it is
		// wider than short, e.g. long-long gives long, short-byte gives int and Integer-Integer
		// gives int.
		if (s == d && s != byte.class && s != short.class && s != char.class) {
			return type;
		} else if (s == double.class || d == double.class) {
			return new GenericClass(double.class);
		} else if (s == float.class || d == float.class) {
			return new GenericClass(float.class);
		} else if (s == long.class || d == long.class) {
			return new GenericClass(long.class);
		} else if (s == int.class || d == int.class) {
			return new GenericClass(int.class);
		} else if (s != boolean.class && d != boolean.class) { // byte, short, char 提升为 int
			return new GenericClass(int.class);
		} else {
			return null;
		}
	}

	/**
	 * Falls back to string concatenation when numeric promotion fails, so String plus int gives
	 * String.
	 */
	public static GenericClass canAdd(GenericClass type, GenericClass type2) {
		GenericClass t = canSub(type, type2);
		if (t != null) {
			return t;
		} else {
			if (type.cls == String.class) {
				return type;
			} else if (type2.cls == String.class) {
				return type2;
			} else {
				return null;
			}
		}
	}

	/**
	 * Builds unboxing source text, e.g. (Integer, "x") gives "x.intValue()"; it returns null for
	 * types that are not wrappers.
	 */
	public static String toPrimitive(Class type, String s) {
		if (type == Boolean.class) {
			return s + ".booleanValue()";
		} else if (type == Byte.class) {
			return s + ".byteValue()";
		} else if (type == Character.class) {
			return s + ".charValue()";
		} else if (type == Short.class) {
			return s + ".shortValue()";
		} else if (type == Integer.class) {
			return s + ".intValue()";
		} else if (type == Long.class) {
			return s + ".longValue()";
		} else if (type == Float.class) {
			return s + ".floatValue()";
		} else if (type == Double.class) {
			return s + ".doubleValue()";
		} else {
			return null;
		}
	}

	/**
	 * For Map<String, Map<Integer, Set<String>>>, getTypes prints [class java.lang.String,
	 * interface java.util.Map], because only the direct arguments are collected.
	 */
	public static void main(String[] args) throws Exception {
		class AAAA {
			boolean a;
			String b;
			int c;
			List x;
			Set y;
			Map<String, Map<Integer, Set<String>>> z;
		
		}
		GenericClass a = new GenericClass(AAAA.class.getDeclaredField("z").getGenericType());
		System.out.println(a.getTypes());
	}
	
}
