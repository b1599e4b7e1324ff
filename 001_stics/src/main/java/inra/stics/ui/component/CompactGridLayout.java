package inra.stics.ui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Arrays;

/**
 * A grid layout manager which sizes each row and each column to the largest
 * component it contains.
 * 
 */
public class CompactGridLayout extends GridLayout {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a grid layout manager with a single row.
	 */
	public CompactGridLayout() {
	}

	/**
	 * Creates a grid layout manager.
	 * 
	 * @param rows the number of rows in the layout.
	 * @param cols the number of columns in the layout.
	 */
	public CompactGridLayout(final int rows, final int cols) {
		super(rows, cols);
	}

	/**
	 * creates a grid layout manager.
	 * 
	 * @param rows the number of rows in the layout.
	 * @param cols the number of columns in the layout.
	 * @param hgap the horizontal gap.
	 * @param vgap the vertical gap.
	 */
	public CompactGridLayout(final int rows, final int cols, final int hgap,
			final int vgap) {
		super(rows, cols, hgap, vgap);
	}

	/**
	 * Returns the preferred dimensions for this layout given the components in
	 * the specified target container.
	 * 
	 * @param target the component which needs to be laid out out.
	 * @return the preferred dimensions to lay out the subcomponents of the
	 *         specified container.
	 */
	@Override
	public Dimension preferredLayoutSize(final Container target) {
		// The tree lock keeps the child list stable while it is measured, as AWT layout managers
		// are expected to do.
		synchronized (target.getTreeLock()) {
			final Insets insets = target.getInsets();
			final int ncomponents = target.getComponentCount();
			int nrows = getRows();
			int ncols = getColumns();
			int nw, nh;
			// A positive row count wins and the column count is derived from it, e.g. 7 components
			// in 3 rows give (7 + 3 - 1) / 3 = 3 columns. GridLayout refuses rows and columns both
			// zero, so the division below never divides by zero.
			if (nrows > 0) {
				ncols = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncols - 1) / ncols;
			}
			int[] w = new int[ncols];
			Arrays.fill(w, 0);
			nh = 0;
			for (int i = 0; i < nrows; i++) {
				int h = 0;
				for (int j = 0; j < ncols; j++) {
					// Components fill the grid row by row. Cells past the last component stay
					// empty and add no size.
					int ii = i * ncols + j;
					if (ii < target.getComponentCount()) {
						final Dimension dim = target.getComponent(ii)
								.getPreferredSize();
						if (h < dim.height) {
							h = dim.height;
						}
						if (w[j] < dim.width) {
							w[j] = dim.width;
						}
					}
				}
				nh += h;
			}
			nw = 0;
			for (int i = 0; i < ncols; i++) {
				nw += w[i];
			}
			return new Dimension(insets.left + insets.right
					+ nw + (ncols - 1) * getHgap(), insets.top + insets.bottom
					+ nh + (nrows - 1) * getVgap());
		}
	}

	/**
	 * Returns the minimum dimensions for this layout given the components in
	 * the specified target container.
	 * 
	 * @param target the component which needs to be laid out out.
	 * @return the minimum dimensions to lay out the subcomponents of the
	 *         specified container.
	 */
	@Override
	public Dimension minimumLayoutSize(final Container target) {
		// Same computation as preferredLayoutSize, but built from each component's minimum size.
		synchronized (target.getTreeLock()) {
			final Insets insets = target.getInsets();
			final int ncomponents = target.getComponentCount();
			int nrows = getRows();
			int ncols = getColumns();
			int nw, nh;
			if (nrows > 0) {
				ncols = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncols - 1) / ncols;
			}
			int[] w = new int[ncols];
			Arrays.fill(w, 0);
			nh = 0;
			for (int i = 0; i < nrows; i++) {
				int h = 0;
				for (int j = 0; j < ncols; j++) {
					int ii = i * ncols + j;
					if (ii < target.getComponentCount()) {
						final Dimension dim = target.getComponent(ii)
								.getMinimumSize();
						if (h < dim.height) {
							h = dim.height;
						}
						if (w[j] < dim.width) {
							w[j] = dim.width;
						}
					}
				}
				nh += h;
			}
			nw = 0;
			for (int i = 0; i < ncols; i++) {
				nw += w[i];
			}
			return new Dimension(insets.left
					+ insets.right + nw + (ncols - 1) * getHgap(),
					insets.top + insets.bottom + nh + (nrows - 1) * getVgap());
		}
	}

	/**
	 * Lays out the specified container using this layout.
	 * 
	 * @param target the component which needs to be reshaped.
	 */
	@Override
	public void layoutContainer(final Container target) {
		// Cells are sized from preferred sizes, whatever the container's actual size.
		synchronized (target.getTreeLock()) {
			final Insets insets = target.getInsets();
			final Dimension targetSize = target.getSize();
			final int nComponents = target.getComponentCount();
			int nRows = getRows();
			int nCols = getColumns();
			int[] cellsWidth, cellsHeight;

			final boolean ltr = target.getComponentOrientation()
					.isLeftToRight();

			if (nRows > 0) {
				nCols = (nComponents + nRows - 1) / nRows;
			} else {
				nRows = (nComponents + nCols - 1) / nCols;
			}

			cellsWidth = new int[nCols];
			Arrays.fill(cellsWidth, 0);
			cellsHeight = new int[nRows];
			Arrays.fill(cellsHeight, 0);

			// determines width / height of each cell
			for (int i = 0; i < nRows; i++) {
				for (int j = 0; j < nCols; j++) {
					int ii = i * nCols + j;

					if (ii < target.getComponentCount()) {
						final Dimension dim = target.getComponent(ii)
								.getPreferredSize();
						if (cellsHeight[i] < dim.height) {
							cellsHeight[i] = dim.height;
						}
						if (cellsWidth[j] < dim.width) {
							cellsWidth[j] = dim.width;
						}
					}
				}
			}

			// lays out components
			if (ltr) {
				int y = insets.top;
				for (int i = 0; i < nRows; i++) {
					int x = insets.left;
					for (int j = 0; j < nCols; j++) {
						int ii = i * nCols + j;

						if (ii < target.getComponentCount()) {
							final Component child = target.getComponent(ii);
							final Dimension dim = child.getPreferredSize();

							// last component -> flexible w
							if (j == (nCols - 1)
									&& (x + cellsWidth[j]) < (targetSize.width - insets.right)) {
								// A component shorter than its row keeps its preferred height and
								// sits at the top of the cell.
								if (dim.height < cellsHeight[i]) {
									child.setBounds(x, y, targetSize.width - x
											- insets.right, dim.height);
								} else {
									child.setBounds(x, y, targetSize.width - x
											- insets.right, cellsHeight[i]);
								}
							} else {
								if (dim.height < cellsHeight[i]) {
									child.setBounds(x, y, cellsWidth[j],
											dim.height);
								} else {
									child.setBounds(x, y, cellsWidth[j],
											cellsHeight[i]);
								}
								x += cellsWidth[j] + getHgap();
							}
						}
					}
					y += cellsHeight[i] + getVgap();
				}
			} else {
				int y = insets.top;
				for (int i = 0; i < nRows; i++) {
					// Right to left: x starts at the right inset, and each cell is placed to the
					// left of the previous one.
					int x = targetSize.width - insets.right;
					for (int j = 0; j < nCols; j++) {
						int ii = i * nCols + j;

						if (ii < target.getComponentCount()) {
							final Component child = target.getComponent(ii);
							final Dimension dim = child.getPreferredSize();

							// last component -> flexible w
							if (j == (nCols - 1)
									&& (x - cellsWidth[j]) > insets.left) {
								if (dim.height < cellsHeight[i]) {
									child.setBounds(insets.left, y,
											cellsWidth[j], dim.height);
								} else {
									child.setBounds(insets.left, y,
											cellsWidth[j], cellsHeight[i]);
								}
							} else {
								if (dim.height < cellsHeight[i]) {
									child.setBounds(x - cellsWidth[j], y,
											cellsWidth[j], dim.height);
								} else {
									child.setBounds(x - cellsWidth[j], y,
											cellsWidth[j], cellsHeight[i]);
								}
								x -= cellsWidth[j] + getHgap();
							}
						}
					}
					y += cellsHeight[i] + getVgap();
				}
			}
		}
	}
}
