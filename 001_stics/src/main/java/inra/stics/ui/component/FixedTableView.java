package inra.stics.ui.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.InvalidParameterException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Shows one model in two tables that share it. The fixed columns sit in the scroll pane's row
 * header, so they stay visible while the free columns scroll.
 */
public class FixedTableView extends JPanel implements TableModelListener,
		ListSelectionListener, PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	/** Number of fixed columns in the table view. */
	private int m_fixedColumns;

	/** The data table model. */
	private TableModel m_model;

	/** Table which shows the fixed columns. */
	private JXTable m_fixedTable;

	/** Table which shows the free columns. */
	private JXTable m_freeTable;

	/** Viewport for the fixed columns table. */
	private JViewport m_viewport;

	public FixedTableView(int rows, int columns, int fixedColumns) {
		this(new DefaultTableModel(rows, columns), fixedColumns);
	}

	/**
	 * Creates a table view with fixed and free columns.
	 * <p>
	 * The fixed columns are at the left of the table, and the free columns are
	 * at the right.
	 * </p>
	 * 
	 * @param model the model of the table, including both the fixed and free
	 *            columns.
	 * @param fixedColumns the number of fixed columns.
	 */
	public FixedTableView(TableModel model, int fixedColumns) {
		// At least one fixed and at least one free column are required. For example, with 5 model
		// columns fixedColumns may be 1 to 4.
		if (fixedColumns < 1 || fixedColumns >= model.getColumnCount()) {
			throw new InvalidParameterException("Invalid fixedColumns value ("
					+ fixedColumns + ") for " + model.getColumnCount()
					+ " columns.");
		}
		m_fixedColumns = fixedColumns;
		m_model = model;
		// Registered before the tables are created. AbstractTableModel notifies the most recently
		// added listener first, so the tables rebuild their columns before tableChanged hides them
		// again.
		m_model.addTableModelListener(this);
		m_fixedTable = createTableView(m_model);
		m_freeTable = createTableView(m_model);
		m_fixedTable.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2,
				Color.GRAY));
		m_fixedTable.getSelectionModel().addListSelectionListener(this);
		m_freeTable.getSelectionModel().addListSelectionListener(this);
		assignTableViewColumns();
		JScrollPane scrollPane = new JScrollPane(m_freeTable);
		m_viewport = new JViewport();
		m_viewport.setView(m_fixedTable);
		scrollPane.setRowHeaderView(m_viewport);
		// Putting the fixed table's header in the corner lines it up with the free table's header.
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
				m_fixedTable.getTableHeader());
		// Packing sizes the columns and the row-header viewport before the panel is laid out.
		pack();
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	private JXTable createTableView(TableModel model) {
		JXTable tableView = new JXTable(model);
		tableView.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
		tableView.setSortable(false);
		return tableView;
	}

	public TableModel getModel() {
		return m_model;
	}

	public JTable getFixedTable() {
		return m_fixedTable;
	}

	public JTable getFreeTable() {
		return m_freeTable;
	}

	public ListSelectionModel getSelectionModel() {
		return m_fixedTable.getSelectionModel();
	}

	/**
	 * The row header is as wide as the fixed table, so every fixed column shows without horizontal
	 * scrolling.
	 */
	private void adjustViewportSize() {
		m_viewport.setPreferredSize(m_fixedTable.getPreferredSize());
	}

	public void pack() {
		m_fixedTable.packAll();
		adjustViewportSize();
		m_freeTable.packAll();
	}

	/**
	 * Columns are collected before any is hidden. Hiding one shifts the view indexes that
	 * getColumnExt uses. Each table hides the columns the other one shows.
	 */
	private void assignTableViewColumns() {
		int nColumns = m_model.getColumnCount();
		ArrayList<TableColumnExt> delList = new ArrayList<TableColumnExt>();
		for (int i = m_fixedColumns; i < nColumns; i++) {
			delList.add(m_fixedTable.getColumnExt(i));
		}
		for (int i = 0; i < m_fixedColumns; i++) {
			delList.add(m_freeTable.getColumnExt(i));
		}
		for (TableColumnExt delColumn : delList) {
			delColumn.setVisible(false);
		}
		// Once the others are hidden, view indexes 0 to m_fixedColumns - 1 are the fixed columns.
		// Width changes on them resize the row header.
		for (int i = 0; i < m_fixedColumns; i++) {
			m_fixedTable.getColumn(i).addPropertyChangeListener(this);
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// A first row of HEADER_ROW means a structure change. Rebuilt columns are visible again,
		// so the split has to be redone; other updates leave the columns as they are.
		if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			// all columns changed
			assignTableViewColumns();
			pack();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("preferredWidth")) {
			adjustViewportSize();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// synchronizes selection of both free and fixed tables
		if (e.getSource() == m_fixedTable.getSelectionModel()) {
			m_freeTable.setSelectionModel(m_fixedTable.getSelectionModel());
		} else {
			m_fixedTable.setSelectionModel(m_freeTable.getSelectionModel());
		}
	}

	/**
	 * Returns an array of column names.
	 * 
	 * @return the array of full columns names.
	 */
	public String[] getColumnNames() {
		// Names in model order, including columns hidden in either table.
		int nCol = m_model.getColumnCount();
		String[] colNames = new String[nCol];
		for (int i = 0; i < nCol; i++) {
			colNames[i] = m_model.getColumnName(i);
		}
		return colNames;
	}

	/**
	 * Returns all fields of the underlying {@link TableModel} as array of
	 * values.
	 *
	 * @return the array of full values.
	 */
	public Object[][] getData() {
		int nRow = m_model.getRowCount();
		int nCol = m_model.getColumnCount();
		Object[][] data = new Object[nRow][nCol];
		for (int i = 0; i < nRow; i++) {
			for (int j = 0; j < nCol; j++) {
				data[i][j] = m_model.getValueAt(i, j);
			}
		}
		return data;
	}

	/**
	 * Returns shared column names array.
	 * 
	 * @return the array of column names, with all columns concatenated.
	 */
	public String[] getShowedColumnNames() {
		// A table's column count covers its visible columns only, so the names come out in display
		// order: fixed ones first, then free ones.
		int nCol1 = m_fixedTable.getColumnCount();
		int nCol2 = m_freeTable.getColumnCount();
		String[] data = new String[nCol1 + nCol2];

		for (int j = 0; j < nCol1; j++) {
			data[j] = m_fixedTable.getColumnName(j);
		}
		for (int j = 0; j < nCol2; j++) {
			data[j + nCol1] = m_freeTable.getColumnName(j);
		}
		return data;
	}

	/**
	 * Returns shared array values.
	 * 
	 * @return the array of values, with all columns concatenated.
	 */
	public Object[][] getShowedData() {
		int nCol1 = m_fixedTable.getColumnCount();
		int nCol2 = m_freeTable.getColumnCount();
		// Sorting is off, so view row i is model row i in both tables.
		int nRow = m_model.getRowCount();
		Object[][] data = new Object[nRow][nCol1 + nCol2];

		for (int i = 0; i < nRow; i++) {
			for (int j = 0; j < nCol1; j++) {
				data[i][j] = m_fixedTable.getValueAt(i, j);
			}
			for (int j = 0; j < nCol2; j++) {
				data[i][j + nCol1] = m_freeTable.getValueAt(i, j);
			}
		}
		return data;
	}
}
