// Stand-in for SystemT, the host that loads these UDFs (not part of this project): reads a type
// table and a document, then calls the UDFs of AqlUdfConceptTyper on each occurrence of the
// concepts named on the command line, as AQL would.
package ta;

import com.ibm.avatar.algebra.datamodel.Span;
import com.ibm.avatar.algebra.datamodel.Text;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ExampleHost {

  /**
   * Usage: ExampleHost typeTable.tsv document.txt concept...
   */
  public static void main(String[] args) throws IOException {
    // one row a line: priority, type name, regexps, tab-separated
    TupleList typeTable = new TupleList();
    for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
      String[] cols = line.split("\t", -1);
      typeTable.add(new Tuple(Integer.valueOf(cols[0]), new Text(cols[1]),
          new Text(cols[2])));
    }
    String doc = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);

    AqlUdfConceptTyper typer = new AqlUdfConceptTyper();
    for (int a = 2; a < args.length; a++) {
      String concept = args[a];
      boolean found = false;
      for (int begin = 0; begin + concept.length() <= doc.length(); begin++) {
        if (!doc.regionMatches(true, begin, concept, 0, concept.length())) {
          continue;
        }
        found = true;
        int end = begin + concept.length();
        Span match = new Span(doc, begin, end);
        Span left = new Span(doc, Math.max(0, begin - 2), begin);
        Span right = new Span(doc, end, Math.min(doc.length(), end + 2));
        String text = match.getText();
        System.out.println(begin + "\t" + text + "\t" + typer.isStartingWithUpperCase(match) + "\t"
            + typer.isValidContext(left, match, right) + "\t" + typer.removeHyphens(text) + "\t"
            + typer.typeConceptv2(typeTable, text));
      }
      if (!found) {
        System.out.println(concept + ": not found");
      }
    }
  }
}
