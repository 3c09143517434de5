/*
 * Runs a pseudo-3D riding scene. It streams the track into a ten-sample ring ahead of the rider,
 * moves the rider through a numeric playerState machine with jumps, spins, flips, grabs, rails and
 * balancing, and scores tricks in combos. It also runs timed events and paints the road and every
 * overlay screen. The host calls onEnterState after a state change, updateState and paintState
 * each frame, and onKey on key events, all sharing the static fields below. Each tick updateGame
 * moves distance, updateRoadSamples extends the ring and interpolates the road at the rider,
 * advanceObjects tests what was crossed, and drawBackground paints the ring from far to near.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoadScene
{
    /**
     * Resource holding every stage's track; loadStage reads an offset table at its start, then the
     * block for the requested stage.
     */
    public static String resourcePath = "/tracks.bin";
    /**
     * Selects the track block, the sky pair through skyPalette, and the rows of stageData, goals,
     * bestRecord, bestScores and unlocked; stageIndex / 2 and stageIndex % 2 pick the
     * challengeBest cell.
     */
    public static int stageIndex;
    /**
     * Horizontal scroll of the backdrop strip. It restarts at 1073741823, drops each tick by the
     * current segment's slope scaled by speed, and drawBackground reduces it with / 24 % 128, so
     * only its change shows.
     */
    public static int cameraOffset;
    /**
     * Top and bottom RGB of each sky pair; drawBackground paints six bands stepping from the top
     * colour toward the bottom one in sixths of the difference.
     */
    public static int[][] skyTopColors = {{40, 100, 200}, {70, 130, 210}, {90, 110, 170}, {60, 40, 120}, {10, 10, 50}};
    public static int[][] skyBottomColors = {{170, 210, 250}, {200, 225, 250}, {230, 200, 180}, {240, 150, 90}, {60, 70, 130}};
    /**
     * Maps stageIndex 0..9 to a sky pair, two stages per pair: stages 4 and 5 both use pair 2.
     */
    public static final byte[] skyPalette = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
    /**
     * Image index behind sprite 32, read from spriteInfo when the class loads; state 116 queues it
     * and state 100 reads its size.
     */
    public static final int logoImage;
    /**
     * Per-segment track data indexed by segment; loadStage replaces these with arrays of
     * segmentCount entries. segmentStart is read only by resetRun to find the segment that holds a
     * start position.
     */
    public static int[] segmentStart;
    /**
     * Length of each segment in road units; summed into trackLength, and the generator moves on to
     * the next segment once segOffset reaches it.
     */
    public static int[] segmentLength;
    /**
     * segmentSpeedMax and segmentSpeedMin clamp heightVelocity after segmentAccel is added at each
     * of the eight sub-steps per sample, shaping how road height bends inside the segment.
     */
    public static int[] segmentSpeedMax;
    public static int[] segmentSpeedMin;
    public static int[] segmentAccel;
    /**
     * Signed curve value: the generator adds it to curveVelocity each sub-step, updateGame drifts
     * the rider by slopeSteps of its magnitude, and it scrolls cameraOffset.
     */
    public static int[] segmentSlope;
    /**
     * Two shorts per segment, entry 0 for the side drawn at negative x and entry 1 for the other;
     * the high byte picks the spriteTypeA rule and the low byte the spriteTypeB rule in
     * updateRoadSamples.
     */
    public static short[][] segmentFlags;
    public static int segmentCount;
    /**
     * Sum of all segment lengths; positions from objectTable, rails and stageData are compared
     * after wrapping into [0, trackLength), while distance itself keeps growing.
     */
    public static int trackLength;
    /**
     * Sideways drift per tick at the top forward speed of 833, indexed by absolute segment slope:
     * slope -3 pushes the rider 8 units toward positive x per full-speed tick. Slope magnitudes
     * must stay within 0..5.
     */
    public static final int[] slopeSteps;
    /**
     * The sample ring: ten slots, one per 8192 road units, written by updateRoadSamples with
     * sampleHead as the farthest. sampleHeight is the accumulated road height at each slot.
     */
    public static int[] sampleHeight;
    /**
     * Absolute position of each slot; consecutive slots differ by exactly 8192, which every >> 13
     * interpolation in this class relies on.
     */
    public static int[] samplePos;
    public static int[] sampleSegment;
    /**
     * Accumulated curve offset (curveAccum) at each slot; sampleSlopeDelta holds the change from a
     * slot to the next one and is stored on the earlier slot.
     */
    public static int[] sampleY;
    public static int[] sampleSlopeDelta;
    /**
     * sampleY minus the running offsetX, rewritten by drawSegment each frame; scenery, objects and
     * rails are placed from it.
     */
    public static int[] sampleScreenX;
    /**
     * Scenery ids per slot and side, indexing spritePolygons and lineDefs; 255 means nothing is
     * drawn there.
     */
    public static int[][] spriteTypeA;
    public static int[][] spriteTypeB;
    /**
     * Rail x and height at each slot; 321 in sampleRoadX is the marker for no rail and is tested
     * that way everywhere.
     */
    public static int[] sampleRoadX;
    public static int[] sampleRoadY;
    /**
     * Event-zone marks per slot: bit 1 on the zone's first sample, bit 2 on the sample one zone
     * length later, bit 4 inside the zone; sampleObjectIndex holds the event index for bits 1 and
     * 4, otherwise -1.
     */
    public static byte[] sampleFlags;
    public static byte[] sampleObjectIndex;
    /**
     * Ring index of the farthest generated sample; the next one goes to the following slot,
     * wrapping after 9.
     */
    public static int sampleHead;
    /**
     * Generator cursor: segment index and offset within it of the sample being produced.
     */
    public static int segIndex;
    public static int segOffset;
    /**
     * Generator integrators: heightVelocity feeds heightAccum for road height, curveVelocity feeds
     * curveAccum for the curve. They carry across segment boundaries, which keeps the road
     * continuous.
     */
    public static int heightVelocity;
    public static int heightAccum;
    public static int curveAccum;
    public static int curveVelocity;
    /**
     * Next row in rails and how far the generator has run along it, in road units.
     */
    public static int railIndex;
    public static int railOffset;
    /**
     * Lateral correction subtracted from sampleY; set from slopeFar for the head and reduced by
     * slopeFar for each drawn segment.
     */
    public static int offsetX;
    /**
     * Set to 71 - roadHeight each tick, so at the rider's depth and zero pitch a point at road
     * height projects onto screen row 71.
     */
    public static int horizonY;
    /**
     * Camera pitch in 8.8 fixed point; pitch moves 256 per tick toward targetPitch, which follows
     * the height change ahead.
     */
    public static int targetPitch;
    public static int pitch;
    /**
     * Output of projectPoint; callers copy it out before the next projection overwrites it.
     */
    public static int projectedX;
    public static int projectedY;
    /**
     * Depth limit for drawSegment: a segment whose near end is not beyond it is cut there and
     * projected at nearClip + 1.
     */
    public static int nearClip;
    /**
     * Rider position along the track in road units, never wrapped; runs start at trackLength plus
     * an offset, which keeps the seed sample at trackLength - 8192 non-negative. targetDistance
     * holds the previous tick's value, so the span crossed this tick is targetDistance..distance.
     */
    public static int distance;
    public static int targetDistance;
    /**
     * Segment under the rider (sampleSegment of nearIndex); reaching segmentCount - 1 starts the
     * run-out.
     */
    public static int playerSegment;
    /**
     * Ring slots just behind (nearIndex) and just ahead (farIndex) of distance; every
     * rider-position value is interpolated between them.
     */
    public static int nearIndex;
    public static int farIndex;
    /**
     * Curve offset of the road at the rider; cameraX and the trail projection add it to playerX.
     */
    public static int roadOffsetX;
    public static int cameraX;
    public static int slopeFar;
    /**
     * Road height at the rider. Larger values are lower: jumps start with negative verticalSpeed
     * and landing happens once playerY reaches roadHeight.
     */
    public static int roadHeight;
    /**
     * Height change across the current sample interval; updateGame derives targetPitch from it.
     */
    public static int heightDelta;
    /**
     * Base colours for scenery, objects and rails; gradientTable holds 14 shades of each, the
     * shade picked by distance ahead.
     */
    public static final int[] baseColors;
    public static final int[][] gradientTable;
    /**
     * Ground colour; gradientColors holds 24 shades of it for the road bands.
     */
    public static final int[] groundColors;
    public static final int[][] gradientColors;
    /**
     * Object models by objectTable type: vertices {x, y, z}, z 0 at the object's sample and
     * negative toward the rider; null types are drawn by drawSegment as sprites or not at all.
     */
    public static final int[][][] polygonDefs;
    /**
     * Triangle lists per type as {vertex, vertex, vertex, gradientTable row}; each listed type has
     * one group, so drawPolySprite draws group 0.
     */
    public static final int[][][][] polygonGroups;
    /**
     * Roadside scenery vertices {x, y, z}; x is written for the negative side and mirrored for the
     * other, z runs along the road and is scaled by 8 in the static block.
     */
    public static final int[][][] spritePolygons;
    /**
     * Draw commands per scenery id: {0, a, b, row} a line, {1, a, b, row} a filled box spanning
     * two points, {2, a, b, c, row} a triangle. a, b, c index scratchPoints, where 0 and 1 are the
     * road edge at the far and near sample and 2 onward the projected vertices.
     */
    public static final int[][][] lineDefs;
    /**
     * Projected points shared by drawSpriteLayer and drawPolySprite; 20 slots cover the largest
     * model.
     */
    public static final int[][] scratchPoints;
    /**
     * Rider state: 0 on the ground, 1 in the air, 2 spinning, 3 flipping, 4 grab, 5 crashing, 6
     * recovering, 7 on a rail, 8 rail trick, 10 balancing with the wheel meter, 11 crouched to
     * charge a jump.
     */
    public static int playerState;
    /**
     * Sprite set per character (GameScreens.playerIndex) and the first frame id of that set;
     * animFrame's low byte is added to the frame base.
     */
    public static final short[] playerImages;
    public static final short[] playerFrameBase;
    /**
     * Current animation frame; bit 0x100 asks for a mirrored frame.
     */
    public static int animFrame;
    public static int flipFlag;
    /**
     * Crouch charge, +75 per update in state 11 up to 2133; a ramp subtracts it from the launch
     * speed and then clears it.
     */
    public static int liftHeight;
    /**
     * verticalSpeed and lateralSpeed are 8.8 fixed point per tick; lateralSpeed is kept within
     * ±2560, which is 10 road units per tick.
     */
    public static int verticalSpeed;
    public static int lateralSpeed;
    /**
     * Rider x across the road, whose edges are ±320, and its value before this tick; together they
     * give the swept range for rail and object tests.
     */
    public static int playerX;
    public static int prevPlayerX;
    /**
     * Road units gained per tick, 0..833.
     */
    public static int forwardSpeed;
    /**
     * Rider height, in the same sense as roadHeight; prevPlayerY is last tick's value for the
     * swept tests.
     */
    public static int playerY;
    public static int prevPlayerY;
    public static boolean airborne;
    /**
     * Vertical camera shift, three quarters of the rider's height off the road.
     */
    public static int cameraYOffset;
    /**
     * Ticks left to hold the landing pose, frame 16.
     */
    public static int bounceTimer;
    /**
     * Direction of the current spin and flip; they choose message ids 5.. or 10.. for spins and
     * 15.. or 18.. for flips.
     */
    public static boolean frontsideSpin;
    public static boolean frontFlip;
    /**
     * Completed rotations in the current spin and flip; actionCount counts spins overall, and its
     * parity picks which mirrored spin row starts and whether the sprite is mirrored.
     */
    public static int spinCount;
    public static int actionCount;
    public static int flipCount;
    /**
     * Screen position of the rider, projected each update.
     */
    public static int playerScreenX;
    public static int playerScreenY;
    /**
     * Animation rows: element 0 is ticks per step, the rest are frame ids; advanceState walks a
     * row and sets stateDone when it completes.
     */
    public static final int[][] stateParams;
    /**
     * Row being played, ticks into it, current step, and whether the row has completed since
     * setState.
     */
    public static int stateId;
    public static int stateTime;
    public static int stateStep;
    public static boolean stateDone;
    /**
     * Sprite size index by distance ahead, 56 entries of 1024 units each, built once by
     * buildDistanceScale.
     */
    public static int[] distanceScale;
    /**
     * Per-mille widths, relative to the width at depth 4096, at which the size index steps up.
     */
    public static final int[] scaleThresholds;
    /**
     * Rails of the stage, each {start, length, x at start, x at end, y at start, y at end}, in
     * track order.
     */
    public static int[][] rails;
    /**
     * Rail position interpolated at the rider, with 321 in targetX when there is none; prevTargetY
     * is last tick's rail height for the crossing test.
     */
    public static int targetX;
    public static int targetY;
    public static int prevTargetY;
    /**
     * canGrind allows catching a rail; hitCooldown counts ticks after falling off a rail before
     * grinding is allowed again; canTrick allows starting spins, flips and grabs in the air.
     */
    public static boolean canGrind;
    public static int hitCooldown;
    public static boolean canTrick;
    /**
     * Set each update while the rider is in an event zone in mode 0; drawHud shows the hint then.
     */
    public static boolean showHint;
    /**
     * Collision half-width and height by objectTable type.
     */
    public static final int[] hitHalfWidths;
    public static final int[] hitHeights;
    /**
     * Stage objects, six ints each: [0] type, [2] track position, [3] x as a percent across the
     * road, [4] event index it belongs to, [5] height offset. Rows are consumed in order, each
     * when a new sample lands exactly on its position.
     */
    public static int[][] objectTable;
    /**
     * Next objectTable row awaiting spawn; wraps to 0 after the last.
     */
    public static int nextObjectRow;
    /**
     * Ring of 20 spawned objects. objectSlotBase is the newest; spawning decrements it, so walking
     * upward from it goes from the farthest object toward the nearest. Dist is absolute, the
     * offsets are in road units, type holds the event index, done marks collected or passed.
     */
    public static int[] objectSlotRow;
    public static int[] objectSlotDist;
    public static int[] objectSlotOffsetX;
    public static int[] objectSlotOffsetY;
    public static byte[] objectSlotType;
    public static boolean[] objectSlotDone;
    public static int objectSlotBase;
    /**
     * Cursor into the slot ring shared by advanceObjects and drawSegment; each resets it to
     * objectSlotBase before walking.
     */
    public static int objectCursor;
    /**
     * Trick id indexing trickPoints and the text ids starting at 58; -1 when none is pending.
     */
    public static int currentTrick;
    /**
     * Points by trick id: 0..4 grabs, 5..9 and 10..14 one to five spins each way, 15..17 and
     * 18..20 flips each way, 21 and 22 per-tick balance and rail points, 23 the rail trick.
     */
    public static final int[] trickPoints;
    /**
     * Height of the digit sprites; drawScore moves the banking split across them.
     */
    public static final int digitHeight;
    /**
     * Two trick-name lines, newest in slot 1.
     */
    public static String[] messages;
    /**
     * pendingPoints is the unbanked combo total, displayedPoints what drawScore shows, multiplier
     * in tenths (10 is 1.0, capped at 30), comboLength the tricks in the combo.
     */
    public static int pendingPoints;
    public static int displayedPoints;
    public static int multiplier;
    public static int comboLength;
    /**
     * showScore shows the combo display; comboEnded marks a banked or lost combo and
     * comboTimestamp when, so the display hides 1750 ms later.
     */
    public static boolean showScore;
    public static boolean comboEnded;
    public static long comboTimestamp;
    /**
     * Score of the current run or event; stageScore sums over the whole stage.
     */
    public static int score;
    /**
     * Ticks since a clean landing; the combo banks at 30. -1 means not counting.
     */
    public static int bankTimer;
    /**
     * Updates after a hard landing before state 10 may be entered again.
     */
    public static int cooldown;
    /**
     * Placeholder pushed into inputHistory to break a key sequence.
     */
    public static int blankInput;
    /**
     * Last five gesture keys, newest first.
     */
    public static int[] inputHistory;
    public static long lastInputTime;
    /**
     * Key sequences, newest first, matched as a prefix of inputHistory: row m of 0..3 is key m
     * then key 4, row 4 is key 4 after a break, row 23 is key 1 then key 0. Empty rows would match
     * anything but are never queried.
     */
    public static final int[][] gestureTable;
    /**
     * Events per stage from loadStageData: [0] kind, [1] reward kind, [2] seconds, [3] track
     * position, [4] and [5] goals.
     */
    public static int[][][] stageData;
    /**
     * bestScores and unlocked per stage and event; bestRecord and goals per stage.
     */
    public static int[][] bestScores;
    public static int[] bestRecord;
    public static int[] goals;
    public static boolean[][] unlocked;
    /**
     * previewEvent is the event on the preview panel, currentEvent the running one; -1 for none.
     */
    public static int previewEvent;
    public static int currentEvent;
    /**
     * Row of the running event and its kind.
     */
    public static int[] eventData;
    public static int eventKind;
    /**
     * Ticks left in the event.
     */
    public static int eventTimer;
    /**
     * Event counters: eventProgress banked trick points, collectedCount pickups, hitCount targets,
     * flagCount flags.
     */
    public static int eventProgress;
    public static int collectedCount;
    public static int hitCount;
    /**
     * Targets copied from the event row by startEvent.
     */
    public static int eventGoal;
    public static int eventGoal2;
    public static int eventLimit;
    public static int flagCount;
    /**
     * Trick bitmask and text id for kind-1 events; eventSaved is progress including the unbanked
     * combo.
     */
    public static int eventMask;
    public static int eventLabel;
    public static int eventSaved;
    /**
     * Best challenge scores, indexed by stageIndex / 2 and stageIndex % 2.
     */
    public static int[][] challengeBest;
    /**
     * Offset from text 338 for the failure panel.
     */
    public static int failReason;
    /**
     * Trick-id bitmasks for kind-1 events: 0x1F covers ids 0..4, 0x7FE0 ids 5..14, 0x1F8000 ids
     * 15..20, 0xE00000 ids 21..23.
     */
    public static final int[] trickGroupMasks;
    public static final int[] trickGroupLabels;
    public static final int hintHeight;
    /**
     * 0 for stage play with events and the goal meter; otherwise a score run that ends on the
     * challenge result screen.
     */
    public static int mode;
    /**
     * Panel layouts built from font metrics and centred on the 142-pixel-high screen.
     */
    public static final int layoutGapA;
    public static final int layoutBody;
    public static final int layoutMid;
    public static final int layoutGapC;
    public static final int layoutBottom;
    public static final int hudTop;
    public static final int layoutBarH;
    public static final int layoutGapD;
    public static final int layoutTotal;
    public static final int layoutBarY;
    public static final int layoutGapB;
    public static final int layoutSum;
    public static final int layoutCenterH;
    public static final int layoutCenterY;
    public static int lastEventScore;
    /**
     * Upgrade levels: [0] shortens spin steps, [1] flip steps, [2] sets rail balance recovery, [3]
     * wheel balance recovery.
     */
    public static int[] starLevels;
    /**
     * Text ids for pause-menu rows; sound and vibration carry one id per option value.
     */
    public static final short[] labelResume;
    public static final short[] labelSound;
    public static final short[] labelVibration;
    public static final short[] labelQuit;
    public static final short[] labelAbandon;
    public static final short[] labelProgress;
    /**
     * Row of each pause-menu item, -1 when the item is not in the menu.
     */
    public static int resumeItem;
    public static int soundItem;
    public static int vibrationItem;
    public static int quitItem;
    public static int abandonItem;
    public static int progressItem;
    public static int resultHeight;
    public static int resultY;
    public static short[][] menuGrid;
    /**
     * Balance: steerAngle runs 0..4096 with 2048 centred, and leaving that range ends the balance;
     * steerVelocity is its signed drift per tick.
     */
    public static int steerAngle;
    public static int steerVelocity;
    /**
     * Counter-push per tick, by upgrade level.
     */
    public static final int[] recoveryRates;
    public static final int wheelSize;
    public static final int wheelWidth;
    public static final int needleSize;
    public static final int needleHeight;
    public static final int hudRowY;
    /**
     * HUD slide-in offsets, halved every draw.
     */
    public static int hudSlideTop;
    public static int hudSlideRow;
    public static int hudSlideBar;
    public static final int halfGapSmall;
    public static int rewardLines;
    public static int rewardHeight;
    public static int rewardY;
    /**
     * Stars earned, 0..5; grab m of 0..3 needs more than m stars, the rail trick more than 4.
     */
    public static int starCount;
    /**
     * Level reached through goals; stops at 4.
     */
    public static int levelPick;
    /**
     * One text id and its line breaks, shared by the panel screens.
     */
    public static final short[] panelText;
    public static final byte[] panelTextLines;
    /**
     * Yes/no choice on the preview and retry panels.
     */
    public static boolean yesChosen;
    public static final int resultPanelHeight;
    public static final int resultPanelY;
    public static int bestScoreShown;
    public static int tipLines;
    public static int tipY;
    /**
     * stageScore sums across events; savedStageScore snapshots it when an event preview opens, and
     * startEvent restores it.
     */
    public static int stageScore;
    public static int savedStageScore;
    public static final int meterInset;
    public static final int rowA;
    public static final int rowB;
    public static final int rowTotal;
    public static final int rowOffset;
    public static final int panelTotal;
    public static final int panelY;
    /**
     * Six trail points {x, y, z} behind the rider, in pairs at depth 0, -400 and -900; dirPoints
     * holds their projections and dirPolys two quads of two triangles.
     */
    public static int[][] dirOffsets;
    public static int[][] dirPoints;
    /**
     * Trail quads drawn, ramping up to 2.
     */
    public static int visibleDirs;
    public static final int[][][] dirPolys;
    /**
     * Mission parsing tables: type letters, parameter counts per type, and reward letters.
     */
    public static final char[] missionTypeChars;
    public static final int[] missionParamCounts;
    public static final char[] missionTrickChars;

    static {
        logoImage = SpriteBank.spriteInfo[32][0];
        // Placeholder arrays; loadStage replaces them with arrays sized to the stage.
        segmentStart = new int[100];
        segmentLength = new int[100];
        segmentSpeedMax = new int[100];
        segmentSpeedMin = new int[100];
        segmentAccel = new int[100];
        segmentSlope = new int[100];
        segmentFlags = new short[100][2];
        slopeSteps = new int[]{0, 3, 6, 8, 10, 12};
        sampleHeight = new int[10];
        samplePos = new int[10];
        sampleSegment = new int[10];
        sampleY = new int[10];
        sampleSlopeDelta = new int[10];
        sampleScreenX = new int[10];
        spriteTypeA = new int[10][2];
        spriteTypeB = new int[10][2];
        sampleRoadX = new int[10];
        sampleRoadY = new int[10];
        sampleFlags = new byte[10];
        sampleObjectIndex = new byte[10];
        baseColors = new int[]{0xF0F8FF, 0x7090B0, 0xD02020, 0x2050D0, 0x206030, 0x404040, 0x805030, 0x5070A0, 0xF0C000, 0xF07000, 0x808080};
        gradientTable = new int[baseColors.length][14];
        groundColors = new int[]{10526880};
        gradientColors = new int[groundColors.length][24];
        // Shade j of colour i passes 128 * j / 14 as blend weight, so the weight runs 0, 9, 18 ...
        // 118 over the 14 entries; the ground shades use 219 * j / 24 the same way.
        for (int i = 0; i < gradientTable.length; i++) {
            for (int j = 0; j < 14; j++) {
                gradientTable[i][j] = SpriteBank.blendColor(baseColors[i], 16777215, 128 * j / 14);
            }
        }
        for (int i = 0; i < gradientColors.length; i++) {
            for (int j = 0; j < 24; j++) {
                gradientColors[i][j] = SpriteBank.blendColor(groundColors[i], 16777215, 219 * j / 24);
            }
        }
        polygonDefs = new int[][][]{
            null,
            {{-40, 0, -1536}, {40, 0, -1536}, {-40, -24, 0}, {40, -24, 0}, {-40, 0, 0}, {40, 0, 0}},
            {{-64, 0, -1536}, {64, 0, -1536}, {-64, -24, 0}, {64, -24, 0}, {-64, 0, 0}, {64, 0, 0}},
            {{-96, 0, -1536}, {96, 0, -1536}, {-96, -24, 0}, {96, -24, 0}, {-96, 0, 0}, {96, 0, 0}},
            {{-48, 0, -2048}, {48, 0, -2048}, {-48, -40, 0}, {48, -40, 0}, {-48, 0, 0}, {48, 0, 0}},
            {{-72, 0, -2048}, {72, 0, -2048}, {-72, -40, 0}, {72, -40, 0}, {-72, 0, 0}, {72, 0, 0}},
            {{-104, 0, -2048}, {104, 0, -2048}, {-104, -40, 0}, {104, -40, 0}, {-104, 0, 0}, {104, 0, 0}},
            {{-68, 0, 0}, {-60, 0, 0}, {-68, -80, 0}, {-60, -80, 0}, {60, 0, 0}, {68, 0, 0}, {60, -80, 0}, {68, -80, 0}, {-60, -70, 0}, {60, -70, 0}},
            null,
            null,
            {{-128, 0, 0}, {-118, 0, 0}, {-128, -110, 0}, {-118, -110, 0}, {118, 0, 0}, {128, 0, 0}, {118, -110, 0}, {128, -110, 0}, {-118, -90, 0}, {118, -90, 0}}};
        polygonGroups = new int[][][][]{
            null,
            {{{0, 2, 4, 1}, {1, 3, 5, 1}, {0, 1, 3, 0}, {0, 3, 2, 0}}},
            {{{0, 2, 4, 1}, {1, 3, 5, 1}, {0, 1, 3, 0}, {0, 3, 2, 0}}},
            {{{0, 2, 4, 1}, {1, 3, 5, 1}, {0, 1, 3, 0}, {0, 3, 2, 0}}},
            {{{0, 2, 4, 1}, {1, 3, 5, 1}, {0, 1, 3, 0}, {0, 3, 2, 0}}},
            {{{0, 2, 4, 1}, {1, 3, 5, 1}, {0, 1, 3, 0}, {0, 3, 2, 0}}},
            {{{0, 2, 4, 1}, {1, 3, 5, 1}, {0, 1, 3, 0}, {0, 3, 2, 0}}},
            {{{0, 1, 3, 3}, {0, 3, 2, 3}, {4, 5, 7, 3}, {4, 7, 6, 3}, {3, 6, 9, 2}, {3, 9, 8, 2}}},
            null,
            null,
            {{{0, 1, 3, 2}, {0, 3, 2, 2}, {4, 5, 7, 2}, {4, 7, 6, 2}, {3, 6, 9, 8}, {3, 9, 8, 8}}}};
        spritePolygons = new int[][][]{
            null,
            null,
            {{-24, 0, 0}, {-24, -30, 0}, {-24, -30, 1024}, {-24, -15, 0}, {-24, -15, 1024}},
            {{-24, 0, 0}, {-24, -30, 0}, {-24, -30, 1024}, {-24, -15, 0}, {-24, -15, 1024}},
            {{-24, 0, 0}, {-24, -30, 0}, {-24, -30, 1024}, {-24, -15, 0}, {-24, -15, 1024}, {-24, 0, 1024}},
            null,
            {{-20, 0, 0}, {-20, -36, 0}, {-20, 0, 1024}, {-20, -36, 1024}},
            {{-20, 0, 0}, {-20, -36, 0}, {-20, 0, 1024}, {-20, -36, 1024}, {-20, -44, 0}},
            {{-74, -24, 0}, {-66, 0, 0}, {-100, -24, 0}, {-40, -24, 0}, {-70, -130, 0}},
            null,
            {{-44, -12, 0}, {-36, 0, 0}, {-58, -12, 0}, {-22, -12, 0}, {-40, -70, 0}},
            {{-80, 0, 0}, {-30, 0, 0}, {-62, -28, 0}, {-44, -20, 0}},
            {{-18, -60, 0}, {-12, 0, 0}, {-40, -52, 0}, {-18, -44, 0}},
            {{-16, -40, 0}, {-12, 0, 0}},
            {{-16, -40, 0}, {-12, 0, 0}},
            {{-16, -40, 0}, {-12, 0, 0}},
            {{-16, -40, 0}, {-12, 0, 0}},
            {{-70, -50, 0}, {-24, -30, 0}, {-66, 0, 0}, {-66, -30, 0}, {-28, 0, 0}, {-28, -30, 0}}};
        // Model z is authored in eighths: shifting by 3 turns 1024 into 8192, one full sample, so
        // z 1024 lands on the far sample when the models are placed with >> 13.
        for (int i = 0; i < spritePolygons.length; i++) {
            if (spritePolygons[i] != null) {
                for (int j = 0; j < spritePolygons[i].length; j++) {
                    spritePolygons[i][j][2] <<= 3;
                }
            }
        }
        lineDefs = new int[][][]{
            null,
            null,
            {{0, 2, 3, 6}, {0, 3, 4, 6}, {0, 5, 6, 6}},
            {{0, 2, 3, 6}, {0, 3, 4, 6}, {0, 5, 6, 6}},
            {{0, 2, 3, 6}, {0, 3, 4, 6}, {0, 5, 6, 6}, {0, 7, 4, 6}},
            null,
            {{2, 2, 3, 5, 9}, {2, 2, 5, 4, 9}},
            {{2, 2, 3, 5, 9}, {2, 2, 5, 4, 9}, {0, 2, 6, 5}},
            {{1, 2, 3, 6}, {2, 4, 5, 6, 4}},
            null,
            {{1, 2, 3, 6}, {2, 4, 5, 6, 4}},
            {{2, 2, 3, 4, 10}, {2, 4, 3, 5, 10}},
            {{1, 2, 3, 5}, {2, 2, 4, 5, 2}},
            {{1, 2, 3, 2}},
            {{1, 2, 3, 3}},
            {{1, 2, 3, 2}},
            {{1, 2, 3, 3}},
            {{0, 4, 5, 5}, {0, 6, 7, 5}, {1, 2, 3, 2}}};
        // Large enough for ten-vertex object models, and for two edge points plus six vertices in
        // drawSpriteLayer.
        scratchPoints = new int[20][2];
        playerImages = new short[]{23, 19};
        playerFrameBase = new short[]{265, 58};
        // Rows by stateId: 0, 1 and 6 short air poses, 2, 3, 14 and 15 spins, 4 and 5 flips, 7..11
        // grabs, 12 crash, 13 recovery, 16 balance, 17 rail trick; frames with 0x100 set are
        // mirrored.
        stateParams = new int[][]{
            {3, 7}, {3, 7}, {3, 7, 10, 11, 11, 12, 12}, {3, 7, 10, 11, 11, 12, 12}, {3, 7, 7, 17, 17, 17, 18, 18, 18, 19, 19, 19, 7}, {3, 7, 7, 19, 19, 19, 18, 18, 18, 17, 17, 17, 7},
            {3, 7}, {2, 20, 20, 20, 7, 7}, {2, 21, 21, 21, 7, 7}, {2, 22, 22, 22, 7, 7}, {2, 23, 23, 23, 7, 7}, {2, 16, 16, 16, 7, 7},
            {4, 8}, {5, 15, 15, 15, 15, 16, 16}, {3, 0x107, 0x10A, 0x10B, 0x10B, 0x10C, 0x10C}, {3, 0x107, 0x10A, 0x10B, 0x10B, 0x10C, 0x10C}, {4, 13}, {3, 14, 14, 14, 14, 9}};
        scaleThresholds = new int[]{1000, 840, 700, 580, 480, 400, 330, 270, 220, 180, 150, 120};
        hitHalfWidths = new int[]{24, 40, 64, 96, 48, 72, 104, 60, 24, 90, 118};
        hitHeights = new int[]{64, 24, 24, 24, 40, 40, 40, 80, 60, 180, 110};
        objectSlotRow = new int[20];
        objectSlotDist = new int[20];
        objectSlotOffsetX = new int[20];
        objectSlotOffsetY = new int[20];
        objectSlotType = new byte[20];
        objectSlotDone = new boolean[20];
        trickPoints = new int[]{15, 20, 25, 30, 10, 100, 250, 450, 700, 1000, 100, 250, 450, 700, 1000, 500, 1200, 2000, 500, 1200, 2000, 2, 3, 250};
        digitHeight = SpriteBank.spriteInfo[196][4];
        messages = new String[2];
        blankInput = -1;
        inputHistory = new int[5];
        gestureTable = new int[][]{{4, 0}, {4, 1}, {4, 2}, {4, 3}, {4, -1}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {0, 1}};
        bestRecord = new int[10];
        goals = new int[10];
        challengeBest = new int[5][2];
        trickGroupMasks = new int[]{0x1F, 0x7FE0, 0x1F8000, 0xE00000};
        trickGroupLabels = new int[]{11, 12, 13, 14};
        // Each layout centres a block on the 142-pixel screen, e.g. hudTop = (142 - layoutBottom)
        // / 2, so a 100-pixel block starts at row 21.
        hintHeight = SpriteBank.metrics[0];
        layoutGapA = SpriteBank.metrics[1] / 2;
        layoutBody = SpriteBank.metrics[1] * 5 + layoutGapA;
        layoutMid = SpriteBank.metrics[0] + layoutBody;
        layoutGapC = SpriteBank.metrics[1] / 2;
        layoutBottom = layoutMid + layoutGapC + SpriteBank.metrics[0] + SpriteBank.metrics[1];
        hudTop = (142 - layoutBottom) / 2;
        layoutBarH = SpriteBank.metrics[1] * 2;
        layoutGapD = SpriteBank.metrics[1] / 2;
        layoutTotal = SpriteBank.metrics[0] + layoutBarH + layoutGapD + SpriteBank.metrics[0] + SpriteBank.metrics[1];
        layoutBarY = (142 - layoutTotal) / 2;
        layoutGapB = SpriteBank.metrics[1] / 2;
        layoutSum = SpriteBank.metrics[1] * 2 + SpriteBank.metrics[0] + layoutGapB;
        layoutCenterH = SpriteBank.metrics[0] + layoutSum;
        layoutCenterY = (142 - layoutCenterH) / 2;
        starLevels = new int[4];
        labelResume = new short[]{320};
        labelSound = new short[]{53, 52};
        labelVibration = new short[]{50, 51};
        labelQuit = new short[]{321};
        labelAbandon = new short[]{366};
        labelProgress = new short[]{127};
        menuGrid = new short[][]{{322}, {321}};
        recoveryRates = new int[]{6, 8, 10};
        wheelSize = SpriteBank.spriteInfo[220][4];
        wheelWidth = SpriteBank.spriteInfo[220][3] + SpriteBank.spriteInfo[220][3] / 2;
        needleSize = SpriteBank.spriteInfo[221][3];
        needleHeight = SpriteBank.spriteInfo[221][4] + SpriteBank.spriteInfo[221][4] / 2;
        hudRowY = SpriteBank.metrics[1] * 2;
        halfGapSmall = SpriteBank.metrics[1] / 2;
        panelText = new short[1];
        panelTextLines = new byte[1];
        resultPanelHeight = 32 + SpriteBank.metrics[0] * 2 + SpriteBank.metrics[1] * 2;
        resultPanelY = (142 - resultPanelHeight) / 2;
        meterInset = GameScreens.bottomBarHeight - 4;
        rowA = Math.max(SpriteBank.metrics[1], SpriteBank.spriteInfo[57][4] + 6);
        rowB = Math.max(SpriteBank.metrics[1] * 4, SpriteBank.spriteInfo[57][4] + 6);
        rowTotal = rowA + rowB;
        rowOffset = rowA + (rowB - SpriteBank.metrics[1] * 4) / 2;
        panelTotal = rowTotal + SpriteBank.metrics[0] + 16;
        panelY = (142 - panelTotal) / 2;
        dirOffsets = new int[][]{{-5, 0, 0}, {5, 0, 0}, {-5, 0, -400}, {5, 0, -400}, {-8, 0, -900}, {8, 0, -900}};
        dirPoints = new int[dirOffsets.length][2];
        dirPolys = new int[][][]{{{0, 1, 3}, {0, 3, 2}}, {{2, 3, 5}, {2, 5, 4}}};
        missionTypeChars = new char[]{'S', 'T', 'C', 'G', 'F'};
        missionParamCounts = new int[]{3, 4, 3, 3, 4};
        missionTrickChars = new char[]{'C', 'T', 'U', 'N'};
    }

    /**
     * Prepares the state in AppMain.state: state 100 resets a whole run and moves on to 101, the
     * others set up panels, record bests, grant rewards or queue sprites. Every case also sets the
     * two soft-key labels.
     */
    public static void onEnterState() {
        switch (AppMain.state) {
        case 100: {
            // Missions are parsed only once; later runs reuse stageData.
            if (RoadScene.stageData == null) {
                loadStageData();
            }
            MusicPlayer.playMusic((byte) 2);
            loadStage(RoadScene.stageIndex);
            ((Image) SpriteBank.images[RoadScene.logoImage][0]).getWidth();
            ((Image) SpriteBank.images[RoadScene.logoImage][0]).getHeight();
            RoadScene.cameraOffset = 1073741823;
            RoadScene.showScore = false;
            RoadScene.currentEvent = -1;
            RoadScene.stageScore = 0;
            RoadScene.actionCount = 0;
            RoadScene.cooldown = 0;
            RoadScene.playerState = 0;
            RoadScene.horizonY = 71;
            RoadScene.targetPitch = 0;
            RoadScene.pitch = 0;
            RoadScene.lateralSpeed = 0;
            RoadScene.verticalSpeed = 0;
            RoadScene.forwardSpeed = 0;
            RoadScene.bounceTimer = 0;
            RoadScene.airborne = false;
            RoadScene.canGrind = true;
            RoadScene.hitCooldown = 0;
            RoadScene.showHint = false;
            RoadScene.targetX = 0;
            RoadScene.prevTargetY = 0;
            RoadScene.targetY = 0;
            RoadScene.animFrame = 3;
            RoadScene.playerSegment = 0;
            RoadScene.trackLength = 0;
            // trackLength must be summed before distance is set and before updateRoadSamples(true)
            // runs, since both depend on it.
            for (int i = 0; i < RoadScene.segmentCount; ++i) {
                RoadScene.trackLength += RoadScene.segmentLength[i];
            }
            // Worked seed: distance = trackLength + 2000 and the first sample is trackLength -
            // 8192; updateRoadSamples adds samples until one reaches distance + 54904, ending at
            // trackLength + 57344 with nine slots filled.
            RoadScene.distance = RoadScene.trackLength + 2000;
            RoadScene.targetDistance = RoadScene.distance;
            RoadScene.roadOffsetX = 0;
            RoadScene.playerX = 0;
            RoadScene.prevPlayerX = RoadScene.playerX;
            RoadScene.playerY = 0;
            RoadScene.prevPlayerY = RoadScene.playerY;
            // Clears the slot ring; slot 19 becomes objectSlotBase with distance 0, below
            // targetDistance, so advanceObjects finds nothing until objects spawn.
            for (int j = 0; j < RoadScene.objectSlotRow.length; ++j) {
                RoadScene.objectSlotRow[j] = 0;
            }
            for (int k = 0; k < RoadScene.objectSlotDist.length; ++k) {
                RoadScene.objectSlotDist[k] = 0;
            }
            RoadScene.objectSlotBase = 19;
            RoadScene.objectSlotDist[RoadScene.objectSlotBase] = 0;
            RoadScene.nextObjectRow = 0;
            RoadScene.railIndex = 0;
            RoadScene.railOffset = 0;
            RoadScene.score = 0;
            RoadScene.playerState = 0;
            setState(0, 0);
            // Upgrades shorten the spin rows' step time: starLevels[0] of 0 gives 3 ticks, 1 and
            // higher give 2. Flip rows get 3 - starLevels[1].
            RoadScene.stateParams[2][0] = Math.max(2, 3 - RoadScene.starLevels[0]);
            RoadScene.stateParams[3][0] = Math.max(2, 3 - RoadScene.starLevels[0]);
            RoadScene.stateParams[14][0] = Math.max(2, 3 - RoadScene.starLevels[0]);
            RoadScene.stateParams[15][0] = Math.max(2, 3 - RoadScene.starLevels[0]);
            RoadScene.stateParams[4][0] = 3 - RoadScene.starLevels[1];
            RoadScene.stateParams[5][0] = 3 - RoadScene.starLevels[1];
            // Built on the first run only.
            if (RoadScene.distanceScale == null) {
                buildDistanceScale();
            }
            // Seeds the ring before the first frame.
            updateRoadSamples(true);
            AppMain.changeState(101);
            resetCombo();
            AppMain.setPeriod(30);
            InputPad.leftSoftKey = 0;
            InputPad.rightSoftKey = 3;
            return;
        }
        case 101: {
            InputPad.leftSoftKey = 0;
            InputPad.rightSoftKey = 3;
            return;
        }
        case 102: {
            // Banks any pending combo first; panel text 351 + event kind describes the event.
            commitScore();
            RoadScene.panelText[0] = (short) (351 + RoadScene.stageData[RoadScene.stageIndex][RoadScene.previewEvent][0]);
            RoadScene.panelTextLines[0] = 0;
            RoadScene.yesChosen = true;
            SpriteBank.layoutText(RoadScene.panelText, RoadScene.panelTextLines, 120, 1, -1);
            // Snapshot restored by startEvent, so a retry from the failure panel drops points
            // scored in the failed attempt.
            RoadScene.savedStageScore = RoadScene.stageScore;
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 0;
            return;
        }
        case 103: {
            // failReason picks the message: 1 score short, 2 pickups short, 3 flag missed, 4 trick
            // target short, 0 out of time.
            RoadScene.panelText[0] = (short) (338 + RoadScene.failReason);
            RoadScene.panelTextLines[0] = 0;
            RoadScene.yesChosen = true;
            SpriteBank.layoutText(RoadScene.panelText, RoadScene.panelTextLines, 120, 1, -1);
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 0;
            return;
        }
        case 104: {
            // The old best is kept in lastEventScore so the panel can tell whether this score beat
            // it.
            RoadScene.lastEventScore = RoadScene.bestScores[RoadScene.stageIndex][RoadScene.currentEvent];
            if (RoadScene.score > RoadScene.bestScores[RoadScene.stageIndex][RoadScene.currentEvent]) {
                RoadScene.bestScores[RoadScene.stageIndex][RoadScene.currentEvent] = RoadScene.score;
            }
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 0;
            return;
        }
        case 105: {
            loadMenuItems();
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 2;
            return;
        }
        case 106: {
            GameScreens.initPopup(71, 365, 0, 1, false, false);
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 2;
            return;
        }
        case 110: {
            GameScreens.initPopup(71, 364, 0, 1, false, false);
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 2;
            return;
        }
        case 111: {
            // Reward text 359 + reward kind; kind 1 adds one text row for the unlocked item, so
            // the panel grows by one line.
            RoadScene.panelText[0] = (short) (39 + RoadScene.eventData[1] + 320);
            RoadScene.panelTextLines[0] = 0;
            RoadScene.rewardLines = SpriteBank.layoutText(RoadScene.panelText, RoadScene.panelTextLines, 120, 1, -1);
            RoadScene.rewardHeight = SpriteBank.metrics[0] + RoadScene.halfGapSmall + RoadScene.rewardLines * SpriteBank.metrics[1];
            if (RoadScene.eventData[1] == 1) {
                RoadScene.rewardHeight += SpriteBank.metrics[1];
            }
            RoadScene.rewardY = (142 - RoadScene.rewardHeight) / 2;
            // Reward kind 0 adds an outfit, 1 a star up to 5, 2 an upgrade level; kind 3 gives
            // nothing and is never shown here.
            switch (RoadScene.eventData[1]) {
            case 0: {
                ++GameScreens.outfitCount;
                break;
            }
            case 1:
                if (RoadScene.starCount < 5) {
                    ++RoadScene.starCount;
                }
                break;
            case 2: {
                int n8;
                // Raises the first level below its predecessor; if all four are equal, raises
                // level 0 up to 3. {2, 2, 1, 0} becomes {2, 2, 2, 0}; {1, 1, 1, 1} becomes {2, 1,
                // 1, 1}.
                for (n8 = 1; n8 < 4; ++n8) {
                    if (RoadScene.starLevels[n8] < RoadScene.starLevels[n8 - 1]) {
                        ++RoadScene.starLevels[n8];
                        break;
                    }
                }
                if (n8 == 4 && RoadScene.starLevels[0] < 3) {
                    ++RoadScene.starLevels[0];
                }
                break;
            }
            default:
                break;
            }
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 0;
            return;
        }
        case 112: {
            GameScreens.initList(16, 24, 96, 94, 0, 1);
            GameScreens.fillUnlockList();
            InputPad.leftSoftKey = 0;
            InputPad.rightSoftKey = 2;
            return;
        }
        case 114: {
            // Records the best stage total before the results panel.
            if (RoadScene.stageScore > RoadScene.bestRecord[RoadScene.stageIndex]) {
                RoadScene.bestRecord[RoadScene.stageIndex] = RoadScene.stageScore;
            }
            MusicPlayer.playMusic((byte) 0);
            EffectPlayer.stopAll();
            EffectPlayer.play((byte) 1, false, 0);
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 0;
            return;
        }
        case 115: {
            // Keeps the previous challenge best for display, then stores a new best.
            RoadScene.bestScoreShown = RoadScene.challengeBest[RoadScene.stageIndex / 2][RoadScene.stageIndex % 2];
            if (RoadScene.score > RoadScene.challengeBest[RoadScene.stageIndex / 2][RoadScene.stageIndex % 2]) {
                RoadScene.challengeBest[RoadScene.stageIndex / 2][RoadScene.stageIndex % 2] = RoadScene.score;
            }
            MusicPlayer.playMusic((byte) 0);
            EffectPlayer.stopAll();
            EffectPlayer.play((byte) 1, false, 0);
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 0;
            break;
        }
        case 116: {
            // Queues the shared sprites and finishes them, then clears the bank and queues them
            // again with the scene's own sprites. Outfit variants load only when outfitIndex is
            // above 0.
            InputPad.leftSoftKey = 0;
            InputPad.rightSoftKey = 0;
            SpriteBank.reset();
            SpriteBank.loadSprite(4);
            SpriteBank.loadSprite(5);
            SpriteBank.loadSprite(6);
            SpriteBank.loadSprite(7);
            SpriteBank.loadSpriteVariants(4, new byte[] {});
            SpriteBank.loadSpriteVariants(5, new byte[] {});
            SpriteBank.finishLoading();
            SpriteBank.reset();
            SpriteBank.loadSprite(4);
            SpriteBank.loadSprite(5);
            SpriteBank.loadSprite(6);
            SpriteBank.loadSprite(7);
            SpriteBank.loadSpriteVariants(4, new byte[] {});
            SpriteBank.loadSpriteVariants(5, new byte[] {});
            SpriteBank.loadSprite(RoadScene.logoImage);
            SpriteBank.loadSprite(RoadScene.playerImages[GameScreens.playerIndex]);
            SpriteBank.loadSprite(28);
            SpriteBank.loadSprite(29);
            SpriteBank.loadSprite(31);
            SpriteBank.loadSprite(32);
            SpriteBank.loadSprite(33);
            SpriteBank.loadSprite(34);
            SpriteBank.loadSprite(42);
            SpriteBank.loadSprite(8);
            SpriteBank.loadSpriteVariants(8, new byte[] {});
            if (GameScreens.outfitIndex > 0) {
                SpriteBank.loadSpriteVariants(RoadScene.playerImages[GameScreens.playerIndex], new byte[] {(byte) (1 + GameScreens.outfitIndex)});
                SpriteBank.loadSpriteVariants(RoadScene.playerImages[GameScreens.playerIndex] + 1, new byte[] {(byte) (1 + GameScreens.outfitIndex)});
                SpriteBank.loadSpriteVariants(RoadScene.playerImages[GameScreens.playerIndex] + 2, new byte[] {(byte) (1 + GameScreens.outfitIndex)});
            }
            // Random tip among texts 113..117, centred between the header image and row 134 with
            // room for a heading row.
            final int int2 = InputPad.randomInt(5);
            RoadScene.panelText[0] = (short) (113 + int2);
            RoadScene.tipLines = SpriteBank.layoutText(RoadScene.panelText, RoadScene.panelTextLines, 120, 1, -1);
            final int n10 = (SpriteBank.images[7][0] == null) ? 0 : ((Image) SpriteBank.images[7][0]).getHeight();
            RoadScene.tipY = 8 + n10 + (134 - n10 - 8 - SpriteBank.metrics[0] - RoadScene.tipLines * SpriteBank.metrics[1]) / 2;
            AppMain.loadingInBackground = false;
            SpriteBank.finishLoading();
            return;
        }
        case 117: {
            // Retry menu; resultHeight is the rows plus the heading and 8-pixel margins, and the
            // block is centred on the screen.
            MenuList.setup(RoadScene.menuGrid, 64, 100, SpriteBank.metrics[0], 0, -1, 17, 1, 1, 0);
            RoadScene.resultHeight = MenuList.rowCount * SpriteBank.metrics[1] + 16 + (8 + SpriteBank.metrics[0]);
            RoadScene.resultY = (142 - RoadScene.resultHeight) / 2;
            MenuList.menuY = (short) (RoadScene.resultY + 8 + SpriteBank.metrics[0] + 8);
            EffectPlayer.stopAll();
            EffectPlayer.play((byte) 2, false, 0);
            InputPad.leftSoftKey = 1;
            InputPad.rightSoftKey = 0;
            return;
        }
        default:
            break;
        }
    }

    /**
     * Per-frame logic. Overlay states still call updateGame, which only refreshes the ring outside
     * states 101 and 113, so the scene stays frozen behind the panel while the panel reads its
     * keys.
     */
    public static void updateState() {
        switch (AppMain.state) {
        case 102: {
            updateGame();
            // A completed event offers a yes/no choice; a new one only waits for confirmation.
            if (RoadScene.unlocked[RoadScene.stageIndex][RoadScene.previewEvent]) {
                if (InputPad.isKeyPressed((byte) 2, true) || InputPad.isKeyPressed((byte) 3, true)) {
                    RoadScene.yesChosen = !RoadScene.yesChosen;
                }
                else if (InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true)) {
                    if (RoadScene.yesChosen) {
                        startEvent(RoadScene.previewEvent, false);
                        AppMain.changeState(101);
                    }
                    else {
                        RoadScene.previewEvent = -1;
                        RoadScene.currentEvent = -1;
                        AppMain.changeState(101);
                    }
                }
                break;
            }
            if (InputPad.isKeyPressed((byte) 4, false) || InputPad.isKeyPressed((byte) 5, true)) {
                startEvent(RoadScene.previewEvent, false);
                AppMain.changeState(101);
            }
            break;
        }
        case 103: {
            updateGame();
            if (InputPad.isKeyPressed((byte) 2, true) || InputPad.isKeyPressed((byte) 3, true)) {
                RoadScene.yesChosen = !RoadScene.yesChosen;
            }
            else if (InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true)) {
                if (RoadScene.yesChosen) {
                    startEvent(RoadScene.currentEvent, false);
                    AppMain.changeState(101);
                }
                else {
                    RoadScene.currentEvent = -1;
                    AppMain.changeState(101);
                }
            }
            break;
        }
        case 104: {
            updateGame();
            if (InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true)) {
                if (RoadScene.unlocked[RoadScene.stageIndex][RoadScene.currentEvent] || RoadScene.eventData[1] == 3) {
                    RoadScene.unlocked[RoadScene.stageIndex][RoadScene.currentEvent] = true;
                    RoadScene.currentEvent = -1;
                    AppMain.changeState(101);
                }
                else {
                    AppMain.changeState(111);
                    RoadScene.unlocked[RoadScene.stageIndex][RoadScene.currentEvent] = true;
                    RoadScene.currentEvent = -1;
                }
            }
            break;
        }
        case 111: {
            updateGame();
            if (InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true)) {
                RoadScene.currentEvent = -1;
                AppMain.changeState(101);
            }
            break;
        }
        // In the run-out state updateGame skips the playerState switch, so a crash recovery is
        // finished here: speeds lose a quarter per tick until the recovery row ends.
        case 113: {
            updateGame();
            if (RoadScene.playerState == 6) {
                advanceState();
                for (int i = 0; i < AppMain.frameTicks; ++i) {
                    RoadScene.lateralSpeed = RoadScene.lateralSpeed * 3 / 4;
                    RoadScene.forwardSpeed = RoadScene.forwardSpeed * 3 / 4;
                }
                if (RoadScene.stateDone) {
                    RoadScene.playerState = 0;
                }
            }
            break;
        }
        case 115: {
            updateGame();
            if (InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true)) {
                // pendingState 5 with state 99 leaves the scene.
                GameScreens.pendingState = 5;
                AppMain.changeState(99);
            }
            break;
        }
        case 116: {
            // Waits for every queued sprite before key 4 starts the run.
            if (InputPad.isKeyPressed((byte) 4, true) && SpriteBank.loadedCount == SpriteBank.loadTotal) {
                AppMain.changeState(100);
                EffectPlayer.stopAll();
            }
            break;
        }
        default: {
            updateGame();
            break;
        }
        }
        // 5096 is the rider's depth in front of the camera, since drawing measures depth as
        // samplePos - (distance - 5096).
        projectPoint(RoadScene.roadOffsetX + RoadScene.playerX, RoadScene.horizonY + RoadScene.playerY - RoadScene.cameraYOffset, 5096);
        RoadScene.playerScreenX = RoadScene.projectedX;
        RoadScene.playerScreenY = RoadScene.projectedY;
        // In the air or on a rail the ground point below the rider is projected as well and left
        // in projectedX and projectedY.
        if (RoadScene.airborne || RoadScene.playerState == 7 || RoadScene.playerState == 8) {
            projectPoint(RoadScene.roadOffsetX + RoadScene.playerX, RoadScene.horizonY + RoadScene.roadHeight - RoadScene.cameraYOffset, 5096);
        }
    }

    /**
     * One simulation step covering AppMain.frameTicks ticks: pause key and event clock, speed and
     * distance, ring update, run-out, camera pitch, the playerState machine, rail catching,
     * lateral and vertical motion with landing outcomes, camera follow, pose, collisions, then the
     * gesture and combo timeouts.
     */
    private static void updateGame() {
        // Outside states 101 and 113 only the ring refresh runs.
        final boolean b = AppMain.state != 101 && AppMain.state != 113;
        if (!b) {
            if (InputPad.isKeyPressed((byte) 6, false)) {
                AppMain.changeState(105);
                return;
            }
            // On expiry: kind 0 needs score at least eventGoal, kind 1 progress at least
            // eventGoal, kind 2 pickups at least eventLimit; kinds 3 and 4 always fail here,
            // because advanceObjects completes them.
            if (RoadScene.currentEvent != -1) {
                RoadScene.eventTimer -= AppMain.frameTicks;
                if (RoadScene.eventTimer <= 0) {
                    RoadScene.eventTimer = 0;
                    switch (RoadScene.eventKind) {
                    case 0: {
                        if (RoadScene.score >= RoadScene.eventGoal) {
                            AppMain.changeState(104);
                            break;
                        }
                        AppMain.changeState(103);
                        RoadScene.failReason = 1;
                        break;
                    }
                    case 1: {
                        if (RoadScene.eventProgress < RoadScene.eventGoal) {
                            AppMain.changeState(103);
                            RoadScene.failReason = 4;
                            break;
                        }
                        AppMain.changeState(104);
                        break;
                    }
                    case 2: {
                        if (RoadScene.collectedCount >= RoadScene.eventLimit) {
                            AppMain.changeState(104);
                            break;
                        }
                        AppMain.changeState(103);
                        RoadScene.failReason = 2;
                        break;
                    }
                    case 3: {
                        RoadScene.failReason = 0;
                        AppMain.changeState(103);
                        break;
                    }
                    case 4: {
                        AppMain.changeState(103);
                        RoadScene.failReason = 0;
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
            // targetDistance must take the old distance before moving, so the crossed span is
            // known.
            RoadScene.targetDistance = RoadScene.distance;
            RoadScene.prevPlayerX = RoadScene.playerX;
            // Forward speed gains 40 per tick up to 833, reached after 21 ticks from rest. Holding
            // key 1, or any tick of the run-out, brakes by 33 instead, stopping from 833 in 26
            // ticks; state 10 ignores key 1.
            if (RoadScene.playerState == 0 || RoadScene.playerState == 10) {
                for (int j = AppMain.frameTicks; j > 0; --j) {
                    if (AppMain.state != 113 && (!InputPad.isKeyPressed((byte) 1, false) || RoadScene.playerState == 10)) {
                        RoadScene.forwardSpeed += 40;
                        if (RoadScene.forwardSpeed > 833) {
                            RoadScene.forwardSpeed = 833;
                        }
                        RoadScene.distance += RoadScene.forwardSpeed;
                    }
                    else {
                        RoadScene.forwardSpeed -= 33;
                        if (RoadScene.forwardSpeed < 0) {
                            RoadScene.forwardSpeed = 0;
                            RoadScene.lateralSpeed = 0;
                        }
                        RoadScene.distance += RoadScene.forwardSpeed;
                    }
                }
            }
            else if (RoadScene.playerState == 7) {
                for (int k = AppMain.frameTicks; k > 0; --k) {
                    RoadScene.forwardSpeed += 40;
                    if (RoadScene.forwardSpeed > 833) {
                        RoadScene.forwardSpeed = 833;
                    }
                    RoadScene.distance += RoadScene.forwardSpeed;
                }
            }
            else {
                // In the air, in tricks, crash and recovery the speed is kept and distance grows
                // by it each tick.
                RoadScene.distance += RoadScene.forwardSpeed * AppMain.frameTicks;
            }
        }
        updateRoadSamples(false);
        if (!b) {
            if (AppMain.state == 101) {
                // The last segment starts the run-out; stopping there leads to the stage results
                // (mode 0) or the challenge result.
                if (RoadScene.playerSegment >= RoadScene.segmentCount - 1) {
                    AppMain.changeState(113);
                }
            }
            else if (AppMain.state == 113 && RoadScene.forwardSpeed == 0) {
                if (RoadScene.mode == 0) {
                    AppMain.changeState(114);
                }
                else {
                    AppMain.changeState(115);
                }
            }
            // targetPitch = -(heightDelta / 8) << 8: a heightDelta of -400 gives 50 << 8 = 12800,
            // which pitch reaches in 50 ticks at 256 per tick.
            RoadScene.horizonY = 71 - RoadScene.roadHeight;
            RoadScene.targetPitch = -(RoadScene.heightDelta / 2 / 4) << 8;
            if (RoadScene.pitch < RoadScene.targetPitch) {
                RoadScene.pitch += 256 * AppMain.frameTicks;
                if (RoadScene.pitch > RoadScene.targetPitch) {
                    RoadScene.pitch = RoadScene.targetPitch;
                }
            }
            else if (RoadScene.pitch > RoadScene.targetPitch) {
                RoadScene.pitch -= 256 * AppMain.frameTicks;
                if (RoadScene.pitch < RoadScene.targetPitch) {
                    RoadScene.pitch = RoadScene.targetPitch;
                }
            }
            // Sum of per-tick vertical speeds in 8.8, applied once after the loop.
            int fallDistance = 0;
            RoadScene.showHint = false;
            if (AppMain.state != 113) {
                switch (RoadScene.playerState) {
                case 0: {
                    RoadScene.canGrind = true;
                    RoadScene.liftHeight = 0;
                    // Counts from a clean landing; 30 ticks on the ground bank the combo with its
                    // multiplier.
                    if (RoadScene.bankTimer >= 0) {
                        RoadScene.bankTimer += AppMain.frameTicks;
                        if (RoadScene.bankTimer >= 30) {
                            RoadScene.bankTimer = -1;
                            endCombo(true);
                        }
                    }
                    // Keys 2 and 3 change lateral speed by 170 per tick toward negative and
                    // positive x.
                    if (InputPad.isKeyPressed((byte) 2, false)) {
                        RoadScene.lateralSpeed -= 170 * AppMain.frameTicks;
                        if (RoadScene.lateralSpeed < -2560) {
                            RoadScene.lateralSpeed = -2560;
                        }
                    }
                    else if (InputPad.isKeyPressed((byte) 3, false)) {
                        RoadScene.lateralSpeed += 170 * AppMain.frameTicks;
                        if (RoadScene.lateralSpeed > 2560) {
                            RoadScene.lateralSpeed = 2560;
                        }
                    }
                    else if (InputPad.isKeyPressed((byte) 0, true) && RoadScene.cooldown == 0) {
                        RoadScene.playerState = 10;
                        RoadScene.steerVelocity = ((GameScreens.rng.nextInt() > 0) ? 1 : -1);
                        RoadScene.steerAngle = 2048;
                        setState(16, 0);
                        pushInput(RoadScene.blankInput);
                        if (RoadScene.comboLength == 0) {
                            resetCombo();
                        }
                        RoadScene.currentTrick = 21;
                        showMessage(RoadScene.currentTrick, false);
                    }
                    // Holding key 4 crouches; a running combo is banked first unless the rider has
                    // just entered state 10.
                    if (InputPad.isKeyPressed((byte) 4, false)) {
                        if (!RoadScene.comboEnded && RoadScene.playerState != 10) {
                            endCombo(true);
                        }
                        RoadScene.liftHeight = 0;
                        RoadScene.playerState = 11;
                        pushInput(RoadScene.blankInput);
                    }
                    // A completed event's zone needs key 5 to open its preview; otherwise
                    // previewEvent falls back to -1, which lets drawHud show the hint.
                    if (RoadScene.currentEvent == -1 && RoadScene.mode == 0 && (RoadScene.sampleFlags[RoadScene.nearIndex % 10] & 0x4) != 0x0) {
                        RoadScene.showHint = true;
                        if (RoadScene.unlocked[RoadScene.stageIndex][RoadScene.sampleObjectIndex[RoadScene.nearIndex % 10]] && RoadScene.playerState == 0) {
                            if (InputPad.isKeyPressed((byte) 5, true)) {
                                AppMain.changeState(102);
                                RoadScene.previewEvent = RoadScene.sampleObjectIndex[RoadScene.nearIndex % 10];
                                break;
                            }
                            RoadScene.previewEvent = -1;
                        }
                    }
                    break;
                }
                case 1: {
                    advanceState();
                    // Within 100 units above the road while falling, no new spin, flip or grab may
                    // start.
                    if (RoadScene.roadHeight - RoadScene.playerY < 100 && RoadScene.verticalSpeed > 0) {
                        RoadScene.canTrick = false;
                    }
                    if (!RoadScene.canTrick) {
                        break;
                    }
                    // Keys 2 and 3 start a spin either way, keys 1 and 0 a back or front flip;
                    // actionCount's parity picks between the mirrored spin rows 3 and 14.
                    if (InputPad.isKeyPressed((byte) 2, false)) {
                        RoadScene.playerState = 2;
                        RoadScene.spinCount = 0;
                        RoadScene.frontsideSpin = false;
                        setState((RoadScene.actionCount % 2 == 0) ? 3 : 14, 0);
                        break;
                    }
                    if (InputPad.isKeyPressed((byte) 3, false)) {
                        RoadScene.playerState = 2;
                        RoadScene.spinCount = 0;
                        RoadScene.frontsideSpin = true;
                        setState((RoadScene.actionCount % 2 == 0) ? 14 : 3, 0);
                        break;
                    }
                    if (InputPad.isKeyPressed((byte) 1, false)) {
                        RoadScene.playerState = 3;
                        RoadScene.flipCount = 0;
                        RoadScene.frontFlip = false;
                        setState(5, 0);
                        break;
                    }
                    if (InputPad.isKeyPressed((byte) 0, false)) {
                        RoadScene.playerState = 3;
                        RoadScene.flipCount = 0;
                        RoadScene.frontFlip = true;
                        setState(4, 0);
                        break;
                    }
                    // Grabs need key 4 as the newest input. The first matching row decides; if
                    // that grab needs more stars than starCount, the search ends without a trick.
                    // With starCount 2 only grabs 0, 1 and 4 can start.
                    if (RoadScene.inputHistory[0] != 4) {
                        break;
                    }
                    for (int m = 0; m < 5; ++m) {
                        if (matchGesture(m)) {
                            if (m != 4 && RoadScene.starCount <= m) {
                                break;
                            }
                            RoadScene.playerState = 4;
                            RoadScene.currentTrick = m;
                            setState(7 + RoadScene.currentTrick, 0);
                            pushInput(RoadScene.blankInput);
                            showMessage(RoadScene.currentTrick, false);
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    // A grab gesture mid-spin turns it into a grab, first crediting the spin when
                    // past step 1.
                    if (RoadScene.inputHistory[0] == 4) {
                        for (int n = 0; n < 5; ++n) {
                            if (matchGesture(n) && (n == 4 || RoadScene.starCount > n)) {
                                RoadScene.playerState = 4;
                                RoadScene.currentTrick = n;
                                if (RoadScene.stateStep > 1) {
                                    showMessage((RoadScene.frontsideSpin ? 5 : 10) + RoadScene.spinCount, true);
                                }
                                showMessage(RoadScene.currentTrick, false);
                                setState(7 + RoadScene.currentTrick, 0);
                                pushInput(RoadScene.blankInput);
                                ++RoadScene.actionCount;
                                break;
                            }
                        }
                    }
                    else {
                        RoadScene.currentTrick = -1;
                    }
                    if (RoadScene.currentTrick != -1) {
                        break;
                    }
                    // Each finished spin row is one rotation.
                    advanceState();
                    if (!RoadScene.stateDone) {
                        break;
                    }
                    ++RoadScene.spinCount;
                    ++RoadScene.actionCount;
                    // Holding the same direction keeps spinning: the mirror row (2 and 15, 3 and
                    // 14) replaces it while stateTime is kept, so ticks past the finished row
                    // carry over.
                    if ((!RoadScene.frontsideSpin && InputPad.isKeyPressed((byte) 2, false)) || (RoadScene.frontsideSpin && InputPad.isKeyPressed((byte) 3, false))) {
                        RoadScene.stateDone = false;
                        final int stateTime = RoadScene.stateTime;
                        switch (RoadScene.stateId) {
                        case 2: {
                            setState(15, 0);
                            break;
                        }
                        case 3: {
                            setState(14, 0);
                            break;
                        }
                        case 14: {
                            setState(3, 0);
                            break;
                        }
                        case 15: {
                            setState(2, 0);
                            break;
                        }
                        default:
                            break;
                        }
                        RoadScene.stateTime = stateTime;
                        break;
                    }
                    // Releasing ends the spin and credits the completed rotations: two frontside
                    // give message 5 + 2 - 1 = 6, worth 250 points.
                    RoadScene.playerState = 1;
                    setState(1, 1);
                    showMessage((RoadScene.frontsideSpin ? 5 : 10) + RoadScene.spinCount - 1, true);
                    break;
                }
                case 3: {
                    // A grab gesture is refused during steps 1..7, mid-rotation; from step 8 on,
                    // the flip is credited first.
                    if (RoadScene.inputHistory[0] == 4) {
                        for (int n2 = 0; n2 < 5; ++n2) {
                            if (matchGesture(n2) && (n2 == 4 || RoadScene.starCount > n2)) {
                                if (RoadScene.stateStep < 8 && RoadScene.stateStep >= 1) {
                                    break;
                                }
                                RoadScene.playerState = 4;
                                RoadScene.currentTrick = n2;
                                if (RoadScene.stateStep >= 8) {
                                    showMessage(RoadScene.frontFlip ? 15 : 18, true);
                                }
                                showMessage(RoadScene.currentTrick, true);
                                setState(7 + RoadScene.currentTrick, 0);
                                pushInput(RoadScene.blankInput);
                                break;
                            }
                        }
                    }
                    else {
                        RoadScene.currentTrick = -1;
                    }
                    if (RoadScene.roadHeight - RoadScene.playerY < 100 && RoadScene.verticalSpeed > 0) {
                        RoadScene.canTrick = false;
                    }
                    if (RoadScene.currentTrick != -1) {
                        break;
                    }
                    advanceState();
                    if (!RoadScene.stateDone) {
                        // Past step 9 of an unfinished flip, keys 2 and 3 turn it into a spin,
                        // crediting one flip.
                        if (RoadScene.stateStep <= 9 || !RoadScene.canTrick) {
                            break;
                        }
                        if (InputPad.isKeyPressed((byte) 2, false)) {
                            RoadScene.playerState = 2;
                            RoadScene.spinCount = 0;
                            RoadScene.frontsideSpin = false;
                            if (RoadScene.frontFlip) {
                                showMessage(15, true);
                            }
                            else {
                                showMessage(18, true);
                            }
                            setState((RoadScene.actionCount % 2 == 0) ? 3 : 14, 0);
                            break;
                        }
                        if (InputPad.isKeyPressed((byte) 3, false)) {
                            RoadScene.playerState = 2;
                            RoadScene.spinCount = 0;
                            RoadScene.frontsideSpin = true;
                            if (RoadScene.frontFlip) {
                                showMessage(15, true);
                            }
                            else {
                                showMessage(18, true);
                            }
                            setState((RoadScene.actionCount % 2 == 0) ? 14 : 3, 0);
                            break;
                        }
                        break;
                    }
                    else {
                        // A finished flip row counts one flip; holding the same key keeps
                        // flipping, advanceState having already wrapped stateTime. Otherwise one
                        // back flip credits message 18 + 1 - 1 = 18, worth 500.
                        ++RoadScene.flipCount;
                        if ((!RoadScene.frontFlip && InputPad.isKeyPressed((byte) 1, false)) || (RoadScene.frontFlip && InputPad.isKeyPressed((byte) 0, false))) {
                            RoadScene.stateDone = false;
                            break;
                        }
                        RoadScene.playerState = 1;
                        setState(1, 1);
                        if (RoadScene.frontFlip) {
                            showMessage(15 + RoadScene.flipCount - 1, true);
                            break;
                        }
                        showMessage(18 + RoadScene.flipCount - 1, true);
                        break;
                    }
                }
                case 4: {
                    // While key 4 stays held at the start of the row, setState keeps stateTime at
                    // 0, freezing the grab pose and adding its points every tick; on release the
                    // row plays out.
                    if (RoadScene.stateTime == 0 && InputPad.isKeyPressed((byte) 4, false)) {
                        setState(7 + RoadScene.currentTrick, 0);
                        addProgress(RoadScene.currentTrick, RoadScene.trickPoints[RoadScene.currentTrick] * AppMain.frameTicks);
                    }
                    else {
                        advanceState();
                    }
                    if (RoadScene.stateDone) {
                        RoadScene.playerState = 1;
                        pushInput(RoadScene.blankInput);
                        setState(6, 0);
                    }
                    break;
                }
                case 6: {
                    advanceState();
                    // Speeds lose a quarter per tick: 833 becomes 624, then 468.
                    for (int n3 = 0; n3 < AppMain.frameTicks; ++n3) {
                        RoadScene.lateralSpeed = RoadScene.lateralSpeed * 3 / 4;
                        RoadScene.forwardSpeed = RoadScene.forwardSpeed * 3 / 4;
                    }
                    if (RoadScene.stateDone) {
                        RoadScene.playerState = 0;
                    }
                    break;
                }
                case 7:
                case 8: {
                    // balancing on a rail: left/right pushes the balance needle back
                    if (RoadScene.steerVelocity > 0) {
                        // Drift grows by 6 per tick, capped at ±96, and moves steerAngle; the
                        // opposing key instead removes recoveryRates[starLevels[2]] from it each
                        // tick and can reverse it. Left alone from 2048 with drift 1, the drift
                        // caps at 96 on tick 16 (832 moved) and the angle passes 4096 on tick 29.
                        if (InputPad.isKeyPressed((byte) 2, false)) {
                            for (int n4 = 0; n4 < AppMain.frameTicks; ++n4) {
                                RoadScene.steerAngle += (RoadScene.steerVelocity -= RoadScene.recoveryRates[RoadScene.starLevels[2]]);
                            }
                        }
                        else {
                            for (int n5 = 0; n5 < AppMain.frameTicks; ++n5) {
                                RoadScene.steerAngle += (RoadScene.steerVelocity += 6);
                                if (RoadScene.steerVelocity > 96) {
                                    RoadScene.steerVelocity = 96;
                                }
                            }
                        }
                    }
                    else if (InputPad.isKeyPressed((byte) 3, false)) {
                        for (int n6 = 0; n6 < AppMain.frameTicks; ++n6) {
                            RoadScene.steerAngle += (RoadScene.steerVelocity += RoadScene.recoveryRates[RoadScene.starLevels[2]]);
                        }
                    }
                    else {
                        for (int n7 = 0; n7 < AppMain.frameTicks; ++n7) {
                            RoadScene.steerAngle += (RoadScene.steerVelocity -= 6);
                            if (RoadScene.steerVelocity < -96) {
                                RoadScene.steerVelocity = -96;
                            }
                        }
                    }
                    // Tipping past either end throws the rider off toward that side at ±640, banks
                    // the combo, and blocks grinding for 10 ticks and tricks for the fall.
                    if (RoadScene.steerAngle >= 4096) {
                        RoadScene.lateralSpeed = 640;
                        endCombo(true);
                        RoadScene.playerState = 1;
                        pushInput(RoadScene.blankInput);
                        RoadScene.airborne = true;
                        RoadScene.verticalSpeed = 0;
                        RoadScene.canGrind = false;
                        RoadScene.canTrick = false;
                        RoadScene.hitCooldown = 10;
                        break;
                    }
                    if (RoadScene.steerAngle <= 0) {
                        RoadScene.lateralSpeed = -640;
                        endCombo(true);
                        RoadScene.playerState = 1;
                        pushInput(RoadScene.blankInput);
                        RoadScene.airborne = true;
                        RoadScene.verticalSpeed = 0;
                        RoadScene.canGrind = false;
                        RoadScene.canTrick = false;
                        RoadScene.hitCooldown = 10;
                        break;
                    }
                    if (RoadScene.playerState == 7) {
                        // With five stars, the key 1 then key 0 sequence starts rail trick 23,
                        // credited at once and again each time its row completes.
                        if (RoadScene.starCount > 4 && matchGesture(23)) {
                            RoadScene.playerState = 8;
                            showMessage(23, true);
                            setState(17, 0);
                            pushInput(RoadScene.blankInput);
                            RoadScene.currentTrick = 23;
                        }
                    }
                    else {
                        advanceState();
                        if (RoadScene.stateDone) {
                            RoadScene.airborne = false;
                            RoadScene.playerState = 7;
                            setState(16, 0);
                            showMessage(RoadScene.currentTrick, true);
                        }
                    }
                    // Key 4 jumps off; grinding stays off until falling with hitCooldown at zero.
                    if (InputPad.isKeyPressed((byte) 4, true)) {
                        RoadScene.playerState = 1;
                        RoadScene.verticalSpeed = -2560;
                        pushInput(RoadScene.blankInput);
                        RoadScene.airborne = true;
                        RoadScene.canTrick = true;
                        RoadScene.canGrind = false;
                        setState(0, 0);
                        EffectPlayer.play((byte) 4, false, 0);
                        break;
                    }
                    // Rail points, 3 per tick, go into the combo.
                    addProgress(22, RoadScene.trickPoints[22] * AppMain.frameTicks);
                    break;
                }
                case 10: {
                    RoadScene.canGrind = true;
                    // Same balance as on a rail, on keys 0 and 1 with
                    // recoveryRates[starLevels[3]].
                    if (RoadScene.steerVelocity > 0) {
                        if (InputPad.isKeyPressed((byte) 0, false)) {
                            for (int n8 = 0; n8 < AppMain.frameTicks; ++n8) {
                                RoadScene.steerAngle += (RoadScene.steerVelocity -= RoadScene.recoveryRates[RoadScene.starLevels[3]]);
                            }
                        }
                        else {
                            for (int n9 = 0; n9 < AppMain.frameTicks; ++n9) {
                                RoadScene.steerAngle += (RoadScene.steerVelocity += 6);
                                if (RoadScene.steerVelocity > 96) {
                                    RoadScene.steerVelocity = 96;
                                }
                            }
                        }
                    }
                    else if (InputPad.isKeyPressed((byte) 1, false)) {
                        for (int n10 = 0; n10 < AppMain.frameTicks; ++n10) {
                            RoadScene.steerAngle += (RoadScene.steerVelocity += RoadScene.recoveryRates[RoadScene.starLevels[3]]);
                        }
                    }
                    else {
                        for (int n11 = 0; n11 < AppMain.frameTicks; ++n11) {
                            RoadScene.steerAngle += (RoadScene.steerVelocity -= 6);
                            if (RoadScene.steerVelocity < -96) {
                                RoadScene.steerVelocity = -96;
                            }
                        }
                    }
                    // While balanced, keys 2 and 3 steer at half the ground rate (85 per tick) and
                    // each tick adds 2 points; losing balance is a crash that drops the combo.
                    if (RoadScene.steerAngle < 4096 && RoadScene.steerAngle > 0) {
                        if (InputPad.isKeyPressed((byte) 2, false)) {
                            RoadScene.lateralSpeed -= 170 * AppMain.frameTicks >> 1;
                            if (RoadScene.lateralSpeed < -2560) {
                                RoadScene.lateralSpeed = -2560;
                            }
                        }
                        else if (InputPad.isKeyPressed((byte) 3, false)) {
                            RoadScene.lateralSpeed += 170 * AppMain.frameTicks >> 1;
                            if (RoadScene.lateralSpeed > 2560) {
                                RoadScene.lateralSpeed = 2560;
                            }
                        }
                        if (InputPad.isKeyPressed((byte) 4, true)) {
                            RoadScene.playerState = 1;
                            RoadScene.verticalSpeed = -2560;
                            pushInput(RoadScene.blankInput);
                            RoadScene.airborne = true;
                            RoadScene.canTrick = true;
                            RoadScene.canGrind = true;
                            setState(0, 0);
                            EffectPlayer.play((byte) 4, false, 0);
                            break;
                        }
                        addProgress(21, RoadScene.trickPoints[21] * AppMain.frameTicks);
                        break;
                    }
                    endCombo(false);
                    onCrash();
                    break;
                }
                case 11: {
                    // Releasing key 4 jumps with -2560.
                    if (!InputPad.isKeyPressed((byte) 4, false)) {
                        RoadScene.playerState = 1;
                        RoadScene.verticalSpeed = -2560;
                        pushInput(RoadScene.blankInput);
                        RoadScene.airborne = true;
                        RoadScene.canTrick = true;
                        RoadScene.canGrind = true;
                        setState(0, 0);
                        EffectPlayer.play((byte) 4, false, 0);
                    }
                    break;
                }
                default:
                    break;
                }
                // Decrements once per update, not per tick.
                if (RoadScene.cooldown > 0) {
                    --RoadScene.cooldown;
                }
                // Entering the zone of an event not yet completed opens its preview at once.
                if (RoadScene.currentEvent == -1 && RoadScene.mode == 0 && (RoadScene.sampleFlags[RoadScene.nearIndex % 10] & 0x4) != 0x0) {
                    RoadScene.showHint = true;
                    if (!RoadScene.unlocked[RoadScene.stageIndex][RoadScene.sampleObjectIndex[RoadScene.nearIndex % 10]]) {
                        AppMain.changeState(102);
                        RoadScene.previewEvent = RoadScene.sampleObjectIndex[RoadScene.nearIndex % 10];
                    }
                }
                // Catching a rail needs grinding allowed, not rising, a rail at the rider, and the
                // ground, air or spin state.
                if (RoadScene.canGrind && RoadScene.verticalSpeed >= 0 && RoadScene.targetX != 321 && (RoadScene.playerState == 0 || RoadScene.playerState == 2 || RoadScene.playerState == 1)) {
                    int n12;
                    int n13;
                    if (RoadScene.playerX < RoadScene.prevPlayerX) {
                        n12 = RoadScene.playerX;
                        n13 = RoadScene.prevPlayerX;
                    }
                    else {
                        n12 = RoadScene.prevPlayerX;
                        n13 = RoadScene.playerX;
                    }
                    // Swept test: the rail's x within 40 of the x range covered this tick, and the
                    // rider's height crossing the rail's height between ticks from either side.
                    if (RoadScene.targetX + 40 >= n12 && RoadScene.targetX - 40 <= n13 && ((RoadScene.prevPlayerY >= RoadScene.prevTargetY && RoadScene.playerY <= RoadScene.targetY) || (RoadScene.prevPlayerY <= RoadScene.prevTargetY && RoadScene.playerY >= RoadScene.targetY))) {
                        if (RoadScene.playerState == 2 && RoadScene.spinCount > 0) {
                            if (RoadScene.frontsideSpin) {
                                showMessage(5 + RoadScene.spinCount - 1, true);
                            }
                            else {
                                showMessage(10 + RoadScene.spinCount - 1, true);
                            }
                        }
                        else if (RoadScene.playerState == 3 && RoadScene.flipCount > 0) {
                            if (RoadScene.frontFlip) {
                                showMessage(15 + RoadScene.flipCount - 1, true);
                            }
                            else {
                                showMessage(18 + RoadScene.flipCount - 1, true);
                            }
                        }
                        RoadScene.airborne = false;
                        RoadScene.playerState = 7;
                        RoadScene.steerVelocity = ((GameScreens.rng.nextInt() > 0) ? 1 : -1);
                        RoadScene.steerAngle = 2048;
                        showMessage(22, true);
                    }
                    // Riding into a rail on the ground (within 20) pushes the rider away at ±1280.
                    if (RoadScene.targetX + 20 >= n12 && RoadScene.targetX - 20 <= n13 && (RoadScene.playerState == 0 || RoadScene.playerState == 10 || RoadScene.playerState == 11)) {
                        if (RoadScene.playerX > RoadScene.targetX && RoadScene.lateralSpeed <= 0) {
                            RoadScene.lateralSpeed = 1280;
                        }
                        else if (RoadScene.playerX < RoadScene.targetX && RoadScene.lateralSpeed >= 0) {
                            RoadScene.lateralSpeed = -1280;
                        }
                    }
                }
            }
            RoadScene.prevPlayerY = RoadScene.playerY;
            if (RoadScene.playerState == 7 || RoadScene.playerState == 8) {
                if (RoadScene.playerState == 7) {
                    RoadScene.animFrame = 9;
                }
                // On a rail the height follows the rail.
                RoadScene.playerY = RoadScene.targetY;
                // The rail ended: land if at or below the road, otherwise drop with tricks
                // disabled.
                if (RoadScene.targetX == 321) {
                    if (RoadScene.playerY >= RoadScene.roadHeight) {
                        RoadScene.playerY = RoadScene.roadHeight;
                        RoadScene.playerState = 0;
                        RoadScene.airborne = false;
                        RoadScene.verticalSpeed = 0;
                    }
                    else {
                        RoadScene.playerState = 1;
                        pushInput(RoadScene.blankInput);
                        RoadScene.airborne = true;
                        RoadScene.canTrick = false;
                        RoadScene.verticalSpeed = 0;
                    }
                }
                else {
                    RoadScene.playerX = RoadScene.targetX;
                    // Keeps the rail's sideways motion in lateralSpeed, so a jump off carries it:
                    // 833 travelled on a rail whose x grows 80 per sample gives 833 * 80 >> 13 =
                    // 8, stored as 8 << 8 = 2048.
                    RoadScene.lateralSpeed = (RoadScene.distance - RoadScene.targetDistance) * (RoadScene.sampleRoadX[RoadScene.farIndex] - RoadScene.sampleRoadX[RoadScene.nearIndex]) >> 13 << 8;
                }
            }
            if (RoadScene.playerState != 7 && RoadScene.playerState != 8) {
                // Off the rail, lateral speed applies (>> 8), then curve drift scaled by speed:
                // slope 2 at full speed moves 6 units per tick, toward negative x for a positive
                // slope.
                RoadScene.playerX += RoadScene.lateralSpeed * AppMain.frameTicks >> 8;
                if (RoadScene.segmentSlope[RoadScene.playerSegment] != 0) {
                    final int n14 = RoadScene.slopeSteps[Math.abs(RoadScene.segmentSlope[RoadScene.playerSegment])] * AppMain.frameTicks * RoadScene.forwardSpeed / 833;
                    if (RoadScene.segmentSlope[RoadScene.playerSegment] > 0) {
                        RoadScene.playerX -= n14;
                    }
                    else {
                        RoadScene.playerX += n14;
                    }
                }
            }
            // Backdrop scroll: slope 2 at full speed moves cameraOffset by 32 per tick.
            RoadScene.cameraOffset -= (RoadScene.segmentSlope[RoadScene.playerSegment] << 4) * AppMain.frameTicks * RoadScene.forwardSpeed / 833;
            // At the ±320 edge, less the rider's 10, the rider is placed at ±310. On the ground
            // the speed reverses at half size, at least 640 inward: hitting at -2000 gives 1000,
            // at -800 it gives 640. In other states sideways speed stops.
            if (RoadScene.playerX - 10 < -320) {
                RoadScene.playerX = -310;
                if (RoadScene.playerState == 0) {
                    RoadScene.lateralSpeed = -RoadScene.lateralSpeed >> 1;
                    if (RoadScene.lateralSpeed < 640) {
                        RoadScene.lateralSpeed = 640;
                    }
                }
                else {
                    RoadScene.lateralSpeed = 0;
                }
            }
            else if (RoadScene.playerX + 10 > 320) {
                RoadScene.playerX = 310;
                if (RoadScene.playerState == 0) {
                    RoadScene.lateralSpeed = -RoadScene.lateralSpeed >> 1;
                    if (RoadScene.lateralSpeed > -640) {
                        RoadScene.lateralSpeed = -640;
                    }
                }
                else {
                    RoadScene.lateralSpeed = 0;
                }
            }
            if (RoadScene.airborne) {
                // Gravity adds 341 per tick: a -2560 jump rises for 8 ticks (-173 after 7, +168 on
                // the 8th). hitCooldown counts down, and grinding is allowed again once falling
                // with it at zero.
                for (int n15 = AppMain.frameTicks; n15 > 0; --n15) {
                    RoadScene.verticalSpeed += 341;
                    fallDistance += RoadScene.verticalSpeed;
                    --RoadScene.hitCooldown;
                    if (RoadScene.hitCooldown < 0) {
                        RoadScene.hitCooldown = 0;
                    }
                    if (RoadScene.verticalSpeed >= 0 && RoadScene.hitCooldown <= 0) {
                        RoadScene.canGrind = true;
                    }
                }
                RoadScene.playerY += fallDistance >> 8;
                if (RoadScene.playerY >= RoadScene.roadHeight) {
                    // A crash touches down into recovery.
                    if (RoadScene.playerState == 5) {
                        RoadScene.playerY = RoadScene.roadHeight;
                        RoadScene.playerState = 6;
                        RoadScene.airborne = false;
                        setState(13, 0);
                    }
                    else if ((RoadScene.playerState == 2 && RoadScene.stateStep < 3) || (RoadScene.playerState == 3 && RoadScene.stateStep < 8) || (RoadScene.playerState == 4 && RoadScene.stateStep < RoadScene.stateParams[7 + RoadScene.currentTrick].length - 3)) {
                        endCombo(false);
                        onCrash();
                    }
                    else {
                        // Sloppy landings: a spin before step 5 skids sideways at ±1280 by spin
                        // direction; a flip before step 10, or a grab before its last step, holds
                        // the landing pose 12 ticks, blocks state 10 for 12 updates and resets
                        // comboLength so the multiplier restarts.
                        if (RoadScene.playerState == 2 && RoadScene.stateStep < 5) {
                            if ((RoadScene.actionCount % 2 == 1 && RoadScene.stateId == 14) || (RoadScene.actionCount % 2 == 0 && RoadScene.stateId == 3)) {
                                RoadScene.lateralSpeed = 1280;
                            }
                            else {
                                RoadScene.lateralSpeed = -1280;
                            }
                        }
                        else if ((RoadScene.playerState == 3 && RoadScene.stateStep < 10) || (RoadScene.playerState == 4 && RoadScene.stateStep < RoadScene.stateParams[7 + RoadScene.currentTrick].length - 1)) {
                            RoadScene.bounceTimer = 12;
                            RoadScene.cooldown = 12;
                            RoadScene.comboLength = 0;
                        }
                        else {
                            RoadScene.bounceTimer = 4;
                        }
                        RoadScene.playerY = RoadScene.roadHeight;
                        // Credits the spin or flip in progress counting the partial rotation:
                        // spinCount 1 frontside on landing gives message 6.
                        if (RoadScene.playerState == 2) {
                            ++RoadScene.actionCount;
                            if (RoadScene.frontsideSpin) {
                                showMessage(5 + RoadScene.spinCount, true);
                            }
                            else {
                                showMessage(10 + RoadScene.spinCount, true);
                            }
                        }
                        else if (RoadScene.playerState == 3) {
                            if (RoadScene.frontFlip) {
                                showMessage(15 + RoadScene.flipCount, true);
                            }
                            else {
                                showMessage(18 + RoadScene.flipCount, true);
                            }
                        }
                        // A running combo starts its 30-tick bank countdown.
                        if (!RoadScene.comboEnded) {
                            RoadScene.bankTimer = 0;
                        }
                        markComboTime();
                        RoadScene.playerState = 0;
                        RoadScene.airborne = false;
                    }
                }
            }
            else if (RoadScene.playerState != 7 && RoadScene.playerState != 8) {
                RoadScene.playerY = RoadScene.roadHeight;
            }
            // The camera follows three quarters of the rider's x: playerX 200 puts it at
            // roadOffsetX + 150, the rider 50 units right of centre.
            RoadScene.cameraX = RoadScene.roadOffsetX + RoadScene.playerX - RoadScene.playerX / 4;
            RoadScene.cameraYOffset = (RoadScene.playerY - RoadScene.roadHeight) * 3 / 4;
            switch (RoadScene.playerState) {
            case 0: {
                // Ground pose: frame 16 while bouncing, else lean frames 0..6 from lateral speed,
                // (lateralSpeed + 2560) * 7 / 5120; 0 gives frame 3, -2560 frame 0. The count is
                // reversed while the sprite is mirrored.
                if (RoadScene.bounceTimer > 0) {
                    RoadScene.bounceTimer -= AppMain.frameTicks;
                    RoadScene.animFrame = 16;
                    break;
                }
                if (RoadScene.flipFlag == 0) {
                    RoadScene.animFrame = (RoadScene.lateralSpeed + 2560) * 7 / 5120;
                    if (RoadScene.animFrame >= 7) {
                        RoadScene.animFrame = 6;
                    }
                    break;
                }
                RoadScene.animFrame = 6 - (RoadScene.lateralSpeed + 2560) * 7 / 5120;
                if (RoadScene.animFrame < 0) {
                    RoadScene.animFrame = 0;
                }
                if (RoadScene.animFrame >= 7) {
                    RoadScene.animFrame = 6;
                }
                break;
            }
            case 11: {
                // Crouch: +75 per update; the crouch pose shows from the second update, and the
                // charge caps at 2133.
                RoadScene.liftHeight += 75;
                if (RoadScene.liftHeight > 75) {
                    RoadScene.animFrame = 16;
                }
                if (RoadScene.liftHeight > 2133) {
                    RoadScene.liftHeight = 2133;
                }
                break;
            }
            default:
                break;
            }
            advanceObjects();
            // 350 ms after the last gesture key a blank is pushed, so old keys cannot complete a
            // gesture.
            if (RoadScene.inputHistory[0] != RoadScene.blankInput && System.currentTimeMillis() - RoadScene.lastInputTime > 350L) {
                pushInput(RoadScene.blankInput);
            }
            if (RoadScene.comboEnded && System.currentTimeMillis() - RoadScene.comboTimestamp > 1750L) {
                RoadScene.showScore = false;
            }
        }
    }

    /**
     * Crash: a combo waiting to bank on the ground is banked first, then the rider bounces up at
     * -3413 with speed halved and capped at 333, and pending keys are cleared.
     */
    private static void onCrash() {
        if (RoadScene.playerState == 0 && RoadScene.bankTimer > 0) {
            endCombo(true);
        }
        RoadScene.playerState = 5;
        RoadScene.verticalSpeed = -3413;
        RoadScene.forwardSpeed /= 2;
        if (RoadScene.forwardSpeed > 333) {
            RoadScene.forwardSpeed = 333;
        }
        RoadScene.playerY = RoadScene.roadHeight;
        RoadScene.airborne = true;
        RoadScene.showScore = false;
        setState(12, 0);
        EffectPlayer.play((byte) 3, false, 0);
        InputPad.clearKeys();
    }

    /**
     * Collision pass. From the newest slot it walks while slot distance is at least
     * targetDistance; slots at or before distance were crossed this tick and are tested against
     * the rider's swept x range widened by the type's half-width. The walk ends at the first slot
     * behind targetDistance, which relies on slots running far to near.
     */
    private static void advanceObjects() {
        RoadScene.objectCursor = RoadScene.objectSlotBase;
        while (RoadScene.objectSlotDist[RoadScene.objectCursor] >= RoadScene.targetDistance) {
            if (RoadScene.objectSlotDist[RoadScene.objectCursor] <= RoadScene.distance) {
                final int n = RoadScene.hitHalfWidths[RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0]];
                final int n2 = RoadScene.objectSlotOffsetX[RoadScene.objectCursor];
                int n3;
                int n4;
                if (RoadScene.playerX < RoadScene.prevPlayerX) {
                    n3 = RoadScene.playerX;
                    n4 = RoadScene.prevPlayerX;
                }
                else {
                    n3 = RoadScene.prevPlayerX;
                    n4 = RoadScene.playerX;
                }
                if (n2 + n > n3 && n2 - n < n4) {
                    final int b = RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0];
                    final int b2 = RoadScene.hitHeights[RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0]];
                    int y = RoadScene.objectSlotOffsetY[RoadScene.objectCursor];
                    if (b == 9) {
                        y = RoadScene.objectSlotOffsetY[RoadScene.objectCursor];
                    }
                    int n5;
                    int n6;
                    if (RoadScene.playerY < RoadScene.prevPlayerY) {
                        n5 = RoadScene.playerY;
                        n6 = RoadScene.prevPlayerY;
                    }
                    else {
                        n5 = RoadScene.prevPlayerY;
                        n6 = RoadScene.playerY;
                    }
                    int y2 = RoadScene.playerY;
                    if (b == 9) {
                        y2 = 0;
                    }
                    // The vertical test uses the slot's offsetY, the type's hitHeights entry and
                    // the rider's swept height range; type 9 leaves the rider's height out.
                    if (y + y2 >= n5 && y - b2 <= n6) {
                        // Type 0 crashes and loses the combo.
                        if (b == 0) {
                            endCombo(false);
                            onCrash();
                        }
                        else if (b <= 6) {
                            if (!RoadScene.comboEnded && RoadScene.playerState != 10) {
                                endCombo(true);
                                resetCombo();
                            }
                            if (b <= 3) {
                                RoadScene.verticalSpeed = -4266;
                            }
                            else {
                                RoadScene.verticalSpeed = -5973;
                            }
                            if (RoadScene.playerState == 11) {
                                RoadScene.verticalSpeed -= RoadScene.liftHeight;
                                RoadScene.liftHeight = 0;
                            }
                            RoadScene.playerState = 1;
                            RoadScene.airborne = true;
                            RoadScene.canTrick = true;
                            RoadScene.canGrind = true;
                            setState(0, 0);
                            EffectPlayer.play((byte) 4, false, 0);
                        }
                        else if (RoadScene.objectSlotType[RoadScene.objectCursor] == RoadScene.currentEvent && !RoadScene.objectSlotDone[RoadScene.objectCursor]) {
                            if (b == 7) {
                                RoadScene.objectSlotDone[RoadScene.objectCursor] = true;
                                RoadScene.eventTimer += 90;
                                ++RoadScene.hitCount;
                                InputPad.clearKeys();
                                EffectPlayer.play((byte) 7, false, 0);
                            }
                            else if (b == 10) {
                                if (RoadScene.currentEvent != -1) {
                                    RoadScene.objectSlotDone[RoadScene.objectCursor] = true;
                                    ++RoadScene.hitCount;
                                    AppMain.changeState(104);
                                }
                                InputPad.clearKeys();
                                EffectPlayer.play((byte) 7, false, 0);
                            }
                            else if (b == 9) {
                                RoadScene.objectSlotDone[RoadScene.objectCursor] = true;
                                ++RoadScene.hitCount;
                                ++RoadScene.flagCount;
                                // Once eventGoal2 flags are passed, the event succeeds if score
                                // reached eventGoal and fails with reason 1 otherwise.
                                if (RoadScene.flagCount >= RoadScene.eventGoal2) {
                                    if (RoadScene.score < RoadScene.eventGoal) {
                                        AppMain.changeState(103);
                                        RoadScene.failReason = 1;
                                    }
                                    else {
                                        AppMain.changeState(104);
                                    }
                                }
                                InputPad.clearKeys();
                                EffectPlayer.play((byte) 6, false, 0);
                            }
                            else if (b == 8) {
                                RoadScene.objectSlotDone[RoadScene.objectCursor] = true;
                                ++RoadScene.collectedCount;
                                InputPad.clearKeys();
                                EffectPlayer.play((byte) 5, false, 0);
                            }
                        }
                    }
                    else {
                        final int b3 = RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0];
                        // Passing over a flag without touching it vertically fails the event with
                        // reason 3.
                        if (RoadScene.objectSlotType[RoadScene.objectCursor] == RoadScene.currentEvent && !RoadScene.objectSlotDone[RoadScene.objectCursor] && b3 == 9) {
                            AppMain.changeState(103);
                            RoadScene.failReason = 3;
                        }
                    }
                }
                else {
                    // Outside in x: gates and the finish still count; the finish completes the
                    // event, adding pendingPoints to score when on the ground. A flag missed
                    // sideways fails with reason 3.
                    final int b4 = RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0];
                    if (RoadScene.objectSlotType[RoadScene.objectCursor] == RoadScene.currentEvent && !RoadScene.objectSlotDone[RoadScene.objectCursor]) {
                        if (b4 == 7 || b4 == 10) {
                            ++RoadScene.hitCount;
                            if (b4 == 10) {
                                RoadScene.objectSlotDone[RoadScene.objectCursor] = true;
                                if (RoadScene.playerState == 0) {
                                    RoadScene.score += RoadScene.pendingPoints;
                                }
                                AppMain.changeState(104);
                            }
                        }
                        else if (b4 == 9) {
                            AppMain.changeState(103);
                            RoadScene.failReason = 3;
                        }
                    }
                }
            }
            ++RoadScene.objectCursor;
            if (RoadScene.objectCursor >= 20) {
                RoadScene.objectCursor = 0;
            }
        }
    }

    /**
     * Perspective with focal scale 4096 and screen centre (64, 71): x - cameraX = 100 at depth
     * 5096 lands at 64 + 409600 / 5096 = 144. tilt offsets y in proportion to depth beyond 5096,
     * so pitch tilts the view about the rider's depth.
     */
    private static void projectPoint(final int x, final int y, final int z) {
        final int tilt = (RoadScene.pitch >> 8) * (z - 5096) >> 10;
        RoadScene.projectedX = 64 + (x - RoadScene.cameraX << 12) / z;
        RoadScene.projectedY = 71 + (y + tilt << 12) / z;
    }

    /**
     * Extends the ring ahead of distance and derives the rider-position values. With b true it
     * first reseeds the generator one sample before the lap start: the last segment, 8192 before
     * its end, so the next sample begins segment 0 at offset 0 and position trackLength.
     */
    private static void updateRoadSamples(final boolean b) {
        try {
            if (b) {
                int n = 0;
                RoadScene.sampleHead = 0;
                RoadScene.heightVelocity = 0;
                RoadScene.heightAccum = 0;
                RoadScene.curveAccum = 0;
                RoadScene.railIndex = 0;
                RoadScene.railOffset = 0;
                RoadScene.curveVelocity = 0;
                // n ends at 8192, one sample.
                while (n < 1000) {
                    n += 8192;
                }
                RoadScene.segIndex = RoadScene.segmentCount - 1;
                RoadScene.segOffset = RoadScene.segmentLength[RoadScene.segIndex] - n;
                RoadScene.samplePos[0] = RoadScene.trackLength - n;
                RoadScene.sampleY[0] = 0;
                RoadScene.sampleHeight[0] = 0;
                RoadScene.sampleFlags[0] = 0;
                RoadScene.sampleObjectIndex[0] = -1;
                RoadScene.sampleSegment[0] = RoadScene.segmentCount - 1;
                for (int i = 0; i < RoadScene.sampleRoadX.length; ++i) {
                    RoadScene.sampleRoadX[i] = 321;
                }
            }
            // Keeps the farthest sample at least 54904 beyond distance; each pass generates one
            // sample into the next ring slot.
            final int n5 = RoadScene.distance - 1000 + 55904;
            while (RoadScene.samplePos[RoadScene.sampleHead] < n5) {
                int sampleHead = RoadScene.sampleHead;
                if (++sampleHead >= 10) {
                    sampleHead = 0;
                }
                // Eight sub-steps per sample: each adds segmentAccel to heightVelocity, clamps it
                // to the segment's bounds and accumulates height; the curve integrates
                // segmentSlope twice in the same way.
                for (int j = 8; j > 0; --j) {
                    RoadScene.heightVelocity += RoadScene.segmentAccel[RoadScene.segIndex];
                    if (RoadScene.heightVelocity > RoadScene.segmentSpeedMax[RoadScene.segIndex]) {
                        RoadScene.heightVelocity = RoadScene.segmentSpeedMax[RoadScene.segIndex];
                    }
                    if (RoadScene.heightVelocity < RoadScene.segmentSpeedMin[RoadScene.segIndex]) {
                        RoadScene.heightVelocity = RoadScene.segmentSpeedMin[RoadScene.segIndex];
                    }
                    RoadScene.heightAccum += RoadScene.heightVelocity;
                    RoadScene.curveVelocity += RoadScene.segmentSlope[RoadScene.segIndex];
                    RoadScene.curveAccum += RoadScene.curveVelocity;
                    RoadScene.sampleY[sampleHead] = RoadScene.curveAccum;
                }
                int distance3;
                // distance3 is the head's position wrapped into the lap; the new sample sits at
                // distance3 + 8192.
                for (distance3 = RoadScene.samplePos[RoadScene.sampleHead]; distance3 >= RoadScene.trackLength; distance3 -= RoadScene.trackLength) {}
                // Each objectTable row at exactly the new sample's position spawns into a fresh
                // slot. Rows must be in position order and on sample positions, since a row that
                // never matches holds back every later row.
                while (distance3 + 8192 == RoadScene.objectTable[RoadScene.nextObjectRow][2]) {
                    --RoadScene.objectSlotBase;
                    if (RoadScene.objectSlotBase < 0) {
                        RoadScene.objectSlotBase = 19;
                    }
                    RoadScene.objectSlotRow[RoadScene.objectSlotBase] = RoadScene.nextObjectRow;
                    RoadScene.objectSlotDone[RoadScene.objectSlotBase] = false;
                    RoadScene.objectSlotDist[RoadScene.objectSlotBase] = RoadScene.samplePos[RoadScene.sampleHead] + 8192;
                    // Percent to road units: 0 gives -320, 50 gives 0, 100 gives 320.
                    RoadScene.objectSlotOffsetX[RoadScene.objectSlotBase] = RoadScene.objectTable[RoadScene.nextObjectRow][3] * 640 / 100 - 320;
                    RoadScene.objectSlotOffsetY[RoadScene.objectSlotBase] = RoadScene.sampleHeight[RoadScene.sampleHead] - RoadScene.objectTable[RoadScene.nextObjectRow][5];
                    RoadScene.objectSlotType[RoadScene.objectSlotBase] = (byte) RoadScene.objectTable[RoadScene.nextObjectRow][4];
                    ++RoadScene.nextObjectRow;
                    if (RoadScene.nextObjectRow >= RoadScene.objectTable.length) {
                        RoadScene.nextObjectRow = 0;
                    }
                }
                // Inside the current rail's span its x and y are interpolated along its length, y
                // added to heightAccum so the rail follows the road. A rail from x -100 to 100
                // over 32768 gives x 0 at 16384 in.
                if (RoadScene.railIndex < RoadScene.rails.length && distance3 >= RoadScene.rails[RoadScene.railIndex][0] && distance3 <= RoadScene.rails[RoadScene.railIndex][0] + RoadScene.rails[RoadScene.railIndex][1]) {
                    final int n7 = RoadScene.rails[RoadScene.railIndex][3] - RoadScene.rails[RoadScene.railIndex][2];
                    final int n8 = RoadScene.rails[RoadScene.railIndex][5] - RoadScene.rails[RoadScene.railIndex][4];
                    RoadScene.sampleRoadX[sampleHead] = RoadScene.rails[RoadScene.railIndex][2] + n7 * (distance3 - RoadScene.rails[RoadScene.railIndex][0]) / RoadScene.rails[RoadScene.railIndex][1];
                    RoadScene.sampleRoadY[sampleHead] = RoadScene.heightAccum + RoadScene.rails[RoadScene.railIndex][4] + n8 * (distance3 - RoadScene.rails[RoadScene.railIndex][0]) / RoadScene.rails[RoadScene.railIndex][1];
                    // railOffset grows 8192 per sample and the next rail is taken when it equals
                    // the rail length exactly, so rail lengths need to be multiples of 8192; a
                    // rail starting right where the last ended begins at offset 8192.
                    if (RoadScene.railOffset == RoadScene.rails[RoadScene.railIndex][1]) {
                        ++RoadScene.railIndex;
                        if (RoadScene.railIndex < RoadScene.rails.length && distance3 == RoadScene.rails[RoadScene.railIndex][0]) {
                            RoadScene.railOffset = 8192;
                        }
                        else {
                            RoadScene.railOffset = 0;
                        }
                    }
                    else {
                        RoadScene.railOffset += 8192;
                    }
                }
                else {
                    RoadScene.railOffset = 0;
                    RoadScene.sampleRoadX[sampleHead] = 321;
                }
                RoadScene.sampleHeight[sampleHead] = RoadScene.heightAccum;
                // Curve change from the old head to the new sample, stored on the old head.
                RoadScene.sampleSlopeDelta[RoadScene.sampleHead] = RoadScene.sampleY[sampleHead] - RoadScene.sampleY[RoadScene.sampleHead];
                RoadScene.samplePos[sampleHead] = RoadScene.samplePos[RoadScene.sampleHead] + 8192;
                RoadScene.segOffset += 8192;
                // Segment change; wrapping to segment 0 also restarts the rail list for the new
                // lap.
                if (RoadScene.segOffset >= RoadScene.segmentLength[RoadScene.segIndex]) {
                    ++RoadScene.segIndex;
                    if (RoadScene.segIndex >= RoadScene.segmentCount) {
                        RoadScene.segIndex = 0;
                        RoadScene.railIndex = 0;
                        RoadScene.railOffset = 0;
                    }
                    RoadScene.segOffset = 0;
                }
                RoadScene.sampleSegment[sampleHead] = RoadScene.segIndex;
                for (int k = 0; k < 2; ++k) {
                    switch (RoadScene.segmentFlags[RoadScene.segIndex][k] >> 8) {
                    case 0: {
                        // High rule 0: the first sample of a rule-0 segment after a segment with
                        // another rule gets piece 12; other samples cycle 13..16 every four
                        // samples (segOffset % 32768 >> 13).
                        if (RoadScene.segOffset == 0 && RoadScene.segmentFlags[RoadScene.sampleSegment[RoadScene.sampleHead]][k] >> 8 != 0) {
                            RoadScene.spriteTypeA[sampleHead][k] = 12;
                            break;
                        }
                        RoadScene.spriteTypeA[sampleHead][k] = 13 + (RoadScene.segOffset % 32768 >> 13);
                        break;
                    }
                    case 3: {
                        // High rule 3: piece 8 on every second sample.
                        if (RoadScene.segOffset % 16384 == 0) {
                            RoadScene.spriteTypeA[sampleHead][k] = 8;
                            break;
                        }
                        RoadScene.spriteTypeA[sampleHead][k] = 255;
                        break;
                    }
                    case 4: {
                        RoadScene.spriteTypeA[sampleHead][k] = 255;
                        break;
                    }
                    default: {
                        RoadScene.spriteTypeA[sampleHead][k] = 255;
                        break;
                    }
                    }
                    switch (RoadScene.segmentFlags[RoadScene.segIndex][k] & 0xFF) {
                    case 1: {
                        // Low rule 1 cycles pieces 2, 3, 4 and an empty fourth sample.
                        final int n9 = RoadScene.segOffset % 32768 >> 13;
                        if (n9 == 3) {
                            RoadScene.spriteTypeB[sampleHead][k] = 255;
                            break;
                        }
                        RoadScene.spriteTypeB[sampleHead][k] = 2 + n9;
                        break;
                    }
                    case 2: {
                        // Low rule 2: piece 7 at a segment start when the previous segment's high
                        // byte is not 2, otherwise 6.
                        if (RoadScene.segOffset == 0 && RoadScene.segmentFlags[RoadScene.sampleSegment[RoadScene.sampleHead]][k] >> 8 != 2) {
                            RoadScene.spriteTypeB[sampleHead][k] = 7;
                            break;
                        }
                        RoadScene.spriteTypeB[sampleHead][k] = 6;
                        break;
                    }
                    case 5: {
                        RoadScene.spriteTypeB[sampleHead][k] = 10;
                        break;
                    }
                    case 6: {
                        RoadScene.spriteTypeB[sampleHead][k] = 11;
                        break;
                    }
                    case 7: {
                        RoadScene.spriteTypeB[sampleHead][k] = 17;
                        break;
                    }
                    default: {
                        RoadScene.spriteTypeB[sampleHead][k] = 255;
                        break;
                    }
                    }
                }
                RoadScene.sampleFlags[sampleHead] = 0;
                RoadScene.sampleObjectIndex[sampleHead] = -1;
                // Event zones run 32768 units from each event's position [3]. The first event
                // whose zone holds the new sample decides: its start sample gets bits 1 and 4, its
                // end sample bit 2, inner samples bit 4.
                int l = 0;
                while (l < RoadScene.stageData[RoadScene.stageIndex].length) {
                    if (RoadScene.stageData[RoadScene.stageIndex][l][3] > distance3 + 8192 || RoadScene.stageData[RoadScene.stageIndex][l][3] + 32768 < distance3 + 8192) {
                        ++l;
                        continue;
                    }
                    if (RoadScene.stageData[RoadScene.stageIndex][l][3] == distance3 + 8192) {
                        RoadScene.sampleFlags[sampleHead] |= 1;
                        RoadScene.sampleFlags[sampleHead] |= 4;
                        RoadScene.sampleObjectIndex[sampleHead] = (byte) l;
                    }
                    else if (RoadScene.stageData[RoadScene.stageIndex][l][3] + 32768 == distance3 + 8192) {
                        RoadScene.sampleFlags[sampleHead] |= 2;
                    }
                    else {
                        RoadScene.sampleFlags[sampleHead] |= 4;
                        RoadScene.sampleObjectIndex[sampleHead] = (byte) l;
                    }
                    break;
                }
                RoadScene.sampleHead = sampleHead;
            }
            // Walks back from the head to the last sample at or before distance; farIndex is the
            // one after it.
            RoadScene.farIndex = RoadScene.sampleHead;
            RoadScene.nearIndex = RoadScene.sampleHead;
            while (RoadScene.samplePos[RoadScene.nearIndex] > RoadScene.distance) {
                RoadScene.farIndex = RoadScene.nearIndex;
                --RoadScene.nearIndex;
                if (RoadScene.nearIndex < 0) {
                    RoadScene.nearIndex = 9;
                }
            }
            if (AppMain.state == 101 || AppMain.state == 113) {
                RoadScene.cameraYOffset = 0;
            }
            // Values at the rider interpolate near to far with fraction (distance -
            // samplePos[near]) / 8192 via >> 13: heights 100 and 180 with distance 2048 past near
            // give roadHeight 100 + (80 * 2048 >> 13) = 120.
            RoadScene.roadOffsetX = RoadScene.sampleY[RoadScene.nearIndex] + (RoadScene.sampleSlopeDelta[RoadScene.nearIndex] * (RoadScene.distance - RoadScene.samplePos[RoadScene.nearIndex]) >> 13);
            RoadScene.slopeFar = RoadScene.sampleSlopeDelta[RoadScene.nearIndex] + ((RoadScene.sampleSlopeDelta[RoadScene.farIndex] - RoadScene.sampleSlopeDelta[RoadScene.nearIndex]) * (RoadScene.distance - RoadScene.samplePos[RoadScene.nearIndex]) >> 13);
            RoadScene.heightDelta = RoadScene.sampleHeight[RoadScene.farIndex] - RoadScene.sampleHeight[RoadScene.nearIndex];
            RoadScene.roadHeight = RoadScene.sampleHeight[RoadScene.nearIndex] + (RoadScene.heightDelta * (RoadScene.distance - RoadScene.samplePos[RoadScene.nearIndex]) >> 13);
            // offsetX starts at slopeFar times the head's distance ahead; drawSegment subtracts
            // slopeFar per segment, bringing it near zero by the rider.
            RoadScene.offsetX = RoadScene.slopeFar * (RoadScene.samplePos[RoadScene.sampleHead] - RoadScene.distance) >> 13;
            RoadScene.sampleScreenX[RoadScene.sampleHead] = RoadScene.sampleY[RoadScene.sampleHead] - RoadScene.offsetX;
            RoadScene.playerSegment = RoadScene.sampleSegment[RoadScene.nearIndex];
            RoadScene.prevTargetY = RoadScene.targetY;
            // A rail needs entries on both sides of the rider, otherwise targetX is 321.
            if (RoadScene.sampleRoadX[RoadScene.nearIndex] != 321 && RoadScene.sampleRoadX[RoadScene.farIndex] != 321) {
                RoadScene.targetX = RoadScene.sampleRoadX[RoadScene.nearIndex] + ((RoadScene.sampleRoadX[RoadScene.farIndex] - RoadScene.sampleRoadX[RoadScene.nearIndex]) * (RoadScene.distance - RoadScene.samplePos[RoadScene.nearIndex]) >> 13);
                RoadScene.targetY = RoadScene.sampleRoadY[RoadScene.nearIndex] + ((RoadScene.sampleRoadY[RoadScene.farIndex] - RoadScene.sampleRoadY[RoadScene.nearIndex]) * (RoadScene.distance - RoadScene.samplePos[RoadScene.nearIndex]) >> 13);
            }
            else {
                RoadScene.targetX = 321;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draws the current state: the road scene under every overlay except the loading screen, then
     * the overlay's panel.
     */
    public static void paintState(final Graphics graphics) {
        switch (AppMain.state) {
        case 101:
        case 113: {
            drawBackground(graphics);
            drawScore(graphics);
            drawHud(graphics);
            break;
        }
        case 102: {
            drawBackground(graphics);
            graphics.setColor(0);
            // Preview panel: title, event kind, description, best score, goal for score events,
            // reward, and a tick when completed.
            graphics.fillRect(0, RoadScene.hudTop + SpriteBank.metrics[0] / 2, 128, RoadScene.layoutBody + SpriteBank.metrics[0] / 2);
            SpriteBank.drawString(graphics, 0, AppMain.texts[350], 4, RoadScene.hudTop, -1, 20, -1);
            SpriteBank.drawString(graphics, 0, AppMain.texts[72 + RoadScene.stageData[RoadScene.stageIndex][RoadScene.previewEvent][0] + 46], 124, RoadScene.hudTop, -1, 24, -1);
            SpriteBank.drawText(graphics, RoadScene.panelText, RoadScene.panelTextLines, 64, RoadScene.hudTop + SpriteBank.metrics[0], 120, 1, -1, SpriteBank.metrics[1], 17, false);
            int offset = SpriteBank.metrics[1];
            SpriteBank.drawString(graphics, 1, AppMain.texts[335] + RoadScene.bestScores[RoadScene.stageIndex][RoadScene.previewEvent], 4, RoadScene.hudTop + RoadScene.layoutMid - offset, -1, 532, -1);
            if (RoadScene.eventKind == 0) {
                offset += SpriteBank.metrics[1];
                SpriteBank.drawString(graphics, 1, AppMain.texts[88] + ": " + RoadScene.stageData[RoadScene.stageIndex][RoadScene.previewEvent][4], 4, RoadScene.hudTop + RoadScene.layoutMid - offset, -1, 532, -1);
            }
            final int lineOffset = offset + SpriteBank.metrics[1];
            SpriteBank.drawString(graphics, 1, AppMain.texts[334] + AppMain.texts[77 + RoadScene.stageData[RoadScene.stageIndex][RoadScene.previewEvent][1] + 46], 4, RoadScene.hudTop + RoadScene.layoutMid - lineOffset, -1, 276, -1);
            if (RoadScene.unlocked[RoadScene.stageIndex][RoadScene.previewEvent]) {
                SpriteBank.drawSprite(57, 120, RoadScene.hudTop + RoadScene.layoutMid - SpriteBank.metrics[1], 0, 0);
            }
            // Completed events show the yes/no choice with arrows visible 4 frames in 6; new
            // events show two prompt rows instead.
            if (RoadScene.unlocked[RoadScene.stageIndex][RoadScene.previewEvent]) {
                SpriteBank.drawString(graphics, 0, AppMain.texts[336], 64, RoadScene.hudTop + RoadScene.layoutBottom - SpriteBank.metrics[0] - SpriteBank.metrics[1], -1, 17, -1);
                SpriteBank.drawString(graphics, 1, AppMain.texts[48], 42, RoadScene.hudTop + RoadScene.layoutBottom - SpriteBank.metrics[1], -1, 17, -1);
                SpriteBank.drawString(graphics, 1, AppMain.texts[49], 85, RoadScene.hudTop + RoadScene.layoutBottom - SpriteBank.metrics[1], -1, 17, -1);
                final int n13 = RoadScene.yesChosen ? 42 : 85;
                if (AppMain.frameCounter % 6 >= 2) {
                    SpriteBank.drawSprite(14, n13 - 16, RoadScene.hudTop + RoadScene.layoutBottom - SpriteBank.metrics[1] + SpriteBank.metrics[1] / 2, 0, 0);
                    SpriteBank.drawSprite(15, n13 + 16, RoadScene.hudTop + RoadScene.layoutBottom - SpriteBank.metrics[1] + SpriteBank.metrics[1] / 2, 0, 0);
                }
                break;
            }
            SpriteBank.drawString(graphics, 0, AppMain.texts[329], 64, RoadScene.hudTop + RoadScene.layoutBottom - SpriteBank.metrics[0] - SpriteBank.metrics[1], -1, 273, -1);
            SpriteBank.drawString(graphics, 0, AppMain.texts[330], 64, RoadScene.hudTop + RoadScene.layoutBottom - SpriteBank.metrics[1], -1, 273, -1);
            break;
        }
        case 103: {
            drawBackground(graphics);
            drawHud(graphics);
            graphics.setColor(0);
            final int layoutBarY = RoadScene.layoutBarY;
            graphics.fillRect(0, layoutBarY + 1, 128, RoadScene.layoutBarH);
            SpriteBank.drawString(graphics, 0, AppMain.texts[337], 64, layoutBarY, -1, 3, -1);
            SpriteBank.drawText(graphics, RoadScene.panelText, RoadScene.panelTextLines, 64, layoutBarY + SpriteBank.metrics[1], 120, 1, -1, SpriteBank.metrics[1], 3, false);
            final int n14 = RoadScene.layoutBarY + RoadScene.layoutTotal - SpriteBank.metrics[0] - SpriteBank.metrics[1];
            graphics.fillRect(0, n14 + 1, 128, RoadScene.layoutBarH);
            SpriteBank.drawString(graphics, 0, AppMain.texts[344], 64, n14, -1, 3, -1);
            SpriteBank.drawString(graphics, 1, AppMain.texts[48], 42, n14 + SpriteBank.metrics[1], -1, 3, -1);
            SpriteBank.drawString(graphics, 1, AppMain.texts[49], 85, n14 + SpriteBank.metrics[1], -1, 3, -1);
            final int n15 = RoadScene.yesChosen ? 42 : 85;
            if (AppMain.frameCounter % 6 >= 2) {
                SpriteBank.drawSprite(14, n15 - 16, n14 + SpriteBank.metrics[1] + 1, 0, 0);
                SpriteBank.drawSprite(15, n15 + 16, n14 + SpriteBank.metrics[1] + 1, 0, 0);
            }
            break;
        }
        case 104: {
            drawBackground(graphics);
            drawHud(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, RoadScene.layoutCenterY + SpriteBank.metrics[0] / 2, 128, RoadScene.layoutSum + SpriteBank.metrics[0] / 2);
            SpriteBank.drawString(graphics, 0, AppMain.texts[345], 64, RoadScene.layoutCenterY, -1, 17, -1);
            SpriteBank.drawString(graphics, 1, AppMain.texts[335] + RoadScene.lastEventScore, 64, RoadScene.layoutCenterY + SpriteBank.metrics[0], -1, 17, -1);
            SpriteBank.drawString(graphics, 1, AppMain.texts[346] + RoadScene.score, 64, RoadScene.layoutCenterY + SpriteBank.metrics[0] + SpriteBank.metrics[1], -1, 17, -1);
            // The new-best row blinks, hidden 2 frames in 6, only when the score beat the old
            // best.
            if (RoadScene.score <= RoadScene.lastEventScore || AppMain.frameCounter % 6 >= 2) {
                SpriteBank.drawString(graphics, 0, AppMain.texts[347], 64, RoadScene.layoutCenterY + SpriteBank.metrics[0] + 2 * SpriteBank.metrics[1] + RoadScene.layoutGapB, -1, 17, -1);
            }
            break;
        }
        case 105: {
            drawBackground(graphics);
            drawScore(graphics);
            drawHud(graphics);
            graphics.setColor(0);
            GameScreens.drawBand(graphics, MenuList.menuY, MenuList.menuHeight);
            MenuList.draw(graphics);
            break;
        }
        case 106:
        case 109:
        case 110: {
            drawBackground(graphics);
            drawScore(graphics);
            drawHud(graphics);
            GameScreens.drawPopup(graphics);
            break;
        }
        case 111: {
            drawBackground(graphics);
            drawHud(graphics);
            graphics.setColor(0);
            GameScreens.drawBand(graphics, RoadScene.rewardY, RoadScene.rewardHeight);
            int n17 = 0;
            if (AppMain.frameCounter % 6 >= 2) {
                SpriteBank.drawString(graphics, 0, AppMain.texts[356 + RoadScene.eventData[1]], 64, RoadScene.rewardY, -1, 17, -1);
            }
            if (RoadScene.eventData[1] == 1) {
                n17 = SpriteBank.metrics[1];
                SpriteBank.drawString(graphics, 0, AppMain.texts[GameScreens.unlockTextIds[5 + RoadScene.starCount - 1][0]], 64, RoadScene.rewardY + n17, -1, 17, -1);
            }
            SpriteBank.drawText(graphics, RoadScene.panelText, RoadScene.panelTextLines, 64, RoadScene.rewardY + SpriteBank.metrics[0] + n17 + RoadScene.halfGapSmall, 120, 1, -1, SpriteBank.metrics[1], 17, false);
            break;
        }
        case 112: {
            drawBackground(graphics);
            drawHud(graphics);
            GameScreens.drawBand(graphics, 24, 94);
            GameScreens.drawList(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 142 - SpriteBank.metrics[1], 128, SpriteBank.metrics[1]);
            // Completion percent from stars: 3 stars give 60.
            SpriteBank.drawString(graphics, 1, String.valueOf(RoadScene.starCount * 100 / 5) + AppMain.texts[111], 64, 142, -1, 321, -1);
            break;
        }
        case 114: {
            drawBackground(graphics);
            graphics.setColor(0);
            GameScreens.drawBand(graphics, RoadScene.panelY, RoadScene.panelTotal);
            // Heading by stage total against the goal: with goal 10000, 4000 gives text 325, 6000
            // text 326, 12000 text 327.
            int n18 = 325;
            if (RoadScene.stageScore > RoadScene.goals[RoadScene.stageIndex] / 2) {
                n18 = 326;
            }
            if (RoadScene.stageScore > RoadScene.goals[RoadScene.stageIndex]) {
                n18 = 327;
            }
            SpriteBank.drawString(graphics, 0, AppMain.texts[n18], 64, RoadScene.panelY + 8, -1, 17, -1);
            drawResultsPanel(graphics, 0, RoadScene.panelY + 8 + SpriteBank.metrics[0]);
            break;
        }
        case 115: {
            drawBackground(graphics);
            graphics.setColor(0);
            GameScreens.drawBand(graphics, RoadScene.resultPanelY, RoadScene.resultPanelHeight);
            int lineY = RoadScene.resultPanelY + 8 + SpriteBank.metrics[1] + 8;
            SpriteBank.drawString(graphics, 1, AppMain.texts[335] + RoadScene.bestScoreShown, 64, lineY, -1, 17, -1);
            lineY += SpriteBank.metrics[1];
            SpriteBank.drawString(graphics, 1, AppMain.texts[346] + RoadScene.score, 64, lineY, -1, 17, -1);
            lineY = lineY + (SpriteBank.metrics[1] + 8);
            if (RoadScene.score <= RoadScene.bestScoreShown || AppMain.frameCounter % 6 >= 2) {
                SpriteBank.drawString(graphics, 0, AppMain.texts[((RoadScene.score > RoadScene.bestScoreShown) ? 27 : 28) + 320], 64, lineY, -1, 17, -1);
            }
            break;
        }
        case 116: {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 142);
            SpriteBank.drawSprite(7, 64, 8, 0, 0);
            SpriteBank.drawText(graphics, RoadScene.panelText, RoadScene.panelTextLines, 64, RoadScene.tipY, 120, 1, -1, SpriteBank.metrics[1], 17, false);
            graphics.setColor(32768);
            graphics.fillRect(8, 130, 112, 4);
            graphics.setColor(65280);
            // Loading bar fill, 112 pixels times the loaded fraction.
            graphics.fillRect(8, 130, 112 * SpriteBank.loadedCount / SpriteBank.loadTotal, 4);
            if (SpriteBank.loadedCount == SpriteBank.loadTotal) {
                if (AppMain.frameCounter % 10 < 7) {
                    SpriteBank.drawString(graphics, 0, AppMain.texts[112], 64, 130 - SpriteBank.metrics[0] + 10, -1, 17, -1);
                }
                break;
            }
            SpriteBank.drawString(graphics, 0, AppMain.texts[46], 64, 130 - SpriteBank.metrics[0] + 10, -1, 17, -1);
            break;
        }
        case 117: {
            drawBackground(graphics);
            graphics.setColor(0);
            GameScreens.drawBand(graphics, RoadScene.resultY, RoadScene.resultHeight);
            SpriteBank.drawString(graphics, 0, AppMain.texts[332], 64, RoadScene.resultY + 8 - SpriteBank.metrics[0] / 2, -1, 17, -1);
            SpriteBank.drawString(graphics, 0, AppMain.texts[333], 64, RoadScene.resultY + 8 + SpriteBank.metrics[0] / 2, -1, 17, -1);
            MenuList.draw(graphics);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Paints sky, ground fill and backdrop, then the road from the farthest sample toward the
     * rider so nearer pieces overwrite farther ones, and the rider last.
     */
    private static void drawBackground(final Graphics graphics) {
        graphics.setClip(0, 0, 128, 142);
        // A point at depth 1048576 gives the horizon row; with zero pitch it is 71, so n is 54.
        projectPoint(0, 0, 1048576);
        final int n = RoadScene.projectedY - 17;
        final int cameraOffset = RoadScene.cameraOffset - (RoadScene.playerX << 2);
        // Six bands 9 pixels apart, each filled down to n, colours stepping from top to bottom;
        // the loop stops once a band starts more than 17 below n.
        for (int i = 0; i < 6; ++i) {
            graphics.setColor(RoadScene.skyTopColors[RoadScene.skyPalette[RoadScene.stageIndex]][0] + (RoadScene.skyBottomColors[RoadScene.skyPalette[RoadScene.stageIndex]][0] - RoadScene.skyTopColors[RoadScene.skyPalette[RoadScene.stageIndex]][0]) / 6 * i, RoadScene.skyTopColors[RoadScene.skyPalette[RoadScene.stageIndex]][1] + (RoadScene.skyBottomColors[RoadScene.skyPalette[RoadScene.stageIndex]][1] - RoadScene.skyTopColors[RoadScene.skyPalette[RoadScene.stageIndex]][1]) / 6 * i, RoadScene.skyTopColors[RoadScene.skyPalette[RoadScene.stageIndex]][2] + (RoadScene.skyBottomColors[RoadScene.skyPalette[RoadScene.stageIndex]][2] - RoadScene.skyTopColors[RoadScene.skyPalette[RoadScene.stageIndex]][2]) / 6 * i);
            graphics.fillRect(0, 9 * i, 128, n + 1);
            if (9 * i > n + 17) {
                break;
            }
        }
        graphics.setColor(RoadScene.skyBottomColors[RoadScene.skyPalette[RoadScene.stageIndex]][0], RoadScene.skyBottomColors[RoadScene.skyPalette[RoadScene.stageIndex]][1], RoadScene.skyBottomColors[RoadScene.skyPalette[RoadScene.stageIndex]][2]);
        graphics.fillRect(0, n, 128, 142);
        graphics.setColor(16777215);
        graphics.fillRect(0, n + 106, 128, 142);
        // The backdrop strip tiles twice across the 128-pixel width, scrolled by the curve and by
        // four times playerX.
        for (int j = cameraOffset / 24 % 128 - 128; j < 128; j += 128) {
            SpriteBank.drawSprite(32, j, n, 0, 0);
        }
        // Draws segments until reaching a sample 2000 or more behind distance.
        final int n2 = RoadScene.distance - 1000 - 1000;
        int n3 = RoadScene.sampleHead;
        RoadScene.objectCursor = RoadScene.objectSlotBase;
        while (RoadScene.samplePos[n3] > n2) {
            final int n4 = n3;
            if (--n3 < 0) {
                n3 = 9;
            }
            drawSegment(graphics, n3, n4);
        }
        drawPlayer(graphics);
    }

    /**
     * Draws one road interval, from near slot n to far slot n2: ground band, side scenery, trails,
     * event markers, objects at n2 and the rail. Depth is samplePos - (distance - 5096), the rider
     * at 5096.
     */
    private static void drawSegment(final Graphics graphics, final int n, final int n2) {
        int n3 = 0;
        RoadScene.offsetX -= RoadScene.slopeFar;
        RoadScene.sampleScreenX[n] = RoadScene.sampleY[n] - RoadScene.offsetX;
        final int n4 = RoadScene.samplePos[n] - (RoadScene.distance - 5096);
        final int n5 = RoadScene.samplePos[n2] - (RoadScene.distance - 5096);
        int leftNearX;
        int nearY;
        int rightNearX;
        // A near end beyond nearClip projects directly; otherwise the edge is interpolated to
        // nearClip and projected just past it.
        if (n4 > RoadScene.nearClip) {
            projectPoint(RoadScene.sampleScreenX[n] - 320, RoadScene.horizonY + RoadScene.sampleHeight[n] - RoadScene.cameraYOffset, n4);
            leftNearX = RoadScene.projectedX;
            nearY = RoadScene.projectedY;
            projectPoint(RoadScene.sampleScreenX[n] + 320, RoadScene.horizonY + RoadScene.sampleHeight[n] - RoadScene.cameraYOffset, n4);
            rightNearX = RoadScene.projectedX;
        }
        else {
            final int n11 = RoadScene.nearClip - n4;
            final int n12 = RoadScene.sampleScreenX[n] + (n11 * (RoadScene.sampleScreenX[n2] - RoadScene.sampleScreenX[n]) >> 13);
            final int n13 = RoadScene.sampleHeight[n] + (n11 * (RoadScene.sampleHeight[n2] - RoadScene.sampleHeight[n]) >> 13);
            projectPoint(n12 - 320, RoadScene.horizonY + n13 - RoadScene.cameraYOffset, RoadScene.nearClip + 1);
            leftNearX = RoadScene.projectedX;
            nearY = RoadScene.projectedY;
            projectPoint(n12 + 320, RoadScene.horizonY + n13 - RoadScene.cameraYOffset, RoadScene.nearClip + 1);
            rightNearX = RoadScene.projectedX;
        }
        projectPoint(RoadScene.sampleScreenX[n2] - 320, RoadScene.horizonY + RoadScene.sampleHeight[n2] - RoadScene.cameraYOffset, n5);
        final int leftFarX = RoadScene.projectedX;
        final int farY = RoadScene.projectedY;
        projectPoint(RoadScene.sampleScreenX[n2] + 320, RoadScene.horizonY + RoadScene.sampleHeight[n2] - RoadScene.cameraYOffset, n5);
        final int rightFarX = RoadScene.projectedX;
        // Ground band between the two edges' rows; shade rises with distance ahead and drops with
        // height change: flat, with the near sample 8192 ahead, gives 10 + ((8192 + 2000) >> 12) =
        // 12.
        if (farY < nearY) {
            int n16 = 10 - Math.abs(RoadScene.sampleHeight[n2] - RoadScene.sampleHeight[n]) / 50;
            if (n16 < 0) {
                n16 = 0;
            }
            if (n4 > RoadScene.nearClip) {
                int n17 = n16 + (RoadScene.samplePos[n] - (RoadScene.distance - 1000 - 1000) >> 12);
                if (n17 < 0) {
                    n17 = 0;
                }
                graphics.setColor(RoadScene.gradientColors[0][n17]);
            }
            else {
                graphics.setColor(RoadScene.gradientColors[0][n16]);
            }
            graphics.fillRect(0, farY, 128, nearY - farY);
        }
        // The side drawn here is covered by the rail, objects and the other side, drawn after; the
        // choice flips with the sign of sampleSlopeDelta.
        if (n4 > RoadScene.nearClip) {
            if (RoadScene.sampleSlopeDelta[n] > 0) {
                if (RoadScene.spriteTypeA[n][0] != 255) {
                    drawSpriteLayer(graphics, RoadScene.spriteTypeA[n][0], true, n, n2, leftFarX, farY, leftNearX, nearY);
                }
                if (RoadScene.spriteTypeB[n][0] != 255) {
                    drawSpriteLayer(graphics, RoadScene.spriteTypeB[n][0], true, n, n2, leftFarX, farY, leftNearX, nearY);
                }
            }
            else {
                if (RoadScene.spriteTypeA[n][1] != 255) {
                    drawSpriteLayer(graphics, RoadScene.spriteTypeA[n][1], false, n, n2, rightFarX, farY, rightNearX, nearY);
                }
                if (RoadScene.spriteTypeB[n][1] != 255) {
                    drawSpriteLayer(graphics, RoadScene.spriteTypeB[n][1], false, n, n2, rightFarX, farY, rightNearX, nearY);
                }
            }
        }
        else {
            RoadScene.scratchPoints[0][1] = farY;
        }
        // Trails are drawn once a segment reaches the screen bottom.
        if (nearY >= 142) {
            drawTrails(graphics);
        }
        if (RoadScene.mode == 0) {
            // Zone start and end markers across the road; end markers animate in reverse.
            if ((RoadScene.sampleFlags[n2] & 0x1) != 0x0) {
                int n19;
                if ((n19 = RoadScene.samplePos[n2] - RoadScene.distance + 1000 + 1000 >> 10) < 0) {
                    n19 = 0;
                }
                else if (n19 > RoadScene.distanceScale.length - 1) {
                    n19 = RoadScene.distanceScale.length - 1;
                }
                drawBurst(leftFarX, rightFarX, farY, RoadScene.distanceScale[n19], true);
            }
            else if ((RoadScene.sampleFlags[n2] & 0x2) != 0x0) {
                int n19;
                if ((n19 = RoadScene.samplePos[n2] - RoadScene.distance + 1000 + 1000 >> 10) < 0) {
                    n19 = 0;
                }
                else if (n19 > RoadScene.distanceScale.length - 1) {
                    n19 = RoadScene.distanceScale.length - 1;
                }
                drawBurst(leftFarX, rightFarX, farY, RoadScene.distanceScale[n19], false);
            }
        }
        // Objects spawned at n2's position; slots run far to near as the segments do, so the
        // cursor only advances.
        while (RoadScene.samplePos[n] + 8192 == RoadScene.objectSlotDist[RoadScene.objectCursor]) {
            projectPoint(RoadScene.sampleScreenX[n2] + RoadScene.objectSlotOffsetX[RoadScene.objectCursor], RoadScene.horizonY - RoadScene.cameraYOffset + RoadScene.objectSlotOffsetY[RoadScene.objectCursor], n5);
            // Type 0 is a sprite drawn twice, the second mirrored one pixel right.
            if (RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0] == 0) {
                int n19;
                if ((n19 = RoadScene.samplePos[n2] - RoadScene.distance + 1000 + 1000 >> 10) < 0) {
                    n19 = 0;
                }
                else if (n19 > RoadScene.distanceScale.length - 1) {
                    n19 = RoadScene.distanceScale.length - 1;
                }
                final int n18 = RoadScene.distanceScale[n19];
                SpriteBank.drawSprite(148 + n18, RoadScene.projectedX, RoadScene.projectedY, 0, 0);
                SpriteBank.drawSprite(148 + n18, RoadScene.projectedX + 1, RoadScene.projectedY, 0, 2);
            }
            else if (RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0] == 9) {
                if (RoadScene.objectSlotType[RoadScene.objectCursor] == RoadScene.currentEvent) {
                    final int projectedX = RoadScene.projectedX;
                    final int projectedY = RoadScene.projectedY;
                    // Flags project a second point 90 right and 180 up; drawDashes rings the span
                    // between the two heights.
                    projectPoint(RoadScene.sampleScreenX[n2] + RoadScene.objectSlotOffsetX[RoadScene.objectCursor] + 90, RoadScene.horizonY - RoadScene.cameraYOffset - 180 + RoadScene.objectSlotOffsetY[RoadScene.objectCursor], n5);
                    int n19;
                    if ((n19 = RoadScene.samplePos[n2] - RoadScene.distance + 1000 + 1000 >> 10) < 0) {
                        n19 = 0;
                    }
                    else if (n19 > RoadScene.distanceScale.length - 1) {
                        n19 = RoadScene.distanceScale.length - 1;
                    }
                    drawDashes(RoadScene.distanceScale[n19], projectedX, projectedY, RoadScene.projectedY);
                }
            }
            else if (RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0] == 8) {
                if (RoadScene.objectSlotType[RoadScene.objectCursor] == RoadScene.currentEvent && !RoadScene.objectSlotDone[RoadScene.objectCursor]) {
                    int n19;
                    if ((n19 = RoadScene.samplePos[n2] - RoadScene.distance + 1000 + 1000 >> 10) < 0) {
                        n19 = 0;
                    }
                    else if (n19 > RoadScene.distanceScale.length - 1) {
                        n19 = RoadScene.distanceScale.length - 1;
                    }
                    SpriteBank.drawSprite(250 + RoadScene.distanceScale[n19], RoadScene.projectedX, RoadScene.projectedY, 0, 0);
                }
            }
            else if (RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0] <= 10 && n2 != RoadScene.sampleHead && (RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0] != 7 && RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0] != 10 || RoadScene.objectSlotType[RoadScene.objectCursor] == RoadScene.currentEvent)) {
                int n21;
                if ((n21 = n2 + 1) >= 10) {
                    n21 = 0;
                }
                drawPolySprite(graphics, RoadScene.objectTable[RoadScene.objectSlotRow[RoadScene.objectCursor]][0], n2, n21, RoadScene.objectSlotOffsetX[RoadScene.objectCursor]);
            }
            ++RoadScene.objectCursor;
            if (RoadScene.objectCursor >= 20) {
                RoadScene.objectCursor = 0;
            }
        }
        // Rail top: a 10-unit strip (x ± 5) from far to near as two triangles, with posts as boxes
        // down to the road; inside nearClip only the far post is drawn.
        if (RoadScene.sampleRoadX[n] <= 320 && RoadScene.sampleRoadX[n2] <= 320) {
            projectPoint(RoadScene.sampleScreenX[n2] + RoadScene.sampleRoadX[n2] - 5, RoadScene.horizonY - RoadScene.cameraYOffset + RoadScene.sampleRoadY[n2], n5);
            final int n22 = RoadScene.projectedX;
            final int projectedY3 = RoadScene.projectedY;
            projectPoint(RoadScene.sampleScreenX[n2] + RoadScene.sampleRoadX[n2] + 5, RoadScene.horizonY - RoadScene.cameraYOffset + RoadScene.sampleRoadY[n2], n5);
            final int n23 = RoadScene.projectedX;
            projectPoint(RoadScene.sampleScreenX[n2] + RoadScene.sampleRoadX[n2] - 5, RoadScene.horizonY - RoadScene.cameraYOffset + RoadScene.sampleHeight[n2], n5);
            final int n24 = RoadScene.projectedY;
            if (projectedY3 < 142) {
                int n25;
                int n26;
                int n27;
                if (n4 > RoadScene.nearClip) {
                    projectPoint(RoadScene.sampleScreenX[n] + RoadScene.sampleRoadX[n] - 5, RoadScene.horizonY - RoadScene.cameraYOffset + RoadScene.sampleRoadY[n], n4);
                    n25 = RoadScene.projectedX;
                    n27 = RoadScene.projectedY;
                    projectPoint(RoadScene.sampleScreenX[n] + RoadScene.sampleRoadX[n] + 5, RoadScene.horizonY - RoadScene.cameraYOffset + RoadScene.sampleRoadY[n], n4);
                    n26 = RoadScene.projectedX;
                    projectPoint(RoadScene.sampleScreenX[n] + RoadScene.sampleRoadX[n] - 5, RoadScene.horizonY - RoadScene.cameraYOffset + RoadScene.sampleHeight[n], n4);
                    n3 = RoadScene.projectedY;
                }
                else {
                    final int n28 = RoadScene.nearClip - n4;
                    final int n29 = RoadScene.sampleScreenX[n] + RoadScene.sampleRoadX[n] + (n28 * (RoadScene.sampleRoadX[n2] - RoadScene.sampleRoadX[n]) >> 13);
                    final int n30 = RoadScene.sampleRoadY[n] + (n28 * (RoadScene.sampleRoadY[n2] - RoadScene.sampleRoadY[n]) >> 13);
                    projectPoint(n29 - 5, RoadScene.horizonY + n30 - RoadScene.cameraYOffset, RoadScene.nearClip + 1);
                    n25 = RoadScene.projectedX;
                    n27 = RoadScene.projectedY;
                    projectPoint(n29 + 5, RoadScene.horizonY + n30 - RoadScene.cameraYOffset, RoadScene.nearClip + 1);
                    n26 = RoadScene.projectedX;
                    // When the clipped near end projects lower than the far end, its row is pinned
                    // to the screen bottom, 142.
                    if (projectedY3 < n27) {
                        final int n31 = 142 - projectedY3;
                        final int n32 = n27 + n31;
                        n27 = 142;
                        n26 = n23 + n26 * n31 / n32;
                        n25 = n22 + n25 * n31 / n32;
                    }
                }
                int n33 = RoadScene.samplePos[n] - (RoadScene.distance - 1000 - 1000) >> 12;
                if (n33 < 0) {
                    n33 = 0;
                }
                int railColor;
                if (n4 > RoadScene.nearClip) {
                    railColor = RoadScene.gradientTable[7][n33];
                }
                else {
                    railColor = RoadScene.gradientTable[7][0];
                }
                SpriteBank.fillTriangle(graphics, n22, projectedY3, n23, projectedY3, n25, n27, railColor);
                SpriteBank.fillTriangle(graphics, n23, projectedY3, n25, n27, n26, n27, railColor);
                if (n4 > RoadScene.nearClip) {
                    graphics.setColor(RoadScene.gradientTable[5][n33]);
                    graphics.fillRect(n22, projectedY3, n23 - n22, n24 - projectedY3);
                    graphics.fillRect(n25, n27, n26 - n25, n3 - n27);
                }
                else {
                    graphics.setColor(RoadScene.gradientTable[5][0]);
                    graphics.fillRect(n22, projectedY3, n23 - n22, n24 - projectedY3);
                }
            }
        }
        if (n4 > RoadScene.nearClip) {
            if (RoadScene.sampleSlopeDelta[n] > 0) {
                if (RoadScene.spriteTypeA[n][1] != 255) {
                    drawSpriteLayer(graphics, RoadScene.spriteTypeA[n][1], false, n, n2, rightFarX, farY, rightNearX, nearY);
                }
                if (RoadScene.spriteTypeB[n][1] != 255) {
                    drawSpriteLayer(graphics, RoadScene.spriteTypeB[n][1], false, n, n2, rightFarX, farY, rightNearX, nearY);
                }
            }
            else {
                if (RoadScene.spriteTypeA[n][0] != 255) {
                    drawSpriteLayer(graphics, RoadScene.spriteTypeA[n][0], true, n, n2, leftFarX, farY, leftNearX, nearY);
                }
                if (RoadScene.spriteTypeB[n][0] != 255) {
                    drawSpriteLayer(graphics, RoadScene.spriteTypeB[n][0], true, n, n2, leftFarX, farY, leftNearX, nearY);
                }
            }
        }
    }

    /**
     * Draws one scenery piece on one side: points 0 and 1 are the road edge at the far and near
     * sample, vertices follow from 2. z runs from 0 on the near sample n2 to 8192 on the far
     * sample n3; x is mirrored and pushed ±320 for the side.
     */
    private static void drawSpriteLayer(final Graphics graphics, final int n, final boolean b, final int n2, final int n3, final int screenX1, final int screenY1, final int screenX2, final int screenY2) {
        RoadScene.scratchPoints[0][0] = screenX1;
        RoadScene.scratchPoints[0][1] = screenY1;
        RoadScene.scratchPoints[1][0] = screenX2;
        RoadScene.scratchPoints[1][1] = screenY2;
        for (int i = RoadScene.spritePolygons[n].length - 1; i >= 0; --i) {
            final int n4 = ((RoadScene.sampleScreenX[n3] - RoadScene.sampleScreenX[n2]) * RoadScene.spritePolygons[n][i][2] >> 13) + RoadScene.sampleScreenX[n2] + (b ? RoadScene.spritePolygons[n][i][0] : (-RoadScene.spritePolygons[n][i][0]));
            final int n5 = ((RoadScene.sampleHeight[n3] - RoadScene.sampleHeight[n2]) * RoadScene.spritePolygons[n][i][2] >> 13) + RoadScene.sampleHeight[n2] + RoadScene.spritePolygons[n][i][1];
            projectPoint(n4 + (b ? -320 : 320), RoadScene.horizonY + n5 - RoadScene.cameraYOffset, RoadScene.samplePos[n2] - (RoadScene.distance - 5096) + RoadScene.spritePolygons[n][i][2]);
            RoadScene.scratchPoints[i + 2][0] = RoadScene.projectedX;
            RoadScene.scratchPoints[i + 2][1] = RoadScene.projectedY;
        }
        // Shade by distance ahead, 4096 units per step.
        int shade = RoadScene.samplePos[n2] - (RoadScene.distance - 1000 - 1000) >> 12;
        if (shade < 0) {
            shade = 0;
        }
        for (int j = 0; j < RoadScene.lineDefs[n].length; ++j) {
            switch (RoadScene.lineDefs[n][j][0]) {
            case 0: {
                graphics.setColor(RoadScene.gradientTable[RoadScene.lineDefs[n][j][3]][shade]);
                graphics.drawLine(RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][0], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][1], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][0], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][1]);
                break;
            }
            case 1: {
                graphics.setColor(RoadScene.gradientTable[RoadScene.lineDefs[n][j][3]][shade]);
                if (b) {
                    graphics.fillRect(RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][0], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][1], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][0] - RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][0] + 1, RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][1] - RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][1] + 1);
                    break;
                }
                graphics.fillRect(RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][0], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][1], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][0] - RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][0] + 1, RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][1] - RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][1] + 1);
                break;
            }
            case 2: {
                SpriteBank.fillTriangle(graphics, RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][0], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][1]][1], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][0], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][2]][1], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][3]][0], RoadScene.scratchPoints[RoadScene.lineDefs[n][j][3]][1], RoadScene.gradientTable[RoadScene.lineDefs[n][j][4]][shade]);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Draws an object model at sample n2 with lateral offset n4; vertex z interpolates toward
     * sample n3 and adds to the depth, negative z reaching back toward the rider.
     */
    private static void drawPolySprite(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        for (int i = 0; i < RoadScene.polygonDefs[n].length; ++i) {
            final int n5 = ((RoadScene.sampleScreenX[n3] - RoadScene.sampleScreenX[n2]) * RoadScene.polygonDefs[n][i][2] >> 13) + RoadScene.sampleScreenX[n2] + RoadScene.polygonDefs[n][i][0];
            final int n6 = ((RoadScene.sampleHeight[n3] - RoadScene.sampleHeight[n2]) * RoadScene.polygonDefs[n][i][2] >> 13) + RoadScene.sampleHeight[n2] + RoadScene.polygonDefs[n][i][1];
            projectPoint(n4 + n5, RoadScene.horizonY + n6 - RoadScene.cameraYOffset, RoadScene.samplePos[n2] - (RoadScene.distance - 5096) + RoadScene.polygonDefs[n][i][2]);
            RoadScene.scratchPoints[i][0] = RoadScene.projectedX;
            RoadScene.scratchPoints[i][1] = RoadScene.projectedY;
        }
        int shade = RoadScene.samplePos[n2] - (RoadScene.distance - 1000 - 1000) >> 12;
        if (shade < 0) {
            shade = 0;
        }
        int group;
        // For a two-group model the group drawn first depends on which of the first two vertices
        // is left; both groups are then drawn in turn.
        if (RoadScene.polygonGroups[n].length == 2) {
            if (RoadScene.scratchPoints[0][0] < RoadScene.scratchPoints[1][0]) {
                group = 1;
            }
            else {
                group = 0;
            }
        }
        else {
            group = 0;
        }
        for (int j = RoadScene.polygonGroups[n].length; j > 0; --j) {
            for (int k = 0; k < RoadScene.polygonGroups[n][group].length; ++k) {
                SpriteBank.fillTriangle(graphics, RoadScene.scratchPoints[RoadScene.polygonGroups[n][group][k][0]][0], RoadScene.scratchPoints[RoadScene.polygonGroups[n][group][k][0]][1], RoadScene.scratchPoints[RoadScene.polygonGroups[n][group][k][1]][0], RoadScene.scratchPoints[RoadScene.polygonGroups[n][group][k][1]][1], RoadScene.scratchPoints[RoadScene.polygonGroups[n][group][k][2]][0], RoadScene.scratchPoints[RoadScene.polygonGroups[n][group][k][2]][1], RoadScene.gradientTable[RoadScene.polygonGroups[n][group][k][3]][shade]);
            }
            group = 1 - group;
        }
    }

    /**
     * Draws the rider frame, plus the balance meter in state 10 or the rail needle in states 7 and
     * 8, its bar offset by steerAngle / 4096 of the meter size.
     */
    private static void drawPlayer(final Graphics graphics) {
        // bit 8 of the frame id marks a mirrored frame; odd action counts mirror once more
        RoadScene.flipFlag = (RoadScene.animFrame & 0x100) == 0 ? 0 : 2;
        if (RoadScene.actionCount % 2 == 1) {
            RoadScene.flipFlag = (RoadScene.animFrame & 0x100) == 0 ? 2 : 0;
        }
        SpriteBank.drawSprite(RoadScene.playerFrameBase[GameScreens.playerIndex] + (RoadScene.animFrame & 0xff), RoadScene.playerScreenX, RoadScene.playerScreenY, 0, RoadScene.flipFlag);
        if (RoadScene.playerState == 10) {
            final int n = RoadScene.wheelSize * RoadScene.steerAngle / 4096;
            // The meter goes left of the rider when the rider is right of column 93.
            if (RoadScene.playerScreenX > 93) {
                SpriteBank.drawSprite(220, RoadScene.playerScreenX - 16, RoadScene.playerScreenY - RoadScene.wheelSize / 2, 0, 0);
                graphics.setColor(0);
                graphics.fillRect(RoadScene.playerScreenX - 16 - RoadScene.wheelWidth / 2, RoadScene.playerScreenY - RoadScene.wheelSize + n, RoadScene.wheelWidth, 3);
                graphics.setColor(16776960);
                graphics.fillRect(RoadScene.playerScreenX - 16 - RoadScene.wheelWidth / 2 + 1, RoadScene.playerScreenY - RoadScene.wheelSize + n + 1, RoadScene.wheelWidth - 2, 1);
            }
            else {
                SpriteBank.drawSprite(220, RoadScene.playerScreenX + 16, RoadScene.playerScreenY - RoadScene.wheelSize / 2, 0, 0);
                graphics.setColor(0);
                graphics.fillRect(RoadScene.playerScreenX + 16 - RoadScene.wheelWidth / 2, RoadScene.playerScreenY - RoadScene.wheelSize + n, RoadScene.wheelWidth, 3);
                graphics.setColor(16776960);
                graphics.fillRect(RoadScene.playerScreenX + 16 - RoadScene.wheelWidth / 2 + 1, RoadScene.playerScreenY - RoadScene.wheelSize + n + 1, RoadScene.wheelWidth - 2, 1);
            }
            return;
        }
        if (RoadScene.playerState == 7 || RoadScene.playerState == 8) {
            final int n2 = RoadScene.needleSize * RoadScene.steerAngle / 4096;
            SpriteBank.drawSprite(221, RoadScene.playerScreenX, RoadScene.playerScreenY + 10, 0, 0);
            graphics.setColor(0);
            graphics.fillRect(RoadScene.playerScreenX - RoadScene.needleSize / 2 + n2, RoadScene.playerScreenY + 10 - RoadScene.needleHeight / 2, 3, RoadScene.needleHeight);
            graphics.setColor(16776960);
            graphics.fillRect(RoadScene.playerScreenX - RoadScene.needleSize / 2 + n2 + 1, RoadScene.playerScreenY + 10 - RoadScene.needleHeight / 2 + 1, 1, RoadScene.needleHeight - 2);
        }
    }

    /**
     * Trail quads under the rider on the ground; in the air visibleDirs resets, so after landing
     * the quads return one per draw.
     */
    private static void drawTrails(final Graphics graphics) {
        if (RoadScene.playerState != 0 && RoadScene.playerState != 10 && RoadScene.playerState != 11) {
            RoadScene.visibleDirs = 0;
            return;
        }
        RoadScene.visibleDirs++;
        RoadScene.visibleDirs = Math.min(2, RoadScene.visibleDirs);
        // While moving, the far points take 1.5 times the previous middle x and the middle follows
        // -lateralSpeed / 50 ± 5: lateralSpeed 1000 gives -25 and -15, and the next draw puts the
        // far pair at -38 and -23.
        if (RoadScene.forwardSpeed > 0) {
            RoadScene.dirOffsets[4][0] = RoadScene.dirOffsets[2][0] + (RoadScene.dirOffsets[2][0] >> 1);
            RoadScene.dirOffsets[5][0] = RoadScene.dirOffsets[3][0] + (RoadScene.dirOffsets[3][0] >> 1);
            RoadScene.dirOffsets[2][0] = -(RoadScene.lateralSpeed / 50) - 5;
            RoadScene.dirOffsets[3][0] = -(RoadScene.lateralSpeed / 50) + 5;
        }
        for (int i = 0; i < RoadScene.dirPoints.length; ++i) {
            projectPoint(RoadScene.roadOffsetX + RoadScene.playerX + RoadScene.dirOffsets[i][0], RoadScene.horizonY + RoadScene.roadHeight - RoadScene.cameraYOffset + RoadScene.dirOffsets[i][1], 5096 + RoadScene.dirOffsets[i][2]);
            RoadScene.dirPoints[i][0] = RoadScene.projectedX;
            RoadScene.dirPoints[i][1] = RoadScene.projectedY;
        }
        for (int j = 0; j < RoadScene.visibleDirs; ++j) {
            for (int k = 0; k < RoadScene.dirPolys.length; ++k) {
                SpriteBank.fillTriangle(graphics, RoadScene.dirPoints[RoadScene.dirPolys[j][k][0]][0], RoadScene.dirPoints[RoadScene.dirPolys[j][k][0]][1], RoadScene.dirPoints[RoadScene.dirPolys[j][k][1]][0], RoadScene.dirPoints[RoadScene.dirPolys[j][k][1]][1], RoadScene.dirPoints[RoadScene.dirPolys[j][k][2]][0], RoadScene.dirPoints[RoadScene.dirPolys[j][k][2]][1], 12303291);
            }
            graphics.setColor(15658734);
            graphics.drawLine(RoadScene.dirPoints[1 + j * 2][0], RoadScene.dirPoints[1 + j * 2][1], RoadScene.dirPoints[3 + j * 2][0], RoadScene.dirPoints[3 + j * 2][1]);
        }
    }

    /**
     * Starts animation row id at step; stateTime restarts and the pose shows the row's first
     * frame.
     */
    private static void setState(final int id, final int step) {
        RoadScene.stateId = id;
        RoadScene.stateTime = 0;
        RoadScene.stateStep = step;
        RoadScene.stateDone = false;
        RoadScene.animFrame = RoadScene.stateParams[RoadScene.stateId][1];
    }

    /**
     * Advances the row by frameTicks; on completion stateDone is set and stateTime wraps by the
     * row's length. Row 2 {3, 7, 10, 11, 11, 12, 12} lasts 18 ticks: at 19 the step is 6, so it
     * completes and wraps to time 1, step 0, frame 7.
     */
    private static void advanceState() {
        RoadScene.stateTime += AppMain.frameTicks;
        RoadScene.stateStep = RoadScene.stateTime / RoadScene.stateParams[RoadScene.stateId][0];
        if (RoadScene.stateStep >= RoadScene.stateParams[RoadScene.stateId].length - 1) {
            RoadScene.stateDone = true;
            RoadScene.stateTime -= (RoadScene.stateParams[RoadScene.stateId].length - 1) * RoadScene.stateParams[RoadScene.stateId][0];
            RoadScene.stateStep = RoadScene.stateTime / RoadScene.stateParams[RoadScene.stateId][0];
        }
        RoadScene.animFrame = RoadScene.stateParams[RoadScene.stateId][RoadScene.stateStep + 1];
    }

    /**
     * Size index per 1024 units of depth from 4096 to 59392, 55 entries; the 56th copies the last.
     * At depth 8192 a width ratio of 500 passes thresholds 840, 700 and 580 but not 480, giving
     * index 3. Refinement stops at index 10.
     */
    private static void buildDistanceScale() {
        int n = 4096;
        int n2 = 0;
        RoadScene.distanceScale = new int[56];
        final int[] array = new int[56];
        projectPoint(1000, 0, 4096);
        final int n3 = RoadScene.projectedX - 64;
        int n4 = 0;
        while (n <= 60000) {
            if (n4 < 10) {
                projectPoint(1000, 0, n);
                final int n5 = (RoadScene.projectedX - 64) * 1000 / n3;
                while (n4 < 11 && n5 <= RoadScene.scaleThresholds[n4 + 1]) {
                    ++n4;
                }
                array[n2] = RoadScene.projectedX - 64;
            }
            n += 1024;
            RoadScene.distanceScale[n2] = n4;
            ++n2;
        }
        while (n2 < RoadScene.distanceScale.length) {
            RoadScene.distanceScale[n2] = RoadScene.distanceScale[n2 - 1];
            ++n2;
        }
    }

    /**
     * Reads stage n from the track file: an offset table of ints, then the block at the nth
     * offset, skipped to by subtracting the bytes already read. For stage 2, 12 bytes are read, so
     * offset - 12 are skipped. Then come segments of six ints and two shorts, objects of six ints
     * and rails of six ints, each after a short count.
     */
    private static void loadStage(final int n) {
        DataInputStream inStream = null;
        try {
            final InputStream resourceAsStream = Amped.instance.getClass().getResourceAsStream(RoadScene.resourcePath);
            inStream = new DataInputStream(resourceAsStream);
            int n2 = 0;
            for (int i = 0; i < n; ++i) {
                inStream.readInt();
                n2 += 4;
            }
            final int n3 = inStream.readInt();
            for (int j = 0; j < n3 - (n2 + 4); ++j) {
                inStream.read();
            }
            RoadScene.segmentCount = inStream.readShort();
            RoadScene.segmentStart = new int[RoadScene.segmentCount];
            RoadScene.segmentLength = new int[RoadScene.segmentCount];
            RoadScene.segmentSlope = new int[RoadScene.segmentCount];
            RoadScene.segmentAccel = new int[RoadScene.segmentCount];
            RoadScene.segmentSpeedMin = new int[RoadScene.segmentCount];
            RoadScene.segmentSpeedMax = new int[RoadScene.segmentCount];
            RoadScene.segmentFlags = new short[RoadScene.segmentCount][2];
            for (int k = 0; k < RoadScene.segmentCount; ++k) {
                RoadScene.segmentStart[k] = inStream.readInt();
                RoadScene.segmentLength[k] = inStream.readInt();
                RoadScene.segmentSlope[k] = inStream.readInt();
                RoadScene.segmentAccel[k] = inStream.readInt();
                RoadScene.segmentSpeedMin[k] = inStream.readInt();
                RoadScene.segmentSpeedMax[k] = inStream.readInt();
                RoadScene.segmentFlags[k][0] = inStream.readShort();
                RoadScene.segmentFlags[k][1] = inStream.readShort();
            }
            final short objectCount = inStream.readShort();
            RoadScene.objectTable = new int[objectCount][6];
            for (int l = 0; l < objectCount; ++l) {
                for (int n5 = 0; n5 < 6; ++n5) {
                    RoadScene.objectTable[l][n5] = inStream.readInt();
                }
            }
            final short railCount = inStream.readShort();
            RoadScene.rails = new int[railCount][6];
            for (int n6 = 0; n6 < railCount; ++n6) {
                for (int n7 = 0; n7 < 6; ++n7) {
                    RoadScene.rails[n6][n7] = inStream.readInt();
                }
            }
        }
        catch (Exception ex) {
            try {
                inStream.close();
            }
            catch (Exception ex2) {}
        }
        try {
            inStream.close();
        }
        catch (Exception ex3) {}
    }

    /**
     * Shifts the history toward older slots, puts n first and stamps the time for the 350 ms
     * timeout.
     */
    private static void pushInput(final int n) {
        for (int i = RoadScene.inputHistory.length - 1; i > 0; --i) {
            RoadScene.inputHistory[i] = RoadScene.inputHistory[i - 1];
        }
        RoadScene.inputHistory[0] = n;
        RoadScene.lastInputTime = System.currentTimeMillis();
    }

    /**
     * True when inputHistory begins with gestureTable row n, newest first; an empty row always
     * matches.
     */
    private static boolean matchGesture(final int n) {
        boolean b = true;
        for (int i = 0; i < RoadScene.gestureTable[n].length; ++i) {
            if (RoadScene.inputHistory[i] != RoadScene.gestureTable[n][i]) {
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * Key events: gesture keys 0..4 during play, and navigation on the pause menu, popups, unlock
     * list, results and retry menu; key 6 backs out to play from the pause screens.
     */
    public static void onKey(final int n) {
        switch (AppMain.state) {
        case 101: {
            if (n >= 0 && n <= 4) {
                pushInput(n);
            }
            break;
        }
        case 105: {
            if (n == 6) {
                AppMain.changeState(101);
                break;
            }
            MenuList.update();
            if (MenuList.selected) {
                if (MenuList.selectedIndex == RoadScene.resumeItem) {
                    AppMain.changeState(101);
                    MusicPlayer.playMusic((byte) 2);
                    break;
                }
                if (MenuList.selectedIndex == RoadScene.quitItem) {
                    AppMain.changeState(106);
                    break;
                }
                if (MenuList.selectedIndex == RoadScene.abandonItem) {
                    AppMain.changeState(110);
                    break;
                }
                if (MenuList.selectedIndex == RoadScene.progressItem) {
                    AppMain.changeState(112);
                    break;
                }
            }
            else if (MenuList.changed) {
                // Sound level follows the option value; for vibration value 1 means off, matching
                // how loadMenuItems sets it.
                if (MenuList.selectedIndex == RoadScene.soundItem) {
                    EffectPlayer.soundOn = (MenuList.optionValues[RoadScene.soundItem] != 0);
                    EffectPlayer.soundLevel = MenuList.optionValues[RoadScene.soundItem];
                    break;
                }
                if (InputPad.vibrationSupported && MenuList.selectedIndex == RoadScene.vibrationItem) {
                    InputPad.vibrationOn = (MenuList.optionValues[RoadScene.vibrationItem] != 1);
                    MusicPlayer.playMusic((byte) 2);
                    if (InputPad.vibrationOn) {
                        InputPad.clearKeys();
                        break;
                    }
                }
            }
            break;
        }
        case 106: {
            if (n == 6) {
                AppMain.changeState(101);
                break;
            }
            GameScreens.updatePopup();
            if (GameScreens.popupSubmitted) {
                if (GameScreens.popupYes) {
                    GameScreens.pendingState = 3;
                    AppMain.changeState(99);
                    break;
                }
                AppMain.changeState(101);
            }
            break;
        }
        case 109: {
            if (n == 6) {
                AppMain.changeState(101);
                break;
            }
            GameScreens.updatePopup();
            if (GameScreens.popupSubmitted) {
                if (GameScreens.popupYes) {
                    startEvent(RoadScene.currentEvent, false);
                    AppMain.changeState(101);
                    break;
                }
                AppMain.changeState(101);
            }
            break;
        }
        case 110: {
            if (n == 6) {
                AppMain.changeState(101);
                break;
            }
            GameScreens.updatePopup();
            if (GameScreens.popupSubmitted) {
                if (GameScreens.popupYes) {
                    RoadScene.currentEvent = -1;
                    RoadScene.previewEvent = -1;
                    AppMain.changeState(101);
                    break;
                }
                AppMain.changeState(101);
            }
            break;
        }
        case 112: {
            if (n == 6) {
                AppMain.changeState(101);
                break;
            }
            GameScreens.scrollList();
            break;
        }
        case 114: {
            if (!InputPad.isKeyPressed((byte) 4, false) && !InputPad.isKeyPressed((byte) 5, false)) {
                break;
            }
            // When both stages of the level pair meet their goals and this is the newest level,
            // the next level opens (past 4 a final screen); otherwise meeting this stage's goal
            // returns to track select, and missing it offers a retry.
            if (levelGoalsMet() && RoadScene.levelPick == GameScreens.selectedLevel) {
                ++RoadScene.levelPick;
                if (RoadScene.levelPick > 4) {
                    RoadScene.levelPick = 4;
                    GameScreens.pendingState = 20;
                }
                else {
                    GameScreens.pendingState = 19;
                }
                AppMain.changeState(99);
                break;
            }
            if (isGoalMet()) {
                GameScreens.pendingState = 4;
                GameScreens.showingTrackSelect = true;
                AppMain.changeState(99);
                break;
            }
            AppMain.changeState(117);
            break;
        }
        case 117: {
            MenuList.update();
            if (MenuList.selected) {
                if (MenuList.selectedIndex == 0) {
                    // Retry restarts the stage run from position 0 with the stage total cleared.
                    resetCombo();
                    RoadScene.currentEvent = -1;
                    RoadScene.previewEvent = -1;
                    RoadScene.stageScore = 0;
                    resetRun(0, false);
                    AppMain.changeState(101);
                    break;
                }
                if (MenuList.selectedIndex == 1) {
                    if (RoadScene.mode == 0) {
                        GameScreens.pendingState = 4;
                        GameScreens.showingTrackSelect = true;
                    }
                    else {
                        GameScreens.pendingState = 5;
                    }
                    AppMain.changeState(99);
                    break;
                }
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Starts event n: the clock is its seconds times 30 ticks and the goals come from its row.
     * stageScore returns to the preview snapshot. From the preview the rider stays put; otherwise
     * the run restarts 16384 past the zone start, and b also snaps the camera.
     */
    private static void startEvent(final int n, final boolean b) {
        RoadScene.currentEvent = n;
        RoadScene.eventData = RoadScene.stageData[RoadScene.stageIndex][n];
        RoadScene.eventKind = RoadScene.eventData[0];
        RoadScene.eventTimer = RoadScene.eventData[2] * 30;
        RoadScene.score = 0;
        switch (RoadScene.eventKind) {
        case 0: {
            RoadScene.eventGoal = RoadScene.eventData[4];
            break;
        }
        case 1: {
            RoadScene.eventMask = 0;
            RoadScene.eventProgress = 0;
            RoadScene.eventSaved = 0;
            RoadScene.eventMask = RoadScene.trickGroupMasks[RoadScene.eventData[5]];
            RoadScene.eventLabel = RoadScene.trickGroupLabels[RoadScene.eventData[5]];
            RoadScene.eventGoal = RoadScene.eventData[4];
            break;
        }
        case 2: {
            RoadScene.collectedCount = 0;
            RoadScene.eventLimit = RoadScene.eventData[4];
            break;
        }
        case 3: {
            RoadScene.hitCount = 0;
            RoadScene.eventGoal2 = RoadScene.eventData[4];
            break;
        }
        case 4: {
            RoadScene.hitCount = 0;
            RoadScene.eventGoal = RoadScene.eventData[4];
            RoadScene.eventGoal2 = RoadScene.eventData[5];
            RoadScene.flagCount = 0;
            break;
        }
        default:
            break;
        }
        resetCombo();
        resetHudSlides();
        if (b) {
            RoadScene.previewEvent = n;
        }
        RoadScene.stageScore = RoadScene.savedStageScore;
        if (AppMain.state != 102) {
            resetRun(RoadScene.eventData[3] + 16384, b);
        }
    }

    /**
     * Restarts the run at track position n, which must lie inside the track: the segment search
     * walks until a segment ends past n. Distance becomes n + trackLength, the slot ring is
     * cleared with slot 19 marked Integer.MAX_VALUE, and the ring is reseeded; b also levels pitch
     * and puts the rider on the road.
     */
    private static void resetRun(final int n, final boolean b) {
        RoadScene.playerSegment = 0;
        int n2 = 0;
        while (RoadScene.segmentStart[n2] + RoadScene.segmentLength[n2] <= n) {
            ++n2;
            ++RoadScene.playerSegment;
        }
        RoadScene.lateralSpeed = 0;
        RoadScene.verticalSpeed = 0;
        RoadScene.forwardSpeed = 0;
        RoadScene.bounceTimer = 0;
        RoadScene.airborne = false;
        RoadScene.canGrind = true;
        RoadScene.showHint = false;
        RoadScene.playerState = 0;
        setState(0, 0);
        RoadScene.targetX = 0;
        RoadScene.prevTargetY = 0;
        RoadScene.targetY = 0;
        RoadScene.animFrame = 3;
        RoadScene.distance = n + RoadScene.trackLength;
        RoadScene.targetDistance = RoadScene.distance;
        RoadScene.roadOffsetX = 0;
        RoadScene.playerX = 0;
        RoadScene.prevPlayerX = RoadScene.playerX;
        for (int i = 0; i < RoadScene.objectSlotRow.length; ++i) {
            RoadScene.objectSlotRow[i] = 0;
        }
        for (int j = 0; j < RoadScene.objectSlotDist.length; ++j) {
            RoadScene.objectSlotDist[j] = 0;
        }
        RoadScene.objectSlotBase = 19;
        RoadScene.objectSlotDist[RoadScene.objectSlotBase] = Integer.MAX_VALUE;
        RoadScene.nextObjectRow = 0;
        RoadScene.railIndex = 0;
        RoadScene.railOffset = 0;
        RoadScene.score = 0;
        updateRoadSamples(true);
        if (b) {
            RoadScene.pitch = 0;
            RoadScene.horizonY = 71 - RoadScene.roadHeight;
            RoadScene.playerY = RoadScene.roadHeight;
            RoadScene.prevPlayerY = RoadScene.playerY;
        }
    }

    /**
     * Drops the combo without banking; for kind-1 events unbanked progress falls back to the
     * banked value.
     */
    private static void resetCombo() {
        RoadScene.currentTrick = -1;
        RoadScene.pendingPoints = 0;
        RoadScene.comboLength = 0;
        RoadScene.bankTimer = -1;
        RoadScene.displayedPoints = 0;
        if (RoadScene.eventKind == 1) {
            RoadScene.eventProgress = RoadScene.eventSaved;
        }
    }

    /**
     * Adds n2 to the combo; for kind-1 events, tricks in the mask also add to eventSaved. With
     * mask 0x1F, trick 2 counts because 1 << 2 = 4 is inside it.
     */
    private static void addProgress(final int n, final int n2) {
        RoadScene.pendingPoints += n2;
        RoadScene.displayedPoints = RoadScene.pendingPoints;
        if (RoadScene.eventKind == 1 && (RoadScene.eventMask & 1 << n) != 0x0) {
            RoadScene.eventSaved += n2;
        }
    }

    /**
     * Shows trick n's name and, with b, adds its points. The multiplier starts at 10 for the first
     * trick and then grows by (40 - m) / 10: 10, 13, 15, 17, 19, 21, 22 ... capped at 30.
     */
    private static void showMessage(final int n, final boolean b) {
        RoadScene.bankTimer = -1;
        if (RoadScene.comboLength == 0) {
            RoadScene.multiplier = 10;
        }
        else {
            RoadScene.multiplier += (40 - RoadScene.multiplier) / 10;
        }
        if (RoadScene.multiplier > 30) {
            RoadScene.multiplier = 30;
        }
        if (RoadScene.comboEnded) {
            RoadScene.pendingPoints = 0;
            // After a finished combo, the old lines and points are cleared first.
            for (int i = 0; i < 2; ++i) {
                RoadScene.messages[i] = null;
            }
        }
        int j;
        for (j = 0; j < 1; ++j) {
            RoadScene.messages[j] = RoadScene.messages[j + 1];
        }
        if (RoadScene.comboLength == 0) {
            RoadScene.messages[j] = AppMain.texts[58 + n];
        }
        else {
            RoadScene.messages[j] = "+ " + AppMain.texts[58 + n];
        }
        ++RoadScene.comboLength;
        RoadScene.showScore = true;
        RoadScene.comboEnded = false;
        if (b) {
            addProgress(n, RoadScene.trickPoints[n]);
        }
    }

    /**
     * Stamps the combo time only while a combo runs.
     */
    private static void markComboTime() {
        if (!RoadScene.comboEnded) {
            RoadScene.comboTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Banks the combo: 700 pending at multiplier 15 adds 1050 to score and stageScore. Also keeps
     * the records and unlocks characters at a 12-trick combo or a 25000 score.
     */
    private static void commitScore() {
        final int n = RoadScene.pendingPoints * RoadScene.multiplier / 10;
        RoadScene.score += n;
        RoadScene.stageScore += n;
        if (RoadScene.eventKind == 1) {
            RoadScene.eventProgress = RoadScene.eventSaved;
        }
        if (RoadScene.comboLength > GameScreens.longestCombo) {
            GameScreens.longestCombo = RoadScene.comboLength;
        }
        if (n > GameScreens.bestCombo) {
            GameScreens.bestCombo = n;
        }
        if (RoadScene.comboLength >= 12) {
            GameScreens.unlockedPlayers[1] = true;
        }
        if (RoadScene.score >= 25000) {
            GameScreens.unlockedPlayers[2] = true;
        }
    }

    /**
     * Ends the combo, banking it when b is true; for kind-1 events unbanked progress is dropped,
     * since eventSaved takes the banked value.
     */
    private static void endCombo(final boolean b) {
        if (b) {
            commitScore();
        }
        if (!RoadScene.comboEnded) {
            RoadScene.comboTimestamp = System.currentTimeMillis();
        }
        RoadScene.comboEnded = true;
        RoadScene.comboLength = 0;
        RoadScene.bankTimer = -1;
        if (RoadScene.eventKind == 1) {
            RoadScene.eventSaved = RoadScene.eventProgress;
        }
    }

    /**
     * Centred combo points, up to eight digits, built right to left. While banking, each digit is
     * drawn twice with variants 1 and 0 split at row 45 + digitHeight * bankTimer / 30, which
     * moves down as the timer runs. During an event the display sits 20 rows lower and shows only
     * the newest name.
     */
    private static void drawScore(final Graphics graphics) {
        final int[] array = new int[8];
        int n = 0;
        if (RoadScene.showScore && RoadScene.displayedPoints > 0) {
            int n3 = 0;
            int points = RoadScene.displayedPoints;
            while (points > 0) {
                array[7 - n3] = points % 10;
                n += SpriteBank.spriteInfo[array[7 - n3] + 196][3];
                points /= 10;
                ++n3;
            }
            int n2 = (128 - n) / 2;
            if (RoadScene.currentEvent != -1) {
                if (RoadScene.bankTimer == -1) {
                    for (int i = 0; i < n3; ++i) {
                        SpriteBank.drawSprite(196 + array[8 - n3 + i], n2, 65, (RoadScene.comboEnded ? (AppMain.frameCounter & 0x1) : 1), 0, 0, 142);
                        n2 += SpriteBank.spriteInfo[196 + array[8 - n3 + i]][3];
                    }
                }
                else {
                    final int n4 = RoadScene.digitHeight * RoadScene.bankTimer / 30;
                    for (int j = 0; j < n3; ++j) {
                        SpriteBank.drawSprite(196 + array[8 - n3 + j], n2, 65, 1, 0, 0, 45 + n4);
                        SpriteBank.drawSprite(196 + array[8 - n3 + j], n2, 65, 0, 0, 45 + n4, 142);
                        n2 += SpriteBank.spriteInfo[196 + array[8 - n3 + j]][3];
                    }
                }
                int n5 = 41 - SpriteBank.metrics[0] * 2;
                for (int k = 0; k < 2; ++k) {
                    if (RoadScene.messages[k] != null && (RoadScene.currentEvent == -1 || k == 1)) {
                        SpriteBank.drawString(graphics, 0, RoadScene.messages[k], 64, n5 + 20, 0, 17, -1);
                    }
                    n5 += SpriteBank.metrics[0];
                }
                if (RoadScene.multiplier > 10) {
                    SpriteBank.drawString(graphics, 0, "" + RoadScene.multiplier / 10 + "." + RoadScene.multiplier % 10, n2, 45 + RoadScene.digitHeight - 2 + 20, 0, 68, -1);
                }
            }
            else {
                if (RoadScene.bankTimer == -1) {
                    for (int l = 0; l < n3; ++l) {
                        SpriteBank.drawSprite(196 + array[8 - n3 + l], n2, 45, (RoadScene.comboEnded ? (AppMain.frameCounter & 0x1) : 1), 0, 0, 142);
                        n2 += SpriteBank.spriteInfo[196 + array[8 - n3 + l]][3];
                    }
                }
                else {
                    final int n6 = RoadScene.digitHeight * RoadScene.bankTimer / 30;
                    for (int n7 = 0; n7 < n3; ++n7) {
                        SpriteBank.drawSprite(196 + array[8 - n3 + n7], n2, 45, 1, 0, 0, 45 + n6);
                        SpriteBank.drawSprite(196 + array[8 - n3 + n7], n2, 45, 0, 0, 45 + n6, 142);
                        n2 += SpriteBank.spriteInfo[196 + array[8 - n3 + n7]][3];
                    }
                }
                int n8 = 41 - SpriteBank.metrics[0] * 2;
                for (int n9 = 0; n9 < 2; ++n9) {
                    if (RoadScene.messages[n9] != null && (RoadScene.currentEvent == -1 || n9 == 1)) {
                        SpriteBank.drawString(graphics, 0, RoadScene.messages[n9], 64, n8, 0, 17, -1);
                    }
                    n8 += SpriteBank.metrics[0];
                }
                if (RoadScene.multiplier > 10) {
                    SpriteBank.drawString(graphics, 0, "" + RoadScene.multiplier / 10 + "." + RoadScene.multiplier % 10, n2, 45 + RoadScene.digitHeight - 2, 0, 68, -1);
                }
            }
        }
    }

    /**
     * HUD for play and run-out: score only in challenge mode; otherwise the goal meter, the
     * blinking hint, and during events the counters, score, clock and progress bar, each sliding
     * in.
     */
    private static void drawHud(final Graphics graphics) {
        if (AppMain.state == 101 || AppMain.state == 113) {
            if (RoadScene.mode == 1) {
                drawLabel(graphics, 5, 5, 0, String.valueOf(RoadScene.score), 0, 0, true, true);
            }
            else {
                drawMeter(graphics);
                if (RoadScene.mode == 0 && AppMain.state == 101 && RoadScene.showHint && RoadScene.previewEvent == -1 && (AppMain.frameCounter & 0x3) != 0x0) {
                    drawHint(graphics);
                }
                if (RoadScene.currentEvent != -1) {
                    if (RoadScene.eventKind == 4 || RoadScene.eventKind == 3) {
                        drawLabel(graphics, 119 + RoadScene.hudSlideRow, RoadScene.hudRowY, 0, "" + RoadScene.hitCount + " / " + RoadScene.eventGoal2, 305, 0, false, false);
                    }
                    if (RoadScene.eventKind == 4 || RoadScene.eventKind == 0) {
                        drawLabel(graphics, 9 - RoadScene.hudSlideRow, RoadScene.hudRowY, 0, String.valueOf(RoadScene.eventGoal), 304, 256, true, false);
                    }
                    if (RoadScene.eventKind == 2) {
                        drawLabel(graphics, 9 - RoadScene.hudSlideRow, RoadScene.hudRowY, 0, "" + RoadScene.collectedCount + " / " + RoadScene.eventLimit, 304, 0, true, false);
                    }
                    drawLabel(graphics, 5 - RoadScene.hudSlideTop, 5, 0, String.valueOf(RoadScene.score), 0, 0, true, true);
                    // Clock in whole seconds, rounded up: eventTimer 250 gives 280 / 30 = 9, shown
                    // as 0:09; from 300 it prints without the pad.
                    if (RoadScene.eventTimer + 30 >= 300) {
                        drawLabel(graphics, 128 + RoadScene.hudSlideTop - 5, 5, 0, "0:" + (RoadScene.eventTimer + 30) / 30, 306, 0, false, true);
                    }
                    else {
                        drawLabel(graphics, 128 + RoadScene.hudSlideTop - 5, 5, 0, "0:0" + (RoadScene.eventTimer + 30) / 30, 306, 0, false, true);
                    }
                    if (RoadScene.eventKind == 1) {
                        drawProgressBar(graphics, 20 - RoadScene.hudSlideBar);
                    }
                }
            }
        }
        // Slides halve every draw: 256 reaches 0 after nine draws.
        if (RoadScene.hudSlideTop > 0) {
            RoadScene.hudSlideTop /= 2;
        }
        if (RoadScene.hudSlideRow > 0) {
            RoadScene.hudSlideRow /= 2;
        }
        if (RoadScene.hudSlideBar > 0) {
            RoadScene.hudSlideBar /= 2;
        }
    }

    /**
     * 36-pixel bar: eventSaved, with the unbanked combo, in grey under banked eventProgress;
     * progress 500 of goal 1000 fills 18 pixels.
     */
    private static void drawProgressBar(final Graphics graphics, final int n) {
        SpriteBank.drawSprite(264, 64, n, 0, 0);
        graphics.setColor(0);
        graphics.fillRect(46, n, 36, 3);
        graphics.setClip(46, n, 36, 3);
        graphics.setColor(6316128);
        graphics.fillRect(46, n, RoadScene.eventSaved * 36 / RoadScene.eventGoal, 3);
        graphics.setColor(16776960);
        graphics.fillRect(47, n + 1, RoadScene.eventProgress * 36 / RoadScene.eventGoal - 1, 2);
        graphics.setClip(0, 0, 128, 142);
        SpriteBank.drawString(graphics, 1, AppMain.texts[RoadScene.eventLabel], 64, n - SpriteBank.metrics[1], 0, 17, -1);
    }

    /**
     * Tag sprite at (n2, n3), sprite 262 if b2 else 263, mirrored when b is false for the right
     * edge; the text follows it, and an icon n4 above 0 goes past the text one font height lower.
     */
    private static void drawLabel(final Graphics graphics, final int n2, final int n3, final int n, final String s, final int n4, final int n5, final boolean b, final boolean b2) {
        final int n6 = b2 ? 262 : 263;
        final byte fontHeight = SpriteBank.metrics[n];
        final int n7 = SpriteBank.spriteInfo[n6][3] - SpriteBank.spriteInfo[n6][5] - 4;
        SpriteBank.drawSprite(n6, n2, n3, 0, b ? 0 : 2);
        SpriteBank.drawString(graphics, n, s, b ? (n2 + n7) : n2, n3 + (SpriteBank.fontAscents[n] >> 2), 0, 0x18 | n5, -1);
        if (n4 > 0) {
            SpriteBank.drawSprite(n4, b ? (n2 + n7 + 8) : (n2 - n7 - 8), n3 + fontHeight, 0, 0);
        }
    }

    /**
     * Ten animated sprites across x1..x2 in 8.8 steps of a eleventh: x1 20 and x2 130 put them at
     * 30, 40 ... 120. The frame advances per sprite forward or backward, so the wave runs either
     * way.
     */
    private static void drawBurst(final int x1, final int x2, final int y, final int scale, final boolean forward) {
        int step;
        int pos = step = (x2 - x1 << 8) / 11;
        int frame = AppMain.frameCounter / 5 % 3;
        for (int i = 0; i < 10; ++i) {
            SpriteBank.drawSprite(206 + scale + frame, x1 + (pos >> 8), y, 0, 0);
            pos += step;
            if (forward) {
                if (++frame >= 3) {
                    frame = 0;
                }
            }
            else if (--frame < 0) {
                frame = 2;
            }
        }
    }

    /**
     * Speech bubble with the zone hint, bottom left.
     */
    private static void drawHint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(8, 134 - RoadScene.hintHeight, 32, RoadScene.hintHeight);
        SpriteBank.fillTriangle(graphics, 8, 134 - RoadScene.hintHeight, 48, 134 - RoadScene.hintHeight - 4, 40, 134 - RoadScene.hintHeight, 0);
        SpriteBank.fillTriangle(graphics, 48, 134 - RoadScene.hintHeight - 4, 40, 134 - RoadScene.hintHeight, 40, 134, 0);
        SpriteBank.fillTriangle(graphics, 8, 134 - RoadScene.hintHeight, 0, 138, 8, 134, 0);
        SpriteBank.fillTriangle(graphics, 0, 138, 8, 134, 40, 134, 0);
        SpriteBank.fillTriangle(graphics, 20, 134, 28, 134, 16, 141, 0);
        SpriteBank.drawString(graphics, 0, AppMain.texts[349], 24, 134 - RoadScene.hintHeight, 0, 17, -1);
    }

    /**
     * Eight sprites around the span y1..y2: centre halfway, four at half the span, four diagonal
     * at 3/8. y1 100 and y2 60 give centre 80, radius 20, diagonals 15. The two sprite sets swap
     * every 8 frames.
     */
    private static void drawDashes(final int scale, final int x, final int y1, final int y2) {
        final int half = y1 - y2 >> 1;
        final int diag = (y1 - y2) * 3 >> 3;
        final int cx = x;
        final int cy = y1 - half;
        int spriteA;
        int spriteB;
        if ((AppMain.frameCounter & 0xf) > 7) {
            spriteA = 222;
            spriteB = 236;
        }
        else {
            spriteA = 236;
            spriteB = 222;
        }
        SpriteBank.drawSprite(spriteA + scale, cx - half, cy, 0, 0);
        SpriteBank.drawSprite(spriteB + scale, cx + half, cy, 0, 0);
        SpriteBank.drawSprite(spriteA + scale, cx, cy - half, 0, 0);
        SpriteBank.drawSprite(spriteB + scale, cx, cy + half, 0, 0);
        SpriteBank.drawSprite(spriteB + scale, cx - diag, cy - diag, 0, 0);
        SpriteBank.drawSprite(spriteB + scale, cx + diag, cy - diag, 0, 0);
        SpriteBank.drawSprite(spriteA + scale, cx - diag, cy + diag, 0, 0);
        SpriteBank.drawSprite(spriteA + scale, cx + diag, cy + diag, 0, 0);
    }

    /**
     * Builds the pause menu; abandon appears only during an event in mode 0 and vibration only
     * when supported, so item rows shift and missing items stay -1.
     */
    private static void loadMenuItems() {
        RoadScene.resumeItem = -1;
        RoadScene.progressItem = -1;
        RoadScene.abandonItem = -1;
        RoadScene.soundItem = -1;
        RoadScene.vibrationItem = -1;
        RoadScene.quitItem = -1;
        MenuList.open(64, 71, true, SpriteBank.metrics[0], -1, 17, 0, 1, 0);
        RoadScene.resumeItem = MenuList.addItem(RoadScene.labelResume);
        if (RoadScene.mode == 0 && RoadScene.currentEvent != -1) {
            RoadScene.abandonItem = MenuList.addItem(RoadScene.labelAbandon);
        }
        RoadScene.progressItem = MenuList.addItem(RoadScene.labelProgress);
        RoadScene.soundItem = MenuList.addItem(RoadScene.labelSound);
        MenuList.setOption(MenuList.rowCount - 1, EffectPlayer.soundOn ? 1 : 0);
        if (InputPad.vibrationSupported) {
            RoadScene.vibrationItem = MenuList.addItem(RoadScene.labelVibration);
            MenuList.setOption(MenuList.rowCount - 1, InputPad.vibrationOn ? 0 : 1);
        }
        RoadScene.quitItem = MenuList.addItem(RoadScene.labelQuit);
    }

    /**
     * Parses the mission text for ten stages: a one-digit event count, '*', the stage goal, then
     * per event '#' and a type letter, '$' and a reward letter, and the type's numeric parameters.
     * Non-digit characters before a number are skipped. A read failure stops parsing, leaving
     * later stages empty.
     */
    public static void loadStageData() {
        final int[] digits = new int[10];
        RoadScene.stageData = new int[10][][];
        final InputStream resourceAsStream = Amped.instance.getClass().getResourceAsStream("/missions.txt");
        final DataInputStream stream = new DataInputStream(resourceAsStream);
        try {
            for (int stage = 0; stage < 10; stage++) {
                char c1;
                for (c1 = (char) stream.readByte(); c1 < '0' || c1 > '9'; c1 = (char) stream.readByte()) {}
                final int count = c1 - 48;
                RoadScene.stageData[stage] = new int[count][];
                int digitCount = 0;
                int scale = 1;
                char c2 = (char) stream.readByte();
                RoadScene.goals[stage] = 0;
                for (; c2 != '*'; c2 = (char) stream.readByte()) {}
                char c3;
                for (c3 = (char) stream.readByte(); c3 < '0' || c3 > '9'; c3 = (char) stream.readByte()) {}
                // Digits are collected, then weighted: 1200 gives scale 10000, place 1000, so
                // 1*1000 + 2*100 + 0*10 + 0.
                for (; c3 >= '0' && c3 <= '9'; c3 = (char) stream.readByte()) {
                    scale *= 10;
                    digits[digitCount] = c3 - 48;
                    digitCount++;
                }
                int place = scale / 10;
                for (int i = 0; i < digitCount; i++) {
                    RoadScene.goals[stage] += digits[i] * place;
                    place /= 10;
                }
                for (int i = 0; i < count; i++) {
                    for (char c4 = (char) stream.readByte(); c4 != '#'; c4 = (char) stream.readByte()) {}
                    final char typeChar = (char) stream.readByte();
                    int type;
                    for (type = 0; typeChar != RoadScene.missionTypeChars[type]; type++) {}
                    RoadScene.stageData[stage][i] = new int[2 + RoadScene.missionParamCounts[type]];
                    RoadScene.stageData[stage][i][0] = type;
                    for (char c5 = (char) stream.readByte(); c5 != '$'; c5 = (char) stream.readByte()) {}
                    final char trickChar = (char) stream.readByte();
                    int trick;
                    for (trick = 0; trickChar != RoadScene.missionTrickChars[trick]; trick++) {}
                    RoadScene.stageData[stage][i][1] = trick;
                    for (int p = 0; p < RoadScene.missionParamCounts[type]; p++) {
                        RoadScene.stageData[stage][i][p + 2] = 0;
                        int paramDigits = 0;
                        int paramScale = 1;
                        char c6;
                        for (c6 = (char) stream.readByte(); c6 < '0' || c6 > '9'; c6 = (char) stream.readByte()) {}
                        for (; c6 >= '0' && c6 <= '9'; c6 = (char) stream.readByte()) {
                            paramScale *= 10;
                            digits[paramDigits] = c6 - 48;
                            paramDigits++;
                        }
                        int paramPlace = paramScale / 10;
                        for (int d = 0; d < paramDigits; d++) {
                            RoadScene.stageData[stage][i][p + 2] += digits[d] * paramPlace;
                            paramPlace /= 10;
                        }
                        // the third parameter is a track position in road units
                        if (p + 2 == 3) {
                            RoadScene.stageData[stage][i][p + 2] *= 8192;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
        try {
            resourceAsStream.close();
        }
        catch (Exception ex) {}
        // Best scores and completion flags sized to each stage's event count.
        RoadScene.bestScores = new int[RoadScene.stageData.length][];
        RoadScene.unlocked = new boolean[RoadScene.stageData.length][];
        for (int i = 0; i < RoadScene.stageData.length; i++) {
            RoadScene.bestScores[i] = new int[RoadScene.stageData[i].length];
            RoadScene.unlocked[i] = new boolean[RoadScene.stageData[i].length];
        }
    }

    /**
     * Start offsets for the HUD slide-in.
     */
    private static void resetHudSlides() {
        RoadScene.hudSlideTop = 32;
        RoadScene.hudSlideRow = 256;
        RoadScene.hudSlideBar = 40;
    }

    /**
     * Stages come in pairs 2k and 2k + 1, and both need bestRecord at least goal: stageIndex 5
     * checks 4 and 5.
     */
    private static boolean levelGoalsMet() {
        boolean b = true;
        final int base = RoadScene.stageIndex / 2 * 2;
        for (int i = 0; i < 2; i++) {
            if (RoadScene.bestRecord[base + i] < RoadScene.goals[base + i]) {
                b = false;
                break;
            }
        }
        return b;
    }

    private static boolean isGoalMet() {
        boolean b = true;
        if (RoadScene.bestRecord[RoadScene.stageIndex] < RoadScene.goals[RoadScene.stageIndex]) {
            b = false;
        }
        return b;
    }

    /**
     * Vertical goal meter up to 71 pixels: stageScore 5000 of goal 10000 fills 35. Once the goal
     * is met the fill alternates two colours every frame.
     */
    private static void drawMeter(final Graphics graphics) {
        final int n = Math.min(71, RoadScene.stageScore * 71 / RoadScene.goals[RoadScene.stageIndex]);
        final int n2 = 142 - RoadScene.meterInset - SpriteBank.spriteInfo[10][4] - 2 + 10;
        SpriteBank.drawSprite(44, 121, n2 - 71 - 2, 0, 0);
        graphics.setColor(0);
        graphics.drawRect(120, n2 - 71, 4, 72);
        graphics.setColor(16777215);
        graphics.drawRect(119, n2 - 71 - 1, 4, 72);
        int n3 = -2130745856;
        if (RoadScene.stageScore >= RoadScene.goals[RoadScene.stageIndex]) {
            n3 = ((AppMain.frameCounter % 2 == 0) ? -2130771968 : -2130706688);
        }
        graphics.setColor(n3);
        graphics.fillRect(120, n2 - n, 3, n);
    }

    /**
     * Results table for the selected stage: events completed of the total, goal, this total and
     * best, with ticks for all events done and goal met. When this run set the best, the total and
     * best rows flash.
     */
    private static void drawResultsPanel(final Graphics graphics, final int n, final int n2) {
        final int length = RoadScene.stageData[GameScreens.selectedLevel * 2 + GameScreens.selectedSide].length;
        graphics.setColor(0);
        graphics.fillRect(8 + n, n2, 112, RoadScene.rowTotal);
        SpriteBank.drawString(graphics, 1, AppMain.texts[85], 11 + n, n2 + RoadScene.rowA / 2, -1, 6, -1);
        SpriteBank.drawString(graphics, 1, "" + GameScreens.countUnlocked(GameScreens.selectedLevel, GameScreens.selectedSide) + "/" + length, 8 + n + 112 - 14 - 3, n2 + RoadScene.rowA / 2, -1, 10, -1);
        int n3 = 0;
        if (RoadScene.bestRecord[RoadScene.stageIndex] == RoadScene.stageScore) {
            n3 = 1;
        }
        final int n4 = RoadScene.rowOffset + (SpriteBank.fontAscents[1] >> 2);
        SpriteBank.drawString(graphics, 1, AppMain.texts[86], 11 + n, n2 + n4, -1, 20, -1);
        int n5 = n4 + SpriteBank.metrics[1];
        SpriteBank.drawString(graphics, 1, AppMain.texts[88], 11 + n, n2 + n5, -1, 20, -1);
        SpriteBank.drawString(graphics, 1, String.valueOf(RoadScene.goals[GameScreens.selectedLevel * 2 + GameScreens.selectedSide]), 8 + n + 112 - 14 - 3, n2 + n5, -1, 24, -1);
        n5 += SpriteBank.metrics[1];
        SpriteBank.drawString(graphics, 1, AppMain.texts[87], 11 + n, n2 + n5, -1, 0x14 | ((n3 != 0 && AppMain.frameCounter % 10 >= 6) ? 256 : 0), -1);
        SpriteBank.drawString(graphics, 1, String.valueOf(RoadScene.stageScore), 8 + n + 112 - 14 - 3, n2 + n5, -1, 0x18 | ((n3 != 0 && AppMain.frameCounter % 10 >= 6) ? 256 : 0), -1);
        n5 += SpriteBank.metrics[1];
        SpriteBank.drawString(graphics, 1, AppMain.texts[89], 11 + n, n2 + n5, -1, 0x14 | ((n3 != 0 && AppMain.frameCounter % 10 >= 6) ? 256 : 0), -1);
        SpriteBank.drawString(graphics, 1, String.valueOf(RoadScene.bestRecord[GameScreens.selectedLevel * 2 + GameScreens.selectedSide]), 8 + n + 112 - 14 - 3, n2 + n5, -1, 0x18 | ((n3 != 0 && AppMain.frameCounter % 10 >= 6) ? 256 : 0), -1);
        if (GameScreens.countUnlocked(GameScreens.selectedLevel, GameScreens.selectedSide) == length) {
            SpriteBank.drawSprite(57, 113 + n, n2 + RoadScene.rowA / 2, 0, 0);
        }
        if (RoadScene.bestRecord[GameScreens.selectedLevel * 2 + GameScreens.selectedSide] >= RoadScene.goals[GameScreens.selectedLevel * 2 + GameScreens.selectedSide]) {
            SpriteBank.drawSprite(57, 113 + n, n2 + RoadScene.rowA + RoadScene.rowB / 2, 0, 0);
        }
        graphics.setColor(8421504);
        graphics.drawRect(8 + n, n2, 111, RoadScene.rowTotal - 1);
        graphics.fillRect(8 + n, n2 + RoadScene.rowA, 112, 1);
        graphics.fillRect(8 + n + 112 - 14, n2, 1, RoadScene.rowTotal);
    }

}
