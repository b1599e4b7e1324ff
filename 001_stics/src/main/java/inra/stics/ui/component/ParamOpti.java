/*
 * Builds a one-row panel of optimization settings: a tolerance field, a maximum-iteration field
 * and a disabled calculation choice. The getters read these widgets when called and turn text that
 * will not parse into -1.
 */
package inra.stics.ui.component;

import inra.stics.lang.I18n;
import inra.stics.process.OptimizationProcess;
import inra.stics.ui.utils.GBC;

import java.awt.Choice;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ParamOpti extends JPanel {
	/**
	 * The fields start with 1e-3 and 200 as default text.
	 */
	private JTextField tolerance = new JTextField("1e-3");
	private JTextField nbMaxIter = new JTextField("200");
	private Choice choixCalcul = new Choice();

	private JLabel labelTolerance = new JLabel(
			I18n.get("paramOpti.tol"));

	private JLabel labelMaxIter = new JLabel(
			I18n.get("paramOpti.maxIter"));

	private JLabel labelchoixCalcul = new JLabel(
			I18n.get("paramOpti.choixCalcul"));

	public ParamOpti() {
		super();

		choixCalcul.add(I18n.get("paramOpti.nomcalcul.multi"));
		choixCalcul.add(I18n.get("paramOpti.nomcalcul.une"));

		JPanel panneauMonosimulation = new JPanel();
		panneauMonosimulation.add(labelchoixCalcul);
		panneauMonosimulation.add(choixCalcul);
		// The choice is disabled, so the user cannot change its selection.
		choixCalcul.setEnabled(false);
		choixCalcul.repaint();

		JPanel panneauTol = new JPanel();
		panneauTol.add(labelTolerance);
		panneauTol.add(tolerance);

		JPanel panneauMax = new JPanel();
		panneauMax.add(labelMaxIter);
		panneauMax.add(nbMaxIter);

		setLayout(new GridBagLayout());
		add(panneauTol, new GBC(0, 0));
		add(panneauMax, new GBC(1, 0));
		add(panneauMonosimulation, new GBC(2, 0));
	}

	/**
	 * Compares the selected item with fixed literal strings rather than the localized labels added
	 * above; any item that matches none of them gives -1, and "Multi variables" gives 3.
	 */
	public int getChoixCalcul() {
		if (choixCalcul.getSelectedItem().equals("une fois"))
			return OptimizationProcess.UNEFOIS;
		else if (choixCalcul.getSelectedItem().equals("One variable"))
			return OptimizationProcess.UNEVARIABLE;
		else if (choixCalcul.getSelectedItem().equals("Multi variables"))
			return 3;
		else
			return -1;
	}

	public double getTolerance() {
		double tol = -1;

		// Any exception from parsing, for example on the text "abc", gives -1.
		try {
			tol = Double.parseDouble(tolerance.getText());
		} catch (Exception e) {
			tol = -1;
		}

		return tol;
	}

	public int getMaxIteration() {
		int maxIter = -1;

		// Text that is not an integer, for example "2.5", gives -1.
		try {
			maxIter = Integer.parseInt(nbMaxIter.getText());
		} catch (Exception e) {
			maxIter = -1;
		}

		return maxIter;
	}
}
