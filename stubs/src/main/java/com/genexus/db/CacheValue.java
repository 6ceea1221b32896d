package com.genexus.db;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Stand-in for the host runtime's CacheValue: one cached query result, with its key, its
 * parameters and its rows. Each field of a row is a one-element buffer, so a row is an Object[]
 * of buffers.
 */
public class CacheValue implements Serializable {

	private String key;
	private Object[] parameters;
	private ArrayList<Object[]> items = new ArrayList<>();

	private CacheValue() {
	}

	public CacheValue(String key, Object[] parameters) {
		this.key = key;
		this.parameters = parameters;
	}

	/**
	 * Adds a row; a plain value becomes a one-field row whose buffer holds it.
	 */
	public void addItem(Object item) {
		items.add(item instanceof Object[] row ? row : new Object[] { new Object[] { item } });
	}

	@JsonIgnore
	public Enumeration<CachedIFieldGetter> getIterator() {
		return Collections.enumeration(items.stream().map(CachedIFieldGetter::new).toList());
	}

	@Override
	public String toString() {
		return key + " " + Arrays.deepToString(items.toArray());
	}
}
