/*
 * Swing dialog in which the user describes the layout of a climatic text file: its path, station
 * name, header line count, column separator, the column and unit of each variable, an optional
 * date range and an optional fixed CO2 value. The constructor calls initialize, which builds every
 * component and registers the controller as the single listener of the done, save, quitter and
 * askFile buttons. Every other method reads or writes those components, so none works before
 * initialize has run. save and restore mirror each other through Settings keys, and restore acts
 * only once save has set the "clim.col.saved" flag. inputIsValid runs its checks in a fixed order
 * and shows only the first failure.
 */
package inra.stics.ui.dialog;

import com.toedter.calendar.JDateChooser;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.model.climat.Evapotranspiration;
import inra.stics.model.climat.Pluie;
import inra.stics.model.climat.PressiondeVapeur;
import inra.stics.model.climat.RayonnementGlobal;
import inra.stics.model.climat.Temperature;
import inra.stics.model.climat.Vent;
import inra.stics.tools.FontFactory;
import inra.stics.ui.climatic.FormatClimaticFileController;
import inra.stics.ui.component.ClimaticVarPanel;
import inra.stics.ui.utils.GBC;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

/**
 * User interface to plot out climatic file format
 * 
 */
public class FormatClimaticFileView extends JDialog
{

	private static final long serialVersionUID = 1L;

	/**
	 * External setting file settings 
	 */	
	private static final String TN_UNIT = "climatic.tn.unit";
	/**
	 * Unit keys hold the text from getSelectedUnit and are passed back to setSelectedUnit. The
	 * column keys for year, month, tn and the rest are written as literals inside both restore and
	 * save, so renaming one means changing it in both methods.
	 */
	private static final String TX_UNIT = "climatic.tx.unit";
	private static final String GR_UNIT = "climatic.rg.unit";
	private static final String PET_UNIT = "climatic.etp.unit";
	private static final String STATION_NAME  = "climatic.statioName";
	private static final String FILE_PATH = "climatic.filepath";
	private static final String WIND_UNIT = "climatic.wind.unit";
	private static final String RAINFALL_UNIT = "climatic.rain.unit";
	private static final String VAPOUR_UNIT = "climatic.vapour.unit";
	/**
	 * Both save and restore use this key for the header line count held in nbLignesEnteteField.
	 */
	private static final String NB_COL= "climatic.nbcol";
	/**
	 * Holds " " or ";" as returned by getSelectedSep; restore treats any other stored value,
	 * including a missing one, as semicolon.
	 */
	private static final String FILE_SEPARATOR  = "climatic.file.separator";
	private static final String PARTIAL_FORMAT  = "climatic.partial.format";
	/**
	 * Both dates are stored with the pattern "dd MM yyyy", which differs from the "dd/MM/yyyy"
	 * pattern the date choosers display.
	 */
	private static final String PARTIAL_FORMAT_END_DATE  = "climatic.partial.endDate";
	private static final String PARTIAL_FORMAT_BEGINNING_DATE  = "climatic.partial.startDate";
	/**
	 * CO2_VALUE holds the fixed value typed in co2Value, CO2 holds the column text of the co2
	 * panel, and USE_CO2_VALUE holds "true" or "false" for the checkbox.
	 */
	private static final String  CO2_VALUE  = "climatic.co2.value";	
	private static final String  CO2  = "climatic.co2";
	private static final String USE_CO2_VALUE  = "climatic.use.co2";
	
	
	/**
	 * climatic  file translation 
	 */	
	private FormatClimaticFileController controller;		
	/**
	 * Shown on row 0 of the middle panel across six grid columns, above the two columns of
	 * variable panels.
	 */
	private JLabel informationLabel;
	
	
	/**
	 * File path
	 */	
	private JTextField chemin;
	/**
	 * Must be non-empty for checkNewFileName, the first check in inputIsValid, to pass.
	 */
	private JFormattedTextField nomStationField;

	/**
	 * Climatic values setting
	 */	
	public ClimaticVarPanel year;
	/**
	 * Each panel pairs a label, a column text field and, when built with a unit list, a unit box.
	 * year, month, day, julianDay and co2 are built with a null unit list, the other seven with
	 * units taken from the model classes.
	 */
	public ClimaticVarPanel month;
	public ClimaticVarPanel day;
	public ClimaticVarPanel julianDay;	
	public ClimaticVarPanel tn;
	public ClimaticVarPanel tx;
	public ClimaticVarPanel gr;
	public ClimaticVarPanel pet;
	public ClimaticVarPanel rainfall ;
	public ClimaticVarPanel wind ;
	public ClimaticVarPanel co2;
	public ClimaticVarPanel vapourPressure;
	/**
	 * While checked, co2Value is enabled and the co2 column panel is disabled (see showCO2Field).
	 */
	public JCheckBox useCo2Value;
	public JFormattedTextField  co2Value;

	
	/**
	 * Differents actions
	 */	
	public JButton done;
	/**
	 * done, save, quitter and askFile all share the one controller listener registered in
	 * initialize.
	 */
	public JButton save;
	public JButton askFile;
	private JButton askName;
	private JButton askNbLigne;
	public JButton quitter;
	
	/**
	 * Column separators (space, semcolon) 
	 */	
	private JRadioButton espaceBtn = null;
	private JRadioButton pointVirguleBtn = null;
	/**
	 * The group lets only one of the space and semicolon buttons be selected at a time; initialize
	 * replaces this instance and selects semicolon by default.
	 */
	private ButtonGroup separateurGroup = new ButtonGroup();

	/**
	 * Differents range date from input file (settings are partial)
	 */	
	private JCheckBox usePartialFormat;
	/**
	 * Both choosers start disabled and are enabled only while usePartialFormat is checked.
	 */
	private JDateChooser dateDebutField;
	private JDateChooser dateFinField;
	private JFormattedTextField nbLignesEnteteField;
	
	/*************	
	 * Labels 
	 */
	JLabel dateDebut;
	/**
	 * Enabled and disabled together with the choosers by showDateFields.
	 */
	JLabel dateFin;


	
	public ClimaticVarPanel getCo2()
	{
		return co2;
	}

	/**
	 * inputIsValid reads this to reject a partial run that has no start date.
	 */
	public JDateChooser getDateDebutField()
	{
		return dateDebutField;
	}

	public JDateChooser getDateFinField()
	{
		return dateFinField;
	}

	/**
     * Create the dialog and build its user interface.
     */
     public FormatClimaticFileView(Window parent, FormatClimaticFileController controller)
     {
  	   // Modeless, so the parent window stays usable while the dialog is open; every field is
  	   // created by initialize before the constructor returns.
  	   super(parent, Dialog.ModalityType.MODELESS);
  	   initialize(controller, parent);
     }
     
     /**
      * Set back saved settings 
      */	
     public void restore()
     {
		    // Boolean.parseBoolean gives false for a missing property, so on first use nothing is
		    // restored and the fields keep whatever initialize or setDefaultValues put there.
		    if (Boolean.parseBoolean(Settings.getStringProperty("clim.col.saved")))
		    {
		    	// For each variable the column text is restored, then its unit when the panel has
		    	// one; these keys match the literals used in save.
		    	year.getTextField().setText(Settings.getStringProperty("climatic.year"));
		    	month.getTextField().setText(Settings.getStringProperty("climatic.month"));
		    	day.getTextField().setText(Settings.getStringProperty("climatic.day.month"));
		    	chemin.setText(Settings.getStringProperty(FILE_PATH));
		    	nomStationField.setText(Settings.getStringProperty(STATION_NAME));
		    	nbLignesEnteteField.setText(Settings.getStringProperty(NB_COL));
		    	julianDay.getTextField().setText(Settings.getStringProperty("climatic.day.year"));
		    	tn.getTextField().setText(Settings.getStringProperty("climatic.tn"));
		    	tn.setSelectedUnit(Settings.getStringProperty(TN_UNIT));
		    	tx.getTextField().setText(Settings.getStringProperty("climatic.tx"));
		    	tx.setSelectedUnit(Settings.getStringProperty(TX_UNIT));
		    	gr.getTextField().setText(Settings.getStringProperty("climatic.rg"));
		    	gr.setSelectedUnit(Settings.getStringProperty(GR_UNIT));
		    	pet.getTextField().setText(Settings.getStringProperty("climatic.etp"));
		    	pet.setSelectedUnit(Settings.getStringProperty(PET_UNIT));
		    	rainfall.getTextField().setText(Settings.getStringProperty("climatic.rain"));
		    	rainfall.setSelectedUnit(Settings.getStringProperty(RAINFALL_UNIT));
		    	wind.getTextField().setText(Settings.getStringProperty("climatic.wind"));
		    	wind.setSelectedUnit(Settings.getStringProperty(WIND_UNIT));
		    	vapourPressure.getTextField().setText(Settings.getStringProperty("climatic.vapour"));
		    	vapourPressure.setSelectedUnit(Settings.getStringProperty(VAPOUR_UNIT));
		
		    	// Only a stored single space selects the space button; anything else selects
		    	// semicolon.
		    	if (" ".equals(Settings.getStringProperty(FILE_SEPARATOR)))
		    		espaceBtn.setSelected(true);
		    	else
		    		pointVirguleBtn.setSelected(true);
		    	
		    	//PARTIEL ?	
		    	if(Boolean.parseBoolean(Settings.getStringProperty(PARTIAL_FORMAT)))
		    	{
		    		// setSelected does not fire the checkbox's ActionListener, so showDateFields
		    		// must be called here to enable the date fields.
		    		usePartialFormat.setSelected(true);
		    		showDateFields(true);
		    		// Must match the pattern save writes with; for example "05 03 2010" parses to
		    		// 5 March 2010.
		    		SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
		    		try 
		    		{
		    			// Each date is set only if a value is stored. Both parses share one try,
		    			// so a bad start date also skips the end date.
		    			if(Settings.getStringProperty(PARTIAL_FORMAT_BEGINNING_DATE)!=null)
		    				dateDebutField.setDate(format.parse(Settings.getStringProperty(PARTIAL_FORMAT_BEGINNING_DATE)));
		    			if(Settings.getStringProperty(PARTIAL_FORMAT_END_DATE)!=null)
		    			dateFinField.setDate(format.parse(Settings.getStringProperty(PARTIAL_FORMAT_END_DATE)));
		    		} 
		    		catch (ParseException e)
		    		{
		    			// The parse failure is only logged at debug level, and the dialog keeps
		    			// whatever dates were already set.
		    			SticsLog.debug(e);
					}
		    	}
		    	else
		    	{
		    		usePartialFormat.setSelected(false);
		    		showDateFields(false);
		    	}
		    	
		    	// With a stored fixed value, its text is restored and showCO2Field(true) checks
		    	// the box, enables the value field and disables the co2 column panel.
		    	if(Boolean.parseBoolean(Settings.getStringProperty(USE_CO2_VALUE)))
		    	{
		    		if(Settings.getStringProperty(CO2_VALUE)!=null)
		    		{
		    			co2Value.setText(Settings.getStringProperty(CO2_VALUE));
		    		}
		    		co2.getTextField().setText(Settings.getStringProperty(CO2));
		    		showCO2Field(true);
		    	}
		    	else
		    	{
		    		// Both texts are restored, but the checkbox and the enabled states stay as
		    		// they were.
		    		co2.getTextField().setText(Settings.getStringProperty(CO2));
		    		co2Value.setText(Settings.getStringProperty(CO2_VALUE));
		    	}
		    }
    }
    
     
    /**
     * Save current settings 
     */
     public void save()
     {
		 // Every column, unit and text field is written on each call, even when empty, so a later
		 // restore replays exactly what the dialog showed.
		 Settings.setProperty("climatic.year",year.getTextField().getText());
		 Settings.setProperty("climatic.month",month.getTextField().getText());
		 Settings.setProperty("climatic.day.month",day.getTextField().getText());
		 Settings.setProperty("climatic.day.year",julianDay.getTextField().getText());
		 Settings.setProperty(CO2,co2.getTextField().getText());
		 Settings.setProperty("climatic.tn",tn.getTextField().getText());
		 Settings.setProperty(TN_UNIT,tn.getSelectedUnit());
		 Settings.setProperty("climatic.tx",tx.getTextField().getText());
		 Settings.setProperty(TX_UNIT,tx.getSelectedUnit());
		 Settings.setProperty("climatic.rg",gr.getTextField().getText());
		 Settings.setProperty(GR_UNIT,gr.getSelectedUnit());
		 Settings.setProperty("climatic.etp",pet.getTextField().getText());
		 Settings.setProperty(PET_UNIT,pet.getSelectedUnit());
		 Settings.setProperty("climatic.rain",rainfall.getTextField().getText());
		 Settings.setProperty(RAINFALL_UNIT,rainfall.getSelectedUnit());
		 Settings.setProperty("climatic.wind",wind.getTextField().getText());
		 Settings.setProperty(WIND_UNIT,wind.getSelectedUnit());
		 Settings.setProperty("climatic.vapour",vapourPressure.getTextField().getText());
		 Settings.setProperty(VAPOUR_UNIT,vapourPressure.getSelectedUnit());
		 // Stores " " or ";" for restore to compare against.
		 Settings.setProperty(FILE_SEPARATOR,getSelectedSep());
		 
		 //PARTIEL?
		 if(isPartiel())
		 {
			// Both dates are formatted here; inputIsValid rejects a partial run with a missing
			// date.
			Settings.setProperty(PARTIAL_FORMAT,"true");
			SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
			Settings.setProperty(PARTIAL_FORMAT_BEGINNING_DATE,format.format(dateDebutField.getDate()));
			Settings.setProperty(PARTIAL_FORMAT_END_DATE,format.format(dateFinField.getDate()));
		 }
		 else
			 Settings.setProperty(PARTIAL_FORMAT,"false");
		 
		 
		 if(useCo2Value.isSelected())
		 {
			 // The fixed value is written only while the box is checked, so an earlier stored
			 // value stays in Settings when it is unchecked.
			 Settings.setProperty(CO2_VALUE, co2Value.getText());
			 Settings.setProperty(USE_CO2_VALUE, "true");
		 }
		 else
		 {
			 Settings.setProperty(USE_CO2_VALUE, "false");
		 }
		 
		 Settings.setProperty(FILE_PATH,chemin.getText());
		 Settings.setProperty(STATION_NAME,nomStationField.getText());
		 // Header line count, stored under NB_COL.
		 Settings.setProperty(NB_COL,nbLignesEnteteField.getText());
		 
		 //FLAG true
		 Settings.setProperty("clim.col.saved","true");
		 // Persists the properties; the flag set just above makes the next restore apply them.
		 Settings.getInstance().save();
	}
    
    /**
     * Fill default values
     */
    public void setDefaultValues()
    {
    	// Column numbers counted from 1, e.g. year in column 1 and tx in column 8. julianDay and
    	// co2 are left unset, so checkDate passes on month and day.
    	year.getTextField().setText("1");
		month.getTextField().setText("2");
		day.getTextField().setText("3");
		tn.getTextField().setText("7");
		tx.getTextField().setText("8");
		gr.getTextField().setText("5");
		pet.getTextField().setText("4");
		rainfall.getTextField().setText("6");
		wind.getTextField().setText("10");
		vapourPressure.getTextField().setText("9");
		// A fixed path made absolute; if it does not exist, checkFile fails until the user picks a
		// file.
		chemin.setText(new File("C:\\station-local\\Documents\\Avi2005.txt").getAbsolutePath());
		nomStationField.setText("nom station");
		nbLignesEnteteField.setText("7");
    }
    
    /**
     * Local method to build a panel with a matrix format
     * @param panel the panel to fill
     * @param components the climatic panels to lay out, one per line
     * @param baseCol the first grid column used
     */
    private void fillMiddlePanel(JPanel panel, List<ClimaticVarPanel> components, int baseCol)
    {
    	// Rows start at 1 because row 0 holds informationLabel.
    	int line = 1;
    	int col = baseCol;
    	
    	// Each panel takes three grid columns (label, field, unit box), one row per panel. With
    	// baseCol 0 the left list fills columns 0 to 2, e.g. tn, the third entry, lands on row 3.
    	// With baseCol 3 the right list fills columns 3 to 5. A panel without units leaves its
    	// third column empty.
    	for (ClimaticVarPanel cp:components)
		{
			 panel.add(cp.getLabel(), new GBC(col,line).setAnchor(GBC.WEST).setInsets(2,5,5,2).setFill(GBC.HORIZONTAL));
			 panel.add(cp.getTextField(), new GBC(col+1,line).setAnchor(GBC.WEST).setInsets(2,5,5,2).setFill(GBC.HORIZONTAL));
			 if (cp.hasUnit())
			 	panel.add(cp.getBox(), new GBC(col+2, line).setAnchor(GBC.WEST).setInsets(2,5,5,2).setFill(GBC.HORIZONTAL));
			 line++;
		}
    }
    
    /**
     * Check if the partial format usage checkbox has been checked  
     * @return true if checked, otherwise false
     */
    public boolean isPartiel()
    {
		return usePartialFormat.isSelected(); 
    }
    
    /**
     * Get the number of headers lines in input file   
     * @return the number of headers
     */
    public int getNbLignesEntete()
    {
		// Parses the raw text and throws NumberFormatException if it is not an integer;
		// checkHeadLines tests this first.
		return Integer.parseInt(nbLignesEnteteField.getText());
    }
    
    /** Check header lines. Must be an int  
     * @return true if the number of headers is an integer type, otherwise false 
     */
    public boolean checkHeadLines()
    {
    	try
    	{
    		// The parsed number is discarded; only whether parsing succeeds matters.
    		Integer.parseInt(nbLignesEnteteField.getText());
    		return true;
    	}
    	catch(NumberFormatException ex)
    	{
    		return false;
    	}
    }

    
    /**
     * Check if input file exists  
     * @return false if file doesn't exist on the system, otherwise true
     */
    public boolean checkFile()
    {
    	// Any existing path passes, since File.exists is also true for a directory.
    	if (chemin.getText() != null)
    		return new File(chemin.getText()).exists();
    	else
    		return false;
    }
    
    /**
     * Check if the file translation has some valid data  
     * @return false if one field has an invalid data, otherwise true
     */
    public boolean inputIsValid()
    {
    	// Checks run in this order: station name, source file, header count, date columns, partial
    	// dates, then the seven unit panels. The first failure shows one warning and returns
    	// false, so later fields are not checked.
    	if (!checkNewFileName())
    	{
    		JOptionPane.showMessageDialog(getParent(), "Invalid station name.", "Warning", JOptionPane.WARNING_MESSAGE); 
    		return false;
    	}
    	if (!checkFile()) 
    		{
    		JOptionPane.showMessageDialog(getParent(), "Invalid source file.", "Warning", JOptionPane.WARNING_MESSAGE);
    		return false;
    	}
    	if (!checkHeadLines())
    	{
    		JOptionPane.showMessageDialog(getParent(), "Invalid headline number.", "Warning", JOptionPane.WARNING_MESSAGE);
    		return false;
    	}
    	// Fails unless a julian day column, or both month and day columns, are set.
    	if (!checkDate())
    	{
    		JOptionPane.showMessageDialog(getParent(), I18n.get("clim.warning.msg2"), "Warning", JOptionPane.WARNING_MESSAGE);
    		return false;
    	}
    	
    	// Dates are required only when partial format is checked; a typed text that the chooser
    	// cannot turn into a date leaves getDate null and is rejected here.
    	if (this.isPartiel() && this.getDateDebutField().getDate() == null)
    	{
    		JOptionPane.showMessageDialog(getParent(), "Date of beginning is invalid, please use the calendar.", "Warning", JOptionPane.WARNING_MESSAGE);
    		return false;
    	}
    	
    	if (this.isPartiel() && this.getDateFinField().getDate() == null)
    	{
    		JOptionPane.showMessageDialog(getParent(), "Date of end is invalid, please use the calendar.", "Warning", JOptionPane.WARNING_MESSAGE);
    		return false;
    	}
    	
    	// Goes through tn, tx, gr, pet, rainfall, wind and vapourPressure in that order. A panel's
    	// value is checked before its unit, so a bad value is reported even if its unit is also
    	// unset.
    	for (ClimaticVarPanel panel:getClimVarPanelwithUnit())
    	{
    		if (!panel.checkValue())
    		{
    			JOptionPane.showMessageDialog(getParent(), "Invalid value has been set for field : " + getName(), "Warning", JOptionPane.WARNING_MESSAGE);
    			return false;
    		}
    		else if (!panel.checkUnit())
    		{
    			JOptionPane.showMessageDialog(getParent(), "Select " + getName() + " unit before running translation.", "Warning", JOptionPane.WARNING_MESSAGE);    			
    			return false;
    		}
    	}
    	
    	return true;
    }
    /*
     * Check station's name conformity. 
     * @return true if the station's name has some characters, otherwise false 
     */
    
    private boolean checkNewFileName()
    {
    	// Rejects null and the empty string; text made only of spaces passes.
    	return (nomStationField.getText() != null && !nomStationField.getText().equals(""));
    }
    
    /**
     * Get the station's name
     * @return The station's name
     */
    public String getStationName()
    {
		return nomStationField.getText();
    }
    
    /**
     * Check the selected separator 
     * @return " " if space is checked, otherwise ";"
     */
    public String getSelectedSep()
    {

    	// After initialize one of the two buttons is always selected, so the result is only ever "
    	// " or ";".
    	return (espaceBtn.isSelected() ? " " : ";");
    }
    
    /**
     * Get the input file selection 
     * @return the string name of the input file
     */
    public String getSelectedFile()
    {
    	return chemin.getText();
    }
    
    /**
     * Set the input file selection
     * @param selection the selected input file
     */
    public void setSelectedFile(String selection)
    {
    	chemin.setText(selection);
    }
   
    /**
     * Get the climatics panels with units  
     * @return the array of the climatic panels having a unit
     */
    public ClimaticVarPanel[] getClimVarPanelwithUnit()
    {
    	// A new array on each call; date panels and co2 are left out, so inputIsValid never checks
    	// their values or units.
    	return new ClimaticVarPanel[] {tn, tx, gr, pet, rainfall, wind, vapourPressure};
    }
 
    
 /**
  * Build the user interface 
  * @param controller
  * @param parent
 */
public void initialize(FormatClimaticFileController controller,Window parent)
    {
 	   // The controller is stored first because the buttons created below register it as their
 	   // listener.
 	   this.controller=controller;
 	   this.setResizable(false);
 	   this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
 	   this.setTitle(I18n.get("clim.titre"));
 	   this.setLayout(new GridBagLayout());
 	   JPanel pnlTop = new JPanel();
 	   pnlTop.setLayout(new GridBagLayout());
 	   Font font = FontFactory.makeBoldFont();
 	   pnlTop.setBorder(new TitledBorder(null, I18n.get("clim.file.properties"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font));
 	   JLabel dataFileLabel  = new JLabel(I18n.get("clim.file.location")+" : ");
 	   chemin = new JTextField();
 	   chemin.setPreferredSize(new Dimension(445,20));
 	   // Not editable, so its text changes only through setSelectedFile, restore or
 	   // setDefaultValues.
 	   chemin.setEditable(false);
 	   chemin.setHorizontalAlignment(JTextField.CENTER);
 	   askFile  = new JButton(I18n.get("clim.button.file"));
 	   askFile.addActionListener(this.controller);
 	   askFile.requestFocus(); 
 	   askFile.setPreferredSize(new Dimension(100,25));
 	   JLabel nbLignesLabel  = new JLabel(I18n.get("clim.button.ligne")+" : ");
 	   nbLignesEnteteField = new JFormattedTextField();
 	   nbLignesEnteteField.setHorizontalAlignment(JTextField.RIGHT);
 	   nbLignesEnteteField.setPreferredSize(new Dimension(100,20));
 	   // Locale-dependent number formatter with a minimum of 0; getNbLignesEntete still parses the
 	   // field's raw text.
 	   NumberFormatter formatter = new NumberFormatter(NumberFormat.getInstance());
 	   formatter.install(nbLignesEnteteField);
 	   formatter.setMinimum(0);
 	   formatter.setOverwriteMode(false);  
 	  
 	    
 	   JLabel stationLabel  = new JLabel(I18n.get("clim.button.station")+" : ");
 	   nomStationField = new JFormattedTextField();
 	   nomStationField.setHorizontalAlignment(JTextField.RIGHT);
 	   nomStationField.setPreferredSize(new Dimension(100,20));

 	   JLabel separateurLabel  = new JLabel(I18n.get("clim.separateur")+" : ");
 	   espaceBtn = new JRadioButton(I18n.get("clim.espace"));
	   pointVirguleBtn =  new JRadioButton(";");
	   separateurGroup = new ButtonGroup();
 	   separateurGroup.add(espaceBtn);
 	   separateurGroup.add(pointVirguleBtn);
 	   // Semicolon is the default separator until restore or the user changes it.
 	   pointVirguleBtn.setSelected(true);
	   
 	   pnlTop.add(dataFileLabel, new GBC(0,0).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlTop.add(chemin, new GBC(1,0).setInsets(2,5,5,2).setAnchor(GBC.WEST).setGridwith(3));
 	   pnlTop.add(askFile, new GBC(4,0).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlTop.add(stationLabel, new GBC(0,2).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlTop.add(nomStationField, new GBC(1,2).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlTop.add(nbLignesLabel, new GBC(2,2).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlTop.add(nbLignesEnteteField, new GBC(3,2).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlTop.add(separateurLabel, new GBC(0,3).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlTop.add(pointVirguleBtn, new GBC(1,3).setInsets(2,5,5,2));
 	   pnlTop.add(espaceBtn, new GBC(2,3).setInsets(2,5,5,2));
       
 	   /**
 		 * MIDDLE PANEL
 		 */
 	   JPanel pnlMiddle = new JPanel();
 	   pnlMiddle.setLayout(new GridBagLayout());
 	   pnlMiddle.setBorder(new TitledBorder(null, I18n.get("clim.matching.columns"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font));
 	   informationLabel = new JLabel(I18n.get("clim.info.msg1"));
 	
	    // A null unit list means no unit box is added in fillMiddlePanel.
	    year = new ClimaticVarPanel(I18n.get("clim.annee"), null);
	    month = new ClimaticVarPanel(I18n.get("clim.mois"), null);
	    day = new ClimaticVarPanel(I18n.get("clim.jour"), null);
	    julianDay  = new ClimaticVarPanel(I18n.get("clim.jul"), null);
	    tn = new ClimaticVarPanel(I18n.get("clim.name.TN"), Temperature.getUnit());
	    tx = new ClimaticVarPanel(I18n.get("clim.name.TX"), Temperature.getUnit());
	    gr = new ClimaticVarPanel(I18n.get("clim.name.RG"), RayonnementGlobal.getUnit());
	    pet = new ClimaticVarPanel(I18n.get("clim.name.ETP"), Evapotranspiration.getUnit());
	    rainfall = new ClimaticVarPanel(I18n.get("clim.name.Pluie"), Pluie.getUnit());
	    wind = new ClimaticVarPanel(I18n.get("clim.name.Vent"), Vent.getUnit());
	    vapourPressure = new ClimaticVarPanel(I18n.get("clim.name.Pression"), PressiondeVapeur.getUnit());	    
	    co2 = new ClimaticVarPanel(I18n.get("clim.name.CO2"), null);
        
	    // These two lists decide the layout: left entries go in grid columns 0 to 2 and right
	    // entries in 3 to 5, row by row in list order.
	    List<ClimaticVarPanel> leftPanelComponent= Arrays.asList(year, month, tn, gr, pet, wind);
	    List<ClimaticVarPanel> rightPanelComponent= Arrays.asList(julianDay, day, tx, co2, rainfall, vapourPressure);
 	   
 	   pnlMiddle.add(informationLabel, new GBC(0,0).setGridwith(6).setInsets(2,0, 10, 2).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST));
 	   fillMiddlePanel(pnlMiddle, leftPanelComponent, 0);
 	   fillMiddlePanel(pnlMiddle, rightPanelComponent, 3);
 	   
 	   JPanel pnlBottom = new JPanel();
 	   done = new JButton(I18n.get("clim.button.lancement"));
 	   done.setPreferredSize(new Dimension(80,25));
 	   done.addActionListener(this.controller);
 	   quitter = new JButton(I18n.get("clim.button.quitter"));
 	   quitter.setPreferredSize(new Dimension(80,25));
 	   quitter.addActionListener(this.controller);
 	   save = new JButton("Save");
 	   save.setPreferredSize(new Dimension(80,25));
 	   save.addActionListener(this.controller);
 	   
 	   // Both choosers start with no date and stay disabled until partial format is checked.
 	   dateDebutField = new JDateChooser(null,null,"dd/MM/yyyy", null);
 	   dateFinField = new JDateChooser(null,null,"dd/MM/yyyy", null);
 	   dateDebut =  new JLabel(I18n.get("clim.label.datedebut")+" : ");
 	   dateFin = new JLabel(I18n.get("clim.label.datefin")+" : ");
 	   dateDebut.setEnabled(false);
 	   dateFin.setEnabled(false);
 	   dateDebutField.setPreferredSize(new Dimension(150,20));
 	   dateDebutField.setEnabled(false);
 	   dateFinField.setPreferredSize(new Dimension(150,20));
 	   dateFinField.setEnabled(false);
 	   usePartialFormat = new JCheckBox(I18n.get("clim.button.partiel"));
 	   // Keeps the date labels and choosers enabled only while the box is checked.
 	   usePartialFormat.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				showDateFields(usePartialFormat.isSelected());
			}
 	   });
 	   
 	   co2Value = new JFormattedTextField();
 	   co2Value.setHorizontalAlignment(JTextField.RIGHT);
 	   co2Value.setPreferredSize(new Dimension(50, 20));
 	   // Disabled until useCo2Value is checked.
 	   co2Value.setEnabled(false);
 	   
 	   useCo2Value = new JCheckBox("Use CO2 value");
 	   // Switches between the fixed CO2 value and the co2 column panel.
 	   useCo2Value.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				showCO2Field(useCo2Value.isSelected());
			}
 	   });
 	   
 	   // The partial-date controls fill row 0, the CO2 controls row 1 and the action buttons row
 	   // 2.
 	   pnlBottom.setLayout(new GridBagLayout());
 	   pnlBottom.add(usePartialFormat, new GBC(0,0).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlBottom.add(dateDebut, new GBC(1,0).setInsets(2,5,5,2).setAnchor(GBC.EAST));
 	   pnlBottom.add(dateDebutField, new GBC(2,0).setInsets(2,5,5,2).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST));
 	   pnlBottom.add(dateFin, new GBC(3,0).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlBottom.add(dateFinField, new GBC(4,0).setInsets(2,5,5,2).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST));
 	   pnlBottom.add(done, new GBC(0,2).setInsets(10,5,5,5).setAnchor(GBC.EAST));
 	   pnlBottom.add(save, new GBC(1,2).setInsets(10,5,5,5).setAnchor(GBC.EAST));
 	   pnlBottom.add(quitter, new GBC(3,2).setInsets(10,5,5,5).setAnchor(GBC.EAST));
 	   pnlBottom.add(useCo2Value, new GBC(0,1).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   pnlBottom.add(co2Value, new GBC(1,1).setInsets(2,5,5,2).setAnchor(GBC.WEST));
 	   
 	   // The three panels are stacked in rows 0 to 2. pack sizes the dialog to them, and the size
 	   // stays fixed because the dialog is not resizable.
 	   this.add(pnlTop, new GBC(0,0).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTH).setInsets(5,0,0,0));
 	   this.add(pnlMiddle, new GBC(0,1).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setInsets(5,0,0,0));
 	   this.add(pnlBottom, new GBC(0,2).setAnchor(GBC.SOUTH).setInsets(5,5,5,2));
 	   this.pack();
    }
 
 public void showCO2Field(boolean show)
 {
	// Sets the checkbox as well, so restore can call this to put the whole CO2 group in a
	// consistent state.
	useCo2Value.setSelected(show);
	co2Value.setEnabled(show);
	// The co2 column and the fixed value are never enabled at the same time.
	co2.setEnabled(!show);
 }
 
 public void showDateFields(boolean show)
 {
	 // Labels and choosers are enabled or disabled together.
	 dateDebut.setEnabled(show);
	 dateDebutField.setEnabled(show);
	 dateFin.setEnabled(show);
	 dateFinField.setEnabled(show);
 }
 
 public boolean checkDate()
 {
	 // A julian day column alone is enough. Otherwise month and day must both be set; for example,
	 // with julian day empty, month 2 and day 3 this returns true. The year column is not checked
	 // here.
	 if (julianDay.isColumnSet())
	 {
		 return true;
	 }
	 else if (month.isColumnSet() && day.isColumnSet())
	 {
		 return true;
	 }
	 else 
		 return false;
 }
}
