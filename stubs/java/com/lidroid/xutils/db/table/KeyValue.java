// Stand-in for xUtils 2's KeyValue: a key with its value (DropDownAdapter lists them and shows
// value.toString()).
package com.lidroid.xutils.db.table;

public class KeyValue {

    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
