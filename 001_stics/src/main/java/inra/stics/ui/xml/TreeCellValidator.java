package inra.stics.ui.xml;

import inra.stics.ui.component.ChampTexteValidant;

import javax.swing.JTextField;

public class TreeCellValidator {

    private AffichageFichierXMLRenderer renderer;
	
    public AffichageFichierXMLNode getValues() {
        return renderer.getValues();
    }

    public TreeCellValidator(AffichageFichierXMLRenderer renderer) {
		this.renderer = renderer;
	}

    public boolean valeurCorrecte() {
        // Components that cannot validate themselves are always accepted.
        if (( renderer.getAffComponent() instanceof ChampTexteValidant)) {
            return (( ChampTexteValidant) renderer.getAffComponent()).valeurCorrecte();
        } else {
            return true;
        }
    }

    public String getValeur() {
        String valeur = null;
        // Null unless the node's type is "param" in any case, or it has no nom attribute (the
        // values of an initialisation file), and the editor is a text field.
        if ((renderer.values.getType().equalsIgnoreCase("param") || renderer.values.getNom() == null)
                && (renderer.getAffComponent() instanceof JTextField)) {
            valeur = (( JTextField) renderer.getAffComponent()).getText();
        }
        return valeur;
    }

}
