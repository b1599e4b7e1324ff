/*
 * Stand-in for flanagan.math.MinimisationFunction of M. T. Flanagan's Java scientific library,
 * which no package registry serves. Only what the project calls is here.
 */
package flanagan.math;

/**
 * A function of several variables to minimise with {@link Minimisation}.
 */
public interface MinimisationFunction {

	/**
	 * @param param the point, one value per parameter
	 * @return the value to minimise at that point
	 */
	double function(double[] param);
}
