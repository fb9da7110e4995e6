// Stand-in for SystemT's TupleList type (the host's, not this project's): an AQL table, its rows in
// the order they were added.
package com.ibm.avatar.algebra.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TupleList {
  private final AbstractTupleSchema schema = new AbstractTupleSchema();
  private final List<Tuple> rows = new ArrayList<Tuple>();

  public void add(Tuple tup) {
    rows.add(tup);
  }

  public AbstractTupleSchema getSchema() {
    return schema;
  }

  public TLIter iterator() {
    return new TLIter(rows.iterator());
  }
}
