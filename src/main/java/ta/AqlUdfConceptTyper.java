package ta;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ibm.avatar.algebra.datamodel.AbstractTupleSchema;
import com.ibm.avatar.algebra.datamodel.Span;
import com.ibm.avatar.algebra.datamodel.TLIter;
import com.ibm.avatar.algebra.datamodel.Text;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class AqlUdfConceptTyper {
  private static final Logger log = Logger.getLogger(AqlUdfConceptTyper.class);

  final int CACHE_SIZE = 200000;

  Cache<String, String> mapSyncronizedCacheWords = CacheBuilder.newBuilder()
      .maximumSize(CACHE_SIZE).build();

  /** Global map to link exactmatch to typeName. */
  private Map<String, String> mapExactMatchToTypeName = new HashMap<String, String>();

  /**
   * optimization: one global pattern with all regexps not exact matching so that we do not try
   * each prio for entries that cannot match any of them
   */
  private Pattern regexpNotExactPattern = null;

  /**
   * optimization: global pattern with regexps partial matching so that we do not try all non-exact
   * match regexps for all entries (and only if we find any match we shall go through each entries)
   */
  private Pattern regexpPartialPattern = null;

  /**
   * lPriorityToTypeNameAndRegExp is an array containing the regexp corresponding with the category
   */
  private List<TypeNameAndRegexp> lPriorityToTypeNameAndRegExp = new ArrayList<TypeNameAndRegexp>();

  private final Object typeConceptv2lock = new Object();

  /**
   * This class is to keep per priority level, the corresponding regexp (or regexps separated by
   * ORs).
   */
  class TypeNameAndRegexp {
    public int priorityOrder;
    public String typeName;
    public String regexp = "";
    private Pattern pattern; // compiled regexp

    /**
     * Constructor.
     */
    public TypeNameAndRegexp(int priorityOrder, String typeName, String regexp) {
      this.priorityOrder = priorityOrder;
      this.typeName = typeName;
      this.regexp = regexp;
      pattern = Pattern.compile(regexp);
    }
  }

  /**
   * typeConceptv2.
   * 
   * @param typeTable table of priority, type name and regexps
   * @param concept the concept to type
   * @return the type name, or "Unknown"
   */
  public String typeConceptv2(TupleList typeTable, final String concept) {

    // initialize the lookup structures once from the type table
    synchronized (typeConceptv2lock) {
      // Initialization runs on the first call only, using that call's table; later tables are
      // ignored while the list is non-empty. An empty table leaves the list empty, so init runs
      // again on the next call.
      if (lPriorityToTypeNameAndRegExp.isEmpty()) {
        initTypeConceptv2(typeTable);
      }
    }

    // lower case all input always before doing the fast names match which is case sensitive
    final String cleansedConcept = concept.toLowerCase();

    try {

      // Results are cached per lowercased concept, up to CACHE_SIZE entries. The cache computes
      // each key once even under concurrent calls; evicted keys are recomputed.
      return mapSyncronizedCacheWords.get(cleansedConcept, new Callable<String>() {
        @Override
        public String call() {
          return computeType(cleansedConcept);
        }
      });
    } catch (ExecutionException e) {
      // Rethrows the loader's own failure unchecked instead of the cache wrapper.
      throw new RuntimeException(e.getCause());
    }
  }

  private String computeType(String cleansedConcept) {

    // OPTIMIZATION, in case the concept does not contain any space, except if several
    // word has also to be matched (partial match),
    // then if the concept is not in the exact list and does not match any regexp that is not an
    // exact representation, then there is no need to go through each prio and regexp.

    if (cleansedConcept.contains(" ") || cleansedConcept.contains("-")) {
      Matcher regexpNotExactMatcher = regexpNotExactPattern.matcher(cleansedConcept);
      if (mapExactMatchToTypeName.containsKey(cleansedConcept)
          || regexpNotExactMatcher.matches()) {
        // pass, can be typed
      } else {
        return "Unknown";
      }
    } else { // the typical case, single word
      // A single word goes through the per-row regexps only if it matches a partial regexp.
      // Otherwise only the exact map can type it, so a single word matched only by a non-partial
      // regexp returns "Unknown".
      boolean bRegexpPartialPattern = false;
      if (regexpPartialPattern != null) {
        Matcher regexpPartialMatcher = regexpPartialPattern.matcher(cleansedConcept);
        bRegexpPartialPattern = regexpPartialMatcher.matches();
      }

      if (!bRegexpPartialPattern) {
        String typeName = mapExactMatchToTypeName.get(cleansedConcept);
        if (typeName != null) {
          return typeName;
        }

        return "Unknown";
      }
    }

    int bestMatchLen = 0;
    int bestMatchStart = -1;
    String matchedTypeName = "Unknown";

    // go through each prio in order and keep the longest match
    for (TypeNameAndRegexp typeNameAndRegexp : lPriorityToTypeNameAndRegExp) {
      if (!typeNameAndRegexp.regexp.isEmpty()) {

        Matcher matcher = typeNameAndRegexp.pattern.matcher(cleansedConcept);
        if (matcher.matches()) {
          // find the first group that matched
          int igroup = 1;
          // Takes the first non-null group from 1 up to groupCount-1 and falls back to the last
          // group. Each row's regexp needs at least one capturing group, or group(1) throws.
          while ((igroup < matcher.groupCount()) && (matcher.group(igroup) == null)) {
            igroup++;
          }

          int matchlen = matcher.group(igroup).length();
          int matchstart = matcher.start(igroup);

          // avoid to find overlapping entries with different labels
          if (bestMatchStart != -1 && bestMatchStart != matchstart) {
            continue;
          }

          // The strict comparison keeps the earlier row on equal lengths. Rows are scanned in
          // table order, not sorted by priorityOrder, so table order decides ties.
          if (bestMatchLen < matchlen) {
            matchedTypeName = typeNameAndRegexp.typeName;
            bestMatchLen = matchlen;
            bestMatchStart = matchstart;
          }

        }
      }
    }

    return matchedTypeName;
  }

  /**
   * A new table is used to provide all the regexps or exact matchs per priority.
   * 
   */
  private void initTypeConceptv2(TupleList tups) {
    log.info("initTypeConceptv2 started...");

    // temporary variables
    Set<String> lregexpNotExact = new HashSet<String>();
    Set<String> lregexpPartial = new HashSet<String>();

    // read the table to get each line which is for a different priority level
    AbstractTupleSchema schema = tups.getSchema();

    TLIter itr = tups.iterator();
    while (itr.hasNext()) {
      Tuple tup = itr.next();

      // Columns are read by position: 0 is an Integer priority, 1 the Text type name, 2 the Text
      // regexps. Any other schema fails the casts.
      Integer priorityLevel = (Integer) schema.getCol(tup, 0);
      Text typeName = (Text) schema.getCol(tup, 1);
      Text regexps = (Text) schema.getCol(tup, 2);

      // Escaped pipes are swapped for a placeholder before splitting on bare pipes, then restored,
      // so an escaped pipe stays inside one entry. For example the text a\|b|c splits into two
      // entries, a<OR>b and c.
      String[] lregexps = regexps.getText().replace("\\|", "<OR>").split("\\|");

      // split all regexps separated by a |
      for (String regexp : lregexps) {
        // see if it is an exact match
        if (!regexp.contains("*") && !regexp.contains("[ -]")) {
          // if exact match, inject into the map

          // cleanup, remove all the \ escapes
          regexp = regexp.replace("\\", "").replace("<OR>", "\\|");

          // strip the two leading and two trailing characters (the word boundaries)
          if (regexp.length() > 2) {
            String key = regexp.substring(2, regexp.length() - 2);
            // On duplicate keys the first row read keeps its type name.
            if (!mapExactMatchToTypeName.containsKey(key)) {
              mapExactMatchToTypeName.put(key, typeName.getText());
            }
          } else {
            System.out.println("warning strange exact match=" + regexp);
          }

          // if regexp was not an exact match, and thus it is "advanced", remember it for later
          // compiling

        } else {
          // reput all the \\| in regexp for the regexps compiled later.
          regexp = regexp.trim().replace("<OR>", "\\|");

          lregexpNotExact.add(regexp);
          // remember if it is also a partial match (as we do not need to go through all entries
          // just for these ones)
          if (regexp.contains("[^ ]*")) {
            lregexpPartial.add(regexp);
          }
        }
      }

      // compile each prio
      log.debug("Starting compile regex for typeName=" + typeName.getText() + " priorityLevel="
          + priorityLevel);
      log.debug("reggexp=" + regexps);

      // The row keeps its whole regexp text, escaped pipes included, compiled once here.
      TypeNameAndRegexp typeNameAndRegexp = new TypeNameAndRegexp(priorityLevel, typeName.getText(),
          regexps.getText());
      lPriorityToTypeNameAndRegExp.add(typeNameAndRegexp);

      log.debug("Compile regex completed");
    }

    log.debug(
        "compile the entire regexp to speed up the process as 80% of concept are Unknown... nbexps="
            + lregexpNotExact.size());
    StringBuilder allregexpNotExact = new StringBuilder();

    if (lregexpNotExact.size() > 0) {
      // join all non exact regexps into one alternation
      Iterator<String> it = lregexpNotExact.iterator();
      allregexpNotExact.append(it.next());
      while (it.hasNext()) {
        allregexpNotExact.append("|");
        allregexpNotExact.append(it.next());
      }

    }

    log.debug("Starting compile regexpNotExactPattern...");
    if (allregexpNotExact.length() > 20) {
      log.debug("reggexp=" + allregexpNotExact.substring(0, 20) + "...");
    }

    // Compiled even when no non-exact entries exist. The empty pattern then matches only the empty
    // string.
    regexpNotExactPattern = Pattern.compile(allregexpNotExact.toString());
    log.debug("Compile regex completed");

    if (lregexpPartial.size() > 0) {
      // join all partial regexps into one alternation
      StringBuilder allregexpPartial = new StringBuilder();
      Iterator<String> it = lregexpPartial.iterator();
      allregexpPartial.append(it.next());
      while (it.hasNext()) {
        allregexpPartial.append("|");
        allregexpPartial.append(it.next());
      }

      log.debug("Starting compile regexpPartialPattern...");
      if (allregexpPartial.length() > 20) {
        log.debug("reggexp=" + allregexpPartial.substring(0, 20) + "...");
      }

      regexpPartialPattern = Pattern.compile(allregexpPartial.toString());
      log.debug("Compile regex completed");
    }

    log.info("initTypeConceptv2 completed");

  }

  /**
   * tests is there is no pattern like "403-..."
   */
  public Boolean isValidContext(Span leftContextSpan, Span conceptSpan, Span rightContextSpan) {
    String leftContext = leftContextSpan.getText();
    String rightContext = rightContextSpan.getText();


    // Checked only when the right context is exactly two characters. For example "-4" or ".5"
    // reject the concept, while "- " passes.
    if (rightContext.length() == 2) {
      char car1 = rightContext.charAt(0);
      char car2 = rightContext.charAt(1);

      // a : - or / not followed by a white space
      if (((car1 == ':') || (car1 == '-') || (car1 == '/')) && !Character.isWhitespace(car2)
          // or a . or , followed by a digit
          || ((car1 == '.') || (car1 == ',')) && Character.isDigit(car2)) {
        return false;
      }
    }


    if (leftContext.length() == 2) {
      // Here car1 is the character next to the concept and car2 the one before it. For example
      // "3-" or "4." reject the concept.
      char car1 = leftContext.charAt(leftContext.length() - 1);
      char car2 = leftContext.charAt(leftContext.length() - 2);

      // a : - or / not preceded by a white space
      if (((car1 == ':') || (car1 == '-') || (car1 == '/')) && !Character.isWhitespace(car2)
          // or a . or , preceded by a digit
          || ((car1 == '.') || (car1 == ',')) && Character.isDigit(car2)) {
        return false;
      }
    }



    return true;
  }

  /**
   * tests if the concept starts with uppercase.
   */
  public Boolean isStartingWithUpperCase(Span span) {
    String text = span.getText();
    // Only ASCII A to Z count, so accented capitals return false. An empty span throws.
    if ((text.charAt(0) >= 'A') && (text.charAt(0) <= 'Z'))
      return true;
    else
      return false;
  }



  public String removeHyphens(String concept) {
    return concept.replaceAll("-", " ");
  }

}
