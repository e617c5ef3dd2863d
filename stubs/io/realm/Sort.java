// Stand-in for Realm's Java library (io.realm), whose native library only exists on Android devices.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
