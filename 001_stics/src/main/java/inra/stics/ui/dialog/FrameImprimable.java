/*
 * Shows a DrawPanel chart in a document-modal dialog from which it can be printed. The first
 * constructor builds chart legends by splitting the panel's initial Y legend at spaces and pairing
 * the labels with a fixed colour list, and offers only a print button. The second constructor
 * reads a result file holding a message and five parameter values, then lays them out beside the
 * chart with the observed and interpolated file names, and adds print, help and cancel buttons.
 * actionPerformed tells the buttons apart by event source.
 */
package inra.stics.ui.dialog;

import inra.stics.lang.I18n;
import inra.stics.tools.PopupFactory;
import inra.stics.ui.component.GridBagConstrainLayout;
import inra.stics.ui.output.DrawPanel;
import inra.stics.ui.output.PrintUtilities;
import inra.stics.ui.utils.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FrameImprimable extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private DrawPanel dpPrint;

	private String nomfichier;

	private JPanel buttonPanel;

	/**
	 * Legend colours, handed over whole together with the labels; the DrawPanel pairs them with
	 * the labels.
	 */
	private static final Color couleur[] = { Color.red, Color.blue, Color.magenta, Color.orange, Color.cyan,
			Color.green, Color.gray, Color.yellow, Color.black, Color.pink };

	private String message;

	/**
	 * Values read from the second constructor's file, in file order, shown as k, a, Ti, b and Tf.
	 */
	private String param[];

	private File ficLu;

	private JButton helpButton;

	private JButton cancelButton;

	private JButton printButton;

	
	/**
	 * With this constructor helpButton and cancelButton stay null, so actionPerformed can only
	 * match the print button; the window is closed through its frame and is then disposed.
	 */
	public FrameImprimable(Window parent, DrawPanel dp, String nomfichier) {
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.dpPrint = dp;
		this.nomfichier = nomfichier;

		Container c = getContentPane();

		dpPrint.setPreferredSize(new Dimension(450, 450));
		// A Y legend of "LAI obs" gives the two labels "LAI" and "obs"; a blank legend gives an
		// empty array.
		StringTokenizer st = new StringTokenizer(dpPrint.getLegendeYInit(), " ");
		String[] legendes = new String[st.countTokens()];
		for (int i = 0; i < legendes.length; i++) {
			legendes[i] = st.nextToken();
		}
		dpPrint.setLegende(couleur, legendes);
		dpPrint.setVisibleCoord(false);

		JLabel jl = new JLabel("File : " + nomfichier);
		jl.setHorizontalAlignment(SwingConstants.CENTER);
		c.add(jl, BorderLayout.NORTH);

		printButton = new JButton(I18n.get("button.print"));
		printButton.addActionListener(this);
		printButton.setToolTipText("Start printing");

		buttonPanel = new JPanel();
		buttonPanel.add(printButton);

		c.add(buttonPanel, BorderLayout.SOUTH);
		c.add(dpPrint, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(parent);
	}

	/** Creates a new instance of FrameImprimable */
	public FrameImprimable(Window parent, DrawPanel dp, String nomfichier, String nomficObs) {
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);

		this.dpPrint = dp;
		this.nomfichier = nomfichier;
		// ficLu keeps the full path for reading, while nomfichier is cut to the text after the
		// last '/'. For example, "out/sortie.lai" becomes "sortie.lai", and a name with no '/'
		// stays whole because lastIndexOf returns -1.
		ficLu = new File(this.nomfichier);
		this.nomfichier = this.nomfichier.substring(this.nomfichier.lastIndexOf("/") + 1);
		// Same cut for the observed file name, which is only displayed.
		String nomficObsCourt = nomficObs.substring(nomficObs.lastIndexOf("/") + 1);

		Color bleuClair = new Color(160, 246, 251);
		Container c = getContentPane();
		GridBagConstrainLayout gbl = new GridBagConstrainLayout();
		c.setLayout(gbl);

		dpPrint.setPreferredSize(new Dimension(430, 450));
		dpPrint.setVisibleCoord(false);

		param = new String[5];

		FileReader fr;
		fr = null;
		// The file must hold a message line, then five lines. On each of those lines the second
		// space-separated token is kept and the first is ignored. On a read error, a missing line or
		// a missing token the trace is printed and the dialog still opens, with unread parameters
		// left null.
		try {
			fr = new FileReader(ficLu);
			BufferedReader br = new BufferedReader(fr);
			StringTokenizer st;
			message = br.readLine();
			String ligne = null;
			for (int i = 0; i < 5; i++) {
				ligne = br.readLine();
				st = new StringTokenizer(ligne, " ");
				st.nextToken();
				param[i] = st.nextToken();
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		JLabel jl2 = new JLabel("Observed data file : " + nomficObsCourt);
		jl2.setForeground(Color.red);
		jl2.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel jl = new JLabel("Interpolated LAI file : " + this.nomfichier);
		jl.setForeground(Color.blue);
		jl.setHorizontalAlignment(SwingConstants.CENTER);
		// message is still null if the first read failed, and the label then shows no text.
		JLabel jl4 = new JLabel(message);
		jl4.setHorizontalAlignment(SwingConstants.CENTER);

		JPanel pan1, pan2;
		pan1 = new JPanel();
		pan1.setLayout(new GridLayout(3, 1));
		pan1.add(jl2);
		pan1.add(jl);
		pan1.add(jl4);

		JLabel l1, l2, l3, l4, l5;
		// A parameter that was not read shows as "k  = null", because string concatenation renders
		// null as that text.
		l1 = new JLabel(" k  = " + param[0]);
		l2 = new JLabel(" a = " + param[1]);
		l3 = new JLabel(" Ti = " + param[2]);
		l4 = new JLabel(" b  = " + param[3]);
		l5 = new JLabel(" Tf  = " + param[4]);

		pan2 = new JPanel();
		pan2.setBackground(bleuClair);
		pan2.setBorder(BorderFactory.createLineBorder(Color.black));
		pan2.setLayout(new GridLayout(5, 1));
		pan2.add(l1);
		pan2.add(l2);
		pan2.add(l3);
		pan2.add(l4);
		pan2.add(l5);

		printButton = ButtonFactory.makeButton(I18n.get("button.print.dialog"), this);
		helpButton = ButtonFactory.makeButton(I18n.get("button.help.dialog"), this);
		cancelButton = ButtonFactory.makeButton(I18n.get("button.cancel"), this);

		buttonPanel = new JPanel();
		buttonPanel.add(printButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(cancelButton);

		gbl.constrain(c, pan1, 1, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.1, 0.1, 0, 0, 0, 0);
		gbl.constrain(c, pan2, 3, 1, 1, 3, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.1, 0.1, 0, 0, 0,
				5);
		gbl.constrain(c, dpPrint, 0, 1, 3, 3, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 2, 2, 0, 0, 0, 2);
		gbl.constrain(c, buttonPanel, 1, 4, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.SOUTH, 0.1, 0.1, 0, 0, 0,
				2);
		pack();
		// Centred on the screen rather than on the parent, unlike the first constructor.
		setLocationRelativeTo(null);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == printButton) {
			buttonPanel.setVisible(false);
			PrintUtilities.printComponent(dpPrint);
			buttonPanel.setVisible(true);
		} else if (event.getSource() == cancelButton) {
			dispose();
		} else if (event.getSource() == helpButton) {
			// In the second constructor nomfichier is the shortened name, so the help text names
			// the file without its directory.
			PopupFactory.showInfo(this, I18n.get("chartViewer.lai.help", nomfichier));
		}
	}

}
