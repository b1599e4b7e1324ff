/*
 * Deletes a variety node but never the last one: the parent's nb_varietes count is lowered and the
 * node removed through the tree model only when the result stays above zero.
 */
package inra.stics.ui.xml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

class SupprimerVarieteAdapter implements ActionListener {
	JTree tree;

	DefaultTreeModel treeModel;

	AffichageFichierXMLNode noeudAEcouter;
	AffichageFichierXMLNode noeudParent;

	public SupprimerVarieteAdapter(AffichageFichierXMLNode noeudAEcouter,
			JTree tree) {
		this.noeudAEcouter = noeudAEcouter;
		noeudParent = (AffichageFichierXMLNode) noeudAEcouter.getParent();
		this.tree = tree;
		treeModel = (DefaultTreeModel) tree.getModel();
	}

	public void actionPerformed(ActionEvent e) {
		int nbVarietes = Integer.parseInt(noeudParent.getAttribut("nb_varietes")) - 1;
		// A count of "1" gives 0 and nothing changes; a count of "3" becomes "2" and the node is
		// removed.
		if (nbVarietes > 0) {
			noeudParent.setAttribut("nb_varietes", "" + nbVarietes);
			if ((noeudAEcouter != null) && (noeudParent != null)) {
				treeModel.removeNodeFromParent(noeudAEcouter);
				try {
					tree.updateUI();
				} catch (Exception exc) {
					
				}
			}
		}
	}
}
