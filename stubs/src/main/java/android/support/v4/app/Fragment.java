// Stand-in for the old support library's Fragment (not served here): arouter-compiler looks this
// type up while it writes the route table, and fails when it is missing.
package android.support.v4.app;

public class Fragment {}
