/*
 * Holds one recorded statement for the mock file: its exact key, or a non-empty keyPattern that
 * takes precedence, plus the cached result handed back on replay.
 */
package us.dorvavio.gxtest.mock;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.genexus.db.CacheValue;

import java.io.Serializable;

public class MockEntry implements Serializable {
	private String key = "";
	private String keyPattern = "";
	private CacheValue value;
	
	public MockEntry() {
	}
	
	public MockEntry(String key, CacheValue value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public CacheValue getValue() {
		return value;
	}

	public void setValue(CacheValue value) {
		this.value = value;
	}

	public String getKeyPattern() {
		return keyPattern;
	}

	public void setKeyPattern(String keyPattern) {
		this.keyPattern = keyPattern;
	}
	
	/**
	 * JsonIgnore keeps these derived getters out of the saved JSON, so only key, keyPattern and
	 * value are written.
	 */
	@JsonIgnore
	public boolean isPatternMatch() {
		return this.keyPattern != null && !this.keyPattern.equals("");
	}
	
	@JsonIgnore
	public String getExpectedKey() {
		return isPatternMatch() ? keyPattern : key;  
	}
}
