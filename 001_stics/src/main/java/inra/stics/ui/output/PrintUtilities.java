package inra.stics.ui.output;

import inra.stics.lang.I18n;
import inra.stics.tools.PopupFactory;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

/**
 * Prints one component on one page, scaled down to fit the printable area.
 */
public class PrintUtilities implements Printable {

	private Component component;

	private PrintUtilities(Component component) {
		this.component = component;
	}

	/**
	 * Shows the print dialog and, if confirmed, prints before returning. A printing failure is
	 * shown in an error dialog.
	 */
	public static void printComponent(Component c) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new PrintUtilities(c));
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException ex) {
				PopupFactory.showError(c, I18n.get("utiWarning1", ex), ex);
			}
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if (pageIndex > 0)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double echelle = Math.min(1.0, Math.min(pf.getImageableWidth() / component.getWidth(),
				pf.getImageableHeight() / component.getHeight()));
		g2.scale(echelle, echelle);
		RepaintManager rm = RepaintManager.currentManager(component);
		rm.setDoubleBufferingEnabled(false);
		component.paint(g2);
		rm.setDoubleBufferingEnabled(true);
		return PAGE_EXISTS;
	}
}
