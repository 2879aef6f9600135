/*
 * Names the strategies for choosing which entry a full cache evicts.
 */
package org.pelsator.cache;

public enum EvictionPolicy {
	/**
	 * first in first out: evict that entry which create date is first
	 */
	FIFO,

	/**
	 * least recently used: evict the idle longest entry
	 */
	LRU,

	LEF,
}
