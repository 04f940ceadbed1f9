/*
 * Runs a menu-driven scrolling shooter on a MIDP Canvas. The constructor fills the mission and
 * menu tables, loads images and the high-score record, then starts a thread whose run loop calls
 * update about every 50 ms. update advances play while screenState is negative, scores a finished
 * run and then forces a repaint. paint draws either the play view or the screen chosen by
 * screenState, and some of its cases also advance screenState. Key handlers on the event thread
 * steer the plane during play and otherwise call handleSelect or handleBack to move between
 * screens, all sharing static fields and Globals.
 */
import game.BitmapFont;
import game.EnemyManager;
import game.ExplosionManager;
import game.Globals;
import game.PlayerPlane;
import game.TileMap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Most game state is static, so the game thread (run, update) and the event thread (keyPressed,
 * keyReleased, paint, hideNotify) read and write the same fields. The instance fields hold images,
 * fonts, the current screen and the cursor.
 */
public class GameCanvas extends Canvas implements Runnable
{
   
    /* MISC */
    static EnemyManager                enemies                 = new EnemyManager();

    /* MAIN menu and states */

    static byte                        missionCount            = 8;                                      // number
                                                                                                          // of
                                                                                                          // missions

    static byte                        homeFieldCounter        = 0;

    /**
     * 36 symbols. Each value in initials and bytes 2 to 4 of every high-score entry is an index
     * into this array, and the key handlers wrap those indices between 0 and 35.
     */
    static char[]                      alphabet                = { 'A', 'B', 'C', 'D', 'E', 'F',
        'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
        'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'                           };

    /**
     * Eight names, one per mission, indexed by missionIndex on the briefing screen and by the row
     * number on the quick action screen.
     */
    static String[]                    missionNames            = { "TARGET PRACTICE", "SITTING DUCKS",
        "THE ANZIO LANDING", "V1", "THE BIG GUN", "THE NORTH SEA", "BATTLE OF BRITAIN",
        "D-DAY: NORMANDY"                                                                };

    /**
     * Four rows for each plane type, read as equipment[row + planeType * 4]; for example planeType
     * 2 with row 1 gives index 9, "6x 500 lbs. bombs".
     */
    static String[]                    equipment               = { "1x 500lbs. bombs",
        "2x 250lbs. bomb", "Extra Fuel Tank", "Nothing", "1x 500lbs. bomb", "2x 500lbs. bombs",
        "Extra Fuel Tank", "Nothing", "5x 500lbs. bombs", "6x 500 lbs. bombs", "7x 500lbs. bombs",
        "Nothing"                                                                        };

    /**
     * 14 ranks; the rank index is rankPoints / 2, with rankPoints capped at 26.
     */
    static String[]                    ranks                   = { "AC2", "AC1", "Corporal",
        "Sergeant", "Warrant Officer", "Flying Officer", "Flight Leutenant", "Squadron Leader",
        "Wing Commander", "Group Captain", "Commodore", "Vice Marshal", "Marshal", "Air Marshal" };

    // map, tileset and big tiles index for every mission
    static byte[]                      missionSetup            = new byte[missionCount * 3];

    /**
     * Current mission; its startMission arguments are the three bytes of missionSetup starting at
     * missionIndex * 3. Case 202 of handleSelect increments it, and reaching missionCount ends the
     * campaign in state 666.
     */
    static int                         missionIndex;

    /**
     * True from the loading screen (111) until the game ends. While it is set, the first main-menu
     * item is active and resumes play; otherwise that item is drawn grey and selecting it does
     * nothing.
     */
    static boolean                     gameInProgress          = false;

    /**
     * Set when mission setup runs in paint state 112 and cleared once the results screen is
     * confirmed; state 800 uses it to decide whether resuming goes to the briefing.
     */
    static boolean                     missionStarted             = false;

    /**
     * Set when the plane is destroyed or runs dry, cleared when a mission starts; state 800 sends
     * a resumed failed mission back to plane selection.
     */
    static boolean                     missionFailed           = false;
    
     /**
      * Returns true if the game total Globals.gameTotal beats any of the 10 stored scores, decoded the
      * same way the table writer encodes them.
      */
     boolean qualifiesForHighScore()
     {
    	    // Entries are checked from the top. Each score is stored as two bytes, hundreds and
    	    // remainder, so bytes 3 and 45 decode to 345; the first stored score below gameTotal
    	    // is enough for true.
    	    for (int i = 0; i < 10; i++) 
            {
                int sc = (scoreData[i * 6] * 100) + (scoreData[i*6+1]);
                if (Globals.gameTotal > sc) {
                    return true;
                }
            }

        // Reached only when no entry is beaten, so a false result also ends the game and resets
        // the initials cursor, which callers rely on when they fall back to the main menu.
        gameInProgress = false;
        initialIndex = 0;

        return false;
    }

    /**
     * Which of the three initials the new-high-score screen (149) edits; LEFT/4 and RIGHT/6 move
     * it and wrap between 0 and 2.
     */
    static int                         initialIndex            = 0;                                      // the
                                                                                                          // index
                                                                                                          // of
                                                                                                          // selected
                                                                                                          // initial

    static int[]                       initials                = { 0, 0, 0                   };

    /**
     * Set to 3 by the constructor, by a new game (117) and by the briefing when no game is
     * running; update takes one away per failed mission, and the HUD draws one icon per life.
     */
    static int                         lives                   = 0;

    /**
     * Read by fixed index throughout paint, for example labels[9] "Select" and labels[10] "Back"
     * for the soft-key captions, so reordering entries changes every screen that uses them.
     */
    static String[]                    labels                  = { "HIGHSCORES", "ABOUT",
        "RESET HIGHSCORES", "SETTINGS", "BRIEFING", "SELECT PLANE", "SELECT MISSION", "QUIT GAME",
        "NEW GAME", "Select", "Back", "MISSION", "ACCOMPLISHED", "EQUIPMENT", "Continue",
        "Start", "HELP", "Enable sounds ?", "FORFEIT", "FAILED", "Try Again", "Forfeit", "RESULTS" };

    /**
     * Only state 100 changes this, lowering it by 3 per UP or 2 key press and holding it at 0 or
     * above.
     */
    static int                         scrollOffset            = 0;

    /**
     * The main-menu renderer reads these through the label indices stored in menuTable, so
     * menuNames[menuTable[row][i]] is the text of item i.
     */
    static String[]                    menuNames               = { "NEW GAME", "SETTINGS",
        "HIGHSCORES", "ABOUT", "EXIT", "CONTINUE", "QUICK ACTION", "RESUME GAME", "SOUND",
        "RESET HIGHSCORES", "NO", "YES", "HELP", "DIFFICULTY"                            };

    /**
     * Indexed by Globals.difficulty, which the settings screen keeps at 0 or 1.
     */
    static String[]                    difficultyNames         = { "EASY", "HARD"            };

    /**
     * loadImages fills slots 0 to 2 with the top strip, the repeated middle tile and the bottom
     * strip that drawBriefingBackground tiles across the screen.
     */
    Image[]                            briefingImages          = new Image[5];

    /**
     * loadImages stores the measured height of the first briefing text in slot 0.
     */
    static int[]                       briefingHeights         = new int[2];

    /**
     * One briefing text per mission, filled in the constructor before loadImages measures the
     * first one.
     */
    static String[]                    briefings               = new String[missionCount];

    /**
     * Each row describes one menu screen: [0] is the item count n, [1..n] are menuNames indices,
     * and [n+1..2n] are the screenState values that items 0 to n-1 lead to. Only rows 0 and 5 are
     * filled.
     */
    static short[][]                   menuTable               = new short[10][20];

    /**
     * Layout is computed from these fixed 176x220 values rather than from getWidth and getHeight,
     * which are only used to size the back buffer.
     */
    static int                         screenWidth             = 176;

    static int                         screenHeight            = 220;

    /**
     * The 100-byte record read from the record store; the first 60 bytes hold the ten six-byte
     * entries in descending score order, kept that way by the insertion in case 149.
     */
    private static byte[]              scoreData;

    /**
     * Cursor for the current screen. Menus wrap it in the key handlers (menus below 100) or at the
     * start of their paint case; on the briefing, help and about screens it is instead the scroll
     * position in steps of 8 px.
     */
    public int                         selection;

    int                                frameCounter            = 1;

    /**
     * The single player plane shared by input handling, update, startMission and paint.
     */
    static PlayerPlane                 plane                   = new PlayerPlane(
                                                                        "/plane1.png"   );

    static ExplosionManager            explosions               = new ExplosionManager();

    /**
     * Negative values are play states (-1 flying, -2 failure countdown, -3 success countdown),
     * values 0 to 9 are menuTable menus, and larger values are the other screens; 165 is the
     * opening sound question. returnState is where Back from help (160) goes, and the generic menu
     * paint resets it to 0.
     */
    public int                         screenState             = 165,returnState=0;

    /**
     * bufferGraphics and backBuffer exist only when the canvas is not double buffered; paint then
     * draws into the buffer and copies it to the screen at the end.
     */
    Graphics                           bufferGraphics;

    Image                              backBuffer;

    Image                              splashImage;

    Image                              logoImage;

    Image                              starImage;

    Image                              menuMedal;

    Image                              medalImage;

    Image                              upgradesImage;

    Image[]                            planeImages             = new Image[3];

    /**
     * Frame counter reused by several screens: 250 for the logo bar, 50 for the end-of-run delay,
     * 30 for mission accomplished and 120 for the ending, which keeps counting below zero.
     */
    static int                         countdown;

    /**
     * Two bitmap fonts whose palettes loadImages loads; most text is drawn with them rather than
     * with the system fonts below.
     */
    static BitmapFont                  bigFont                 = new BitmapFont( "/font00.fnt", 0 );

    static BitmapFont                  smallFont               = new BitmapFont( "/font01.fnt", 0 );

    Font                               fontSmall               = Font.getFont( Font.FACE_SYSTEM,
                                                                       Font.STYLE_PLAIN,
                                                                       Font.SIZE_SMALL   );
    Font                               fontLarge               = Font.getFont( Font.FACE_SYSTEM,
                                                                       Font.STYLE_PLAIN,
                                                                       Font.SIZE_MEDIUM  );
    /**
     * run calls destroyApp and notifyDestroyed on this object once the loop ends, so it must be
     * set before running turns false.
     */
    Startup                            midlet;
    
    /**
     * The run loop stops after the iteration in which this turns false, and the MIDlet is then
     * destroyed.
     */
    boolean                            running                 = false;
    
    /**
     * Each press of 1, 3, 7 or 9 sets it back to 40; update lowers it every frame and clears
     * keyCount at 0, so the five digits of a code must come within 40 frames (about two seconds)
     * of each other.
     */
    static int                         cheatTimer              = 40;   // timp maxim intre 2 taste
                                                                        // succesive
    static int                         keyCount                = 0;
    
    /**
     * The last five cheat digits in press order, filled by keyPressed at index keyCount and
     * checked when keyCount reaches 5.
     */
    static int[]                       cheatKeys               = new int[5];

    static boolean                     hudVisible              = true;

    /**
     * Order matters: the briefings must be filled before loadImages measures briefings[0],
     * full-screen mode must be on before loadImages sizes the back buffer, and the thread starts
     * last so run never sees half-built tables.
     */
    public GameCanvas()
    {
        // Each mission's text is fixed here and scrolled by the briefing screen through selection
        // * 8.
        briefings[0] = "Welcome to Hawk Squadron cadet! * "
                +
                "Your mission: * Be operative in every battlefield operations where you are needed. "
                +
                "You will have access to three top planes.* * Mission Time 2:30 * * Objectives: * "
                +
                "Warm up and know your weapons. * Destroy at least four tank decoys. ";

        briefings[1] = "French Resistance needs us to create a diversion. Raid German lines and "
                +
                "our allies will wreak havoc. * * Mission Time 2:46 * * Objectives: * Bomb the ammunition "
                + "depot. ";

        briefings[2] = "The Allies are attempting to establish a beachhead near the town of Anzio, "
                +
                "on the Italian coast. * * Mission Time 4:46 * * Objectives: * Force Axis troops to "
                + "retreat and liberate Anzio. ";

        briefings[3] = "Germans are harassing England with V1 rockets. We located their launch base "
                +
                "deep into the enemy territory. Take care. It is heavily guarded. * * Mission Time 3:55 * * Objectives: * Destroy at "
                + "least ten V1 launchers. ";

        briefings[4] = "Germans are hiding a secret weapon in Austria. Our spies have reported a "
                +
                "big thing on rail road. Prevent it being used in this war. * * Mission Time 3:23 * * Objectives: * Find out what "
                + "Germans are developing and take measures accordingly. ";

        briefings[5] = "The German fleet is heading towards Britain across the North Sea. * * Mission "
                +
                "Time 3:24 * * Objectives: * Destroy as much of the German fleet as you can before "
                + "they reach Britain. ";

        briefings[6] = "Axis forces are going to take control over London harbour and win the war "
                +
                "in Europe. Take off and hold them at bay until they retreat. * * Mission Time 3:15 * * Objectives: * Force Axis "
                + "troops to retreat and save Great Britain. ";

        briefings[7] = "We are making history here, officers. The win is one step away. It is not "
                +
                "about us. It is not about heroism. It is about the future. * * Mission Time 3:10 * * Objectives: * Help Allied "
                + "forces to win World War II. Destroy Normandy coast command center. ";

        // Main menu row: 7 items, shown as RESUME GAME, NEW GAME, HIGHSCORES, SETTINGS, HELP,
        // ABOUT and EXIT.
        menuTable[0][0] = 7;
        menuTable[0][1] = 7;
        menuTable[0][2] = 0;
        menuTable[0][3] = 2;
        menuTable[0][4] = 1;
        menuTable[0][5] = 12;
        menuTable[0][6] = 3;
        menuTable[0][7] = 4;

        // Targets for the seven items: resume (800), new game (117), high scores (150), settings
        // (120), help (160), about (140) and exit confirmation (270). For example, selection 3
        // reads index 7 + 3 + 1 = 11, which is 120.
        menuTable[0][8] = 800;
        menuTable[0][9] = 117;
        menuTable[0][10] = 150;
        menuTable[0][11] = 120;
        menuTable[0][12] = 160;
        menuTable[0][13] = 140;
        menuTable[0][14] = 270;

        // Row 5 is a two-item NO/YES menu; NO leads to state 0 and YES to 101, which stops the
        // game loop.
        menuTable[5][0] = 2;
        menuTable[5][1] = 10;
        menuTable[5][2] = 11;

        menuTable[5][3] = 0;
        menuTable[5][4] = 101;

        // Mission triplets in startMission's argument order: level (map, enemy map and
        // objectives), tileset, and big-tile set. Mission 2, for example, loads map2.map,
        // enemymap2.nmy, tileset1.png and bigtiles1.tls.
        missionSetup[0] = 0;
        missionSetup[1] = 0;
        missionSetup[2] = 0;

        missionSetup[3] = 1;
        missionSetup[4] = 0;
        missionSetup[5] = 0;

        missionSetup[6] = 2;
        missionSetup[7] = 1;
        missionSetup[8] = 1;

        missionSetup[9] = 3;
        missionSetup[10] = 0;
        missionSetup[11] = 0;

        missionSetup[12] = 4;
        missionSetup[13] = 1;
        missionSetup[14] = 1;

        missionSetup[15] = 5;
        missionSetup[16] = 1;
        missionSetup[17] = 1;

        missionSetup[18] = 6;
        missionSetup[19] = 1;
        missionSetup[20] = 1;

        missionSetup[21] = 7;
        missionSetup[22] = 1;
        missionSetup[23] = 1;

        // Switching to full-screen first lets getWidth and getHeight in loadImages report the
        // full-screen size for the back buffer.
        setFullScreenMode(true);

        loadImages();

        loadHighScores();
        
        // The first screen asks whether sounds should be enabled.
        screenState = 165;
        lives = 3;
        running = true;
        // The game thread calls update and, through serviceRepaints, paint for the rest of the
        // program's life.
        new Thread(this).start();
    }
    
     /**
      * Called for the left soft key and, outside play, for key 5 and FIRE. Each case acts on the
      * current screen; the final line sets selection back to 0 whatever happened.
      */
     void handleSelect()
    {
        switch (screenState)
        {

        case 0:
            if (gameInProgress)
            {
                // While a game is in progress, item 0 is RESUME. It goes to the briefing if
                // betweenMissions is set, otherwise straight back to play. Picking NEW GAME (selection
                // 1) first drops the running game.
                if(selection != 0)
                	{   if(selection == 1)
                		{
                		gameInProgress = false;
                		betweenMissions = false;
                		}
                	    // Reads the target for the chosen item from menuTable. On the main menu
                	    // with selection 2 this is index 7 + 2 + 1 = 10, which holds 150, the
                	    // high-score screen.
                	    screenState = menuTable[screenState][menuTable[screenState][0] + selection
                                           + 1];
                	}
                else if (betweenMissions) screenState = 118;
                else  screenState = -1;
            }
            else 
            {
                    // Without a running game, item 0 is the greyed RESUME entry, so selection 0
                    // leaves the screen unchanged.
                    if(selection != 0)
                    screenState = menuTable[screenState][menuTable[screenState][0] + selection + 1];
            }
            selection = 0;
            break;

        // QUIT exit the game
        case 101:
             // Ends the run loop without saving scores, unlike the exit confirmations 270 and 310.
             running = false;
        break;

        case 110:// quick action
            // The highlighted row is the mission index; the briefing then starts lives at 3
            // because no game is in progress yet.
            missionIndex = selection;
            selection = 0;
        screenState = 118;
        break;

        // brief
        case 118:
            // Lives are reset only for a fresh start; after a failed mission the game is still in
            // progress, so the retry keeps the reduced count.
            screenState = 119;
            if(!gameInProgress)lives = 3;
            break;

        // select plane
        case 119:
            // Paint state 119 wraps selection into 0 to 2 before it is stored, so planeType is one
            // of the three planes.
            plane.planeType = (byte) selection;
            screenState = 210;
            selection = 0;
            break;

        // settings
        case 120:
            // Settings: item 0 toggles sound, item 1 flips Globals.difficulty between 0 (EASY) and 1
            // (HARD), and item 2 opens the reset confirmation.
            if (selection == 0) Globals.soundOn = !Globals.soundOn;
            else if (selection == 1)
            {
                // Flips between the only two difficulty values, which also index difficultyNames
                // and scale the objective bonus.
                if (Globals.difficulty == 0) Globals.difficulty = 1;
                else
                    Globals.difficulty = 0;
            }
            else
            {

                // Item 2 opens the reset confirmation, where select means YES.
                screenState = 130;
                selection = 0;
            }
            break;

        // reset highscores
        case 130:
        { // reseteaza HScores
            // Clears the whole 100-byte record and writes it back, so every entry becomes score 0,
            // initials alphabet[0] and rank ranks[0].
            for (int i = 0; i < 100; i++)
            {
                scoreData[i] = 0;
            }
            saveHighScores();
        } 
           // Reset or not, select returns to the main menu; Back from state 130 goes to settings
           // instead.
           screenState = 0;
        selection = 0;
        break;

        // new highscore
        case 149:// obtine 3 caractere alese pentru init
        {
            // gaseste primul caracter cu scor mai mic decat scorul curent

            int aux = -1;
            // Finds the first entry with a lower score, which is the slot the new score takes in
            // the descending table.
            for (int i = 0; i < 10; i++)
            {
                int sc = (scoreData[i * 6] * 100) + (scoreData[i*6+1]);
                if (Globals.gameTotal > sc)
                {
                    aux = i;
                    break;
                }
            }
            // muta toate intrarile cu scoruri mai mici cu o pozitie
            if (aux >= 0)
            {
                // Shifts entries aux to 8 down by one slot, dropping entry 9. With aux = 2 it
                // copies 8 to 9, 7 to 8 and so on down to 2 to 3, leaving slot 2 free.
                for (int ii = 9; ii > aux; ii--)
                {
                    scoreData[ii * 6] = scoreData[(ii - 1) * 6];
                    scoreData[ii * 6 + 1] = scoreData[(ii - 1) * 6 + 1];
                    scoreData[ii * 6 + 2] = scoreData[(ii - 1) * 6 + 2];
                    scoreData[ii * 6 + 3] = scoreData[(ii - 1) * 6 + 3];
                    scoreData[ii * 6 + 4] = scoreData[(ii - 1) * 6 + 4];
                    scoreData[ii * 6 + 5] = scoreData[(ii - 1) * 6 + 5];
                }

                // scrie acel caracter in HScore
                scoreData[aux * 6] = (byte) (Globals.gameTotal / 100);
                // Stores the score as two bytes, hundreds and remainder; a total of 345 is written
                // as 3 and 45 and decoded as 3 * 100 + 45.
                scoreData[aux * 6 + 1] = (byte) (Globals.gameTotal % 100);
                // The three initials are stored as indices into alphabet, as chosen on this
                // screen.
                scoreData[aux * 6 + 2] = (byte) initials[0];
                scoreData[aux * 6 + 3] = (byte) initials[1];
                scoreData[aux * 6 + 4] = (byte) initials[2];
                // The rank index is rankPoints / 2. Because update caps rankPoints at 26, this is at most
                // 13, the last index of ranks.
                scoreData[aux * 6 + 5] = (byte) (Globals.rankPoints/2); // salvez avansarea in grade
            }
            // Whether or not the score got a slot, the game ends here and the total and rank start
            // over.
            gameInProgress=false;  
            Globals.gameTotal = 0;
            Globals.rankPoints = 0;
        } 
            // Shows the updated table; selecting there returns to the main menu.
            screenState = 150;
            break;

        // highscores
        case 150:
            screenState = 0;
            selection = 0;
            break;

        // splash
        case 165:
           // Select on the sound question means YES: sound stays on and the logo screen starts its
           // 250-frame progress bar.
           screenState = 166;
           countdown = 250;
           Globals.soundOn = true; // enable sound
           break;

        // mission accomplished
        case 200:
            // Select skips the rest of the 30-frame wait on the mission accomplished screen.
            screenState = 202;
            break;

        // results
        case 202:
            // Moves to the next mission. update has already added missionScore into gameTotal, so
            // zeroing it keeps startMission from adding the same points again.
            betweenMissions = true;
            Globals.missionScore = 0;
            missionIndex++;
            missionStarted = false;

            // With missions left the next briefing follows; after the last one the ending screen
            // runs from countdown 120.
            if (missionIndex < missionCount) screenState = 118;
            else
            {
                screenState = 666;
                countdown = 120;
            }

            break;

        // equipment
        case 210:
        {
            // The chosen equipment row is stored in plane.equipment.
            plane.equipment = selection;
        } 
            // Equipment is the last choice before the loading screen, which then starts the
            // mission.
            screenState = 111;
            break;

        case 270:// confirm exit
        {
            // Saves the high-score record before stopping the loop.
            saveHighScores();
            running = false;
        } 
            break;

        // Item 0 resumes play, 1 and 4 open the exit confirmation 310, 2 opens help and returns
        // here on Back, and 3 toggles sound.
        case 300:
            switch (selection)
            {
            
            case 0:
                screenState = -1;
                break;
            case 1:
                returnState = 2;
                screenState = 310;
                selection = 0;
                break;
            case 2: // help
                selection = 0;
                returnState = 300;
                screenState = 160;
                break;
            case 3: // sound
                Globals.soundOn = !Globals.soundOn;
                break;
            case 4: // exit
                returnState = 1;
                screenState = 310;// confirm
                selection = 0;
                break;

            }

            break;
        // confirm exit
        case 310:
            {
                // Confirming saves the record and then stops the loop, like state 270.
                saveHighScores();
                running = false;
            } 
            break;
        }
        // Every select ends with the cursor on the first item of whatever screen is now shown.
        selection = 0;
    }

    /**
     * Called for the right soft key outside play. Screens not listed, including the play states,
     * ignore it.
     */
    void handleBack()
    {
        switch (screenState)
        {
        case 140:
        screenState = 0;
        selection = 0;
        break;//about
        case 1:
        screenState = 0;
        selection = 0;
        break;// new game
        case 120:
        screenState = 0;
        selection = 0;
        break; //settings
        case 5:
            screenState = 0;
            selection = 0;
            break;

        case 118:// brief
            screenState = 0;
            selection = 0;
            break;//main menu

        case 270:// confirm exit
            screenState = 0;
            selection = 0;
            break;

        case 119:// select plane
            screenState = 118;
            selection = 0;
            break;

        case 210:// equipment
            screenState = 119;
            selection = 0;
            break;

        case 160:// help
            screenState = returnState;
            selection = 0;
            break;

        case 130:// reset highscores
            screenState = 120;
            selection = 0;
            break;

        case 110:// quick action
            screenState = 0;
            selection = 0;
            break;

        case 201:// result
        {
            screenState = 0;
            selection = 0;
            // With lives left the failed mission is retried from plane selection; otherwise the
            // run ends, through the new-high-score screen if the total earns a place.
            if (lives > 0)
                {screenState = 119; selection = 0;}
            else if (qualifiesForHighScore())
            {
                screenState = 149;
            }
            else
            {
                screenState = 0;
                selection = 0;
                gameInProgress = false;
                // The high-score check has already cleared gameInProgress on this path, and the
                // rank is reset for the next game.
                Globals.rankPoints = 0;
            } 
        
        }  

        break;

        case 165:// splash, sound disabled
            // Back on the sound question means NO: sound is turned off and music stopped, and the
            // logo screen runs as it does after YES.
            screenState = 166;
            countdown = 250;
            Globals.soundOn = false;
            Globals.soundPlayer.stopMusic();
            break;

        default:
            break;
        }
        selection = 0;
    }
    
    /**
     * All image loads share one try block, so an exception stops loading at that point, leaves the
     * later images null and only prints a message.
     */
    public void loadImages()
     {
         // Measured outside the try block, from the text filled by the constructor.
         briefingHeights[0] = bigFont.measureHeight( briefings[0], 10, 30, 156, 168, 3 );

         try
         {

             briefingImages[0] = Image.createImage( "/briefing00.png" );
             briefingImages[1] = Image.createImage( "/briefing01.png" );

             briefingImages[2] = Image.createImage( "/briefing02.png" );

             starImage = Image.createImage( "/menu_star.png" );

             
             splashImage = Image.createImage( "/splash.png" );

             logoImage = Image.createImage( "/sigla.png" );

             menuMedal = Image.createImage( "/menu_medal.png" );
             upgradesImage = Image.createImage( "/upgrades.png" );

             medalImage = Image.createImage( "/medalii.png" );
             planeImages[0] = Image.createImage( "/plane1.png" );
             planeImages[1] = Image.createImage( "/plane2.png" );
             planeImages[2] = Image.createImage( "/plane3.png" );

             // Only a canvas without platform double buffering gets its own back buffer, sized
             // from the full-screen canvas.
             if ( !isDoubleBuffered() )
             {
                 backBuffer = Image.createImage( getWidth(), getHeight() );
                 bufferGraphics = backBuffer.getGraphics();
             }
             
         //incarca fonturile pe Heap
            bigFont.loadPalette("/font00.ftx");
            // Palettes for both bitmap fonts are loaded after the images and inside the same try
            // block.
            smallFont.loadPalette("/font01.ftx");

         }
        catch ( Exception ex )
         {
             System.err.println( "createImages" );
             ex.printStackTrace();
         }
     }
    
    /**
     * Tiles the screen with 16 px images: 11 columns cover the 176 px width, 13 middle rows start
     * at y 25, and the bottom strip at y 213 is drawn last so it covers the lowest tile row.
     */
    public void drawBriefingBackground(Graphics g)
     {
         int i, j;

         for ( i = 0; i < 11; i++ )
             g.drawImage( briefingImages[0], 16 * i, 0, 0 );

         for ( j = 0; j < 13; j++ )
         {
             for ( i = 0; i < 11; i++ )
                 g.drawImage( briefingImages[1], 16 * i, 16 * j + 25, 0 );
         }

         for ( i = 0; i < 11; i++ )
             g.drawImage( briefingImages[2], 16 * i, 213, 0 );
     }
    
    /**
     * percentageDone is not used for drawing; the screen looks the same on every call.
     */
    public static void drawLoadingScreen( int percentageDone, Graphics g )
     {
         // draw the background of the loading screen
         g.setColor( 0x000000 );

         // Sets one pixel wherever x + y is even, a checkerboard over the whole 176x220 screen
         // drawn as single-pixel lines.
         for (int x = 0; x < 176; x++ )
             for ( int y = 0; y < 220; y++ )
             {
                 if ( ( x + y ) % 2 == 0 )
                 {
                     g.drawLine( x, y, x, y );

                 }
             }

         // draw the black rectangle
         g.fillRect( 0, 90, 178, 30 );

         // draw the border
         g.setColor( 0xFFAA00 );
         // The orange frame is drawn after the fill so it sits on top of the black box that holds
         // the two text lines.
         g.drawRect( 0, 90, 175, 30 );

         bigFont.drawString( "LOADING", screenWidth / 2, 95, g, 0xFFFF9900, BitmapFont.ALIGN_CENTER, false, 0, 0 );
         bigFont.drawString( "please wait", screenWidth / 2, 110, g, 0xFFFFFF00, BitmapFont.ALIGN_CENTER, false, 0, 0 );

     }

    
      /**
       * Draws all three plane cards and highlights the chosen one with a red box at y 53 + 48 *
       * piloId; for piloId 1 that is y 101, behind the second card.
       */
      public void drawPlaneCard( Graphics g, int piloId )
     {

         // x is the left edge of each card's text and icon rows.
         int x = 60, y = 58;
         // rectangle background
         g.setColor( 0xAA0000 );
         g.fillRect( 8, 53 + 48 * piloId, 170, 47 );
         // plane name
         bigFont.drawString( "SPITFIRE", x, y, g, 0xFF000000, BitmapFont.ALIGN_LEFT, true, 0, 0 );

         for ( int i = 0; i < 3; i++ )
         {
             // Each card has three rows of repeated icons from gradeImage, taken from source x 0,
             // 10 and 20; the counts per row differ between planes (3, 10, 5 for the first card).
             g.drawRegion( PlayerPlane.gradeImage, 0, 0, 10, 9, 0, i * 6 + x, 68, 0 );
         }

         for ( int i = 0; i < 10; i++ )
         {
             g.drawRegion( PlayerPlane.gradeImage, 10, 0, 10, 9, 0, i * 4 + x, 78, 0 );
         }

         for ( int i = 0; i < 5; i++ )
         {
             g.drawRegion( PlayerPlane.gradeImage, 20, 0, 10, 9, 0, i * 10 + x, 88, 0 );
         }

         // second
         y = 106;
         // The second card repeats the layout 48 px lower with counts 4, 15 and 8.
         bigFont.drawString( "MUSTANG P51", x, y, g, 0xFF000000, BitmapFont.ALIGN_LEFT, true, 0, 0 );

         for ( int i = 0; i < 4; i++ )
         {
             g.drawRegion( PlayerPlane.gradeImage, 0, 0, 10, 9, 0, i * 6 + x, 116, 0 );
         }

         for ( int i = 0; i < 15; i++ )
         {
             g.drawRegion( PlayerPlane.gradeImage, 10, 0, 10, 9, 0, i * 4 + x, 126, 0 );
         }

         for ( int i = 0; i < 8; i++ )
         {
             g.drawRegion( PlayerPlane.gradeImage, 20, 0, 10, 9, 0, i * 10 + x, 136, 0 );
         }

         // third
         y = 151;
         // The third card uses counts 5, 20 and 10.
         bigFont.drawString( "Flying Fortress", x, y, g, 0xFF000000, BitmapFont.ALIGN_LEFT, true, 0, 0 );

         for ( int i = 0; i < 5; i++ )
         {
             g.drawRegion( PlayerPlane.gradeImage, 0, 0, 10, 9, 0, i * 6 + x, 161, 0 );
         }

         for ( int i = 0; i < 20; i++ )
         {
             g.drawRegion( PlayerPlane.gradeImage, 10, 0, 10, 9, 0, i * 4 + x, 171, 0 );
         }

         for ( int i = 0; i < 10; i++ )
         {
             g.drawRegion( PlayerPlane.gradeImage, 20, 0, 10, 9, 0, i * 10 + x, 181, 0 );
         }

         // black rectangle
         for ( int i = 0; i < 3; i++ )
         {
             // Black boxes with orange frames at y 55, 103 and 151 hold the three plane pictures
             // drawn next.
             g.setColor( 0x000000 );
             g.fillRect( 10, 55 + 48 * i, 42, 42 );
             g.setColor( 0xFFAA00 );
             g.drawRect( 10, 55 + 48 * i, 42, 42 );
         }

         // plane icons
         g.drawRegion( planeImages[0], 2 * 32, 0, 32, 32, 0, 15, 60, 0 );
         // The first two pictures come from frame 2 of their sprite strips (32 and 36 px wide
         // frames).
         g.drawRegion( planeImages[1], 2 * 36, 0, 36, 33, 0, 13, 108, 0 );

         // The third plane image is drawn whole, so the clip limits it to the 40x40 box; the clip
         // is then reset to the full screen for later drawing.
         g.setClip( 12, 152, 40, 40 );

         g.drawImage( planeImages[2], 5, 148, 0 );

         g.setClip( 0, 0, screenWidth, screenHeight );

     }
      
       /**
        * Stops the music. If play was running, it drops to the main menu, where RESUME continues
        * the game because gameInProgress is still set.
        */
       protected void hideNotify()
       {
           // A negative screenState means play, so this moves any play state, including the
           // end-of-run countdowns, to the main menu.
           Globals.soundPlayer.stopMusic();
           if( screenState < 0 ) screenState = 0;
       }
       
       
       
       /**
        * During play the direction keys set plane.moveX and moveY and 5 or FIRE fires; on the
        * new-high-score screen they edit the initials; elsewhere they move selection or call
        * handleSelect and handleBack.
        */
       protected void keyPressed(int keyCode)
       {
           
           switch( keyCode )
           {
               case -6: // left soft key
                   handleSelect();
                   break;
               case -7: // right soft key
                       // During play the right soft key pauses instead of going back. Any positive
                       // selection gives the same two-paint pause overlay.
                       if ( screenState < 0 )
                       {
                           screenState = 299;// pause
                           selection = 6;
                       }
                       else
                           handleBack();
                                           
                   break;
                   
               // The 0 key is passed to the plane as a bomb in every state.
               case KEY_NUM0: // bomb
               plane.triggerBomb();    
               break;
               
               case KEY_NUM1: // 1
                   
                   // Each cheat digit (1, 3, 7, 9) is recorded and restarts the timer that update
                   // uses to clear an unfinished sequence.
                   cheatKeys[keyCount] = 1;
                   keyCount++;
                   cheatTimer = 40;
                   
                   break;
               case KEY_NUM3: // 3

                   cheatKeys[keyCount] = 3;
                   keyCount++;
                   cheatTimer = 40;
                   
                   break;
               case KEY_NUM5: // 5
                   
                   // Key 5 on the splash screen goes straight to the main menu, stops the music
                   // and returns before the cheat check.
                   if( screenState == 167 )
                   {
                       screenState = 0; 
                       Globals.soundPlayer.stopMusic();
                       return;
                   }
                   // During play key 5 only calls plane.resetShotTimer; elsewhere it acts as
                   // select.
                   if ( screenState < 0 )
                       plane.resetShotTimer();  
               
               else  handleSelect();
                       
                   break;
            case KEY_NUM7: // 7

               cheatKeys[keyCount] = 7;
               keyCount++;
               cheatTimer = 40;
               
               
               break;
            case KEY_NUM9: // 9

               cheatKeys[keyCount] = 9;
               keyCount++;
               cheatTimer = 40;
               
               
               break;
               case KEY_NUM6:
                   // On the new-high-score screen 6 moves to the next initial, wrapping from 2 to
                   // 0.
                   if ( screenState == 149 )
                   {
                       initialIndex++;
                       if ( initialIndex > 2 ) initialIndex = 0;
                   }
                   else if ( screenState < 0 )
                       plane.moveX = 1;
                   break;
               case KEY_NUM4:
                   if ( screenState == 149 )
                   {
                       initialIndex--;
                       if ( initialIndex < 0 ) initialIndex = 2;
                   }
                   else if ( screenState < 0 ) plane.moveX = -1;
                   break;
           
               // Key 8 sets moveY to -1 during play; on other screens it moves selection forward.
               case KEY_NUM8:
                   if ( screenState < 0 )
                   plane.moveY = -1;
                   else
                       { 
                       if ( screenState == 149 )
                           {
                               // rotate char
                               initials[initialIndex]--;
                               // Steps the current initial back through alphabet, wrapping from 0
                               // to 35.
                               if ( initials[initialIndex] < 0 ) initials[initialIndex] = 35;
                           }
                       else 
                           {
                           selection++;
                           // Menus below 100 wrap here by their menuTable item count; with the
                           // main menu's 7 items, selection 6 becomes 7 and wraps to 0. Larger
                           // states wrap or clamp in paint.
                           if ( screenState < 100 && selection >= menuTable[screenState][0] ) selection = 0;  
                           }
                       
                       }
                   break;
                   
               case KEY_NUM2:
                
                   // State 100 uses key 2 for scrolling only.
                   if ( screenState == 100 )
                    { 
                        scrollOffset -= 3;
                        if ( scrollOffset < 0 ) scrollOffset = 0;                 
                    } 
                   else {
                       
                   if ( screenState == 149 )
                       {
                           // rotate char
                           initials[initialIndex]++;
                           // Steps the current initial forward, wrapping from 35 to 0.
                           if ( initials[initialIndex] > 35 ) initials[initialIndex] = 0;
                       }
                   
                   else if( screenState < 0) plane.moveY = 1;
                        else
                        {
                           selection--;
                           // Wraps from -1 to the last item; for the main menu that is 6.
                           if ( screenState < 100 && selection < 0 ) selection = menuTable[screenState][0] -1;  
                        }
                   }
                   
                   break;

               default:
                   // Keys without a digit case are mapped to game actions; UP, DOWN, LEFT, RIGHT
                   // and FIRE repeat the handling of keys 2, 8, 4, 6 and 5.
                   switch ( getGameAction( keyCode ) )
                   {
                   
                       case UP:
                           if ( screenState == 100 )
                            { 
                                scrollOffset -= 3;
                                if ( scrollOffset < 0 ) scrollOffset = 0;                 
                            } else {
                           if ( screenState == 149 )
                               {
                                   // rotate char
                                   initials[initialIndex]++;
                                   if ( initials[initialIndex] > 35 ) initials[initialIndex] = 0;
                               }
                           else if( screenState < 0) plane.moveY = 1;
                                else
                                {
                                   selection--;
                                   if ( screenState < 100 && selection < 0 ) selection = menuTable[screenState][0] -1;  
                                }
                            }
                           break;
                   
                       case LEFT:
                           if ( screenState == 149 )
                           {
                               initialIndex--;
                               if ( initialIndex < 0 ) initialIndex = 2;
                           }
                           else if ( screenState < 0 ) plane.moveX = -1;
                           break;

                       case RIGHT:
                           if ( screenState == 149 )
                           {
                               initialIndex++;
                               if ( initialIndex > 2 ) initialIndex = 0;
                           }
                           else if ( screenState < 0 ) plane.moveX = 1;
                           break;

                       case DOWN:
                           if ( screenState < 0 )
                           plane.moveY = -1;
                           else
                               { 
                               if ( screenState == 149 )
                                   {
                                       // rotate char
                                       initials[initialIndex]--;
                                       if ( initials[initialIndex] < 0 ) initials[initialIndex] = 35;
                                   }
                               else 
                                   {
                                   selection++;
                                   if ( screenState < 100 && selection >= menuTable[screenState][0] ) selection = 0;  
                                   }
                               
                               }
                           break;
                           
                       case FIRE : // fire
                           
                           if( screenState == 167 )
                           {
                               screenState = 0; 
                               Globals.soundPlayer.stopMusic();
                               return;
                           }
                           if ( screenState < 0 )
                               plane.resetShotTimer();  
                       
                       else  handleSelect();
                       
                       break;
                   
                   }
                   break;
           }
           
           // Checked after every key press once five digits are stored; sequences that match none
           // of the codes are simply discarded.
           if( keyCount == 5) // cheat codes
           {
               
               // 3-9-7-1-3 toggles Globals.invincible, 1-7-9-3-1 jumps to mission accomplished (state
               // 200 with a 30-call countdown), and 1-3-1-3-1 toggles Globals.unlimited. Either
               // flag shows "CHEATER!" on the HUD.
               if( cheatKeys[0] == 3 && cheatKeys[1] == 9 &&
               cheatKeys[2] == 7 && 
               cheatKeys[3] == 1 && 
               cheatKeys[4] == 3      ) Globals.invincible = !Globals.invincible; 
               
               // This code jumps to the success screen without scoring the mission in update.
               if( cheatKeys[0] == 1 && cheatKeys[1] == 7 &&
                       cheatKeys[2] == 9 && 
                       cheatKeys[3] == 3 && 
                       cheatKeys[4] == 1      )     
                       {
                           countdown = 30;
                           screenState = 200;
                       }
               
               if( cheatKeys[0] == 1 && cheatKeys[1] == 3 &&
                       cheatKeys[2] == 1 && 
                       cheatKeys[3] == 3 && 
                       cheatKeys[4] == 1      )     
                       {
                           Globals.unlimited = !Globals.unlimited;
                       }    
               
               // Zeroing the timer makes the next update clear keyCount, so each five-digit
               // sequence is checked exactly once.
               cheatTimer = 0;
           }
           
       }
       
       /**
        * Horizontal keys stop sideways movement (moveX 0); vertical keys set moveY to 2 or -2
        * instead of 0, with the sign opposite to the value the matching press set.
        */
       protected void keyReleased(int keyCode)
       {
           switch( keyCode )
           {
             case KEY_NUM6:
                 plane.moveX = 0;
                 break;
             case KEY_NUM4:
                 plane.moveX = 0;
                 break;
             case KEY_NUM8:
                 plane.moveY = 2;
                 break;
             case KEY_NUM2:
                 plane.moveY = -2;
                 break;
             default:
                 switch ( getGameAction( keyCode ) )
                 {
                     case UP:
                         plane.moveY = -2;
                         break;
                 
                     case LEFT:
                         plane.moveX = 0;
                         break;

                     case RIGHT:
                         plane.moveX = 0;
                         break;

                     case DOWN:
                         plane.moveY = 2;
                         break;
                 }
                 break;
           }
       }

      /**
       * Opens the store, creating it if needed. An empty store gets a 100-byte record of zeros,
       * which becomes record 1, so getRecord(1) always has a record to read once the store opens.
       */
      public void loadHighScores()
     {
       RecordStore notepadRecordStore = null;
       try
        {
          notepadRecordStore = RecordStore.openRecordStore("1944:Battle for Europe", true);
          if(notepadRecordStore.getNumRecords() <= 0) 
          {
           //if the recordstore is not existing, then create
           byte scoreData2[] = new byte[100]; // contains the initials and scores
                                       // for 10 players
            for ( int i = 0; i < 100; i++ )
            {
                scoreData2[i] = 0;
            }

           notepadRecordStore.addRecord(scoreData2, 0, scoreData2.length);
           // Only logs that the empty record was added.
           System.err.println("adaugat record nou");
          }
          
           // The returned array becomes the live score table that handleSelect edits and
           // saveHighScores writes back.
           scoreData  = notepadRecordStore.getRecord(1);      
           // If any step throws, only a message is printed and scoreData keeps its previous value.
           notepadRecordStore.closeRecordStore();
        }
       catch ( Exception e ) { System.err.println( "LoadData::error" ); }
      }                
      
      /**
       * True between a finished or failed mission and the start of the next; RESUME on the main
       * menu then goes to the briefing instead of back into play.
       */
      static boolean betweenMissions =  false;
     
      /*
       * TILEMAP STUFF
       */
      static TileMap                     map;
      /**
       * Set per mission from the map height and used only by the progress marker on the HUD.
       */
      static int                         mapLength;

      /**
       * Per-frame scroll amounts passed to map.scroll, not absolute positions.
       */
      static int                         scrollX, scrollY;

      
      /**
       * Runs from paint state 112. It banks the current mission points, clears explosions and
       * counters, builds the tile map and enemy map for the level, sets the objective, then runs
       * silent frames to bring the plane into its start position.
       */
      static void startMission( int currentLevel, int curentTileSet, int curentMap )
       {

           betweenMissions = false;
        
        /*
         *context and save the current score 
         */
                               
        Globals.gameTotal += Globals.missionScore;
        // gameTotal receives whatever is left in missionScore: nothing after a success (the
        // results screen zeroed it), or the points earned in a failed run before a retry.
        Globals.missionScore = 0;

        //stergerea oricarei particule
         for( int i=0;i< explosions.maxExplosions;i++) explosions.type[i] = -1;
         
         // update ends the mission when enemiesGone reaches 1, so it must be zero before play
         // starts.
         Globals.enemiesGone = 0;
         Globals.allSpawned = 0;
         plane.resetLevel();
         
        /*
         * set the tilemap stuff
         */

         map = new TileMap( "/tileset" + curentTileSet + ".png", "/map" + currentLevel
                 + ".map", "/bigtiles" + curentMap + ".tls" );

         enemies.loadMap( "/enemymap" + currentLevel + ".nmy" );

         // objectiveType and objectiveCount define the mission objective, the Globals.objectiveKills count
         // needed. Level 0 needs 4, matching the four decoys in its briefing, and level 3 needs
         // 10.
         Globals.objectiveType = -1; // by default no objective.
         Globals.objectiveCount = 0;
         
         // Levels 2, 4, 5 and 6 keep objectiveType -1 and count 0, which update treats as an
         // objective already met.
         switch( currentLevel )
           {
           
           case 0:
             Globals.objectiveType = 12;
             Globals.objectiveCount = 4;
             break;
           case 1:
             Globals.objectiveType = 18;
             Globals.objectiveCount = 1;
             break;
           case 7:
             Globals.objectiveType = 18;
             Globals.objectiveCount = 1;
             break;
           case 3:
             Globals.objectiveType = 33;
             Globals.objectiveCount = 10;
           default:  
               break;
               
           
           }
                   
         // The counters that update and the results screen turn into the mission score start from
         // zero.
         Globals.kills = 0;
         Globals.damageTaken = 0;
         Globals.objectiveKills = 0;
         Globals.enemiesSpawned = 0;      
         
         // Draws the full map once before play; the view is then refreshed by map.updateView in
         // the loop below.
         map.drawWholeMap();
         // mapLength is mapHeight * 64, the map's full scroll length in scrollY units, and is used
         // by the progress marker.
         mapLength = map.mapHeight << 6;

         // automove forward to right position
         plane.moveX = 1;
         // The number of silent frames depends on the plane: 31 for type 0, 26 for type 1 and 42
         // for type 2.
         int skipFrames = 31;
         if ( plane.planeType == 1 ) skipFrames = 26;
         else if ( plane.planeType == 2 ) skipFrames = 42;
         // The plane moves sideways on every frame and with moveY 1 for the first 6; scrollY stays
         // 0 so the map does not advance, and nothing is painted.
         for ( int i = 0; i < skipFrames; i++ )
         {
             if ( i < 6 )
             plane.moveY = 1;
             else
                 plane.moveY = 0;
             
             // Converts the plane's x into the map's horizontal scroll and passes the difference.
             // With posX >> 8 equal to 128, 128 * 80 >> 8 = 40; if map.scrollX is 30, the map is
             // scrolled by 10.
             scrollX = ( ( ( plane.posX >> 8 ) * 80 ) >> 8 ) - map.scrollX;

             scrollY = 0;

             map.scroll( scrollX, scrollY, 0 );
             plane.update( scrollY, explosions, enemies );
             map.updateView();

         }
         // Stops the sideways drift once the plane is placed, so play starts with no horizontal
         // input.
         plane.moveX = 0;
     }

     /* thread stuff */
    static boolean                     painting                = false;
    // target time of a frame in ms: 20 frames a second, the pace that the frame counts assume
    static int                         frameTime               = 50;

    /**
     * Loops until running is false, then destroys the MIDlet. Each pass counts Globals.timer, runs
     * update (which also paints) and sleeps the rest of frameTime.
     */
    public void run()
    {

        // matematica pentru framerate constant
        long lastTime;
        long currentTime;
        int spent;

        while ( running )
        {
            // Globals.timer wraps at 10000; screens only use it through small remainders (% 10, %
            // 32) for blinking and animation.
            Globals.timer++;
            if ( Globals.timer >= 10000 ) Globals.timer = 0;
            // The loop sleeps the rest of the frameTime that update and the blocking
            // serviceRepaints left; a slower phone runs at its own pace.

            lastTime = System.currentTimeMillis();
               update();
           
            currentTime = System.currentTimeMillis();

           
            // For example, an update that took 30 ms leads to a 20 ms sleep; one that took 60 ms
            // gets none.
            spent = (int)(currentTime - lastTime);

            if ( spent < frameTime )
            {
                try
                {
                    Thread.sleep( frameTime - spent );
                }
                catch ( Exception ex )
                {}
            }

        }
        // Reached only after running turns false; exceptions from shutting down are ignored.
        try
        {
            midlet.destroyApp( false );
            midlet.notifyDestroyed();
        }
        catch ( Exception ex ) {}

    }
    
    /**
     * Writes the whole scoreData array into record 1, first adding a zero record if the store is
     * empty so that setRecord has a record to replace. Failures only print a message.
     */
    public void saveHighScores()
    {
       RecordStore notepadRecordStore = null;
       try
        {
         notepadRecordStore = RecordStore.openRecordStore ("1944:Battle for Europe", true);
         
         if(notepadRecordStore.getNumRecords() <= 0)
          { 
           //if the recordstore is not existing, then create
           byte noteData[] = new byte[100]; // contains the initials and scores
           // for 10 players
           for ( int i = 0; i < 100; i++ )
            {
                noteData[i] = 0;
            }
           
           //add the data in the recordstore
           
           notepadRecordStore.addRecord(noteData, 0, noteData.length);
          }
        
         //set or modify the data
         
         notepadRecordStore.setRecord(1, scoreData, 0, scoreData.length);
         notepadRecordStore.closeRecordStore();
        }
       catch ( Exception e ) { System.err.println( "WriteData:error" ); }
    }

    protected void showNotify()
    {
    }

    /**
     * Called once per frame by run. It ages the cheat buffer, advances play while screenState is
     * negative, counts down a finished run and scores it, and finally repaints synchronously.
     */
    public void update()
    {
        // Once cheatTimer reaches 0 each frame clears keyCount, dropping any unfinished cheat
        // sequence.
        if ( cheatTimer > 0 ) cheatTimer--;
        else keyCount = 0;
       
           if ( screenState < 0 )
           {

            // Two plane updates run per frame while the plane has armor and fuel: this
            // two-argument one, then the three-argument one after the map scroll.
            if ( plane.armor > 0 && plane.fuel > 0 ) plane.update( enemies, explosions );
            
            // Called every play frame before the plane and enemies update.
            Globals.clearGrid();
            
            // Same horizontal scroll conversion as in startMission, keeping the map centred on the
            // plane's x.
            scrollX = ( ( ( plane.posX >> 8 ) * 80 ) >> 8 ) - map.scrollX;
 
            // During play the map advances by 1 each frame; startMission's placement frames pass 0
            // instead.
            scrollY = 1;

            map.scroll( scrollX, scrollY, 0 );

            try
            {
                if ( plane.armor > 0 && plane.fuel > 0 && screenState < 0 ) plane.update( scrollY,
                        explosions, enemies );
            }
            catch ( Exception e )
            {
                System.err.println( "part 1 error" );
            }

            try
            {
                // enemies.step runs only in state -1, while enemies.update keeps running during
                // the -2 and -3 countdowns.
                if ( screenState == -1 ) enemies.step( map.scrollY );
                enemies.update( scrollY, explosions );
            }
            catch ( Exception e )
            {
                System.err.println( "part 2 error" );
            } 
            // Running out of armor or fuel ends the run. The explosion and the 50-call countdown
            // start only on the first such frame, while still in state -1.
            if ( plane.armor <= 0 || plane.fuel <= 0 )
            {
             
                // Only the first dying frame changes state, so the explosion and countdown start
                // once. Its x uses the same kind of conversion: posX >> 8 equal to 128 gives 128 *
                // 176 >> 8 = 88, plus map.scrollX.
                if( screenState == -1 )//plane just died
                {
                    screenState = -2;
                    missionFailed = true; // level failed
                    explosions.spawn( ( ( ( plane.posX >> 8 ) * 176 ) >> 8 ) + map.scrollX, screenHeight - (plane.posY>>8), 1,true);
                    countdown = 50;
                } 
            }
            // Globals.enemiesGone reaching 1 ends the run. The objective counts as met once
            // Globals.objectiveKills has reached Globals.objectiveCount.
            if ( Globals.enemiesGone == 1 && screenState == -1 )
            {
                // The run ends as a failure (-2) when the objective count was not reached and as a
                // success (-3) otherwise, each with a 50-frame delay.
                if ( Globals.objectiveKills < Globals.objectiveCount ) screenState = -2;//neindeplinit
                else screenState = -3;//indeplinit
                countdown = 50;
            }
        }
        // Both end states wait out the countdown, about 2.5 seconds at 50 ms per frame, before
        // switching screens.
        if ( screenState == -2 || screenState == -3 )
         {
             countdown--;
            if ( countdown <= 0 )
             {
                 // A failure shows the result screen 201, where Back decides between retry, new
                 // high score and main menu.
                 if ( screenState == -2 )
                 {
                 // A failure costs one life and one rank point; rankPoints never goes below 0.
                 screenState = 201;
                 lives --;
                  Globals.rankPoints--;
                 if ( Globals.rankPoints < 0 ) Globals.rankPoints = 0;
                 }
                 else
                 {
                  // Success shows state 200 for 30 paints and records the raw mission points
                  // before missionScore is recomputed as the mission total.
                  screenState = 200;
                  countdown = 30;
                  Globals.missionPoints = Globals.missionScore;
                  // Mission total: missionPoints (the points in Globals.missionScore at mission end, shown as
                  // "Mission") plus 3 per Globals.kills, minus 2 per Globals.damageTaken. For example,
                  // missionPoints 40, kills 10 and damageTaken 5 give 40 + 30 - 10 = 60.
                  Globals.missionScore = -Globals.damageTaken*2 + Globals.kills*3 + Globals.missionPoints;
                  // Objective bonus is 50 on difficulty 0 and 100 on difficulty 1. It is also granted when the
                  // level has no objective (objectiveType -1). With the example above on difficulty 1, the
                  // total becomes 160.
                  if( Globals.objectiveKills >= Globals.objectiveCount || Globals.objectiveType == -1 )Globals.missionScore += 50 + Globals.difficulty*50; //scop indeplinit
                  // The mission total is banked into gameTotal here, which is why the results
                  // screen must zero missionScore before the next startMission.
                  Globals.gameTotal += Globals.missionScore;

                  // Completion percentage. Globals.enemiesSpawned must be above zero here, since it is
                  // the divisor. For example, kills 6 of enemiesSpawned 10 gives 60, which earns +3
                  // rankPoints.
                  int aux = Globals.kills * 100 / Globals.enemiesSpawned; //so much was finished
                  // Thresholds on the integer percentage: up to 40 gives +2, 41 to 60 gives +3, 61
                  // to 80 gives +4 and 81 or more gives +5. Kills 2 of 5 give 40, so +2.
                  if ( aux < 41 ) Globals.rankPoints += 2;
                  else if( aux < 61 ) Globals.rankPoints += 3;
                  else if ( aux < 81 ) Globals.rankPoints += 4;
                  else Globals.rankPoints += 5;
                  
                  // The cap keeps rankPoints / 2 within the 14 entries of ranks (26 / 2 = 13).
                  if ( Globals.rankPoints > 26 ) Globals.rankPoints = 26;
                 }
             }
         }
        // serviceRepaints blocks until paint has run, so drawing and the next update do not
        // overlap, and paint's state changes take effect before the next frame.
        repaint();
        serviceRepaints();

    }

     /**
      * Draws into the back buffer when the platform does not double buffer and copies it at the
      * end. Some cases also change screenState, so the new screen appears on the next paint.
      */
     protected void paint( Graphics g )
    {
        // A call that arrives while a paint is running returns without drawing.
        if ( painting ) return;

        painting = true;
        Graphics screenGraphics = g;
        if ( !isDoubleBuffered() )
        {
            g = bufferGraphics;
        }

        if ( screenState < 0 )
        {
            // Drawing order sets layering: map, enemies, explosions, the living plane, then the
            // HUD on top.
            map.drawView( g );

            enemies.draw( g, map.scrollX );

            explosions.drawExplosions( g, map.scrollX );
            // draw player plane
            if ( plane.armor > 0 && plane.fuel > 0 ) plane.render( g, map.scrollX );

            // status area
            bigFont.drawString( "" + ( Globals.gameTotal + Globals.missionScore ) + ' ', screenWidth - 1, 2, g, 0xFF000000,
                    BitmapFont.ALIGN_RIGHT, false, 0, 0 );

            // Drawn twice 1 px apart, black under red, to give a shadow. The figure is
            // Globals.gameTotal plus Globals.missionScore.
            bigFont.drawString( "" + ( Globals.gameTotal + Globals.missionScore ) + ' ', screenWidth - 2, 1, g, 0xFFFF0000,
                    BitmapFont.ALIGN_RIGHT, false, 0, 0 );

            // draw map position indicator
             g.setColor( 0xFFFFFF );
             // ff is the y of the red progress marker on the bracket at the right edge.
             int ff;
             // A vertical line from y 15 to 45 with short ticks at both ends forms the bracket.
             g.drawLine( 172, 15, 172, 45 );
             g.drawLine( 171, 15, 173, 15 );
             g.drawLine( 171, 45, 173, 45 );
             g.setColor( 0xFF0000 );
             // The marker moves from y 45 at the start toward 15 at the end; halfway (scrollY =
             // mapLength / 2) gives 45 - 15 = 30. It is held at 17 so the 3-px square stays inside
             // the bracket drawn from 15 to 45.
             ff = 45 - 30 * map.scrollY / mapLength;
             if( ff > 17 ) g.fillRect( 171, ff, 3, 3 );
             else g.fillRect( 171, 17, 3, 3 ); 
             //fuel alert
             if ( plane.fuel < 10000 )
                {
                    // Blinks: shown while Globals.timer % 10 is below 6, so 6 frames in every 10.
                    if ( Globals.timer  % 10 < 6 )
                    {
                         g.setColor( 0xFF0000 );
                        if ( plane.fuel  <= 0 )
                        {

                            g.drawString( "FUEL DEPLETED !", 88, 2, Graphics.TOP
                                    | Graphics.HCENTER );
                        }
                        else
                         g.drawString( "LOW FUEL !", 88, 2, Graphics.TOP | Graphics.HCENTER );
                    }
                }
                 // cheat alert
             if( Globals.invincible || Globals.unlimited )       
             {
                 
                 // Shown while either cheat flag is on.
                 g.setColor( 0xFF0000 );
                 g.drawString("CHEATER!", 90, 10, Graphics.TOP | Graphics.HCENTER);
            
             }
             // One icon per life from x 75 in 11 px steps, so three lives sit at x 75, 86 and 97;
             // the icon comes from x 96 (12 * 8) of the upgrades image.
             for( int i=0;i< lives; i++ )
             {
                 g.drawRegion(upgradesImage,12*8,0,12,12,0,75 + i *11,0,0);
              }    
         }
         else
         {
             switch ( screenState )
             {
             case 110:/* quickaction */

                 {
                     // The mission list wraps selection within 0 to missionCount - 1 before
                     // drawing.
                     if ( selection >= missionCount ) selection = 0;
                     if ( selection < 0 ) selection = missionCount - 1;
                     drawBriefingBackground( g );

                     smallFont.drawString( labels[6], 89, 36, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                     smallFont.drawString( labels[6], 88, 35, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                     
                     for ( int i = 0; i < missionCount; i++ )
                     {
                         if ( i == selection )
                         {
                             // The chosen row is drawn twice, grey one pixel lower right and then
                             // white, while other rows are drawn once in black.
                             bigFont.drawString( missionNames[i], 89, 64 + 16 * i, g,
                                     0xFF333333, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                             bigFont.drawString( missionNames[i], 88, 63 + 16 * i, g,
                                     0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 12, 0 );
                         }
                         else
                             bigFont.drawString( missionNames[i], 88, 63 + 16 * i, g,
                                     0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     }

                     // Select is drawn at the right edge and Back at the left here, the reverse of
                     // most other screens.
                     bigFont.drawString( labels[9], screenWidth, 206, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 );

                     bigFont.drawString( labels[10], 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

                 }
             break;

             // The loading screen is drawn on this paint and the mission is started on the next
             // one, so the loading frame is showing while startMission loads. From here on,
             // gameInProgress marks a game in progress, and starting at mission 0 resets the rank.
             case 111: // loading
                 {
                     // This paint only shows the loading frame and moves to 112, so the loading
                     // screen is on display while the next paint runs startMission.
                     drawLoadingScreen( 50, g );
                     screenState = 112;
                     hudVisible = false;
                     gameInProgress =  true;
                     // Starting from the first mission clears the rank; later missions keep rank
                     // points earned so far.
                     if( missionIndex == 0) Globals.rankPoints = 0;
                 }
             break;
             case 112: // start mission
                 // Reads the mission's triplet; missionIndex 3 gives missionSetup[9..11], which is
                 // 3, 0, 0.
                 startMission( missionSetup[missionIndex * 3],
                         missionSetup[missionIndex * 3 + 1],
                         missionSetup[missionIndex * 3 + 2] );

                 // After setup the mission counts as started and not failed, and play begins in
                 // state -1 with the next update.
                 missionStarted = true;
                 missionFailed = false;
                 screenState = -1;

                 break;

             // A new game starts from mission 0 with no score and three lives, then goes to the
             // briefing on the next paint.
             case 117: // new game
                     missionIndex = 0;
                     Globals.missionScore = 0;
                     Globals.gameTotal = 0;
                     lives = 3;
                     hudVisible = true;
                     screenState = 118; // continue

                 break;
                 
             case 118: // briefing
                 {
                     // offsetY is the measured height of the text in its 166x120 box at (10, 70);
                     // selection * 8 is the scroll in px.
                     int offsetY = bigFont.measureHeight( briefings[missionIndex], 10, 70, 166, 120, 1 );
                     
                     // Clamps the scroll by one step: with offsetY 200 the limit is 93, so
                     // selection 12 (96 px) drops back to 11 (88 px).
                     if ( selection * 8 > offsetY - 107 ) selection--;
                     if ( selection < 0 ) selection = 0;
                     drawBriefingBackground( g );
                     bigFont.drawString( missionNames[missionIndex], 89, 33, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                     bigFont.drawString( missionNames[missionIndex], 88, 32, g,
                             0xFF0000FF, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     
                     bigFont.drawString( labels[4], 89, 51, g,
                             0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                     bigFont.drawString( labels[4], 88, 50, g, 0xFF000000,
                             BitmapFont.ALIGN_CENTER, false, 0, 0 );

                     // The briefing text scrolls inside the box by selection * 8 px, using the
                     // height measured above.
                     bigFont.drawString( briefings[missionIndex], 10, 70, 166, 120, g, 0xFF000000, 1, selection * 8, offsetY, false, 0, 0 );
                     
                     // The medal frame at x 168 (8 * 21) is drawn between the two soft-key
                     // captions.
                     g.drawRegion( medalImage, 8 * 21, 0, 24, 24, 0, 76, 196, 0 );

                     bigFont.drawString( labels[14], 1, screenHeight - 19, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                     bigFont.drawString( labels[10], screenWidth, screenHeight - 19, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 );
                 }
             break;
             case 119: // select plane
                  {
                     // Three planes, so selection wraps within 0 to 2 before the cards are drawn.
                     if ( selection > 2 ) selection = 0;
                     if ( selection < 0 ) selection = 2;
                     drawBriefingBackground( g );
                 
                 
                     drawPlaneCard( g, selection );

                     smallFont.drawString( labels[5], 89, 36, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                     smallFont.drawString( labels[5], 88, 35, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );

                     
                     bigFont.drawString( labels[10], screenWidth, 206, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 );
                     bigFont.drawString( labels[14], 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                  }
                 break;
             case 160:// help
             {
                 
           
                 // The help text is built on every paint and scrolled like the briefing.
                 String helpText = "MOVEMENT *" +
                 " 2, 8 - up,down * 4, 6 - left,right *" + " * COMBAT ";
                 
                 helpText += "* 5, joystick - fire *";
                 
                 helpText += " * SPECIAL * 0 - drop a bomb * * " +
                 "Use right soft key during the game to bring up the menu ";                                           
                 
                 int offsetY = bigFont.measureHeight( helpText, 10, 70, 166, 120, 1 );
                 
                 // Same one-step scroll clamp as on the briefing screen.
                 if ( selection * 8 > offsetY - 107 ) selection--;
                 
                 
                 if ( selection < 0 ) selection = 0;

                
                 drawBriefingBackground( g );
                 smallFont.drawString( labels[16], 89, 46, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                 smallFont.drawString( labels[16], 88, 45, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );

                 bigFont.drawString( helpText, 10, 70, 166, 120, g, 0xFF000000, 1, selection * 8, offsetY, false, 0, 0 );
                 
                
                 g.drawRegion( medalImage, 8 * 21, 0, 24, 24, 0, 76, 196, 0 );

                 bigFont.drawString(labels[10], screenWidth , screenHeight - 19, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 );

               }
              break;
             
         case 120:// settings
         {
          
                 // The three items are SOUND, DIFFICULTY and RESET HIGHSCORES; the first two get
                 // their current value appended below.
                 String optionNames[] = { menuNames[8], menuNames[13], menuNames[9] };
                
                 drawBriefingBackground(g);

                 // Three options, so selection wraps within 0 to 2.
                 if ( selection > 2 ) selection = 0;
                 if ( selection < 0 ) selection = 2;

                 
                 smallFont.drawString( labels[3], 89, 46, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 smallFont.drawString( labels[3], 88, 45, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                 for ( int i = 0; i < 3; i++ )
                 {
                     String optionText = optionNames[i];
                             
                     if( i == 0)
                         {
                             if ( Globals.soundOn )  optionText += " ON";
                             else optionText += " OFF";
                         }
                     else if( i == 1)
                     {
                         if ( Globals.difficulty == 0 ) optionText += " " + difficultyNames[0];
                         else optionText += " " + difficultyNames[1];
                         
                     }

                     if ( i == selection )
                     {

                         bigFont.drawString(optionText, 89, 94 + 16 * i, g,
                                 0xFF333333, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                         bigFont.drawString(optionText, 88, 93 + 16 * i, g,
                                 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 12, 0 );

                     }
                     else
                         bigFont.drawString(optionText, 88, 93 + 16 * i, g,
                                 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                 }

                 bigFont.drawString( labels[10], screenWidth, 206, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 );
                 bigFont.drawString( labels[9], 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

          }
                         
         break;
         
         
         // Select is YES and is drawn at the left; Back is NO at the right and returns to
         // settings.
         case 130: // reset scores
         
          drawBriefingBackground(g);
              
          smallFont.drawString( labels[2], 89, 46, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
          smallFont.drawString( labels[2], 88, 45, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
          
          bigFont.drawString( "Are you sure" , screenWidth / 2, 80, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

          bigFont.drawString( "you want to" , screenWidth / 2, 96, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

          bigFont.drawString( "RESET HIGHSCORES ?" , screenWidth / 2, 112, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

          bigFont.drawString( menuNames[10], screenWidth, 206, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 );

          bigFont.drawString( menuNames[11], 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
         
         break;
         
         case 140: // about
         {
             String text = "WW2 - Battle for Europe ver 1.2.1* "
        +   " Sample Studio 2005 * *E-mail: support@studio.example * * * ";
        
                 // The about text scrolls with the same measurement and clamp as the briefing.
                 int offsetY = bigFont.measureHeight( text, 10, 70, 166, 120, 1 );
                 
                 if ( selection * 8 > offsetY - 107 ) selection--;
                 
                 
                 if ( selection < 0 ) selection = 0;

                 drawBriefingBackground(g);
                 smallFont.drawString( labels[1], 89, 46, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 smallFont.drawString( labels[1], 88, 45, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );

                 bigFont.drawString( text, 10, 70, 166, 120, g, 0xFF000000, 1,selection*8, offsetY, false, 0, 0 );
                 bigFont.drawString( labels[10], screenWidth , screenHeight - 19, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 ); 
         }
         break;
         // Shows the pending total, the rank from rankPoints / 2 and the three initials being
         // edited, with the current one in red.
         case 149: // new score
                 drawBriefingBackground( g );

                 smallFont.drawString( "NEW HIGHSCORE", 89, 36, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 smallFont.drawString( "NEW HIGHSCORE", 88, 35, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );

                 bigFont.drawString( "Enter your name" , screenWidth / 2, 80 + 32, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 bigFont.drawString( "Use UP,DOWN to change." , screenWidth / 2, screenHeight - 44, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 bigFont.drawString( "Your score: " + Globals.gameTotal + "pts.", screenWidth / 2, 32 + 32, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                 bigFont.drawString( ranks[Globals.rankPoints/2], screenWidth / 2, 64 + 16, g, 0xFFFF0000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                    
                 for ( int i = 0; i < 3; i++ )
                 {
                     if ( i == initialIndex )
                     {
                         // Each initial is drawn at x 66 + 16 * i, so the three sit at x 66, 82
                         // and 98.
                         smallFont.drawString( " " + alphabet[initials[i]], 34 + 32 + 16 * i, 128,
                                 g, 0xFFFF0000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                     }
                     else
                         smallFont.drawString( " " + alphabet[initials[i]], 34 + 32 + 16 * i, 128,
                                 g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                 }
                 // next
                 bigFont.drawString("Ok", 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0);
             break;
             // Decodes all ten entries: initials from bytes 2 to 4 through alphabet, score as byte
             // 0 * 100 + byte 1, and rank from byte 5.
             case 150: // high score screen

                 drawBriefingBackground( g );
                 smallFont.drawString( labels[0], 89, 36, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                 smallFont.drawString( labels[0], 88, 35, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );

                 bigFont.drawString( "Score", 4, 64, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                 bigFont.drawString( "Name", 55, 64, g, 0xFFFF0000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                 bigFont.drawString( "Rank", screenWidth - 2, 64, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 );

                    
                 g.setColor( 0x0 );
                 g.drawLine( 5, 64 + 10, screenWidth - 6, 64 + 10 );
                 int aux = 4;
                 for ( int i = 0; i < 10; i++ )
                 {

                     // Entries are drawn 10 px apart from y 79 downward.
                     bigFont.drawString( " " + alphabet[( scoreData[i * 6 + 2] )] + ( alphabet[scoreData[i * 6 + 3] ]  )
                             +  ( alphabet[scoreData[i * 6 + 4] ]  ), 55, 79 + 10 * i, g,
                             0xFFFF0000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

                     // The score is drawn twice, grey one pixel lower right and then black, to
                     // give a shadow.
                     bigFont.drawString( ( scoreData[i * 6] * 100 + scoreData[i * 6 + 1] ) + " ",
                             aux, 80 + 10 * i, g, 0xFF333333, BitmapFont.ALIGN_LEFT, false,
                             0, 0 );
                     bigFont.drawString( ( scoreData[i * 6] * 100 + scoreData[i * 6 + 1] ) + " ",
                             aux - 1, 79 + 10 * i, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false,
                             12, 0 );

                     bigFont.drawString( ranks[scoreData[i * 6 + 5]], screenWidth - 2, 79
                             + 10 * i, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0 );
                 }

                 bigFont.drawString("Ok", 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0);

             break;
      
             // YES is drawn at the left (select) and NO at the right (back), matching the two soft
             // keys.
             case 165:// sound question
                     g.setColor(0x0);
                     g.fillRect(0, 0, screenWidth, screenHeight);  
                         
                    bigFont.drawString(labels[17], screenWidth / 2, 86, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0);

                    bigFont.drawString(menuNames[10],screenWidth-1, 206, g, 0xFFFFFFFF, BitmapFont.ALIGN_RIGHT, false, 0, 0);
                    bigFont.drawString(menuNames[11],0, 206, g, 0xFFFFFFFF, BitmapFont.ALIGN_LEFT, false, 0, 0);

             break;

             // countdown drops once per paint here. At 0 the splash screen follows and the theme
             // starts if sound is on.
             case 166:// logo with progress bar
                    countdown--;

                    if ( countdown <= 0 )
                    {
                        screenState = 167;
                        selection = 0;
                        if (Globals.soundOn)
                        {
                            Globals.soundPlayer.startMusic(); //start theme music
                        }
                    }

                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImage,8,90,0);
                    g.setColor(0xFFFFFF);
                    g.fillRect(44,190,82,8);
                    g.setColor(0x0);
                    g.drawRect(44,190,82,8);
                    g.setColor(0xA6050B);
                    // The bar grows from 0 to 80 px: countdown 250 gives 0, 125 gives 40 and 0
                    // gives 80.
                    g.fillRect(45,192,(250 - countdown) * 80 / 250,5);

             break;

             case 167:// splash screen          
                    g.setColor(0x0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    
                    g.drawImage(splashImage,0,0,0);

                    // The prompt blinks, shown while Globals.timer % 10 is below 8.
                    if( Globals.timer % 10 < 8 )
                    {
                        bigFont.drawString("press key 5",screenWidth / 2 ,screenHeight - 14, g, 0xFFFF0000, BitmapFont.ALIGN_CENTER, false, 0, 0); 
                    }
             break;
             
             // The credits scroll up as countdown falls from 120, clipped to y 60 to 207. The
             // screen ends once countdown drops below -250, after 371 paints, and goes to the
             // new-high-score screen or the main menu.
             case 666: // happy end
                {
                 countdown--;
                 g.setColor( 0x000000 );
                 g.fillRect( 0, 0, screenWidth, screenHeight );
                 g.drawImage( starImage, 41, 24, 0 );

                 g.setClip( 0, 60, screenWidth, 148 );

                 // Each line's y follows countdown; "Well done soldier !" starts at y 220 and
                 // reaches the clip top (60) when countdown is -40.
                 bigFont.drawString( "Well done soldier !", 88, countdown + 100, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 bigFont.drawString( "Heroes are made with", 88, countdown + 132, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 bigFont.drawString( "trust", 88, countdown + 148, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 bigFont.drawString( "courage", 88, countdown + 164, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 bigFont.drawString( "and honour.", 88, countdown + 180, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                 bigFont.drawString( "Europe salutes you !", 88, countdown + 216, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                 g.setClip( 0, 0, screenWidth, screenHeight );

                 if ( countdown < -250 )
                 {
                     if ( qualifiesForHighScore() )
                     {                      
                         screenState = 149;
                         
                     }
                     else
                     {
                         // Without a high-score place the game ends here and the total and rank
                         // are cleared.
                         screenState = 0;
                         selection = 0;
                         gameInProgress = false;
                         Globals.gameTotal = 0;
                         Globals.rankPoints = 0;
                     }
                 }

              }
             break;
             
             case 200: // mission accomplished
                  {
                
                
                     // Sets betweenMissions so that RESUME from the menu goes to the briefing. The
                     // screen moves on to results after 30 paints, or earlier on select.
                     betweenMissions = true;
                    // After 30 paints the results screen follows on its own; select goes there at
                    // once.
                    countdown--;
                    if ( countdown <= 0 )
                    {
                            screenState = 202;
                    }

                    g.setColor( 0x000000 );
                    // Darkens a band from y 65 to 109 with the same checkerboard pattern as the
                    // loading screen.
                    for ( int i = 0; i < screenWidth; i++ )
                        for ( int j = 65; j < 110; j++ )
                        {
                            if ( ( i + j ) % 2 == 0 )
                            {
                                g.drawLine( i, j, i, j );

                            }
                        }
                
                     smallFont.drawString( labels[11], 89, 71, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     smallFont.drawString( labels[12], 89, 93, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     smallFont.drawString( labels[11], 88, 70, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                     smallFont.drawString( labels[12], 88, 92, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                     
                     // A black strip at the bottom holds the Continue caption, drawn black and
                     // then white one pixel apart.
                     g.setColor( 0x000000 );
                     g.fillRect( 0, 195, screenWidth, 35 );

                 bigFont.drawString("Continue", 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0);  
                 bigFont.drawString("Continue", 0, 206, g, 0xFFFFFFFF, BitmapFont.ALIGN_LEFT, false, 0, 0);  
                  
             }
             break;
             // Shown after a failure. update has already taken a life, so lives 0 means game over
             // here.
             case 201: // mission failed or game over
                 {

                     g.setColor( 0x000000 );
                     for ( int i = 0; i < screenWidth; i++ )
                         for ( int j = 65; j < 110; j++ )
                         {
                             if ( ( i + j ) % 2 == 0 )
                             {
                                 g.drawLine( i, j, i, j );

                             }
                         }
                 
                    
                 if( lives <= 0 )
                  { 
                   smallFont.drawString( "GAME", 89, 71, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                   smallFont.drawString( "OVER", 89, 93, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                   smallFont.drawString( "GAME", 88, 70, g, 0x0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                   smallFont.drawString( "OVER", 88, 92, g, 0x0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                   // With no lives left the game stops being in progress, so RESUME on the main
                   // menu turns grey.
                   betweenMissions = false; 
                   gameInProgress = false;
                  }
                 else
                 { 
                     
                     smallFont.drawString( labels[11], 89, 71, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     smallFont.drawString( labels[19], 89, 93, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     smallFont.drawString( labels[11], 88, 70, g, 0x0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                     smallFont.drawString( labels[19], 88, 92, g, 0x0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                     // With lives left the game stays in progress between missions, and Back
                     // retries from plane selection.
                     betweenMissions = true;
                     gameInProgress = true;
                     
                 }
                 // Shown only when the plane still had armor, meaning the run ended with the
                 // objective unmet rather than by destruction.
                 if( lives > 0 && plane.armor > 0 ) bigFont.drawString("Objectives not met", screenWidth / 2, 84 + 31, g, 0xFFFF0000, BitmapFont.ALIGN_CENTER, false, 0, 0); 
                 
                 g.setColor( 0x000000 );
                 g.fillRect( 0, 195, screenWidth, 35 );
                 // Back is the active key here, drawn at the right as Try Again or Continue.
                 if( lives > 0 )
                 bigFont.drawString(labels[20], screenWidth-1, 206, g, 0xFFFFFFFF, BitmapFont.ALIGN_RIGHT, false, 0, 0);
                 else bigFont.drawString("Continue", screenWidth-1, 206, g, 0xFFFFFFFF, BitmapFont.ALIGN_RIGHT, false, 0, 0);
                 }
             
             break;

             // Shows the breakdown computed by update on success and the running game total.
             case 202: // results screen
             {
                 drawBriefingBackground(g);
                 
                 smallFont.drawString( labels[22], 89, 36, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                 // Medal frames are 24 px wide and are chosen by the same rankPoints / 2 index used for
                 // ranks.
                 g.drawRegion( medalImage, 24 * (Globals.rankPoints/2), 0, 24, 24, 0, 10, 60, 0 );
                 g.drawRegion( medalImage, 24 * (Globals.rankPoints/2), 0, 24, 24, 0, 144, 60, 0 );
                 
                 // The two medals frame the rank title between them.
                 bigFont.drawString( "Rank", screenWidth / 2 , 64, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 8, 0 );
                 
                 bigFont.drawString( ranks[Globals.rankPoints/2], screenWidth / 2, 80, g, 0xFFFF0000, BitmapFont.ALIGN_CENTER, false, 8, 0 );
                    
                 g.setColor( 0x0 );
                 g.drawLine(10, 90, 166, 90); 
                 
                 int offset = 96;
                 
                 bigFont.drawString( "Objectives" , 10, offset, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                 // The rows add up to Total: Objectives + Enemies (kills * 3) + Mission (missionPoints) -
                 // Damage (damageTaken * 2), as computed in update.
                 if( Globals.objectiveKills >= Globals.objectiveCount )  bigFont.drawString( 50 + Globals.difficulty*50 + "pts." , 110, offset, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                 else  bigFont.drawString( "N.A." , 110, offset, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                  
                 bigFont.drawString( "Damage" , 10, offset + 16, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                 bigFont.drawString( "-" + ( (Globals.damageTaken)*2 )  + " pts.", 110, offset+16 , g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
            
                 bigFont.drawString( "Enemies" , 10, offset + 32, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                 bigFont.drawString( Globals.kills*3  + " pts.", 110, offset + 32, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                 
                 bigFont.drawString( "Mission" , 10, offset + 48, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                 bigFont.drawString( Globals.missionPoints  + " pts.", 110, offset + 48, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
             
                 bigFont.drawString( "Total" , 10, offset + 64, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                 bigFont.drawString( Globals.missionScore  + " pts.", 110, offset + 64, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

                 g.setColor( 0x0 );
                 g.drawLine(10, 170, 166, 170); 
                 
                 
                 bigFont.drawString( "Game total" , 10, offset + 80, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 8, 0 );
                 bigFont.drawString( Globals.gameTotal  + " pts.", 110, offset + 80, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                 bigFont.drawString("Continue", 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0);
             }
             break;
                 // Four rows per plane, so selection wraps within 0 to 3 before drawing.
                 case 210:// plane equipment
                 {
                     if ( selection > 3 ) selection = 0;
                     if ( selection < 0 ) selection = 3;

                     drawBriefingBackground(g);

                     smallFont.drawString( labels[13], 89, 46, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     smallFont.drawString( labels[13], 88, 45, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );

                     bigFont.drawString( "Choose equipment.", 6, 65, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                     bigFont.drawString( "Use 5 to select.", 6, 76, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );
                     for( int ii = 0; ii < 4; ii++ )    
                     {
                         // Each row shows the matching 12x12 icon from the first four frames of
                         // the upgrades image.
                         g.drawRegion( upgradesImage, 12 * ii, 0, 12, 12, 0, 6 , 97 + 15 * ii, 0 );

                         if (ii == selection )
                         {
                             // The text comes from the chosen plane's block of four equipment
                             // rows.
                             bigFont.drawString( equipment[ii + plane.planeType * 4] , 32, 101 + 15 * ii, g,
                                     0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

                             bigFont.drawString( equipment[ii + plane.planeType * 4], 31, 100 + 15 * ii, g,
                                     0xFFFFFFFF, BitmapFont.ALIGN_LEFT, false, 12, 0 );
                         
                         }
                         else

                             bigFont.drawString( equipment[ii + plane.planeType * 4], 31, 100 + 15 * ii,
                                     g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

                     }
                     // back
                     bigFont.drawString(labels[10], screenWidth, 206, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0);
                     // next
                     bigFont.drawString(labels[15], 0, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0);
                 }
                     break;

                // exit confirm
             case 270:
                // Select (YES, left) saves and quits; Back (NO, right) returns to the main menu.
                drawBriefingBackground(g);

                bigFont.drawString( "Are you sure", screenWidth / 2, 96, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                bigFont.drawString( "you want to EXIT ?", screenWidth / 2, 112, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                    
                bigFont.drawString( menuNames[10], screenWidth, 206, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0);
                bigFont.drawString( menuNames[11], 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

                break;
                
             // Drawn like 270; select saves and quits, and Back is ignored because handleBack has
             // no case for 310.
             case 310:// exit confirm

                     drawBriefingBackground(g);

                     bigFont.drawString( "Are you sure", screenWidth / 2, 96, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     bigFont.drawString( "you want to EXIT ?", screenWidth / 2, 112, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     bigFont.drawString( menuNames[10], screenWidth, 206, g, 0xFF000000, BitmapFont.ALIGN_RIGHT, false, 0, 0);
                     bigFont.drawString( menuNames[11], 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

                     break;

             // Routes RESUME: a mission not started yet goes to the briefing, a failed one to
             // plane selection, and otherwise play resumes.
             case 800:// brief/setup level
                  if ( !missionStarted ) screenState = 118;
                  else if ( missionFailed ) screenState = 119;
                  else screenState = -1;     break;

             // The pause overlay lasts two paints. selection is forced to 0 after the first one,
             // so the second switches to main menu state 0, where gameInProgress enables RESUME.
             case 299: // pause
                   {
                    g.setColor(0);
                    // Darkens the band from y 65 to 109 behind the PAUSE caption.
                    for(int i=0;i<screenWidth;i++) for(int j=65;j<45+65;j++){ if((i+j)%2==0) g.drawLine(i,j,i,j);}

              bigFont.drawString("PAUSE", 89, 85, g, 0xFFFFFFFF, BitmapFont.ALIGN_CENTER, false, 0, 0);
                     // The first paint lowers a positive selection and the second, with selection
                     // back at 0, moves to the main menu.
                     if ( selection > 0 )
                     {
                         selection--;
                     }
                     else
                     {
                         screenState = 0;
                     }

                     selection = 0;
                 }
                
                 break;

             // Draws any menuTable menu; returnState is reset so Back from help started here
             // returns to the main menu.
             default:// run menu
             {
                 returnState = 0;
                 drawBriefingBackground( g );
                 g.drawImage( menuMedal, 126, 138, 0 );

                 if ( screenState == 0 )
                 {

                     // The star picture is drawn only on the main menu (state 0), and row 1 gets
                     // the NEW GAME title instead.
                     g.drawImage( starImage, 41, 34, 0 );
                 }
                 else if ( screenState == 1 )
                 {
                     smallFont.drawString( labels[8], 89, 46, g, 0xFF000000, BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     smallFont.drawString( labels[8], 88, 45, g, 0, BitmapFont.ALIGN_CENTER, true, 0, Globals.timer % 32 );
                 }

                 // Item i is drawn at y 69 + 16 * i and is highlighted when selection + 1 equals
                 // i, since selection counts from 0.
                 for ( int i = 1; i <= menuTable[screenState][0]; i++ )
                 {
                     // The first item is greyed when no game is in progress, still with a lighter
                     // shade if it is the chosen one.
                     if ( i == 1 && !gameInProgress )
                     {
                         if ( selection + 1 == i )
                         {
                             bigFont.drawString( menuNames[menuTable[screenState][i]],
                                     89, 70 + 16 * i, g,
                                     0xFF333333, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                             bigFont.drawString( menuNames[menuTable[screenState][i]], 88,
                                     69 + 16 * i, g, 0xFF666666,
                                     BitmapFont.ALIGN_CENTER, false, 12, 0 );
                         }
                         else
                             bigFont.drawString( menuNames[menuTable[screenState][i]], 88,
                                     69 + 16 * i, g, 0xFF444444,
                                     BitmapFont.ALIGN_CENTER, false, 0, 0 );
                     }
                     else if ( selection + 1 == i )
                     {
                         bigFont.drawString( menuNames[menuTable[screenState][i]],
                                 89, 70 + 16 * i, g,
                                 0xFF333333, BitmapFont.ALIGN_CENTER, false, 0, 0 );

                         bigFont.drawString( menuNames[menuTable[screenState][i]], 88,
                                 69 + 16 * i, g, 0xFFFFFFFF,
                                 BitmapFont.ALIGN_CENTER, false, 12, 0 );
                     }
                     else
                         bigFont.drawString( menuNames[menuTable[screenState][i]], 88,
                                 69 + 16 * i, g, 0xFF000000,
                                 BitmapFont.ALIGN_CENTER, false, 0, 0 );
                 }

                 // Only the Select caption is drawn; Back is not shown on these menus.
                 bigFont.drawString( labels[9], 1, 206, g, 0xFF000000, BitmapFont.ALIGN_LEFT, false, 0, 0 );

             }

             }
         }

         // Copies the finished back buffer to the screen, only when the platform does not double
         // buffer.
         if ( !isDoubleBuffered() )
         {
             /* Render the Graphics object directly. */
             screenGraphics.drawImage( backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP );
         }

         // Clearing the flag lets the next paint draw again.
         painting = false;
     }

}
