/*
 * Shows a ParamList as a two-column Swing table, name then unit, with headers looked up through
 * I18n. The list starts empty and is filled through loadFromCSV, and the row count always follows
 * the list size.
 */
package inra.stics.ui.component;

import inra.stics.lang.I18n;
import inra.stics.model.Param;
import inra.stics.model.ParamList;

import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.table.AbstractTableModel;

/**
 * 
 * [CONTENU] Contient une collection de paramètre.
 *
 */
public class ParamTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	
	private ParamList m_paramList;
	
	
	public ParamTableModel() {
		m_paramList = new ParamList();
	}	
	
	
	public void loadFromCSV(File f) throws IOException {
		m_paramList.loadFromCSV(f, false);
	}
	
	public void loadFromCSV(File f, DefaultListModel missingParams) {
	}
	
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	
	@Override
	public int getRowCount() {
		return m_paramList.size();
	}

	
	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		try {
			Param param = m_paramList.get(rowIndex);
			
			switch (colIndex) {
			case 0:
				return param.getName();
			case 1:	
				return param.getUnit();
			default:
				return null;
			}
		} catch (IndexOutOfBoundsException e) {
			// A row index the list rejects gives an empty cell instead of an exception.
			return null;
		}
	}

	
	@Override
	public String getColumnName(int colIndex) {
		switch (colIndex) {
		case 0: return I18n.get("paramTable.name");
		case 1: return I18n.get("paramTable.unit");
		default: return super.getColumnName(colIndex);
		}
	}
	
	
	/**
	 * Unlike getValueAt, a bad row index is not caught here.
	 */
	public Param getParamAt(int row) {
		return m_paramList.get(row);
	}
	
	
	/**
	 * Returns the list itself, so changes made to it show up in the table.
	 */
	public ParamList getParamList() {
		return m_paramList;
	}
}
