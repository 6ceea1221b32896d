package com.genexus.db;

/**
 * Stand-in for the host runtime's CachedIFieldGetter: one cached row.
 */
public class CachedIFieldGetter {

	private final Object[] value;

	public CachedIFieldGetter(Object[] value) {
		this.value = value;
	}

	public Object[] getValue() {
		return value;
	}
}
