/*
 * Gives entities a typed id getter and setter, plus isIdModified, which insert uses for
 * auto-increment keys.
 */
package org.pelsator.jorm.jdbc;

import com.thoughtworks.xstream.XStream;

import java.io.Serializable;

/**
 * 为实体提供序列化和跨虚拟机交互能力，同时提供统一类型访问id
 */
public interface Identifier<KEY extends Serializable> extends Serializable {

	public final static XStream xstream = new XStream();

	public KEY getIdentifier();

	public void setIdentifier(KEY id);

	public boolean isIdModified();
}
