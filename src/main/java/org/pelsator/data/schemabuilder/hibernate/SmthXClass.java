/*
 * Hibernate XClass implementation that stores an entity Class but answers every query with a fixed
 * value. Name, superclass, property and method lists and annotation lookups return null. The
 * interface and annotation arrays are empty, and every boolean check returns false. Code using it
 * must therefore check for null results.
 */
package org.pelsator.data.schemabuilder.hibernate;

import java.lang.annotation.Annotation;
import java.util.List;

import org.hibernate.annotations.common.reflection.Filter;
import org.hibernate.annotations.common.reflection.XClass;
import org.hibernate.annotations.common.reflection.XMethod;
import org.hibernate.annotations.common.reflection.XProperty;

public class SmthXClass implements XClass {
    Class entityClass;

    public SmthXClass(Class entityClass) {
        this.entityClass = entityClass;
    }

    public String getName() {
        return null;
    }

    public XClass getSuperclass() {
        return null;
    }

    public XClass[] getInterfaces() {
        return new XClass[0];
    }

    public boolean isInterface() {
        return false;
    }

    public boolean isAbstract() {
        return false;
    }

    public boolean isPrimitive() {
        return false;
    }

    public boolean isEnum() {
        return false;
    }

    /**
     * Returns false even when given this same instance.
     */
    public boolean isAssignableFrom(XClass xClass) {
        return false;
    }

    /**
     * Returns null rather than an empty list, so a caller that iterates must check for null first.
     */
    public List<XProperty> getDeclaredProperties(String s) {
        return null;
    }

    public List<XProperty> getDeclaredProperties(String s, Filter filter) {
        return null;
    }

    public List<XMethod> getDeclaredMethods() {
        return null;
    }

    /**
     * Every annotation lookup yields null, consistent with isAnnotationPresent always answering
     * false.
     */
    public <T extends Annotation> T getAnnotation(Class<T> tClass) {
        return null;
    }

    public <T extends Annotation> boolean isAnnotationPresent(Class<T> tClass) {
        return false;
    }

    public Annotation[] getAnnotations() {
        return new Annotation[0];
    }
}
