// Stand-in for the Realm object store: Realm's native library is built for Android only.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
