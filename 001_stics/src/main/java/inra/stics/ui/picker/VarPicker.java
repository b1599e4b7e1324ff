package inra.stics.ui.picker;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.SticsFiles;
import inra.stics.model.Var;
import inra.stics.tools.CellObjectRenderer;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.component.GridBagConstrainLayout;
import inra.stics.ui.utils.ButtonFactory;
import inra.stics.ui.utils.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataListener;

/**
 * Panel de sélection des variables de sortie.
 * <p>
 * Permet de sélectionner une ou plusieurs variables disponibles. Les variables sélectionnés
 * sont affichée dans une liste via {@link #selectedVarList}.
 */
public class VarPicker extends JPanel implements ActionListener, MouseListener {

	/**
	 * Left-hand table of available variables, created as a field so the constructors below can
	 * load data into it before the layout is built.
	 */
	private static final long serialVersionUID = 1L;

	/** Panel de visualisation des variables disponible */
	private VarViewer varViewer = new VarViewer();
	
	/** Bouton pour ajouter les variables sélectionnées à la liste "Variables sélectionnées" */
	private JButton addButton;
	/** Bouton pour supprimer les variables sélectionnées à la liste "Variables sélectionnées" */
	private JButton removeButton;
	/** Liste des variables sélectionnées */
	private JList selectedVarList;
	private DefaultListModel selectedVarListModel;
	/**
	 * The list only ever holds trimmed, distinct String names, because addVar(String) is the only
	 * way entries are added.
	 */
	JScrollPane listScrollPane;

	/** 
	 * Démonstration du composant dans une fenêtre.
	 */
	public static void main(String[] args) {
		// Stand-alone demo: the picker is built from a one-entry list and then refreshed with the
		// same list.
		ArrayList<String> obs=new ArrayList<String>();
		obs.add("banane.obs");
		VarPicker vp=new VarPicker(obs);
		vp.refreshList(obs);
		JDialog t=new JDialog();
		vp.setPreferredSize(new Dimension(600,500));
		t.setSize(new Dimension(700,500));
		t.add(vp);
		t.setVisible(true);
	}
	
	
	/**
	 * Crée un VarPicker chargeant le fichier des variables de sortie.
	 */
	public VarPicker() {
		this(true);
	}
	
	/**
	 * The renderer is applied to every Object column of the available-variables table.
	 */
	public void setTableRenderer(CellObjectRenderer renderer){
		this.varViewer.setTableRenderer(renderer);
	}

	/**
	 * Crée un VarPicker.
	 * @param loadOutput Si <code>true</code>, les variables de sortie seront affichées.
	 */
	public VarPicker(boolean loadOutput) {
		
		// On charge le fichier des variables de sortie si demandé
		if ( loadOutput ) {
			SticsLog.info("Loading output var file :"+SticsFiles._70.getOutputVarFile());
			varViewer.loadCSV(SticsFiles._70.getOutputVarFile());
		}
		// Double-clicking a row in the table adds that variable; see mouseClicked.
		varViewer.jxTable.addMouseListener(this);

		// Boutons + - >
		this.addButton = ButtonFactory.makeButton(I18n.get("button.add"), this);
		this.addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.addButton.setPreferredSize(new Dimension(60, 25));
		this.removeButton = ButtonFactory.makeButton(I18n.get("button.remove"), this);
		this.removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.removeButton.setPreferredSize(new Dimension(60, 25));
		
		// Liste des variables sortie selectionnées
		selectedVarListModel = new DefaultListModel();
		selectedVarList = new JList(selectedVarListModel);
		selectedVarList.setVisibleRowCount(12);
		selectedVarList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		
		// Set label
		varViewer.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.lightGray), I18n.get("varPicker.availableVars")));

		// Panneau boutons + - >
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagConstrainLayout());
		buttonPanel.add(this.addButton, new GBC(0, 0).setInsets(5));
		buttonPanel.add(this.removeButton, new GBC(0, 1).setInsets(5));		
		
		// Panneau intermédiaire liste
		JPanel intermediatePanel = new JPanel();
		intermediatePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.lightGray), I18n.get("varPicker.selectedVars")));
		intermediatePanel.setLayout(new BoxLayout(intermediatePanel, BoxLayout.Y_AXIS));
		this.listScrollPane = new JScrollPane(selectedVarList);
		this.listScrollPane.setPreferredSize(new Dimension(140, 220));
		intermediatePanel.add(listScrollPane);
		// Giving the selected-variables panel the viewer's preferred size keeps both sides of the
		// picker the same size.
		intermediatePanel.setPreferredSize(this.varViewer.getPreferredSize());
		
		// Ajout des éléments
		setLayout(new GridBagConstrainLayout());
		add(this.varViewer, new GBC(0, 0).setInsets(5, 5, 5, 5));
		add(buttonPanel, new GBC(1, 0));
		add(intermediatePanel, new GBC(2, 0).setInsets(5, 5, 5, 5));
		
	}
	
	/**
	 * Charge une liste de variables d'un fichier.
	 * @param file Fichier à charger.
	 */
	public VarPicker(File file) {
		// The output variable file is not loaded here, so the table shows only the variables read
		// from file.
		this(false);
		this.varViewer.loadCSV(file);
	}
	
	public VarPicker(List<String> obsFiles) {
		this(false);
		// The same model is stored first so that a later table reload filters with this list, then
		// used for the load right away.
		DefaultListModel model=toDefaultListModel(obsFiles);
		this.varViewer.setSelectedData(model);
		this.varViewer.loadListModel(model);
	}
	
	/**
	 * Charge une "configuration" (de variables) dans {@link #selectedVarListModel}.
	 * <p>
	 * Une fois appelée, {@link #selectedVarListModel} ne contient plus que les variables de <code>conf</code>.
	 * @param conf Les variables à charger.
	 */
	public void loadConf(File conf) {
		
		BufferedReader reader = null;
		try {
			// The list is cleared only once the file has opened, so a missing file leaves the
			// current selection untouched. A read error part-way through leaves a partly rebuilt
			// list.
			reader = new BufferedReader(new FileReader(conf));
			
			// On vide la liste
			this.selectedVarListModel.removeAllElements();
			// Lecture du fichier
			String line;
			while ((line = reader.readLine()) != null) {
				// Only the first whitespace-separated token of each line is used as the name.
				// addVar then trims it and drops duplicates.
				StringTokenizer st = new StringTokenizer(line);
				// Les lignes vides sont ignorées
				if (!st.hasMoreTokens())
					continue;
				this.addVar(st.nextToken());
			}
		} catch (IOException e) {
			PopupFactory.showError(this, I18n.get("file.error.read", conf), e);
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Replaces the whole selection with the names in the list. Duplicates and surrounding blanks
	 * are removed by addVar.
	 */
	public void loadConf(List<String> varNames) {
		
			// On vide la liste
			this.selectedVarListModel.removeAllElements();
			// Ajout des variables de la liste
			
				for (String v:varNames) {
					this.addVar(v);
				}
			
		
	}

	/**
	 * Sauvegarde la liste des variables.
	 * <p>
	 * Une fois appelée, <code>conf</code> contient la liste des variables de {@link #selectedVarListModel}.
	 * @param conf Le fichier de destination.
	 * @return <code>true</code> si l'enregistrement s'est déroulé sans problèmes.
	 */
	public boolean saveConf(File conf) {
		
		// Si l'utilisateur ne souhaite pas écraser le fichier, on annule
		if (conf.exists())
			if (!PopupFactory.question(this, I18n.get("file.warning.overwrite", conf)))
				return false;
		// Enregistrement du fichier
		int size = this.selectedVarListModel.size();
		PrintWriter writer = null;
		try {
			// Writes one name per line, the same format loadConf reads back.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(conf)));
			for (int i = 0; i < size; i++) 
				writer.println(this.selectedVarListModel.get(i));
			// PrintWriter hides IOExceptions. checkError flushes and reports them, so one is
			// thrown here to reach the error popup and return false.
			if (writer.checkError())
				throw new IOException();
		} catch (IOException ioe) {
			PopupFactory.showError(this, I18n.get("file.error.write", conf), ioe);
			return false;
		} finally {
			if (writer != null)
				writer.close();
		}
		// The action is logged only after a successful write, followed by all names on one
		// tab-separated line.
		SticsLog.logUserAction(I18n.get("histo21"));
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < size; i++) 
			sb.append("\t"+this.selectedVarListModel.get(i));
		SticsLog.logUserAction(sb.toString());
		return true;
	}

	/**
	 * Définit le mode de sélection des variables disponibles.
	 * @param mode Un des paramètres suivant :
	 * <code>ListSelectionModel.SINGLE_SELECTION</code>, <code>SINGLE_INTERVAL_SELECTION</code>,
	 * <code>MULTIPLE_INTERVAL_SELECTION</code>.
	 */
	public void setSelectionMode(int mode) {
		this.varViewer.setSelectionMode(mode);
	}
	
	/**
	 * Dit si l'utilisateur a sélectionné une ou plusieurs variables.
	 * @return <code>false</code> si aucune variable n'est sélectionnée.
	 */
	public boolean isVarSelected() {
		return !this.selectedVarListModel.isEmpty();
	}
	
	/**
	 * Retourne le nombre de variables de {@link #selectedVarList}.
	 */
	public int getSelectedVarsCount() {
		return this.selectedVarListModel.size();
	}
	
	/**
	 * Renvoie les noms de variables de {@link #selectedVarList}.
	 */
	public List<String> getSelectedVars() {
		List<String> vars = new ArrayList<String>();
		int size = this.selectedVarListModel.size();
		for (int i = 0; i < size; i++)
			vars.add((String)this.selectedVarListModel.get(i));
		return vars;
	}
	
	/**
	 * Ajoute un nom de variable à {@link #selectedVarList}.
	 * @param var Nom de variable à ajouter.
	 */
	public void addVar(String var) {
		// Names are trimmed before the duplicate check, so " x" and "x" count as the same
		// variable.
		var = var.trim();
		if (!this.selectedVarListModel.contains(var))
			this.selectedVarListModel.addElement(var);
	}

	/**
	 * Ajoute une variable à la liste des variables sélectionnées.
	 * @param var La variable à ajouter.
	 */
	public void addVar(Var var) {
		addVar(var.getName());
	}

	/**
	 * Ajoute un listener au modèle de la liste des variables sélectionnées.
	 * @param listener Le listener à ajouter.
	 */
	public void addListDataListener(ListDataListener listener) {
		this.selectedVarListModel.addListDataListener(listener);
	}
	
	public DefaultListModel toDefaultListModel(List<String> list) {
		DefaultListModel dlm=new DefaultListModel();
		for (String var:list)
			dlm.addElement(var);
		return dlm;
		
	}
	public void refreshList(List<String> newList){
		
		DefaultListModel dlm=toDefaultListModel(newList);
		this.varViewer.setSelectedData(dlm);
		this.varViewer.loadListModel(dlm);
	}

	
	////////// Listeners
	
	/**
	 * Si <code>e</code> a été déclenché par {@link #addButton} ou {@link #removeButton},
	 * ajoute ou supprime les variables sélectionnées à {@link #selectedVarListModel}.
	 */
	public void actionPerformed(ActionEvent e) {
		// Si le bouton "Add" est appuyé
		if (e.getSource().equals(this.addButton)) {
			for (Var v : this.varViewer.getSelectedVars())
				this.addVar(v);
		// Si le bouton "Remove" est appuyé
		} else if (e.getSource().equals(this.removeButton)) {
			int[] indexes = this.selectedVarList.getSelectedIndices();
			for (int i = 0; i < indexes.length; i++)
				this.selectedVarListModel.remove(indexes[i]-i);
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		// Ajout d'une variable de la liste à la liste de sélection en double-cliquant dessus
		if ( e.getSource() == this.varViewer.jxTable ) {
			// Only double-clicks are handled. The selection check keeps getSelectedVar from
			// returning null.
			if ( e.getClickCount()== 2 && this.varViewer.isVarSelected() )
				this.addVar(this.varViewer.getSelectedVar());
		}
	}

	public void mouseEntered(MouseEvent arg0) {}
	public void mouseExited(MouseEvent arg0) {}
	public void mousePressed(MouseEvent arg0) {}
	public void mouseReleased(MouseEvent arg0) {}

}
