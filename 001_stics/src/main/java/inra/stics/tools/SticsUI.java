/*
 * On systems other than Unix, switches Swing to the JGoodies Windows look and feel and registers
 * flat, non-gradient task pane colours and fonts in UIManager. A second entry point gives one
 * JXTaskPane a UI whose content border uses the task pane border colour. Unix systems keep their
 * current look in both cases.
 */
package inra.stics.tools;

import inra.stics.exception.SticsException;
import inra.stics.log.SticsLog;
import inra.stics.main.Settings;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.FontUIResource;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.plaf.basic.BasicTaskPaneUI;

public class SticsUI {
  
  private static void setTaskPaneUI(){
    // Each gradient is turned off and the title's start and end colours are the same grey, so task
    // pane titles are drawn flat.
    UIManager.put("TaskPaneContainer.useGradient", Boolean.FALSE);          
    UIManager.put("TaskPaneContainer.background", Color.lightGray);            
    UIManager.put("TaskPane.background", new Color(240, 241, 245));
    UIManager.put("TaskPane.font", new FontUIResource(new Font("Verdana", Font.BOLD, 12)));
    UIManager.put("TaskPane.titleForeground", Color.black );
    UIManager.put("TaskPane.useGradient", Boolean.FALSE );                   
    UIManager.put( "TaskPane.titleBackgroundGradientStart", new Color(222, 222, 222));
    UIManager.put( "TaskPane.titleBackgroundGradientEnd", new Color(222, 222, 222));
  }
  
  public static void setLookAndFeek(){
    try{            
      Settings.getInstance();
      
      if (!Settings.isUnixSystem()) {
        UIManager.setLookAndFeel("com.jgoodies.looks.windows.WindowsLookAndFeel");
        // The task pane defaults are set only when the look and feel change is attempted, so Unix
        // systems keep the stock values.
        setTaskPaneUI();
      }
    }catch(Exception e){
      // Any failure, such as the look and feel class being missing, is only logged. The
      // application then continues with its current look.
      SticsLog.error(new SticsException("Unable to change look and feel", e));
    }
  }
     
  /**
   * @param pane JXTaskPane
   */
  public static void setLookAndFeek(JXTaskPane pane){
    
    Settings.getInstance();
    
    // Unlike the no-argument version, nothing here is caught.
    if(!Settings.isUnixSystem()) 
      pane.setUI(new SticsBasicTaskPaneUI());
  }
  
  private static class SticsBasicTaskPaneUI extends BasicTaskPaneUI{
    protected Border createContentPaneBorder(){
        Color color = UIManager.getColor("TaskPane.borderColor");
        // The empty border adds no spacing, so the visible edge comes only from the coloured
        // border.
        return new CompoundBorder(new ContentPaneBorder(color), BorderFactory.createEmptyBorder(0,0,0,0));
    }
  }
}
