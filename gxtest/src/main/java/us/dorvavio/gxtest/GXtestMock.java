package us.dorvavio.gxtest;

import com.genexus.mock.IGXMock;

import java.lang.reflect.Method;

/**
 * The provider that Mock.enable hands to the host. Before the host runs an object, it skips the
 * object or runs its replacement when Mock holds a mock for it; any other object is left to the
 * host.
 */
public class GXtestMock implements IGXMock {

    @Override
    public boolean handle(Object gxObject, Object[] parameters) throws Exception {
        Mock mock = Mock.getInstance();
        String objectName = gxObject.getClass().getName().toLowerCase();
        boolean[] isReplacementMock = new boolean[1];
        if (!mock.hasCandidateMock(objectName, isReplacementMock)) {
            return false;
        }
        if (isReplacementMock[0]) {
            String replacementName = mock.getObjectMock(objectName);
            System.out.println(String.format("Mock: '%s' replaced by '%s' in test '%s'", objectName, replacementName, mock.ExecutingTestName));
            Object replacement = Class.forName(replacementName).getDeclaredConstructor().newInstance();
            for (Method method : replacement.getClass().getMethods()) {
                if (method.getName().equals("execute") && method.getParameterCount() == parameters.length) {
                    method.invoke(replacement, parameters);
                }
            }
        } else {
            System.out.println(String.format("Mock: '%s' skipped in test '%s'", objectName, mock.ExecutingTestName));
        }
        return true;
    }
}
