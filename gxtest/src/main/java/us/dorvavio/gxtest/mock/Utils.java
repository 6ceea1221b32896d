/*
 * File names used by MockStore; for example, test "Login" is stored in "Login_mockData.gxtest".
 */
package us.dorvavio.gxtest.mock;

public class Utils {

	public static String MockRecFlagFile = "mockFlag.gxtest";
	public static String MockCountFile = "lastMockRecCount.gxtest";
	
	public static String getMockFileName(String testName) {
		return testName + "_mockData.gxtest";
	}
}
