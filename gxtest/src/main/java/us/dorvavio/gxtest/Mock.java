/*
 * Keeps one process-wide set of object names to skip and a map from object names to replacement
 * names. Keys are the namespace given to enable, a dot, and the lowercased object name, so enable
 * should run before set or setObjectMock. hasCandidateMock checks both collections, skipped names
 * first.
 */
package us.dorvavio.gxtest;

import com.genexus.mock.GXMockProvider;

import java.util.HashMap;
import java.util.HashSet;

public class Mock {

    private HashSet<String> skipMocks = new HashSet<String>();
    private HashMap<String, String> objectMocks = new HashMap<String, String>();
    private String KBNamespace = "";
    protected String ExecutingTestName = "";
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static Mock instance = null;

    private Mock() {
        skipMocks.clear();
    }

    public static Mock getInstance() {
        if (instance == null) {
            instance = new Mock();
        }
        return instance;
    }

    public void set(String objectName) {
        skipMocks.add(this.KBNamespace + "." + objectName.toLowerCase());
    }

    /**
     * Expects the full stored key, e.g. "ns.obj"; no prefix or lowercasing is applied here.
     */
    public void remove(String name) {
        skipMocks.remove(name);
    }

    public String getObjectMock(String name) {
        String objMockName="";
        if(objectMocks.containsKey(name))
        {
            objMockName=objectMocks.get(name);
        }
        return objMockName;
    }

    /**
     * isReplacementMock needs length at least one; element 0 is reset to false and set true only
     * when a replacement exists, so a name in both collections yields true with false.
     */
    public boolean hasCandidateMock(String objectName, boolean[] isReplacementMock) {
        isReplacementMock[0]=false;
        if (skipMocks.contains(objectName))
        {
            return true;
        }
        if(objectMocks.containsKey(objectName))
        {
            isReplacementMock[0]=true;
            return true;
        }
        return false;
    }

    public void setObjectMock(String mockedObjectName, String replacementObjectName) {
        String mockedObjFullName = this.KBNamespace + "." + mockedObjectName.toLowerCase();
        String replacementFullName = this.KBNamespace + "." + replacementObjectName.toLowerCase();

        if(objectMocks.containsKey(mockedObjFullName)){
            objectMocks.put(mockedObjFullName,replacementFullName);
        }else
        {
            objectMocks.put(mockedObjFullName,replacementFullName);
        }
    }

    public void clearLocal() {
        skipMocks.clear();
    }

    public void clearObjectMocks() {
        objectMocks.clear();
    }

    public void enable(String namespace,String testName) {
        this.KBNamespace = namespace;
        this.ExecutingTestName=testName;
        GXMockProvider.setProvider(new GXtestMock());
    }

    /**
     * Skipped names are cleared, but replacement mappings and the namespace remain.
     */
    public void disable() {
        GXMockProvider.setProvider(null);
        skipMocks.clear();
    }
}
