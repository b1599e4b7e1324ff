/*
 * Builds the chart viewer frame for simulation outputs and loads the day-indexed values for its
 * curves from semicolon-separated files. The per-tab arrays (file names, draw panels, print
 * buttons, zoom text fields, year and zoom bounds) must be set through the protected setters
 * before the panel builders run, since those builders index into them by tab. makePagePanel
 * assembles one tab from the legend, zoom and year panes plus a print button, and actionPerformed
 * matches that button in boutonPrint back to its tab. recupDate works out anFin and the row bounds
 * first, then calls recupDataFicObs to fill T, because the day offset for later years depends on
 * anDeb and anFin.
 */
package inra.stics.ui.output;

import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.tools.FontFactory;
import inra.stics.tools.csv.CsvTokenizer;
import inra.stics.ui.component.GridBagConstrainLayout;
import inra.stics.ui.dialog.ChoixGraphic;
import inra.stics.ui.dialog.FrameImprimable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.Year;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Acts as the ActionListener for the print buttons, which actionPerformed matches against
 * boutonPrint.
 */
public abstract class ControlerGraphic extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JTabbedPane tabbedPane;

	private JButton[] boutonPrint;

	private DrawModel DM;

	/**
	 * Full-size draw panels, one per tab, indexed like Nomfic and boutonPrint.
	 */
	private DrawPanel[] DP;

	private DrawPanel[] DP_mini;

	private Courbe C;

	private Courbe CO;

	/**
	 * Day-indexed value buffer, replaced by each recupDataFicObs call; a null slot holds no value,
	 * either missing or never read.
	 */
	private Float[] T;

	private ChoixGraphic choix;

	private String[] Nomfic;

	private String[] NomficObs;

	private boolean[] ObsOrNot;

	private String[] NomVar;

	private String[] NomOnglets;

	private int[] NbVar;

	/**
	 * Bounds the loops in makeMiniPanel and actionPerformed, so every array indexed by tab needs
	 * at least this many entries.
	 */
	private int NbGraf;

	/**
	 * First day of the requested period, read through getIntDeb; recupDate compares it with column
	 * 3 of the data rows.
	 */
	private int deb;

	/**
	 * Last day of the requested period, searched within the year anFin.
	 */
	private int fin;

	private int anDeb;

	/**
	 * Overwritten by recupDate with the year of each data row it reads.
	 */
	private int anFin;

	private int tailleFicSTI = 0;

	/**
	 * Per-tab first and last years, shown by getPaneAn.
	 */
	private int[] AnDeb;

	private int[] AnFin;

	/**
	 * Legend colours, indexed by the curve's position in getDescripCourbes; there are ten entries.
	 */
	public static final Color[] COULEURS = { Color.red, Color.blue,
			Color.magenta, Color.orange, Color.cyan, Color.green, Color.gray,
			Color.yellow, Color.black, Color.pink };

	/**
	 * Zoom text fields per tab, created by getPaneZoom; the start fields are read through getDeb
	 * and the end fields through getTextFieldFin.
	 */
	private JTextField[] Deb, Fin;

	/**
	 * Outer bounds that a zoom may not leave; they must be set before any zoom button is pressed.
	 */
	private int[] debInit, finInit;

	/**
	 * Last range applied to each panel, seeded from getEchelle, so that a zoom repeating it is
	 * skipped.
	 */
	private int[] debCourant, finCourant;

	/**
	 * Places slots 0 and 1 at x 0 and slots 2 and 3 at x 2. Each panel spans 2x2 cells, with its
	 * file-name label in the row just below, at y 2 or 5. The position tables hold four slots, so
	 * NbGraf must be at most four.
	 */
	protected Component makeMiniPanel(DrawPanel[] DP, String[] Nomfic) {
		JPanel content = new JPanel();
		GridBagConstrainLayout layout = new GridBagConstrainLayout();
		content.setLayout(layout);
		int[] ABS = { 0, 0, 2, 2 };
		int[] ORD = { 0, 3, 0, 3 };
		int[] Label_ABS = { 0, 0, 2, 2 };
		int[] Label_ORD = { 2, 5, 2, 5 };

		for (int i = 0; i < this.getNbGraf(); i++) {
			JLabel nomfichier = new JLabel(new File(Nomfic[i]).getName());
			nomfichier.setHorizontalAlignment(SwingConstants.CENTER);
			DP[i].setPreferredSize(new Dimension(225, 225));
			layout.constrain(content, DP[i], ABS[i], ORD[i], 2, 2,
					GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0, 10, 10, 10, 10);
			layout.constrain(content, nomfichier, Label_ABS[i],
					Label_ORD[i], 2, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0, 0, 0,
					5, 0);
		}

		return content;
	}

	/**
	 * Builds one full tab. The file label spans columns 0-4 of row 0, and the 430x450 panel below
	 * it spans 5x5 cells. To its right sit the legend at row 1, the print button at rows 4-5 and
	 * the zoom pane at row 5, with the year pane under the panel at row 6. A non-null NomficObs
	 * adds the observation file to the label and switches the legend to simulated/observed pairs.
	 */
	protected Component makePagePanel(DrawPanel DP, String NomCourbe,
			String Nomfic, String NomficObs, JButton printB, int j) {
		JLabel nomfichier = new JLabel();
		boolean variableObservee = false;
		String file = new File(Nomfic).getName();

		if (NomficObs == null)
			nomfichier.setText(I18n.get("chartViewer.file", file));
		else {
			variableObservee = true;

			nomfichier.setText(I18n.get("chartViewer.fileWithObs", file,
					new File(NomficObs).getName()));
		}

		nomfichier.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel content2 = new JPanel();
		GridBagConstrainLayout layout2 = new GridBagConstrainLayout();
		content2.setLayout(layout2);
		DP.setPreferredSize(new Dimension(430, 450));
		new DrawModel();
		// The legend's visibility toggles act on the model held by this panel.
		JPanel descrip = this.getDescripCourbes(NomCourbe, DP.getDM(),
				variableObservee);
		// Also seeds debCourant and finCourant for tab j from the panel's current scale.
		JPanel panelZoom = this.getPaneZoom(DP, j);
		JPanel panelAn = this.getPaneAn(j);
		layout2.constrain(content2, nomfichier, 0, 0, 5, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
				0.0, 0.0, 0, 0, 2, 0);
		layout2.constrain(content2, DP, 0, 1, 5, 5, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 0.0, 0.0, 0,
				0, 0, 0);
		layout2.constrain(content2, descrip, 5, 1, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0,
				0.0, 0, 0, 0, 0);
		layout2.constrain(content2, printB, 6, 4, 1, 2, GridBagConstraints.NONE, GridBagConstraints.CENTER,
				0.0, 0.0, 10, 0, 10, 0);
		layout2.constrain(content2, panelAn, 0, 6, 5, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 0.0,
				0.0, 0, 0, 0, 0);
		layout2.constrain(content2, panelZoom, 5, 5, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTH, 0.0,
				0.0, 0, 0, 0, 0);
		return content2;
	}

	/**
	 * Opens a printable frame for the panel whose button fired, passing that tab's file name.
	 */
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < this.getNbGraf(); i++) {
			if (e.getSource() == this.getBoutonPrint()[i]) {
				FrameImprimable F = new FrameImprimable(this, this.getDP()[i]
						.COPY(), this.getNomfic()[i]);
				F.setVisible(true);
				// Setting i to NbGraf ends the loop after the first match.
				i = this.getNbGraf();
			}
		}
	}

	/**
	 * Shows a year range when the tab's first and last years differ, otherwise a single year.
	 */
	protected JPanel getPaneAn(int numOnglet) {
		JPanel paneAn = new JPanel();
		paneAn.setBorder(BorderFactory.createLoweredBevelBorder());

		if (this.getTabAnDeb()[numOnglet] != this.getTabAnFin()[numOnglet]) {
			paneAn.add(new JLabel(I18n.get("chartViewer.years", this.getTabAnDeb()[numOnglet],
					this.getTabAnFin()[numOnglet])));
		} else {
			paneAn.add(new JLabel(I18n.get("chartViewer.year", this
					.getTabAnDeb()[numOnglet])));
		}
		return paneAn;
	}

	/**
	 * Builds the legend from NomCourbe split on ';', with each name trimmed. Without observations
	 * there is one row per curve: a coloured dash and a clickable name. With observations each
	 * curve gets a second row holding a coloured X and its observed label, so "a; b" gives four
	 * rows.
	 */
	protected JPanel getDescripCourbes(String NomCourbe, DrawModel dm,
			boolean InclObs) {
		JPanel panelDescripCourbes = new JPanel();
		panelDescripCourbes.setBorder(BorderFactory.createTitledBorder(null,
				I18n.get("chartViewer.caption.title"),
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, FontFactory.makeBoldFont()));
		StringTokenizer st = new StringTokenizer(NomCourbe, ";");
		String[] NC = new String[st.countTokens()];
		int N;
		if (InclObs == true)
			N = NC.length * 2;
		else
			N = NC.length;
		panelDescripCourbes.setLayout(new GridLayout(N, 2, 2, 2));
		for (int i = 0; i < NC.length; i++) {
			NC[i] = st.nextToken().trim();
		}
		for (int i = 0; i < NC.length; i++) {
			final int numC;
			if (InclObs == true)
				numC = 2 * i;
			else
				numC = i;

			JLabel leLabelcol = new JLabel("---");
			leLabelcol.setForeground(COULEURS[i]);
			leLabelcol.setHorizontalAlignment(SwingConstants.CENTER);

			JLabel leLabelNom = new JLabel(NC[i]);
			// Visibility toggling is offered only on legends without observation rows.
			if (InclObs != true) {
				leLabelNom.setToolTipText(I18n
						.get("chartViewer.caption.curveVisibility"));
				// Clicking a curve name toggles that curve's visibility
				leLabelNom.addMouseListener(new MouseAdapter() {
					protected final Cursor s_handCursor = new Cursor(
							Cursor.HAND_CURSOR);
					protected final Cursor s_defaultCursor = new Cursor(
							Cursor.DEFAULT_CURSOR);

					public void mousePressed(MouseEvent e) {
						dm.setVisible(numC, !dm.isVisible(numC));
						// MouseAdapter has no repaint method, so this repaints the enclosing
						// frame, which redraws the panel with the new visibility.
						repaint();
					}

					public void mouseEntered(MouseEvent e) {
						// The hand cursor is set on the whole frame while the pointer is over the
						// name and is reset on exit.
						ControlerGraphic.this.setCursor(s_handCursor);
					}

					public void mouseExited(MouseEvent e) {
						ControlerGraphic.this.setCursor(s_defaultCursor);
					}
				});
			}
			panelDescripCourbes.add(leLabelcol);
			panelDescripCourbes.add(leLabelNom);

			if (InclObs == true) {
				JLabel btCroix = new JLabel("X");
				btCroix.setForeground(COULEURS[i]);
				btCroix.setHorizontalAlignment(SwingConstants.CENTER);

				JLabel leLabelNomObs = new JLabel(I18n.get(
						"chartViewer.caption.observed", NC[i]));
				panelDescripCourbes.add(btCroix);
				panelDescripCourbes.add(leLabelNomObs);
			}

		}
		return panelDescripCourbes;
	}

	/**
	 * Both fields start from the panel's getEchelle values (start, end), which are also stored as
	 * the current range. The Deb and Fin arrays must already be allocated, since the new fields
	 * are stored into them.
	 */
	protected JPanel getPaneZoom(final DrawPanel DP2, final int numDP) {
		int[] TAB;
		JPanel panelZoom = new JPanel();
		panelZoom
				.setBorder(BorderFactory.createTitledBorder(
						null,
						I18n.get("chartViewer.zoom.date.title"),
						TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, FontFactory
								.makeBoldFont()));
		TAB = DP2.getEchelle();
		this.getTabDebCourant()[numDP] = TAB[0];
		this.getTabFinCourant()[numDP] = TAB[1];
		String Debut = String.valueOf(TAB[0]);
		String Fin = String.valueOf(TAB[1]);
		this.getDeb()[numDP] = new JTextField(Debut, 5);
		this.getDeb()[numDP].setBackground(Color.white);
		this.getTextFieldFin()[numDP] = new JTextField(Fin, 5);
		this.getTextFieldFin()[numDP].setBackground(Color.white);
		JButton plusPetitZoom = new JButton(I18n
				.get("chartViewer.zoom.date.button"));
		plusPetitZoom.addActionListener(new ActionListener() {

			// Integer.parseInt throws NumberFormatException on text that is not an integer, before
			// any bound check. Example: with initial and current bounds 1..365, 50..120 is
			// applied, while 0..120 or 1..365 is ignored.
			public void actionPerformed(ActionEvent e) {
				int NouveauDeb = Integer.parseInt(ControlerGraphic.this
						.getDeb()[numDP].getText());
				int NouveauFin = Integer.parseInt(ControlerGraphic.this
						.getTextFieldFin()[numDP].getText());
				// Ignore ranges outside the initial bounds or identical to the current one
				if (NouveauDeb < ControlerGraphic.this.getTabDebInit()[numDP]
						|| NouveauFin > ControlerGraphic.this.getTabFinInit()[numDP]
						|| (NouveauDeb == ControlerGraphic.this
								.getTabDebCourant()[numDP] && NouveauFin == ControlerGraphic.this
								.getTabFinCourant()[numDP])) {
				} else {
					// The applied range is remembered, so pressing again with the same text does
					// nothing.
					DP2.setEchelle(NouveauDeb, NouveauFin);
					ControlerGraphic.this.getTabDebCourant()[numDP] = NouveauDeb;
					ControlerGraphic.this.getTabFinCourant()[numDP] = NouveauFin;
				}
			}
		});
		panelZoom.add(new JLabel(I18n.get("chartViewer.zoom.date.from")));
		panelZoom.add(this.getDeb()[numDP]);
		panelZoom.add(new JLabel(I18n.get("chartViewer.zoom.date.to")));
		panelZoom.add(this.getTextFieldFin()[numDP]);
		panelZoom.add(plusPetitZoom);
		return panelZoom;
	}

	/**
	 * Returns the 1-based position of the data row matching (annee, NumJour), with the header
	 * skipped, the year in column 0 and the day in column 3. Example: data rows for days 100, 101
	 * and 102 of the same year, searched with NumJour 102, give n = 1 + 2 = 3. Without a match,
	 * the result is 1 plus the number of earlier rows.
	 */
	private int search(int NumJour, int annee, File fic) throws IOException {
		int n = 1;
		BufferedReader input = null;
		try {

			input = new BufferedReader(new FileReader(fic));
			input.readLine();

			for (String line; (line = input.readLine()) != null;) {
				CsvTokenizer st = new CsvTokenizer(line, ";");

				String[] C = new String[st.countTokens()];
				for (int j = 0; j < C.length; j++) {
					C[j] = st.nextToken().trim();
				}
				int an = Integer.parseInt(C[0]);
				int dat = Integer.parseInt(C[3]);
				// Only rows before the target are counted; later rows are passed over without
				// ending the scan.
				if (an < annee) {
					n++;
				} else if (an == annee) {
					if (dat < NumJour) {
						n++;
					} else if (dat == NumJour) {
						return n;
					}
				}
			}
		} finally {
			if (input != null)
				input.close();
		}
		return n;
	}

	/**
	 * Finds the row range of the requested period in Nomfic and loads the chosen column into T. n
	 * counts every data row, and when the file has more than one data row, anFin ends as the year
	 * of the last one. The end bound is then derived from n and passed to recupDataFicObs. With
	 * isVarOb true the column read is always "lai(n)", whatever NomVar holds.
	 */
	protected void recupDate(String NomVar, String Nomfic, boolean isVarOb)
			throws IOException {
		File f = new File(Nomfic);

		int jourDeb = this.getIntDeb();
		int jourFin = this.getFin();
		int anFin2 = 0;

		int borne1;
		int n = 1;

		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(f));
			input.readLine();

			String line = input.readLine();
			CsvTokenizer st = new CsvTokenizer(line, ";");

			String[] C = new String[st.countTokens()];
			for (int j = 0; j < C.length; j++) {
				C[j] = st.nextToken().trim();
			}
			// Day of the first data row. If the file starts on or after deb, the range starts at
			// row 1; otherwise search locates deb within anDeb. This row also fixes C.length, the
			// column count used to parse every later row.
			int rang = Integer.parseInt(C[3]);
			if (rang >= jourDeb)
				borne1 = 1;
			else
				borne1 = this.search(this.getIntDeb(), this.getAnDeb(), f);
			while ((line = input.readLine()) != null) {
				CsvTokenizer st2 = new CsvTokenizer(line, ";");

				for (int j = 0; j < C.length; j++) {
					C[j] = st2.nextToken().trim();
				}
				anFin2 = Integer.parseInt(C[0]);
				this.setAnFin(anFin2);
				n++;

			}
			// The reader is closed and nulled before recupDataFicObs reopens the file, so the
			// finally block does not close it a second time.
			input.close();
			input = null;
			// Example with deb 100 and 30 rows: fin 120 gives n = 31, so all 30 rows are read,
			// while fin 200 gives n = search(200, anFin) + 1.
			if (this.getIntDeb() + n > jourFin) {
				n++;
			} else {
				n = this.search(this.getFin(), this.getAnFin(), f) + 1;
			}

			if (isVarOb == true)
				this.recupDataFicObs(borne1, n, "lai(n)", f);

			else
				this.recupDataFicObs(borne1, n, NomVar, f);
		} finally {
			if (input != null)
				input.close();
		}

	}

	/**
	 * Reads data rows until the counter reaches pos2, so pos2 - 1 rows are read; for example, pos2
	 * 31 reads 30 rows. Each value goes into the slot for its day.
	 */
	private void recupDataFicObs(int pos1, int pos2, String Nom, File f)
			throws IOException {
		// 733 slots: days of the first year go to 1..365 (366 in a leap year), and days of a later
		// year are offset by the length of the first year, up to 732.
		this.setT(new Float[733]);
		BufferedReader input = null;
		int indice = 0, C = 0;
		int nbLignes = 1;

		try {
			input = new BufferedReader(new FileReader(f));
			String line = input.readLine();

			CsvTokenizer st = new CsvTokenizer(line, ";");

			String[] element = new String[st.countTokens()];
			for (int j = 0; j < element.length; j++) {
				element[j] = st.nextToken().trim();
			}
			// C is set at each header equal to Nom, and for a name present once it is that
			// column's index. C stays 0 when no header matches, so a column at index 0 is never
			// read either.
			for (int j = 0; j < element.length; j++) {
				if (!(element[j].equals(Nom))) {
					indice++;
				} else {
					C = indice;
				}
			}

			while (nbLignes != pos2 && (line = input.readLine()) != null) {
				SticsLog.debug(line);

				CsvTokenizer st2 = new CsvTokenizer(line, ";");

				for (int j = 0; j < element.length; j++) {
					element[j] = st2.nextToken().trim();
				}

				// Example: day 10 of the year after a 365-day anDeb goes to index 375.
				int value_jour = Integer.parseInt(element[3]);
				// Days of the following year are stored after those of the first year
				if (this.getAnFin() - this.getAnDeb() > 0) {
					if (Integer.parseInt(element[0]) > this.getAnDeb())
						value_jour += Year.of(this.getAnDeb()).length();
				}
				// A C of 0 means nothing is stored. Any value that is neither a -999.99 marker nor
				// a number makes Float.valueOf throw NumberFormatException.
				if (C != 0) {
					// -999.99 marks a missing value
					if (element[C].startsWith("-999.99"))
						this.getT()[value_jour] = null;

					else
						this.getT()[value_jour] = Float.valueOf(element[C]);

					SticsLog.debug("valeur : " + this.getT()[value_jour]
							+ " indice tab : " + value_jour);
				}
				nbLignes++;

			}
		} finally {
			if (input != null)
				input.close();
		}

	}

	protected JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	protected void setTabbedPane(JTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;
	}

	/**
	 * Returns the zoom start text fields; the start day itself comes from getIntDeb.
	 */
	protected JTextField[] getDeb() {
		return Deb;
	}

	protected void setDeb(JTextField[] deb) {
		Deb = deb;
	}

	protected JButton[] getBoutonPrint() {
		return boutonPrint;
	}

	protected void setBoutonPrint(JButton[] boutonPrint) {
		this.boutonPrint = boutonPrint;
	}

	protected DrawModel getDM() {
		return DM;
	}

	protected void setDM(DrawModel dm) {
		DM = dm;
	}

	protected DrawPanel[] getDP() {
		return DP;
	}

	protected void setDP(DrawPanel[] dp) {
		DP = dp;
	}

	protected DrawPanel[] getDP_mini() {
		return DP_mini;
	}

	protected void setDP_mini(DrawPanel[] dp_mini) {
		DP_mini = dp_mini;
	}

	protected Courbe getC() {
		return C;
	}

	protected void setC(Courbe c) {
		C = c;
	}

	protected Courbe getCO() {
		return CO;
	}

	protected void setCO(Courbe co) {
		CO = co;
	}

	protected Float[] getT() {
		return T;
	}

	protected void setT(Float[] t) {
		T = t;
	}

	protected ChoixGraphic getChoix() {
		return choix;
	}

	protected void setChoix(ChoixGraphic choix) {
		this.choix = choix;
	}

	protected String[] getNomfic() {
		return Nomfic;
	}

	protected void setNomfic(String[] nomfic) {
		Nomfic = nomfic;
	}

	protected String[] getNomficObs() {
		return NomficObs;
	}

	protected void setNomficObs(String[] nomficObs) {
		NomficObs = nomficObs;
	}

	protected boolean[] getObsOrNot() {
		return ObsOrNot;
	}

	protected void setObsOrNot(boolean[] obsOrNot) {
		ObsOrNot = obsOrNot;
	}

	protected String[] getNomVar() {
		return NomVar;
	}

	protected void setNomVar(String[] nomVar) {
		NomVar = nomVar;
	}

	protected String[] getNomOnglets() {
		return NomOnglets;
	}

	protected void setNomOnglets(String[] nomOnglets) {
		NomOnglets = nomOnglets;
	}

	protected int[] getNbVar() {
		return NbVar;
	}

	protected void setNbVar(int[] nbVar) {
		NbVar = nbVar;
	}

	protected int getNbGraf() {
		return NbGraf;
	}

	protected void setNbGraf(int nbGraf) {
		NbGraf = nbGraf;
	}

	protected int getIntDeb() {
		return deb;
	}

	protected void setIntDeb(int intDeb) {
		this.deb = intDeb;
	}

	/**
	 * Returns the end day; the end text fields come from getTextFieldFin.
	 */
	protected int getFin() {
		return fin;
	}

	protected void setFin(int fin) {
		this.fin = fin;
	}

	protected int getAnDeb() {
		return anDeb;
	}

	protected void setAnDeb(int anDeb) {
		this.anDeb = anDeb;
	}

	protected int getAnFin() {
		return anFin;
	}

	protected void setAnFin(int anFin) {
		this.anFin = anFin;
	}

	protected int getTailleFicSTI() {
		return tailleFicSTI;
	}

	protected void setTailleFicSTI(int tailleFicSTI) {
		this.tailleFicSTI = tailleFicSTI;
	}

	protected int[] getTabAnDeb() {
		return AnDeb;
	}

	protected void setTabAnDeb(int[] tabAnDeb) {
		AnDeb = tabAnDeb;
	}

	protected int[] getTabAnFin() {
		return AnFin;
	}

	protected void setTabAnFin(int[] tabAnFin) {
		AnFin = tabAnFin;
	}

	protected JTextField[] getTextFieldFin() {
		return Fin;
	}

	protected void setTextFieldFin(JTextField[] fin) {
		Fin = fin;
	}

	protected int[] getTabDebInit() {
		return debInit;
	}

	protected void setTabDebInit(int[] debInit) {
		this.debInit = debInit;
	}

	protected int[] getTabFinInit() {
		return finInit;
	}

	protected void setTabFinInit(int[] finInit) {
		this.finInit = finInit;
	}

	protected int[] getTabDebCourant() {
		return debCourant;
	}

	protected void setTabDebCourant(int[] debCourant) {
		this.debCourant = debCourant;
	}

	protected int[] getTabFinCourant() {
		return finCourant;
	}

	protected void setTabFinCourant(int[] finCourant) {
		this.finCourant = finCourant;
	}

}
