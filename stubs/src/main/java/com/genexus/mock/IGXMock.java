package com.genexus.mock;

/**
 * Stand-in for the host runtime's mock provider interface: the host calls it before it runs an
 * object, and runs the object only when the provider did not take the call.
 */
public interface IGXMock {

	boolean handle(Object gxObject, Object[] parameters) throws Exception;
}
