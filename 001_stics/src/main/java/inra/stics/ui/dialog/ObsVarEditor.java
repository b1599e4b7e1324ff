package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.main.SticsFilter;
import inra.stics.tools.FileUtilities;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.csv.CsvTokenizer;
import inra.stics.ui.component.FixedTableView;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Editor for the table model built from an OBS file.
 * An OBS file is a ";"-separated file structured as follows<br>
 * ian mo jo jul VALUE1 VALUE2 ... <br>
 * A value is -999.99 when it is not observed<br>
 * The columns are vars.
 */
public class ObsVarEditor extends JDialog implements ActionListener {
    private static final long            serialVersionUID = 1L;
    /**
     * The date columns always come first. Their count is the number of fixed columns in the view,
     * and enregistrement expects jul at index 3.
     */
    private static final String[]        s_fixedColumns   = {
                                                                 "ian",
                                                                 "mo",
                                                                 "jo",
                                                             "jul"
                                                         };

    // the table to display -- it contains two tables in fact.
    private FixedTableView  m_tableView;

    private JFileChooser jFicchoix;
    private JMenuItem   ligneItemD;
    private JMenuItem   colItemD;
    private JMenuItem   addVarsItem;
    private JMenuItem   addDatesItem;

    private Window parent;

    /**
     * Creates an empty table with the fixed date columns followed by the given vars.
     *
     * @param varTagNames
     * @param nbLignes number of rows
     */
    public ObsVarEditor(
            final Window parent,
            final List<String>    varTagNames,
            final int        nbLignes
    ) {
        // This constructor is APPLICATION_MODAL, while the file constructor is DOCUMENT_MODAL.
        super(parent, I18n.get("obsVarEditor.windowTitle"), ModalityType.APPLICATION_MODAL);
        // save reference to parent window : currently only used to position
        // daughter windows centered on parent window
        this.parent = parent;

        // Headers are the fixed columns followed by the vars. For example, vars [lai, masec] give
        // 6 columns, and every cell of the nbLignes rows is null.
        Vector<Object> locHeaders = new Vector<Object>(s_fixedColumns.length
                + varTagNames.size());
        locHeaders.addAll(Arrays.asList(s_fixedColumns));
        locHeaders.addAll(varTagNames);
        DefaultTableModel tableModel = new DefaultTableModel(locHeaders,
                nbLignes);
        m_tableView = new FixedTableView(tableModel, s_fixedColumns.length);

        // initContent shows the modal dialog, so this constructor returns only once the editor is
        // closed.
        initContent();
    }

    /**
     * Creates the table from an existing OBS file.
     *
     * @param obsFile
     */
    public ObsVarEditor(
            final Window    parent,
            final File        obsFile
                    )
                            throws IOException
    {
        super(parent, I18n.get("obsVarEditor.windowTitle"), ModalityType.DOCUMENT_MODAL);
        // save reference to parent window : currently only used to position
        // daughter windows centered on parent window
        this.parent = parent;

        // loadFile runs before initContent. On IOException the dialog is never shown and the
        // exception reaches the caller.
        m_tableView = new FixedTableView(loadFile(obsFile), s_fixedColumns.length);

        initContent();
    }

    private void initContent(){
        // configuration of the closing action
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // configuring jTable display
        JTable fixedTable = m_tableView.getFixedTable();
        JTable freeTable  = m_tableView.getFreeTable();
        fixedTable.getTableHeader().setReorderingAllowed(false);
        freeTable.setRowSelectionAllowed(true);
        freeTable.setColumnSelectionAllowed(true);

        // for file loading / saving
        jFicchoix = new JFileChooser(Settings.getDirectory());
        jFicchoix.addChoosableFileFilter(SticsFilter.obs);

        setBackground(Color.white);
        add(m_tableView);

        final JMenuBar menu = new JMenuBar();
        setJMenuBar(menu);

        final JMenu fichier = new JMenu(I18n.get("obsVarEditor.menu.home"));
        fichier.setMnemonic(KeyEvent.VK_F);
        final JMenu edition = new JMenu(I18n.get("obsVarEditor.menu.open"));
        edition.setMnemonic(KeyEvent.VK_A);

        menu.add(fichier);
        menu.add(edition);

        // gestion du menu fichier
        final JMenuItem sauvegarder = new JMenuItem(I18n.get("obsVarEditor.menu.home.saveAs"), KeyEvent.VK_S);
        sauvegarder
                .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                        ActionEvent.CTRL_MASK));
        sauvegarder.setActionCommand("sauvegarder");
        sauvegarder.addActionListener(this);

        final JMenuItem fermer = new JMenuItem(I18n.get("obsVarEditor.menu.home.close"), KeyEvent.VK_W);
        fermer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                ActionEvent.CTRL_MASK));
        fermer.setActionCommand("fermer");
        fermer.addActionListener(this);

        fichier.add(sauvegarder);
        fichier.add(fermer);

        // gestion du menu edition
        // deleting rows / columns
        ligneItemD = new JMenuItem(I18n.get("obsVarEditor.menu.edit.delete.rows"));
        ligneItemD.setActionCommand("deleteLigne");
        ligneItemD.addActionListener(this);
        colItemD = new JMenuItem(I18n.get("obsVarEditor.menu.edit.delete.columns"));
        colItemD.setActionCommand("deleteColonne");
        colItemD.addActionListener(this);
        JMenu deleting = new JMenu(I18n.get("obsVarEditor.menu.edit.delete"));
        deleting.add(ligneItemD);
        deleting.add(colItemD);

        // adding stuff and things
        addVarsItem = new JMenuItem(I18n.get("obsVarEditor.menu.edit.add.variables"));
        // No action command is set, so getActionCommand returns the item label. actionPerformed
        // identifies these two items by source instead.
        addVarsItem.addActionListener(this);
        addDatesItem = new JMenuItem(I18n.get("obsVarEditor.menu.edit.add.dates"));
        addDatesItem.addActionListener(this);
        JMenu adding = new JMenu(I18n.get("obsVarEditor.menu.edit.add"));
        adding.add(addVarsItem);
        adding.add(addDatesItem);


        edition.add(deleting);
        edition.add(adding);

        // display
        pack();
        setLocationRelativeTo(parent);
        // The dialog is modal, so this call blocks until it is disposed.
        setVisible(true);
    }

    /**
     * Reads an OBS file into a table model; -999.99 values become empty cells.
     *
     * @param obsFile
     * @throws IOException
     */
    private TableModel loadFile(final File obsFile) throws IOException
    {
        // The first line gives the column names and each later line becomes a row.
        // DefaultTableModel pads short rows with null and cuts long ones to the header width.
        final DefaultTableModel result = new DefaultTableModel();

        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new FileReader(obsFile));
            String buffer = ""; // the line collected
            // reading header line
            buffer = in.readLine();
            CsvTokenizer stok = new CsvTokenizer(buffer,";");
            while (stok.hasMoreTokens())
            {
                result.addColumn(stok.nextToken().trim());
            }
            Vector<Object> locRow = new Vector<Object>();
            buffer = in.readLine();
            while (buffer != null)
            {
                // tokenizing the buffer to get values
                stok = new CsvTokenizer(buffer,";");
                // inserting values
                while (stok.hasMoreTokens())
                {
                    String token = stok.nextToken().trim();
                    // This is a prefix match, so "-999.99" and "-999.990" both become empty cells,
                    // but "-999.9" stays as text.
                    if (token.startsWith("-999.99"))
                    {
                        token = null;
                    }
                    locRow.add(token);

                }
                result.addRow(locRow);
                // The model keeps the added Vector itself as the row. Reusing one vector would
                // make every row share the same cells.
                locRow = new Vector<Object>();
                buffer = in.readLine();
            }

        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }

        return result;
    }

    /**
     * Asks the user for vars and adds them as new columns.
     */
    public void ajoutColonne() {
        ObsVarChooser vc = new ObsVarChooser(this.parent);
        // Closing the chooser window counts as canceled as well.
        if(vc.canceledByUser())
            return;

        // adding the N columns
        // retrieve model
        DefaultTableModel model = (DefaultTableModel)m_tableView.getModel();
        // add the vars
        for(String var : vc.getSelectedVars())
            model.addColumn(var);
    }

    /**
     * Writes the displayed table to the given file.
     *
     * @param file
     * @throws IOException
     */
    private void enregistrement(final File file) throws IOException {

        BufferedWriter out = null;

        try
        {
            // The rows are turned into text first, so a blank or impossible date leaves the file as it was.
            final StringWriter text = new StringWriter();
            out = new BufferedWriter(text);

            // Lines end with the platform separator, or "\n" if the property is unset.
            final String separator = System.getProperty("line.separator",
                    "\n");

            // only the columns and data currently shown by the view are written
            final String[] colNames = m_tableView.getShowedColumnNames();
            final Object[][] data = m_tableView.getShowedData();
            final int colCount = colNames.length;
            final int rowCount = data.length;

            for (int colIndex = 0; colIndex < colCount; colIndex++)
            {
                out.write(colNames[colIndex]);
                if (colIndex != colCount - 1)
                {
                    out.write(";");
                }
            }
            out.write(separator);

            // reading values
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
            {
                for (int colIndex = 0; colIndex < colCount; colIndex++)
                {
                    Object o = data[rowIndex][colIndex];

                    // getting the julian day value if necessary
                    // check if column is the one with jul
                    if (colIndex == 3)
                    {
                        if (o == null || !(o instanceof String) || ((String) o).isEmpty())
                        {
                            // computing the day of year from ian / mo / jo
                            Calendar cal = Calendar.getInstance();
                            // Without strict mode an impossible date such as 31/4 would roll over
                            // to 1 May instead of being rejected.
                            cal.setLenient(false);
                            cal.set(
                                    Integer.valueOf(Integer.parseInt((String)data[rowIndex][0])),
                                    Integer.valueOf(Integer.parseInt((String)data[rowIndex][1]) - 1),
                                    Integer.valueOf(Integer.parseInt((String)data[rowIndex][2])));
                            o = Integer.valueOf(cal.get(Calendar.DAY_OF_YEAR)).toString();
                        }
                    }

                    // getting value to write
                    String value = null; // default value
                    // Any cell that is not a non-empty String is written as -999.99, the same
                    // marker loadFile turns into empty cells. A whitespace-only String trims to ""
                    // and is written empty.
                    if (o != null)
                    {
                        if (o instanceof String)
                        {
                            String str = (String) o;
                            if (!str.equals(""))
                            {
                                value = str.trim();
                            }
                        }
                    }
                    if (value == null)
                    {
                        value = "-999.99";
                    }

                    out.write(value);
                    if (colIndex != colCount - 1)
                    {
                        out.write(";");
                    }
                }
                out.write(separator);
            }
            out.flush();
            try (FileWriter fileOut = new FileWriter(file))
            {
                fileOut.write(text.toString());
            }
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
        }

        // Reached only when writing and closing succeeded. An exception skips the log.
        SticsLog.logUserAction(I18n.get("histo13") + file.getAbsolutePath());
    }

    /**
     * Asks the user for a file and stores the table data in it,
     * overriding an old file.
     */
    private void sauvegarde() {
        // Cancelling the chooser writes nothing.
        if (jFicchoix.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        File file = FileUtilities.ensureExtension(
                jFicchoix.getSelectedFile(), "obs");
        try
        {
            enregistrement(file);
        }
        catch (IOException | IllegalArgumentException e)
        {
            // The editor stays open after a write error, or a blank or impossible date, so the
            // user can try again.
            PopupFactory.showError(this, I18n.get("file.error.write", file), e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equalsIgnoreCase("deleteLigne"))

        {
            final JTable tableL = m_tableView.getFreeTable();
            // removing from the last selected row so indexes stay valid
            DefaultTableModel defaultModel = (DefaultTableModel)m_tableView.getModel();
            // Selected view rows come in ascending order. Each is mapped to its model row in case
            // the view is sorted.
            int[] rowIndexes = tableL.getSelectedRows();
            for(int i = rowIndexes.length - 1; i >= 0; i--)
                defaultModel.removeRow(tableL.convertRowIndexToModel(rowIndexes[i]));
        }
        else if (e.getActionCommand().equalsIgnoreCase("deleteColonne"))

        {
            final JTable tableD = m_tableView.getFreeTable();
            // Columns leave only the view's column model, and their data stays in the table model.
            // enregistrement writes only shown columns, so those columns are dropped on save. Only
            // the free table is used, so date columns cannot be deleted here.
            TableColumnModel cm = tableD.getColumnModel();
            int[] colIndexes = tableD.getSelectedColumns();
            // deleting columns in the appropriate way : prevent shift of
            // columns to make them disapear one by one
            for(int i = colIndexes.length - 1; i >= 0; i--)
                cm.removeColumn(tableD.getColumnModel().getColumn(colIndexes[i]));
        }
        else if (e.getActionCommand().equalsIgnoreCase("fermer"))
        {
            dispose();
        }
        else if (e.getActionCommand().equalsIgnoreCase("sauvegarder"))
        {
            sauvegarde();
        }
        else if (e.getSource() == addVarsItem)
        {
            ajoutColonne();
        }
        else if (e.getSource() == addDatesItem)
        {
            // The spinner minimum of 1 means at least one row is added. Null means the dialog was
            // dismissed.
            Integer nbjour = PopupFactory.inputInteger(
                    this,
                    I18n.get("obsVarEditor.ask.addDays"),
                    new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
            if(nbjour == null)
                return;
            // insert
            DefaultTableModel defaultModel = (DefaultTableModel)m_tableView.getModel();
            // New rows are appended with null cells, including ian/mo/jo. Those must be filled
            // before saving, because an empty jul is derived from them.
            defaultModel.setRowCount(defaultModel.getRowCount() + nbjour);
        }
    }
}
