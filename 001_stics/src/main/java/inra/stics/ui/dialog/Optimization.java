/*
 * Builds a modal dialog where the user picks USMs with observations, variables and parameters,
 * then launches an optimization run. The constructor lays out the pickers, then packs and shows
 * the dialog. The OK button goes through verifierEtLancer, which checks that each selection is
 * non-empty and asks for confirmation before calling startOptimization. startOptimization
 * registers the chosen parameters, feeds every selection from the pickers and ParamOpti into an
 * OptimizationProcess and runs it through a ProcessDialog. Changes to the observation list refresh
 * the variable picker, and expanding or collapsing a task pane repacks the dialog.
 */
package inra.stics.ui.dialog;

import inra.stics.exception.FunctionalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.main.SticsFiles;
import inra.stics.process.OptimizationProcess;
import inra.stics.process.ProcessListener;
import inra.stics.tools.CellObjectRenderer;
import inra.stics.tools.FileUtilities;
import inra.stics.tools.PopupFactory;
import inra.stics.tools.SticsUtilities;
import inra.stics.ui.component.ParamOpti;
import inra.stics.ui.picker.ParamPicker;
import inra.stics.ui.picker.USMObsPicker;
import inra.stics.ui.picker.VarPicker;
import inra.stics.ui.utils.GBC;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdesktop.swingx.JXTaskPane;

public class Optimization extends JDialog implements ActionListener
{

	/** Serial version UID. */
	private static final long	serialVersionUID	= 1L;

	private JButton				ok;
	private JButton				close;

	private VarPicker			varPicker;		// Formulaire de selection de
												// variables
	private ParamPicker			paramPicker;	// Formulaire de selection des
												// parametres
	private USMObsPicker		obsPicker;		// Formulaire de selection des
												// USM et OBS
	private ParamOpti			paramOpti;

	public static final int		MULTIVARIABLES		= 3;

	/**
	 * Registered on each OptimizationProcess built by startOptimization; main passes null.
	 */
	private ProcessListener		optimzationProcessListener;

	JPanel						mainPanel;

	JPanel						mainPanelContent;

	/**
	 * Shows the dialog on its own, with no owner window and a null process listener.
	 */
	public static void main(String[] args)
	{
		new Optimization(null, null).setVisible(true);
	}

	public Optimization(Window parent, ProcessListener optimzationProcessListener)
	{
		// Because the dialog is document-modal, the setVisible(true) below blocks until the dialog
		// is hidden, so everything it needs is set before it.
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		initialize();
		// Only startOptimization reads it, so storing it after initialize is enough.
		this.optimzationProcessListener = optimzationProcessListener;
		setTitle("Optimization");
		setResizable(false);
		pack();
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	private void initialize()
	{
		System.setProperty("file.encoding", "UTF-16");

		OptimisationListener listener = new OptimisationListener();

		mainPanel = new JPanel();
		mainPanel.setBackground(new Color(240, 241, 245));
		mainPanel.setLayout(new GridBagLayout());

		paramPicker = new ParamPicker();
		paramOpti = new ParamOpti();
		obsPicker = new USMObsPicker();
		// Any change in the observation picker's list refreshes varPicker with the selected
		// observations, so the variables offered follow that selection.
		obsPicker.addListDataListener(new OptimizationListDataListener());
		// Seeded with the observations selected at startup; later changes arrive through the list
		// listener above.
		varPicker = new VarPicker(obsPicker.getSelectedObs());
		varPicker.setTableRenderer(new CellObjectRenderer());

		mainPanelContent = new JPanel();
		mainPanelContent.setLayout(new GridBagLayout());

		mainPanelContent.add(obsPicker, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL));
		mainPanelContent.add(varPicker, new GBC(0, 1).setFill(GridBagConstraints.HORIZONTAL));

		JXTaskPane myPanelVar = new JXTaskPane();
		myPanelVar.setFocusable(false);
		myPanelVar.setAnimated(false);

		myPanelVar.add(mainPanelContent);
		myPanelVar.setTitle("USMs and variables");

		myPanelVar.setLayout(new GridBagLayout());
		myPanelVar.addPropertyChangeListener(listener);

		JXTaskPane myPanelParams = new JXTaskPane();
		myPanelParams.setAnimated(false);
		myPanelParams.setFocusable(false);
		myPanelParams.setLayout(new GridBagLayout());
		myPanelParams.setTitle("Parameters");
		// The parameter pane starts disabled and collapsed. Its paramPicker is still the one read
		// by verifierEtLancer and startOptimization.
		myPanelParams.setEnabled(false);
		myPanelParams.setCollapsed(true);
		myPanelParams.addPropertyChangeListener(listener);

		myPanelParams.add(paramPicker, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL));

		close = new JButton(I18n.get("button.close"));
		close.addActionListener(this);
		close.setPreferredSize(new Dimension(60, 25));

		ok = new JButton(I18n.get("button.ok"));
		ok.addActionListener(this);
		ok.setPreferredSize(new Dimension(60, 25));

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridBagLayout());
		buttonsPanel.add(ok, new GBC(0, 0).setInsets(5));
		buttonsPanel.add(close, new GBC(1, 0).setInsets(5));

		mainPanel.add(myPanelVar, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(5));
		mainPanel.add(myPanelParams, new GBC(0, 1).setFill(GridBagConstraints.HORIZONTAL).setInsets(5));
		// ParamOpti sits outside the task panes and supplies the calculation choice, tolerance and
		// iteration limit read in startOptimization.
		mainPanel.add(paramOpti, new GBC(0, 2).setFill(GridBagConstraints.HORIZONTAL));
		mainPanel.add(buttonsPanel, new GBC(0, 3));

		this.add(mainPanel);
	}

	/**
	 * Replaces var.mod in the working directory with var.def from the config directory. Any
	 * existing var.mod is logged and deleted first.
	 */
	public void createVarModfile()
	{
		File varModFile, varDef;
		varDef = new File(SticsFiles.getConfigDir() + File.separator + "var.def");
		varModFile = new File(Settings.getDirectory() + File.separator + "var.mod");
		if (varModFile.exists())
		{
			SticsLog.info("Le fichier var.mod courant a été écrasé avec le fichier par défaut durant l'optimisation");
			varModFile.delete();
		}
		FileUtilities.copyFile(varDef, varModFile);
	}

	/**
	 * Registers the selected parameters, then builds and runs the process. A FunctionalException
	 * from newParam is logged and shown, and nothing runs.
	 */
	public void startOptimization()
	{
		// Nothing is written here; the file is only attached to the process state as its result
		// after the process starts.
		File outputfile = new File(Settings.getDirectory(), "sortieOptim.csv");

		try
		{
			// This runs before any process object exists, so a rejected parameter selection stops
			// the whole call.
			SticsUtilities.newParam(getParamPicker().getSelectedParams());
		} catch (FunctionalException e)
		{
			SticsLog.error(e);
			PopupFactory.showError(this, e.getMsgToDisplay(), e);
			return;
		}

		// EXECUTION
		// ---------

		if (paramOpti.getChoixCalcul() != OptimizationProcess.UNEFOIS)
		{
			// UNEFOIS starts nothing here; every other choice builds and runs the process.
			OptimizationProcess calc = new OptimizationProcess();

			calc.addListener(optimzationProcessListener);

			// Each setter is fed straight from the pickers and ParamOpti as they stand when the
			// run is confirmed.
			calc.setCalcChoice(paramOpti.getChoixCalcul());
			calc.setSelectedObs(getUSMObsPicker().getSelectedObs());
			calc.setSelectedUsm(getUSMObsPicker().getSelectedUsm());
			calc.setSelectedParams(getParamPicker().getSelectedParams());
			calc.setSelectedVars(getVarPicker().getSelectedVars());
			calc.setParams(getParamPicker().getlistParams());
			calc.setSelectedParamValues(paramPicker.getSelectedValues());

			// A value of -1.0 here, like -1 for the iteration limit below, leaves the process
			// setting untouched. Any other value overrides it; e.g. 0.001 is passed through as is.
			if (paramOpti.getTolerance() != -1.0)
			{
				calc.setTolerance(paramOpti.getTolerance());
			}

			if (paramOpti.getMaxIteration() != -1)
			{
				calc.setMaxIter(paramOpti.getMaxIteration());
			}

			// The run is started through a ProcessDialog titled Running optimization and owned by
			// this dialog.
			new ProcessDialog(this, "Running optimization", calc).startProcess();

			// After startProcess returns, the state is set to open files and to list
			// sortieOptim.csv from the working directory as its result. updateStatus is then
			// called with that state in place.
			calc.getState().setOpenFiles(true).setResultFiles(Arrays.asList(new File[] { outputfile }));
			calc.updateStatus();
		}
	}

	/**
	 * Checks run in a fixed order (USMs, then parameters, then variables) and show the warning for
	 * the first empty one only. E.g. with no USM and no parameter chosen, only the USM message
	 * appears. With all three non-empty, the run starts only if the user answers Yes.
	 */
	public void verifierEtLancer()
	{
		if (obsPicker.getSelectedUsm().size() == 0)
		{
			JOptionPane.showMessageDialog(this, I18n.get("Optimisation.dialog4"), "Error", JOptionPane.WARNING_MESSAGE);
		}
		else if (paramPicker.getSelectedParamsCount() == 0)
		{
			JOptionPane.showMessageDialog(this, I18n.get("Optimisation.dialog3"), "Error", JOptionPane.WARNING_MESSAGE);
		}
		else if (varPicker.getSelectedVarsCount() == 0)
		{
			JOptionPane.showMessageDialog(this, I18n.get("Optimisation.dialog2"), "Error", JOptionPane.WARNING_MESSAGE);
		}
		else if (JOptionPane.showConfirmDialog(this, I18n.get("Optimisation.dialog1"), "Confirm",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
		{

			startOptimization();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// OK validates and may start a run but leaves the dialog open; only Close disposes it.
		if (e.getSource() == ok)
		{
			verifierEtLancer();
		}

		if (e.getSource() == close)
		{
			dispose();
		}
	}

	public ParamPicker getParamPicker()
	{
		return paramPicker;
	}

	public USMObsPicker getUSMObsPicker()
	{
		return obsPicker;
	}

	public VarPicker getVarPicker()
	{
		return varPicker;
	}

	/**
	 * Each of the three list events, whatever range it covers, rebuilds varPicker's list from the
	 * whole current observation selection.
	 */
	private final class OptimizationListDataListener implements ListDataListener
	{
		@Override
		public void contentsChanged(ListDataEvent e)
		{
			varPicker.refreshList(obsPicker.getSelectedObs());
		}

		@Override
		public void intervalAdded(ListDataEvent e)
		{
			SticsLog.debug("Optimisation.initialize().new ListDataListener() {...}.intervalAdded()");
			varPicker.refreshList(obsPicker.getSelectedObs());
		}

		@Override
		public void intervalRemoved(ListDataEvent e)
		{
			varPicker.refreshList(obsPicker.getSelectedObs());
		}
	}

	/**
	 * Repacks the whole dialog when a task pane is expanded or collapsed. Other property changes
	 * are left alone: one fires while pack() creates the peers, and packing again there fails.
	 */
	private final class OptimisationListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if ("collapsed".equals(evt.getPropertyName()))
				Optimization.this.pack();
		}

	}
}
