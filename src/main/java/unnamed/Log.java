package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
   Conditional logging: messages go to System.out when verbose,
   otherwise errors are shown on screen as alerts.
 */
public final class Log{
  private Log(){}

  /**
     Initialize log engine.

     @param verbose Use System.out if verbose = true, popup otherwise.
     @param midlet MIDlet class needed if verbose = false.
     @param timeout Alert timeout.
   */
  public static void init(MIDlet midlet, boolean verbose, int timeout){
    Log.midlet = midlet;
    Log.verbose = verbose;
    alertTimeout = timeout;
  }

  /**
   * When not verbose an alert replaces the current screen, and if init never supplied a MIDlet the
   * message is thrown as a RuntimeException instead.
   */
  public static void error(String text){
    if(verbose){
      System.out.println(text);
    }else{
      if(midlet == null) throw new RuntimeException(text);
      Alert alert = new Alert("Error!", text, null, null);
      alert.setTimeout(alertTimeout);
      Display.getDisplay(midlet).setCurrent(alert);
    }
  }
  
  /**
   * Debug output is dropped entirely unless verbose.
   */
  public static void debug(String text){
    if(verbose) System.out.println(text);
  }

  private static boolean verbose = false;
  private static MIDlet midlet = null;
  private static int alertTimeout;
}
