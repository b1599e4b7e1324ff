package inra.stics.ui.picker;

import inra.stics.lang.I18n;
import inra.stics.main.SticsFiles;
import inra.stics.model.Var;
import inra.stics.tools.CellObjectRenderer;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.component.VarTableModel;

import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Panel de visualisation des variables de sortie.
 */
public class VarViewer extends Viewer implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * No initializer on purpose: the Viewer constructor sets this field through setModel before
	 * this class's initializers run, and an initializer would reset it.
	 */
	protected VarTableModel varTableModel;
	
	/**
	 * Name filter used by loadTableModel. It stays null until setSelectedData is called.
	 */
	DefaultListModel obsChoisis;

	
	public void setTableRenderer(CellObjectRenderer renderer){
		this.jxTable.setDefaultRenderer(Object.class,renderer);
	}
	
	public void loadCSV(File file) {
		try {
				varTableModel.loadFromCSV(file);
		} catch (IOException e) {
			PopupFactory.showError(this, I18n.get("file.error.read", file), e);
		}
		
	}
	
	public void loadListModel(DefaultListModel obs) {
		// Always reads the output variable file, filtered by the given list, then notifies the
		// table.
		File file=SticsFiles._70.getOutputVarFile();
		try {
			varTableModel.loadFromCSV(file,obs);
			varTableModel.fireTableDataChanged();
		} catch (IOException e) {
			PopupFactory.showError(this, I18n.get("file.error.read", file), e);
		}
		
	}

	/**
	 * Définit le mode de sélection des variables.
	 * @param mode Un des paramètres suivant :
	 * <code>ListSelectionModel.SINGLE_SELECTION</code>, <code>SINGLE_INTERVAL_SELECTION</code>,
	 * <code>MULTIPLE_INTERVAL_SELECTION</code>.
	 */
	public void setSelectionMode(int mode) {
		this.jxTable.setSelectionMode(mode);
	}
	
	/**
	 * Dit si l'utilisateur a sélectionné une ou plusieurs variables.
	 * @return <code>false</code> si aucune variable n'est sélectionnée.
	 */
	public boolean isVarSelected() {
		return !this.jxTable.getSelectionModel().isSelectionEmpty();
	}
	
	/**
	 * Renvoie la variable sélectionnée par l'utilisateur.
	 * <p>
	 * Si aucune variable n'est sélectionnée, renvoie <code>null</code>.
	 * @return La variable sélectionnée.
	 */
	public Var getSelectedVar() {
		int index = this.jxTable.getSelectedRow();
		if (index == -1) return null;
		// Sorting and filtering change row order, so the view index must be converted before
		// reading the model.
		return this.varTableModel.getVarAt(this.jxTable.convertRowIndexToModel(index));
	}
	
	/**
	 * Renvoie les variables sélectionnée par l'utilisateur.
	 * <p>
	 * Si aucune variable n'est sélectionnée, renvoie un tableau vide.
	 * @return Les variables sélectionnée.
	 */
	public Var[] getSelectedVars() {
		int[] indexes = this.jxTable.getSelectedRows();
		Var[] vars = new Var[indexes.length];
		for (int i = 0; i < indexes.length; i++)
			vars[i] = this.varTableModel.getVarAt(this.jxTable.convertRowIndexToModel(indexes[i]));
		return vars;
	}

	/**
	 * Si une <i>seule</i> variable est sélectionnée, affiche sa description dans {@link #description}.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Events from an ongoing mouse drag are skipped, so the description is updated once per
		// final selection.
		if (e.getSource() != this.jxTable.getSelectionModel() || e.getValueIsAdjusting())
			return;
		// Pour plusieurs sélections, on vide la description
		if (this.jxTable.getSelectedRows().length != 1) {
			this.description.setText("");
			return;
		}
		Var var = this.varTableModel.getVarAt(sorter.convertRowIndexToModel(this.jxTable.getSelectedRow()));
		this.description.setText(var.getDescription().trim());
		this.description.setCaretPosition(0);
	}

	

	@Override
	public AbstractTableModel getModel() {
		return this.varTableModel;
	}

	@Override
	public void setModel(AbstractTableModel model) {
		// Runs during the Viewer constructor, so it may rely only on jxTable and sorter, which are
		// created before that call.
		this.varTableModel = (VarTableModel) model;
		this.jxTable.setModel(model);
		this.sorter.setModel(model);
	}

	@Override
	public AbstractTableModel createNewModel() {
		return new VarTableModel();
	}
	
	public void setSelectedData(DefaultListModel dlm){
		this.obsChoisis=dlm;
	}

	@Override
	public void loadTableModel() {
		// Uses the list given to setSelectedData, so that must be called before a refresh.
		File file=SticsFiles._70.getOutputVarFile();
		try {
			varTableModel.loadFromCSV(file,this.obsChoisis);
		} catch (IOException e) {
			PopupFactory.showError(this, I18n.get("file.error.read", file), e);
		}

	
		
	}

}
