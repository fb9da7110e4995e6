// Stand-in for SystemT's Text type (the host's, not this project's): a string value of an AQL tuple.
package com.ibm.avatar.algebra.datamodel;

public class Text {
  private final String text;

  public Text(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
