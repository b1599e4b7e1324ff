/*
 * Converts a line-based STICS text file into a tree of AffichageFichierXMLNode objects and writes
 * that tree as XML beside the input, using the given extension. process loads the parameter list
 * first, because setParamAttributes reads min, max and format from it. convertFile2XML then feeds
 * each line to traiterElement, which looks for markers in the line and hands it to readers for
 * formalisms, parameters, options, variety tables and intervention tables. The readers share two
 * values: lastNode, the parent for the next parsed element, and nbLignesLues, the count of lines
 * consumed inside the current block. Nested readers save nbLignesLues on stack and restore it, so
 * enclosing loops count every line they swallowed. A read or format error surfaces as
 * ConvertException, and then no output is written.
 */
package inra.stics.tools;

import inra.stics.exception.ConvertException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.model.Param;
import inra.stics.model.ParamList;
import inra.stics.ui.xml.AffichageFichierXMLNode;
import inra.stics.ui.xml.AffichageFichierXMLNodeValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultTreeModel;

public class SticsFileConverter {

  /**
   * Matches "M" followed by digits and a colon anywhere in a line, so both "M12:" and "xM3:"
   * match.
   */
  private Pattern paramPattern = Pattern.compile("M[0-9]+:");
  /**
   * "TA:" and "TV:" lines never match this, because they lack digits after the T.
   */
  private Pattern tablePattern = Pattern.compile("T[0-9]+:");
  /**
   * Shared by traiterElement and the readers. Each use creates a new matcher and tests it at once,
   * so a nested call that replaces it does not affect a test already made.
   */
  private Matcher matcher;
  /**
   * Top of the tree. Formalism nodes are its direct children, and it is the node written to XML.
   */
  private AffichageFichierXMLNode root = null;
  /**
   * Parent for "NO:" parameter lines, which attach to the latest formalism even inside an option
   * body. Such lines are dropped before the first formalism.
   */
  private AffichageFichierXMLNode lastFormalisme = null;
  /**
   * Current parent for M parameters and for option, variety and table blocks. Each block reader
   * changes it while reading its body, then sets it back to the block's parent.
   */
  private AffichageFichierXMLNode lastNode = null;
  private File file;
  private BufferedReader buf;
  /**
   * Lines consumed inside the current option or variety body. The enclosing while loop stops once
   * this reaches the declared count, so every reader that reads extra lines adds them here.
   */
  private int nbLignesLues = 0;
  /**
   * Incremented on each read, including the read that hits end of file; it is used only in error
   * messages.
   */
  private int lineNumber;
  /**
   * Holds an enclosing block's nbLignesLues while a nested option or variety body reuses the
   * counter.
   */
  private Stack<Integer> stack = new Stack<Integer>();
  private String strExtension;
  private ParamList paramList;

  public SticsFileConverter(File file, String type, String extension) {
    root = new AffichageFichierXMLNode(new AffichageFichierXMLNodeValues());
    root.setType(type);
    this.strExtension = extension;
    this.file = file;
  }

  /**
   * Must be the entry point: paramList is only set here, and setParamAttributes dereferences it.
   */
  public void process() throws ConvertException {
    // loading param list to extract default min/max values
    paramList = new ParamList();
    paramList.loadInputCSVfile();
    convertFile2XML();

  }

  private String readLine() throws ConvertException, IOException {
    lineNumber++;
    return buf.readLine();
  }

  /**
   * End of file in the middle of a block is an error, whereas at top level convertFile2XML simply
   * stops. The reported line is one past the file's last line, because readLine already counted
   * the failed read.
   */
  private String readNonNullLine() throws ConvertException, IOException {
    String s = this.readLine();
    if(s == null) {
      throw new ConvertException(I18n.get("convert.file.prematureEOF",
          file.getAbsolutePath() + " (line " + lineNumber + ")"));
    }
    return s;
  }

  /**
   * Accepts an integer, or else a float truncated toward zero: "3" gives 3, "2.7" gives 2 and
   * "-2.7" gives -2. The first failure is only logged; an exception is thrown only when both
   * parses fail.
   */
  private int extractInt(String s) throws ConvertException {
    int value = 0;
    try {
      value = Integer.parseInt(s);
    } catch(NumberFormatException nfe) {
      SticsLog.info(new ConvertException(I18n.get("convert.file.intExpected", file
        .getAbsolutePath(), lineNumber, s), nfe));
      // try with float
      try {
        Float fl = Float.parseFloat(s);
        value = fl.intValue();
        SticsLog.info("Integer expected but float found : " + s);
        SticsLog.debug("value used : " + value);
      } catch(NumberFormatException nfe2){
        throw new ConvertException(I18n.get("convert.file.intExpected", file
          .getAbsolutePath(), lineNumber, s), nfe2);
      }
    }
    return value;
  }

  /**
   * Used where names may span several tokens, so only a lower bound on the token count is known.
   */
  private void checkTokenMinimumCount(int actual, int expected) throws ConvertException {
    if(actual < expected) {
      throw new ConvertException(I18n.get("convert.file.notEnoughTokens",
          file.getAbsolutePath(), lineNumber, expected));
    }
  }

  /**
   * Used for table header and row lines, whose width is fixed by the column count.
   */
  private void checkTokenCount(int actual, int expected) throws ConvertException {
    if(actual != expected) {
      throw new ConvertException(I18n.get("convert.file.wrongTokenCount", file
          .getAbsolutePath(), lineNumber, expected));
    }
  }

  /**
   *
   * @throws ConvertException
   */
  private void convertFile2XML() throws ConvertException {
    buf = null;
    try {
      buf = new BufferedReader(new FileReader(file));
      lineNumber = 0;
      String line = readLine();
      while(line != null) {
        traiterElement(line);
        line = readLine();
      }
    } catch(FileNotFoundException fe) {
      throw new ConvertException(I18n.get("convert.file.notFound", file
          .getAbsolutePath()), fe);
    } catch(IOException ex) {
      throw new ConvertException(I18n.get("convert.file.ioError", file
          .getAbsolutePath(), ex.getMessage()), ex);
    } catch(NoSuchElementException nse) {
      // StringTokenizer.nextToken throws this when a line has fewer tokens than a reader assumes;
      // it is reported as an ill-formed file at the current line.
      throw new ConvertException(I18n.get("convert.file.illFormed", file
          .getAbsolutePath(), lineNumber), nse);
    } finally {

      // Runs on success and on failure. A failure to close is only printed and does not stop the
      // output from being written.
      if(buf != null) {
        try {
          buf.close();
          buf = null;
        } catch(IOException ex) {
          ex.printStackTrace();
        }

      }

    }

    // on sauvegarde le model en XML
    // output filename : replace extension by strExtension
    String fname = file.getName();
    // The extension is replaced from the last dot, so "wheat.txt" with ".xml" gives "wheat.xml". A
    // name without a dot gets the extension appended. Writing starts only after the reader is
    // closed and only if the whole file parsed.
    int pos = fname.lastIndexOf('.');
    if (pos == -1) {
      pos = fname.length();
    }
    fname = fname.substring(0, pos) + strExtension;
    // The output goes in the input's directory. For a bare relative name getParentFile is null,
    // and File then resolves the name alone, relative to the working directory.
    File outputFile = new File(file.getParentFile(), fname);
    try {
      // Any failure while writing, checked or not, is wrapped as a write error that names the
      // output file.
      TreeModelToXMLWriter.writeTreeModelToXML(outputFile,
          new DefaultTreeModel(root));
    } catch(Exception ex) {
      throw new ConvertException(I18n.get("file.error.writeError", outputFile), ex);
    }

  }

  /**
   * Set min max and type attributes for given parameter name
   * @param node AffichageFichierXMLNodeValues
   * @param param String param name
   */
  private void setParamAttributes(AffichageFichierXMLNodeValues node, String param) {
    // A name missing from the list leaves the node without min, max or format. Only bounds that
    // are set and a non-empty type are copied, as strings.
    Param p = paramList.getParam(param);
    if(p != null) {
      Number min = p.getMinBound();
      Number max = p.getMaxBound();
      String type = p.getType();
      if(min != null) {
        node.setAttribut("min", String.valueOf(min));
      }
      if(max != null) {
        node.setAttribut("max", String.valueOf(max));
      }
      if(type != null && !type.isEmpty()) {
        node.setAttribut("format", type);
      }
    }
  }

  /**
   *
   * @param s String
   * @throws ConvertException
   * @throws NoSuchElementException
   */
  private void traiterElement(String s) throws ConvertException, IOException,
      NoSuchElementException {
    String id = "", val = "";
    int pos;
    AffichageFichierXMLNodeValues data = new AffichageFichierXMLNodeValues();
    AffichageFichierXMLNode node = new AffichageFichierXMLNode();
    node.setUserObject(data);
    // formalisme
    pos = s.indexOf("F:");
    if(pos > -1) {
      data.setType("formalisme");
      // The name is everything after "F:", with inner spaces kept, so "F: soil water" gives "soil
      // water".
      data.setAttribut("nom", s.substring(pos + 2).trim());
      root.add(node);
      lastFormalisme = node;
      // Resetting lastNode here makes later M parameters and blocks children of this formalism.
      lastNode = lastFormalisme;
    } else { // parametre
      pos = s.indexOf("NO:");
      if(pos > -1) {
        data.setType("param");
        StringTokenizer stk = new StringTokenizer(s);
        int ntp = stk.countTokens();
        // With any token count other than three, the node keeps an empty name and value.
        if(ntp == 3) {
          String s1 = stk.nextToken();
          id = stk.nextToken().trim();
          val = stk.nextToken();
        }
        data.setAttribut("nom", id);
        setParamAttributes(data, id);
        data.setValeur(val);
        if(lastFormalisme != null) {

          lastFormalisme.add(node);
        }
      } else {
        pos = s.indexOf("O:");
        if(pos > -1) {
          lireOption(s, data, node);
        }else {
          pos = s.indexOf("TV:"); // variete 
          if(pos > -1) {
            lireVariete(s, data, node);
          } else { // table intervention
            pos = s.indexOf("TA:");
            if(pos > -1) { 
              lireTableauIntervention(s, data, node);
            } else {// parametre
              matcher = paramPattern.matcher(s);
              if(matcher.find()) {
                data.setType("param");
                StringTokenizer stk = new StringTokenizer(s);
                int ntp = stk.countTokens();
                // Same three-token rule as for NO: lines, but the node is attached to lastNode, so
                // inside an option body it lands under the current choice.
                if(ntp == 3) {
                  String s1 = stk.nextToken();
                  id = stk.nextToken();
                  val = stk.nextToken();

                }
                data.setAttribut("nom", id.trim());
                setParamAttributes(data, id);
                data.setValeur(val);
                if(lastNode != null) {
                  lastNode.add(node);
                }
              } else {
                matcher = tablePattern.matcher(s);
                if(matcher.find()) {
                  // Lines such as "T1: ..." go through the same reader as "TA:" lines, since that
                  // reader only skips the first token.
                  lireTableauIntervention(s, data, node);
                }

              }
            }
          }
        }
      }
    }

  }

  /**
   *
   * @param s String
   * @param data AffichageFichierXMLNodeValues
   * @param node AffichageFichierXMLNode
   * @throws ConvertException
   * @throws IOException
   * @throws NoSuchElementException
   */
  private void lireTableauIntervention(String s, AffichageFichierXMLNodeValues data,
      AffichageFichierXMLNode node) throws ConvertException, IOException,
      NoSuchElementException {
    // ligne 1
    String id = "", string = "", string1 = "";
    // Line 1 holds "TA:", a name of one or more words, the column count, one skipped token and
    // the row count. For example, "TA: irrigation plan 3 x 2" gives the name "irrigation plan", 3
    // columns and 2 rows.
    data.setType("ta");
    StringTokenizer stk = new StringTokenizer(s);
    int ntp = stk.countTokens();
    checkTokenMinimumCount(ntp, 5);
    String s1 = stk.nextToken(); // TA:
    for(int i = 0; i < ntp - 4; i++)
      id += stk.nextToken() + " ";
    // Drops the trailing space left by the loop. The minimum of five tokens guarantees at least
    // one name token, so id is never empty here.
    id = id.substring(0, id.length() - 1);
    String nbcol = stk.nextToken();
    String s2 = stk.nextToken();
    String nb_intervention = stk.nextToken();
    data.setAttribut("nom", id.trim());
    data.setAttribut("nb_interventions", nb_intervention);
    // The table is attached before its rows are read. When lireOption calls this for a "T" line,
    // lastNode is still the node the option itself was added to.
    if(lastNode != null) {

      lastNode.add(node);
    }
    // ligne 2
    String s3 = readNonNullLine();
    // Header and row lines are added to nbLignesLues so that an enclosing option body counts them.
    nbLignesLues++;
    AffichageFichierXMLNodeValues data1 = new AffichageFichierXMLNodeValues();
    data1.setType("ta_entete");
    data1.setAttribut("nb_colonnes", nbcol);

    AffichageFichierXMLNode entete = new AffichageFichierXMLNode(data1);
    int ncols = extractInt(nbcol);
    // Column names are kept in order, so each row value gets the name of its column by position.
    String[] colonne = new String[ncols];
    AffichageFichierXMLNode[] node2 = new AffichageFichierXMLNode[ncols];
    stk = new StringTokenizer(s3);
    ntp = stk.countTokens();
    checkTokenCount(ntp, ncols);
    for(int i = 0; i < ntp; i++) {
      // création des noeuds colonnes de l'entete
      colonne[i] = stk.nextToken();
      node2[i] = new AffichageFichierXMLNode();
      AffichageFichierXMLNodeValues data3 = new AffichageFichierXMLNodeValues();
      data3.setType("colonne");
      data3.setAttribut("nom", colonne[i]);
      node2[i].setUserObject(data3);
      entete.addColonne(node2[i]);
    }
    node.add(entete);
    // lignes suivantes
    int nbl = extractInt(nb_intervention);
    for(int k = 0; k < nbl; k++) {
      AffichageFichierXMLNodeValues data4 = new AffichageFichierXMLNodeValues();
      data4.setType("intervention");
      data4.setAttribut("nb_colonnes", nbcol);
      AffichageFichierXMLNode intervention = new AffichageFichierXMLNode(data4);
      string = readNonNullLine();
      nbLignesLues++;
      stk = new StringTokenizer(string);
      ntp = stk.countTokens();
      // Each row needs 1 + ncols tokens, and the first is read and discarded. With 3 columns, "r1
      // 10 20 30" gives the column values 10, 20 and 30.
      checkTokenCount(ntp, 1 + ncols);
      String nomvar = stk.nextToken();
      string1 = "";
      for(int j = 0; j < ncols; j++) {
        String valcol = stk.nextToken();
        AffichageFichierXMLNode node4 = new AffichageFichierXMLNode();
        AffichageFichierXMLNodeValues data5 = new AffichageFichierXMLNodeValues();
        data5.setType("colonne");
        data5.setAttribut("nom", colonne[j]);
        data5.setValeur(valcol);
        node4.setUserObject(data5);
        intervention.addColonne(node4);
      }
      node.add(intervention);
    }
  }

  /**
   *
   * @param s String
   * @param data AffichageFichierXMLNodeValues
   * @param node AffichageFichierXMLNode
   * @throws ConvertException
   * @throws IOException
   * @throws NoSuchElementException
   */
  private void lireVariete(String s, AffichageFichierXMLNodeValues data,
      AffichageFichierXMLNode node) throws ConvertException, IOException,
      NoSuchElementException {
    String id = "", val = "";
    String[] nbLignesVariete;
    AffichageFichierXMLNode[] node3;
    AffichageFichierXMLNodeValues[] data3;
    // ligne 1
    data.setType("tv");
    StringTokenizer stk = new StringTokenizer(s);
    int ntp = stk.countTokens();
    checkTokenMinimumCount(ntp, 3);
    String s1 = stk.nextToken(); // TV:
    for(int i = 0; i < ntp - 2; i++)
      id += stk.nextToken() + " ";
    id = id.substring(0, id.length() - 1);
    String nb_varietes = stk.nextToken();
    data.setAttribut("nom", id.trim());
    data.setAttribut("nb_varietes", nb_varietes);
    if(lastNode != null) {

      lastNode.add(node);
    }
    // lignes suivantes
    int nbVarietes = extractInt(nb_varietes);
    nbLignesVariete = new String[nbVarietes];
    data3 = new AffichageFichierXMLNodeValues[nbVarietes];
    node3 = new AffichageFichierXMLNode[nbVarietes];
    for(int k = 0; k < nbVarietes; k++) {
      // Each variety line must match the M pattern. Its first token is skipped, the middle tokens
      // form the variety name, and the last token is how many body lines follow later for it; "M1:
      // early 4" names "early" with 4 lines.
      String ligne = readNonNullLine();
      matcher = paramPattern.matcher(ligne);
      if(matcher.find()) {
        stk = new StringTokenizer(ligne);
        ntp = stk.countTokens();
        checkTokenMinimumCount(ntp, 3);
        String s3 = stk.nextToken();
        String s1ID = "";
        for(int i = 0; i < ntp - 2; i++)
          s1ID += stk.nextToken() + " ";
        s1ID = s1ID.substring(0, s1ID.length() - 1);
        nbLignesVariete[k] = stk.nextToken();
        node3[k] = new AffichageFichierXMLNode();
        data3[k] = new AffichageFichierXMLNodeValues();
        data3[k].setType("variete");
        data3[k].setAttribut("nom", s1ID); // varietal ID
        node3[k].setUserObject(data3[k]);
        node.add(node3[k]);
      } else
        throw new ConvertException(I18n.get("convert.file.mRequired",
            file.getName(), lineNumber));
    }
    // The tv node becomes the parent while the variety bodies are read.
    lastNode = node;
    // As in lireOption, the caller's counter is saved, then advanced by the variety lines and the
    // declared sub-line counts.
    stack.push(new Integer(nbLignesLues + nbVarietes));
    int sum = 0;
    for(int k = 0; k < nbVarietes; k++) {
      int nbLignes = extractInt(nbLignesVariete[k]);
      sum += nbLignes;
      nbLignesLues = 0;
      // Bodies follow all the variety lines, in variety order. lastNode is reset to the variety
      // before every line because an option line in the body leaves lastNode on its own node.
      while(nbLignesLues < nbLignes) {
        String ligne = readNonNullLine();
        lastNode = node3[k];
        traiterElementVarietal(ligne);
        nbLignesLues++;
      }
    }
    // Restores the parent that holds the tv node, so the lines that follow attach beside it.
    lastNode = (AffichageFichierXMLNode) node.getParent();
    // Example: with 2 varieties of 3 and 4 lines and a caller count of 0, the caller gets back 7 +
    // 0 + 2 = 9. It then adds one for the TV line, for 10 lines in all.
    nbLignesLues = sum + stack.pop().intValue();
  }

  /**
   *
   * @param s String
   * @param hasCode boolean
   * @throws ConvertException
   * @throws IOException
   * @throws NoSuchElementException
   */
  private void traiterElementVarietal(String s, boolean hasCode)
      throws ConvertException, IOException, NoSuchElementException {
    String id = "", val = "";
    AffichageFichierXMLNodeValues data = new AffichageFichierXMLNodeValues();
    AffichageFichierXMLNode node = new AffichageFichierXMLNode();
    // Any line containing "O:" opens a varietal option. Otherwise only lines matching the M
    // pattern add a parameter; any other line adds nothing but is still counted by the caller.
    if(s.indexOf("O:") > -1) {
      lireOptionVarietal(s, data, node);
      // lastNode is left on the new option node; lireVariete resets it before the next body line.
      lastNode=node;
    }else {
      // parametre
      matcher = paramPattern.matcher(s);
      if(matcher.find()) {
        data.setType("param");
        StringTokenizer stk = new StringTokenizer(s);
        int ntp = stk.countTokens();
        if(ntp == 3) {
          if (hasCode) {
            // code is the character before the last ':' in "Xi,j: ID val"
            String code = stk.nextToken();
            // For a first token "M2,b:" the last ':' is at index 4, so the code is "b".
            data.setAttribut("code", String.valueOf(code.charAt(code.lastIndexOf(":")-1)));
          } else {
            String s1 = stk.nextToken();
          }
          id = stk.nextToken();
          val = stk.nextToken();
        }
        data.setAttribut("nom", id.trim());
        setParamAttributes(data, id);
        data.setValeur(val);
        if(lastNode != null) {
          lastNode.add(node);
        }
      }
    }
    // For an option line, lireOptionVarietal has already filled data and attached the node.
    node.setUserObject(data);
  }

  /**
   *
   * @param s String
   * @throws ConvertException
   * @throws IOException
   * @throws NoSuchElementException
   */
  private void traiterElementVarietal(String s) throws ConvertException,
    IOException, NoSuchElementException {
    // Plain variety body lines carry no code; only lines inside a varietal option do.
    traiterElementVarietal(s, false);
  }
  /**
   *
   * @param s String
   * @param data AffichageFichierXMLNodeValues
   * @param node AffichageFichierXMLNode
   * @throws ConvertException
   * @throws IOException
   * @throws NoSuchElementException
   */
  private void lireOptionVarietal(String s, AffichageFichierXMLNodeValues data,
      AffichageFichierXMLNode node) throws ConvertException, IOException,
      NoSuchElementException {
    String id = "";
    // ligne 1
    data.setType("optionv");
    StringTokenizer stk = new StringTokenizer(s);
    int ntp = stk.countTokens();
    checkTokenMinimumCount(ntp, 3);
    String s1 = stk.nextToken(); // O:
    for(int i = 0; i < ntp - 2; i++)
      id += stk.nextToken() + " ";
    id = id.substring(0, id.length() - 1);
    String nb_lignes = stk.nextToken();
    data.setAttribut("nom", id.trim());
    if(lastNode != null) {

      lastNode.add(node);
    }
    // lignes suivantes
    lastNode = node;
    int nbLignes = extractInt(nb_lignes);

    for(int k = 0; k < nbLignes; k++) {
      String ligne = readNonNullLine();
      // Counted so that the enclosing variety body includes these lines.
      nbLignesLues++;
      traiterElementVarietal(ligne, true);
    }
    // Resets lastNode to the node this option was added to, although traiterElementVarietal then
    // moves it back onto the option.
    lastNode = (AffichageFichierXMLNode) node.getParent();
  }

  /**
   *
   * @param s String
   * @param data AffichageFichierXMLNodeValues
   * @param node AffichageFichierXMLNode
   * @throws ConvertException
   * @throws IOException
   * @throws NoSuchElementException
   */
  private void lireOption(String s, AffichageFichierXMLNodeValues data,
      AffichageFichierXMLNode node) throws ConvertException, IOException,
      NoSuchElementException {
    String id = "", val = "";
    String[] nbLignesChoix;
    AffichageFichierXMLNode[] node3;
    AffichageFichierXMLNodeValues[] data3;
    // ligne 1
    data.setType("option");
    StringTokenizer stk = new StringTokenizer(s);
    int ntp = stk.countTokens();
    checkTokenMinimumCount(ntp, 3);
    String s1 = stk.nextToken(); // O:
    for(int i = 0; i < ntp - 2; i++)
      id += stk.nextToken() + " ";
    id = id.substring(0, id.length() - 1);
    SticsLog.debug(id);
    String nb_choix = stk.nextToken();
    data.setAttribut("nom", id.trim());
    if(lastNode != null) {

      lastNode.add(node);
    }
    // lignes suivantes
    int nbChoix = extractInt(nb_choix);
    nbLignesChoix = new String[nbChoix];
    data3 = new AffichageFichierXMLNodeValues[nbChoix];
    node3 = new AffichageFichierXMLNode[nbChoix];
    for(int k = 0; k < nbChoix; k++) {
      String ligne = readNonNullLine();
      nbLignesLues++;
      matcher = paramPattern.matcher(ligne);
      if(matcher.find()) {
      stk = new StringTokenizer(ligne);
      ntp = stk.countTokens();
      if(ntp >= 3) {
         String s1ID = "";
        String s3 = stk.nextToken();
        for(int i = 0; i < ntp - 2; i++)
          s1ID += stk.nextToken() + " ";
        s1ID = s1ID.substring(0, s1ID.length() - 1);
        // This choice's lines are read after the selector line.
        nbLignesChoix[k] = stk.nextToken();
        node3[k] = new AffichageFichierXMLNode();
        data3[k] = new AffichageFichierXMLNodeValues();
        data3[k].setType("choix");
        // Codes are 1-based positions: the second choice line gets code "2".
        data3[k].setAttribut("code", "" + (k+1));
       data3[k].setAttribut("nom", s1ID);
        node3[k].setUserObject(data3[k]);
        node.add(node3[k]);
        // Registered both as a tree child and in the option's list of choices.
        node.addChoix(node3[k]);
      }
        else {
          // table ds le cas de parcelles

         matcher = tablePattern.matcher(ligne);
         if(matcher.find()) {
        data3[k] = new AffichageFichierXMLNodeValues();
        node3[k] = new AffichageFichierXMLNode(data3[k]);
        lireTableauIntervention(ligne, data3[k], node3[k]);

         }
         else
        throw new ConvertException(I18n.get("convert.file.tRequired",
            file.getAbsolutePath(), lineNumber));
        }
      } else
        throw new ConvertException(I18n.get("convert.file.mRequired",
            file.getAbsolutePath(), lineNumber));
    }

    lastNode = node;
    // The selector line stores its first token as nomParam and its second as choix, so "param 2"
    // selects code 2. The bodies of all choices are still read, whichever one is chosen.
    String ligne = this.readNonNullLine();
    nbLignesLues++;
    stk=new StringTokenizer(ligne);
    ntp = stk.countTokens();

    checkTokenCount(ntp,2);
    String nomParam=stk.nextToken();
    String choix=stk.nextToken();
    node.setAttribut("nomParam",nomParam);
    node.setAttribut("choix",choix);



    // The choice and selector lines were already counted in the loop above, so the saved value
    // needs no extra term, unlike in lireVariete.
    stack.push(new Integer(nbLignesLues));
    int sum=0;
    for(int k = 0; k < nbChoix; k++) {
      int nbLignes = extractInt(nbLignesChoix[k]);
      sum += nbLignes;
      nbLignesLues = 0;
      while(nbLignesLues < nbLignes) {
        String l = readNonNullLine();
        // Reset before each line so every body line of choice k attaches under that choice,
        // whatever the previous line did to lastNode.
        lastNode = node3[k];
        traiterElement(l);
        nbLignesLues++;
      }
    }
     lastNode = (AffichageFichierXMLNode) node.getParent();
     // Example: with 2 choices, one selector line and bodies of 1 and 3 lines, the saved value is
     // 3 and the caller gets 4 + 3 = 7. The caller then adds 1 for the O: line.
     nbLignesLues = sum + stack.pop().intValue();
   }

}
