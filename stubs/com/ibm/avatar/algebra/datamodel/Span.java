// Stand-in for SystemT's Span type (the host's, not this project's): the part of a document's text
// between a begin and an end offset, as the host hands over a match and its contexts.
package com.ibm.avatar.algebra.datamodel;

public class Span {
  private final String docText;
  private final int begin;
  private final int end;

  public Span(String docText, int begin, int end) {
    this.docText = docText;
    this.begin = begin;
    this.end = end;
  }

  public String getText() {
    return docText.substring(begin, end);
  }
}
