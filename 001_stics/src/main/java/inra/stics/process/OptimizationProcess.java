package inra.stics.process;

import flanagan.math.Minimisation;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.TechnicalException;
import inra.stics.lang.I18n;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;
import inra.stics.model.Param;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Optimization process management.
 * 
 *
 */
public class OptimizationProcess extends AbstractProcess {

	/** Optim step :  one shot. */
	public static final int UNEFOIS = 1;
	
	/** Optim step : multiple calculations. */
	public final static int UNEVARIABLE = 2;
	
	/** Actual simplex computed. */
	private Minimisation simplex = new Minimisation();
	
	/** Criteria function to minimize. */
	private SticsMinimisationFunction function = new SticsMinimisationFunction(this);
	
	/** Tolerance for the simplex. */
	private double tolerance = 0.001D;
	
	/** Number of iteration to stop simplex. */
	private int maxIter = 200;
	
	/** Start criteria for simplex. */
	private double []start;
	
	/** Step criteria for simplex. */
	private double []step;
	
	/** User studies for optimization. */
	private List<String> selectedUsm;
	
	/** Selected observed data for optimization. */ 
	private List<String> selectedObs;
	
	/** User selected parameters. */
	private List<String> selectedParams;
	
	/** Params of the selected parameters, in the order of selectedParams (the picker's list). */
	private List<Param> params;
	
	/** Selected optim step UNEFOIS or UNEVARIABLE. */
	public int calcChoice;
	
	/** User selected variables. */
	private List<String> selectedVars;
	
	/** User selected parameter values. */
	private List<String> selectedParamValues;
	
	public List<Param> getParams() {
		return params;
	}
	
	public void setCalcChoice(int calcChoice) {
		this.calcChoice = calcChoice;
	}
	

	public void setParams(List<Param> params) {
		this.params = params;
	}
	
	
	public List<String> getSelectedParamValues() {
		return selectedParamValues;
	}
	
	public void setSelectedParamValues(List<String> selectedParamValues) {
		this.selectedParamValues = selectedParamValues;
	}	
	
	
 /**
  * selectedParamValues and params must hold at least as many entries as selectedParams, and each
  * value must parse as a double, otherwise start() throws before the output file is created.
  */
 private void init() {
		//We apply all the initial stuff to the simplex initialisation and the criteria function
		
		start = new double[selectedParams.size()];
		step = new double[selectedParams.size()];
	
		
		for (int i = 0; i<selectedParams.size(); i++) {
			Param param = params.get(i);
			
			// We define the step in the simplex as a function of the initial parameter value
			step[i] = 0.2D*Double.parseDouble(selectedParamValues.get(i));
			start[i] = Double.parseDouble(selectedParamValues.get(i));

			// We select the bound for the parameter
			double maxBound = ((Float)param.getMaxBound()).floatValue();
			double minBound = ((Float)param.getMinBound()).floatValue();
			
			// We set the bounds and activate it in the simplex class
			simplex.addConstraint(i, 1, maxBound);
			simplex.addConstraint(i, -1, minBound);			 
		}
		
		// The criteria function needs the same selections as this process, and they must be set
		// before nelderMead calls it.
		function.setCalcChoice(calcChoice);
		
		// We set the list of the selected observation and usm for the criteria function
		function.setSelectedObs(selectedObs);
		function.setSelectedUsm(selectedUsm);
		function.setSelectedParams(selectedParams);
		function.setSelectedVars(selectedVars);		
 }

	@Override
	public String getProcessName() {
		return "Optimization process";
	}

	@Override
	public void start() throws FunctionalException, TechnicalException {
		
		File ficSortieOptim;

		File sticsDirectory = Settings.getInstance().getLastDirectory();

		init();

		getState().addMessage(
				"Optimization start, max iteration : " + maxIter
				+ ", tolerance : " + tolerance);
		updateStatus();
		ficSortieOptim = new File(sticsDirectory, "sortieOptim.csv");

		try {
			FileWriter ficSortieOptimWriter = new FileWriter(ficSortieOptim);

			ficSortieOptimWriter.write("OPTIMIZATION\r\n");

			// Printing usms and previous optimization parameters values in file

			ficSortieOptimWriter.write("usms list \r\n");

			for(int i = 0; i < selectedUsm.size(); i++) {
				ficSortieOptimWriter.write("\t" + selectedUsm.get(i).toString() + "\r\n" );
			}

			ficSortieOptimWriter.write("Chosen variables\r\n");

			for(int i = 0; i < selectedVars.size(); i++) {
				ficSortieOptimWriter.write("\t" + selectedVars.get(i).toString() + "\t" );
				ficSortieOptimWriter.write("\r\n");
			}

			ficSortieOptimWriter.write("Chosen parameters\r\n");

			for(int i = 0; i < selectedParams.size(); i++) {
				ficSortieOptimWriter.write("\t" + selectedParams.get(i).toString() + "\t");				
				ficSortieOptimWriter.write("Initial value " + selectedParamValues.get(i) + "\r\n" );
			}

			// Each column label is padded with spaces to at least 22 characters, e.g. a
			// 16-character label gets 6 spaces; longer labels are not cut. "Criteria" ends this
			// header row.
			for(int i = 0; i < selectedParams.size(); i++) {
				String str = I18n.get("Optimisation.valeur") + " " + selectedParams.get(i).toString();
				while ( str.length() < 22 )
					str +=" ";
				ficSortieOptimWriter.write(str);
			}

			ficSortieOptimWriter.write("Criteria\r\n");			

			// The header is closed before the run and the file reopened below with append=true, so
			// the final results follow the header.
			ficSortieOptimWriter.close();

			simplex.nelderMead(function, start, step, tolerance, maxIter);

			FileWriter ficSortieOptimAppend = new FileWriter(ficSortieOptim, true);

			ficSortieOptimAppend.write("Final criteria : " + simplex.getMinimum() + "\r\n");

			int cpt = 0;
			// The values come in the same order as start, so cpt picks the matching name in
			// selectedParams.
			for (double valParamSimplex : simplex.getParamValues()) {
				ficSortieOptimAppend.write("\t" + selectedParams.get(cpt).toString() + "\t");
				ficSortieOptimAppend.write("Final param value : " + valParamSimplex + "\r\n");
				cpt++;
			}
			ficSortieOptimAppend.close();
		} catch (IOException e) {
			// An I/O error is only logged; the state below still reports completion and lists the
			// file.
			SticsLog.error(new TechnicalException("Unable to create optimization file result.", e));
		}

		getState().addMessage(
		"Optimization completed, see the main window for the results");

		getState().setOpenFiles(true).setResultFiles(Arrays.asList(new File[]{ficSortieOptim})).setProgress(100);
		updateStatus();
	}
	
	public Minimisation getSimplex() {
		return simplex;
	}

	public void setSimplex(Minimisation simplex) {
		this.simplex = simplex;
	}

	public List<String> getSelectedUsm() {
		return selectedUsm;
	}
	
	public void setSelectedUsm(List<String> listUsmId) {
		this.selectedUsm = listUsmId;
	}
	
	public List<String> getSelectedObs() {
		return selectedObs;
	}
	
	public void setSelectedObs(List<String> listObsId) {
		this.selectedObs = listObsId;
	} 
	
	public List<String> getSelectedParams() {
		return selectedParams;
	}
	
	public void setSelectedParams(List<String> listParamId) {
		this.selectedParams = listParamId;
	}
	
	public List<String> getSelectedVars() {
		return selectedVars;
	}
	
	public void setSelectedVars(List<String> listVarObsId) {
		this.selectedVars = listVarObsId;
	}

	public double getTolerance() {
		return tolerance;
	}

	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	public int getMaxIter() {
		return maxIter;
	}

	public void setMaxIter(int maxIter) {
		this.maxIter = maxIter;
	}

}
