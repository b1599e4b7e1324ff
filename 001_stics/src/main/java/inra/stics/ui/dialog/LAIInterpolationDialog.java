/*
 * Collects the inputs for a LAI interpolation run and starts it. At construction, chargement loads
 * a table of five default parameter values per plant from interpolation_lai.def in the config
 * directory; that table fills the plant combo and the five parameter fields, and the climate and
 * observed combos list matching files of the working directory. Choosing a plant reloads the five
 * fields from the table. Calculate turns the checkboxes, fields and selected files into a
 * LaiInterpolation and runs it in a ProcessDialog with the caller's listener. View charts the
 * output file against the observed file, and Help opens a bundled PDF copied to a temporary file.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;
import inra.stics.main.SticsFilter;
import inra.stics.main.SticsResources;
import inra.stics.process.LaiInterpolation;
import inra.stics.process.ProcessListener;
import inra.stics.tools.FileUtilities;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.component.GridBagConstrainLayout;
import inra.stics.ui.component.SticsComboBox;
import inra.stics.ui.component.date.DatePicker;
import inra.stics.ui.output.LaiControlerGraphic;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LAIInterpolationDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * When checkbox n is selected, calculate sets flag Pn to "1", and it leaves the flag unset
	 * otherwise. When culture is selected, calculate sets cult to "0".
	 */
	private JCheckBox param1, param2, param3, param4, param5, culture;

	private JTextField textParam1, textParam2, textParam3, textParam4, textParam5, textBase, textSortie;

	private DatePicker dateLevee;

	private JButton calculateButton, equationButton, viewButton, helpButton, closeButton;

	private JLabel jourDeLevee, base, labCulture, ficClim, ficObs, ficSortie, labPlt;

	private JComboBox comboClim, comboObs, comboPlt;

	/**
	 * Plant names in file order, one per line of the definition file; they are the plant combo's
	 * items and the keys into hashPlt.
	 */
	private String[] tabPlt;

	/**
	 * Maps each plant name to its five values. When a name appears twice, the later line's values
	 * win, while tabPlt lists the name twice.
	 */
	private Hashtable<String, String[]> hashPlt;

	/**
	 * Added to every LaiInterpolation started by calculate, so the caller hears about each run.
	 */
	private ProcessListener listener;

	/**
	 * One layout instance serves the content pane and all three sub-panels; each constrain call
	 * names the container the component goes into.
	 */
	GridBagConstrainLayout gbc;

	Icon iconEquation;

	public LAIInterpolationDialog(Window parent, ProcessListener listener) {
		super(parent, I18n.get("laiInterpolation.windowTitle"), Dialog.ModalityType.DOCUMENT_MODAL);
		this.listener = listener;
		initialize();
		pack();
		setLocationRelativeTo(parent);
	}

	private void initialize() {
		File f = new File(SticsFiles.getConfigDir(), "interpolation_lai.def");
		try {
			// chargement must run before anything else, because tabPlt and hashPlt feed the
			// parameter fields and the plant combo below.
			chargement(f);
		} catch (IOException e) {
			PopupFactory.showError(this, I18n.get("file.error.read", f), e);
			// An unread file counts as an empty one.
			tabPlt = new String[0];
		}

		Container c = getContentPane();
		gbc = new GridBagConstrainLayout();
		c.setLayout(gbc);

		iconEquation = SticsResources.createIcon("shared/images/equation.jpg");
		JLabel GraphLab = new JLabel(SticsResources.createIcon("shared/images/interpol.jpg"));

		param1 = new JCheckBox(I18n.get("laiInterpolation.parameter.n", Integer.valueOf(1), "k"), false);
		param2 = new JCheckBox(I18n.get("laiInterpolation.parameter.n", Integer.valueOf(2), "b"), false);
		param3 = new JCheckBox(I18n.get("laiInterpolation.parameter.n", Integer.valueOf(3), "Ti"), false);
		param4 = new JCheckBox(I18n.get("laiInterpolation.parameter.n", Integer.valueOf(4), "a"), false);
		param5 = new JCheckBox(I18n.get("laiInterpolation.parameter.n", Integer.valueOf(5), "Tf"), false);
		culture = new JCheckBox();
		culture.setSelected(false);

		// Crée des JButton.

		calculateButton = ButtonFactory.makeButton(I18n.get("laiInterpolation.button.calculate"), this);
		equationButton = ButtonFactory.makeButton(I18n.get("laiInterpolation.button.equation"), this);
		viewButton = ButtonFactory.makeButton(I18n.get("laiInterpolation.button.view"), this);
		helpButton = ButtonFactory.makeButton(I18n.get("button.help"), this);
		closeButton = ButtonFactory.makeButton(I18n.get("button.close"), this);

		jourDeLevee = new JLabel(I18n.get("laiInterpolation.data.emergenceDay"));
		base = new JLabel(I18n.get("laiInterpolation.data.temperatureAmount"));
		labCulture = new JLabel(I18n.get("laiInterpolation.data.2yearsCrop"));
		ficClim = new JLabel(I18n.get("laiInterpolation.file.climate"));
		ficObs = new JLabel(I18n.get("laiInterpolation.file.observed"));
		ficSortie = new JLabel(I18n.get("laiInterpolation.file.output"));
		labPlt = new JLabel(I18n.get("laiInterpolation.parameter.plant"));

		textParam1 = new JTextField(5);
		textParam2 = new JTextField(5);
		textParam3 = new JTextField(5);
		textParam4 = new JTextField(5);
		textParam5 = new JTextField(5);
		// The fields are filled here by hand because the combo selects index 0 when it is built,
		// before this dialog is registered as its listener, so no event reloads them at start.
		if (tabPlt.length > 0) {
			String tabValeurs[] = hashPlt.get(tabPlt[0]);
			textParam1.setText(tabValeurs[0]);
			textParam2.setText(tabValeurs[1]);
			textParam3.setText(tabValeurs[2]);
			textParam4.setText(tabValeurs[3]);
			textParam5.setText(tabValeurs[4]);
		}

		dateLevee = new DatePicker(new Date());
		// Defaults are a base of "5" and an output name of "sortie.lai"; the output name also sets
		// which file the view button opens.
		textBase = new JTextField("5", 10);

		textSortie = new JTextField("sortie.lai", 10);

		comboPlt = new JComboBox(tabPlt);
		comboPlt.addActionListener(this);

		comboClim = getClimBox();
		comboObs = getObsBox();

		JPanel panParam = getPanParam();
		JPanel panDonnees = getPanDonnees();
		JPanel panFichiers = getPanFichiers();

		JPanel panImage = new JPanel();
		panImage.setBorder(BorderFactory.createRaisedBevelBorder());
		panImage.add(GraphLab);

		JPanel panBouton = new JPanel();
		panBouton.setLayout(new GridLayout(4, 1, 5, 10));
		panBouton.add(calculateButton);
		panBouton.add(equationButton);
		panBouton.add(viewButton);

		JPanel panOk = new JPanel();
		panOk.setLayout(new GridLayout(1, 2, 6, 6));
		panOk.add(helpButton);
		panOk.add(closeButton);

		gbc.constrain(c, panParam, 0, 0, 2, 2, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 0, 5, 2, 5);
		gbc.constrain(c, panBouton, 2, 0, 1, 2, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 0, 5, 2, 5);
		gbc.constrain(c, panFichiers, 3, 0, 2, 2, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 0, 5, 2, 5);
		gbc.constrain(c, panImage, 0, 2, 3, 2, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.5, 0.5, 0, 5, 2, 5);
		gbc.constrain(c, panDonnees, 3, 2, 2, 1, GridBagConstraints.NONE, GridBagConstraints.NORTH, 0.5, 0.5, 0, 5, 2, 5);
		gbc.constrain(c, panOk, 3, 3, 2, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 0, 5, 2, 5);

	}

	private JPanel getPanFichiers() {

		JPanel panel = new JPanel(gbc);
		panel.setBorder(BorderFactory.createTitledBorder(I18n.get("laiInterpolation.file.title")));

		gbc.constrain(panel, ficClim, 0, 0, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5, 0.5, 2, 5, 2, 5);
		gbc.constrain(panel, comboClim, 2, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.5, 0.5, 2, 5, 2, 5);
		gbc.constrain(panel, ficObs, 0, 1, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5, 0.5, 2, 5, 2, 5);
		gbc.constrain(panel, comboObs, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.5, 0.5, 2, 5, 2, 5);
		gbc.constrain(panel, ficSortie, 0, 2, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5, 0.5, 2, 5, 2, 5);
		gbc.constrain(panel, textSortie, 2, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 2, 5, 2, 5);

		return panel;
	}

	private JPanel getPanDonnees() {

		JPanel panel = new JPanel(gbc);
		panel.setBorder(BorderFactory.createTitledBorder(I18n.get("laiInterpolation.data.title")));

		gbc.constrain(panel, jourDeLevee, 0, 0, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5, 0.5, 5, 5, 5, 5);
		gbc.constrain(panel, dateLevee, 2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);

		gbc.constrain(panel, base, 0, 1, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5, 0.5, 5, 5, 5, 5);
		gbc.constrain(panel, textBase, 2, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);

		gbc.constrain(panel, labCulture, 0, 2, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5, 0.5, 5, 5, 5, 5);

		gbc.constrain(panel, culture, 2, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.5, 0.5, 5, 5, 5, 5);

		return panel;
	}

	private JPanel getPanParam() {

		JPanel panel = new JPanel(gbc);
		panel.setBorder(BorderFactory.createTitledBorder(I18n.get("laiInterpolation.parameter.title")));

		gbc.constrain(panel, labPlt, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 0.5, 0.5, 5, 5, 5, 5);
		gbc.constrain(panel, comboPlt, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);

		// deuxieme ligne
		gbc.constrain(panel, param1, 0, 1, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);
		gbc.constrain(panel, textParam1, 2, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);

		// troisieme ligne
		gbc.constrain(panel, param2, 0, 2, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);
		gbc.constrain(panel, textParam2, 2, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);

		// quatrieme ligne
		gbc.constrain(panel, param3, 0, 3, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);
		gbc.constrain(panel, textParam3, 2, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);

		// cinqieme ligne
		gbc.constrain(panel, param4, 0, 4, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);
		gbc.constrain(panel, textParam4, 2, 4, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);

		// sixieme ligne
		gbc.constrain(panel, param5, 0, 5, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);
		gbc.constrain(panel, textParam5, 2, 5, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.5, 0.5, 5, 5, 5, 5);

		return panel;
	}

	/**
	 * creation de la combox de climat
	 * 
	 * @return la combox
	 */
	private SticsComboBox getClimBox() {
		SticsComboBox combo = new SticsComboBox();
		// Only bare names are listed, not paths, so the run and the viewer resolve them against
		// the working directory.
		String[] list = Settings.getDirectory().list(SticsFilter.climatic);
		for (int i = 0; i < list.length; i++) {
			combo.addItem(list[i]);
		}
		return combo;
	}

	/**
	 * creation de la combox des observations
	 * 
	 * @return la combox
	 */
	private SticsComboBox getObsBox() {
		SticsComboBox combo = new SticsComboBox();
		String[] list = Settings.getDirectory().list(SticsFilter.obs);
		for (int i = 0; i < list.length; i++) {
			combo.addItem(list[i]);
		}
		return combo;
	}

	/**
	 * Reads the file twice through two readers: the first pass counts lines to size tabPlt, and
	 * the second parses each line into a name and five values. Both readers are closed in the
	 * finally block.
	 */
	private void chargement(File f) throws IOException {
		hashPlt = new Hashtable<String, String[]>();
		BufferedReader fr = null;
		BufferedReader br2 = null;
		StringTokenizer strtok;
		String ligne;
		try {
			fr = new BufferedReader(new FileReader(f));
			br2 = new BufferedReader(new FileReader(f));
			ligne = null;
			int i = 0;
			// Blank lines are counted as well, so the array size matches the number of lines the
			// second pass will read.
			while (br2.readLine() != null) {
				i++;
			}
			tabPlt = new String[i];
			i = 0;
			while ((ligne = fr.readLine()) != null) {
				String[] tab = new String[5];
				strtok = new StringTokenizer(ligne, " ");
				// A line "name v1 v2 v3 v4 v5" gives the key "name" and the values v1 to v5; any
				// tokens after the sixth are ignored. A line with fewer than six tokens makes
				// nextToken throw NoSuchElementException.
				tabPlt[i] = strtok.nextToken();
				for (int j = 0; j < 5; j++) {
					tab[j] = strtok.nextToken();
				}
				hashPlt.put(tabPlt[i], tab);
				i++;
			}

		} finally {
			if (fr != null) {
				fr.close();
			}

			if (br2 != null) {
				br2.close();
			}
		}

	}

	private void calculate() {
		int nbParam = 0;
		LaiInterpolation action = new LaiInterpolation();
		// Only the base, the output name and the climate file are checked for emptiness. The
		// parameter fields are passed on as typed.
		if (textBase.getText().isEmpty() || textSortie.getText().isEmpty() || comboClim.getSelectedItem() == null) {
			PopupFactory.showWarning(this, " Please fill in all fields");
			return;
		}

		// Each selected checkbox sets its flag to "1", and nbParam counts how many are selected.
		if (param1.isSelected()) {
			action.setP1("1");
			nbParam++;
		}
		if (param2.isSelected()) {
			action.setP2("1");
			nbParam++;
		}
		if (param3.isSelected()) {
			action.setP3("1");
			nbParam++;
		}
		if (param4.isSelected()) {
			action.setP4("1");
			nbParam++;
		}
		if (param5.isSelected()) {
			action.setP5("1");
			nbParam++;
		}

		action.setLevee(dateLevee.getDateString());
		action.setBase(textBase.getText());
		action.setSortie(textSortie.getText());
		String fichierClim = (String) comboClim.getSelectedItem();
		action.setClim(fichierClim);
		// The climate file's extension is read as an integer and increased by one to name the
		// second climate file; for example, an extension of 1996 gives the getFileName part
		// followed by ".1997". An extension that is not a number makes parseInt throw
		// NumberFormatException.
		int extension = Integer.parseInt(FileUtilities.getExtension(fichierClim));
		String fichierClim2 = FileUtilities.getFileName(fichierClim) + "." + (extension + 1);
		action.setClim2(fichierClim2);
		action.setObs((String) comboObs.getSelectedItem());

		if (culture.isSelected()) {
			action.setCult("0");
		}

		// The five values go in as typed, whether or not their checkbox is selected.
		action.setParamValue1(textParam1.getText());
		action.setParamValue2(textParam2.getText());
		action.setParamValue3(textParam3.getText());
		action.setParamValue4(textParam4.getText());
		action.setParamValue5(textParam5.getText());
		action.addListener(listener);
		// The run is started through a ProcessDialog that opens collapsed, with the process name
		// as its title.
		ProcessDialog dialog = new ProcessDialog(this, action.getProcessName());
		dialog.setCollapsed(true);
		dialog.setProcess(action);
		dialog.startProcess();

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == calculateButton) {
			calculate();
		} else if (e.getSource() == equationButton) {
			JOptionPane.showMessageDialog(this, iconEquation);
		} else if (e.getSource() == viewButton) {
			File activeDirectory = Settings.getDirectory();
			// Both paths are built from the working directory plus the output field's text and the
			// selected observed name. The output file is expected to exist already from an earlier
			// calculation.
			new LaiControlerGraphic(this, activeDirectory.getPath() + File.separator + textSortie.getText(), activeDirectory.getPath() + File.separator + comboObs.getSelectedItem());
		} else if (e.getSource() == closeButton) {
			this.dispose();
		} else if (e.getSource() == comboPlt) {
			// Reloads the five fields from the chosen plant's row, in the same order as at start.
			String tabValeurs[] = hashPlt.get((String) comboPlt.getSelectedItem());
			textParam1.setText(tabValeurs[0]);
			textParam2.setText(tabValeurs[1]);
			textParam3.setText(tabValeurs[2]);
			textParam4.setText(tabValeurs[3]);
			textParam5.setText(tabValeurs[4]);
		} else if (e.getSource() == helpButton) {
			String pdfFileName = "pdf/interpolation_lai.pdf";
			String extension = FileUtilities.getExtension(pdfFileName);
			File pdfFile = null;
			boolean fileCreated = false;
			try {
				// The temporary file keeps the ".pdf" extension so that the desktop can choose a
				// viewer for it, and it is deleted when the JVM exits.
				pdfFile = File.createTempFile("sticsLaiInterpolationHelp", '.' + extension);
				pdfFile.deleteOnExit();
				FileUtilities.fillFromStream(pdfFile, SticsResources.getResourceAsStream(pdfFileName));
				fileCreated = true;
				Desktop.getDesktop().open(pdfFile);
			} catch (Exception ex) {
				// fileCreated tells the two failures apart: if it is still false, copying the
				// bundled PDF failed; if it is true, only opening the copied file with the desktop
				// failed.
				PopupFactory.showError(this, fileCreated ? I18n.get("laiInterpolation.error.openHelpFile", pdfFile, FileUtilities.getExtension(pdfFile)) : I18n.get("laiInterpolation.error.createHelpFile"),
						ex);
			}
		}
	}
}
