/*
 * Abstract panel that shows a subclass's table model in a sortable JXTable, with a text area below
 * for an item's description and a text field above that filters rows as the user types. Subclasses
 * create and hold the model through createNewModel, setModel and getModel, and fill it in
 * loadTableModel. They also handle row selection as the selection listener. The filter and
 * refreshList both act through the shared sorter, so it has to wrap the table's current model.
 */
package inra.stics.ui.picker;

import inra.stics.ui.component.GridBagConstrainLayout;
import inra.stics.ui.utils.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;

public abstract class Viewer extends JPanel implements ListSelectionListener{

	private static final long serialVersionUID = 1L;
	/** Table contenant les données */
	protected JXTable jxTable;
	
	TableRowSorter<AbstractTableModel> sorter;
	/** Zone de texte affichant la description de l'élément */
	protected JTextArea description;
	
	protected JFormattedTextField filterField;
	
	public Viewer(){
		this.filterField=new JFormattedTextField();
		this.filterField.setColumns(10);
		this.filterField.setPreferredSize(new Dimension(120,20));
	

		this.filterField.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
			// Filtering runs on key release, when the typed character is already part of the
			// field's text.
			public void keyReleased(KeyEvent e) {
				filter();
			}
		});
		// The sorter and the table are built before setModel is called, because a subclass's
		// setModel may reach both of them; this call runs before the subclass constructor body.
		AbstractTableModel model=this.createNewModel();
		this.sorter= new TableRowSorter<AbstractTableModel>(model);
		this.jxTable=new JXTable(model);
		this.setModel(model);

		this.jxTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		this.sorter.setRowFilter(null);
		this.jxTable.setRowSorter(sorter);
		
		// Row selection events go to this panel's valueChanged, which each subclass implements.
		this.jxTable.getSelectionModel().addListSelectionListener(this);
		
		/* Zone de description de la variable */
		this.description = new JTextArea(4, 0);
		this.description.setLineWrap(true);
		this.description.setWrapStyleWord(true);
		this.description.setPreferredSize(new Dimension(200, 50));
		
		/* Dimension préférée de la table */
		JScrollPane scrollPane = new JScrollPane(this.jxTable);
		scrollPane.setPreferredSize(new Dimension(200, 150));
		
		/* Panel principal */
		this.setLayout(new GridBagConstrainLayout());
		
		JLabel filterLabel=new JLabel("Filter :");
		filterLabel.setPreferredSize(new Dimension(50,20));
		this.add(filterLabel,new GBC(0,0).setAnchor(GridBagConstraints.NORTH).setInsets(2, 0, 2, 0));
		this.add(this.filterField,new GBC(1,0).setAnchor(GridBagConstraints.EAST).setInsets(5, 0, 5, 0));
		/* Ajout de la table */
		this.add(scrollPane, new GBC(0, 1).setAnchor(GridBagConstraints.NORTH).setInsets(0, 0, 5, 0)
				.setGridwith(2).setFill(GridBagConstraints.HORIZONTAL));
		
		this.add(new JScrollPane(description), new GBC(0, 2).setAnchor(GridBagConstraints.SOUTH).setInsets(0, 0, 5, 0)
				.setGridwith(2).setFill(GridBagConstraints.HORIZONTAL));
		
		
	}
	
	public JXTable getTable(){
		return this.jxTable;
	}
	
	public abstract AbstractTableModel getModel();
	
	public abstract void setModel(AbstractTableModel model);
	
	public abstract AbstractTableModel createNewModel();
	
	public abstract void loadTableModel();
	
	/**
	 * Rebuilds from scratch: loadTableModel fills a fresh model. A new sorter is then made,
	 * because the old one still wraps the previous model. The final event lets the table redraw.
	 */
	public void refreshList(){
		AbstractTableModel model=this.createNewModel();
		this.setModel(model);
		this.jxTable.setModel(model);
		this.loadTableModel();
		this.sorter= new TableRowSorter<AbstractTableModel>(model);
		this.jxTable.setRowSorter(sorter);
		model.fireTableDataChanged();
			
	}
	
	/**
	 * Keeps rows whose first column, in lower case, starts with the lower-cased filter text. For
	 * example, "la" keeps "lai" but not "mlai", and empty text keeps every row.
	 */
	private void filter() {
	if (filterField.getText() == null) 
		sorter.setRowFilter(null);
	else 
	sorter.setRowFilter(new RowFilter<AbstractTableModel, Integer>() {
	     @Override
	     public boolean include(
	   		  RowFilter.Entry<? extends AbstractTableModel, 
			   						? extends Integer> entry) 
	     {
	       if (entry.getValue(0).toString().toLowerCase().startsWith(filterField.getText().toLowerCase())) 	    	   
	    	   return true;
	       return false;
	     }
	   });
	}
	
	public void setSelectionMode(int mode) {
		this.jxTable.setSelectionMode(mode);
	}
	
}
