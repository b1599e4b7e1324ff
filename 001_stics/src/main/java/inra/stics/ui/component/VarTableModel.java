/*
 * Shows a VarList as a two-column Swing table of each variable's name and unit, with headers
 * looked up through I18n. The list starts empty and is filled through either loadFromCSV, and the
 * row count always follows the list size.
 */
package inra.stics.ui.component;

import inra.stics.lang.I18n;
import inra.stics.model.Var;
import inra.stics.model.VarList;

import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.table.AbstractTableModel;

/**
 * 
 * [CONTENU] Contient une collection de variable
 *
 */
public class VarTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	
	private VarList m_varList;
	
	
	public VarTableModel() {
		m_varList = new VarList();
	}	
	
	
	public void loadFromCSV(File f) throws IOException {
		m_varList.loadFromCSV(f);
	}
	
	
	public void loadFromCSV(File f, DefaultListModel obsFiles) throws IOException {
		// obsFiles is handed on to the list's own loader.
		m_varList.loadFromCSV(f, obsFiles);
	}
	
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	
	@Override
	public int getRowCount() {
		return m_varList.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		try {
			Var var = m_varList.get(rowIndex);
			
			switch (colIndex) {
			case 0:
				return var.getName();
			case 1:	
				return var.getUnit();
			default:
				return null;
			}
		} catch (IndexOutOfBoundsException e) {
			// A row index the list rejects gives an empty cell rather than an exception.
			return null;
		}
	}

	
	@Override
	public String getColumnName(int colIndex) {
		switch (colIndex) {
		case 0: return I18n.get("varTable.name");
		case 1: return I18n.get("varTable.unit");
		// Columns past the second fall back to AbstractTableModel's default letter names.
		default: return super.getColumnName(colIndex);
		}
	}
	
	
	public Var getVarAt(int row) {
		// A bad row index is not caught here, unlike getValueAt.
		return m_varList.get(row);
	}
	
	
	public VarList getVarList() {
		return m_varList;
	}
}
