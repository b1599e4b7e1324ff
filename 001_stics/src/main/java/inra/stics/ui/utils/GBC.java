package inra.stics.ui.utils;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints built in one expression: the constructor sets the cell, and each setter
 * sets one field and returns this, so calls can be chained.
 */
public class GBC extends GridBagConstraints {
	private static final long serialVersionUID = 1L;

	/**
	 * The other fields keep the GridBagConstraints defaults.
	 * @param gridx column of the cell
	 * @param gridy row of the cell
	 */
	public GBC(int gridx, int gridy) {
		this.gridx = gridx;
		this.gridy = gridy;
	}

	public GBC setFill(int fill) {
		this.fill = fill;
		return this;
	}

	public GBC setAnchor(int anchor) {
		this.anchor = anchor;
		return this;
	}

	/**
	 * Sets the same inset on the four sides.
	 */
	public GBC setInsets(int all) {
		return setInsets(all, all, all, all);
	}

	public GBC setInsets(int top, int left, int bottom, int right) {
		this.insets = new Insets(top, left, bottom, right);
		return this;
	}

	/**
	 * Sets gridwidth.
	 */
	public GBC setGridwith(int gridwidth) {
		this.gridwidth = gridwidth;
		return this;
	}

	public GBC setGridHeight(int gridheight) {
		this.gridheight = gridheight;
		return this;
	}
}
