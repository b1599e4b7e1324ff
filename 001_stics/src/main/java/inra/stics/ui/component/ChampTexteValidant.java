/*
 * A text field that checks its content against a format and a min/max pair, and writes the content
 * back to the XML it edits while it passes. The constraints come from an AffichageFichierXMLNode's
 * format, max and min attributes, from a DOM element's attributes, or straight from the
 * three-string constructor. Only the node constructor and the two setters register the key
 * listener, so validation and write-back on each key release happen only in those cases. A valid
 * value goes to noeud when it is set, otherwise to the element's text node.
 */
package inra.stics.ui.component;

import inra.stics.lang.I18n;
import inra.stics.ui.xml.AffichageFichierXMLNode;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChampTexteValidant extends JTextField implements KeyListener {

    private static final long serialVersionUID = 1L;
    /**
     * When set, takes precedence over node as the target of valid values.
     */
    private AffichageFichierXMLNode noeud;
    private Node node;
    /**
     * Text child of node that receives valid values.
     */
    private Node nodeValue;
    /**
     * Constraint strings; validation is skipped while smax or smin is null.
     */
    private String format, smax, smin;

    public ChampTexteValidant() {
    }

    public ChampTexteValidant(AffichageFichierXMLNode noeud) {
        setBorder(new EtchedBorder());
        this.noeud = noeud;
        initialisationParNoeud();
        addKeyListener(this);
    }

    /**
     * Stores the constraints only, with no border and no key listener, so valeurCorrecte must be
     * called explicitly.
     */
    public ChampTexteValidant(String format, String min, String max) {
        this.format = format;
        this.smax = max;
        this.smin = min;
    }

    /**
     * An attribute overwrites its field only when present, so a missing one keeps the previous
     * value. The last text child becomes nodeValue; if there is none, an empty text node is
     * appended so keyReleased always has a text node to update.
     */
    private void initialisationParNode() {
        NamedNodeMap attributs = node.getAttributes();
        Node n = attributs.getNamedItem("format");
        if (n != null) {
            format = n.getNodeValue();
        }
        n = attributs.getNamedItem("max");
        if (n != null) {
            smax = n.getNodeValue();
        }
        n = attributs.getNamedItem("min");
        if (n != null) {
            smin = n.getNodeValue();
        }
        NodeList list = node.getChildNodes();
        nodeValue = null;
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeType() == Node.TEXT_NODE) {
                nodeValue = child;
            }
        }
        if (nodeValue == null) {
            nodeValue = node.getOwnerDocument().createTextNode("");
            node.appendChild(nodeValue);
        }
    }

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
        // Removing before adding keeps the listener registered once, so repeated calls do not make
        // keyReleased run several times per key.
        removeKeyListener(this);
        initialisationParNode();
        addKeyListener(this);
    }

    public AffichageFichierXMLNode getNoeud() {
        return noeud;
    }

    public void setNoeud(AffichageFichierXMLNode noeud) {
        this.noeud = noeud;
        removeKeyListener(this);
        initialisationParNoeud();
        addKeyListener(this);
    }

    private void initialisationParNoeud() {
        this.format = noeud.getAttribut("format");
        this.smax = noeud.getAttribut("max");
        this.smin = noeud.getAttribut("min");
    }

    /**
     * Returns true when either bound is missing or the format is unknown. Integer and real formats
     * compare the parsed value with the bounds; string formats compare the text length. Example
     * with format integer, min 0, max 16: text 20 gives false, 7 gives true, and abc gives false
     * because parsing fails before ok is set.
     */
    public boolean valeurCorrecte() {
        String valeur = getText();
        if (smax == null || smin == null) {
            return true;
        } else if (format.equalsIgnoreCase("entier") || format.equalsIgnoreCase("integer")) {
            boolean ok = false;
            try {
                int valeurNum = Integer.parseInt(valeur);
                ok = true;
                if (valeurNum <= Integer.parseInt(smax) && valeurNum >= Integer.parseInt(smin)) {
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException f) {
                // ok is true only when the text parsed but a bound did not, in which case the
                // value is accepted.
                return ok;
            }
        } else if (format.equalsIgnoreCase("d\u00e9cimal") || format.equalsIgnoreCase("real")) {
            boolean ok = false;
            try {
                float valeurNum = Float.parseFloat(valeur);
                ok = true;
                if (valeurNum <= Float.parseFloat(smax) && valeurNum >= Float.parseFloat(smin)) {
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException f) {
                return ok;
            }
        } else if (format.equalsIgnoreCase("string") || format.equalsIgnoreCase("character")) {
            try {
                int longueur = valeur.length();
                if (longueur <= Integer.parseInt(smax) && longueur >= Integer.parseInt(smin)) {
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException f) {
                // Bounds that are not integers accept any length.
                return true;
            }
        } else {
            return true;
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        // A light red, converted to HSB and back for setBackground.
        float[] baseRouge = Color.RGBtoHSB(255, 102, 102, null);
        // Only a valid value is written to the model; an invalid one just colours the field and
        // sets the tooltip.
        if (!valeurCorrecte()) {
            this.setBackground(Color.getHSBColor(baseRouge[0], baseRouge[1], baseRouge[2]));
            setToolTipText(I18n.get("fields.invalidValue"));
        } else {
            this.setBackground(Color.WHITE);
            setToolTipText(null);
            if (noeud != null)
                noeud.setValeur(getText());
            else if (node != null)
                nodeValue.setNodeValue(getText());
        }
    }

    public void keyTyped(KeyEvent e) {
    }
}
