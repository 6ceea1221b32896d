package com.genexus.db;

/**
 * Stand-in for the host runtime's UserInformation: the host records the SQL of a statement here
 * before it runs it.
 */
public class UserInformation {

	private String lastSQL;

	public String getLastSQL() {
		return lastSQL;
	}

	public void setLastSQL(String lastSQL) {
		this.lastSQL = lastSQL;
	}
}
