/*
 * Holds the data of one XML element shown in the editor tree: a lowercase type, a text value, a
 * copy of its SAX attributes and two optional lists of child tree nodes, one for the choices of an
 * option and one for the columns of a table. The full constructor copies the attributes into an
 * AttributesImpl so that setAttribut can later change them in place. The two lists are created
 * lazily by addChoix and addColonne when no constructor supplied them.
 */
package inra.stics.ui.xml;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class AffichageFichierXMLNodeValues
{
    private String                                     type;

    private String                                     valeur;

    private Attributes                                 attributs;

    private Vector<AffichageFichierXMLNode>            vecteurChoix;

    private Vector<AffichageFichierXMLNode>            vecteurColonnes;

    public AffichageFichierXMLNodeValues()
    {
        // Only the type is set; valeur, the attributes and both lists stay null until a setter or
        // add method fills them.
        this.type = "";
    }

    public AffichageFichierXMLNodeValues(String type, String valeur)
    {
        // Unlike setType, this constructor stores the type as given, without lowercasing it, and
        // leaves the attributes null.
        this.type = type;
        this.valeur = valeur;
    }

    public AffichageFichierXMLNodeValues(String type, String valeur,
            Attributes attributs)
    {
        this(type, valeur, attributs, null, null);
    }

    public AffichageFichierXMLNodeValues(String type, String valeur,
            Attributes attributs, Vector<AffichageFichierXMLNode> v)
    {
        this(type, valeur, attributs, v, null);
    }

    /**
     * The column vector comes before the attributes so that this signature differs from the
     * choice-vector constructor above.
     */
    public AffichageFichierXMLNodeValues(String type, String valeur,
            Vector<AffichageFichierXMLNode> colonnes, Attributes attributs)
    {
        this(type, valeur, attributs, null, colonnes);
    }

    public AffichageFichierXMLNodeValues(String type, String valeur,
            Attributes attributs, Vector<AffichageFichierXMLNode> v,
            Vector<AffichageFichierXMLNode> colonnes)
    {
        setType(type);
        setValeur(valeur);
        // Copying into an AttributesImpl makes the attribute set writable, which the cast in
        // setAttribut relies on.
        setAttributes(new AttributesImpl(attributs));
        setVectorChoix(v);
        setVecteurColonnes(colonnes);
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        // Lowercasing makes stored types compare equal however the element was cased; a null type
        // throws here.
        this.type = type.toLowerCase();
    }

    public String getValeur()
    {
        return this.valeur;
    }

    public void setValeur(String valeur)
    {
        this.valeur = valeur;
    }

    public void addChoix(AffichageFichierXMLNode node)
    {
        if (this.vecteurChoix == null)
        {
            this.vecteurChoix = new Vector<AffichageFichierXMLNode>();
        }

        this.vecteurChoix.addElement(node);
    }

    public AffichageFichierXMLNode getChoix(int index)
    {
        // The index is zero-based, and the list must already exist, either from a constructor or
        // from addChoix.
        return this.vecteurChoix.get(index);
    }

    public Vector<AffichageFichierXMLNode> getVectorChoix()
    {
        return this.vecteurChoix;
    }

    protected void setVectorChoix(Vector<AffichageFichierXMLNode> v)
    {
        this.vecteurChoix = v;
    }

    protected void setVecteurColonnes(Vector<AffichageFichierXMLNode> colonnes)
    {
        this.vecteurColonnes = colonnes;
    }

    public Vector<AffichageFichierXMLNode> getVecteurColonnes()
    {
        return this.vecteurColonnes;
    }

    protected void addColonne(AffichageFichierXMLNode node)
    {
        if (this.vecteurColonnes == null)
        {
            this.vecteurColonnes = new Vector<AffichageFichierXMLNode>();
        }

        this.vecteurColonnes.addElement(node);
    }

    /**
     * Ajoute un attribut
     * 
     * @param nomAttribut
     *            : nom de l'attribut
     * @param valeurAttribut
     *            : valeur
     */
    public void setAttribut(String nomAttribut, String valeurAttribut)
    {
        int index;
        // Placeholders for the URI, qualified name and type; they are replaced by the existing
        // entry's values when the attribute is found.
        String uri = "";
        String qName = "";
        String type = "";

        if (attributs == null)
            attributs = new AttributesImpl();

        // The lookup is by qualified name. A new attribute is added with an empty URI, nomAttribut
        // as both its local and qualified name, and type CDATA, so a later call with the same name
        // finds it.
        index = attributs.getIndex(nomAttribut);
        // Ajout du parametre s'il n'existe pas
        if (index == -1)
            ((AttributesImpl) attributs).addAttribute(uri, nomAttribut,
                    nomAttribut, "CDATA",
                    valeurAttribut);
        else
        {
            // An existing entry keeps its URI, qualified name and type; only its local name and
            // its value are replaced.
            uri = attributs.getURI(index);
            qName = attributs.getQName(index);
            type = attributs.getType(index);

            ((AttributesImpl) attributs).setAttribute(index, uri, nomAttribut,
                    qName, type, valeurAttribut);
        }
    }

    public String getAttribut(String nom)
    {
        if (attributs != null)
        {
            // Returns null when no attribute has this qualified name.
            return attributs.getValue(nom);
        }
        else
        {
            return null;
        }
    }

    protected void setAttributes(Attributes attributes)
    {
        this.attributs = attributes;
    }

    public Attributes getAttributes()
    {
        return attributs;
    }
}
