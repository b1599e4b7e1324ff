/*
 * A tree node for the XML display whose user object is expected to be an
 * AffichageFichierXMLNodeValues. That object holds the node's type, value, attributes, choice list
 * and column vector. The accessors delegate to it and return a fallback when the user object is
 * missing or of another type, though several of them cast any non-null user object without
 * checking. A disabled flag, which the dialog sets on choix nodes, forces the node to report
 * itself as a leaf. clone copies the values object, gives columns and choices their own copies,
 * and can copy the child subtree as well.
 */
package inra.stics.ui.xml;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class AffichageFichierXMLNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * When true, isLeaf reports a leaf whatever children the node has, so the tree offers no
	 * expansion for it.
	 */
	private boolean disabled = false;

    public AffichageFichierXMLNode() {
        super(null, true);
    }

    public AffichageFichierXMLNode(Object userObject) {
        super(userObject, true);
    }

    public AffichageFichierXMLNode(boolean allowsChildren) {
        super(null, allowsChildren);
    }
    
    /**
     * Creates a tree node with no parent and no children, and initializes
     * it with the specified user object.
     *
     * @param userObject  an Object provided by the user that constitutes
     *                    the node's data
     * @param allowsChildren  if true, the node is allowed to have child
     *        nodes -- otherwise, it is always a leaf node
     */
    public AffichageFichierXMLNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }
    
    @Override
    public void setUserObject(Object userObject) {
    	this.userObject = userObject;
    }

    public String getNom(){
    	if (userObject instanceof AffichageFichierXMLNodeValues) {
			return ((AffichageFichierXMLNodeValues)userObject).getAttribut("nom");
		}
		return "";
	}
    
    /**
     * A null user object gives the simple class name rather than null, so callers that compare the
     * type with equalsIgnoreCase do not fail. Any other object that is not a values object gives
     * "".
     */
    public String getType(){
    	if (userObject instanceof AffichageFichierXMLNodeValues) {
			return ((AffichageFichierXMLNodeValues)userObject).getType();
		} else if (userObject == null) {
			return AffichageFichierXMLNode.class.getSimpleName();
		}
		return "";
	}

	public void setType(String type) {
		if (userObject instanceof AffichageFichierXMLNodeValues) {
			((AffichageFichierXMLNodeValues) userObject).setType(type);
		}
	}
	
	public String getValeur(){
		if (userObject instanceof AffichageFichierXMLNodeValues) {
			return ((AffichageFichierXMLNodeValues)userObject).getValeur();
		}
		return null;
	}
	
	public void setValeur(String valeur) {
		if (userObject instanceof AffichageFichierXMLNodeValues) {
			((AffichageFichierXMLNodeValues)userObject).setValeur(valeur);
		}
	}

	/**
	 * These accessors check only for null and then cast, so a non-null user object of another type
	 * throws ClassCastException.
	 */
	public Attributes getAttributes(){
		if (userObject != null) {
			return ((AffichageFichierXMLNodeValues)userObject).getAttributes();
		}
		return null;
	}

	public String getAttribut(String attribut){
		if (userObject != null) {
			return ((AffichageFichierXMLNodeValues)userObject).getAttribut(attribut);
		}
		return null;
	}
	
	public void setAttribut(String attribut, String value){
		if (userObject != null) {
			((AffichageFichierXMLNodeValues)userObject).setAttribut(attribut, value);
		}
	}
	
	/**
	 * There is no null check here; this requires the user object to be a values object.
	 */
	public String getNomParam(){
		return ((AffichageFichierXMLNodeValues)userObject).getAttribut("nomparam");
	}
	
	public Vector<AffichageFichierXMLNode> getChoix(){
		if (userObject != null) {
			return ((AffichageFichierXMLNodeValues)userObject).getVectorChoix();
		}
		return null;
	}
	
	/**
	 * Parses the choix attribute, so choix="2" gives 2. A missing or non-numeric attribute throws
	 * NumberFormatException.
	 */
	public int getValeurChoix(){
		return Integer.parseInt(((AffichageFichierXMLNodeValues)userObject).getAttribut("choix"));
	}
	
	public void setValeurChoix(int choix){
		((AffichageFichierXMLNodeValues)userObject).setAttribut("choix", Integer.toString(choix));
	}
	
	public AffichageFichierXMLNode getChoix(int index){
		return ((AffichageFichierXMLNodeValues)userObject).getChoix(index);
	}

	public void addChoix(AffichageFichierXMLNode node){
		if (userObject != null) {
			((AffichageFichierXMLNodeValues)userObject).addChoix(node);
		}
	}

	public void addColonne(AffichageFichierXMLNode node){
		if (userObject != null) {
			((AffichageFichierXMLNodeValues)userObject).addColonne(node);
		}
	}

    /**
     * Choix and colonne nodes are labelled by their nom attribute; every other node uses the user
     * object's own toString.
     */
    @Override
    public String toString() {
    	if (getType().equalsIgnoreCase("choix") ||
    		getType().equalsIgnoreCase("colonne")) {
    		return getNom();
    	}
    	return super.toString();
    }

	@Override
	public boolean isLeaf() {
		if (disabled) {
			return true;
		} else {
			return super.isLeaf();
		}
	}
	
	public void setDisabled() {
		disabled = true;
	}
	
	public void setEnabled() {
		disabled = false;
	}
	
	public boolean isEnabled() {
		return !disabled;
	}
	
	public Vector<AffichageFichierXMLNode> getColonnes() {
		if (userObject != null) {
			return ((AffichageFichierXMLNodeValues) userObject).getVecteurColonnes();
		}
		return null;
	}
	
	public void setColonnes(Vector<AffichageFichierXMLNode> colonnes) {
		if (userObject != null) {
			((AffichageFichierXMLNodeValues) userObject).setVecteurColonnes(colonnes);
		}
	}
	
	/**
	 * Overrides the DefaultMutableTreeNode copy with a copy that has no children. Columns and
	 * choices are copied through this method, so their own children are not copied.
	 */
	@Override
	public Object clone() {
		return clone(false);
	}

	/**
	 * The copy gets a new values object and a new AttributesImpl, so changing the copy's
	 * attributes, such as nom in the dialog's add action, leaves the original unchanged. A node
	 * with a null user object yields a copy typed with the class name, because getType returns
	 * that.
	 */
	public AffichageFichierXMLNode clone(boolean withChildren) {
		AffichageFichierXMLNode newNode = new AffichageFichierXMLNode();
		newNode.disabled = disabled;

		AffichageFichierXMLNodeValues values = new AffichageFichierXMLNodeValues();
		values.setType(getType());
		values.setValeur(getValeur());

		Vector colonnes = getColonnes();
		if (colonnes != null) {
			Vector clonedColonnes = new Vector();
			for (int i = 0; i < colonnes.size(); i++) {
				clonedColonnes.add(i,
						(AffichageFichierXMLNode) ((AffichageFichierXMLNode) colonnes
								.get(i)).clone());
			}
			values.setVecteurColonnes(clonedColonnes);
		}

		Vector choices = getChoix();
		if (choices != null) {
			Vector clonedchoices = new Vector();
			for (int i = 0; i < choices.size(); i++) {
				clonedchoices.add(i,
						(AffichageFichierXMLNode) ((AffichageFichierXMLNode) choices
								.get(i)).clone());
			}
			values.setVectorChoix(clonedchoices);
		}

		Attributes attrs = getAttributes();
		AttributesImpl attrs2 = null;
		if (!(attrs == null)) {
			attrs2 = new AttributesImpl(attrs);
		}
		if (attrs2 != null) {
			values.setAttributes(attrs2);
		}

		newNode.setUserObject(values);

		// clonage des enfants
		if (withChildren) {
			// Each child is copied with the same flag, so the whole subtree is copied. add() makes
			// the new node the parent of each copied child.
			Enumeration children = children();
			while (children != null && children.hasMoreElements()) {
				newNode.add(((AffichageFichierXMLNode) children.nextElement())
						.clone(withChildren));
			}
		}
		return newNode;
	}
}
