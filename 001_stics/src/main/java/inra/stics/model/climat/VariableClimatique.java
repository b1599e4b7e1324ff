package inra.stics.model.climat;

import inra.stics.log.SticsLog;

/*
 * Chaque sous classe définit la liste des unités gérées, dans un ordre propre à STICS,
 * et la conversion est réalisée vers l'unité de la variable dans STICS.
 */
public abstract class VariableClimatique {

	private String name;

	private float value;

	/**
	 * Subclasses replace this empty array. Their convert indexes it directly, so leaving it empty
	 * makes convert throw.
	 */
	protected String[] unites;

	protected String uniteSelectionne;

	/**
	 * Une variable Climatique peut être contrainte par une valeur basse et une
	 * valeur haute.
	 */
	float minBound;

	float maxBound;

	public VariableClimatique(String name) {

		this.name = name;

		this.unites = new String[0];
	}

	/**
	 * Rewrites the value in place into the STICS unit. Calling it twice applies the factor twice.
	 */
	public abstract void convert();

	public void setValue(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public float getMinBound() {
		return minBound;
	}

	public float getMaxBound() {
		return maxBound;
	}

	public String getSelectedUnit() {
		return this.uniteSelectionne;
	}

	public void setSelectedUnit(String uniteSelectionne) {
		this.uniteSelectionne = uniteSelectionne;
	}

	protected void setMaxBound(float maxBound) {
		this.maxBound = maxBound;
	}

	protected void setMinBound(float minBound) {
		this.minBound = minBound;
	}

        /**
        * @return the unit as registered in the Stics Index
        */
        public abstract String getSticsDefaultUnit();

	/**
	 * Logs the value first, then checks both bounds inclusively. NaN always fails.
	 */
	public boolean checkValue() {
		this.logValue();
		return (getValue() >= getMinBound() && getValue() <= getMaxBound());
	}

	protected void logValue() {
		SticsLog.info(Float.toString(this.getValue()));
	}

}
