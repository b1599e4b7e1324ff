/*
 * Prints a Swing text component or a plain-text Document through a PrinterJob, breaking pages only
 * between leaf views. print(JTextComponent) or print(Document) stores the editor and opens the
 * print dialog. The job then calls print(Graphics, PageFormat, int) for each page, which lays the
 * editor out at page width, scales it down if it is too wide, and lets printView paint the leaves
 * that fit. pageStartY, pageEndY and currentPage carry the vertical offset from one page to the
 * next and are reset when the text runs out or printing fails. A format chosen in the page dialog
 * is used for the next print only.
 */
package inra.stics.tools;

import inra.stics.lang.I18n;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Printing management
 */
public class SticsPrint implements Printable {
  private PrinterJob printJob;

  private PageFormat pf;
  /**
   * Page-relative y where the current page ends. printView lowers it to the top of the first leaf
   * that does not fit, and the next page starts there.
   */
  private double pageEndY = 0;
  /**
   * Document y shown at the top of the current page.
   */
  private double pageStartY = 0;
  private boolean scaleWidthToFit = true;
  private JTextComponent editor;
  /**
   * Last page index laid out. The job may request the same page more than once, and repeat calls
   * must not advance the offsets.
   */
  private int currentPage = -1;

  /**
   * Constructor
   */
  public SticsPrint() {
    printJob = PrinterJob.getPrinterJob();
  }

  /**
   * Page setup
   */
  public void pageDialog() {
    // Without a format yet, the dialog starts from the job's default one, as in miseEnPage.
    pf = printJob.pageDialog(pf == null ? printJob.defaultPage() : pf);
  }


  /**
   *
   * @param g2d Graphics2D
   * @param allocation Shape
   * @param view View
   * @return boolean
   */
  protected boolean printView(Graphics2D g2d, Shape allocation, View view) {
    boolean pageExists = false;
    Rectangle clip = g2d.getClipBounds();
    // Returns true if some leaf reaches the clip's top or lies below it, meaning there is still
    // text to print.
    if(view.getViewCount() > 0) {
      for(int x = 0; x < view.getViewCount(); x++) {
        Shape childAllocation = view.getChildAllocation(x, allocation);
        if(childAllocation != null) {
          if(printView(g2d, childAllocation, view.getView(x)))
            pageExists = true;
        }
      }
    } else {
      // leaf
      if(allocation.getBounds().getMaxY() >= clip.getY()) {
        pageExists = true;
        // A leaf taller than the whole page is painted where it meets the clip, since no page
        // could hold it.
        if((allocation.getBounds().getHeight() > clip.getHeight() &&
            allocation.intersects(clip))) {
          view.paint(g2d, allocation);
        } else {
          if(allocation.getBounds().getY() >= clip.getY()) {
            if(allocation.getBounds().getMaxY() <= clip.getMaxY()) {
              view.paint(g2d, allocation);
            } else {
              // A leaf that starts on the page but runs past its bottom is not painted; instead
              // the page end moves up to its top.
              if(allocation.getBounds().getY() < pageEndY) {
                pageEndY = allocation.getBounds().getY();
              }
            }
          }
        }
      }
    }
    return pageExists;
  }


  /**
   *
   * @param doc Document
   */
  public void setDocument(Document doc) {
    // Any earlier editor is replaced by a new plain-text pane that shows doc.
    this.editor = new JEditorPane();
    ((JEditorPane) editor).setContentType("text/plain");
    editor.setDocument(doc);


  }


  /**
   * Send text to print
   * @param editor JTextComponent : text
   */
  public void print(JTextComponent editor) {
    this.editor = editor;
    printDialog();
  }

  /**
   * Send text to print
   * @param doc Document : text
   */
  public void print(Document doc) {
    setDocument(doc);
    printDialog();
  }

  /**
   * Rendering
   * @param g Graphics
   * @param pageFormat PageFormat : format of the page
   * @param pageIndex int : page number
   * @return int
   */
  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    double scale = 1.0;
    Graphics2D g2d = (Graphics2D) g;
    // Unbounded height makes the editor lay out the whole text in one column of page width.
    editor.setSize((int) pageFormat.getImageableWidth(), Integer.MAX_VALUE);
    editor.validate();
    javax.swing.text.View rootView = editor.getUI().getRootView(editor);
    // scale the graphics to fit the text if the user desires
    if(scaleWidthToFit &&
       editor.getMinimumSize().getWidth() > pageFormat.getImageableWidth()) {

      // For example, text 600 wide on a page 468 wide gives a scale of 0.78. The clip below is
      // divided by the scale so it still covers the printable area in unscaled units.
      scale = pageFormat.getImageableWidth() /
              editor.getMinimumSize().getWidth();
      g2d.scale(scale, scale);
    }
    g2d.setClip( (int) (pageFormat.getImageableX() / scale),
                (int) (pageFormat.getImageableY() / scale),
                (int) (pageFormat.getImageableWidth() / scale),
                (int) (pageFormat.getImageableHeight() / scale));
    // On the first call for a page, that page starts where the previous one ended.
    if(pageIndex > currentPage) {
      currentPage = pageIndex;
      pageStartY += pageEndY;
      pageEndY = g2d.getClipBounds().getHeight();
    }
    // After this translation the clip starts at 0,0, so leaf positions and pageEndY are relative
    // to the page top.
    g2d.translate(g2d.getClipBounds().getX(), g2d.getClipBounds().getY());
    if(printView(g2d,
                 new Rectangle(0,
                               (int) - pageStartY,
                               (int) editor.getMinimumSize().getWidth(),
                               (int) editor.getPreferredSize().getHeight()),
                 rootView)) {
      return Printable.PAGE_EXISTS;
    } else {
      // No text is left, so the offsets reset and the next print starts from the top.
      pageStartY = 0;
      pageEndY = 0;
      currentPage = -1;
      return Printable.NO_SUCH_PAGE;
    }

  }

  /**
   * Print dialog.
   */
  protected void printDialog() {
    boolean ok = printJob.printDialog();

    if(ok) {
      // Without a chosen format, the job's default format is used.
      if(pf == null)
        printJob.setPrintable(this);
      else
        printJob.setPrintable(this, pf);
      try {
        printJob.print();
        // reset page format
        pf = null;
      } catch(PrinterException ex) {
        // A failed job leaves the offsets reset, just as after a finished one.
        pageStartY = 0;
        pageEndY = 0;
        currentPage = -1;
        PopupFactory.showError(I18n.get("utiWarning1", ex));
      }
    }

  }


  /**
   * Set printing conditions
   * @param aFlag boolean
   */
  public void setScaleWidthToFit(boolean aFlag) {
    scaleWidthToFit = aFlag;
  }


  /**
   * Printing.
   * @param doc Document
   */
  public void imprimer(Document doc) {
    print(doc);
  }

  /**
   * Page setup.
   */
  public void miseEnPage() {
    // Gives the same result as pageDialog; PrinterJob.pageDialog returns the format it was given,
    // unchanged, when the dialog is cancelled.
    if(pf == null) {
      pf = printJob.pageDialog(printJob.defaultPage());
    } else {
      pf = printJob.pageDialog(pf);
    }
  }

}
