/*
 * Unit tests for the UDFs of AqlUdfConceptTyper, run on small hand-built inputs: type tables of
 * (priority, name, regexps) rows, spans covering a whole string, and two-character left and right
 * contexts. Each test calls one method and asserts the string or boolean it returns.
 */
package ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.avatar.algebra.datamodel.Span;
import com.ibm.avatar.algebra.datamodel.Text;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;

import org.junit.Test;

public class AqlUdfConceptTyperTest {
  /**
   * JUnit builds a new test-class instance for each test method, so every test gets its own typer.
   */
  private final AqlUdfConceptTyper typer = new AqlUdfConceptTyper();

  /**
   * Builds a type table as the host hands it: rows of (priority, type name, regexps), in order.
   */
  private static TupleList table(String... typeNamesAndRegexps) {
    // Arguments are read in (name, regexps) pairs, and the priority is the 1-based pair index:
    // table("A", r1, "B", r2) gives rows (1, A, r1) and (2, B, r2). An odd argument count throws
    // ArrayIndexOutOfBoundsException.
    TupleList tups = new TupleList();
    for (int i = 0; i < typeNamesAndRegexps.length; i += 2) {
      tups.add(new Tuple(i / 2 + 1, new Text(typeNamesAndRegexps[i]),
          new Text(typeNamesAndRegexps[i + 1])));
    }
    return tups;
  }

  /**
   * A single row whose regexps are three alternatives, each wrapped in its own capturing group.
   */
  private static final TupleList PAYMENT = table("Payment",
      "(\\bvisa\\b)|(\\bcredit[ -]card\\b)|(\\bpay[^ ]*\\b)");

  /**
   * The span runs from offset 0 to the string's length, so getText returns the whole string.
   */
  private static Span span(String text) {
    return new Span(text, 0, text.length());
  }

  @Test
  public void typeConceptv2TypesAnExactWordInAnyCase() {
    assertEquals("Payment", typer.typeConceptv2(PAYMENT, "Visa"));
  }

  @Test
  public void typeConceptv2TypesPhrasesAndPartialWords() {
    assertEquals("Payment", typer.typeConceptv2(PAYMENT, "credit card"));
    assertEquals("Payment", typer.typeConceptv2(PAYMENT, "Credit-Card"));
    assertEquals("Payment", typer.typeConceptv2(PAYMENT, "payments"));
  }

  @Test
  public void typeConceptv2ReturnsUnknownForUnlistedWordsAndPhrases() {
    assertEquals("Unknown", typer.typeConceptv2(PAYMENT, "cash"));
    assertEquals("Unknown", typer.typeConceptv2(PAYMENT, "debit card"));
  }

  @Test
  public void typeConceptv2ExactWordTakesTheFirstRow() {
    // Both rows carry the same regexp, so only row order separates them.
    assertEquals("First", typer.typeConceptv2(table("First", "(\\bvisa\\b)",
        "Second", "(\\bvisa\\b)"), "visa"));
  }

  @Test
  public void typeConceptv2KeepsTheLongestMatchAtTheFirstStart() {
    // Both captured groups start at offset 0; the group in CreditCard is the longer one.
    TupleList sameStart = table("Credit", "(\\bcredit\\b)[ -]card",
        "CreditCard", "(\\bcredit[ -]card\\b)");
    assertEquals("CreditCard", typer.typeConceptv2(sameStart, "credit card"));

    // The captured groups start at different offsets: 7 for card and 0 for credit card.
    TupleList otherStart = table("Card", "credit[ -](\\bcard\\b)",
        "CreditCard", "(\\bcredit[ -]card\\b)");
    assertEquals("Card", new AqlUdfConceptTyper().typeConceptv2(otherStart, "credit card"));
  }

  @Test
  public void isValidContextRejectsAGlueOnTheRight() {
    assertFalse(typer.isValidContext(span("  "), span("403"), span("-5")));
    assertFalse(typer.isValidContext(span("  "), span("403"), span(".5")));
    assertTrue(typer.isValidContext(span("  "), span("403"), span(", ")));
  }

  @Test
  public void isValidContextRejectsAGlueOnTheLeft() {
    assertFalse(typer.isValidContext(span("5-"), span("403"), span("  ")));
    assertFalse(typer.isValidContext(span("3,"), span("403"), span("  ")));
    assertTrue(typer.isValidContext(span(" -"), span("403"), span("  ")));
  }

  @Test
  public void isStartingWithUpperCase() {
    assertTrue(typer.isStartingWithUpperCase(span("Visa")));
    assertFalse(typer.isStartingWithUpperCase(span("visa")));
  }

  @Test
  public void removeHyphens() {
    assertEquals("credit card", typer.removeHyphens("credit-card"));
  }
}
