package com.genexus.db.driver;

/**
 * Stand-in for the host runtime's DataSource: plain.
 */
public class DataSource {
}
