/*
 * Creates a three-frame flash animation at another body's position, loading its frame images from
 * resources and passing them with per-frame durations to the Body animation support.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Flash extends Body{
  private Image[] frames;
  
  /**
   * Pairs of frame index and duration in milliseconds: three frames of 300 each.
   */
  public static final int[][] flashDurations = new int[][]{
    {0, 300}, {1, 300}, {2, 300}, 
  };
  
  public static Flash create(Body object) {
    Flash instance = new Flash();
    instance.setPosition(object.getX(), object.getY());
    instance.loadFrames(new String[]{"/flash1.png", "/flash2.png", "/flash3.png"});
    instance.active = true;
    return instance;
  }

  private void loadFrames(String files[]) {
    try {
      frames = new Image[files.length];
      for(int i=0; i<files.length; i++){
        frames[i] = Image.createImage(files[i]);
      }
      setAnimation(frames, flashDurations);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
