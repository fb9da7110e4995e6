// Stand-in for SystemT's Tuple type (the host's, not this project's): one row of column values.
package com.ibm.avatar.algebra.datamodel;

public class Tuple {
  final Object[] values;

  public Tuple(Object... values) {
    this.values = values;
  }
}
