/*
 * Stand-in for the terminal vendor's dispatch callback type (not in the tree, not served), which
 * IDispatchApi names; nothing calls a member of it.
 */
package unnamed;

public interface DispatchCallback {
}
