// Stand-in for Realm's RealmObject (io.realm.RealmObject): the base of the stored models,
// serializable so the store can write them to its file.
package io.realm;

import java.io.Serializable;

public class RealmObject implements Serializable {
}
