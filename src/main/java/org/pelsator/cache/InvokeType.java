/*
 * Names three ways of combining a cache lookup, an invocation and a put.
 */
package org.pelsator.cache;

public enum InvokeType {
	JustGetFromCache,
	
	GetAndInvokeIfCacheNotHit,
	
	Get_Invoke_Then_Put;
}
