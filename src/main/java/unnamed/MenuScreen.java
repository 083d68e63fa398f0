/*
 * Builds, navigates and draws the text menus of a 176 by 208 screen, and turns choices into game
 * actions. buildMenu clears the items, fills them for a screen id, sets the two soft keys and lays
 * the items out. update moves the selection or scrolls on held keys, and paint draws the visible
 * items, a scrollbar and the soft-key labels. Each action is a {command, arg} pair that
 * deferAction stores and the next update runs through handleCommand, so paints before that update
 * show a wait text. Selection and scroll position are kept per screen id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
{
	
	/**
	 * Selectable items: keys 8 and 16 move a red highlight, and each item carries an action pair.
	 */
	final private static int MODE_BUTTON=0;
	/**
	 * Read-only text: keys 8 and 16 scroll the content, and items carry no action.
	 */
	final private static int MODE_SCROLL=1;
	final private static int SCROLL_STEP=6;
	/**
	 * Milliseconds between scroll steps while a key is held; button mode repeats every 250 ms
	 * instead.
	 */
	final private static int SCROLL_TIME=50;

	public boolean isBusy=false;
	private Image background;
	
	/**
	 * Registration texts, read when the error and wait screens are built or a command validates
	 * them; this class never assigns them.
	 */
	public static String playerName;
	public static String playerCode;
	public static String description;
	public static String labelOne;
	public static String labelTwo;
	public static String labelThree;
	public static String valueOne;
	public static String valueTwo;
	public static String valueThree;
	
	/**
	 * When set, the main menu gains an item leading to a wait screen; it is also shown on the wait
	 * and error screens and checked by command 8.
	 */
	public static String message;
	public static String prefix;
	public static String suffix;
	
	// Menu screen ids
	final public static int MENU_MAIN_HINT_TABLE=0;
	final public static int MENU_OPTIONS=1;
	final public static int MENU_INFO=2;
	final public static int MENU_CREDITS=3;
	final public static int MENU_REGISTER_TABLE=4;
	final public static int MENU_HIGH_SCORES=5;
	final public static int MENU_MAIN_REGISTERED_TABLE=6;
	final public static int MENU_ERROR_TABLE_ID=7;
	final public static int MENU_ERROR_TABLE_KEY=8;
	final public static int MENU_SUCCESS_TABLE_KEY=9;
	final public static int MENU_WAIT_FOR_KEY_SMS=10;
	final public static int MENU_ERROR_HIGH_SCORE_KEY=11;
	final public static int MENU_WAIT_FOR_KEY_WWW=12;
	final public static int MENU_WAIT_FOR_SMS=13;
	final public static int MENU_WAIT_FOR_WWW=14;
	final public static int MENU_CONNECTION_ERROR=15;
	final public static int MENU_CONNECTING=16;

	
	/**
	 * STATE_READY or STATE_DO_ACTION; it decides whether update handles keys or runs the pending
	 * command, and what paint draws.
	 */
	private int state;
	private static int borderColor=0x00ff00;
	private static int fillColor=0x00ff00;	
	
	/**
	 * Id of the screen being shown; it indexes selectedIndex and scrollOffsets.
	 */
	private int screen;
	private int mode;
	
	private int marginX;
	private int marginY;
	private int itemWidth;
	private int viewHeight;
	private int scrollbarGap;
	private int contentWidth;
	public int scrollbarX;
	public int scrollbarY;
	public int scrollbarWidth;
	public int scrollbarHeight;
	public int thumbOffset;
	public int thumbHeight;
	
	/**
	 * Horizontal centre of the content area; items are drawn centred on it through textAnchor.
	 */
	private int textX;
	private int textAnchor;

	/**
	 * Per screen id, how many pixels the content is moved up.
	 */
	private int[] scrollOffsets;
	private int contentHeight;
	private int maxItemWidth;
	/**
	 * Sprites of the current screen in display order; in button mode itemActions holds the
	 * matching pair at the same index.
	 */
	private Vector items;
	private Vector itemActions;
	
	private int[] selectedIndex;
	
	/**
	 * Soft key 0 is drawn bottom left and key 1 bottom right; an empty label disables the key.
	 */
	private String[] labels;
	private int[] actionCodes;
	private int[] actionParams;
	
	private GameController game;
	private GameCanvas gameCanvas;
	
	private int pendingCommand;
	private int pendingArg;

	private BilliardGame billiards;
	
	/**
	 * Milliseconds a held key has built up toward its next repeat step.
	 */
	private int repeatTimer;
	
	final private int STATE_DO_ACTION=1;
	final private int STATE_READY=0;
	
	/**
	 * With a margin of 2, items are 172 px wide and the scrollbar sits at x 169. If loading the
	 * background fails, background stays null and paint fills the screen black.
	 */
	public MenuScreen(GameController game, GameCanvas gameCanvas, BilliardGame billiards)
	{
		state=STATE_READY;

		this.game=game;
		this.gameCanvas=gameCanvas;
		this.billiards=billiards;
		
		items=null;
		itemActions=null;

		selectedIndex=new int[16];
		scrollOffsets=new int[16];
		
		for(int i=0;i<selectedIndex.length;i++)
		{
			selectedIndex[i]=0;
			scrollOffsets[i]=0;
		}
		
		labels=new String[]{"","",};
		actionCodes=new int[]{-1,-1};
		actionParams=new int[]{-1,-1};
		
		items=new Vector();
		itemActions=new Vector();
		
		marginY=2;
		marginX=2;
		scrollbarWidth=5;
		scrollbarGap=2;
		itemWidth=176-marginX*2;
		// The bottom strip, one line of the soft-key labels' normal font plus the margin, is kept
		// free for those labels.
		viewHeight=208-AppFonts.normal.getHeight()-marginY;
		scrollbarX=marginX+itemWidth-scrollbarWidth;
		scrollbarY=marginY;
		scrollbarHeight=viewHeight;

		
		textAnchor=Graphics.TOP|Graphics.HCENTER;

		try
		{
			Log.debug("1");
			ImageData imgData=PngImageFactory.loadImage("/splash.bin",0);
			Log.debug("2");
			byte[] pal=PngImageFactory.loadPalette("/splash.bin",1);
			Log.debug("3");
			background=PngImageFactory.createImage(pal,imgData.pixels,imgData.indexTransparent,PngImageFactory.TRANSFORM_MODE_DARK);
			Log.debug("4");

		}
		catch(Exception e)
		{
			Log.debug("Error loading GUI bg: "+e);
		}		
	}
	
	/**
	 * Starts track 0 only when sound is enabled, with the same calls command 6 makes when sound is
	 * switched on.
	 */
	public void playMusic()
	{
		if(game.soundEnabled)
		{
			game.sound.prepare(0);
			game.sound.play(0,-1);
		}
	}

	public void stopMusic()
	{
		if(game.soundEnabled)
		{
			game.sound.stop(0);
		}
	}

	// Item and soft key actions are {command, arg} pairs handled by handleCommand
	public void buildMenu(int screen)
	{
		
		
		// Set first, because layoutItems indexes the per-screen arrays with it.
		this.screen=screen;
		
		// Clears items and soft keys and sets mode to -1; each case sets mode before adding,
		// because the add methods store action pairs only outside scroll mode.
		resetItems();
		
		String text;
		String header;
		
		switch(screen)
		{
		
			case MENU_MAIN_HINT_TABLE:
				mode=MODE_BUTTON;
				
				// With the table ready, the first item opens the registered-table menu; otherwise
				// it runs command 3 and exits.
				if(billiards.tableReady)
				{
					addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[23],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),0,MENU_MAIN_REGISTERED_TABLE);
				}
				else
				{
					addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[23],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),3,0);
				}
				addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[2],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),0,MENU_OPTIONS);
				addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[20],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),0,MENU_HIGH_SCORES);
				addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[3],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),0,MENU_INFO);
				addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[4],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),0,MENU_CREDITS);
				// The extra item leads to the web wait screen when a contact is known, otherwise
				// to the SMS one.
				if( (message!="" && message != null) )
				{
					if( (GameController.contact!="" && GameController.contact!=null) )
					{
						addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[35],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),0,MENU_WAIT_FOR_KEY_WWW);
					}
					else
					{
						addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[35],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),0,MENU_WAIT_FOR_KEY_SMS);
					}
				}
				addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[5],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),0,MENU_REGISTER_TABLE);
				// The left soft key runs command 1, the action of the selected item.
				setSoftKey(0,StringTable.strings[7],1,-1);
				setSoftKey(1,StringTable.strings[5],0,MENU_REGISTER_TABLE);
				break;
			
			case MENU_MAIN_REGISTERED_TABLE:
				// This screen always reopens with its first item selected and the view at the top.
				selectedIndex[MENU_MAIN_REGISTERED_TABLE]=0;
				scrollOffsets[MENU_MAIN_REGISTERED_TABLE]=0;
				
				mode=MODE_BUTTON;
				addItemWithAction(new TextItem2(TextWrapper.wrap(StringTable.strings[1],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),4);
				addItemWithParams(new TextItem2(TextWrapper.wrap(StringTable.strings[0],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),3,0);
				setSoftKey(0,StringTable.strings[7],1,-1);
				setSoftKey(1,StringTable.strings[12],0,MENU_MAIN_HINT_TABLE);
				break;
			
			case MENU_OPTIONS:
				mode=MODE_BUTTON;
				
				// Each label shows the current setting; commands 5 and 6 toggle it and rebuild
				// this screen, whose kept selection stays on the toggled item.
				text=StringTable.strings[14]+": "+(game.showHints? StringTable.strings[16]:StringTable.strings[17]);
				addItemWithAction(new TextItem2(TextWrapper.wrap(text,AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),5);
				
				text=StringTable.strings[15]+": "+(game.soundEnabled? StringTable.strings[16]:StringTable.strings[17]);
				addItemWithAction(new TextItem2(TextWrapper.wrap(text,AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00),6);
				
				setSoftKey(0,StringTable.strings[13],1,-1);
				setSoftKey(1,StringTable.strings[12],0,MENU_MAIN_HINT_TABLE);
				break;
			
			case MENU_INFO:
				mode=MODE_SCROLL;
				addItem(new TextItem2(TextWrapper.wrap(StringTable.strings[18],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
				setSoftKey(1,StringTable.strings[12],0,MENU_MAIN_HINT_TABLE);
				break;

			case MENU_CREDITS:
				mode=MODE_SCROLL;
				addItem(new TextItem2(TextWrapper.wrap(StringTable.strings[11],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
				setSoftKey(1,StringTable.strings[12],0,MENU_MAIN_HINT_TABLE);
				break;

			case MENU_REGISTER_TABLE:
				mode=MODE_SCROLL;
				addItem(new TextItem2(TextWrapper.wrap(StringTable.strings[6],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
				setSoftKey(0,StringTable.strings[8],2,-1);
				setSoftKey(1,StringTable.strings[9],0,MENU_MAIN_HINT_TABLE);
				break;
			
			case MENU_HIGH_SCORES:
				mode=MODE_SCROLL;
				addItem(new TextItem2(TextWrapper.wrap(StringTable.strings[20],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
				addItem(new NullItem(8,8));
				
				// Stops at the first score that is not positive by setting i to 10: scores 500,
				// 300, 0 give only two lines after the title and the 8 by 8 spacer.
				for(int i=0;i<10;i++)
				{
					if(game.scores[i]>0)
					{
						addItem(new TextItem2(TextWrapper.wrap((""+(i+1))+". "+game.names[i]+" "+game.scores[i],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
					}
					else
					{
						i=10;
					}
				}
				setSoftKey(1,StringTable.strings[12],0,MENU_MAIN_HINT_TABLE);
				break;

			case MENU_ERROR_TABLE_ID:
				
				mode=MODE_SCROLL;
				
				header=StringTable.strings[24];
				// With a known contact, the header names the player and code; otherwise the left
				// soft key runs command 7 to validate them.
				if( (GameController.contact!="" && GameController.contact != null))
				{
					setSoftKey( 1,StringTable.strings[31],0,MENU_MAIN_HINT_TABLE);
					header=header+" "+StringTable.strings[26]+" "+playerName+" "+StringTable.strings[27]+" "+playerCode;
				}
				else
				{
					header=header+" "+StringTable.strings[25];
					setSoftKey(0,StringTable.strings[30],7,-1);
					setSoftKey( 1,StringTable.strings[31],0,MENU_MAIN_HINT_TABLE);
				}
				
				text=header+"\n";
				
				text+=description;
				
				// The code line and each label line are added only for labels that are non-null
				// and not blank after trimming.
				if(     (labelOne!=null && !labelOne.trim().equals("")) ||
						(labelTwo!=null && !labelTwo.trim().equals("")) ||
						(labelThree!=null && !labelThree.trim().equals(""))
				  )
				{
					text+="\n"+StringTable.strings[28]+" "+playerCode+"\n";
					if(labelOne!=null && !labelOne.trim().equals("") ){ text+="\n"+labelOne+" : "+valueOne; }
					if(labelTwo!=null && !labelTwo.trim().equals("") ){ text+="\n"+labelTwo+" : "+valueTwo; }
					if(labelThree!=null && !labelThree.trim().equals("") ){ text+="\n"+labelThree+" : "+valueThree; }
				}
				
				addItem( new TextItem2(TextWrapper.wrap(text,AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
				
				break;

			case MENU_ERROR_TABLE_KEY:
				
				mode=MODE_SCROLL;
				
				text=StringTable.strings[29]+" "+StringTable.strings[26]+" "+playerName+" "+StringTable.strings[27]+" "+playerCode;
				addItem( new TextItem2(TextWrapper.wrap(text,AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
				
				setSoftKey(1,StringTable.strings[31],0,MENU_MAIN_HINT_TABLE);
				
				break;

			case MENU_SUCCESS_TABLE_KEY:
				mode=MODE_SCROLL;
				addItem( new TextItem2(TextWrapper.wrap(StringTable.strings[32],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
				setSoftKey(1,StringTable.strings[31],0,MENU_MAIN_HINT_TABLE);
				break;

			case MENU_WAIT_FOR_KEY_SMS:
				isBusy=false;
				mode=MODE_SCROLL;
				addItem( new TextItem2(TextWrapper.wrap(StringTable.strings[36],AppFonts.normal,contentWidth),AppFonts.normal,0x00ff00));
				setSoftKey(0,StringTable.strings[33],9,-1);
				setSoftKey(1,StringTable.strings[12],0,MENU_MAIN_HINT_TABLE);
				break;

			case MENU_WAIT_FOR_KEY_WWW:
				mode=MODE_SCROLL;
				addItem( new TextItem2(TextWrapper.wrap(StringTable.strings[39],AppFonts.normal,contentWidth),AppFonts.normal,0x00FF00));
				addItem( new TextItem2(TextWrapper.wrapWithBreaks(message,AppFonts.normal,contentWidth,true),AppFonts.normal,0x00FF00));
				
				setSoftKey(1,StringTable.strings[12],0,MENU_MAIN_HINT_TABLE);
				
				break;

			case MENU_ERROR_HIGH_SCORE_KEY:
				
				mode=MODE_SCROLL;

				addItem( new TextItem2(TextWrapper.wrap(StringTable.strings[40]+"\n"+StringTable.strings[38],AppFonts.normal,contentWidth),AppFonts.normal,0x00FF00));
				addItem( new TextItem2(TextWrapper.wrapWithBreaks(message,AppFonts.normal,contentWidth,true),AppFonts.normal,0x00FF00));
				setSoftKey(1,StringTable.strings[12],0,MENU_MAIN_HINT_TABLE);

				break;

			case MENU_WAIT_FOR_WWW:
				mode=MODE_SCROLL;
				addItem( new TextItem2(TextWrapper.wrap(StringTable.strings[43],AppFonts.normal,contentWidth),AppFonts.normal,0x00FF00));
				// The left soft key runs command 10, which opens the input form.
				setSoftKey(0,StringTable.strings[8],10,-1);
				setSoftKey(1,StringTable.strings[9],0,MENU_MAIN_HINT_TABLE);
				break;

			case MENU_CONNECTION_ERROR:
				
				mode=MODE_SCROLL;

				addItem( new TextItem2(TextWrapper.wrap(StringTable.strings[40],AppFonts.normal,contentWidth),AppFonts.normal,0x00FF00));
				
				setSoftKey(0,StringTable.strings[33],0,MENU_MAIN_HINT_TABLE);
				
				break;


			default:
				break;
		}
		
		layoutItems();
	}

	/**
	 * Runs once per frame with elapsed milliseconds. In STATE_READY it handles keys 8 and 16 and
	 * maps the soft keys to deferAction; in STATE_DO_ACTION it runs the pending command and
	 * returns to STATE_READY.
	 */
	public void update(long elapsed)
	{	
		
		switch(state)
		{
			case STATE_READY:
				// A new press of key 16 or 8 acts at once, holding repeats it
				if(gameCanvas.isPressed(16) || gameCanvas.isPressed(8))
				{
					// Preloading 250 makes the first step fire in this same update, since it
					// already reaches both the 250 ms and the 50 ms threshold; holding then
					// repeats at those intervals.
					repeatTimer=250;
				}
				
				switch(mode)
				{
					case MODE_BUTTON:
						
				
						if(items.size()>0)
						{
							// Key 8 moves the selection up, wrapping from the first item to the
							// last.
							if(gameCanvas.isHeld(8) || gameCanvas.isPressed(8))
							{
								repeatTimer+=elapsed;
								if(repeatTimer>=250)
								{
									repeatTimer=0;
									// The old item turns green before the index moves, and the new
									// one turns red afterwards.
									markItemValid(selectedIndex[screen]);
									// When all items fit, only the index changes.
									if(contentHeight<=viewHeight)
									{
										if(selectedIndex[screen]>0)
										{
											selectedIndex[screen]--;
										}
										else
										{
											selectedIndex[screen]=items.size()-1;
										}
									}	
									else
									{
										if(selectedIndex[screen]>0)
										{
											selectedIndex[screen]--;
											
											// sum is the top of the new item; the offset is pulled
											// back so one font line stays visible above it.
											// Example: 20 px items, font 15, new index 3 give sum
											// 60, so an offset above 45 becomes 45, never below 0.
											int sum=0;
											for(int i=0;i<selectedIndex[screen];i++)
											{
												sum+=((Sprite)items.elementAt(i)).getHeight();
											}
											if(scrollOffsets[screen]>(sum-AppFonts.normal.getHeight()))
											{
												scrollOffsets[screen]=sum-AppFonts.normal.getHeight();
												if(scrollOffsets[screen]<0)
												{
													scrollOffsets[screen]=0;
												}
											}
										
										}
										else
										{
											selectedIndex[screen]=items.size()-1;
											// Wrapping to the last item scrolls to the bottom; the
											// clamp caps the offset at contentHeight minus
											// viewHeight.
											scrollOffsets[screen]=(contentHeight+AppFonts.normal.getHeight())-viewHeight;
											
											if(scrollOffsets[screen]>(contentHeight-viewHeight))
											{
												scrollOffsets[screen]=(contentHeight-viewHeight);
											}
										}
									}
									
									markItemInvalid(selectedIndex[screen]);
									updateScrollThumb();
								}
							}
							
							// Key 16 moves the selection down, wrapping from the last item to the
							// first with the view back at the top.
							if(gameCanvas.isHeld(16) || gameCanvas.isPressed(16))
							{
								repeatTimer+=elapsed;
								if(repeatTimer>=250)
								{
									repeatTimer=0;
									markItemValid(selectedIndex[screen]);
									if( contentHeight <= viewHeight )
									{
										if(selectedIndex[screen]<(items.size()-1))
										{
											selectedIndex[screen]++;
										}
										else
										{
											selectedIndex[screen]=0;
										}
									}	
									else
									{
										if(selectedIndex[screen]<(items.size()-1))
										{
											selectedIndex[screen]++;
											
											// sum is the bottom of the new item; if it plus one
											// font line falls below the view, the offset is raised
											// just enough. Example: view 190, font 15, 20 px
											// items, new index 9 give sum 200, so an offset under
											// 25 becomes 25.
											int sum=0;
											for(int i=0;i<selectedIndex[screen]+1;i++)
											{
												sum+=((Sprite)items.elementAt(i)).getHeight();
											}
											if(scrollOffsets[screen]+viewHeight<(sum+AppFonts.normal.getHeight()))
											{
												scrollOffsets[screen]=sum+AppFonts.normal.getHeight()-viewHeight;
												
												if(scrollOffsets[screen]>(contentHeight-viewHeight))
												{
													scrollOffsets[screen]=(contentHeight-viewHeight);
												}
												
											}
										
										}
										else
										{
											selectedIndex[screen]=0;
											scrollOffsets[screen]=0;
										}
									}
									
									markItemInvalid(selectedIndex[screen]);	
									updateScrollThumb();
								}
							}
						}
						break;
			
					case MODE_SCROLL:
						
						// Scrolls only when the content is taller than the view, 6 px per step.
						if( (items.size()>0)&&(contentHeight>viewHeight) )
						{
							if(gameCanvas.isHeld(8) || gameCanvas.isPressed(8))
							{
								repeatTimer+=elapsed;
								if(repeatTimer>=SCROLL_TIME)
								{
									repeatTimer=0;
									if(scrollOffsets[screen]>0)
									{
										scrollOffsets[screen]-=SCROLL_STEP;
										if(scrollOffsets[screen]<0)
										{
											scrollOffsets[screen]=0;
										}
									}
									updateScrollThumb();
								}
								
							}
							
							if(gameCanvas.isHeld(16) || gameCanvas.isPressed(16))
							{
								repeatTimer+=elapsed;
								if(repeatTimer>=SCROLL_TIME)
								{
									repeatTimer=0;
									
									// The limit is contentHeight-1-viewHeight: with content 300
									// and view 190 it is 109, so a step from 106 stops at 109, not
									// 112.
									if(scrollOffsets[screen]<(contentHeight-1)-viewHeight)
									{
										scrollOffsets[screen]+=SCROLL_STEP;
										if(scrollOffsets[screen]>(contentHeight-1)-viewHeight)
										{
											scrollOffsets[screen]=(contentHeight-1)-viewHeight;
										}
									}
									updateScrollThumb();
								}
							}
						}
						break;
				
					default:
						break;
				}
				
				// If both soft keys fire in one update, the right key's pair replaces the left
				// one's, since deferAction keeps only the last.
				if(gameCanvas.isPressed(1) || gameCanvas.isPressed(4))
				{
					activateSoftKey(0);
				}
				
				if(gameCanvas.isPressed(2) || gameCanvas.isPressed(4194304))
				{
					activateSoftKey(1);
				}
				break;
			
			case STATE_DO_ACTION:
				
				handleCommand( pendingCommand, pendingArg );
				
				state=STATE_READY;
				
				break;
			
			default:
				break;
		
		}
		
		
		
	}
	
	/**
	 * In STATE_READY, items are clipped to the content area and shifted by the scroll; in
	 * STATE_DO_ACTION, only a wait text from the string table is drawn, centred in the view.
	 */
	public void paint(Graphics g)
	{
		g.setClip(0,0,176,208);

		if(background!=null)
		{
			g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
		}
    	else
    	{
    		g.setColor(0x000000);
    		g.fillRect(0, 0, 176, 208);
    	}
		
		
		switch(state)
		{
			case STATE_READY:
				// The clip keeps items off the scrollbar column and the soft-key strip.
				g.setClip(marginX,marginY,contentWidth,viewHeight);
				int posY=0;
				int offsetY=0;
				// Centre the items vertically when they fit in the view
				if(contentHeight<viewHeight)
				{
					// Example: view 190 and content 100 give offsetY 45.
					offsetY=(viewHeight-contentHeight)>>1;
				}
				
				for(int i=0;i<items.size();i++)
				{
					Sprite item=(Sprite)items.elementAt(i);
					// posY is each item's top in content coordinates; items that overlapsRange
					// rejects are skipped but still advance posY.
					if(item.overlapsRange( (marginY+offsetY)+(posY-scrollOffsets[screen]),marginY,viewHeight) )
					{
						item.paint(g,textX,(marginY+offsetY)+(posY-scrollOffsets[screen]),textAnchor);
						
					}
					posY+=item.getHeight();
				}
				
				// Restore the full-screen clip for the scrollbar and soft keys
				g.setClip(0,0,176,208);
				
				if(contentHeight>viewHeight)
				{
					g.setColor(borderColor);
					g.drawRect(scrollbarX,scrollbarY,scrollbarWidth,scrollbarHeight-1);
					g.setColor(fillColor);
					// The thumb sits 2 px inside the border, at the offset and height
					// updateScrollThumb derived.
					g.fillRect(scrollbarX+2,scrollbarY+2+thumbOffset,scrollbarWidth-3,thumbHeight);
				}
				
				g.setFont(AppFonts.normal);
				g.setColor(0x00ff00);
				
				
				if(labels[0]!=""){g.drawString(labels[0], marginX, 207,Graphics.BOTTOM|Graphics.LEFT);}
				if(labels[1]!=""){g.drawString(labels[1], marginX+itemWidth, 207,Graphics.BOTTOM|Graphics.RIGHT);}
				break;

			case STATE_DO_ACTION:
				
				g.setColor(0x00ff00);
				g.drawString(StringTable.strings[10],marginX+(itemWidth>>1),marginY+((viewHeight-g.getFont().getHeight())>>1),Graphics.TOP|Graphics.HCENTER);
				
				break;
			
			default:
				break;
		}
		
	}
	
	/**
	 * Nothing runs here; the next update calls handleCommand with the stored pair.
	 */
	public void deferAction(int command, int arg)
	{
		pendingCommand = command;
		pendingArg = arg;
		
		state=STATE_DO_ACTION;
	}
	

	/**
	 * 0 opens screen arg, 1 runs the selected item's pair, 2 to 4 call connect, exit and reset, 5
	 * and 6 toggle hints and sound, 7, 8 and 11 validate data and pick the next screen, and 9 and
	 * 10 show an input form. Unknown codes, such as the -1 of an item without an action, do
	 * nothing.
	 */
	private void handleCommand(int command, int arg)
	{
		switch(command)
		{
			// Open the menu screen given by arg
			case 0:
				buildMenu(arg);
				break;

			// Run the action stored for the selected item
			case 1:
				// The selection is looked up for the current screen, not for the command
				// argument. The stored pair is then dispatched recursively.
				int param[]=(int[])itemActions.elementAt(selectedIndex[screen]);
				handleCommand(param[0],param[1]);
				break;

			case 2:
				game.connect();
				break;
				
			case 3:
				game.exit();
				break;

			case 4:
				game.reset();
				break;

			case 5:
				
				game.showHints=!game.showHints;
				buildMenu(MENU_OPTIONS);
				break;

			case 6:
				
				// Music starts or stops at once to match the new setting, before the screen is
				// rebuilt.
				game.soundEnabled=!game.soundEnabled;
				if(game.soundEnabled)
				{
					game.sound.prepare(0);
					game.sound.play(0,-1);
				}
				else
				{
					game.sound.stop(0);
				}
				buildMenu(MENU_OPTIONS);
				break;
				
			case 7:
				if(Validator.validate(playerName,playerCode))
				{
					buildMenu(MENU_SUCCESS_TABLE_KEY);
				}
				else
				{
					buildMenu(MENU_ERROR_TABLE_KEY);
				}
				break;
				
			case 8:
				
				if( (GameController.contact!="" && GameController.contact != null))
				{
					buildMenu(MENU_WAIT_FOR_KEY_WWW);
				}
				else
				{
					if(Validator.validate(message,game.code))
					{
						buildMenu(MENU_MAIN_HINT_TABLE);
					}
					else
					{
						buildMenu(MENU_ERROR_HIGH_SCORE_KEY);
					}
				}

				break;
				
				
			case 9:
				
				// Replaces the canvas on the display with an input form built with the controller
				// and two string-table texts.
				Display.getDisplay(gameCanvas.getMidlet()).setCurrent(new InputForm(game,StringTable.strings[35],StringTable.strings[37],"",13,true));
				
				break;

			case 10:
				
				isBusy=true;
				Display.getDisplay(gameCanvas.getMidlet()).setCurrent(new InputForm(game,StringTable.strings[42],StringTable.strings[37],"",13,true));
				
				break;
			
			case 11:
				// The checked text is prefix, the score at index play_scores minus one, and
				// suffix, joined by spaces.
				if(Validator.validate(prefix+" "+game.scores[GameController.billiards.play_scores-1]+" "+suffix,game.code))
				{
					buildMenu(MENU_MAIN_HINT_TABLE);
				}
				else
				{
					buildMenu(MENU_CONNECTION_ERROR);
				}
				break;

			default:
				break;
		}
	
	}

	
	private void setSoftKey(int key,String label,int command,int arg)
	{
		labels[key]=label;
		actionCodes[key]=command;
		actionParams[key]=arg;
	}
	
	/**
	 * Only a key with a label acts, and its action is deferred, not run here.
	 */
	private void activateSoftKey(int key)
	{
		
		if(labels[key]!="")
		{
			deferAction(actionCodes[key],actionParams[key]);
		}
		
	}

	/**
	 * Maps the scroll range onto a track scrollbarHeight minus 3 px long. Example: track 187,
	 * content 374, view 190, offset 100 give thumbOffset 187*100/374 = 50 and thumbHeight
	 * 187*190/374 = 95; multiplying first keeps the integer division exact enough. When the
	 * content fits, the thumb fills the track.
	 */
	private void updateScrollThumb()
	{
		if(contentHeight>viewHeight)
		{
			thumbOffset=(scrollbarHeight-3)*scrollOffsets[screen]/contentHeight;
			thumbHeight=(scrollbarHeight-3)*viewHeight/contentHeight;
		}
		else
		{
			thumbOffset=0;
			thumbHeight=scrollbarHeight-3;
		}
	}
	
	/**
	 * Highlights the item in red; the cast expects a TextItem2, which is what every button-mode
	 * screen here adds.
	 */
	private void markItemInvalid(int index)
	{
		((TextItem2)items.elementAt(index)).setColor(0xff0000);
	}

	private void markItemValid(int index)
	{
		((TextItem2)items.elementAt(index)).setColor(0x00ff00);
	}

	/**
	 * contentWidth is narrowed for a scrollbar before any text is wrapped, so lines still fit if
	 * one is needed; layoutItems may widen it later. Mode -1 makes the add methods store pairs
	 * until a case picks a mode.
	 */
	private void resetItems()
	{
		contentWidth=itemWidth-(scrollbarWidth+scrollbarGap);
		scrollbarX=marginX+itemWidth-scrollbarWidth;
		
		textX=marginX+(contentWidth>>1);
		
		items.setSize(0);
		itemActions.setSize(0);
		
		setSoftKey(0,"",-1,-1);
		setSoftKey(1,"",-1,-1);
		
		mode=-1;
	}
	
	

	/**
	 * Totals item heights, uses the full item width when everything fits, and recentres textX.
	 * Button mode highlights the selected item and keeps the stored offset; scroll mode resets the
	 * offset to 0, so text screens open at the top.
	 */
	private void layoutItems()
	{
		contentHeight=0;
		maxItemWidth=0;
		for(int i=0;i<items.size();i++)
		{
			Sprite item=(Sprite)items.elementAt(i);
			contentHeight+=item.getHeight();
			if(item.getWidth()>maxItemWidth)
			{
				maxItemWidth=item.getWidth();
			}
		}
		

		if(contentHeight<=viewHeight)
		{
			contentWidth=itemWidth;
		}
		else
		{
			contentWidth=itemWidth-(scrollbarWidth+scrollbarGap);
		}
		
		textX=marginX+(contentWidth>>1);
		
		if(mode==MODE_BUTTON)
		{
			if(items.size()>0)
			{
				markItemInvalid(selectedIndex[screen]);
			}
			
			// A negative stored offset is replaced by one that puts the selected item's top one
			// font line below the view top, clamped to 0 and to contentHeight minus viewHeight.
			if(scrollOffsets[screen]<0)
			{
				
				// Set correct scroll offset for selected item (unless items fit in viewing area)
				if(contentHeight>viewHeight)
				{
					int sum=0;
					for(int i=0;i<selectedIndex[screen];i++)
					{
						sum+=((Sprite)items.elementAt(i)).getHeight();
					}
					scrollOffsets[screen]=sum-AppFonts.normal.getHeight();
					if(scrollOffsets[screen]<0)
					{
						scrollOffsets[screen]=0;
					}
					
					if(scrollOffsets[screen]>(contentHeight-viewHeight))
					{
						scrollOffsets[screen]=(contentHeight-viewHeight);
					}
					
				}
				else
				{
					scrollOffsets[screen]=0;
				}
				
			}

		}
		
		if(mode==MODE_SCROLL)
		{
			scrollOffsets[screen]=0;
		}
		
		
		updateScrollThumb();
		
	}
	
	/**
	 * Outside scroll mode the item gets a -1 pair, so itemActions stays index-aligned with items,
	 * as command 1 needs.
	 */
	private void addItem(Sprite item)
	{
		if(mode!=MODE_SCROLL)
		{
			addItemWithParams(item,-1,-1);
		}
		else
		{
			items.addElement(item);
		}
	}
	
	private void addItemWithAction(Sprite item,int command)
	{
		addItemWithParams(item,command,-1);
	}
	
	/**
	 * Outside scroll mode, a {command, param} pair is appended at the item's index; in scroll mode
	 * only the item is added.
	 */
	private void addItemWithParams(Sprite item,int command,int param)
	{
		if(mode!=MODE_SCROLL)
		{
			if(itemActions==null)
			{
				itemActions=new Vector();
			}
			int action[]={command,param};
			itemActions.addElement(action);
		}
		
		items.addElement(item);
		
	}
	
	
	
	
	
}
