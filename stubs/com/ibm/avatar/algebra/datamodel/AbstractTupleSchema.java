// Stand-in for SystemT's AbstractTupleSchema type (the host's, not this project's): reads a row's
// columns by index.
package com.ibm.avatar.algebra.datamodel;

public class AbstractTupleSchema {
  public Object getCol(Tuple tup, int col) {
    return tup.values[col];
  }
}
