/*
 * Stand-in for flanagan.math.Minimisation of M. T. Flanagan's Java scientific library, which no
 * package registry serves. Only the members the project calls are here; the minimisation itself
 * is handed on to the Nelder-Mead simplex of Apache Commons Math 3.
 */
package flanagan.math;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * Bounded Nelder-Mead minimisation (reflection 1, expansion 2, contraction 0.5, shrink 0.5).
 * A point outside a constraint is given a large value that grows with the violation, without
 * calling the function there.
 */
public class Minimisation {

	private static final double PENALTY = 1.0e30;

	private final List<double[]> constraints = new ArrayList<double[]>();
	private double minimum = Double.NaN;
	private double[] paramValues;

	/**
	 * @param paramIndex index of the parameter in the start array
	 * @param conDir 1: the parameter must not exceed the bound; -1: must not be below it;
	 *            0: must equal it
	 * @param constraint the bound
	 */
	public void addConstraint(int paramIndex, int conDir, double constraint) {
		constraints.add(new double[] { paramIndex, conDir, constraint });
	}

	/**
	 * Minimises g from the simplex made of start and of start moved by step[j] along each axis j.
	 * A parameter whose step is 0 keeps its start value, as the simplex has no extent along it.
	 * Stops when no vertex value of the sorted simplex changes by more than fTol in an iteration,
	 * or after nMax evaluations. The best point met is kept for {@link #getParamValues()} and
	 * {@link #getMinimum()}.
	 */
	public void nelderMead(final MinimisationFunction g, double[] start, double[] step,
			double fTol, int nMax) {
		int[] free = IntStream.range(0, start.length).filter(j -> step[j] != 0).toArray();
		int n = free.length;
		double[][] simplex = new double[n + 1][n];
		double[] guess = new double[n];
		for (int j = 0; j < n; j++) {
			simplex[j + 1][j] = step[free[j]];
			guess[j] = start[free[j]];
		}
		minimum = Double.POSITIVE_INFINITY;
		paramValues = start.clone();
		ObjectiveFunction objective = new ObjectiveFunction(y -> {
			double[] x = start.clone();
			for (int j = 0; j < n; j++) {
				x[free[j]] = y[j];
			}
			double violation = violation(x);
			double value = violation > 0 ? PENALTY * (1 + violation) : g.function(x);
			if (value < minimum) {
				minimum = value;
				paramValues = x.clone();
			}
			return value;
		});
		try {
			if (n == 0) {
				// nothing left to move: the start is the result
				objective.getObjectiveFunction().value(guess);
				return;
			}
			new SimplexOptimizer(0, fTol).optimize(new MaxEval(nMax), objective,
					GoalType.MINIMIZE, new InitialGuess(guess), new NelderMeadSimplex(simplex));
		} catch (TooManyEvaluationsException e) {
			// nMax reached: the best point met so far is the result
		}
	}

	private double violation(double[] x) {
		double total = 0;
		for (double[] c : constraints) {
			double gap = x[(int) c[0]] - c[2];
			if (c[1] > 0) {
				total += Math.max(gap, 0);
			} else if (c[1] < 0) {
				total += Math.max(-gap, 0);
			} else {
				total += Math.abs(gap);
			}
		}
		return total;
	}

	/** @return the lowest value found */
	public double getMinimum() {
		return minimum;
	}

	/** @return the point of the lowest value found, in the order of the start values */
	public double[] getParamValues() {
		return paramValues;
	}
}
