/*
 * Forwards skip and replacement requests to the shared Mock instance, which prefixes and
 * lowercases names.
 */
package us.dorvavio.gxtest;

public class MockManager {

    public void skip(String objectName) {
        Mock.getInstance().set(objectName);
    }

    public void setMock(String objectName, String mockObject) {
        Mock.getInstance().setObjectMock(objectName, mockObject);
    }
}
