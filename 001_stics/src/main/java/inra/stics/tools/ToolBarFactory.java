package inra.stics.tools;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * <b>ToolBarFactory.java</b><br>
 */
public class ToolBarFactory {

  /**
   * Méthode qui créer un bouton pour une toolbar<br>
   * @param toolTip String
   * @param imageName String
   * @param command String
   * @param listener ActionListener
   * @return JButton
   */
  public static JButton makeButton(String toolTip,String imageName,String command,ActionListener listener){
    
    // ImageIcon(String) reads from a file path, not the classpath. A missing file gives an empty
    // icon without an exception.
    JButton b = new JButton(new ImageIcon(imageName));
    b.setToolTipText(toolTip);
    b.setActionCommand(command);
    b.addActionListener(listener);
    
    return b;
  }
  
  /**
   * Méthode qui créer un bouton pour une toolbar<br>
   * @param toolTip String
   * @param i Icon
   * @param command String
   * @param listener ActionListener
   * @return JButton
   */
  public static JButton makeButton(String toolTip,Icon i,String command,ActionListener listener){
    
    // Same setup as above, with a ready-made icon.
    JButton b = new JButton(i);
    b.setToolTipText(toolTip);
    b.setActionCommand(command);
    b.addActionListener(listener);
    
    return b;
  }
}
