/*
 * Holds one billiard table level: its background image, the pocket and border actors, and the
 * balls, including the cue ball. A table is built either by parsing a text resource in loadLevel
 * or by reading the saved record in loadState, and saveState writes that same record layout back.
 * Positions are fixed-point values shifted left by 8 bits. The static size fields hold the size of
 * the most recently loaded background. During play the game updates the balls, reacts to pocketing
 * and removes expired actors through these methods.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Table
{
  /**
   * Record store that holds the saved game as a single record, read back as record 1.
   */
  public static String saveStoreName = "tableState";
  
  public static int kindOne   = 1;
  public static int kindTwo   = 2;
  public static int kindThree = 3;
  public static int kindFour  = 4;
  public static int kindFive  = 5;
  public static int kindSix   = 6;
  public static int kindEight = 8;
  public static int kindNine  = 9;
  
  /**
   * Level number, which also gives the points scored for each pocketed ball.
   */
  private int level;
  /**
   * Stationary actors, the pockets and borders, which are saved and restored along with their ids.
   */
  public Vector actors;
  /**
   * Balls plus the Flash animations added on pocketing, so loops over it test for Ball before
   * casting.
   */
  public Vector balls;
  public Image background;
  /**
   * Background width, height and the larger of the two, each shifted left 8 bits into fixed point.
   */
  public static long widthFixed;
  public static long heightFixed;
  public static long maxSizeFixed;
  /**
   * Taken from the ball of type 0 during loading; it must be set before shoot or isCueBallPocketed
   * is called.
   */
  public BlackBall cueBall;
  /**
   * Points from balls pocketed since the last shot; shoot resets it and each pocketed
   * non-BlackBall adds the level number.
   */
  public int ballsInPocket;

  /**
   * Collects bytes until a CR followed by LF and returns the text before them; a CR followed by
   * any other byte drops both bytes. Bytes become chars one-for-one, with no charset decoding. At
   * end of stream readUnsignedByte throws EOFException, which is how loadLevel's loop ends.
   */
  private static String readLine(DataInputStream input)
    throws EOFException, IOException{
    String line = "";
    boolean done = false;

    do{
      int current = input.readUnsignedByte();

      if(current == '\r'){
        int lf = input.readUnsignedByte();
        if(lf == '\n') done = true;
      } else line += String.valueOf((char)current);
    }while(!done);

    return line;
  }

  /**
   * Builds a table from /table<level>.txt, whose lines are section markers followed by decimal
   * values: //pocket x y, //border sx sy ex ey, or //ball colour x y. Coordinates are shifted left
   * 8 into fixed point, so 10 becomes 2560.
   */
  public static Table loadLevel(int level, Vector actors, Vector balls) {
    String filename = "/table" + level + ".txt";
    Log.debug("create table form " + filename);
    Table table = new Table(actors, balls);

    table.loadBackground("/table" + level + ".png", level);
    table.level = level;
    
    DataInputStream input = null;
    
    try{
      InputStream stream = table.getClass().getResourceAsStream(filename);
      input = new DataInputStream(stream);
      // reads until end of file, which ends the loop with an EOFException
      do {

        Log.debug("available - " + input.available());
        
        String readString = readLine(input);
        
        Log.debug("readString - " + readString);

        // Only the pocket and border markers are handled here; any other line reaches continue and
        // is skipped.
        if (!readString.equals("//ball")){
          if (readString.equals("//pocket")){
            // Java evaluates the arguments left to right, so the first line read is x and the
            // second is y.
            Pocket pocket = Pocket.create(table, null, Integer.valueOf(readLine(input)).intValue() << 8, Integer.valueOf(readLine(input)).intValue() << 8);
            actors.addElement(pocket);
            continue;
          }
          if (readString.equals("//border")){
            int sx = Integer.valueOf(readLine(input)).intValue();
            int sy = Integer.valueOf(readLine(input)).intValue();
            int ex = Integer.valueOf(readLine(input)).intValue();
            int ey = Integer.valueOf(readLine(input)).intValue();
            
            Log.debug("Parse border - " + sx + " " + sy + " " + ex + " " + ey);
            
            actors.addElement(Border.create(sx << 8, sy << 8, ex << 8, ey << 8));
          }
          continue;
        }

        String color = readLine(input);
        // Unrecognised colours fall back to type 2, the same as violet.
        int type = 2;
        
        if (color.equals("black")) type = 0;
        else
          if (color.equals("white")) type = 1;
          else
            if (color.equals("violet")) type = 2;
            else
              if (color.equals("red")) type = 6;
              else
                if (color.equals("green")) type = 4;
                else
                  if (color.equals("blue")) type = 3;
                  else
                    if (color.equals("orange")) type = 5;
                    else
                      if (color.equals("yellow")) type = 7;

        // The x and y lines follow the colour line; a value that is not a number throws
        // NumberFormatException, which is not an IOException and so leaves this method.
        Ball b = Ball.create(table, type, Integer.valueOf(readLine(
          input)).intValue() << 8, Integer.valueOf(readLine(input))
          .intValue() << 8);
       
        balls.addElement(b);
        // Type 0 must be created as a BlackBall, otherwise this cast fails.
        if (type == 0) table.cueBall = (BlackBall)b;
      }
      while (true);
    
    }
    catch (IOException e)
    {
      // Any IOException, including the EOFException that ends a normal read, closes the stream
      // here, and the table is returned with whatever was parsed before it.
      try
      {
        input.close();
      }
      catch (IOException e2)
      {
        e2.printStackTrace();
      }
      e.printStackTrace();
    }
    Log.debug("Trace!");
    return table;
  }

  /**
   * Empties both of the caller's vectors in place, then fills a new table from the saved record.
   * If no record exists, the table stays empty, with level 0 and no background.
   */
  public static Table restoreOrCreate(Vector actors, Vector balls)
  {
    actors.setSize(0);
    balls.setSize(0);
    
    Table instance = new Table(actors, balls);
    
    instance.loadState();
    
    return instance;
  }

  /**
   * Keeps the caller's vectors by reference, so whatever the table adds to them is visible to the
   * caller.
   */
  public Table(Vector actors, Vector balls)
  {
    this.actors = actors;
    this.balls = balls;
    ballsInPocket = 0;
  }

  public int getLevel()
  {
    return level;
  }

  public void draw(Graphics graphics, int play_field_y)
  {
    // With the HCENTER|TOP anchor, x 88 is the horizontal centre of the image and backgroundY
    // gives its top edge.
    graphics.drawImage(background, 88, backgroundY(play_field_y), Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Requires a loaded background. For example, play_field_y 16 and an image 160 high give 16 + 96
   * - 80 = 32.
   */
  public int backgroundY(int play_field_y)
  {
    // Centres the image vertically between play_field_y and 208; x centres on 88.
    return play_field_y + (208 - play_field_y) / 2 - background.getHeight() / 2;
  }

  /**
   * Left edge of the background when it is centred on x 88; a 176-wide image gives 0.
   */
  public int backgroundX()
  {
    return 88 - background.getWidth() / 2;
  }


  public void loadBackground(String name, int currentLevel)
  {
    try
    {
      // If loading fails, the exception is only printed, and the previous background and size
      // fields stay as they were.
      background = Image.createImage(name);
      // For example, a width of 176 pixels becomes 45056.
      widthFixed = background.getWidth() << 8;
      heightFixed = background.getHeight() << 8;
      maxSizeFixed = widthFixed;
      
      if (heightFixed > maxSizeFixed) maxSizeFixed = heightFixed;
      
      Log.debug("Table: set background " + name);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void activateBalls()
  {
    // Only the Ball entries are touched, because the same vector also holds Flash objects.
    for (int i = 0; i < balls.size(); i++) if (balls.elementAt(i) instanceof Ball) ((Ball)balls.elementAt(i)).resurrect();
  }

  public void deactivateBalls()
  {
    for (int i = 0; i < balls.size(); i++) if (balls.elementAt(i) instanceof Ball) ((Ball) balls.elementAt(i)).remove();
  }

  /**
   * Pairs with restorePositions: each Ball records its location so that a later restore can put it
   * back.
   */
  public void savePositions()
  {
    Log.debug("Table: savePosition");
    for (int i = 0; i < balls.size(); i++) if (balls.elementAt(i) instanceof Ball) ((Ball)balls.elementAt(i)).saveLocation();
  }

  public void restorePositions()
  {
    Log.debug("Table: restorePosition begin");
    for (int i = 0; i < balls.size(); i++) if (balls.elementAt(i) instanceof Ball) ((Ball)balls.elementAt(i)).restoreLocation();
    Log.debug("Table: restorePosition done");
  }

  /**
   * Flashes and BlackBall instances are ignored, and an empty vector counts as all out.
   */
  public boolean allBallsOut()
  {
    for (int i = 0; i < balls.size(); i++)
    {
      // Ball, but not BLACKBALL, but not dead
      if ((balls.elementAt(i) instanceof Ball) && !(balls.elementAt(i) instanceof BlackBall) && !((Ball)balls.elementAt(i)).isDead()) return false;
    }
    Log.debug("Table: all ball out!");
    return true;
  }

  public boolean isCueBallPocketed() 
  {
    return cueBall.isDead();
  }

  /**
   * True only when every Ball has stopped; non-Ball entries are ignored, and an empty vector
   * counts as still.
   */
  public boolean allBallsStill()
  {
    for (int i = 0; i < balls.size(); i++) if ((balls.elementAt(i) instanceof Ball) && !((Ball)balls.elementAt(i)).isStopped()) return false;
    return true;
  }

  /**
   * Resets the per-shot pocket counter, then scales the power linearly up to 1536: percent 50
   * gives 768, and 33 gives 50688/100 = 506 after integer truncation.
   */
  public void shoot(int percent, long dvx, long dvy){
    ballsInPocket = 0;

    cueBall.hit(1536*percent/100, dvx, dvy);
  }

  public void onBallPocketed(Actor object, Pocket pocket){
    Log.debug("ballInPocket (player - " + (object instanceof BlackBall) + ")");
    
    // Effect 3 is stopped, reset and prepared before it plays, so a sound already running starts
    // over.
    if (BilliardGame.controller.effectsEnabled){
      BilliardGame.controller.effects.stop();
      BilliardGame.controller.effects.reset();
      BilliardGame.controller.effects.prepare(3);
      BilliardGame.controller.effects.play(3, 1);
    }
    
    // A BlackBall only dies and leaves a flash at the pocket's position, with no score. Other
    // balls also add the level number to ballsInPocket and to the game score and ask for a redraw.
    // Actors that are not balls are ignored.
    if(object instanceof BlackBall){
      ((Ball) object).die();
      balls.addElement(Flash.create(pocket));
    }else if(object instanceof Ball){
      Ball ball = (Ball) object;
      balls.addElement(Flash.create(pocket));
      ball.die();
      ballsInPocket += getLevel();
      BilliardGame.score += getLevel();
      BilliardGame.needRedraw = true;
    }
  }

  public void removeDeadActors()
  {
    // Walks backwards so that a removal does not shift entries that have not been visited yet.
    // removeElement removes the first equal element, which is the one at index i unless the same
    // object appears earlier.
    for (int i = balls.size() - 1; i >= 0; i--)
      if (((Actor)balls.elementAt(i)).isExpired())
      {
        Log.debug("Table: Remove ball!");
        balls.removeElement(balls.elementAt(i));
      }
  }

  public void updateAll(long time)
  {
    try
    {
      // The loop has no bound and ends only when nextElement throws NoSuchElementException, which
      // the catch treats as normal. Every element must be a Drawable, or the cast throws.
      Enumeration e = balls.elements();
      while (true)
      {
        Drawable obj = (Drawable)e.nextElement();
        obj.update(time);
      }
    }
    catch (NoSuchElementException e)
    { // end of loop
    }
  }
  
  public static boolean isSaveStatePresent()
  {
    RecordStore stateRMS = null;
    try
    {
      // Opening with true creates the store if it is absent. The method reports true only when the
      // store holds at least one record, and any error counts as no save.
      stateRMS = RecordStore.openRecordStore(saveStoreName, true);
      
      if(stateRMS == null)
      {
        Log.debug("Table: isSaveStateRMS = false");
        return false;
      }
      else
      {
        // Closed again, so that a finished game's save can be deleted
        int records = stateRMS.getNumRecords();
        stateRMS.closeRecordStore();
        if(records == 0)
        {
          Log.debug("Table: isSaveStateRMS = false");
          return false;
        }
      }
    }
    catch(Exception err)
    {
      err.printStackTrace();
      Log.debug("Table: isSaveStateRMS = false");
      return false;
    }
    
    Log.debug("Table: isSaveStateRMS = true");
    return true;
  }

  /**
   * Reads record 1 in the layout that saveState writes. First come three ints, then a counted list
   * of actors, each starting with an int id (1 pocket, 2 border; any other id adds nothing), then
   * a counted list of balls, each with id 0.
   */
  public void loadState()
  {
    Log.debug("Table: loadStateFromRMS");
    
    ByteArrayInputStream bais = null;
    DataInputStream in = null;
    RecordStore store = null;
    
    try
    {
      store = RecordStore.openRecordStore(saveStoreName, true);
      if(store == null) 
      {
        return;
      }

      // An empty store leaves the table untouched, and only the first record is read.
      if(store.getNumRecords() != 0)
      {
        byte[] data = store.getRecord(1);
        
        bais = new ByteArrayInputStream(data);
        in = new DataInputStream(bais);

        // level         0           4         8
        //               |------------------------------(12 bytes)
        //               [ lives | scores | level ]

        BilliardGame.ballsLeft = in.readInt();
        BilliardGame.score = in.readInt();
        level = in.readInt();
        
        Log.debug("Table: load from RMS. currentLevel - " + level);
        // Reloads the saved level's background, which also updates the static size fields.
        loadBackground("/table" + level + ".png", level);
        
        // count of actors in Table                   
        int countActors = in.readInt();
        
        Log.debug("Table: load from RMS. countActors - " + countActors);                  
                   
        for(int i=0; i < countActors; i++)
        {
          // object identification
          int objectID = in.readInt();

          Log.debug("Table: load from RMS. object id - " + objectID);
          
          switch(objectID)
          {
            case 1://  Pocket
            {
              actors.addElement(Pocket.load(in, this));
              break;
            }
            case 2://  Border
            {
              actors.addElement(Border.read(in));
              break;
            }
            default:
            {
              break;
            }
          }
        }
          
        // read count of balls
        int countBalls = in.readInt();
        
        Log.debug("Table: load from RMS. countBalls - " + countBalls);        
        
        // read balls     
        for(int i=0; i < countBalls; i++)
        { 
          // object identification
          int objectID = in.readInt();

          Log.debug("Table: load from RMS. object id - " + objectID);        
          
          if(objectID == 0)
          {
            Ball b = Ball.load(in, this);
            balls.addElement(b);
            // As in loadLevel, a type-0 ball becomes the cue ball and must be a BlackBall.
            if (b.type == 0) cueBall = (BlackBall)b;
          }
          else
          {
            // A non-zero id stops the load; the catch below closes the store, and balls read
            // before it stay in the vector.
            throw new Exception("Its not ball!");
          }
        }
        
        in.close();
        bais.close();
      }
      
      store.closeRecordStore();
    }
    catch(Exception err)
    {
      // Any failure, such as a truncated record raising EOFException, is printed and the store
      // closed; whatever was read before the error stays loaded.
      err.printStackTrace();
      closeQuietly(store);
    }
  }

  // save state in RMS
  public boolean saveState()
  {
    // Serialises everything into memory before opening the store, so a failure during
    // serialisation returns false without touching the stored record.
    Log.debug("Table: saveStateToRMS");
    
    // output streams
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bos);
  
    try
    {
      Log.debug("-->Save lives - " + BilliardGame.ballsLeft);        
      out.writeInt(BilliardGame.ballsLeft);     // lives
      Log.debug("-->Save score - " + BilliardGame.score); 
      out.writeInt(BilliardGame.score);         // score
      Log.debug("-->Save level - " + level);
      out.writeInt(level);                      // level 

      // Save ACTORS - pockets and borders 
      Log.debug("-->Save actors count - " + actors.size());        
      
      // loadState reads an int id before each actor, so each actor's save must start with the id
      // its switch expects.
      out.writeInt(actors.size());                  // count of actors
      for(int i=0; i < actors.size(); i++)
      {
        ((Actor) actors.elementAt(i)).save(out);
      }
 
      // Save BALLS
      Log.debug("-->Save ball count - " + balls.size());
      
      // loadState reads an id before each ball and accepts only 0, so each entry's save must start
      // with that id.
      out.writeInt(balls.size());                   // count of balls
      for(int i=0; i < balls.size(); i++)
      {
        ((Actor) balls.elementAt(i)).save(out);
      }
    }
    catch(IOException err)    
    {
      err.printStackTrace();  
      return false;
    }
    
    RecordStore stateRMS = null;
    
    try
    {
      stateRMS = RecordStore.openRecordStore(saveStoreName, true);
     
      byte[] data = bos.toByteArray();
      
      // The state is kept in record 1: it is overwritten when a record exists and added otherwise.
      if(stateRMS.getNumRecords() > 0)
      {
        stateRMS.setRecord(1, data, 0,data.length);
      }
      else
      {
        stateRMS.addRecord(data, 0, data.length);
      }

      stateRMS.closeRecordStore(); 
      
      bos.close();
      out.close();
    }
    catch(Exception err)
    {
      err.printStackTrace();
      closeQuietly(stateRMS);
      return false;
    }
    
    return true;
  }

  /** Closes a store that a failed read or write left open. */
  private static void closeQuietly(RecordStore store)
  {
    try
    {
      // Null is allowed because opening the store may itself have failed, and errors on close are
      // ignored.
      if (store != null) store.closeRecordStore();
    }
    catch(Exception err)
    {
    }
  }
}
