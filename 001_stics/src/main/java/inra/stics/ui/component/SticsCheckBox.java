package inra.stics.ui.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [CONTENU] Case à cocher permet de modifier les documents XML du Stics avec son nœud
 */

public class SticsCheckBox extends JCheckBox implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * node is the element tied to the box; nodeValue is its text child that receives each write.
	 */
	Node node;
	Node  nodeValue;
	
	/**
	 * constructeur vide
	 */
	public SticsCheckBox()
	{
		super();	
	}
	
	/**
	 * 
	 * @param text texte de la case à cocher
	 */
	public SticsCheckBox(String text)
	{
		super(text);
	}
	
	/**
	 * [SIGNATURE] SticsCheckBox(Node node)
     * [RESUME] Constructeur avec le nœud
     * [PARAM] Node
	 */
	public SticsCheckBox(Node node)
	{
		super();
		this.node = node;
		initialisationParNode();
		// The listener is added after initialisation, so nodeValue is set before any click writes
		// to it.
		this.addActionListener(this);
	}
	
	/**
	 * [SIGNATURE] void initialisationParNode()
     * [RESUME] Initialise en fonction du nœud
	 */
	private void initialisationParNode()
	{
		nodeValue = null;
		// Only text children count; if there are several, the last one wins.
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			Node n = childNodes.item(i);
			switch (n.getNodeType())
			{
				case Node.TEXT_NODE:
					nodeValue = n;
					break;
			}
		}
		
		//si le tag est vide la valeur n'est pas trouvé donc on ajoute nous mêmes
		if(nodeValue == null)
		{
			// An empty element has no text child, so one is created and appended, which changes
			// the node's document.
			nodeValue = node.getOwnerDocument().createTextNode("");
			node.appendChild(nodeValue);
		}
	}

	/**
	 * [SIGNATURE] Node getNode()
     * [RESUME] retourne le nœud associé
     * [RETURN] Node
	 * 
	 */
	public Node getNode() {
		return node;
	}
	
	/**
	 * [SIGNATURE] void setNode(Node node)
     * [RESUME]enleve écouteur pour que le setNode n'appelle pas l'actionPerformed puis remet écouteur
     * [PARAM] Node
	 * 
	 */
	public void setNode(Node node) {
		this.node = node;
		// Removed and added back so the box itself is registered as a listener exactly once.
		this.removeActionListener(this);
		initialisationParNode();
		this.addActionListener(this);
	}

	/**
     * [RESUME]rajoute d'une ligne au document complété par la nouvelle sélection de la case à cocher
     * [PARAM] ActionEvent
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The checked state is stored as "1" or "0"; the box's state is never set from the node
		// here.
		nodeValue.setNodeValue(this.isSelected() ? "1" : "0");
	}	
}
