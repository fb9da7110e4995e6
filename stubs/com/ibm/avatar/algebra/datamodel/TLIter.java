// Stand-in for SystemT's TLIter type (the host's, not this project's): walks a TupleList's rows.
package com.ibm.avatar.algebra.datamodel;

import java.util.Iterator;

public class TLIter {
  private final Iterator<Tuple> rows;

  TLIter(Iterator<Tuple> rows) {
    this.rows = rows;
  }

  public boolean hasNext() {
    return rows.hasNext();
  }

  public Tuple next() {
    return rows.next();
  }
}
