/*
 * Lets the user set up one to four charts from the workspace's output and observation files, then
 * opens OutputControlerGraphic with this dialog as its argument. The constructor builds four
 * identical panels, and the chart-count combo only shows or hides them. Each output combo reloads
 * its own variable list through chargeVariables. On OK, actionPerformed first checks every shown
 * chart and then fills the result arrays. So the getters return null (or 0) until OK passes, and
 * the chart window is built only after the arrays are set.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.main.Settings;
import inra.stics.main.SticsFilter;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.output.OutputControlerGraphic;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Chooses 1 to 4 charts for OutputControlerGraphic. Each chart is a daily output file mod_s*.sti of
 * the workspace, an optional observation file and 1 to 10 variables from the output file's header.
 * OK opens the chart window; the getters hold one entry per chart, files as full paths and
 * variables joined with ';'.
 */
public class ChoixGraphic extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Number of panels built, which must match the largest entry of comboNbGraf.
	 */
	private static final int MAX_GRAF = 4;

	/**
	 * Upper bound on the variables selected per chart, checked only on OK.
	 */
	private static final int MAX_VAR = 10;

	/**
	 * Action command of the OK button; actionPerformed treats any command other than CANCEL as OK.
	 */
	private static final String OK = "ok";

	private static final String CANCEL = "cancel";

	private JComboBox<Integer> comboNbGraf = new JComboBox<Integer>(new Integer[] { 1, 2, 3, 4 });

	private JPanel[] panels = new JPanel[MAX_GRAF];

	/**
	 * The widget arrays are indexed by chart slot, like panels, and all four slots exist even
	 * while hidden.
	 */
	private JComboBox<String>[] combosSti;

	private JComboBox<String>[] combosObs;

	private JList<String>[] listesVar;

	/**
	 * The result fields stay unset until OK passes validation, and then each array has exactly
	 * nbGraf entries.
	 */
	private int nbGraf;

	private String[] nomFic, nomFicObs, nomVar, nomOnglets;

	private boolean[] obsOrNot;

	private int[] nbVar;

	/**
	 * The arrays of generic combos and lists are created raw, hence the unchecked warning.
	 */
	@SuppressWarnings("unchecked")
	public ChoixGraphic(Window parent) {
		super(parent, I18n.get("chartChooser.windowTitle"), ModalityType.DOCUMENT_MODAL);
		File dir = Settings.getDirectory();
		String[] fichiersSti = dir.list(SticsFilter.output);
		String[] fichiersObs = dir.list(SticsFilter.obs);
		Arrays.sort(fichiersSti);
		Arrays.sort(fichiersObs);
		// Slot 0 is the empty string, meaning no observation file; actionPerformed tests for it
		// with isEmpty.
		String[] choixObs = new String[fichiersObs.length + 1];
		choixObs[0] = "";
		System.arraycopy(fichiersObs, 0, choixObs, 1, fichiersObs.length);

		combosSti = new JComboBox[MAX_GRAF];
		combosObs = new JComboBox[MAX_GRAF];
		listesVar = new JList[MAX_GRAF];
		JPanel centre = new JPanel(new GridLayout(1, MAX_GRAF, 5, 5));
		for (int i = 0; i < MAX_GRAF; i++) {
			final int n = i;
			combosSti[i] = new JComboBox<String>(fichiersSti);
			combosSti[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chargeVariables(n);
				}
			});
			combosObs[i] = new JComboBox<String>(choixObs);
			listesVar[i] = new JList<String>();
			listesVar[i].setVisibleRowCount(10);
			// Fills the list for the item the new combo already selected, because the listener
			// only fires on later changes.
			chargeVariables(i);

			JPanel haut = new JPanel(new GridLayout(5, 1));
			haut.add(new JLabel(I18n.get("chartChooser.output")));
			haut.add(combosSti[i]);
			haut.add(new JLabel(I18n.get("chartChooser.observed")));
			haut.add(combosObs[i]);
			haut.add(new JLabel(I18n.get("chartChooser.variables")));
			panels[i] = new JPanel(new BorderLayout());
			panels[i].setBorder(BorderFactory.createTitledBorder(I18n.get("chartViewer.tab.nchart", i + 1)));
			panels[i].add(haut, BorderLayout.NORTH);
			panels[i].add(new JScrollPane(listesVar[i]), BorderLayout.CENTER);
			// Only the first panel starts visible, matching the combo's default count of 1.
			panels[i].setVisible(i == 0);
			centre.add(panels[i]);
		}
		comboNbGraf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < MAX_GRAF; i++)
					panels[i].setVisible(i < (Integer) comboNbGraf.getSelectedItem());
				pack();
			}
		});

		JPanel nord = new JPanel();
		nord.add(new JLabel(I18n.get("chartChooser.count")));
		nord.add(comboNbGraf);
		JPanel sud = new JPanel();
		sud.add(ButtonFactory.makeButton(I18n.get("button.ok"), OK, this));
		sud.add(ButtonFactory.makeButton(I18n.get("button.cancel"), CANCEL, this));
		add(nord, BorderLayout.NORTH);
		add(centre, BorderLayout.CENTER);
		add(sud, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	/** Lists the header columns after ian;mo;jo;jul of the chosen output file. */
	private void chargeVariables(int i) {
		// This is null when the workspace has no output file; the list then stays empty and OK
		// later warns for this chart.
		String nom = (String) combosSti[i].getSelectedItem();
		if (nom == null)
			return;
		File f = new File(Settings.getDirectory(), nom);
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			String[] entete = br.readLine().split(";");
			// A header "ian;mo;jo;jul;lai(n);masec(n)" has 6 fields and gives 2 variables; a
			// header with four fields or fewer gives an empty list rather than a negative size.
			String[] variables = new String[Math.max(0, entete.length - 4)];
			for (int j = 0; j < variables.length; j++)
				variables[j] = entete[j + 4].trim();
			listesVar[i].setListData(variables);
		} catch (IOException e) {
			PopupFactory.showError(this, I18n.get("file.error.read", f), e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (CANCEL.equals(e.getActionCommand())) {
			dispose();
			return;
		}
		int n = (Integer) comboNbGraf.getSelectedItem();
		// Only the shown charts are checked, and the first failure returns before any result field
		// changes.
		for (int i = 0; i < n; i++) {
			int choisies = listesVar[i].getSelectedValuesList().size();
			if (combosSti[i].getSelectedItem() == null) {
				PopupFactory.showWarning(this, I18n.get("chartChooser.error.output", i + 1));
				return;
			}
			// Selecting 0 or 11 variables is refused here.
			if (choisies < 1 || choisies > MAX_VAR) {
				PopupFactory.showWarning(this, I18n.get("chartChooser.error.variables", i + 1, MAX_VAR));
				return;
			}
		}
		nbGraf = n;
		nomFic = new String[n];
		nomFicObs = new String[n];
		obsOrNot = new boolean[n];
		nomVar = new String[n];
		nomOnglets = new String[n];
		nbVar = new int[n];
		File dir = Settings.getDirectory();
		for (int i = 0; i < n; i++) {
			String sti = (String) combosSti[i].getSelectedItem();
			String obs = (String) combosObs[i].getSelectedItem();
			List<String> variables = listesVar[i].getSelectedValuesList();
			nomFic[i] = new File(dir, sti).getPath();
			obsOrNot[i] = !obs.isEmpty();
			nomFicObs[i] = obsOrNot[i] ? new File(dir, obs).getPath() : null;
			nomVar[i] = String.join(";", variables);
			nbVar[i] = variables.size();
			// The tab name is "a.sti - b.obs" with an observation file and just "a.sti" without.
			nomOnglets[i] = obsOrNot[i] ? sti + " - " + obs : sti;
		}
		// The dialog is disposed before the chart window opens, and a read failure is reported
		// with this dialog as the owner.
		dispose();
		try {
			new OutputControlerGraphic(this).setVisible(true);
		} catch (IOException ex) {
			PopupFactory.showError(this, I18n.get("file.error.read", ex.getMessage()), ex.getCause());
		}
	}

	/**
	 * The getters return the arrays themselves, not copies.
	 */
	public int getNbGraf() {
		return nbGraf;
	}

	public String[] getNomFic() {
		return nomFic;
	}

	public String[] getNomFicObs() {
		return nomFicObs;
	}

	public boolean[] getObsOrNot() {
		return obsOrNot;
	}

	public String[] getNomVar() {
		return nomVar;
	}

	public String[] getNomOnglets() {
		return nomOnglets;
	}

	public int[] getNbVar() {
		return nbVar;
	}
}
