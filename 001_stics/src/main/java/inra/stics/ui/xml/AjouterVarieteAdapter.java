/*
 * Adds a named variety to a node: asks the user for a name, clones the first child when it is a
 * variete node, gives the clone that name as its nom, appends it, raises nb_varietes and reloads
 * the tree below the node.
 */
package inra.stics.ui.xml;

import inra.stics.tools.PopupFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

class AjouterVarieteAdapter implements ActionListener {
	JTree tree;

	DefaultTreeModel treeModel;

	AffichageFichierXMLNode noeudAEcouter;

	public AjouterVarieteAdapter(AffichageFichierXMLNode noeud, JTree tree) {
		this.noeudAEcouter = noeud;
		this.tree = tree;
		treeModel = (DefaultTreeModel) tree.getModel();
	}

	public void actionPerformed(ActionEvent e) {
		int nbVarietes = Integer.parseInt(noeudAEcouter.getAttribut("nb_varietes")) + 1;
		// A stored count of "0" gives 1 here and ends the action before any prompt, leaving the
		// node unchanged.
		if (nbVarietes == 1) {
			return;
		}
		String valeurInput = PopupFactory.inputString("Entrez le nom de la variété");
		if (valeurInput == null) {
			return;
		}
		// An empty name only shows a warning; the count and children stay as they were.
		if (valeurInput.isEmpty()) {
			PopupFactory.showWarning("Vous devez entrer un nom correct (1 ou plusieurs caractères)");
		} else {
			noeudAEcouter.setAttribut("nb_varietes", "" + nbVarietes);
			AffichageFichierXMLNode firstChild = (AffichageFichierXMLNode) noeudAEcouter.getFirstChild();
			if (firstChild.getType().equalsIgnoreCase("variete")) {
				AffichageFichierXMLNode af = firstChild.clone(true);
				af.setAttribut("nom", valeurInput);
				noeudAEcouter.add(af);
				treeModel.reload(noeudAEcouter);
			}
		}
	}
}
