/*
 * Runs the game's menus on a 128-by-128 full-screen canvas. Each page (main menu, mountain and
 * event pickers, medal and score tables, shop, career, help, initials entry) is drawn through
 * canvasGraphics into the off-screen image backImage. paint then passes that image to the sprite
 * list so visible sprites appear over it, and copies it to the display. The static byte screen
 * picks the draw method that refresh calls, and backScreen records where the right soft key
 * returns. keyPressed acts as a state machine: per screen it moves the cursor or changes
 * GameMIDlet state, then calls setScreen, refresh and repaint. loadSprites must run before any
 * page that positions sprites, and run works on its own thread, either starting a round or showing
 * the quit splash and ending the application.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * The CommandListener and ItemStateListener methods have empty bodies, so all input arrives as raw
 * key codes in keyPressed. Runnable lets keyPressed start run on a new thread, both to start a
 * round and to quit.
 */
final class GameScreen extends FullCanvas implements CommandListener, ItemStateListener, Runnable {
    /**
     * Set on screen 7 as (selection - 1) * 3, so row 1 gives 0 and row 5 gives 12. drawHighscore
     * multiplies it by 3 again, so row 2 (slot 3) reads indices 9, 12 and 15.
     */
    private static byte selectedSlot = 0;
    /**
     * Page id. refresh maps 2 to 19 to their draw methods, and 1 or any unmapped value draws the
     * main menu.
     */
    private static byte screen = 1;
    /**
     * Page the right soft key (-7) returns to. When it equals screen, the key goes to the main
     * menu instead, so a page whose back target is itself cannot trap the user.
     */
    private static byte backScreen = 1;
    /**
     * Set to 1 when a scroll-down press finds no more text. The next scroll-up press only clears
     * it and redraws, without changing scrollOffset.
     */
    private static byte atScrollEnd = 0;
    /**
     * 1-based cursor row shared by every menu page. setCursor turns it into a y position 15 pixels
     * per row from y 20. Each page bounds it differently: main menu 1 to 6, level list 1 to 5,
     * shop 1 to 3, and career, options, reset and help pages from 3 upward.
     */
    private static byte selection = 0;
    /**
     * Holds a sprite sheet's data only while loadSprites builds the sprites from it; the field is
     * set back to null afterwards.
     */
    private static short[] spriteData = null;
    /**
     * y of the red cursor dot last drawn by setCursor.
     */
    private static byte cursorY = 0;
    
    /**
     * Index of the current letter in the initials picker
     */
    public static byte initialsIndex = 1;
    
    /**
     * Price in cash units of the next upgrade for the shop row under the cursor, set by
     * updateCost. It is 0 when the row has no further upgrade. drawItemDetail and the purchase on
     * screen 13 both compare it with GameMIDlet.cash.
     */
    private static int itemCost = 0;
    /**
     * Letters entered on screen 5, at most three. keyPressed appends to it and deletes from it;
     * drawInitials shows it in the bottom strip.
     */
    public static String initials = "";
    /**
     * Zero or negative. The scrolling pages add it to the y of their text, so -30 moves everything
     * 30 pixels up. The back key resets it to 0.
     */
    private static int scrollOffset = 0;
    /**
     * Pixels that scrollOffset moves per scroll key press.
     */
    private static byte scrollStep = 10;
    /**
     * Furthest distance the text may scroll, set by the draw method of the scrolling page.
     * Scrolling down is allowed while -scrollOffset is below it.
     */
    private static int scrollLimit = 0;
    /**
     * Graphics of backImage, created once in the constructor. Colour and font set by one draw call
     * persist into the next, which is why draw methods set their font and return the colour to
     * black after coloured text.
     */
    private static Graphics canvasGraphics = null;
    /**
     * Index 0 shows the mountain on screen 2 and index 1 shows the event on screen 3. Both are
     * built from the same sheet in loadSprites.
     */
    private static Sprite[] eventSprites = new Sprite[2];
    private static Sprite logoSprite = null;
    private static Sprite titleSprite = null;
    /**
     * Pager arrows. Either sprite may be placed on either side: frame 0 is used at the left
     * positions and frame 1 at the right ones.
     */
    private static Sprite[] arrowSprites = new Sprite[2];
    /**
     * Assigned through this in the constructor, but static, so the most recently built
     * GameScreen's list is the one every instance paints.
     */
    private static SpriteList spriteList = null;
    /**
     * Off-screen 128-by-128 page buffer. Every draw method writes here, and paint copies it to the
     * screen.
     */
    private static Image backImage = null;
    /**
     * Becomes true on the first refresh. keyPressed ignores keys until then, so no input acts on a
     * page that was never drawn.
     */
    public static boolean ready = false;
    /**
     * Source of the menu sprite sheets, read in order by loadSprites.
     */
    private static ResourceLoader resources = null;
    
    /**
     * 0 normally. setLoadProgress sets it to 1, after which paint draws the loading bar and
     * keyPressed ignores all keys.
     */
    byte loadingState = 0;
    /**
     * Width in pixels of the blue loading bar filled by paint.
     */
    int loadProgress = 0;
    /**
     * 1 tells run to start a round instead of quitting, and makes keyPressed ignore keys until run
     * clears it.
     */
    byte startRound = 0;
    
    /**
     * The Display argument is not kept. Sprites are not created here, so reloadScreen has to run
     * before refresh draws any page that positions a sprite.
     */
    public GameScreen(Display d, Image newImage, SpriteList spriteList) {
               
        // initialize the resource loader
        resources = ResourceLoader.getDefaultInstance();
        
        // Sprites added in loadSprites go into this list, so it must be set before reloadScreen is
        // called.
        this.spriteList = spriteList;
        backImage = newImage;
        
        // Advances the splash progress while the canvas is being set up; loadSprites continues it
        // from 60 to 80.
        GameMIDlet.instance.updateSplash(30);
        
        // Every later draw call uses this one Graphics, so its colour and font carry over between
        // pages.
        canvasGraphics = backImage.getGraphics();
        
        // The 40 step marks the end of the constructor's share of the splash progress.
        GameMIDlet.instance.updateSplash(40);
    }
    
    /**
     * Redraw the current screen
     */
    public final void refresh() {
        
        // set ready
        this.ready = true;
        
        // reset graphics
        clearBackground();
        
        // All sprites are hidden first, so only those the new page positions and makes visible
        // show up. A sprite left over from the previous page would otherwise still be painted.
        hideSprites();
        
        // display based on current screen page
        switch( screen) {
            
            // Page numbers here must match those passed to setScreen in keyPressed and the draw
            // methods, because screen alone decides what is drawn.
            case 2:
                // select category
                drawCategory();
                break;
                
            case 3:
                // select event
                drawEventSelect();
                break;
                
            case 4:
                // display awarded medal
                drawMedal( (short) -1 );
                // Called with -1, so a refresh of page 4 always shows "None". The other medal
                // values are shown only when drawMedal is called directly with them.
                break;
                
            case 5:
                // initials input
                drawInitials();
                break;
                
            case 6:
                // highscores
                drawHighscore();
                break;
                
            case 7:
                //select level score
                selection = 1;
                // selection is set to 1 just above, so each full redraw of the level list puts the
                // cursor back on the first mountain. Cursor moves on this page use setCursor and
                // skip refresh, so they keep the row.
                drawLevelScores();
                break;
                
            case 8:
                //draw career menu
                drawCareerMenu();
                break;
                
            case 9:
                //draw Play Guide
                drawPlayGuide();
                break;
                
            case 10:
                //options
                drawOptions();
                break;
                
            case 11:
                //Shop
                drawShop();
                break;
                
            case 12:
                //Reset confirm
                drawResetConfirm();
                break;
                
            case 13:
                //draw item details
                drawItemDetail();
                break;
                
            case 14:
                drawCredits();
                break;
                
            case 15:
                //Highscores
                drawHighscores();
                break;
                
            case 16:
                //Medal Table
                drawMedalTable();
                break;
                
            case 17:
                //Trick list
                drawTrickList();
                break;
                
            case 18:
                //Help
                drawHelp();
                break;
                
            case 19:
                //About
                drawAbout();
                break;
                
            // Covers screen 1 and every value without its own case. drawMainMenu also resets
            // selection to 1.
            default:
                //draw main menu
                drawMainMenu();
                break;
        }
        // Only schedules paint, which is where the sprite list draws the visible sprites over the
        // buffer.
        this.repaint();
    }
    
    /**
     * Clears the background image ready for any new stuff to be drawn
     */
    private void clearBackground() {
        
        /** create new graphics object from image */
        Graphics imgGraphics = this.backImage.getGraphics();
        
        /** fill the region white */
        imgGraphics.setColor( 0xffffffff);
        // setColor with an int uses only its low 24 bits, so 0xffffffff is white. The fill uses a
        // fresh Graphics from getGraphics, so canvasGraphics keeps its own colour and font.
        imgGraphics.fillRect( 0, 0, 128, 128);
    }
    
    
    /**
     * Redraw the screen with no text
     */
    public final void redraw() {
        
        // reset graphics
        clearBackground();

        // Leaves the buffer blank and all sprites hidden without calling repaint. The change shows
        // on the next paint.
        hideSprites();
    }
    
    /**
     * Reload all screen sprites
     */
    final void reloadScreen() {
        
        // Each call reads the sheets again and adds new sprites to spriteList.
        loadSprites();        
    }
    
    /**
     * Only sets sprites invisible and leaves their positions and frames alone, so the next page
     * has to position and show the ones it uses. The null checks matter after run has dropped the
     * sprite arrays.
     */
    final void hideSprites() {
        
        // Turn off downloaded sprites
        if( eventSprites != null ) {
            // Slots stay null when loadSprites got no data for that sheet, so each entry is
            // checked.
            for( int i = 0; i < this.eventSprites.length; i++ ) {
                if( this.eventSprites[ i ] != null )
                    this.eventSprites[ i ].setVisible( false );
            }
        }
        
        // turn off logo and title sprites
        if( this.logoSprite != null )
            this.logoSprite.setVisible( false );
        if( this.titleSprite != null )
            this.titleSprite.setVisible( false );
        
        // turn off arrow sprites
        if( this.arrowSprites != null ) {
            // Same per-slot null check as the event sprites.
            for( int i = 0; i < this.arrowSprites.length; i++ ) {
                if( this.arrowSprites[ i ] != null )
                    this.arrowSprites[ i ].setVisible( false );
            }
        }
    }
    
    /**
     * Only records the destination and the back target. The caller must still call refresh, or the
     * old page stays on screen.
     */
    private final void setScreen( byte dest, byte back ) {
        backScreen = back;
        screen = dest;
    }
    
    /**
     * Draws the mountain selection screen.
     */
    private final void drawCategory() {
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
                
        // draw title
        drawTitle( "Choose Mnt", 0, 0xff);
        
        // The title bar is a black fill of the top 10 pixels in the current colour, with
        // drawTitle's grey 0xff drawing the title in white on it. The same pattern appears on most
        // pages.
        String evt = null;
        
        // if category is not first one, show left arrow
        if( GameMIDlet.category > 0 ) {
            // arrowSprites[1] at frame 0 is the left arrow, shown only when an earlier mountain
            // exists. Mountains run from 0 to 4.
            arrowSprites[1].setPosition( 10, 98);
            // setVisible comes before setFrame; both only take effect at the next paint.
            arrowSprites[1].setVisible( true);
            arrowSprites[1].setFrame( 0);
        }
        
        // if category is greater than level, category is locked
        if( GameMIDlet.category > GameMIDlet.level ) {

            // show category locked
            canvasGraphics.setColor( 0xff, 0x00, 0x00);
            // A mountain is locked when its index exceeds GameMIDlet.level. For example, with
            // level 1 mountains 2 to 4 show LOCKED in red and the mountain sprite stays hidden.
            drawCentered( "LOCKED", 60);
            // Returns to black so later fills, such as the bottom strip, draw black.
            canvasGraphics.setColor( 0x00, 0x00, 0x00);
        }
        else {
            // draw mountain graphic
            eventSprites[0].setPosition( (128-eventSprites[0].width)/2, (128-eventSprites[0].height)/2);
            // Shown only when unlocked; hideSprites in refresh keeps it off for a locked mountain.
            eventSprites[0].setVisible( true);
            eventSprites[0].setFrame( 0);
        }
        
        // if last category, dont place next
        if( GameMIDlet.category < 4 ) {
            
            // pager
            arrowSprites[0].setPosition( 110, 98);
            // Hidden on Devils Peak (category 4), the last mountain, so the pager shows only a
            // left arrow there.
            arrowSprites[0].setVisible( true);
            arrowSprites[0].setFrame( 1);
        }
        
        
        // Picks the display name by index; the order matches the rows of drawLevelScores.
        switch( GameMIDlet.category ) {
            
            case 0:
                evt = "Heavenly Mnt";
                break;
                
            case 1:
                evt = "Sunnyside Mnt";
                break;
                
            case 2:
                evt = "Tiger Crest";
                break;
                
            case 3:
                evt = "Mammoth Ridge";
                break;
                
            case 4:
                evt = "Devils Peak";
                break;
        }
        
        //make subcategory 0
        GameMIDlet.subCategory = 0;
        
        //clear region for text
        canvasGraphics.fillRect( 0, 118, 128, 10);
        
        // draw mountain name
        canvasGraphics.setColor( 0xff, 0x00, 0x00);
        // The name is drawn at y 98, on the same row as the two pager arrows and between them.
        drawCentered( evt, 98);
        
        // Restores black after the red name.
        canvasGraphics.setColor( 0x0, 0x0, 0x0);
    }
    
    /**
     * Draws the event selection screen for the current mountain
     */
    private final void drawEventSelect() {
        
        // Stays -1 unless subCategory is 0 to 2, which makes the next-medal hint below target
        // bronze.
        byte medalStat = -1;
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
                
        // conditionally draw event name
        String evt = null;
        
        // Each event reads its medal from the current mountain's block of three in
        // GameMIDlet.medals, starting at getBoardBaseIndex.
        switch( GameMIDlet.subCategory ) {
            
            case 0:
                evt = "Freestyle";
                // Each mountain has three consecutive medals, one per event. A value of -1
                // means no medal, and 0 to 2 mean bronze to gold.
                medalStat = GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex()];
                break;
                
            case 1:
                evt = "Slalom";
                medalStat = GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex() + 1];
                break;
                
            case 2:
                evt = "Big Air";
                medalStat = GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex() + 2];
                break;

        }
        
        // draw title
        drawTitle( "Select Event", 0, 0xff);        

        // not on first event, show left arrow
        if( GameMIDlet.subCategory > 0 ) {
            
            // Left arrow only from Slalom onward, since Freestyle (0) is the first event.
            arrowSprites[0].setPosition( 20, 98);
            arrowSprites[0].setVisible( true);
            arrowSprites[0].setFrame( 0);
        }
        
         
        // draw event name
        canvasGraphics.setColor( 0xff, 0x00, 0x00);
        // Event name in red at y 98, in line with the pager arrows.
        drawCentered( evt, 98);
        canvasGraphics.setColor( 0x0, 0x0, 0x0);
        
        // draw event graphic
        eventSprites[1].setPosition( (128-eventSprites[1].width)/2, (128-eventSprites[1].height)/2);
        // Always shown on this page. The event sprite uses frame 1 of the shared sheet, while the
        // mountain sprite on screen 2 uses frame 0.
        eventSprites[1].setVisible( true);
        eventSprites[1].setFrame( 1);
        
        // Right arrow only before Big Air (2), the last event.
        if( GameMIDlet.subCategory < 2 ) {
            
            // pager
            arrowSprites[1].setPosition( 100, 98);
            arrowSprites[1].setVisible( true);
            arrowSprites[1].setFrame( 1);
        }
        
        // Fills the bottom 10 pixels black as a strip for the white hint text.
        canvasGraphics.fillRect( 0, 118, 128, 10);
        
        // in career mode, show the score needed for the next medal
        if( medalStat < 2 && GameMIDlet.mode == GameMIDlet.MODE_CAREER ) {
            
            // The hint names the medal one above the current one. For example, medalStat 0
            // (bronze) gives "SILVER". The medalStat < 2 test means nothing is shown once gold is
            // held.
            String win = medalName( (byte)(medalStat + 1));
            
            // getBoardIndex picks the course whose thresholds are shown; the same index selects
            // the high-score entries in drawHighscores.
            byte course = (byte) GameMIDlet.getBoardIndex();
            
            // Thresholds are stored three per course in thousands. For example, course 2 with no
            // medal reads index 6, and a stored 15 prints "BRONZE @ 15000".
            short threshold = ShopCatalog.scoreThresholds[ (course * 3) + (medalStat + 1) ];
            drawTitle( win + " " + "@" + " " + ( threshold * 1000), 118, 0xff);
        }


    }
    
    /**
     * Displays the highscores of all events on the selected mountain
     */
    final void drawHighscore() {
        
        // Called from refresh, which has already hidden the sprites, and also directly; the extra
        // hideSprites makes the direct path draw no stale sprites either.
        hideSprites();
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
                
        // draw title
        drawTitle( "Highscore", 0, 0xff);
                
        // Back target 7 makes the right soft key return to the mountain list this page was opened
        // from.
        setScreen((byte)6,(byte)7);
        
        canvasGraphics.setColor( 0xff, 0x00, 0x00);
        drawLeftText( "Freestyle", 0, 30);
        canvasGraphics.setColor( 0x0, 0x0, 0x0);
        
        // The three events are read 3 entries apart, at slot*3, slot*3+3 and slot*3+6. With
        // selectedSlot 3 this reads indices 9, 12 and 15. A missing name prints as "XXX".
        String names =  GameMIDlet.highScoreNames[ ( selectedSlot * 3)];
        
        if( names == null )
            names = "XXX";
        
        // The score is appended after a space, for example "ABC 1200".
        names = names + " " +  GameMIDlet.highScores[ ( selectedSlot * 3)];
        
        drawLeftText( names, 10, 40);
        
        // Slalom entry, 3 entries after Freestyle.
        names =  GameMIDlet.highScoreNames[ ( selectedSlot * 3) + 3];
        
        canvasGraphics.setColor( 0xff, 0x00, 0x00);
        drawLeftText( "Slalom", 0, 60);
        canvasGraphics.setColor( 0x0, 0x0, 0x0);
        
        if( names == null )
            names = "XXX";
        
        names = names + " " +  GameMIDlet.highScores[ ( selectedSlot * 3) + 3];
        
        drawLeftText( names, 10, 70);
        
        // Big Air entry, 6 entries after Freestyle.
        names =  GameMIDlet.highScoreNames[ ( selectedSlot * 3) + 6];
        
        canvasGraphics.setColor( 0xff, 0x00, 0x00);
        drawLeftText( "Big Air", 0, 90);
        canvasGraphics.setColor( 0x0, 0x0, 0x0);
        
        if( names == null )
            names = "XXX";
        
        names = names + " " +  GameMIDlet.highScores[ ( selectedSlot * 3) + 6];
        
        drawLeftText( names, 10, 100);
        
    }
    
    /**
     * The first call after loadingState was 0 wipes the page and hides the sprites, so paint shows
     * only the bar over white. Later calls just move the bar. The argument is the bar width in
     * pixels.
     */
    final void setLoadProgress( int perc ) {
        
        if( loadingState == 0 ) {
            
            // clear background images
            clearBackground();
            
            hideSprites();
        }

        loadingState = 1;
        loadProgress = perc;
        // paint draws the bar only because loadingState is now 1.
        this.repaint();
    }

    
    /**
     * Shows the top three scores of the current event on the current course, under the event name.
     * Back target 1 sends the right soft key to the main menu.
     */
    final void drawHighscores() {
        
        hideSprites();
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
                
        String evt = null;
        
        // draw title
        drawTitle( "Highscore", 0, 0xff);
                
        setScreen((byte)6,(byte)1);
                
          // subCategory outside 0 to 2 leaves evt null, so the heading depends on the caller
          // keeping it in range.
          switch( GameMIDlet.subCategory ) {

            case 0:
                evt = "Freestyle";
                break;

            case 1:
                evt = "Slalom";
                break;

            case 2:
                evt = "Big Air";
                break;
          }
        
        // Entries for a board start at boardIdx*3. For example, board 4 shows indices 12, 13 and
        // 14.
        byte boardIdx = (byte) GameMIDlet.getBoardIndex();
        
        canvasGraphics.setColor( 0xff, 0x00, 0x00);
        drawLeftText( evt, 12, 15);
        canvasGraphics.setColor( 0x0, 0x0, 0x0);
        
        int yPos = 0;
        
        // Three ranks are drawn, 30 pixels apart so each row has room.
        for( int i = 0; i < 3; i++ ) {
           String name =  GameMIDlet.highScoreNames[ ( (boardIdx * 3) + i) ];
           int score =  GameMIDlet.highScores[ ( (boardIdx * 3) + i) ];
        
           if( name == null )
            name = "XXX";
           
           // Rank 0 at y 30, rank 1 at y 60, rank 2 at y 90.
           yPos = 30;
           
           if( i == 1 )
               yPos = 60;
           else
             if( i == 2 )
               yPos = 90;
               
           // Drawn in whatever font drawLeftText last set, which is the small plain monospace
           // font.
           canvasGraphics.drawString( name + " " + score, 10, yPos, Graphics.TOP | Graphics.LEFT);
        }
        
    }
    
    /**
     * Displays scoreboard level selection
     */
    final void drawLevelScores() {
        
        // The mountain list. Rows at y 20 to 80 match cursor rows 1 to 5 of setCursor, and
        // keyPressed case 7 turns the chosen row into selectedSlot.
        hideSprites();
        
        // draw title bar
        canvasGraphics.fillRect( 0, 0, 128, 10);
                
        // draw title
        drawTitle( "Highscore", 0, 0xff);
                
        // Records the page again so a direct call also leaves screen at 7 with the main menu as
        // back target.
        setScreen( (byte)7, (byte)1 );
                
        // draw each level name
        drawLeftText( "Heavenly Mnt", 12, 20);
        drawLeftText( "Sunnyside Mnt", 12, 35);
        drawLeftText( "Tiger Crest", 12, 50);
        drawLeftText( "Mammoth Ridge", 12, 65);
        drawLeftText( "Devils Peak", 12, 80);
        
        // draw cursor
        setCursor( selection );
    }
    
    
    /**
     * Displays credits screen
     */
    final void drawCredits() {
        
        // A fixed list of credit lines drawn 10 pixels apart. Each wrapText call returns its line
        // count, but the y positions are fixed, so a line that wrapped would overlap the next.
        hideSprites();
        
        // draw title
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // draw title
        drawTitle( "Credits", 0, 0xff);
                
        wrapText( "PRODUCTION", 0, 20);
        wrapText( "Jordan Pell", 0, 30);
        wrapText( "DESIGN", 0, 40);
        wrapText( "Casey Marlow", 0, 50);
        wrapText( "CODE",  0, 60);
        wrapText( "Robin Achter",  0, 70);
        wrapText( "Sam Trelawny", 0, 80);
        wrapText( "ART",  0, 90);
        wrapText( "Dana Whitcombe",  0, 100);
        
    }
    
    /**
     * Display career menu, or the initials input if no player name is set
     */
    final void drawCareerMenu() {
        // Drawing the career menu also switches the game into career mode, whichever path led
        // here.
        GameMIDlet.mode = GameMIDlet.MODE_CAREER;
        
        // if no player name, go to name input
        if( GameMIDlet.playerName.equals( "" ) ) {
            // With no player name, the page turns into the initials picker. The cursor starts on
            // the first letter, and the back key goes to the main menu.
            setScreen( (byte)5, (byte)1 );            
            initialsIndex = 0;
            drawInitials();
            // This path has already drawn the picker, so it asks for a repaint itself.
            this.repaint();
        }
        else {
            
            // Menu rows sit at y 50, 65 and 80, which are cursor rows 3 to 5, so selection starts
            // at 3.
            selection = 3;
            setScreen( (byte)8, (byte)1 );
        
            // draw titlebar
            canvasGraphics.fillRect( 0, 0, 128, 10);

            // draw title
            drawTitle( GameMIDlet.playerName, 0, 0xff);
        
            // Status lines use the small font. drawLeftText sets that same font itself on every
            // call.
            canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
            // draw rank
            drawLeftText( "Rank", 17, 15);
            // Rank text is a label value from GameMIDlet, printed as is at x 52, level with the
            // "Rank" label.
            drawLeftText( GameMIDlet.rank, 52, 15);
        
            //draw cash
            drawLeftText( "Cash", 17, 30);
            // Cash is turned into text by concatenating it with an empty string.
            drawLeftText( "" + GameMIDlet.cash, 52, 30);
        
            //draw line
            canvasGraphics.drawLine( 0, 45, 128, 45);
        
            canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        
            //draw menu
            drawLeftText( "Play", 12, 50);
            drawLeftText( "Shop", 12, 65);
            drawLeftText( "Reset", 12, 80);
        
            //draw highlight
            setCursor( selection );
        }
    }
    
    /**
     * The shop page. Rows Ollie, Speed and Board sit at cursor rows 1 to 3, each followed by four
     * pips showing the upgrades owned. The cost of the row under the cursor is drawn at the
     * bottom.
     */
    final void drawShop() {
        
        // Each redraw, including the return from a purchase, puts the cursor back on Ollie.
        selection = 1;
        
        hideSprites();
        clearBackground();
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // draw title
        drawTitle( "Bank:" + GameMIDlet.cash, 0, 0xff);
        
        // Back target 8 returns to the career menu.
        setScreen((byte)11,(byte)8);
        
        canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        //draw menu
        drawLeftText( "Ollie", 12, 20);
        drawLeftText( "Speed", 12, 35);
        drawLeftText( "Board", 12, 50);
        
        // Pips start at x 50 and step 10 pixels. With ollieBonus 2, the filled pips are at 50 and
        // 60 and the hollow ones at 70 and 80. The second loop continues from the first loop's
        // count, so a row always ends at four slots unless the bonus exceeds 4.
        int bullet_x = 50, bullet_y = 0, i = 0;
        
        //draw status bullets for ollie
        for( i = 0; i < GameMIDlet.ollieBonus; i++) {
            drawBullet( bullet_x, 20, true);
            bullet_x += 10;
        }
        for( ; i < 4; i++) {
            drawBullet( bullet_x, 20, false);
            bullet_x += 10;
        }
        
        bullet_x = 50;
        
        //draw status bullets for speed
        for( i = 0; i < GameMIDlet.speedBonus; i++) {
            drawBullet( bullet_x, 35, true);
            bullet_x += 10;
        }
        for( ; i < 4; i++) {
            drawBullet( bullet_x, 35, false);
            bullet_x += 10;
        }
        
        bullet_x = 50;
        
        //draw status bullets for board
        for( i = 0; i < GameMIDlet.boardBonus; i++) {
            drawBullet( bullet_x, 50, true);
            bullet_x += 10;
        }
        for( ; i < 4; i++) {
            drawBullet( bullet_x, 50, false);
            bullet_x += 10;
        }
        
        setCursor( selection );
        
        // Computed after the cursor is placed, because updateCost reads selection.
        updateCost();
    }
    
    /**
     * Sets itemCost from the level of the upgrade under the cursor and draws it in the bottom
     * strip. For example, speedBonus 1 reads upgradeCosts[1]; a stored 3 gives itemCost 3000 and
     * "Cost: 3000". A level past the end of the table, or a row other than 1 to 3, leaves itemCost
     * at 0 and draws nothing.
     */
    private final void updateCost() {
        itemCost = 0;
        
        switch( selection ) {
            
            case 1:
                // The length test keeps a fully upgraded item from reading past the cost table.
                if( GameMIDlet.ollieBonus < ShopCatalog.upgradeCosts.length )
                    itemCost = ShopCatalog.upgradeCosts[ GameMIDlet.ollieBonus ] * 1000; //cash values are multiplied by 1000
                break;
                
            case 2:
                if( GameMIDlet.speedBonus < ShopCatalog.upgradeCosts.length )
                    itemCost = ShopCatalog.upgradeCosts[ GameMIDlet.speedBonus ] * 1000; //cash values are multiplied by 1000
                break;    
                
            case 3:
                if( GameMIDlet.boardBonus < ShopCatalog.upgradeCosts.length )
                    itemCost = ShopCatalog.upgradeCosts[ GameMIDlet.boardBonus ] * 1000; //cash values are multiplied by 1000
                break;
        }
        
        // draw cost if above zero
        if( itemCost > 0 )
            drawTitle( "Cost: " + itemCost, 118, 0);
        
    }
    
    /**
     * Draw either a filled or hollow status bullet
     */
    final void drawBullet( int x, int y, boolean filled ) {
        
        // Each pip is an 8-by-4 ellipse. A start angle of 360 with an arc of 360 covers the full
        // ellipse.
        if( filled ) {
            canvasGraphics.fillArc( x, y, 8, 4, 360, 360);        
            canvasGraphics.fillArc( x, y, 8, 4, 360, 360);
        }
        else {
            // Owned levels are filled; missing ones are only outlined.
            canvasGraphics.drawArc( x, y, 8, 4, 360, 360);
        }
    }

    /**
     * The medal-award page. -1 shows "None" without the "YOU HAVE WON" line. Values 0, 1 and 2
     * show bronze, silver and gold with that line, each name in its own colour. Any key on this
     * page goes on to the highscores page (case 4 in keyPressed).
     */
    final void drawMedal( short stat ) {

        // reset graphics
        clearBackground();

        hideSprites();

        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // Back target 1 sends the right soft key to the main menu.
        setScreen((byte)4,(byte)1);
        
        // draw title
        drawTitle( "Medal Winner: ", 0, 0xff);

        String medal = null;

        // clear region for text
        canvasGraphics.fillRect( 0, 118, 128, 10);

        // Each winning case draws the header line and sets the colour used for the medal name
        // below. The header itself is still drawn in the previous colour.
        switch( stat ) {

            case -1:
                medal = "None";
                break;
            
            case 0:
                drawCentered( "YOU HAVE WON", 44);
                // Bronze-toned RGB for the name.
                canvasGraphics.setColor( 0xc3, 0x98, 0x03 );
                medal = "BRONZE";
                break;

            case 1:
                drawCentered( "YOU HAVE WON", 44);
                // Light grey for silver.
                canvasGraphics.setColor( 0xc0, 0xc0, 0xc0 );
                medal = "SILVER";
                break;

            case 2:
                drawCentered( "YOU HAVE WON", 44);
                // Yellow-gold for gold.
                canvasGraphics.setColor( 0xff, 0xc3, 0x21 );
                medal = "GOLD";
                break;
                
        }

        // draw medal name      
        drawCentered( medal, 64);

        //return to black
        canvasGraphics.setColor( 0, 0, 0);
        
    }
    
    /**
     * The sprite list gets backImage before the copy, so the visible sprites appear over the page.
     * The loading overlay goes straight to the screen Graphics, so it never stays in the buffer.
     */
    public final void paint( Graphics graphics) {
        
        spriteList.paintSprites(backImage, 0, 0);
        
        graphics.drawImage(  backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // Only after setLoadProgress has set loadingState; the overlay then covers the page with
        // the title bar fill, a caption and the bar.
        if( loadingState > 0 ) {
            
            // The outline spans x 9 to 110, so a loadProgress of 100 fills it exactly, and larger
            // values run past it.
            
            // create a very simple progress bar
            graphics.fillRect( 0, 0, 128, 10);
            
            // Uses the screen Graphics passed to paint rather than canvasGraphics, so the caption
            // is not written into the page buffer.
            this.drawCenteredText( graphics, "Loading Course ", 50);
            
            graphics.setColor( 0, 0, 0xff);
            // The fill starts one pixel inside the outline, at x 10, y 110, and grows to the right
            // by loadProgress pixels.
            graphics.fillRect( 10, 110, loadProgress, 10);
            
            graphics.setColor( 0xff, 0, 0);
            // The red outline is drawn after the fill so it stays visible over the bar's edge.
            graphics.drawRect( 9, 109, 101, 10);
            
            graphics.setColor( 0x00, 0x00, 0x00);
            
        }
    }
    
    /**
     * Draw options page
     */
    final void drawOptions() {    
        
        // reset title
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // Back target 1 sends the right soft key to the main menu.
        setScreen((byte)10,(byte)1);
        
        // draw title
        drawTitle( "Options", 0, 0xff);
        
        //draw options
        selection = 3;
        // The cursor is drawn before the labels. Credits at y 50 and About at y 65 are cursor rows
        // 3 and 4.
        setCursor( selection );
        drawLeftText( "Credits",12, 50);
        drawLeftText( "About",12, 65);
        
    }
    
    /**
     * Draw scrollable about field
     */
    final void drawAbout() {
        
        // The About text scrolls. Each block is placed below the previous one by adding its line
        // count times 10 pixels, and the total becomes scrollLimit.
        hideSprites();
        
        canvasGraphics.fillRect( 0, 0, 128, 10 );
        
        // draw title
        drawTitle( "About", 0, 0xff);
                
        int yPos = 0;
        int i = 0;
        
        // The first block starts at y 20. Its height in pixels is its line count times 10; one
        // line gives 10, and adding the 20-pixel start puts yPos at 30.
        yPos = ( wrapText( "\u00a9 Bluefield Mobile 2002", 0, 20 + scrollOffset ) * 10 );
        yPos += 20;
        // Every block is drawn at yPos plus scrollOffset, so the whole text moves together as
        // scrollOffset changes.
        i = wrapText( "VERSION: 0.2.4 ", 0, yPos + scrollOffset ) * 10;
        yPos += i;
        
        // drawTrimmed breaks lines by characters, not at spaces, so a long token with no spaces
        // still splits across lines.
        int lines = drawTrimmed( "SUPPORT: support@bluefieldmobile.example", 0, yPos + scrollOffset );
        // drawTrimmed's last pass draws an empty remainder and counts it. A string that fits one
        // line returns 2, so lines - 1 gives the real line count.
        yPos += ( lines - 1 ) * 10;
        
        // The total text height becomes the scroll limit, so the text can move up until its last
        // block reaches the top area.
        scrollLimit = yPos;
    }
    
    /**
     * Draw reset confirmation screen
     */
    final void drawResetConfirm() {
        
        // reset title
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // draw title
        drawTitle( "Reset Career", 0, 0xff);
                
        // Question text below the title. The answers follow at fixed rows.
        wrapText( "Delete current career?", 0, 20);
        
        // Yes at y 50 and No at y 65, which are cursor rows 3 and 4. Grey level 0 draws them
        // black.
        drawText( "Yes", 12, 50, false, 0);
        drawText( "No", 12, 65, false, 0);
        

        // The cursor starts on Yes (row 3).
        selection = 3;
        setCursor( selection );
    }
    
    /**
     * Draws a description of tricks you can perform
     */
    private final void drawTrickList() {        
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0 + scrollOffset, 128, 10);
        
        // draw title
        drawTitle( "Trick list", 0 + scrollOffset, 0xff);
                
        // The trick list scrolls together with its title bar, which also moves by scrollOffset. y
        // collects the height of the text drawn so far, starting at 20.
        int y = 0;
        int i = 0;
        
        // y becomes 20 plus the first entry's height. For example, a two-line entry puts the
        // second entry at y 40.
        y = ( wrapText( "METHOD: Press backside grab (1) then crouch (5)", 0, 20 + scrollOffset) * 10 );
        y += 20;
        // Each entry starts where the previous one ended and adds its own lines times 10.
        i = wrapText( "NOSE GRAB: Press frontside grab (3) quickly twice", 0, y + scrollOffset) * 10;
        y += i;
        i = wrapText( "TAIL GRAB: Press backside grab (1) quickly twice", 0, y + scrollOffset) * 10;
        y += i;
        i = wrapText( "FRONT FLIP: Press crouch (5) then right (6)", 0, y + scrollOffset) * 10;    
        y += i;
        i = wrapText( "BACK FLIP: Press crouch (5) then left (4)", 0, y + scrollOffset) * 10;  
        // scrollLimit is then set to y - 100 so the last entry stays near the bottom when fully
        // scrolled. For example, y 150 gives a limit of 50: presses move scrollOffset from 0 down
        // to -50, and a further press sets atScrollEnd.
        y += i;
        
        // set LIMIT
        scrollLimit = y - 100;        
    }
    
    /**
     * The play guide is one wrapped block starting at y 20. Its scroll limit is its line count
     * times 8 pixels.
     */
    final void drawPlayGuide() {        
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0 + scrollOffset, 128, 10);
        
        // draw title
        drawTitle( "Play Guide", 0 + scrollOffset, 0xff);
        
        // For example, 30 wrapped lines give scrollLimit 240, so scroll-down presses are accepted
        // until scrollOffset reaches -240.
        scrollLimit = ( wrapText( "Hey Dude! Use the PLAY option to play for highscores only. Choose the CAREER option if you wish to compete for medals and hard cash!  Use the 4 and 6 keys to move left and right and 2 to ollie. You can ollie off jumps for maximum height and use 4 and 6 to spin. Crouching increases speed by pressing 5. Keys 1 and 3 are for backside and frontside grabs when in the air. Grab and spin for big points! View the trick list for advanced trick details.",0, 20 + scrollOffset) * 8 );
        
    }
    
    /**
     * Draws the medal table based on locations reached
     */
    private final void drawMedalTable() {
        
        // reset graphics
        clearBackground();
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // draw title
        drawTitle( "Medal Table", 0, 0xff);
                
        // display each event, FREESTYLE, SLALOM and BIG AIR
        drawLeftText( "Freestyle:", 0, 20);
        // Each medal is printed by medalName at x 60, level with its event label, from the current
        // mountain's block of three in GameMIDlet.medals.
        drawLeftText( medalName( GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex()] ), 60, 20);
        
        drawLeftText( "Slalom:", 0, 35);
        drawLeftText( medalName( GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex() + 1] ), 60, 35);
        
        drawLeftText( "Big Air:", 0, 50);
        drawLeftText( medalName( GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex() + 2 ] ), 60, 50);
     
        // display extra info if necessary
        byte bronze = 0;
        
        // Counts the events on this mountain with no medal yet (-1). Each of those still needs at
        // least a bronze, and the count is shown below.
        if( GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex()] == -1 )
            bronze++;
        if( GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex() + 1] == -1 )
            bronze++;
        if( GameMIDlet.medals[ GameMIDlet.getBoardBaseIndex() + 2 ] == -1 )
            bronze++;
        
        // The reminder appears only in career mode and only if at least one event lacks a medal.
        if( bronze > 0 && GameMIDlet.mode == GameMIDlet.MODE_CAREER ) {
            
            if( GameMIDlet.category < 5 ) {
                String s = ( bronze + " " + "Bronze for next location");
                // Wrapped from y 65, under the three medal rows.
                wrapText( s, 0, 65);
            }
        }
    }
    
    /**
     * Turns a medal value into display text. -1 and any value outside 0 to 2 give "None".
     */
    private final static String medalName( byte medalId ) {
        
        String medal = null;
        
        switch( medalId ) {
            case -1:
                medal = "None";
                break;
                
            case 0:
                medal = "BRONZE";
                break;
                
            case 1:
                medal = "SILVER";
                break;
                
            case 2:
                medal = "GOLD";
                break;
                
            default:
                medal = "None";
                break;
        }
        
        return medal;
    }
    
    /**
     * Shows the name and description of the next upgrade for the shop row in selection. The
     * catalogue holds four entries per upgrade: ollie 0 to 3, speed 4 to 7, board 8 and up, offset
     * by the current level. For example, speedBonus 2 reads entry 6.
     */
    private final void drawItemDetail() {
        
        String description = null;
        String title = null;
        
        switch( selection ) {
            
            case 1:
                // The shop opens this page only while the bonus is below 4, so the index stays
                // within the four ollie entries.
                description = ShopCatalog.descriptions[ GameMIDlet.ollieBonus ];
                title = ShopCatalog.itemNames[ GameMIDlet.ollieBonus ];
                break;
                
            case 2:
                description = ShopCatalog.descriptions[ 4 + GameMIDlet.speedBonus ];
                title = ShopCatalog.itemNames[ 4 + GameMIDlet.speedBonus ];
                break;
                
            default:
                // The default covers row 3 (Board) as well as any other value of selection.
                description = ShopCatalog.descriptions[ 8 + GameMIDlet.boardBonus ];
                title = ShopCatalog.itemNames[ 8 + GameMIDlet.boardBonus ];
                break;
        }
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // draw title
        drawTitle( title, 0, 0xff);
        
        // draw detailed description
        wrapText( description, 0, 15);
       
        //draw buy option if affordable
        if( itemCost <= GameMIDlet.cash )
            drawLeftText( "Buy", 0, 116);
        
        System.out.println( "Cancel" );
        // Cancel is always drawn at the right, where the -7 key acts. Buy on the left appears only
        // when itemCost is at most the cash, the same test keyPressed applies before a purchase.
        drawLeftText( "Cancel", 93, 116);
        
    }
    
    /**
     * Draws the letter picker for entering initials
     */
    final void drawInitials() {

        // This page is also drawn directly from keyPressed, without refresh, so it clears the
        // buffer itself.
        clearBackground();
        
        // draw titlebar
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // draw title
        drawTitle( "Enter initials", 0, 0xff);
                
        // Back target 1 sends the right soft key to the main menu.
        setScreen((byte)5,(byte)1);
        
        // Collects garbage before the arrow sprites are shown.
        System.gc();
        
        // display arrows to indicate selection
        arrowSprites[0].setPosition( 115, 64);
        // Right arrow at x 115, on the same row as the letters.
        arrowSprites[0].setVisible( true);
        arrowSprites[0].setFrame( 1);

        // Left arrow at x 5.
        arrowSprites[1].setPosition( 5, 64);
        arrowSprites[1].setVisible( true);
        arrowSprites[1].setFrame( 0);
        System.gc();
        
        //get the previous, current and next letter
        char [] initials = new char[ 3];
        
        //wrap around at the ends of the letter list
        if( initialsIndex == 0 ) {
            // At the first letter, the left neighbour wraps to the last letter in the list.
            initials[0] = ShopCatalog.letters[ ShopCatalog.letters.length - 1 ];
            initials[1] = ShopCatalog.letters[ 0 ];
            initials[2] = ShopCatalog.letters[ 1 ];
        }
        else
        if( initialsIndex == ShopCatalog.letters.length - 1 ) {
            // At the last letter, the right neighbour wraps to the first, so the picker is
            // circular.
            initials[0] = ShopCatalog.letters[ ShopCatalog.letters.length - 2 ];
            initials[1] = ShopCatalog.letters[ ShopCatalog.letters.length - 1 ];
            initials[2] = ShopCatalog.letters[ 0 ];
        }
        else {
            //set initials, previous, current then next letter
            initials[0] = ShopCatalog.letters[ initialsIndex - 1];
            // In the middle of the list, the neighbours are simply the entries either side.
            initials[1] = ShopCatalog.letters[ initialsIndex];
            initials[2] = ShopCatalog.letters[ initialsIndex + 1];
        }
        
        //horizontal centre of the screen
        int section = 64; 
        
        //draw symbols
        canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Neighbours are small and 30 pixels either side of the centre at y 64. The current letter
        // is bold and large at x 56, y 59, inside a box spanning x 54 to 77.
        canvasGraphics.drawString( "" + initials[0], section - 30, 64, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        canvasGraphics.drawString( "" + initials[1], section - 8, 59, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        canvasGraphics.drawString( "" + initials[2], section + 30, 64, Graphics.TOP | Graphics.LEFT);
        //draw rectangle, overlapping middle letter
        canvasGraphics.drawRect( section - 10, 57, 23, 24);
                
        // clear region and display the initials entered so far
        canvasGraphics.fillRect( 0, 118, 128, 10);
        // The initials typed so far appear in white on the black bottom strip.
        drawTitle( this.initials, 118, 0xff);
    }
    
    /**
     * Draw main menu
     */
    private final void drawMainMenu() {
        
        // reset graphics
        clearBackground();
        
        // Each draw of the main menu puts the cursor back on Play.
        selection = 1;
        
        // draw the logo graphic
        logoSprite.setPosition( 0, 0);
        // The logo is anchored at the top-left corner.
        logoSprite.setVisible( true);
        logoSprite.setFrame( 0);
        
        //draw title
        titleSprite.setPosition( 70, 40);
        // The title graphic sits at x 70, y 40, to the right of the menu labels, which start at x
        // 12.
        titleSprite.setVisible( true);
        titleSprite.setFrame( 0);
        
        // Collects garbage after the sprites are set up and before the labels are drawn.
        System.gc();

        
        //labels
        drawMainLabels( selection );
    }
    
    /**
     * The parameter hides the static field of the same name. The six labels sit at y 20 to 95 in
     * steps of 15, matching cursor rows 1 to 6 of setCursor.
     */
    private final void drawMainLabels( byte selection ) {
        
        canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        canvasGraphics.drawString( "Play", 12, 20, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString( "Career", 12, 35, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString( "Play Guide", 12, 50, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString( "Highscore", 12, 65, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString( "Options", 12, 80, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString( "Exit Game", 12, 95, Graphics.TOP | Graphics.LEFT);
        
        //draw cursor
        setCursor( selection );
    }
    
    /**
     * Set cursor at next y position.
     */
    private final void setCursor( int option ) {
        
        // Row 1, and any value outside 2 to 6, put the cursor at y 20. Otherwise the y is 20 + 15
        // * (option - 1); for example, option 4 gives 65.
        cursorY = 20;

        switch( option ) {
            
            case 2:
                cursorY = 35;
                break;

            case 3:
                cursorY = 50;
                break;

            case 4:
                cursorY = 65;
                break;

            case 5:
                cursorY = 80;
                break;

            case 6:
                cursorY = 95;
                break;
        }
        
        // The dot always goes at x 0, left of labels drawn from x 12.
        drawCursor( 0, cursorY);
    }
    
    /**
     * Draws an 8-by-8 red dot and leaves black as the current colour. It does not erase the
     * previous dot; callers wipe the cursor column with clearRegion first.
     */
    private void drawCursor( int x, int y) {
        
        canvasGraphics.setColor( 0xff, 0x00, 0x00);        
        // A 360-degree arc from a start of 90 degrees fills a whole circle.
        canvasGraphics.fillArc( x, y, 8, 8, 90, 360);
        
        //reset colour to black
        canvasGraphics.setColor( 0, 0, 0);
    }
    
    /**
     * Paints a white rectangle and then sets black, whatever colour was current before. Cursor
     * moves use it on the 8-pixel column at x 0, and the shop uses it on the bottom strip before
     * redrawing the cost.
     */
    private final void clearRegion( int x, int y, int w, int h) {
        
        canvasGraphics.setColor( 255, 255, 255);
        canvasGraphics.fillRect( x, y, w, h);
        canvasGraphics.setColor( 0, 0, 0);
        
        // Collects garbage after every clear.
        System.gc();
    }
    
    /**
     * fontColour is a single grey level used for all three channels: 0xff is white, as on title
     * bars, and 0 is black, as for the shop cost.
     */
    private final void drawTitle( String title, int y, int fontColour ) {

        //get current colour
        int colour = canvasGraphics.getColor();

        //set grey level of the title text
        canvasGraphics.setColor( fontColour, fontColour, fontColour );

        //draw title
        drawCentered( title, y );

        //restore colour
        canvasGraphics.setColor( colour, colour, colour );            
    }
    
    /**
     * Draws into the page buffer by passing canvasGraphics to the shared centring routine.
     */
    private final void drawCentered( String title, int y ) {

    drawCenteredText( canvasGraphics, title, y );
    }
    
    /**
     * Sets the small monospace font on the given Graphics and centres the string across 128
     * pixels. For example, a string 60 pixels wide starts at x 34. A width of 0 or 1, as with an
     * empty string, draws at x 0. A string wider than 128 gets a negative x.
     */
    private final void drawCenteredText( Graphics g, String str, int y ) {
        
        g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        int width = 0;
        int strWidth = g.getFont().stringWidth( str);

        // Only widths above 1 are centred; otherwise width stays 0.
        if( strWidth > 1 ) {
          width = (128 - strWidth) / 2;    
        }

        //draw title
        g.drawString( str, width, y, Graphics.TOP | Graphics.LEFT);    
    }
    
    /**
     * Like drawLeftText, but drawn in a chosen grey level. The reset and help pages use grey 0
     * (black) for their Yes, No and Play rows.
     */
    private final void drawText( String text, int x, int y, boolean selected, int fontColour ) {

        //get current colour
        int colour = canvasGraphics.getColor();

        //set grey level of the text
        canvasGraphics.setColor( fontColour, fontColour, fontColour);

        //draw text
        canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Top-left anchoring means y is the top of the text, the same convention as every other
        // text routine here.
        canvasGraphics.drawString( text, x, y, Graphics.TOP | Graphics.LEFT);

        //reset colour to default
        canvasGraphics.setColor( colour, colour, colour);
    }
    
    /**
     * Display play guide
     */
    final void drawHelp() {
        
        // Back target 1 sends the right soft key to the main menu.
        setScreen((byte)18,(byte)1);
        
        //clear header
        canvasGraphics.fillRect( 0, 0, 128, 10);
        
        // draw title
        drawTitle( "Play Guide", 0, 0xff);

        // Rows Advice (y 50), Trick list (y 65) and, before the tutorial, Play (y 80) are cursor
        // rows 3 to 5.
        selection = 3;
        
        // if first play, display welcome text and advice only
        if( GameMIDlet.playState == 0 )
            wrapText( "Welcome dude! Learn the basics or go straight to the slope.", 0, 15);
        else
            wrapText( "Choose some help", 0, 15);
        
        // These two rows always appear; the Play row at y 80 is added only while playState is 0.
        drawLeftText( "Advice",12, 50);
        drawLeftText( "Trick list",12, 65);
        
        // if demo not done, enable
        if( GameMIDlet.playState == 0 )
            drawText( "Play", 12, 80, false, 0);
        
        // draw movable highlighted cursor
        setCursor( selection );
    }
    
    /**
    *  Draw simple text. Y stays constant, unlike wrapText()
     */
     private final void drawLeftText( String  text, int x, int y) {
          
         // Every call sets the small plain monospace font, so any font set earlier by the caller
         // is replaced for this text.
         canvasGraphics.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         canvasGraphics.drawString( text, x, y, Graphics.TOP | Graphics.LEFT);
     }

    /**
     * Runs on a thread started by keyPressed. With startRound 1 it plays the selected event;
     * otherwise it quits: it releases the game resources, shows the quit splash for three seconds
     * and destroys the application.
     */
    public final void run() {

        // if selected, start gameplay
        if( startRound == 1 ) {
            // playRound runs on this thread. Until it returns, startRound stays 1 and keyPressed
            // ignores keys.
            GameMIDlet.instance.playRound();
            // Cleared only after the round returns, which lets keyPressed accept menu input again.
            startRound = 0;
        }
        else {

            // release critical resources
            CourseCanvas.releaseResources();

            // drop references before the quit splash is created
            // These references are dropped before the quit splash is built so that System.gc() can
            // reclaim them. After this point hideSprites relies on its null checks, because the
            // sprite arrays are gone.
            GameMIDlet.highScores = null;
            // High-score names are dropped together with the scores.
            GameMIDlet.highScoreNames = null;
            eventSprites = null;
            logoSprite = null;
            titleSprite = null;
            arrowSprites = null;

            // Runs right after the references are dropped, before the splash is built.
            System.gc();

            // draw banner
            clearBackground();

            // The quit splash reuses the same back buffer, just cleared to white, and the shared
            // Display.
            SplashCanvas quitCanvas = new SplashCanvas( backImage, GameMIDlet.display);
            quitCanvas.start( false );
            quitCanvas.repaint();        

            // show the splash for three seconds
            GameMIDlet.waitMillis(3000);

            // Called after the fixed three-second wait, ending the application.
            GameMIDlet.instance.destroyApp(true);
        }
    }
    
    /**
     * Wraps text to screen borders, returns number of lines drawn
     */
     private final int wrapText( String message, int x, int y) {
          
        // Breaks message at spaces into lines no wider than 128 pixels and draws them 10 pixels
        // apart from y downward. start marks the current line's first character, wordEnd the last
        // space that still fits, and end the next space. Tracing "AAAAAAAAAA BBBBBBBBBB
        // CCCCCCCCCC" with 6-pixel characters: the spaces at 10 and 21 both fit (60 and 126
        // pixels); the rest is 192 pixels, so it splits at 21 into two lines. The method returns
        // 2.
        Font mainFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        canvasGraphics.setFont( mainFont );
        
        //line width in pixels
        int length = 128;
        // Callers use the returned line count times this spacing to place the next block.
        int lineSpacing = 10;
        
        // Holds the finished lines until all are measured, then they are drawn in order.
        Vector words = new Vector( 5 );
        
        String subString = null;
        int wordStart = 0, wordEnd = 0, counter = 0;
        int start = 0, end = 0;
        
        counter = mainFont.stringWidth( message );
        
        boolean done = false;
        
        while( !done ) {
            
            // 32 is the space character. The search starts one past wordEnd so the space just
            // found is not found again.
            end = message.indexOf( 32, wordEnd + 1 );
            
            // another space found
            if( end != -1 ) {
                
                // chop for string width
                subString = message.substring( start, end );
              
                // get pixel width
                counter = mainFont.substringWidth( message, start, end - start );
              
                // The candidate line runs from start up to the next space. When it is wider than
                // the screen, the line is closed at the previous space instead.
                if( counter > length ) {
                    // wordEnd is an index into message, so subtracting start turns it into an
                    // index into subString.
                    subString = subString.substring( 0, wordEnd - start );
                    
                    // add strings
                    words.addElement( subString.trim() );
                    // The next line starts at the space where this one ended; trim removes that
                    // space when the line is stored.
                    start = wordEnd;
                    wordEnd = end;
                }
                else
                    wordEnd = end;
            }
            else {
                
                // chop for string width
                counter = mainFont.substringWidth( message, start, message.length() - start );
              
                // if the rest fits on one line
                if( counter < length )
                  words.addElement( message.substring( start, message.length() ).trim() );
                else {
                    // save by chopping to word boundaries
                    words.addElement( message.substring( start, wordEnd ).trim() );
                    // When the rest is too wide, it is split once at the last space that fitted.
                    words.addElement( message.substring( wordEnd, message.length() ).trim() );
                }
              
                // Reached only once no more spaces are found, so the loop always ends.
                done = true;
            }
        }
        
        // display strings
        for( int i = 0; i < words.size(); i++ ) {
            // Each stored line is drawn at x, each one lineSpacing below the last.
            subString = ( String  )words.elementAt( i );
            
            // draw string
            canvasGraphics.drawString( subString, x, y, Graphics.TOP | Graphics.LEFT);
            
            y += lineSpacing;
        }
        
        // The line count, which callers multiply by a line height to place the next block or set a
        // scroll limit.
        return words.size();
     }
     
     /**
      * Clip displayed text using substring until one line, return int number of lines
      */
    private int drawTrimmed( String str, int x, int y) {
        
        // For each line, characters are dropped one at a time from the end of the rest until the
        // width is under 128. The shortened part is drawn and the next line starts after it.
        // Tracing a string that fits one line: pass 1 draws it all, pass 2 draws the empty rest,
        // and 2 is returned, which drawAbout allows for. The width comes from whatever font
        // canvasGraphics holds.
        int maxWidth = 128 - x;
        
        int start = 0;
        
        int posY = y;
        
        int lines = 0;
        
        boolean done = false;
        
        while( !done ) {
            
            // width starts at 128 so the inner loop runs at least once.
            int trimmed = 0, width = 128;
            
            // trim from end until line is good
            while( width >= 128 ) {
                // Measures the rest of the string minus trimmed characters, in the current font.
                width = canvasGraphics.getFont().substringWidth( str, start, ( str.length() - start ) - trimmed );
                trimmed++;
            }
            
            // The inner loop increments once more after the width test passes, so this makes
            // trimmed the count actually dropped.
            trimmed--;
                        
            // The line runs from start up to the characters dropped from the end.
            String line = str.substring( start, str.length() - trimmed );
                        
            canvasGraphics.drawString( line, x, posY, Graphics.TOP | Graphics.LEFT);
            
            posY += 10;
            lines++;
            
            // The test uses the old start, so after the last piece start jumps to the string's end
            // and one more empty pass follows before the loop stops.
            if( start + 1 < str.length() ) {
                start = str.length() - trimmed;
            }
            else
                done = true;

        }

        return lines;
    }

    /**
     * Key codes: -1 moves up, -2 moves down, -6 is the action key and -7 the back key; each page's
     * case handles a subset. A page case returns after handling its key, except screen 5, whose
     * break leads to the initials handling at the end. Keys are ignored before the first refresh,
     * while a round is starting, and during loading.
     */
    protected final void keyPressed( int code) {

        //if ready for input
        if( ready && startRound != 1 && loadingState != 1 ) {
            
            //right soft key goes back
            if( code == -7 ) {
                /** navigate back to original screen */
                if( screen == backScreen )
                    screen = 1;
                else
                    screen = backScreen;
                           
                // Scrolling pages start at the top again whenever the user goes back.
                scrollOffset = 0;
                
                /** make sure screen is set */
                refresh();
                // refresh already calls repaint, so this requests one more.
                this.repaint();

                // The back key is handled for all pages here, so no per-page case below sees -7.
                return;
            }

            //call appropriate screen update method based on currently selected screen
            switch( screen ) {

                // Main menu, rows 1 to 6: Play, Career, Play Guide, Highscore, Options, Exit.
                case 1:
                    switch( code ) {
                        
                        //scroll down
                        case -2:
                        // Moving the cursor erases the 8-pixel column from y 15 and redraws only
                        // the dot, without a full page redraw.
                        if( selection < 6 ) {
                            selection++;
                            // The erased column runs from y 15 to the bottom, covering all six dot
                            // positions.
                            clearRegion( 0, 15, 8, 113);                                      
                            setCursor( selection );
                            this.repaint();
                        }
                        break;

                        //scroll up
                        case -1:
                        if( selection > 1 ) {
                            selection--;
                            clearRegion( 0, 15, 8, 113);                                      
                            setCursor( selection);
                            this.repaint();
                        }
                        break;

                        //action
                        case -6:
                        
                        // hide all before changing screens
                        hideSprites();
                        
                        switch( selection ) {

                            case 1:
                                // Once the tutorial is done (playState 1), Play goes straight to
                                // the mountain picker. Before that it opens the help page with its
                                // cursor on Advice.
                                if( GameMIDlet.playState == 1 )
                                    setScreen((byte)2,(byte)1);
                                else {
                                    selection = 3;
                                    setScreen((byte)18,(byte)1);
                                }

                                // Set for both branches, so the help page reached here also leads
                                // to a single-round game.
                                GameMIDlet.mode = GameMIDlet.MODE_SINGLEROUND;
                                break;

                            case 3:
                                setScreen((byte)18,(byte)1);
                                selection = 3;
                                break;

                            // Career: the career page itself redirects to the initials picker when
                            // no player name exists.
                            case 2:
                                setScreen((byte)8,(byte)1);
                                GameMIDlet.mode = GameMIDlet.MODE_CAREER;
                                break;

                            case 4:
                                setScreen((byte)7,(byte)1);
                                break;

                            case 5:
                                setScreen((byte)10,(byte)1);
                                break;
                                
                            // Exit: startRound is 0 here, so the new thread takes the quit branch
                            // of run.
                            case 6:
                                // exit
                                Thread t = new Thread( this ); 
                                t.start();
                                // Returns without redrawing, since run replaces the screen with
                                // the quit splash.
                                return;

                        }
                        // get current screen and update
                        clearBackground();
                        
                        // Draws the page chosen above.
                        refresh();
                        this.repaint();
                        break;
                    }

                    return;
                    
                // Mountain picker. Up and down step category within 0 to 4, and the action key
                // opens the next page only for an unlocked mountain (category at most level).
                case 2:
                    //User selection handler
                    switch( code ) {

                        case -1:
                        // Does nothing on the first mountain.
                        if( GameMIDlet.category > 0 ) {
                            setScreen((byte)2,(byte)1);
                            
                            // update category
                            GameMIDlet.category--;
                            
                            // A full refresh is needed because the arrows, lock text and mountain
                            // sprite all depend on category.
                            this.refresh();
                            // repaint
                            this.repaint();
                        }
                        //miss if at min
                        break;

                        case -2:
                        // Does nothing on the last mountain (4).
                        if( GameMIDlet.category < 4 ) {
                            GameMIDlet.category++;
                            
                            setScreen((byte)2,(byte)1);
                            this.refresh();
                            // repaint
                            this.repaint();
                           
                        }
                        //miss if at max
                        break;

                        //next screen
                        case -6:
                        // In career mode, an unlocked mountain first shows its medal table (16);
                        // any key there goes on to the event picker.
                        if( GameMIDlet.mode == GameMIDlet.MODE_CAREER && GameMIDlet.category <= GameMIDlet.level ) {
                            setScreen((byte)16,(byte)1);
                            this.refresh();
                            // repaint
                            this.repaint();
                        }
                        else
                        if( GameMIDlet.category <= GameMIDlet.level ) {
                            
                            // Outside career mode the event picker opens directly.
                            clearBackground();
                            
                            // clear all sprites
                            hideSprites();
                            // Clears the top half again after the full-buffer clear.
                            clearRegion( 0, 0, 128, 64);
                            
                            setScreen((byte)3,(byte)1);
                            
                            this.refresh();
                            
                            // repaint
                            this.repaint();
                        }

                        break;
                    }    

                    return;
                    
                // Event picker. Up raises and down lowers subCategory within 0 to 2, and back
                // returns to the mountain picker.
                case 3:
                    //User selection handler
                    switch( code ) {
                        
                        case -1:
                        // Back target 2 makes the right soft key return to the mountain picker.
                        setScreen((byte)3,(byte)2);
                        // subCategory stops at 2 (Big Air).
                        if( GameMIDlet.subCategory < 2 ) {
                            GameMIDlet.subCategory++;
                            this.refresh();
                            
                            this.repaint();
                        }
                        //miss if at max
                        break;

                        case -2:
                        setScreen((byte)3,(byte)2);
                        // subCategory stops at 0 (Freestyle).
                        if( GameMIDlet.subCategory > 0 ) {
                            GameMIDlet.subCategory--;
                            this.refresh();
                            
                            this.repaint();
                        }

                        //miss if at min
                        break;

                        case -6:
                        
                        // play selected event
                        setScreen((byte)1,(byte)2);
                        
                        // show the loading bar
                        setLoadProgress( 10 );
                            
                        // Set before the thread starts, so run takes the round branch. It also
                        // blocks keys until run clears it.
                        this.startRound = 1;

                        // repaint
                        this.repaint();
                            
                        // The round runs on its own thread, so keyPressed returns at once.
                        Thread thread = new Thread( this ); 
                        
                        thread.start();
                        
                        break;
                    }

                    return;
                    
                // Every key, including the action key, leaves the medal page for the highscores
                // page.
                case 4:
                    //any key goes to highscores
                    setScreen((byte)15,(byte)1);
                    this.refresh();
                    // repaint
                    this.repaint();
                    return;
                    
                // The initials picker is handled by the switch after the page cases; break leads
                // there instead of returning.
                case 5:
                    //handled by the initials input below
                    break;
                    
                // Per-mountain high-score page. Only the action key acts here; other keys do
                // nothing.
                case 6:
                    //user selection handler
                    switch( code ) {
                        
                        case -6:

                        // The action key leaves for the career menu in career mode and for the
                        // main menu otherwise.
                        hideSprites();                                

                        // go to corresponding menu
                        if( GameMIDlet.mode == GameMIDlet.MODE_CAREER )
                            setScreen((byte)8,(byte)1);
                        else
                            setScreen((byte)1,(byte)1);
                        
                        this.refresh();
                        
                        this.repaint();
                        
                        break;
                    }    

                    return;
                    
                // Mountain list for high scores, rows 1 to 5.
                case 7:
                    //user selection handler
                    switch( code ) {

                        case -6:
                        // Row 1 gives slot 0 and row 5 gives slot 12. selection 0 is treated as
                        // row 1.
                        int s = 0;
                        
                        if( selection > 0 )
                            s = selection - 1;
                        
                        // set slot
                        selectedSlot = (byte) ( s * 3 );

                        // The buffer is wiped before the scores page is drawn over it.
                        clearBackground();                        
                        setScreen((byte)6,(byte)1);
                        refresh();
                        this.repaint();
                        break;
                        
                        //scroll up
                        case -1:
                        // The cursor stops at row 1.
                        if( selection > 1 ) {
                            selection--;
                            clearRegion( 0, 15, 8, 113);                                        
                            setCursor( selection);
                            this.repaint();
                        }
                        break;

                        //scroll down
                        case -2:
                        // The cursor stops at row 5, the last mountain.
                        if( selection < 5 ) {
                            selection++;
                            clearRegion( 0, 15, 8, 113);                                        
                            setCursor( selection );
                            this.repaint();
                        }
                        break;
                    }    
                    return;
                    
                // Career menu, rows 3 to 5: Play, Shop and Reset.
                case 8:
                    //User selection handler
                    switch( code ) {

                        case -1:
                        if( selection > 3 ) {
                            selection--;
                            // Erases the cursor column from y 50 to y 117, the rows this page
                            // uses.
                            clearRegion( 0, 50, 8, 68);                                        
                            setCursor( selection );
                            this.repaint();
                        }

                        break;

                        case -2:
                        // The cursor stops at row 5 (Reset).
                        if( selection < 5 ) {
                            selection++;
                            clearRegion( 0, 50, 8, 68);            
                            setCursor( selection );
                            this.repaint();
                        }

                        break;

                        case -6:
                        
                        // clear all sprites
                        hideSprites();
                        
                        //User selection handler
                        switch( selection ) {

                            // Play opens the mountain picker with the career menu as back target.
                            case 3:
                                // play
                                setScreen((byte)2,(byte)8);
                                break;

                            case 4:
                                // shop
                                setScreen((byte)11,(byte)8);
                                break;

                            case 5:
                                // reset career confirmation
                                setScreen((byte)12,(byte)8);
                                break;

                        }

                        // The target page is drawn here for all three rows.
                        clearBackground();        
                        refresh();
                        this.repaint();
                    }    
                    return;
                    
                // Play Guide (9) and Trick list (17) set selection to 3 and have no break, so they
                // run the same scroll handling as Credits (14) and About (19).
                case 9:
                case 17:
                    selection = 3;
                case 14:
                case 19:
                    //scroll selection
                    switch( code ) {

                        //scroll down
                        case -2:
                        // Scrolls 10 pixels while the distance scrolled is below the limit. For
                        // example, with a limit of 25, presses are accepted at offsets 0, -10 and
                        // -20, after which the offset is -30 and the next press only marks the
                        // end.
                        if( -1 * scrollOffset < scrollLimit ) {
                            scrollOffset -= scrollStep;
                            this.refresh();
                            this.repaint();
                        }
                        else {
                            // At the end, atScrollEnd makes the next scroll-up press only clear
                            // the flag.
                            atScrollEnd = 1;
                            clearRegion( 0, 44, 8, 20);
                            this.refresh();
                            this.repaint();
                        }


                        break;

                        //scroll up
                        case -1:
                        // The first press up after reaching the end clears the flag and redraws
                        // without moving.
                        if( atScrollEnd == 1 ) {
                            atScrollEnd = 0;
                            clearRegion( 0, 44, 8, 20);                                    
                            this.refresh();
                            this.repaint();
                        }
                        else
                        if( scrollOffset < 0 ) {
                            scrollOffset += scrollStep;
                            this.refresh();
                            this.repaint();
                        }
                        break;

                        // Any other key on the play guide, before the tutorial is done, goes on to
                        // the mountain picker, continuing the first-play path.
                        default:
                            
                        // exit on first play
                        if( screen == 9 && GameMIDlet.playState == 0 ) {
                            setScreen((byte)2,(byte)1);
                            this.refresh();
                            this.repaint();
                        }
                    }    
                    return;
                    
                // Options page, rows 3 (Credits) and 4 (About).
                case 10:
                    //User selection handler
                    switch( code ) {

                        case -1:
                        // The cursor stops at row 3.
                        if( selection > 3 ) {
                            selection--;
                            clearRegion( 0, 15, 8, 113);                                    
                            setCursor( selection );
                            this.repaint();
                        }
                        break;

                        case -2:
                        // The cursor stops at row 4.
                        if( selection < 4 ) {
                            selection++;
                            clearRegion( 0, 15, 8, 113);                                    
                            setCursor( selection );
                            this.repaint();
                        }
                        break;

                        case -6:
                        switch( selection ) {

                            case 3:
                                // Credits opens with Options as its back target.
                                setScreen((byte)14,(byte)10);
                                this.refresh();
                                this.repaint();
                                break;

                            case 4:
                                // About opens with Options as its back target.
                                setScreen((byte)19,(byte)10);
                                this.refresh();
                                this.repaint();
                                break;

                        }    
                    }    
                    return;
                    
                // Shop, rows 1 to 3. Moving the cursor also erases the bottom strip and redraws
                // the cost for the new row.
                case 11:
                    //User selection handler
                    switch( code ) {

                        case -1:
                        if( selection > 1 ) {
                            selection--;
                            clearRegion( 0, 15, 8, 113);                                    
                            setCursor( selection );
                            // The old cost is erased before updateCost draws the new one, or the
                            // two would overlap.
                            clearRegion( 0, 113, 128, 15);
                            updateCost();
                            this.repaint();
                        }
                        break;

                        case -7:
                        setScreen((byte)8,(byte)11);
                        this.refresh();
                        this.repaint();
                        break;

                        case -2:
                        if( selection < 3 ) {
                            selection++;
                            clearRegion( 0, 15, 8, 113);                                    
                            setCursor( selection );
                            clearRegion( 0, 113, 128, 15);
                            updateCost();
                            this.repaint();
                        }
                        break;

                        case -6:
                        //if max, miss
                        switch( selection ) {

                            // An upgrade already at level 4 ignores the action key, so the detail
                            // page never opens for a maxed item.
                            case 1:
                                if( GameMIDlet.ollieBonus >= 4 )
                                    return;
                                break;

                            case 2:
                                if( GameMIDlet.speedBonus >= 4 )
                                    return;
                                break;

                            case 3:
                                if( GameMIDlet.boardBonus >= 4 )
                                    return;
                                break;
                        }

                        // The detail page keeps selection from the shop, so it shows the upgrade
                        // under the cursor.
                        setScreen((byte)13,(byte)11);
                        this.refresh();
                        this.repaint();
                        break;
                    }    
                    return;
                    
                // Reset confirmation, rows 3 (Yes) and 4 (No).
                case 12:
                    //reset confirmation menu, update
                    switch( code ) {

                        case -1:
                        if( selection > 3 ) {
                            selection--;
                            clearRegion( 0, 50, 8, 78);                                    
                            setCursor( selection );
                            this.repaint();
                        }

                        break;

                        case -2:
                        if( selection < 4 ) {
                            selection++;

                            clearRegion( 0, 50, 8, 78);                                    
                            setCursor( selection );
                            this.repaint();
                        }

                        break;

                        //User selection handler
                        case -6:
                        // Yes resets the career through GameMIDlet.resetProgress and returns to
                        // the main menu. No returns to the career menu.
                        if( selection == 3 ) {
                            
                                GameMIDlet.resetProgress();
                                setScreen((byte)1,(byte)1);
                            }
                            else
                                setScreen((byte)8,(byte)1);

                            clearBackground();
                            
                            refresh();
                            this.repaint();
                        
                    }    
                    return;
                    
                // Item detail page, which keeps selection from the shop to know which upgrade to
                // buy.
                case 13:
                    //item purchase screen, update
                    switch( code ) {

                        case -7:
                            setScreen((byte)11,(byte)8);
                            this.refresh();
                            this.repaint();
                            break;

                        case -6:
                        //User selection handler
                        if( itemCost <= GameMIDlet.cash ) {
                            switch( selection ) {

                                case 1:
                                    // The level cap of 4 is checked again before charging, so no
                                    // cash is taken for a maxed item.
                                    if( GameMIDlet.ollieBonus < 4 ) {
                                        GameMIDlet.ollieBonus++;
                                        
                                        // itemCost was set for this upgrade's level before the
                                        // increment, so the price paid is the one shown.
                                        GameMIDlet.cash -= itemCost;
                                        
                                    }
                                    break;

                                case 2:
                                    if( GameMIDlet.speedBonus < 4 ) {
                                        GameMIDlet.speedBonus++;
                                        
                                        GameMIDlet.cash -= itemCost;
                                            
                                    }
                                    break;

                                case 3:
                                    if( GameMIDlet.boardBonus < 4 ) {
                                        GameMIDlet.boardBonus++;
                                        
                                        GameMIDlet.cash -= itemCost;
                                            
                                    }
                                    break;

                                case 4:
                                    if( GameMIDlet.maxLevel < 4 ) {
                                        GameMIDlet.maxLevel++;
                                        
                                        GameMIDlet.cash -= itemCost;
                                            
                                    }
                                    break;

                            }

                            // Progress is saved after every accepted purchase, then the shop is
                            // redrawn with the new pips and cost.
                            GameMIDlet.saveProgress();
                            setScreen((byte)11,(byte)8);
                            this.refresh();
                            this.repaint();
                        }
                        break;
                    }    
                    return;
                    
                // Any key on the medal table goes to the event picker, whose back target is the
                // mountain picker.
                case 16:
                    setScreen((byte)3,(byte)2);
                    this.refresh();
                    this.repaint();
                    return;
                    
                // Help page: rows 3 (Advice) and 4 (Trick list), plus 5 (Play) before the tutorial
                // is done.
                case 18:
                    //User selection handler
                    switch( code ) {

                        case -6:
                        // Advice opens the play guide and Trick list the trick list, both with
                        // help as back target. Any other row, which can only be Play, opens the
                        // mountain picker.
                        if( selection == 3 ) {
                            setScreen((byte)9,(byte)18);
                        }
                        else
                            if( selection == 4 ) {
                                setScreen((byte)17,(byte)18);
                            }
                        else
                            setScreen((byte)2,(byte)18);
                        
                        // Reset so the next page that reads it starts on its first usual row.
                        selection = 3;
                            
                        clearBackground();
                        
                        refresh();
                        this.repaint();
                        
                        
                        break;                        

                        case -2:
                        // The Play row (selection 5) exists only before the tutorial is done, so
                        // the lower cursor bound depends on playState.
                        if( GameMIDlet.playState == 0 ) {
                            if( selection < 5 ) {
                                //jump cursor
                                selection++;
                                clearRegion( 0, 50, 8, 78);                                    
                                setCursor( selection );
                                this.repaint();
                            }
                        }
                        else {
                            if( selection < 4 ) {
                                selection++;
                                clearRegion( 0, 50, 8, 78);            
                                setCursor( selection );
                                this.repaint();
                            }
                        }

                        break;

                        //scroll up
                        case -1:
                        // The cursor stops at row 3 (Advice).
                        if( selection > 3 ) {
                            selection--;
                            clearRegion( 0, 50, 8, 78);            
                            setCursor( selection );
                            this.repaint();
                        }
                        break;
                    }    
                    return;

                // Pages without their own case, such as the highscores list (15), react only to
                // the back key handled at the top.
                default:
                    return;
            }
            
            // initials input
            switch( code ) {

                // Down steps to the previous letter, wrapping from the first to the last.
                case -2:
                    
                    // initialsIndex is a byte, so the letter list must stay short enough to index
                    // with it.
                    if( initialsIndex == 0 )
                        initialsIndex = (byte)( ShopCatalog.letters.length - 1 );
                    else
                        initialsIndex--;

                    drawInitials();
                                           
                    // repaint
                    this.repaint();
                    
                    break;

                // Up steps to the next letter, wrapping from the last to the first.
                case -1:

                    if( initialsIndex == ShopCatalog.letters.length - 1 )
                        initialsIndex = 0;
                    else
                        initialsIndex++;

                    drawInitials();
                   
                    // repaint
                    this.repaint();
                    break;

                //action
                case -6:  

                    //if delete selected and string is not empty, delete last char
                    if( ShopCatalog.letters[ initialsIndex ] == '<' && initials.length() > 0 ) {
                        // '<' removes the last letter when there is one; on an empty field it
                        // falls through to the else branch, where nothing happens.
                        initials = initials.substring( 0, initials.length() - 1);
                        
                        //redraw initials field
                        drawInitials();
                              
                        // repaint
                        this.repaint();
                    }
                    else {
                        // A letter other than '<' is appended while fewer than three are entered.
                        if( initials.length() < 3 && ShopCatalog.letters[ initialsIndex ] != '<' ) {                                

                            //append current letter to initials
                            initials = initials + ShopCatalog.letters[ initialsIndex];                                

                            //redraw initials field
                            drawInitials();                                       

                            // repaint
                            this.repaint();
                        }
                        else {

                            //if initials length is full, move on to next screen
                            if( ShopCatalog.letters[ initialsIndex ] != '<' ) {

                                // With three letters entered, pressing the action key on any
                                // letter other than '<' commits the initials.
                                if( initials.length() == 3 ) {

                                    // unlock all levels
                                    if( initials.equals( "UNL" ) ) {
                                        // The initials "UNL" set level to 5 and cash to 5000000
                                        // before the mode is checked.
                                        GameMIDlet.level = 5;
                                        GameMIDlet.cash = 5000000;
                                    }

                                    //enter to the next screen for the mode selected
                                    if( GameMIDlet.mode == GameMIDlet.MODE_CAREER ) {
                                        // In career mode the initials become the player name and
                                        // the career menu opens.
                                        GameMIDlet.playerName = initials;                                            
                                        setScreen((byte)8,(byte)1);
                                    }
                                    else {

                                        // Otherwise the initials are stored with the last round's
                                        // score, progress is saved and the highscores page opens.
                                        setScreen((byte)15,(byte)1);

                                        // save local highscore
                                        GameMIDlet.instance.recordScore( initials, GameMIDlet.roundScore );

                                        GameMIDlet.saveProgress();

                                    }
                                    this.refresh();

                                    // repaint
                                    this.repaint();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * Load all sprites
     */
    private void loadSprites() {
        
        // The order of readSpriteSheet calls fixes which sheet each sprite gets: event graphics
        // first, then the arrow pair, then the logo, then the title. Reordering the calls swaps
        // graphics between sprites.
        resources.loadMenu();
        // Splash progress continues from the constructor's 40, through 60 to 80, as each sheet is
        // read.
        GameMIDlet.instance.updateSplash( 60 );
        
        // First sheet: event graphics.
        spriteData = resources.readSpriteSheet();
        
        // create sprites if the data was read
        if( spriteData != null ) {
            // When a read returns null, the sprite slots for that sheet keep their previous value.
            for( int i = 0; i < 2; i++ ) {
                
                // Both event sprites come from this one sheet. drawCategory shows frame 0 and
                // drawEventSelect shows frame 1.
                Sprite t = new Sprite( spriteData, 2, resources.sheetWidth, resources.sheetHeight, (byte) 5);
                eventSprites[ i ] = t;
		// Added to spriteList, so paint draws the sprite whenever it is visible.
		spriteList.addSprite( t );
            }	
        }
        
        GameMIDlet.instance.updateSplash( 70 );
        
        // Second sheet: the arrow pair, whose frames 0 and 1 are used at the left and right
        // positions.
        spriteData = resources.readSpriteSheet();
        
        // create sprites if the data was read
        if( spriteData != null ) {
            for( int i = 0; i < 2; i++ ) {
                
                // Both arrows share the same sheet data.
                Sprite t = new Sprite( spriteData, 2, resources.sheetWidth, resources.sheetHeight, (byte) 6);
                arrowSprites[ i ] = t;
		spriteList.addSprite( arrowSprites[ i ] );
            }	
        }
        
        GameMIDlet.instance.updateSplash( 75 );
        
        // Third sheet: the logo, shown at the top-left of the main menu.
        spriteData = resources.readSpriteSheet();
        
        if( spriteData != null ) {
            // The loop runs once; it keeps the same shape as the two-sprite loops above.
            for( int i = 0; i < 1; i++ ) {
                Sprite t = new Sprite( spriteData, 1, resources.sheetWidth, resources.sheetHeight, (byte) 7);
                
                // Assigned through this, but the field is static, as are all the sprite fields.
                this.logoSprite = t;
                spriteList.addSprite( this.logoSprite );
            }
        }
        
        // Fourth sheet: the title graphic.
        GameMIDlet.instance.updateSplash( 80 );
        
        // create the title sprite if the data was read
        spriteData = resources.readSpriteSheet();
        // Same single-sprite pattern as the logo.
        if( spriteData != null ) {
            for( int i = 0; i < 1; i++ ) {
                Sprite t = new Sprite( spriteData, 1, resources.sheetWidth, resources.sheetHeight, (byte) 7);
                
                this.titleSprite = t;
                spriteList.addSprite( this.titleSprite );
            }
        }
        
        //points to null
        this.spriteData = null;
        
        // Collects garbage after spriteData has been set back to null.
        System.gc();
    }
    
     /**
      * Commands are not used; all menu input arrives through keyPressed.
      */
     public final void commandAction(Command command, Displayable displayable) {}
     /**
      * Items are not used on this canvas, so state changes are ignored.
      */
     public final void itemStateChanged(Item item) {}
     
}
