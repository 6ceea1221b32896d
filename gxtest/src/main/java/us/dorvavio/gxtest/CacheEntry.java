/*
 * Pairs a query key with its cached result so a list of them can be written to JSON and read back;
 * the no-argument constructor and setters allow field-by-field rebuilding.
 */
package us.dorvavio.gxtest;

import com.genexus.db.CacheValue;

import java.io.Serializable;

public class CacheEntry implements Serializable {

    public String key;

    public CacheValue result;

    CacheEntry(){}

    public CacheEntry(String _key, CacheValue item){
            key = _key;
            result=item;
    }
    public String getKey(){
        return key;
    }

    public CacheValue getResult(){
        return result;
    }

    public void setKey(String Key){
        key=Key;
    }

    public void setResult(CacheValue Result){
        result=Result;
    }
}
