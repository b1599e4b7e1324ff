/*
 * A dialog where the user picks one variable from a table loaded from profil.csv and chooses
 * either a list of dates or a frequency with a start date, then saves the choice to prof.mod in
 * the settings directory. The radio buttons switch which input panel is enabled through
 * enabledOrNot. Ticking the checkbox reloads an earlier prof.mod into the controls through
 * recupConfig. OK writes the file with ecrireFicProf and closes the dialog; a write error is shown
 * in a popup and the dialog stays open. The file holds the choice code, then the variable name,
 * then either one date per line or the frequency and its start date.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.WindowUtilities;
import inra.stics.ui.component.GridBagConstrainLayout;
import inra.stics.ui.component.date.DatePicker;
import inra.stics.ui.component.date.MultiDatePicker;
import inra.stics.ui.picker.VarViewer;
import inra.stics.ui.utils.ButtonFactory;
import inra.stics.ui.utils.GBC;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class Profil extends JDialog implements ActionListener, MouseListener,
		ItemListener {
	private static final long serialVersionUID = 1L;
	private JRadioButton radioDate, radioFreq;
	private JTextField m_selectedVar, textFreq;
	private JLabel labSelectedVar, labFreq, labDateDeb;
	private DatePicker m_dateDebPicker;
	private VarViewer m_varViewer;
	private JCheckBox recupConf;
	private JButton bCancel, bOk;
	private JPanel frequencyPanel;
	/**
	 * Path of prof.mod; it is both written by OK and read back by the checkbox.
	 */
	private File ficEcrit;
	
	private MultiDatePicker m_multiDatePicker;

	public static void main(String[] args) {
		new Profil(null).setVisible(true);
	}

	/**
	 * DOCUMENT_MODAL with DISPOSE_ON_CLOSE; Esc also closes it.
	 */
	public Profil(Window owner) {
		super(owner, I18n.get("profilOutput.windowTitle"),
				Dialog.ModalityType.DOCUMENT_MODAL);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		WindowUtilities.setCloseableByEsc(this);
		this.setResizable(false);

		initContent();

		this.pack();
		this.setLocationRelativeTo(owner);
	}

	/**
	 * The panels must be built before enabledOrNot is called, because it touches components
	 * created in initChoicePanel and initFrequencyPanel. Both input panels start disabled until a
	 * radio button is selected.
	 */
	public void initContent() {

		ficEcrit = new File(Settings.getDirectory(), "prof.mod");
		recupConf = ButtonFactory.makeCheckBox(I18n.get("profilOutput.loadUserConfig"),
				this);

		JPanel panVar = getPanVar();
		JPanel panChoice = initChoicePanel();
		JPanel butPanel = initButtonPanel();
		enabledOrNot("panDate", false);
		enabledOrNot("panXjours", false);

		this.setLayout(new GridBagConstrainLayout());
		this.add(panVar, new GBC(0, 0).setAnchor(GBC.NORTH).setInsets(5));
		this.add(panChoice, new GBC(1, 0).setAnchor(GBC.NORTH).setInsets(5));
		this.add(recupConf, new GBC(0, 1).setGridwith(2));
		this
				.add(butPanel, new GBC(0, 2)
						.setGridwith(2));
	}

	public JPanel getPanVar() {
		JPanel panVar = new JPanel();
		panVar.setLayout(new GridBagConstrainLayout());
		// Start "variable" box
		panVar.setBorder(BorderFactory.createTitledBorder(I18n
				.get("profilOutput.variable.title")));
		m_varViewer = new VarViewer();
		// The dialog listens to mouse events on this table so that a double click picks a
		// variable.
		m_varViewer.loadCSV(new File(SticsFiles.getConfigDir(), "profil.csv"));
		m_varViewer.getTable().addMouseListener(this);
		labSelectedVar = new JLabel("Selected variable : ");
		m_selectedVar = new JTextField(7);
		m_selectedVar.setEditable(false);
		panVar.add(m_varViewer, new GBC(0, 0).setGridwith(2));
		panVar.add(labSelectedVar, new GBC(0, 1));
		panVar
				.add(m_selectedVar, new GBC(1, 1)
						.setFill(GridBagConstraints.HORIZONTAL));
		// End "variable" box
		return panVar;

	}

	/**
	 * The two radio buttons share a ButtonGroup, so at most one is selected; neither is selected
	 * at start.
	 */
	public JPanel initChoicePanel() {
		JPanel panChoice = new JPanel();
		ButtonGroup bgChoix = new ButtonGroup();

		panChoice.setBorder(BorderFactory.createTitledBorder(I18n.get("profilOutput.choice.title")));
		
		m_multiDatePicker = new MultiDatePicker();
		m_multiDatePicker.setBorder(BorderFactory.createTitledBorder(I18n
				.get("profilOutput.date.title")));
		
		
		frequencyPanel = initFrequencyPanel();

		// The cast selects the ItemListener overload, since this dialog also implements
		// ActionListener.
		radioDate = ButtonFactory.makeRadioButton(I18n
				.get("profilOutput.choice.date"), false, (ItemListener) this);
		radioFreq = ButtonFactory.makeRadioButton(I18n
				.get("profilOutput.choice.freq"), false, (ItemListener) this);
		bgChoix.add(radioDate);
		bgChoix.add(radioFreq);
		JPanel radioPanel = new JPanel();

		radioPanel.add(radioDate);
		radioPanel.add(radioFreq);
		panChoice.setLayout(new GridBagConstrainLayout());
		panChoice.add(radioPanel, new GBC(0, 0));
		panChoice.add(m_multiDatePicker, new GBC(0, 1)
				.setFill(GridBagConstraints.HORIZONTAL));
		panChoice.add(frequencyPanel, new GBC(0, 2)
				.setFill(GridBagConstraints.HORIZONTAL));
		return panChoice;

	}

	public JPanel initButtonPanel() {
		JPanel butPanel = new JPanel();
		bCancel = ButtonFactory.makeButton(I18n.get("button.cancel"), this);
		bCancel.setPreferredSize(new Dimension(80, 25));

		bOk = ButtonFactory.makeButton(I18n.get("button.ok"), this);
		bOk.setPreferredSize(new Dimension(80, 25));

		butPanel.add(bOk);
		butPanel.add(bCancel);
		return butPanel;
	}

	/**
	 * Creates the frequency field and start date picker, which enabledOrNot and ecrireFicProf then
	 * use.
	 */
	public JPanel initFrequencyPanel() {
		JPanel freqPanel = new JPanel();
		freqPanel.setBorder(BorderFactory.createTitledBorder(I18n
				.get("profilOutput.freq.title")));
		textFreq = new JTextField(7);
		m_dateDebPicker = new DatePicker();
		labFreq = new JLabel(I18n.get("profilOutput.freq.label"));
		labDateDeb = new JLabel(I18n.get("profilOutput.freq.beginDate"));
		freqPanel.setLayout(new GridBagConstrainLayout());
		freqPanel
				.add(labFreq, new GBC(0, 0).setInsets(2).setAnchor(GBC.EAST));
		freqPanel
				.add(textFreq, new GBC(1, 0).setInsets(2).setFill(
						GridBagConstraints.HORIZONTAL));
		freqPanel.add(labDateDeb, new GBC(0, 1).setInsets(2).setAnchor(
				GBC.EAST));
		freqPanel.add(m_dateDebPicker, new GBC(1, 1).setInsets(2)
				.setFill(GridBagConstraints.HORIZONTAL));
		return freqPanel;
	}

	/**
	 * Example: in date mode with two dates the file is "1", the variable, date1, date2, one per
	 * line. In frequency mode it is "2", the variable, the frequency text and the start date.
	 */
	public void ecrireFicProf() throws IOException {
		BufferedWriter bw = null;
		try {
			String choice = "";
			if (radioDate.isSelected())
				choice = "1";
			else if (radioFreq.isSelected())
				choice = "2";

			String[] dates = m_multiDatePicker.getDatesForModel();
			String varSelectee = m_selectedVar.getText();
			// FileWriter replaces any existing prof.mod. The finally block closes the writer even
			// when a write fails, and the IOException propagates to actionPerformed.
			bw = new BufferedWriter(new FileWriter(ficEcrit));

			bw.write(choice + '\n');
			if (!choice.equals("0")) {
				bw.write(varSelectee + '\n');
				if (choice.equals("1"))
					for (String date : dates)
						bw.write(date + '\n');
				else {
					bw.write(textFreq.getText() + '\n');
					bw.write(m_dateDebPicker.getDateStringForModel() + '\n');
				}
			}

		} finally {
			if (bw != null)
				bw.close();
		}
	}

	/**
	 * Panels are identified by the keys "panDate" and "panXjours"; any other name does nothing.
	 */
	public void enabledOrNot(String nomPanel, boolean flag) {
		if (nomPanel.equals("panDate")){
			m_multiDatePicker.setEnabled(flag);
		}
			
		else if(nomPanel.equals("panXjours"))
		{
			labFreq.setEnabled(flag);
			labDateDeb.setEnabled(flag);
			textFreq.setEnabled(flag);
			m_dateDebPicker.setEnabled(flag);
		}
			
	}

	/**
	 * Clears every control first so no earlier value survives, then reads lines in the same order
	 * ecrireFicProf writes them. Date mode consumes every remaining line as a date; frequency mode
	 * reads exactly two more lines.
	 */
	public void recupConfig() throws IOException, ParseException {
		// raz des composants
		m_selectedVar.setText("");
		m_multiDatePicker.clearDates();
		textFreq.setText("");
		m_dateDebPicker.clearDate();
		radioDate.setSelected(false);
		radioFreq.setSelected(false);

		BufferedReader bf = null;
		try {
		bf = new BufferedReader(new FileReader(ficEcrit));
		String ligne;
		boolean flagFreq = false, flagDate = false;
		ligne = bf.readLine();
		// "1" means dates and "2" means frequency; any other first line leaves both radios
		// unselected but still loads the variable.
		if (ligne.equals("1"))
			flagDate = true;
		else if (ligne.equals("2"))
			flagFreq = true;

		ligne = bf.readLine();
		m_selectedVar.setText(ligne.trim());
		if (flagDate) {
			// Selecting the radio fires itemStateChanged, which enables the matching panel.
			radioDate.setSelected(true);
			
			// mise à jour de la date
			while ((ligne = bf.readLine()) != null)
				m_multiDatePicker.addDateFromModel(ligne);
		}
		
		if (flagFreq) {
			radioFreq.setSelected(true);
			// recup la frequence
			ligne = bf.readLine();
			textFreq.setText(ligne);
			ligne = bf.readLine();
			m_dateDebPicker.setDateFromModel(ligne);
		}
		} finally {
			if(bf != null)
			bf.close();
		}
}

	/**
	 * Only SELECTED events act. The deselection of the other radio in the group is ignored,
	 * because the handler for the newly selected radio already disables the other panel.
	 */
	public void itemStateChanged(ItemEvent ie) {
		Object source = ie.getSource();
		if (source == radioDate) {
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				enabledOrNot("panDate", true);
				enabledOrNot("panXjours", false);
			}
		} else if (source == radioFreq) {
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				enabledOrNot("panXjours", true);
				enabledOrNot("panDate", false);
			}
		} else {
			if (source == recupConf) {
				// Unticking does nothing, and the loaded values remain; read failures are reported
				// in a popup instead of being thrown.
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					recupConf.setSelected(true);
					try {
						recupConfig();
					} catch (Exception e) {
						PopupFactory.showError(this, I18n.get("file.error.read", ficEcrit), e);
					}
				}
			}
		}
	}

	/************************** Reecriture methodes MouseListener */

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {

	}

	/**
	 * A double-click release on the table copies the selected variable's name into the read-only
	 * field; apart from recupConfig, this is the only way that field gets set.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == m_varViewer.getTable() && e.getClickCount() == 2) {
			if (m_varViewer.isVarSelected()) {
				m_selectedVar.setText(m_varViewer.getSelectedVar().getName());
			}
		}
	}

	/************************** Reecriture methodes ActionListener */

	public void actionPerformed(ActionEvent ae) {
		// Cancel disposes without writing. OK writes first and disposes only if the write
		// succeeds.
		if (ae.getSource() == bCancel) {
			dispose();
		} else if (ae.getSource() == bOk) {
			try {
				ecrireFicProf();
				dispose();
			} catch (IOException e) {
				PopupFactory.showError(this, I18n.get("file.error.write", ficEcrit), e);
			}
		}
	}

}
