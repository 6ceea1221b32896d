package com.genexus;

/**
 * Stand-in for the host runtime's ModelContext: the running program's context, with the one
 * connection handle it uses.
 */
public class ModelContext {

	private static final ModelContext context = new ModelContext();

	public static ModelContext getModelContext() {
		return context;
	}

	public int getAfterConnectHandle() {
		return 0;
	}
}
