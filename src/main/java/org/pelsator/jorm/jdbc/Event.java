/*
 * The points at which the DAO fires entity events.
 */
package org.pelsator.jorm.jdbc;

/**
 * 仿造hibernate的实体事件类型。
 */
public enum Event {
	PostLoad, PreInsert, PreUpdate, PreDelete, PostInsert, PostUpdate, PostDelete
}
