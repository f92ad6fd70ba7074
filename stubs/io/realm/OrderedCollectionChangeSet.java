// Stand-in for Realm Java (in-memory store; Realm's native library is Android-only).
package io.realm;

/** Indices changed by a commit: deletions in the old list, insertions and changes in the new. */
public interface OrderedCollectionChangeSet {
    int[] getDeletions();
    int[] getInsertions();
    int[] getChanges();
}
