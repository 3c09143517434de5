/*
 * Runs the menu-side screens as a state machine keyed by AppMain.state: splash, title and sound
 * menus, main menu, level and track selection, help and list pages, options, character setup,
 * stats lists, story dialogs and yes/no popups. initState prepares a state's fields and background
 * layout, update runs per-frame logic, handleInput reacts to keys only after stateFrames passes
 * framesBeforeInput, and paint draws the frame. All of them share the static fields below.
 * Per-state tables give each state number its menu sprites, follow-up states, back-key target,
 * header label and layout. Help pages, list pages, dialogs and popups all pass the same
 * textIdBuffer and textLayoutFlags to SpriteBank.layoutText and drawText.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreens
{
	/**
	 * Only drawBackground reads this generator, to pick the x position of each new snowflake.
	 */
	public static Random rng = new Random();
	/**
	 * Set by paint while the level bar or the track info box is still easing toward its target.
	 * handleInput returns early while it is true, so keys cannot change the panel in mid-slide.
	 */
	public static boolean panelMoving;
	/**
	 * Set in state 3 when the main menu's state-4 entry is picked before introSeen is true. State
	 * 12 then shows left soft key 4 and accepts key 5 to go on to the intro dialog in state 18.
	 */
	public static boolean bonusUnlocked;
	/**
	 * Written with MenuList.selectedIndex when an entry is picked in state 1 or state 13.
	 */
	public static int savedIndex;
	//splash screen
	public static long lastSwitchTime;
	public static long currentTime;
	/**
	 * Indexes splashImageIds and splashColors. Once it passes lastSplashIndex, update sets
	 * pendingState to 1 and enters loading state 99.
	 */
	public static int splashIndex = 0;
	/**
	 * Recomputed from the current splash image on each switch so paint can centre the image on the
	 * point 64,71.
	 */
	public static int logoHalfWidth;
	public static int logoHalfHeight;
	/**
	 * Parallel to splashColors. For splash entries 0 and 1, paint fills the screen with the colour
	 * first. For the last entry, it draws the animated menu background behind the image instead.
	 */
	public static final int splashImageIds[] = { 0, 1, 7 };
	public static final int splashColors[] = { 0xffffff, 0x000000, 0x00DD66 };
	/**
	 * Evaluates to 2 for the three splash colours. update and paint compare splashIndex against
	 * it.
	 */
	public static final byte lastSplashIndex = (byte)(splashColors.length-1);
	
	/**
	 * Indexed by state number. Each inner array lists the sprite ids of one menu entry, and
	 * setupMenu hands these rows to MenuList. A null row marks a state that builds no sprite menu.
	 */
	public static final short stateSpriteTable[][][] =
	{
		null,
		{{1},{4}},
		{{53},{52}},
		{{133},{134},{135},{136},{137},{138},{139},{140},{141}},
		null,
		null,
		{{181},{127},{182},{183},{179}},
		{{53,52},{50,51},{144}},
		null,
		null,
		null,
		null,
		{{149,150},{153,154,155,156,157,158,159,160,161}},
		{{1},{4}},
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		{{211},{212}},
		null
	};
	/**
	 * Parallel to stateSpriteTable: element k of row s is the state entered when entry k of state
	 * s is picked. For example, state 3 entry 3 leads to state 12. A value of -1 means picking
	 * that entry changes no state.
	 */
	public static final short nextStateTable[][] =
	{
		null,
		{2,2,2,2,2},
		{3,3,3,3},
		{4,5,6,12,7,8,9,10,11},
		null,
		null,
		{14,17,15,16,21},
		{-1,-1,-1,-1},
		null,
		null,
		null,
		null,
		{-1,-1,3},
		{2,2,2,2,2},
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		{22,25},
		null,
		null,
		null,
		null,
		null,
		null,
		null,
	};
	//state to go back to, -1 when there is none
	public static final short autoAdvanceTable[] =
	{
		-1,-1,-1,-1,-1,-1,3,3,
		3,3,3,3,-1,7,6,6,
		6,6,3,-1,-1,3,21,21,
		21,21,21,21,-1,
	};
	//id of string showed in particular state
	public static final short labelStringIds[] =
	{
		-1,-1,178,-1,-1,-1,
		135,137,138,139,147,141,
		189,167,181,166,183,180,
		133,239,238,179,179,
		179,179,179,179,179,179,
	};
	/**
	 * Built by setupMenu. Entry k of menuTargets is the state for entry k of drawSprites, and
	 * handleInput reads it in states 2 and 3.
	 */
	public static short[][] drawSprites;
	public static short[] menuTargets;
	/**
	 * Count of entries setupMenu put in drawSprites. In state 7 the entry with index spriteCount-1
	 * is the one that leaves for state 13.
	 */
	public static byte spriteCount;
	//x,y of menu
	public static final short[][] spriteOffsets =
	{
		null,
		{67,23},
		{60,88},
		{42,(short)((SpriteBank.metrics[1]>>1)*3)},
		null,
		null,
		{69,57},
		{59,88},
		null,
		null,
		null,
		null,
		{76,(short)(54+SpriteBank.metrics[0]*2)},
		{67,42},
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		{42,88},
		null,
	};
	
	/**
	 * Height of the header row, one line of each font, used by many layout shapes and by the popup
	 * and dialog centring.
	 */
	public static final int rowHeight = SpriteBank.metrics[0]+SpriteBank.metrics[1];
	//base y position for label text
	public static final int labelBaseY = 4+SpriteBank.metrics[1]/2;
	/**
	 * The text panel starts below a 4 px margin, the header row and an 8 px gap.
	 */
	public static final int panelTop = 4+rowHeight+8;
	/**
	 * The panel then reaches down to 11 px above the bottom edge of the 142 px tall drawing area.
	 */
	public static final int panelHeight = 142-panelTop-11;
	
	/**
	 * Reset by setupLayout and incremented at the end of every update. drawLayout reveals one more
	 * layout shape per frame, and texts wait for thresholds such as 6 or 9 frames.
	 */
	public static int stateFrames;//Frames in current state
	/**
	 * Number of shapes in the current layout. For example, layout 4 has 15 rows, which is 5
	 * shapes, so handleInput accepts keys from the sixth update onward, once every shape is
	 * visible.
	 */
	public static int framesBeforeInput;
	
	/**
	 * Set from layoutIndexByState by setupLayout. Index 0 selects the null layout, which draws no
	 * shapes.
	 */
	public static int currentLayout;//index of layoutShapes
	/**
	 * Maps a state number to its entry in layoutShapes, so several states share one background,
	 * such as states 18 to 20 using layout 10.
	 */
	public static final byte layoutIndexByState[]=
	{
		0,1,2,3,4,4,5,2,
		6,6,7,7,8,8,9,9,
		9,9,10,10,10,2,10,10,
		10,10,10,10,10,
	};
	//each shape is three rows: {type,color,hasShadow}, x values, y values
	public static final int layoutShapes[][][]=
	{
		null,
		//layout 1
		{
			{0,47940,1},{30,25},{104,25},
			{2,0,1},{0,0,42},{105,112,116},
			{2,0,1},{0,0,16},{116,132,132},
			{2,0,1},{0,16,16},{132,147,132},
			{1,0,0},{16,55},{132,10},
			{2,0,1},{64,64,128},{132,152,132},
			{1,0,1},{64,64},{3,129},
			{2,0,0},{61,64,64},{3,132,3},
		},
		//layout 2
		{
			{0,47940,1},{30,25},{59,25},
			{2,0,1},{0,0,42},{82,78,71},
			{2,0,1},{-4,42,42},{78,78,142},
			{1,0,0},{42,128},{78,65},
			{2,0,0},{0,128,128},{78,78,71},
			{2,0,1},{0,8,0},{0,4,4+rowHeight-2},
			{2,0,1},{8,0,8},{4,4+rowHeight-2,4+rowHeight},
			{1,0,1},{8,116},{4,rowHeight},
			{2,0,1},{124,124,128},{4,4+rowHeight,6},
			{2,0,1},{124,128,128},{4+rowHeight,6,4+rowHeight+2+3},
		},
		//layout 3
		{
			{2,0,0},{64,64,96},{119,142,142},
			{2,0,1},{32,64,64},{119,119,142},
			{2,0,1},{0,32,32},{95,95,119},
			{1,0,1},{32,64},{0,119},
			{2,0,1},{32,32,16},{0,17,17},
			{2,0,1},{96,96,112},{0,17,17},
		},
		//layout 4
		{
			{2,0,1},{0,8,0},{0,4,4+rowHeight-2},
			{2,0,1},{8,0,8},{4,4+rowHeight-2,4+rowHeight},
			{1,0,1},{8,116},{4,rowHeight},
			{2,0,1},{124,124,128},{4,4+rowHeight,6},
			{2,0,1},{124,128,128},{4+rowHeight,6,4+rowHeight+2+3},
		},
		//layout 5
		{
			{0,47940,1},{13,25},{107,25},
			{2,0,1},{25,64,64},{119,48,119},
			{2,0,1},{42,64,64},{119,142,119},
			{1,0,0},{64,64},{48,94},
			{2,0,1},{0,8,0},{0,4,4+rowHeight-2},
			{2,0,1},{8,0,8},{4,4+rowHeight-2,4+rowHeight},
			{1,0,1},{8,116},{4,rowHeight},
			{2,0,1},{124,124,128},{4,4+rowHeight,6},
			{2,0,1},{124,128,128},{4+rowHeight,6,4+rowHeight+2+3},
		},
		//layout 6
		{
			{2,0,1},{0,0,128},{panelTop-4,panelTop,panelTop},
			{1,0,1},{0,128},{panelTop,panelHeight},
			{2,0,1},{0,0,128},{panelTop+panelHeight,panelTop+panelHeight+4,panelTop+panelHeight},
			{2,0,1},{0,8,0},{0,4,4+rowHeight-2},
			{2,0,1},{8,0,8},{4,4+rowHeight-2,4+rowHeight},
			{1,0,1},{8,116},{4,rowHeight},
			{2,0,1},{124,124,128},{4,4+rowHeight,6},
			{2,0,1},{124,128,128},{4+rowHeight,6,4+rowHeight+2+3},
		},
		//layout 7
		{
			{2,0,1},{0,8,0},{0,4,4+rowHeight-2},
			{2,0,1},{8,0,8},{4,4+rowHeight-2,4+rowHeight},
			{1,0,1},{8,116},{4,rowHeight},
			{2,0,1},{124,124,128},{4,4+rowHeight,6},
			{2,0,1},{124,128,128},{4+rowHeight,6,4+rowHeight+2+3},
		},
		//layout 8
		{
			{0,47940,1},{30,25},{104,25},
			{2,0,1},{0,0,42},{105,112,116},
			{2,0,1},{0,0,16},{116,132,132},
			{2,0,1},{0,16,16},{132,147,132},
			{1,0,0},{16,55},{132,10},
			{1,0,1},{64,64},{35,132},
			{2,0,0},{64,128,128},{35,32,35},
			{2,0,1},{0,8,0},{0,4,4+rowHeight-2},
			{2,0,1},{8,0,8},{4,4+rowHeight-2,4+rowHeight},
			{1,0,1},{8,116},{4,rowHeight},
			{2,0,1},{124,124,128},{4,4+rowHeight,6},
			{2,0,1},{124,128,128},{4+rowHeight,6,4+rowHeight+2+3},
		},
		//layout 9
		{
			{1,0,1},{0,21},{46,50},
			{2,0,1},{0,21,21},{96,124,96},
			{1,0,1},{21,42},{46,78},
			{2,0,1},{21,42,42},{46,46,39},
			{1,0,1},{42,86},{39,85},
			{2,0,1},{42,128,128},{124,127,124},
			{2,0,1},{0,8,0},{0,4,4+rowHeight-2},
			{2,0,1},{8,0,8},{4,4+rowHeight-2,4+rowHeight},
			{1,0,1},{8,116},{4,rowHeight},
			{2,0,1},{124,124,128},{4,4+rowHeight,6},
			{2,0,1},{124,128,128},{4+rowHeight,6,4+rowHeight+2+3},
		},
		//layout 10
		{
			{2,0,1},{0,8,0},{0,4,4+rowHeight-2},
			{2,0,1},{8,0,8},{4,4+rowHeight-2,4+rowHeight},
			{1,0,1},{8,116},{4,rowHeight},
			{2,0,1},{124,124,128},{4,4+rowHeight,6},
			{2,0,1},{124,128,128},{4+rowHeight,6,4+rowHeight+2+3},
		},
	};
	
	/**
	 * Page of the help text shown in state 8, from 0 to pageLines.length-1.
	 */
	public static int menuPage;//help page number
	/**
	 * Line count returned by layoutText for the current help page; pageY and pageLineHeight are
	 * derived from it.
	 */
	public static int pageLineCount;
	public static int pageY; //text y position on screen 
	/**
	 * Starts at the font height plus 1 and shrinks by one pixel at a time until the page ends
	 * above the page-number row.
	 */
	public static int pageLineHeight;
	/**
	 * Each help page lists the text ids that are laid out and drawn together as one block.
	 */
	public static short[][] pageLines = 
	{ 
		{291,290,292},
		{291,290,293},
		{291,290,294},
		{291,290,295},
		{291,290,296},
		{291,290,297},
		{291,290,314},
		{291,290,313},
		{298,290,299},
		{298,290,300},
		{315,290,316},
		{315,290,317},
		{315,290,318},
		{301,290,302},
		{301,290,303},
		{305,290,306,307},
		{308,290,309,310,311,312},
	};
	
	/**
	 * Page of state 9's text shown, from 0 to listLines.length-1. listLineCount and listTextY are
	 * recomputed whenever it changes.
	 */
	public static int listPage;//current page number
	public static int listLineCount;
	public static int listTextY; //text y position on screen 
	public static final short[][] listLines=
	{
		{21,34},
		{250,22,0,251,23},
		{37,38},
		{22,24,0,23,25},
		{35,36,37,38},
		{39,40,41,42},
		{43,42},
		{44,45,41,42},
		{258,0,252,26},
		{259,0,253,27},
		{259,0,254,28,29},
		{259,0,255,30,256,31},
		{259,0,257,32,33},
	};
	
	/**
	 * One line of font 1 high. drawStatusBar draws the bar flush with the bottom edge at y 142.
	 */
	public static final int bottomBarHeight = SpriteBank.metrics[1];
	/**
	 * Pixels the status text has moved left, kept below statusTextWidth so the scroll wraps
	 * around.
	 */
	public static int scrollOffset;//bottom bar scrolling
	public static String statusText;
	public static int statusTextWidth;
	
	/**
	 * Level screen step: 0 picks a level with keys 2 and 3, 1 picks a side and point on the track
	 * map, 2 shows the info box in state 4, and 3 shows the two-option prompt that can start the
	 * stage.
	 */
	public static int panelPhase;
	/**
	 * selectedLevel runs from 0 to RoadScene.levelPick, selectedSide is 0 or 1, and selectedPoint
	 * indexes trackMapPoints for that level and side.
	 */
	public static int selectedLevel,selectedSide,selectedPoint;
	/**
	 * Passed as the last argument of the subtitle drawString. paint adds 2 per frame, and each
	 * phase change resets it to 0.
	 */
	public static int panelOffset;//scrolling offset of panel title
	
	//position of input panel
	public static final short barHeight = (short)(SpriteBank.metrics[1]*2);
	/**
	 * Half the level bar height. The bar is drawn from panelY minus this value, so panelY is its
	 * vertical centre.
	 */
	public static final short halfBarHeight = (short)(barHeight/2); 
	public static final short thirdBarWidth = (short)(SpriteBank.metrics[1]*3/2);
	public static final short tripleBarWidth = (short)(SpriteBank.metrics[1]*3);
	/**
	 * bottomRowY lies two half-bars below the header row. panelTargets uses it for every phase
	 * after 0.
	 */
	public static final short bottomRowY = (short)(4+rowHeight+halfBarHeight*2);
	public static final short lowerRowY = (short)(bottomRowY+halfBarHeight);
	/**
	 * Target y of the level bar, indexed by panelPhase. In phase 0 the bar rests at 71, and in
	 * later phases it moves up to bottomRowY.
	 */
	public static final short[] panelTargets =
	{
		71,bottomRowY,bottomRowY,bottomRowY,bottomRowY,
	};
	/**
	 * Eased by paint toward panelTargets[panelPhase] and used as the vertical centre of the level
	 * bar.
	 */
	public static int panelY;
	/**
	 * Used as the horizontal offset of the track info box. It slides between 128, off to the
	 * right, and 0, or from 0 to -128 when phase 3 opens.
	 */
	public static int trackPanelY;
	public static int trackPanelTarget;
	public static boolean showingTrackSelect;
	/**
	 * Target used as the x coordinate of the level name in phase 0. paint halves the gap between
	 * panelCurrentY and panelTargetY each frame.
	 */
	public static final int panelOpenY = 64-SpriteBank.spriteInfo[20][3]/8;	
	/**
	 * Target used as the x coordinate of the level icon in phases after 0. The icon is drawn at
	 * panelBottomY minus 4.
	 */
	public static final int panelRestY = 128+SpriteBank.spriteInfo[20][3];	
	public static int panelCurrentY;
	public static int panelTargetY;
	public static int panelBottomY;
	public static int panelBottomTarget;
	/**
	 * In phase 3, the arrows sit around x 85 when this is true and around x 42 when it is false.
	 * Confirming while it is true starts the stage, and confirming while it is false returns to
	 * phase 1.
	 */
	public static boolean sideFlipped;
	/**
	 * paint halves the gap to listTargetPos once per frame tick, moving between listRestX and
	 * listTargetX.
	 */
	public static int listAnimX;
	public static final int listRestX = halfBarHeight-thirdBarWidth;
	public static final int listTargetX = halfBarHeight;
	public static int listTargetPos;
	
	/**
	 * Top of the 65 px tall track map box. The map points below are offsets from this y and from
	 * mapX.
	 */
	public static final int trackMapY = lowerRowY-halfBarHeight/2;
	/**
	 * Centre of the phase 3 prompt, which is 32 px below the top of the map.
	 */
	public static final short trackMapLabelY = (short)(trackMapY+32);
	/**
	 * Track routes as [level][side][point]{x,y}, relative to the map box. Point 0 gets a medal
	 * sprite, middle points get lock sprites, and the last point only ends the route line.
	 * selectedPoint is capped at the second-to-last point.
	 */
	public static final int trackMapPoints[][][][]=
	{
		//level 1
		{
			//Normal
			{
				{66,13},
				{54,22},
				{49,35},
				{33,38}
			},
			//Goofy
			{
				{84,19},
				{83,31},
				{86,41},
				{99,48}
			}
		},
		//level 2
		{
			//Normal
			{
				{55,15},
				{39,18},
				{61,36},
				{36,43},
			},
			//Goofy
			{
				{72,12},
				{89,14},
				{71,26},
				{85,45},
			}
		},
		//level 3
		{
			//Normal
			{
				{20,12},
				{22,32},
				{37,36},
				{55,42},
				{73,45},
			},
			//Goofy
			{
				{91,15},
				{88,28},
				{104,37},
				{114,44},
				{80,45},
			}
		},
		//level 4
		{
			//Normal
			{
				{41,12},
				{26,20},
				{16,28},
				{10,44},
				{25,46},
			},
			//Goofy
			{
				{66,15},
				{72,26},
				{81,34},
				{55,44},
				{27,45},
			}
		},
		//level 5
		{
			//Normal
			{
				{63,14},
				{48,24},
				{48,35},
				{41,42},
				{30,44},
				{14,47},
			},
			//Goofy
			{
				{93,16},
				{78,19},
				{78,32},
				{71,40},
				{90,43},
				{119,46},
			}
		},
	};
	
	/**
	 * Eased toward the target a quarter of the gap per tick, and snapped once both axes are within
	 * 4 px.
	 */
	public static int cursorX, cursorY;
	public static int cursorTargetX, cursorTargetY; 
	/**
	 * Horizontal offset of the track map. It slides from 128 to 0 when phase 1 opens and from 0 to
	 * -128 when backing out to phase 0.
	 */
	public static int mapX, mapTargetX;
	
	/**
	 * Set on entering state 4 while unlockedPlayers[0] is false, from the laid-out text 230 and
	 * the font height.
	 */
	public static int lockedTextLines, lockedTextHeight;
	
	//character menu
	public static int outfitIndex = 0;
	/**
	 * Number of outfits that left and right cycle through in state 12. It starts at 0 and
	 * activateCheat sets it to 9.
	 */
	public static int outfitCount;
	public static int playerIndex = 1;//0->J-Dawg  1->hunter
	/**
	 * Row focused in the character menu. Keys 0 and 1 wrap it within 0 to 2.
	 */
	public static int optionIndex;//name(0),player(1),outfit(2)
	public static boolean editingName;
	public static final int nameCharHeight = SpriteBank.metrics[0];
	/**
	 * Letter cell being edited, wrapping within 0 to 5.
	 */
	public static int nameCursor;
	/**
	 * Counts consecutive updates with key 0 held (upwards) or key 1 held (downwards), and resets
	 * to 0 when neither is held. At exactly 1 or -1 the letter steps once, and beyond 10 either
	 * way it repeats every third stateTicks.
	 */
	public static int nameKeyDelta;
	public static String playerName = "HUNTER";
	/**
	 * Filled by the static block: index 0 is a space, 1 to 26 are A to Z, and 27 to 29 are '?',
	 * '!' and '-'.
	 */
	public static char[] nameAlphabet = new char[30];
	/**
	 * Six indexes into nameAlphabet, one per name cell. They are loaded from playerName when key 4
	 * is pressed and turned back into a string on confirm.
	 */
	public static int[] nameLetters = new int[6];
	
	/**
	 * State entered after loading state 99 finishes its sprite loads.
	 */
	public static int pendingState;
	/**
	 * Counts down once per update after sound is turned on in state 7. soundOn returns at value 1,
	 * and the effect plays when it reaches 0.
	 */
	public static int soundDelay;
	
	/** list variables */
	public static String[] listLabels, listValues;
	/**
	 * listCount rows have been added since initList. visibleRows is how many of them fit in
	 * listHeight.
	 */
	public static int listCount, visibleRows;
	public static int listY, listLabelX, listValueOffsetX, listHeight, listScroll, labelFontIndex, valueFontIndex, rowSpacing;
	
	/**
	 * One flag per entry listed in state 16. Entering state 20 sets flag 0, and state 4 shows the
	 * locked-count text while flag 0 is false.
	 */
	public static boolean[] unlockedPlayers = new boolean[3];
	public static int longestCombo;
	public static int bestCombo;
	/**
	 * Converted to seconds by dividing by 30 when state 14 builds its list.
	 */
	public static int playTimeFrames;
	
	//dialog
	public static final int dialogPortraitWidth = SpriteBank.spriteInfo[47][5];
	public static final int dialogMinHeight = SpriteBank.spriteInfo[47][6]/2;
	public static final int dialogTextWidth = 124-dialogPortraitWidth;
	/**
	 * Selects a row of both dialogTexts and dialogIcons.
	 */
	public static int dialogId;
	public static int dialogLineCount;
	public static int dialogTop, dialogCenterY;
	public static int dialogHeight;
	public static int dialogTextY;
	/**
	 * dialogPadding centres short text in the minimum-height box. dialogFadeHeight starts at the
	 * full box height and shrinks by 7/8 per tick, so the visible box, dialogHeight minus this
	 * value, grows from 0.
	 */
	public static int dialogPadding, dialogTextHeight, dialogFadeHeight;
	public static int dialogLine;
	/**
	 * Horizontal slide shared by portrait and text: the portrait is drawn at 128 plus this value,
	 * and the text at 4 minus it. It halves to 0 while a dialog is shown and doubles back to 128
	 * when it closes.
	 */
	public static int dialogSlide;
	public static boolean dialogOpening, dialogFull;
	/**
	 * Per dialog, each line lists the text ids drawn together as one speech.
	 */
	public static short[][][] dialogTexts = 
	{
		{{261},{262},{263},{264}},
		{{266},{267},{268}},
		{{270},{271},{272}},
		{{274},{275},{276}},
		{{278},{279}},
		{{281},{282},{283},{284},{285},{286},{287}},
	};
	/**
	 * Parallel to dialogTexts: one icon number per line. It selects portrait sprite 46 plus the
	 * value and speaker name text 231 plus the value.
	 */
	public static short[][] dialogIcons = 
	{
		{1,1,1,2},
		{3,0,0},
		{0,3,0},
		{2,1,2},
		{3,1},
		{0,3,1,2,1,0,3},
	};
	
	/**
	 * Twelve expected key codes, 0 to 3 repeated three times. handleInput state 8 checks them in
	 * order.
	 */
	public static final int cheatSequence[]=
	{
		0,1,2,3,
		0,1,2,3,
		0,1,2,3,
	};
	/**
	 * Number of sequence keys matched so far. It returns to 0 on the first mismatch.
	 */
	public static int cheatIndex;	
	public static boolean cheatEnabled = true; 
	public static boolean cheatActivated = false;
	/**
	 * One-element id list, so a single text id can go through layoutText and drawText. initPopup
	 * and state 4's locked-count text both write it.
	 */
	public static final short[] textIdBuffer = new short[1];
	/**
	 * Layout buffer passed to every layoutText and drawText call in this file. A screen must lay
	 * out its own text into it before drawing, which is why startDialog and states 8 and 9 zero it
	 * first.
	 */
	public static final byte[] textLayoutFlags = new byte[15];
	public static boolean introSeen;
	
	//background colour cycling
	public static int bgPhase = 80, bgColorIndex = 0;
	/**
	 * Nine RGB triples that the background fades through in order, wrapping from the last back to
	 * the first.
	 */
	public static final short[][] bgColors =
	{
		{0x96, 0x00, 0x50},
		{0x96, 0x28, 0x28},
		{0x96, 0x50, 0x00},
		{0x50, 0x96, 0x00},
		{0x28, 0x96, 0x28},
		{0x00, 0x96, 0x50},
		{0x00, 0x50, 0x96},
		{0x28, 0x28, 0x96},
		{0x50, 0x00, 0x96},
	};
	/**
	 * Current interpolated background colour. The strips add a per-strip step to it.
	 */
	public static short bgRed, bgGreen, bgBlue;
	public static short bgFromR, bgFromG, bgFromB, bgToR, bgToG, bgToB;
	
	/**
	 * Frames since the last snowflake spawn attempt.
	 */
	public static int snowTimer;
	/**
	 * Frames between spawns, derived from the drawing height of 142 plus sprite 16's info value,
	 * divided by 16.
	 */
	public static final byte snowInterval = (byte)((142+SpriteBank.spriteInfo[16][4])/8/2);
	/**
	 * Eight snowflake slots of {x, y}. An x of 0 marks the slot as free.
	 */
	public static final int snowflakes[][] = new int[8][2];
	
	public static final byte spriteFrameMap[] = 
	{
		0x00, 0x01, 0x02, 0x03, 0x00,
		0x00, 0x04, 0x04, 0x05, 0x05,
		0x06, 0x06, 0x07, 0x08, 0x06,
		0x06, 0x06, 0x06, 0x00, 0x00,
		0x00, 0x04, 0x09, 0x00, 0x00,
		0x09, 0x00, 0x00, 0x00,
	};
	
	/**
	 * With a 4096-colour display the background uses 5 strips per half, otherwise 10.
	 */
	public static final int stripCount = InputPad.colorCount == 4096 ? 5 : 10;	
	/**
	 * Colour range per strip: 16 for 4096 colours, otherwise 100/10 = 10.
	 */
	public static final int stripColorRange = InputPad.colorCount == 4096 ? 16 : 100/stripCount;
	/**
	 * Rounded down to a multiple of 8, so 16 stays 16 and 10 becomes 8. This is the brightness
	 * added per strip.
	 */
	public static final int stripColorRounded = stripColorRange - stripColorRange % 8;
	public static final int stripColorStep = stripColorRounded;
	
	//yes/no popup
	public static int popupTop, popupTextY;
	/**
	 * Font indexes for the popup message and for its two option labels.
	 */
	public static int popupTextFont, popupOptionFont;
	public static int popupHeight;
	/**
	 * Set by updatePopup on key 4 or 5. update states 10 and 11 then act on popupYes.
	 */
	public static boolean popupSubmitted;
	/**
	 * popupYesLeft swaps which label text sits on the left. popupYes is flipped by keys 2 and 3.
	 */
	public static boolean popupYesLeft, popupYes;
	
	/**
	 * Pairs of label and value text ids for the unlock list. fillUnlockList uses rows 0 to 4
	 * unconditionally and rows 5 to 8 depending on RoadScene.starCount.
	 */
	public static final int unlockTextIds[][] =
	{
		{90,91},
		{92,93},
		{94,95},
		{104,105},
		{108,109},
		{96,97},
		{98,99},
		{100,101},
		{102,103},
		{106,107},
	};
	/**
	 * The info box header is tall enough for one line of font 1 or for the check sprite plus 6 px,
	 * whichever is larger.
	 */
	public static final int headerHeight = Math.max(SpriteBank.metrics[1], SpriteBank.spriteInfo[57][4] + 6);
	/**
	 * The footer is sized the same way for three text lines.
	 */
	public static final int footerHeight = Math.max(SpriteBank.metrics[1]*3, SpriteBank.spriteInfo[57][4] + 6);
	public static final int totalHeight = headerHeight + footerHeight;
	/**
	 * Top of the three body lines, centred within the footer.
	 */
	public static final int infoTextTop = headerHeight + (footerHeight-SpriteBank.metrics[1]*3)/2; 
	
	/**
	 * Builds nameAlphabet when the class is initialised.
	 */
	static
	{
		short[][] menuArrowIds = {{40},{39}};
		short[] panelTextY = {-1,-1,lowerRowY,lowerRowY,lowerRowY};
		int[] cheatProgress = {0,0,0,0};
		byte[] snowSpriteIds = {18,19};
		//space, A-Z and three symbols
		nameAlphabet[0] = ' ';
		int i;
		for (i = 1; i < 27; i++)
		{
			// 65 is 'A', so i = 1 gives 'A' and i = 26 gives 'Z'.
			nameAlphabet[i] = (char)(65 + (i - 1));
		}
		// The loop leaves i at 27, so the three symbols fill indexes 27, 28 and 29.
		nameAlphabet[i++] = '?';
		nameAlphabet[i++] = '!';
		nameAlphabet[i] = '-';
	}

	/**Change the state of the screen*/
	public static void initState(int state)
	{
		// Every state starts with soft keys 1 and 2 and no input delay. The cases below override
		// them.
		InputPad.leftSoftKey = 1;
		InputPad.rightSoftKey = 2;
		framesBeforeInput = 0;
		panelMoving = false;
		// States 3 to 98 play effect 0 on entry. The splash, the first two menus and loading state
		// 99 do not.
		if(state > 2 && state < 99)
		{
			EffectPlayer.play((byte) 0, true, 0);
		}
		// Loading state 99 keeps the previous layout, since its paint only fills the screen black.
		if(state < 99)
		{
			setupLayout(state);
		}
		// After a state numbered above 99, such as stage state 116, menu music 1 is restarted.
		if(AppMain.lastState > 99)
		{
			MusicPlayer.playMusic((byte)1);
		}	
		
		switch (state)
		{
		case 0:
			InputPad.leftSoftKey = 0;
			InputPad.rightSoftKey = 0;
			// The splash sprites must be loaded before the first image's width and height can be
			// read.
			SpriteBank.loadSprites(new short[]{4, 5, 6, 0, 1, 7, 8, 9, 32});
			SpriteBank.finishLoading();
			logoHalfWidth = ((Image)SpriteBank.images[splashImageIds[splashIndex]][0]).getWidth() / 2;
			logoHalfHeight = ((Image)SpriteBank.images[splashImageIds[splashIndex]][0]).getHeight() / 2;
			// The return value of a zero-length vibrate records whether the device supports
			// vibration. States 7 and 12 depend on it.
			InputPad.vibrationSupported = AppMain.display.vibrate(0);
			RoadScene.loadStageData();
			// Record 0 tells whether the intro dialog has been seen, and state 3 uses this to
			// route the first play through the character menu.
			introSeen = MusicPlayer.loadRecord(0);
			MusicPlayer.loadRecord(1);
			MusicPlayer.loadRecord(2);
			// Starts the 2000 ms timer of the first splash image.
			lastSwitchTime = System.currentTimeMillis();
			return;
		case 1:
			MusicPlayer.playMusic((byte)0);
			SpriteBank.introShown = true;
			setupMenu(state);
			InputPad.rightSoftKey = 0;
			return;
		case 2:
			setupMenu(state);
			InputPad.leftSoftKey = 1;
			InputPad.rightSoftKey = 0;
			return;
		case 3:
			setupMenu(state);
			MusicPlayer.saveRecord(2);
			InputPad.leftSoftKey = 1;
			InputPad.rightSoftKey = 0;
			return;
		case 4:
		case 5:
			// States 4 and 5 always start in phase 0, with the level bar at y 71 and the track map
			// and info box off-screen at 128.
			panelPhase = 0;
			panelY = panelTargets[panelPhase];
			panelTargetY = panelOpenY;
			panelBottomTarget = 128;
			panelCurrentY = panelTargetY;
			panelBottomY = panelBottomTarget;
			listAnimX = listRestX;
			listTargetPos = listRestX;
			panelOffset = 0;
			trackPanelTarget = 128;
			trackPanelY = 128;
			selectedSide = 0;
			selectedPoint = 0;
			// Re-entry path that opens straight at phase 1 with the map sliding in. selectedSide
			// was just set to 0, so 1 - selectedSide makes it 1.
			if(showingTrackSelect)
			{
				showingTrackSelect = false;
				panelTargetY = 72;
				panelBottomTarget = panelRestY;
				panelCurrentY = panelTargetY;
				panelBottomY = panelBottomTarget;
				panelOffset = 0;
				selectedSide = 1 - selectedSide;
				loadMenuSprites();
				SpriteBank.loadSprite(43 + selectedLevel);
				SpriteBank.finishLoading();
				panelPhase = 1;
				cursorX = 128;
				cursorY = 32;
				cursorTargetX = trackMapPoints[selectedLevel][selectedSide][selectedPoint][0];
				cursorTargetY = trackMapPoints[selectedLevel][selectedSide][selectedPoint][1];
				mapTargetX = 0;
				mapX = 128;
			}
			else
			{
				// Five levels exist (trackMapPoints has 5), so the level reached is capped at
				// index 4.
				selectedLevel = Math.min(RoadScene.levelPick, 4);
			}
			if(AppMain.state == 4)
			{
				if(!unlockedPlayers[0])
				{
					AppMain.texts[230] = AppMain.texts[228] + countLocked() + AppMain.texts[229];
					textIdBuffer[0] = 230;
					lockedTextLines = SpriteBank.layoutText(textIdBuffer, textLayoutFlags, 120, 1, -1);
					lockedTextHeight = lockedTextLines * SpriteBank.metrics[1];
				}
				RoadScene.mode = 0;
				// The status bar shows text 235 followed by the sum of all ten best records.
				setStatusText(AppMain.texts[235] + " " + totalBestRecords());
				return;
			}
			RoadScene.mode = 1;
			return;
		case 6:
		case 13:
			setupMenu(state);
			return;
		case 7:
			setupMenu(state);
			InputPad.leftSoftKey = 1;
			InputPad.rightSoftKey = 2;
			return;
		case 8:
			// Help screen: the cheat counter and page restart, the layout buffer is cleared, and
			// page 0 is laid out 120 px wide.
			cheatIndex = 0;
			menuPage = 0;
			for (int i = 0; i < textLayoutFlags.length; i++)
			{
				textLayoutFlags[i] = 0;
			}
			pageLineCount = SpriteBank.layoutText(pageLines[menuPage], textLayoutFlags, 120, 1, -1);
			pageLineHeight = SpriteBank.metrics[1]+1;			
			pageY = panelTop + (panelHeight-pageLineCount*pageLineHeight)/2;
			// Shrinks the line height until the text ends above the page-number row. For example,
			// with fonts 10 and 12 high, panelTop is 34, panelHeight is 97 and the limit is 130.
			// Eight lines at 13 px end at 135, so the height drops to 12 and the lines end exactly
			// at 130.
			while (pageY+pageLineCount*pageLineHeight > 142-SpriteBank.metrics[1])
			{
				pageLineHeight--;
				pageY = panelTop + (panelHeight-pageLineCount*pageLineHeight)/2;
			}
			InputPad.leftSoftKey = 4;
			InputPad.rightSoftKey = 2;
			return;
		case 9:
			listPage = 0;
			for (int i = 0; i < textLayoutFlags.length; i++)
			{
				textLayoutFlags[i] = 0;
			}
			listLineCount = SpriteBank.layoutText(listLines[listPage], textLayoutFlags, 120, 1, -1);
			// Centres the block in the panel. Each line takes one font-1 height plus 1, less the 1
			// px gap after the last line.
			listTextY = panelTop + (panelHeight - (listLineCount*(SpriteBank.metrics[1]+1)-1)) / 2;
			InputPad.leftSoftKey = 4;
			InputPad.rightSoftKey = 2;
			return;
		case 10:
			// Both popups centre on the midpoint of the area below the header row. State 10's yes
			// sets AppMain.exitRequested, and state 11's yes opens AppMain.linkUrl.
			initPopup(4+rowHeight+(142-(4+rowHeight))/2, 145, 0, 1, false, false);
			return;
		case 11:
			initPopup(4+rowHeight+(142-(4+rowHeight))/2, 210, 0, 1, false, false);
			return;
		case 12:
			setupMenu(state);
			// Option 0 stores the player choice inverted, so playerIndex 1 shows as value 0.
			MenuList.setOption(0, 1 - playerIndex);
			MenuList.setOption(1, outfitIndex);
			loadMenuSprites();
			// Loads the chosen player's sprite 11+playerIndex and, for outfits after the first,
			// variant 1+outfitIndex, before the first paint uses them.
			SpriteBank.loadSprite(11 + playerIndex);
			if(outfitIndex > 0)
			{
				SpriteBank.loadSpriteVariants(11 + playerIndex, new byte[]{(byte)(1 + outfitIndex)});
			}
			SpriteBank.finishLoading();
			editingName = false;
			optionIndex = 0;
			// Left soft key 4 appears only when bonusUnlocked allows key 5 to go on to the intro
			// dialog.
			InputPad.leftSoftKey = bonusUnlocked ? (byte) 4 : (byte) 0;
			InputPad.rightSoftKey = 2;
			return;
		case 14:
		{
			// 30 frames per second. For example, 113430 frames is 3781 seconds, which prints as
			// 1:3:1 because the fields are not zero-padded.
			int seconds = playTimeFrames / 30;
			initList(21, 46, 103, 78, 0, 1);
			addListRow(AppMain.texts[184], seconds / 3600 + ":" + seconds % 3600 / 60 + ":" + seconds % 60);
			addListRow(AppMain.texts[185], String.valueOf(totalBestRecords()));
			addListRow(AppMain.texts[186], String.valueOf(totalUnlocked()));
			addListRow(AppMain.texts[187], String.valueOf(longestCombo));
			addListRow(AppMain.texts[188], String.valueOf(bestCombo));
			InputPad.leftSoftKey = 0;
			return;
		}
		case 15:
			initList(21, 46, 103, 78, 0, 1);
			for (int i = 0; i < 4; i++)
			{
				// Four rows with label text 245+i and a value picked by that entry's starLevels
				// value, offset from text 242.
				addListRow(AppMain.texts[113 + i + 132], AppMain.texts[110 + RoadScene.starLevels[i] + 132]);
			}
			InputPad.leftSoftKey = 0;
			return;
		case 16:
			initList(21, 46, 103, 78, 0, 1);
			for (int i = 0; i < 3; i++)
			{
				if (unlockedPlayers[i])
				{
					// Unlocked entries show texts 191+2i and 192+2i. Locked ones show text 165
					// with an empty value.
					addListRow(AppMain.texts[59 + i*2 + 132], AppMain.texts[60 + i*2 + 132]);
				}
				else
				{
					addListRow(AppMain.texts[165], "");
				}
			}
			InputPad.leftSoftKey = 0;
			return;
		case 17:
			initList(21, 46, 103, 78, 0, 1);
			fillUnlockList();
			InputPad.leftSoftKey = 0;
			return;
		case 18:
			InputPad.leftSoftKey = 4;
			InputPad.rightSoftKey = 2;
			// The intro dialog marks introSeen and saves record 0 at once, so the main menu goes
			// straight to state 4 afterwards.
			startDialog(0);
			introSeen = true;
			MusicPlayer.saveRecord(0);
			return;
		case 19:
			InputPad.leftSoftKey = 4;
			InputPad.rightSoftKey = 0;
			// The dialog id follows RoadScene.levelPick, so level 1 shows dialog 1, and so on.
			startDialog(RoadScene.levelPick);
			MusicPlayer.saveRecord(0);
			break;
		case 20:
			InputPad.leftSoftKey = 4;
			InputPad.rightSoftKey = 0;
			// The final dialog sets unlockedPlayers[0], which hides the locked-count text in state
			// 4.
			unlockedPlayers[0] = true;
			startDialog(5);
			return;
		case 99:
			// Loading state: sprites are queued here, and update state 99 finishes the load before
			// entering pendingState.
			loadMenuSprites();
			InputPad.leftSoftKey = 0;
			InputPad.rightSoftKey = 0;
			return;
		default:
			break;
		}
	}
	
	//fill the menu list for the state and set its targets
	private static void setupMenu(int state)
	{
		// Main menu: copies the first eight table entries and the ninth only when
		// AppMain.moreGamesEnabled is set, so spriteCount becomes 8 or 9.
		if(AppMain.state == 3)
		{
			spriteCount = (byte)(stateSpriteTable[state].length-1);
			if(AppMain.moreGamesEnabled)
			{
				spriteCount++;
			}
			drawSprites = new short[spriteCount][];
			menuTargets = new short[spriteCount];
			int index = 0;
			drawSprites[index] = stateSpriteTable[state][0];
			menuTargets[index] = nextStateTable[state][0];
			drawSprites[++index] = stateSpriteTable[state][1];
			menuTargets[index] = nextStateTable[state][1];
			drawSprites[++index] = stateSpriteTable[state][2];
			menuTargets[index] = nextStateTable[state][2];
			drawSprites[++index] = stateSpriteTable[state][3];
			menuTargets[index] = nextStateTable[state][3];
			drawSprites[++index] = stateSpriteTable[state][4];
			menuTargets[index] = nextStateTable[state][4];
			drawSprites[++index] = stateSpriteTable[state][5];
			menuTargets[index] = nextStateTable[state][5];
			drawSprites[++index] = stateSpriteTable[state][6];
			menuTargets[index] = nextStateTable[state][6];
			drawSprites[++index] = stateSpriteTable[state][7];
			menuTargets[index] = nextStateTable[state][7];
			if(AppMain.moreGamesEnabled)
			{
				drawSprites[++index] = stateSpriteTable[state][8];
				menuTargets[index] = nextStateTable[state][8];
			}
			// Lowers i until spriteCount+3 rows of height metrics[0]+i fit into 129 px, the height
			// value of layout 1's row 20. For example, with metrics[0] 12 and 8 entries, 12*11 =
			// 132 is too tall and 11*11 = 121 fits, so the rows are 11 px apart.
			int i = 0;

			//shrink the line height until the list fits
			for (i = 0; (SpriteBank.metrics[0] + i)*(spriteCount + 3) > layoutShapes[1][20][1]; i--);
						
			MenuList.setup(drawSprites, spriteOffsets[state][0], spriteOffsets[state][1], SpriteBank.metrics[0]+i, 0, -1, 0, 1, 1, 0);
		}
		else if(AppMain.state == 6)
		{
			// Row 6 of the tables has five entries, but only the first four are copied, leaving
			// out the fifth sprite and its target 21.
			spriteCount = (byte)(stateSpriteTable[6].length-1);
			drawSprites = new short[spriteCount][];
			menuTargets = new short[spriteCount];
			for (int i = 0; i < spriteCount; i++)
			{
				drawSprites[i] = stateSpriteTable[state][i];
				menuTargets[i] = nextStateTable[state][i];
			}
			MenuList.setup(drawSprites, spriteOffsets[state][0], spriteOffsets[state][1], SpriteBank.metrics[0], 0, -1, 0, 1, 1, 0);
		}		
		else if(AppMain.state == 7)
		{			
			// Options menu: the sound entry, then the vibration entry only when vibration is
			// supported, then the last entry. This gives 2 or 3 rows.
			spriteCount = 0;
			spriteCount++;
			if(InputPad.vibrationSupported)
			{
				spriteCount++;
			}
			spriteCount++;
			drawSprites = new short[spriteCount][];
			menuTargets = new short[spriteCount];
			
			int index = -1;
			drawSprites[++index] = stateSpriteTable[state][0];
			menuTargets[index] = nextStateTable[state][0];
			
			if(InputPad.vibrationSupported)
			{
				drawSprites[++index] = stateSpriteTable[state][1];
				menuTargets[index] = nextStateTable[state][1];				
			}
			
			drawSprites[++index] = stateSpriteTable[state][2];
			menuTargets[index] = nextStateTable[state][2];				
			// Centres the rows on y 101 by moving up half their total height.
			MenuList.setup(drawSprites, spriteOffsets[state][0], 101-spriteCount*SpriteBank.metrics[0]/2, SpriteBank.metrics[0], 0, -1, 0, 1, 1, 0);
			// Sound shows value 1 when on. Vibration is inverted and shows value 0 when on, the
			// same mapping handleInput reads back.
			MenuList.setOption(0, EffectPlayer.soundOn?1:0);		
			if(InputPad.vibrationSupported)			
			{
				MenuList.setOption(1, InputPad.vibrationOn?0:1);
			}
		}
		else
		{
			// Other states use the table rows as they are, sharing the arrays instead of copying
			// them.
			drawSprites = stateSpriteTable[state];
			menuTargets = nextStateTable[state];
			MenuList.setup(drawSprites, spriteOffsets[state][0], spriteOffsets[state][1], SpriteBank.metrics[0], 0, -1, 0, 1, 1, 0);
		}
	}
	
	private static void setupLayout(int state)
	{
		// Picks the background layout. Resetting stateFrames makes its shapes reveal again one per
		// frame.
		currentLayout = layoutIndexByState[state];

		stateFrames = 0;
		if(layoutShapes[currentLayout] != null)
		{
			// Only a non-null layout sets the input delay. For layout 0, initState has already set
			// framesBeforeInput to 0.
			framesBeforeInput = layoutShapes[currentLayout].length / 3;
		}
	}

	/**
	 * Per-frame logic for the current state. It runs before stateFrames is incremented at its end.
	 */
	public static void update()
	{
		switch (AppMain.state)
		{
		case 0:
			// The splash ends one update after the last image has had its two seconds, by way of
			// loading state 99 with pendingState 1.
			if(splashIndex > lastSplashIndex)
			{
				pendingState = 1;
				AppMain.changeState(99);
				return;
			}
			currentTime = System.currentTimeMillis();
			if(currentTime - lastSwitchTime > 2000L)
			{				
				splashIndex++;
				if(splashIndex <= lastSplashIndex)
				{
					// Reads the new image size only while splashIndex is still in range. The next
					// update then leaves the splash.
					logoHalfWidth = ((Image)SpriteBank.images[splashImageIds[splashIndex]][0]).getWidth() / 2;					
					logoHalfHeight = ((Image)SpriteBank.images[splashImageIds[splashIndex]][0]).getHeight() / 2;
				}
				lastSwitchTime = System.currentTimeMillis();
			}
			break;
		case 4:
		case 5:
			// In phase 0, key 5 or 4 opens the track map for the selected level. Its map sprite
			// 43+selectedLevel is loaded first, and the cursor starts at 128,32 and eases to point
			// 0 of side 0.
			if(panelPhase == 0 && (InputPad.isKeyPressed((byte) 5, true) || InputPad.isKeyPressed((byte) 4, true)))
			{
				loadMenuSprites();
				SpriteBank.loadSprite(43 + selectedLevel);
				SpriteBank.finishLoading();

				panelPhase = 1;
				panelOffset = 0;
				selectedSide = 0;
				selectedPoint = 0;

				cursorX = 128;
				cursorY = 32;
				cursorTargetX = trackMapPoints[selectedLevel][selectedSide][selectedPoint][0];
				cursorTargetY = trackMapPoints[selectedLevel][selectedSide][selectedPoint][1];

				listTargetPos = listTargetX;

				if(AppMain.state == 5)
				{
					// State 5 shows text 237 followed by the challenge best for this level and
					// side.
					setStatusText(AppMain.texts[237] + RoadScene.challengeBest[selectedLevel][selectedSide]);	
				}

				panelTargetY = 72;				
				panelBottomTarget = panelRestY;
				mapTargetX = 0;
				mapX = 128;
			}
									
			// Once the cheat is active, key 7 in state 4 advances the reached level and plays its
			// dialog in state 19. Past level index 4, it stays at 4 and plays the final dialog in
			// state 20.
			if(cheatActivated && AppMain.state == 4 && InputPad.isKeyPressed((byte) 7, true))
			{			
				RoadScene.levelPick++;
				if(RoadScene.levelPick > 4)
				{
					RoadScene.levelPick = 4;	
					AppMain.changeState(20);
				}
				else
				{
					AppMain.changeState(19);
				}
			}
			break;
		case 8:					
			// Keys 4, 5 and 3 go forward. From the last of the 17 pages they leave through
			// autoAdvanceTable[8], which is state 3.
			if(InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true) || InputPad.isKeyPressed((byte) 3, true))
			{
				if(menuPage + 1 >= pageLines.length)
				{
					AppMain.changeState(autoAdvanceTable[AppMain.state]);
					break;
				}
				else
				{
					pageLineCount = SpriteBank.layoutText(pageLines[++menuPage], textLayoutFlags, 120, 1, -1);
					pageLineHeight = SpriteBank.metrics[1]+1;
					pageY = panelTop + (panelHeight-pageLineCount*pageLineHeight)/2;
					while (pageY+pageLineCount*pageLineHeight > 142-SpriteBank.metrics[1])
					{
						pageLineHeight--;
						pageY = panelTop + (panelHeight-pageLineCount*pageLineHeight)/2;
					}
				}
				// On the last page the left soft key changes from 4 to 1. Going back a page
				// restores 4.
				if(menuPage + 1 >= pageLines.length)
				{
					InputPad.leftSoftKey = 1;
				}
			}
			else if(InputPad.isKeyPressed((byte) 2, true))
			{
				if(menuPage > 0)
				{
					pageLineCount = SpriteBank.layoutText(pageLines[--menuPage], textLayoutFlags, 120, 1, -1);
					pageLineHeight = SpriteBank.metrics[1]+1;
					pageY = panelTop + (panelHeight-pageLineCount*pageLineHeight)/2;
					while (pageY+pageLineCount*pageLineHeight > 142-SpriteBank.metrics[1])
					{
						pageLineHeight--;
						pageY = panelTop + (panelHeight-pageLineCount*pageLineHeight)/2;
					}
				}
				InputPad.leftSoftKey = 4;
			}
			break;
		case 9:
			if(InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true) || InputPad.isKeyPressed((byte) 3, true))
			{ 
				// Same paging as state 8 over listLines. From the last of the 13 pages,
				// autoAdvanceTable[9] leads to state 3.
				if(listPage + 1 >= listLines.length)
				{		
					AppMain.changeState(autoAdvanceTable[AppMain.state]);
				}
				else
				{
					listLineCount = SpriteBank.layoutText(listLines[++listPage], textLayoutFlags, 120, 1, -1);
					// Lines are laid out without shrinking, so listTextY alone centres them.
					listTextY = panelTop + (panelHeight - (listLineCount*(SpriteBank.metrics[1]+1)-1)) / 2;
				}
				if(listPage + 1 >= listLines.length)
				{
					InputPad.leftSoftKey = 1;
				}
			}
			else if(InputPad.isKeyPressed((byte) 2, true))
			{
				if(listPage > 0)
				{
					listLineCount = SpriteBank.layoutText(listLines[--listPage], textLayoutFlags, 120, 1, -1);
					listTextY = panelTop + (panelHeight - (listLineCount*(SpriteBank.metrics[1]+1)-1)) / 2;
				}
				InputPad.leftSoftKey = 4;
			}
			break;
		case 10:
			// Both popups keep only the value of popupYes. A true value takes the popup's
			// action, and false returns to state 3.
			if(popupSubmitted)
			{
				if(popupYes)
				{
					AppMain.exitRequested = true;
				}
				else
				{
					AppMain.changeState(3);
				}
			}
			break;
		case 11:
			if(popupSubmitted)
			{
				if(popupYes)
				{
					// A true popupYes opens AppMain.linkUrl. update keeps calling it while
					// popupSubmitted stays set.
					AppMain.openLink(AppMain.linkUrl);
				}
				else
				{
					AppMain.changeState(3);
				}
			}
			break;
		case 12://character menu
			if(editingName)
			{		      
				if(InputPad.isKeyPressed((byte) 16, true))//to delete
				{
					nameLetters[nameCursor] = 0;
				}
				else if(InputPad.isKeyPressed((byte) 0, false))
				{
					nameKeyDelta++;
				}
				else if(InputPad.isKeyPressed((byte) 1, false))
				{
					nameKeyDelta--;
				}
				else
				{
					nameKeyDelta = 0;
				}
				// Worked example: holding key 0 makes nameKeyDelta 1 on the first update, and the
				// letter index goes back by one: 2 ('B') to 1 ('A'), 1 to 0 (space), 0 to 29
				// ('-'). Updates 2 to 10 do nothing, and after that it steps when stateTicks is
				// divisible by 3.
				if(nameKeyDelta == 1 || (nameKeyDelta > 10 && AppMain.stateTicks % 3 == 0))
				{
					nameLetters[nameCursor] = (byte)((nameLetters[nameCursor] + (nameAlphabet.length - 1)) % nameAlphabet.length);
				}
				else if(nameKeyDelta == -1 || (nameKeyDelta < -10 && AppMain.stateTicks % 3 == 0))
				{
					// Key 1 steps forward with wrap, so index 29 ('-') becomes 0 (space).
					nameLetters[nameCursor] = (byte)((nameLetters[nameCursor] + 1) % nameAlphabet.length);
				}

				// Left soft key 1 shows while any letter is not a space. Once all six are spaces,
				// it returns to the value that depends on bonusUnlocked.
				int i = 0;
				for (; i < 6; i++)
				{
					if(nameLetters[i] != 0)
					{
						InputPad.leftSoftKey = 1;
						break;
					}
				}				
				if(i == 6 && InputPad.leftSoftKey == 1)
				{
					InputPad.leftSoftKey = bonusUnlocked ? (byte) 4 : (byte) 0;
				}
			}
			else
			{
				if(InputPad.isKeyPressed((byte) 0, true))
				{
					// Adding 3 before subtracting keeps the result non-negative, so 0 wraps to 2.
					optionIndex = (optionIndex + 3 - 1) % 3;
					System.out.println("index......." + optionIndex);
				}
				else if(InputPad.isKeyPressed((byte) 1, true))
				{
					optionIndex = (optionIndex + 3 + 1) % 3;
				}
				boolean flag = false;
				if(optionIndex == 1)
				{
					if(InputPad.isKeyPressed((byte) 2, true) || InputPad.isKeyPressed((byte) 3, true))
					{
						flag = true;
						// (playerIndex+3)%2 toggles between 0 and 1. The default name switches to
						// match.
						playerIndex = (playerIndex + 3) % 2;
						playerName = playerIndex == 1 ? "HUNTER" : "J-DAWG";
					}
				}
				else if(optionIndex == 2)
				{
					if(InputPad.isKeyPressed((byte) 2, true))
					{
						flag = true;
						// Wraps within 0 to outfitCount-1. With outfitCount 9, index 0 goes back
						// to 8.
						outfitIndex--;
						if(outfitIndex < 0)
						{
							outfitIndex = outfitCount - 1;
						}
					}
					else if(InputPad.isKeyPressed((byte) 3, true))
					{
						flag = true;
						outfitIndex++;
						if(outfitIndex > outfitCount - 1)
						{
							outfitIndex = 0;
						}
					}
				}
				// A change of player or outfit reloads the menu sprites and the matching character
				// sprite. AppMain.loadingInBackground is set for the length of the reload.
				if(flag)
				{
					AppMain.loadingInBackground = true;
					loadMenuSprites();
					SpriteBank.loadSprite(11 + playerIndex);
					if(outfitIndex > 0)
					{
						SpriteBank.loadSpriteVariants(11 + playerIndex, new byte[]{(byte)(1+outfitIndex)});
					}
					SpriteBank.finishLoading();
					AppMain.loadingInBackground = false;
				}
			}
			break;
		case 14:
		case 15:
		case 16:
		case 17:
			scrollList();
			break;
		case 18:
		case 19:
		case 20:
			// Keys 5 and 4 show the next speech line. On the last line they set dialogFull, which
			// starts the closing animation in drawDialog.
			if(InputPad.isKeyPressed((byte) 5, true) || InputPad.isKeyPressed((byte) 4, true))				
			{
				if(dialogLine + 1 >= dialogTexts[dialogId].length)
				{
					dialogFull = true;
				}
				else
				{
					dialogLine++;
					layoutDialog(dialogId, false);
				}
			}
			
			// The dialog ends once drawDialog has shrunk dialogHeight to 0. The final dialog
			// returns to the main menu, and the others go to the level screen in state 4.
			if(dialogHeight <= 0)
			{
				if(AppMain.state == 20)
				{
					AppMain.changeState(3);
				}
				else
				{
					AppMain.changeState(4);
				}
			}
			break;
		case 99:
			// Completes the sprite loads queued by initState before entering the requested state.
			SpriteBank.finishLoading();
			AppMain.changeState(pendingState);
			break;
		default:
			break;
		}
		stateFrames++;
		//delayed sound start after switching sound on
		if(soundDelay > 0)			
		{
			soundDelay--;
			// With soundDelay set to 50, soundOn comes back after 49 updates and effect 0 plays on
			// the 50th.
			if(soundDelay == 1)
			{
				EffectPlayer.soundOn = true;
			}
			if(soundDelay == 0)
			{
				EffectPlayer.play((byte) 0, true, 1000);
			}
		}		
	}
	
	public static void paint(Graphics g)
	{
		switch (AppMain.state)
		{
		case 0:
			// The first two splash images sit on a solid colour. The last one is drawn over the
			// live menu background, layout and menu.
			if(splashIndex <= lastSplashIndex)
			{
				if(splashIndex <= lastSplashIndex - 1)
				{
					g.setColor(splashColors[splashIndex]);
					g.fillRect(0, 0, 128, 142);
				}
				else
				{
					drawBackground(g);
					drawLayout(g);
					drawMenu(g);
				}
				if (splashIndex == lastSplashIndex)
				{
					// The last splash image is passed x 64 as it is, while the others are offset
					// by half their width.
					SpriteBank.drawSprite(splashImageIds[splashIndex],
							64,
							71-logoHalfHeight,
							0,
							0);
				}
				else
				{
					SpriteBank.drawSprite(splashImageIds[splashIndex],
						64-logoHalfWidth,
						71-logoHalfHeight,
						0,
						0);
				}
			}
			break;
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 13:
		{
			drawBackground(g);			
			drawLayout(g);
			drawMenu(g);
		}
		break;
		case 4:
		case 5:
			drawBackground(g);
			// Moves half the gap plus 1 px per frame, so the bar lands exactly on target without
			// overshooting. For example, from 71 to 46 it goes 58, 51, 48, 46.
			if (panelY < panelTargets[panelPhase])
			{
				panelY += (panelTargets[panelPhase]-panelY)/2 + 1;
				panelMoving = true;
			}
			else if (panelY > panelTargets[panelPhase])
			{
				panelY += (panelTargets[panelPhase]-panelY)/2 - 1;
				panelMoving = true;
			}
			else
			{
				panelMoving = false;
			}
			
			if (panelCurrentY != panelTargetY)
			{
				panelCurrentY = (panelCurrentY + panelTargetY)/2;
			}
			
			if (panelBottomY != panelBottomTarget)
			{
				panelBottomY = (panelBottomY + panelBottomTarget)/2;
			}

			// Repeated once per elapsed frame tick, so the slide speed follows elapsed ticks
			// rather than paint calls.
			for (int i = 0; i < AppMain.frameTicks; i++)
			{
				if (listAnimX != listTargetPos)
				{
					listAnimX = (listTargetPos + listAnimX)/2;
				}
			}
			
			if (mapX != mapTargetX)
			{
				mapX = (mapX + mapTargetX)/2;
			}

			if (panelPhase>=1 || panelMoving)
			{
				for (int i = 0; i < AppMain.frameTicks; i++)
				{
					if (cursorX != cursorTargetX)
					{
						// Steps a quarter of the gap each tick. From x 128 to 66, the first step
						// is -15 to 113.
						cursorX += (cursorTargetX - cursorX)*1/4;
					}
					if (cursorY != cursorTargetY)
					{
						cursorY += (cursorTargetY - cursorY)*1/4;
					}
					// Quarter steps slow down near the target, so the cursor snaps once both axes
					// are within 4 px.
					if (Math.abs(cursorX-cursorTargetX)<=4 && Math.abs(cursorY-cursorTargetY)<=4)
					{
						cursorX = cursorTargetX;
						cursorY = cursorTargetY;
					}
				}
				drawTrackMap(g);
			}
			
			g.setColor(0);
			// The bar grows 42 px per stateTicks and is capped at the 128 px width, so it is 126
			// px at tick 3 and full from tick 4.
			g.fillRect(0, panelY-halfBarHeight, Math.min(42*AppMain.stateTicks,128), barHeight);
			
			g.setColor(0x999999);
			g.drawRect(-2, panelY-halfBarHeight, Math.min(42*AppMain.stateTicks,128) + 3, barHeight-1);
			
			SpriteBank.drawSprite(55, 4, panelY, 0, 0);
			if (AppMain.stateTicks > 3)
			{
				SpriteBank.drawSprite(20 + selectedLevel, panelBottomY-4, panelY, 0, 0);
				SpriteBank.drawString(g, 0, AppMain.texts[6 + selectedLevel], panelCurrentY, panelY, -1, 3, -1);
				SpriteBank.drawString(g, 1, AppMain.texts[227] + " " + (selectedLevel+1), 
						panelCurrentY, panelY - halfBarHeight, -1, 3, -1);
			}
			// Arrows blink on 4 of every 6 frames, and only when more than one level can be
			// picked.
			if(panelPhase == 0 && RoadScene.levelPick > 0 && AppMain.frameCounter % 6 >= 2)
			{
				SpriteBank.drawSprite(14, 4, panelY, 0, 0);
				SpriteBank.drawSprite(15, 120, panelY, 0, 0);
			}
			drawLayout(g);

			// The title is text state-3+132, so 133 in state 4 and 134 in state 5. The subtitle
			// below it is text 173+panelPhase.
			if(stateFrames >= 3)
			{
				SpriteBank.drawString(g, 0, AppMain.texts[AppMain.state - 3 + 132].toUpperCase(),
						64,
						4 + (SpriteBank.fontAscents[1] >> 2),
						-1, 17, -1); 		
				SpriteBank.drawString(g, 1, AppMain.texts[41 + panelPhase + 132],
						64, 
						4 + (SpriteBank.fontAscents[1] >> 2) + SpriteBank.metrics[0],
						-1, 17, panelOffset); 
			}
			
			if(panelPhase >= 1)
			{	
				// Halves the gap until it is within 2 px, then snaps. While it moves, panelMoving
				// blocks input.
				if (Math.abs(trackPanelY-trackPanelTarget)>2)
				{
					trackPanelY = (trackPanelTarget + trackPanelY)/2;
					panelMoving = true;
				}
				else
				{
					trackPanelY = trackPanelTarget;
					panelMoving = false;
				}

				// Only state 4 has the info box. State 5 skips from phase 1 straight to phase 3.
				if (AppMain.state == 4)
				{
					drawTrackInfo(g, trackPanelY, 47);	
				}
			}
			
			if (panelPhase == 3)
			{				
				// Phase 3 prompt: a black band across the map holding text 240 and two options,
				// 170 at x 42 and 169 at x 85.
				g.setColor(0);
				g.fillRect(0, trackMapLabelY-SpriteBank.metrics[0], 128, SpriteBank.metrics[0]*2);
				SpriteBank.drawString(g, 0, AppMain.texts[240], 64, trackMapLabelY-(SpriteBank.fontAscents[1] >> 2), -1, 65, -1);
				SpriteBank.drawString(g, 0, AppMain.texts[170], 42, trackMapLabelY+(SpriteBank.fontAscents[1] >> 2), -1, 17, -1);
				SpriteBank.drawString(g, 0, AppMain.texts[169], 85, trackMapLabelY+(SpriteBank.fontAscents[1] >> 2), -1, 17, -1);
				
				int arrowX = sideFlipped ? 85 : 42;
				if(AppMain.frameCounter % 6 >= 2)
				{
					SpriteBank.drawSprite(14, arrowX -16, 
							trackMapLabelY + (SpriteBank.fontAscents[0] >> 1)+(SpriteBank.fontAscents[1] >> 2),
							0, 0);
					SpriteBank.drawSprite(15, arrowX +16, 
							trackMapLabelY + (SpriteBank.fontAscents[0] >> 1)+(SpriteBank.fontAscents[1] >> 2),
							0, 0);
				}
			}

			panelOffset += 2;//slow slide of panel title

			// State 5 shows its status bar only after phase 0, since its text is set when the
			// track map opens. State 4 shows it in every phase.
			if(panelPhase == 0 && AppMain.state != 4)
			{
				break;
			}
			drawStatusBar(g);
			break;
		case 8:
			drawBackground(g);
			drawLayout(g);
			if(!cheatActivated)
			{			
				// Page text waits six frames for the layout shapes. The page number prints as, for
				// example, 3/17.
				if(stateFrames >= 6)
				{
					SpriteBank.drawText(g,
							pageLines[menuPage], textLayoutFlags, 
							64, pageY, 
							120, 1, -1, pageLineHeight, 3, false);			
				}
				SpriteBank.drawString(g, 
						0, (menuPage+1) + "/" + pageLines.length, 
						64, 142, -1, 65, -1);		
			}
			else 
			{			
				// After the cheat sequence, the help screen shows fixed text instead of the pages.
				SpriteBank.drawString(g, 1, 
						"CHEAT ON!!!",
						64, 71 - SpriteBank.metrics[1],
						-1, 3, -1); 		
				SpriteBank.drawString(g, 1, 
						"-Skip mountain: # in career mode", 
						64, 71,
						-1, 3, -1); 		
				SpriteBank.drawString(g, 1, 
						"-All tricks and costumes unlocked",
						64, 71 + SpriteBank.metrics[1],
						-1, 3, -1);	
			}		
			break;			
		case 9:
			drawBackground(g);
			drawLayout(g);

			if (stateFrames >= 6)
			{
				SpriteBank.drawText(g, 
						listLines[listPage], textLayoutFlags, 
						64, listTextY, 
						120, 1, -1, 
						SpriteBank.metrics[1]+1, 17, false);
			}
			break;
		case 10:
		case 11:
			drawBackground(g);
			drawLayout(g);
			drawPopup(g);
			break;			
		case 12://character menu
		{
			drawBackground(g);
			drawLayout(g);
	
			// The player sprite appears once every layout shape has been revealed.
			if(stateFrames > framesBeforeInput)
			{
				SpriteBank.drawSprite(25 + playerIndex, 32, 79, 0, 3);
			}
			
			if(editingName)
			{
				if (editingName)
				{
					g.setColor(0);
					g.fillRect(0, 71-SpriteBank.metrics[0]*2, 128, SpriteBank.metrics[0]*4);
					g.setColor(0x999999);
					g.fillRect(0, 71+SpriteBank.metrics[0]*2, 128, 3);

					// The arrows above and below the edited cell are hidden on one frame in six,
					// which makes them blink.
					if (AppMain.frameCounter % 6 != 1)
					{
						SpriteBank.drawSprite(30, 24 + 16 * nameCursor, 71 - nameCharHeight, 0, 0);
					}

					if (AppMain.frameCounter % 6 != 1)
					{
						SpriteBank.drawSprite(31, 24 + 16 * nameCursor, 71 + nameCharHeight, 0, 0);
					}

					g.setColor(0xFFFFFF);
					// Each of the six letters sits in a 16 px cell from x 25 and gets an underline
					// as wide as a "W".
					int nameLetterWidth = SpriteBank.stringWidth(0, "W", 0);
					for (int i = 0; i < 6; i++)
					{
						SpriteBank.drawString(g, 0, String.valueOf(nameAlphabet[nameLetters[i]]),
								25 + 16 * i, 71, 0, 3, -1);
						g.fillRect(25 + 16 * i - nameLetterWidth / 2, 71 + SpriteBank.metrics[0]/2+1, nameLetterWidth, 1);
					}
				}
			}
			else
			{
				// Three label and value pairs, two font-0 lines apart. Rows other than the focused
				// one add 256 to their drawString flags.
				short textX = spriteOffsets[12][0];
				int row = spriteOffsets[12][1] - SpriteBank.metrics[0]*3;
				String name = "";
				if(stateFrames > framesBeforeInput)			
				{				
					SpriteBank.drawString(g, 1, AppMain.texts[171], textX, row, 0, 
							0x14 | (optionIndex == 0 ? 0 : 256), -1);		
					SpriteBank.drawString(g, 1, playerName, textX, row + SpriteBank.metrics[0], 0, 
							0x14 | (optionIndex == 0 ? 0 : 256), -1);		
					row += SpriteBank.metrics[0]*2;
					name = playerIndex == 0 ? AppMain.texts[150] : AppMain.texts[149];
					SpriteBank.drawString(g, 1, AppMain.texts[148], textX, row, 0, 		
							0x14 | (optionIndex == 1 ? 0 : 256), -1);		
					SpriteBank.drawString(g, 1, name, textX, row + SpriteBank.metrics[0], 0, 		
							0x14 | (optionIndex == 1 ? 0 : 256), -1);	
					row += SpriteBank.metrics[0]*2;

					SpriteBank.drawString(g, 1, AppMain.texts[151], textX, row, 0, 		
							0x14 | (optionIndex == 2 ? 0 : 256), -1);		
					SpriteBank.drawString(g, 1, String.valueOf(outfitIndex+1), textX, row + SpriteBank.metrics[0], 0, 		
							0x14 | (optionIndex == 2 ? 0 : 256), -1);		
					// name holds the value text of the focused row, so the right arrow can sit
					// just past its measured width.
					if(optionIndex == 2)
					{
						name = String.valueOf(outfitIndex+1);
					}
				}

				// The name row shows blinking text 164 at the bottom. The other rows get arrows
				// around their value instead.
				if (optionIndex == 0)
				{
					SpriteBank.drawString(g, 1,
							AppMain.texts[164], 
							64, 140,
							0, 
							0x41 | ((AppMain.frameCounter & 7) <= 2 ? 0 : 256), -1);
				}
				else
				{
					if((AppMain.frameCounter & 7) <= 2)
					{
						SpriteBank.drawSprite(14,
								textX - 4,
								spriteOffsets[12][1] + SpriteBank.metrics[0]*2*(optionIndex-1) + SpriteBank.metrics[0] / 2,
								0, 0);
						SpriteBank.drawSprite(15,
								textX + 4 + SpriteBank.stringWidth(0, name, 0),
								spriteOffsets[12][1] + SpriteBank.metrics[0]*2*(optionIndex-1) + SpriteBank.metrics[0] / 2, 
								0, 0);
					}
				}
			}
			
			break;
		}
		case 14:
		case 15:
		case 16:
		case 17:
			drawBackground(g);
			drawLayout(g);

			// State 17 adds a footer with the star percentage, starCount*100/5, so 3 stars prints
			// 60 followed by text 111.
			if(stateFrames >= 6)
			{
				drawList(g);
			}
			if(AppMain.state == 17)
			{
				g.setColor(0);
				g.fillRect(0, 142 - SpriteBank.metrics[1], 128, SpriteBank.metrics[1]);
				SpriteBank.drawString(g, 1,					
						RoadScene.starCount*100/5 + AppMain.texts[111], 
						64, 142, 
						-1, 321, -1);
			}
			break;
		case 18:
		case 19:
		case 20:
			drawBackground(g);
			drawLayout(g);
			drawDialog(g);
			break;
		case 21:
			drawBackground(g);
			drawLayout(g);
			drawMenu(g);
			drawStatusBar(g);
			break;
		case 99:
			{
				g.setColor(0);
				g.fillRect(0, 0, 128, 142);
			}
			break;
		default:
			break;
		}
	}	
	
	//draws the colour cycling background and the falling snow
	private static void drawBackground(Graphics g)
	{
		// bgPhase runs 0 to 80 and then loads the next pair of colours. For example, halfway from
		// {0x96,0x00,0x50} to {0x96,0x28,0x28}, phase 40 gives green 0x14 and blue 0x3C.
		bgPhase++;
		if (bgPhase > 80)
		{
			bgFromR = bgColors[bgColorIndex][0];
			bgFromG = bgColors[bgColorIndex][1];
			bgFromB = bgColors[bgColorIndex][2];			
			bgColorIndex++;			
			if (bgColorIndex >= bgColors.length)
			{
				bgColorIndex = 0;
			}			
			bgToR = bgColors[bgColorIndex][0];
			bgToG = bgColors[bgColorIndex][1];
			bgToB = bgColors[bgColorIndex][2];			
			bgPhase = 0;
		}
		else if (bgPhase < 80)
		{
			bgRed = (short)(bgFromR+ (bgToR-bgFromR)*bgPhase/80);
			bgGreen = (short)(bgFromG+ (bgToG-bgFromG)*bgPhase/80);
			bgBlue = (short)(bgFromB+ (bgToB-bgFromB)*bgPhase/80);
		}
		
		// Each strip is stripColorStep brighter than the last. Strips are mirrored above and below
		// y 71, each 71/stripCount+1 high, so 15 px with 5 strips and 8 px with 10.
		for (int i = 0; i < stripCount; i++)
		{
			g.setColor(
					bgRed+i*stripColorStep,
					bgGreen+i*stripColorStep,
					bgBlue+i*stripColorStep
				);
			g.fillRect(0, 71+i*(71/stripCount+1), 128, 71/stripCount+1);
			g.fillRect(0, 71-(i+1)*(71/stripCount+1), 128, 71/stripCount+1);
		}
		
		snowTimer++;
		// Each time the timer passes snowInterval, the first free slot gets a random x from 0 to
		// 127 and starts 7 px above the top.
		if (snowTimer > snowInterval)
		{
			for (int i = 0; i < snowflakes.length; i++)
			{
				if (snowflakes[i][0] == 0)
				{
					snowflakes[i][0] = Math.abs(rng.nextInt() % 128); 
					snowflakes[i][1] = -7;
					break;
				}
			}
			snowTimer = 0;
		}
		// Flakes fall 2 px per frame, alternate between sprites 16 and 17 by slot, and free their
		// slot after passing y 142. The splash state skips them.
		if(AppMain.state > 0)
		{
			for (int i = 0; i < snowflakes.length; i++)
			{
				if (snowflakes[i][0] != 0)
				{
					snowflakes[i][1] += 2;
					SpriteBank.drawSprite(16 + i % 2, snowflakes[i][0], snowflakes[i][1], 0, 0);
					if(snowflakes[i][1] > 142)
					{
						snowflakes[i][0] = 0;	//recycle flake
					}
				}
			}
		}		
	}

	//draws the shapes of the current layout, shadows first
	private static void drawLayout(Graphics g)
	{
		// Each shape is three rows: {type, colour, hasShadow}, x values, y values. Type 0 is a
		// round rect and type 1 a rect, both using x0,y0 as position and x1,y1 as size. Type 2 is
		// a triangle. Shape k appears once stateFrames exceeds k.
		if(layoutShapes[currentLayout] != null)
		{
			for (int i = 0; i < layoutShapes[currentLayout].length; i += 3)
			{
				// All shadows are drawn first, in grey 0x999999 and 3 px lower, so no shadow
				// covers a shape drawn later.
				if(stateFrames > i / 3 && layoutShapes[currentLayout][i][2] == 1)
				{
					g.setColor(0x999999);
					if(layoutShapes[currentLayout][i][0] == 0)
					{
						// The round rect's arc size reuses its y row, y0 and y1.
						g.fillRoundRect(
								layoutShapes[currentLayout][i + 1][0],
								layoutShapes[currentLayout][i + 2][0] + 3,
								layoutShapes[currentLayout][i + 1][1],
								layoutShapes[currentLayout][i + 2][1],
								layoutShapes[currentLayout][i + 2][0],
								layoutShapes[currentLayout][i + 2][1]);
					}
					else if(layoutShapes[currentLayout][i][0] == 1)
					{
						// A rect's shadow is a 3 px strip along its bottom edge, at y0+y1.
						g.fillRect(
							layoutShapes[currentLayout][i + 1][0],
							layoutShapes[currentLayout][i + 2][0] + layoutShapes[currentLayout][i + 2][1],
							layoutShapes[currentLayout][i + 1][1],
							3);
					}
					else if(layoutShapes[currentLayout][i][0] == 2)
					{
						SpriteBank.fillTriangle(g,
								layoutShapes[currentLayout][i + 1][0],
								layoutShapes[currentLayout][i + 2][0] + 3,
								layoutShapes[currentLayout][i + 1][1],
								layoutShapes[currentLayout][i + 2][1] + 3,
								layoutShapes[currentLayout][i + 1][2],
								layoutShapes[currentLayout][i + 2][2] + 3,
								0x999999);
					}
				}
			}

			// Second pass: the shapes themselves in their own colours, in table order, so later
			// shapes cover earlier ones.
			for (int i = 0; i < layoutShapes[currentLayout].length; i += 3)
			{
				if(stateFrames > i / 3)
				{
					g.setColor(layoutShapes[currentLayout][i][1]);
					if(layoutShapes[currentLayout][i][0] == 1)
					{
						g.fillRect(
							layoutShapes[currentLayout][i + 1][0],
							layoutShapes[currentLayout][i + 2][0],
							layoutShapes[currentLayout][i + 1][1],
							layoutShapes[currentLayout][i + 2][1] );
					}
					else if(layoutShapes[currentLayout][i][0] == 2)
					{
						SpriteBank.fillTriangle(g,
							layoutShapes[currentLayout][i + 1][0],
							layoutShapes[currentLayout][i + 2][0],
							layoutShapes[currentLayout][i + 1][1],
							layoutShapes[currentLayout][i + 2][1],
							layoutShapes[currentLayout][i + 1][2],
							layoutShapes[currentLayout][i + 2][2],
							layoutShapes[currentLayout][i][1]);
					}
					else if(layoutShapes[currentLayout][i][0] == 0)
					{
						g.fillRoundRect(
								layoutShapes[currentLayout][i + 1][0],
								layoutShapes[currentLayout][i + 2][0],
								layoutShapes[currentLayout][i + 1][1],
								layoutShapes[currentLayout][i + 2][1],
								layoutShapes[currentLayout][i + 2][0],
								layoutShapes[currentLayout][i + 2][1]);
					}
				}
			}
		}
		// The header label appears from the ninth frame, centred in the header row.
		if(labelStringIds[AppMain.state] != -1 && stateFrames >= 9)
		{
			SpriteBank.drawString(g, 0, AppMain.texts[labelStringIds[AppMain.state]].toUpperCase(),
					64, 
					labelBaseY + (rowHeight>>1) - 4,
					-1, 3, -1);
		}
	}
	
	private static void drawMenu(Graphics g)
	{
		// The menu waits until every layout shape has appeared, matching the input delay.
		if(layoutShapes[currentLayout] != null && stateFrames > framesBeforeInput)
		{
			MenuList.draw(g);
		}
	}
	
	/**
	 * Handles keys for the current state. It returns early during the intro delay and while a
	 * panel slides.
	 */
	public static void handleInput()
	{
		if(stateFrames <= framesBeforeInput)			
		{			
			return;
		}
		if(panelMoving)			
		{
			return;
		}
		// Key 6 leaves for the state in autoAdvanceTable, where one exists. For example, state 14
		// goes back to 6 and state 13 to 7. States with -1 there, such as 4, 5 and 12, handle key
		// 6 themselves.
		if(autoAdvanceTable[AppMain.state] != -1 && InputPad.isKeyPressed((byte) 6, true))
		{			
			AppMain.changeState(autoAdvanceTable[AppMain.state]);
			return;
		}
		
		switch (AppMain.state)
		{
		case 1:
			MenuList.update();
			if(MenuList.selected)
			{
				savedIndex = MenuList.selectedIndex;
				MusicPlayer.playMusic((byte)1);
				AppMain.changeState(2);
			}
			break;
		// Entry 0 turns sound off, and the picked index becomes the sound level before the state
		// changes.
		case 2:
			MenuList.update();
			MenuList.update();
			if(MenuList.selected)
			{
				EffectPlayer.soundOn = (MenuList.selectedIndex != 0);
				EffectPlayer.soundLevel = MenuList.selectedIndex;
				if(menuTargets[MenuList.selectedIndex] != -1)
				{
					AppMain.changeState(menuTargets[MenuList.selectedIndex]);
				}
				return;
			}
			break;	
		case 3:
			MenuList.update();
			if(MenuList.selected)
			{
				if(menuTargets[MenuList.selectedIndex] != -1)
				{
					// The first play goes through the character menu: state 12 with bonusUnlocked,
					// then intro dialog 18, which ends in state 4.
					if(menuTargets[MenuList.selectedIndex] == 4)
					{
						if(introSeen)
						{
							AppMain.changeState(4);
						}
						else
						{
							bonusUnlocked = true;
							AppMain.changeState(12);
						}
					}
					else
					{
						AppMain.changeState(menuTargets[MenuList.selectedIndex]);
					}
					return;
				}
			}
			break;
		case 4:
		case 5:
			// Key 6 steps back one phase: 0 leaves for state 3, 1 slides the map out to -128, 2
			// slides the info box back to 128, and 3 returns to 1.
			if (InputPad.isKeyPressed((byte) 6, true))
			{
				switch (panelPhase)
				{
				case 0:
					AppMain.changeState(3);
					break;
				case 1:
					panelPhase = 0;
					panelOffset = 0;
					panelTargetY = panelOpenY;
					panelBottomTarget = 128;
					listTargetPos = listRestX;
					mapX = 0;
					mapTargetX = -128;
					break;
				case 2:
					panelPhase = 1;
					panelOffset = 0;
					if (AppMain.state == 5)
					{
						setStatusText(AppMain.texts[237] + RoadScene.challengeBest[selectedLevel][selectedSide]);
					}
					trackPanelTarget = 128;
					break;
				case 3:
					panelPhase = 1;
					panelOffset = 0;
					sideFlipped = true;
					if (AppMain.state == 5)
					{
						setStatusText(AppMain.texts[237] + RoadScene.challengeBest[selectedLevel][selectedSide]);
					}
					break;
				default:
					panelPhase--;
					panelOffset = 0;
					break;
				}
			}
			if (panelPhase == 0)
			{					
				if (InputPad.isKeyPressed((byte) 2, true))
				{
					// Wraps within the levels reached. With levelPick 2, going left from level 0
					// gives (0-1+3)%3 = 2.
					selectedLevel = (selectedLevel-1 + (RoadScene.levelPick+1)) % (RoadScene.levelPick + 1);
				}
				else if (InputPad.isKeyPressed((byte) 3, true))
				{
					selectedLevel = (selectedLevel+1 + (RoadScene.levelPick+1)) % (RoadScene.levelPick + 1);
				}						
				else if (InputPad.isKeyPressed((byte) 6, true))
				{
					AppMain.changeState(3);
				}
			}
			else if (panelPhase == 1)
			{				
				if (InputPad.isKeyPressed((byte) 2, true))
				{
					selectedSide = 0;
					cursorTargetX = trackMapPoints[selectedLevel][selectedSide][selectedPoint][0];
					cursorTargetY = trackMapPoints[selectedLevel][selectedSide][selectedPoint][1];
					if (AppMain.state == 5)
					{
						setStatusText(AppMain.texts[237] + RoadScene.challengeBest[selectedLevel][selectedSide]);
					}					
				}
				else if (InputPad.isKeyPressed((byte) 3, true))
				{
					selectedSide = 1;
					cursorTargetX = trackMapPoints[selectedLevel][selectedSide][selectedPoint][0];
					cursorTargetY = trackMapPoints[selectedLevel][selectedSide][selectedPoint][1];
					if (AppMain.state == 5)
					{
						setStatusText(AppMain.texts[237] + RoadScene.challengeBest[selectedLevel][selectedSide]);
					}
				}
				else if (InputPad.isKeyPressed((byte) 0, true))
				{
					if (selectedPoint > 0)
					{
						selectedPoint--;
						cursorTargetX = trackMapPoints[selectedLevel][selectedSide][selectedPoint][0];
						cursorTargetY = trackMapPoints[selectedLevel][selectedSide][selectedPoint][1];
					}
				}
				else if (InputPad.isKeyPressed((byte) 1, true))
				{
					// Stops at length-2, so the last point, which only ends the route, is never
					// selected. A four-point route allows points 0 to 2.
					if (selectedPoint < trackMapPoints[selectedLevel][selectedSide].length-2)
					{
						selectedPoint++;
						cursorTargetX = trackMapPoints[selectedLevel][selectedSide][selectedPoint][0];
						cursorTargetY = trackMapPoints[selectedLevel][selectedSide][selectedPoint][1];
					}
				}
				else if (InputPad.isKeyPressed((byte) 5, true) || InputPad.isKeyPressed((byte) 4, true))
				{
					// State 5 goes straight to the prompt. State 4 first shows the info box
					// sliding in from 128 to 0.
					if (AppMain.state == 5)
					{
						panelPhase = 3;
						trackPanelY = 0;
						trackPanelTarget = -128;
						sideFlipped = true;
					}
					else
					{
						panelPhase = 2;
						panelOffset = 0;
						trackPanelY = 128;
						trackPanelTarget = 0;
					}
				}					
			}
			else if (panelPhase == 2)
			{
				if (InputPad.isKeyPressed((byte) 5, true) || InputPad.isKeyPressed((byte) 4, true))
				{
					// Entering phase 3 slides the info box from 0 to -128, and the prompt starts
					// with sideFlipped set.
					panelPhase = 3;
					trackPanelY = 0;
					trackPanelTarget = -128;
					sideFlipped = true;
				}
			}
			else if (panelPhase == 3)
			{
				if (InputPad.isKeyPressed((byte) 2, true) || InputPad.isKeyPressed((byte) 3, true))
				{
					sideFlipped = !sideFlipped;
				}
				else if (InputPad.isKeyPressed((byte) 5, true) || InputPad.isKeyPressed((byte) 4, true))
				{
					if (sideFlipped)
					{
						// Stages are numbered level*2+side, so level 2, side 1 is stage 5. State
						// 116 is then entered.
						RoadScene.stageIndex = selectedLevel*2 + selectedSide;
						AppMain.changeState(116);
					}
					else
					{
						panelPhase = 1;
						panelOffset = 0;
					}						
				}
			}
			break;
		case 6:	
			MenuList.update();
			if(MenuList.selected)
			{
				// A -1 target clears MenuList.selected so the menu stays open.
				if(nextStateTable[AppMain.state][MenuList.selectedIndex] == -1)
				{
					MenuList.selected = false;
				}
				else
				{
					AppMain.changeState(nextStateTable[AppMain.state][MenuList.selectedIndex]);
				}
			}
			break;
		case 7:
			MenuList.update();
			if(MenuList.selected)
			{
				if(MenuList.selectedIndex == spriteCount-1)
				{
					AppMain.changeState(13);
					return;
				}
			}
			else if(MenuList.changed)
			{
				// x tracks the entry index. The sound entry is 0, and the vibration entry is 1
				// only when supported, because ++x runs only after the support check passes.
				int x = 0;

				if(MenuList.selectedIndex == x)
				{
					// Turning sound on is delayed. soundOn is cleared here and restored by
					// soundDelay 50 frames later in update.
					EffectPlayer.soundOn = MenuList.optionValues[x] != 0;	
					EffectPlayer.soundLevel = MenuList.optionValues[x];
					if(EffectPlayer.soundOn)
					{
						soundDelay = 50;
						EffectPlayer.soundOn = false;
					}
					EffectPlayer.applySound();
					return;
				}
				
				if(InputPad.vibrationSupported && MenuList.selectedIndex == ++x)
				{
					// Value 0 means vibration on, as set up in setupMenu. Turning it on vibrates
					// once at once.
					InputPad.vibrationOn = MenuList.optionValues[x] == 0;
					if(InputPad.vibrationOn)
					{
						InputPad.vibrate();
					}
					return;
				}
			}
			break;
		case 8:
			if(cheatEnabled)
			{
				// Each call checks the next expected key. Any call where the expected key is not
				// reported resets cheatIndex, so the twelve keys must come on consecutive calls.
				if ((InputPad.isKeyPressed((byte) 0, false) && cheatSequence[cheatIndex] == 0)
				|| (InputPad.isKeyPressed((byte) 1, false) && cheatSequence[cheatIndex] == 1)	
				|| (InputPad.isKeyPressed((byte) 2, false) && cheatSequence[cheatIndex] == 2)
				|| (InputPad.isKeyPressed((byte) 3, false) && cheatSequence[cheatIndex] == 3))
				{
					cheatIndex++;
				}
				else
				{
					cheatIndex = 0;	
				}
				if(cheatIndex == cheatSequence.length)
				{
					activateCheat();
					return;
				}
			}
			break;
		case 10:
		case 11:
			updatePopup();
			break;
		case 12:
			if(editingName)
			{
				if(InputPad.isKeyPressed((byte) 5, true) || InputPad.isKeyPressed((byte) 4, true))
				{
					// Builds the name from the six letters. trim removes outer spaces, so cells "
					// AB   " give "AB".
					char[] originalName = new char[6];
					for (int i = 0; i < 6; i++)
					{
						originalName[i] = nameAlphabet[nameLetters[i]];
					}
					playerName = new String(originalName).trim();
					InputPad.leftSoftKey = bonusUnlocked ? (byte) 4 : (byte) 0;
					InputPad.rightSoftKey = 2;
					editingName = false;
				}
				else if(InputPad.isKeyPressed((byte) 6, true))
				{
					InputPad.leftSoftKey = bonusUnlocked ? (byte) 4 : (byte) 0;
					InputPad.rightSoftKey = 2;
					editingName = false;
				}
				else if(InputPad.isKeyPressed((byte) 2, true))
				{
					nameCursor--;
					if(nameCursor < 0)
					{
						nameCursor = 5;
					}
				}
				else if(InputPad.isKeyPressed((byte) 3, true))
				{
					nameCursor++;
					if(nameCursor > 5)
					{
						nameCursor = 0;
					}
				}
			}
			else
			{
				// Leaving the character menu saves record 1 before returning to state 3.
				if(InputPad.isKeyPressed((byte) 6, true))
				{
					MusicPlayer.saveRecord(1);
					AppMain.changeState(3);
				}
				else if(InputPad.isKeyPressed((byte) 4, true))
				{
					// Key 4 starts editing only on the name row, but the loop below reloads
					// nameLetters from playerName whatever row is focused.
					if(optionIndex == 0)
					{
						editingName = true;
						nameCursor = 0;
						InputPad.leftSoftKey = 0;
						InputPad.rightSoftKey = 2;
					}
					for (int i = 0; i < 6; i++)
					{
						//missing or blank letters are spaces
						if (i >= playerName.length() || playerName.charAt(i) == ' ')
						{
							nameLetters[i] = 0;
							continue;
						}
						// Subtracting '@' maps 'A' to 1 and 'Z' to 26, which matches nameAlphabet.
						// The three symbols are then set to 27 to 29.
						nameLetters[i] = playerName.charAt(i)-'@';
						if (playerName.charAt(i) == '?')
						{
							nameLetters[i] = 27;
						}
						if (playerName.charAt(i) == '!')
						{
							nameLetters[i] = 28;
						}
						if (playerName.charAt(i) == '-')
						{
							nameLetters[i] = 29;
						}
					}
				}
				else if(InputPad.isKeyPressed((byte) 5, true) && bonusUnlocked)
				{
					MusicPlayer.saveRecord(1);
					AppMain.changeState(18);
				}
			}
			break;
		case 13:
			MenuList.update();
			if(MenuList.selected)
			{
				savedIndex = MenuList.selectedIndex;
				MusicPlayer.playMusic((byte)1);
				AppMain.changeState(7);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts an empty list with the given position and fonts. Each row is a label line over a
	 * value line, so with fonts 10 and 12 high, a 78 px list shows 78/22 = 3 rows.
	 */
	public static void initList(int labelX, int listY, int listValueOffsetX, int listHeight, int fontLabel, int fontValue)
	{
		GameScreens.listY = listY;
		GameScreens.listLabelX = labelX;
		GameScreens.listValueOffsetX = listValueOffsetX;
		GameScreens.listHeight = listHeight;
		GameScreens.labelFontIndex = fontLabel;
		GameScreens.valueFontIndex = fontValue;
		GameScreens.listCount = 0;
		listScroll = 0;
		GameScreens.rowSpacing = SpriteBank.metrics[fontLabel] + SpriteBank.metrics[fontValue];
		GameScreens.visibleRows = listHeight / GameScreens.rowSpacing;
		GameScreens.listY = listY;
		// The row buffers are made once with 15 slots and reused by every list.
		if (listLabels == null) listLabels = new String[15];
		if (listValues == null) listValues = new String[15];
	}

	/** adds data to the list */
	private static void addListRow(String labelText, String valText)
	{	
		// Up to 15 rows fit between initList calls, the size of the buffers.
		listLabels[listCount] = labelText;
		listValues[listCount] = valText;
		listCount++;
	}

	public static void scrollList()
	{
		// listScroll stays within 0 and listCount-visibleRows. With 5 rows and 3 visible, it runs
		// from 0 to 2.
		if (InputPad.isKeyPressed((byte) 0, true))
		{
			listScroll--;
			if (listScroll < 0)
			{
				listScroll = 0;
				return;
			}
		}	
		else if (InputPad.isKeyPressed((byte) 1, true))
		{
			listScroll++;
			if (listScroll >= listCount-visibleRows)
			{			
				listScroll = listCount-visibleRows;			
			}
		}
	}
	
	public static void drawList(Graphics g)
	{
		// Draws visibleRows rows from listScroll, centred vertically. Each value sits one label
		// height below its label, and rows from index 5 onward add 256 to the value flags.
		int i = listScroll;
		int offsetTop = (listHeight - visibleRows*rowSpacing) / 2;
		int row = listY + offsetTop;
		for (int j = 0; j < visibleRows; j++)
		{
			SpriteBank.drawString(g, labelFontIndex, listLabels[i],
					listLabelX, row, -1, 20, -1);
			SpriteBank.drawString(g, valueFontIndex, listValues[i],
					listLabelX + listValueOffsetX, row + SpriteBank.metrics[labelFontIndex], -1, 0x18
					 | ((i >= 5) ? 256 : 0), -1);
			row += rowSpacing;
			i++;
		}

		//scroll markers
		if (AppMain.frameCounter % 6 >= 2)
		{
			// Blinking arrows at the top or bottom show that rows remain above or below.
			if (listScroll > 0)
			{
				SpriteBank.drawSprite(30, listLabelX + listValueOffsetX / 2, listY + 3, 0, 0);				
			}

			if (listScroll+visibleRows < listCount)
			{ 
				SpriteBank.drawSprite(31, listLabelX + listValueOffsetX / 2, listY + listHeight - 3, 0, 0);				
			}
		}			
	}

	/**
	 * Lays out the message at 120 px wide. The height is 16 px, the message lines, one option line
	 * and 17 px: two 10 px lines with a 12 px option font give 65.
	 */
	public static void initPopup(int centreY, int textIndex, int textFont, int optionFont, boolean yesLeft, boolean yes)
	{
		popupTextFont = textFont;
		popupOptionFont = optionFont;		
		popupSubmitted = false;
		popupYes = yes;
		popupYesLeft = yesLeft;
		
		textIdBuffer[0] = (short) textIndex;
		textLayoutFlags[0] = 0;
		byte popupTextLines = SpriteBank.layoutText(textIdBuffer, textLayoutFlags, 120, textFont, -1);
		popupHeight = 16 + SpriteBank.metrics[textFont]*popupTextLines + SpriteBank.metrics[optionFont] + 17;
		// Callers pass the midpoint of the area below the header row.
		popupTop = centreY - popupHeight/2;
		// The options sit 8 px above the bottom of the band.
		popupTextY = popupTop + popupHeight - 8 - SpriteBank.metrics[popupOptionFont];
	}

	public static void updatePopup()
	{
		// Keys 2 and 3 flip the focused option. Keys 4 and 5 submit it, and update acts on the
		// submitted value in its next call.
		if (InputPad.isKeyPressed((byte) 2, true) || InputPad.isKeyPressed((byte) 3, true))
		{
			popupYes = !popupYes;
		}
		else if (InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true))
		{
			popupSubmitted = true;
		}
	}

	public static void drawPopup(Graphics g)
	{
		drawBand(g, popupTop, popupHeight);
		SpriteBank.drawText(g, textIdBuffer, textLayoutFlags,
				64, popupTop + 8 + (SpriteBank.fontAscents[1] >> 2),
				120, popupTextFont, -1, SpriteBank.metrics[popupTextFont], 17, false);
		// The two labels always get opposite focus. With popupYesLeft false, the arrows sit at 32
		// while popupYes is false and move to 96 once it is true.
		boolean optionFocus = popupYesLeft && popupYes || !popupYesLeft && !popupYes;
		// With popupYesLeft true, the left label is text 48 and the right one text 49; false swaps
		// them.
		SpriteBank.drawString(g, 
				popupOptionFont, 
				AppMain.texts[46 + (popupYesLeft ? 2 : 3)].toUpperCase(),
				32, popupTextY + SpriteBank.fontAscents[popupOptionFont],
				-1, 3 | (optionFocus ? 256 : 0), -1);
		optionFocus = !optionFocus;
		SpriteBank.drawString(g, 
				popupOptionFont, 
				AppMain.texts[46 + (!popupYesLeft ? 2 : 3)].toUpperCase(),
				96, popupTextY + SpriteBank.fontAscents[popupOptionFont],
				-1, 3 | (optionFocus ? 256 : 0), -1);
			
		// After the flip, optionFocus belongs to the right label, so a true value puts the
		// blinking arrows around x 96 and false around x 32.
		if(AppMain.frameCounter % 6 >= 2)
		{
			SpriteBank.drawSprite(14,
					32 + (optionFocus ? 64 : 0) - 16,
					popupTextY + SpriteBank.fontAscents[popupOptionFont],
					0, 0);
			
			SpriteBank.drawSprite(15,
					32 + (optionFocus ? 64 : 0) + 16,
					popupTextY + SpriteBank.fontAscents[popupOptionFont],
					0, 0);
		}
	}

	/**
	 * A rect with a black triangle rising 8 px over its top edge and another dropping 4 px under
	 * its bottom edge.
	 */
	public static void drawBand(Graphics g, int top, int height)
	{
		//top border
		SpriteBank.fillTriangle(g, 0, top, 128, top-8, 128, top, 0);
		g.fillRect(0, top, 128, height);
		//bottom border
		SpriteBank.fillTriangle(g, 0, top+height, 128, top+height+4, 128, top+height, 0);
	}
	
	public static void fillUnlockList()
	{
		// Ten rows: five always filled in, four whose values appear one per star earned, and a
		// last one that needs five stars. Rows not yet earned show text 110. With starCount 3,
		// rows 6 to 8 show values.
		for (int i = 0; i < 5; i++)
		{
			addListRow(AppMain.texts[unlockTextIds[i][0]], AppMain.texts[unlockTextIds[i][1]]);
		}
		for (int i = 0; i < 4; i++)
		{
			if (RoadScene.starCount > i)
			{
				addListRow(AppMain.texts[unlockTextIds[5 + i][0]], AppMain.texts[unlockTextIds[5 + i][1]]);
			}
			else
			{
				addListRow(AppMain.texts[unlockTextIds[5 + i][0]], AppMain.texts[110]);
			}
		}
		if (RoadScene.starCount > 4)
		{
			addListRow(AppMain.texts[106], AppMain.texts[107]);
			return;
		}
		addListRow(AppMain.texts[106], AppMain.texts[110]);
	}
	
	private static void loadMenuSprites()
	{
		// Sprites shared by the menu screens. They are queued here, and callers then add their own
		// and call finishLoading.
		SpriteBank.loadSprites(new short[]{4, 5, 6, 8, 9, 10, 32, 41});
		SpriteBank.loadSpriteVariants(5, new byte[]{0, 1, -1});
	}
	
	private static void drawTrackMap(Graphics g)
	{
		// The map box is 128 by 65 px at mapX, filled black with a frame and the level picture
		// 37+selectedLevel.
		g.setColor(0);
		g.fillRect(mapX, trackMapY, 128, 65);
		SpriteBank.drawFrame(g, mapX, trackMapY, 128, 65);
		SpriteBank.drawSprite(37 + selectedLevel, mapX + 0, trackMapY, 0, 0);
		
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < trackMapPoints[selectedLevel][i].length-1; j++)
			{
				// The selected side pulses from white toward red. The blend amount
				// ((frameCounter+6-j)&7)*32 runs from 0 to 224 and is offset per segment, so the
				// pulse travels along the route.
				g.setColor((i == selectedSide) ? SpriteBank.blendColor(0xFFFFFF, 0xFF0000, ((AppMain.frameCounter+(6-j)) & 7) * 32) : 0xFFFFFF);
				g.drawLine(trackMapPoints[selectedLevel][i][j][0] + mapX + 0, 
					trackMapY + trackMapPoints[selectedLevel][i][j][1], 
					trackMapPoints[selectedLevel][i][j+1][0] + mapX + 0, 
					trackMapY + trackMapPoints[selectedLevel][i][j+1][1]);	
				
				g.drawLine(trackMapPoints[selectedLevel][i][j][0] + 1 + mapX + 0, 
					trackMapY + trackMapPoints[selectedLevel][i][j][1], 
					trackMapPoints[selectedLevel][i][j+1][0] + 1 + mapX + 0, 
					trackMapY + trackMapPoints[selectedLevel][i][j+1][1]);
				
				g.drawLine(trackMapPoints[selectedLevel][i][j][0] + mapX + 0, 
					trackMapY + trackMapPoints[selectedLevel][i][j][1] + 1, 
					trackMapPoints[selectedLevel][i][j+1][0] + mapX + 0, 
					trackMapY + trackMapPoints[selectedLevel][i][j+1][1] + 1);
				
				g.drawLine(trackMapPoints[selectedLevel][i][j][0] + 1 + mapX + 0, 
					trackMapY + trackMapPoints[selectedLevel][i][j][1] + 1, 
					trackMapPoints[selectedLevel][i][j+1][0] + 1 + mapX + 0, 
					trackMapY + trackMapPoints[selectedLevel][i][j+1][1] + 1);
			}
		}
		
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < trackMapPoints[selectedLevel][i].length; j++)
			{
				if (j == 0)//start medal
				{
					// The start point shows medal 43 once the best record reaches the goal, and 54
					// otherwise.
					if (RoadScene.bestRecord[selectedLevel*2 + i] >= RoadScene.goals[selectedLevel*2+i])
					{
						SpriteBank.drawSprite(43, trackMapPoints[selectedLevel][i][j][0] + mapX + 0, trackMapY + trackMapPoints[selectedLevel][i][j][1], 0, 0);
					}
					else
					{
						SpriteBank.drawSprite(54, trackMapPoints[selectedLevel][i][j][0] + mapX + 0, trackMapY + trackMapPoints[selectedLevel][i][j][1], 0, 0);
					}
				}
				else if (j != trackMapPoints[selectedLevel][i].length-1 && AppMain.state != 5)
				{
					if (RoadScene.unlocked[selectedLevel*2 + i][j-1])
					{
						SpriteBank.drawSprite(53, trackMapPoints[selectedLevel][i][j][0] + mapX + 0, trackMapY + trackMapPoints[selectedLevel][i][j][1], 0, 0);
					}
					else
					{
						SpriteBank.drawSprite(52, trackMapPoints[selectedLevel][i][j][0] + mapX + 0, trackMapY + trackMapPoints[selectedLevel][i][j][1], 0, 0);
					}
				}
			}
		}
		
		//boundary
		g.setColor(0xFFFFFF);
		g.fillRect(mapX, trackMapY, 128, 1);
		g.fillRect(mapX, trackMapY+65-1, 128, 1);
		g.setColor(0);
		g.fillRect(mapX, trackMapY + 1, 128, 1);
		g.fillRect(mapX, trackMapY+65-2, 128, 1);
	}
	
	private static void startDialog(int id)
	{
		// Clears the layout buffer, then sizes the box in full mode. Setting dialogFadeHeight to
		// the full height makes the visible box start at 0 and grow.
		for (int i = 0; i < textLayoutFlags.length; i++)
		{
			textLayoutFlags[i] = 0;
		}
		dialogOpening = true;
		dialogFull = false;
		dialogId = id;
		dialogLine = 0;
		layoutDialog(id, true);
		dialogFadeHeight = dialogHeight;
	}
	
	private static void layoutDialog(int id, boolean full)
	{
		int maxLines = -1;
		if (full)
		{
			for (int i = dialogTexts[id].length - 1; i >= 0; i--)
			{
				dialogLineCount = SpriteBank.layoutText(dialogTexts[id][i], textLayoutFlags, dialogTextWidth, 1, -1);
				if (dialogLineCount > maxLines)
				{
					maxLines = dialogLineCount;
				}
			}
			// Lines are packed metrics[1]-2 apart plus 2 px. With 3 lines at font height 12
			// that is 3*10+2 = 32. The box never drops below dialogMinHeight, and the spare space
			// becomes padding.
			dialogTextHeight = maxLines * (SpriteBank.metrics[1] - 2) + 2;
			if (dialogTextHeight < dialogMinHeight)
			{
				dialogHeight = dialogMinHeight;
				dialogPadding = (dialogMinHeight - dialogTextHeight) / 2;
			}
			else
			{
				dialogHeight = dialogTextHeight;
				dialogPadding = 0;
			}
			// Adds 8 px above and below the text. dialogTextY uses the same 8.
			dialogHeight += 16;
			// Centres the box in the space below the header row. Starting dialogSlide at 128 puts
			// the portrait off-screen so it can slide in.
			dialogTop = 4 + rowHeight + (142 - (4 + rowHeight) - dialogHeight) / 2;
			dialogCenterY = dialogTop + dialogHeight / 2;
			dialogSlide = 128;
		}
		else
		{
			dialogLineCount = SpriteBank.layoutText(dialogTexts[id][dialogLine], textLayoutFlags, dialogTextWidth, 1, -1);
		}
		// Each line is centred within the tallest line's height, so the text stays put vertically
		// as lines change.
		int textHeight = dialogLineCount * (SpriteBank.metrics[1] - 2) + 2;
		dialogTextY = dialogTop + 8 + dialogPadding + (dialogTextHeight - textHeight) / 2;
	}

	private static void drawDialog(Graphics g)
	{
		g.setColor(0);
		int nextTextY;
		if (dialogOpening)
		{
			// Opening: the black band grows from the centre as dialogFadeHeight shrinks by 7/8 per
			// tick, for example 64, 56, 49, 42, and eventually reaches 0.
			int t = dialogHeight - dialogFadeHeight;
			g.fillRect(0, dialogCenterY-t/2, 128, t);
			for (int i = 0; i < AppMain.frameTicks; i++)
			{
				dialogFadeHeight = dialogFadeHeight * 7/8;
			}
			if (dialogFadeHeight <= 0)
			{
				dialogOpening = false;
			}
			nextTextY = dialogCenterY + t/2;
		}
		else if (dialogFull)
		{	
			int t = dialogHeight;
			g.fillRect(0, dialogCenterY-t/2, 128, t);
			// Closing: the slide doubles from 0 or 1 up to 128, and once it reaches 64 the box
			// shrinks by 7/8 per tick until update sees a height of 0.
			if (dialogSlide >= 64)
			{
				for (int i = 0; i < AppMain.frameTicks; i++)
				{
					dialogHeight = dialogHeight * 7/8;
				}
			}
			nextTextY = dialogCenterY + t/2;
			if (dialogSlide == 0)
			{
				dialogSlide = 1;
			}
			else
			{
				dialogSlide = Math.min(128, dialogSlide*2);
			}
		}
		else
		{
			g.fillRect(0, dialogTop, 128, dialogHeight);
			nextTextY = dialogCenterY + dialogHeight/2;
			// While shown, the slide halves each frame, from 128 through 64 and so on to 0,
			// bringing the portrait and text into place.
			dialogSlide /= 2;
			if (dialogSlide < 0)
			{
				dialogSlide = 0;
			}
		}
		// The portrait sits at the box's bottom edge, 128 px plus the slide across, with the
		// speaker's name drawn beside it.
		int character = 46 + dialogIcons[dialogId][dialogLine];
		SpriteBank.drawSprite(character, 128 + dialogSlide, nextTextY, 0, 0);
		String text = AppMain.texts[231 + dialogIcons[dialogId][dialogLine]];
		//the player's own character shows the chosen name
		if (character == 46 && playerIndex == 1 || character == 47 && playerIndex == 0)
		{
			text = playerName;
		}
		SpriteBank.drawString(g, 1, 
				text, 
				128 + dialogSlide - 1, nextTextY - 1, -1, 584, -1);
	
		// The speech text is hidden while the box is still growing.
		if (!dialogOpening)
		{
			SpriteBank.drawText(g, dialogTexts[dialogId][dialogLine], 
				textLayoutFlags, 
				4 - dialogSlide, dialogTextY, 
				dialogTextWidth, 1, -1, SpriteBank.metrics[1]-2, 20, false);
		}
	}

	private static void setStatusText(String status)
	{
		// The text width is measured once here, so drawStatusBar can choose between centring and
		// scrolling without measuring again.
		scrollOffset = 0;
		statusText = status;
		statusTextWidth = SpriteBank.stringWidth(1, statusText, -1);
	}
	
	private static void drawStatusBar(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 142-bottomBarHeight, 128, bottomBarHeight);	
		// Text under 88 px is centred. Longer text scrolls left 2 px per tick from x 20 and wraps
		// by its own width.
		if (statusTextWidth < 88)
		{
			SpriteBank.drawString(g, 1, statusText, 64, 142 - (bottomBarHeight >> 1), -1, 3, -1);
		}
		else
		{
			SpriteBank.drawString(g, 1, statusText, 20 - scrollOffset, 142 - (bottomBarHeight >> 1), -1, 6, -1);
			scrollOffset += AppMain.frameTicks * 2;
			while (scrollOffset >= statusTextWidth)
			{
				scrollOffset -= statusTextWidth;
			}
		}
		
		// 20 px black blocks at both ends hide the scrolling text as it enters and leaves, leaving
		// the 88 px window between x 20 and x 108.
		g.fillRect(0, 142-bottomBarHeight, 20, bottomBarHeight);
		g.fillRect(108, 142-bottomBarHeight, 20, bottomBarHeight);
	}

	private static int totalBestRecords()
	{	
		// Sums the best records of the ten stages, two sides for each of five levels.
		int x = 0; 
		for (int i = 0; i < 10; i++)
		{
			x += RoadScene.bestRecord[i];
		}
		return x;
	}

	private static int totalUnlocked()
	{	
		int x = 0; 
		// Counts unlocked flags over all ten stages, using the bestScores row length as the bound
		// for each stage.
		for (int i = 0; i < 10; i++)
		{
			for (int j = 0; j < RoadScene.bestScores[i].length; j++)
			{
				if(RoadScene.unlocked[i][j])
				{
					x++;
				}
			}
		}
		return x;
	}
	
	public static int countUnlocked(int s, int v)
	{
		int e = 0;
		// Stage index s*2+v, for example level 1, side 1 is stage 3.
		for (int j = 0; j < RoadScene.bestScores[s*2+v].length; j++)
		{
			if(RoadScene.unlocked[s*2+v][j])
			{
				e++;
			}
		}
		return e;
	}
	
	private static int countLocked()
	{	
		int x = 0; 
		// Counts locked flags on both sides of the selected level.
		for (int i = 0; i < 2; i++)
		{
			for (int j = 0; j < RoadScene.unlocked[selectedLevel*2+i].length; j++)
			{
				if(!RoadScene.unlocked[selectedLevel*2+i][j])
				{
					x++;
				}
			}
		}
		return x;
	}
	
	private static void drawTrackInfo(Graphics g, int left, int top)
	{				
		// The box is 112 px wide at x 8+left. The header shows text 85 and the unlocked count out
		// of the stage count, and the body shows text 86, then text 88 with the goal and text 89
		// with the best record.
		int levelStageCount = RoadScene.stageData[selectedLevel*2+selectedSide].length;
		g.setColor(0);
		g.fillRect(8 + left, top, 112, totalHeight);
		
		//header
		SpriteBank.drawString(g, 1, AppMain.texts[85], 11 + left, top + (headerHeight >> 1), -1, 6, -1);
		SpriteBank.drawString(g, 1, countUnlocked(selectedLevel, selectedSide) + 
				"/" + levelStageCount,
				8 + left + 112 - 14 - 3,
				top + (headerHeight >> 1), 
				-1,
				10, -1);

		//body
		int row = infoTextTop + (SpriteBank.fontAscents[1] >> 2);

		SpriteBank.drawString(g, 1, AppMain.texts[86], 11 + left, top + row, -1, 20, -1);
		row += SpriteBank.metrics[1];
		SpriteBank.drawString(g, 1, AppMain.texts[88], 11 + left, top + row, -1, 20, -1);
		SpriteBank.drawString(g, 1, String.valueOf(RoadScene.goals[selectedLevel*2+selectedSide]),
				8 + left + 112 - 14 - 3,
				top + row, -1, 24, -1);

		row += SpriteBank.metrics[1];
		SpriteBank.drawString(g, 1, AppMain.texts[89], 11 + left, top + row, -1, 20, -1);
		SpriteBank.drawString(g, 1, String.valueOf(RoadScene.bestRecord[selectedLevel*2+selectedSide]),
				8 + left + 112 - 14 - 3,
				top + row, -1, 24, -1);
		
		//check marks
		if (countUnlocked(selectedLevel, selectedSide) == levelStageCount)
		{
			SpriteBank.drawSprite(57,
					113 + left,
					top + (headerHeight >> 1),
					0, 
					0);
		}
		if (RoadScene.bestRecord[selectedLevel*2+selectedSide] >= RoadScene.goals[selectedLevel*2+selectedSide])
		{
			SpriteBank.drawSprite(57,
					113 + left,
					top + headerHeight + (footerHeight >> 1),
					0, 
					0);
		}
		// A grey frame with a line under the header and one down the 14 px right column.
		g.setColor(0x808080);
		g.drawRect(8 + left, top, 111, totalHeight-1);
		g.fillRect(8 + left, top + headerHeight, 112, 1);		
		g.fillRect(8 + left + 112 - 14, top, 1, totalHeight);
	}

	/**
	 * The cheat opens all five levels and all five stars, allows nine outfits, and clears
	 * introSeen.
	 */
	private static void activateCheat()
	{
		RoadScene.levelPick = 4;
		// With introSeen false, the next pick of the state-4 entry in state 3 routes through state
		// 12 again and sets bonusUnlocked.
		introSeen = false;
		RoadScene.starCount = 5;
		outfitCount = 9;
		cheatActivated = true;
	}
}
