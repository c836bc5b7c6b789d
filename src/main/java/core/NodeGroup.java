/*
 * Node categories; NodeGroups derives one from a core id's prefix.
 */
package core;

public enum NodeGroup {
    DEVICE, STORE, CORP
}
