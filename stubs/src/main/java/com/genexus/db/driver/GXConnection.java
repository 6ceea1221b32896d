package com.genexus.db.driver;

/**
 * Stand-in for the host runtime's GXConnection: plain.
 */
public class GXConnection {
}
