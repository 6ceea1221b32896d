package com.genexus.mock;

/**
 * Stand-in for the host runtime's GXMockProvider: holds the provider the host asks before it runs
 * an object.
 */
public class GXMockProvider {

	private static IGXMock provider;

	public static void setProvider(IGXMock mock) {
		provider = mock;
	}

	public static IGXMock getProvider() {
		return provider;
	}
}
