/*
 * Runs one carrom match screen. onCreate builds the views and a Board, and a one-time
 * global-layout callback finishes wiring the labels, starts a Timer that posts gameLoop to the UI
 * thread every Board.framerate interval, and then either offers to reload a saved match or starts
 * a new one. Board reports back through the listener callbacks (pockets, turn events, striker
 * resets, game end), and these update the score board, the commentary and the end panel. The human
 * player's touches and flings move and shoot the striker and count shots. The static GAME_STATE,
 * isPaused and isGameOver flags gate the loop and input, and onDestroy serialises an unfinished
 * match to internal storage for loadGame to restore.
 */
package com.zalvevex.carrommania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click, seek-bar, board-event and level-selector listener, so every
 * callback from Board, LevelSelector, the SeekBar and the buttons lands in this one instance and
 * shares its fields.
 */
public class GameActivity extends Activity implements
                                           View.OnClickListener,
                                           BoardEventListener,
                                           SeekBar.OnSeekBarChangeListener,
                                           LevelViewListener {
                                           
/**
 * Ad unit identifier that onCreate hands to the banner AdView.
 */
private static final String admob_banner_id = "ca-app-pub-0000000000000000/0000000000";
	
    // Layout Managers//
    private RelativeLayout gameLayout;
    /**
     * Parent of the Board view. Its left and top offsets turn board coordinates into gameLayout
     * coordinates when pocket popups are placed.
     */
    private RelativeLayout boardContainer;
    /**
     * Debug panel, hidden as soon as it is looked up in onCreate.
     */
    private RelativeLayout debugPanel;
    /**
     * End-of-game panel inflated from end_layout. It stays hidden until endGameWithStatus shows it
     * with the zoom animation, and beginGame hides it again.
     */
    private RelativeLayout endLayout;
    
    // Views //
    private Board boardView;
    /**
     * Slider whose progress fraction (progress / max) sets the striker's position along its
     * baseline during the human's turn.
     */
    private SeekBar strikerSlider;
    /**
     * Level picker shown in target mode instead of starting a game at once; the chosen level
     * arrives through beginTargetLevel.
     */
    private LevelSelector levelView;
    private TextView titleLabel;
    private TextView commentaryLabel;
    /**
     * These score-board labels live in the inflated score_board_layout and are assigned only in
     * the first onGlobalLayout pass. Methods that write to them, such as refreshCounterCount and
     * setupForCurrentMode, must not run before isLayoutDone is true.
     */
    private TextView p1CountLabel;
    private TextView p2CountLabel;
    private TextView p1CaptionLabel;
    private TextView p2CaptionLabel;
    private TextView shotsLabel;
    private TextView targetShotsLabel;
    private TextView targetCaptionLabel;
    /**
     * Shows currentTargetLevel; beginGame and scrollPressed write it.
     */
    private TextView levelLabel;

    /**
     * End-panel widgets, also assigned in the first layout pass. endGameWithStatus toggles the
     * replay and next-level buttons for each outcome.
     */
    private TextView endTitleLabel;
    private TextView endResultLabel;
    private Button replayButton;
    private Button nextLevelButton;

    /**
     * Begin button, kept invisible here; a click on it starts a fresh game through onClick.
     */
    private Button beginButton;

    // Gesture Detector //
    private GestureDetector flingScanner;
    
    // Game Loop //
    private Timer gameTimer;
    
    // Game Backup //
    private GameBackup gameBackup;
    
    // Member Variables //
    protected static int GAME_STATE;
    /**
     * Milliseconds a posted commentary message stays up before resetCommentaryLabel restores the
     * turn message.
     */
    private static final long commentDisplayTime = 3000;
    /**
     * Static, so these flags belong to the class rather than to one activity instance. isGameOver
     * is cleared only at the end of beginGame. isPaused is cleared there and also by onResume.
     */
    protected static boolean isPaused = true;
    protected static boolean isGameOver = true;

	private AdView bannerAdView;
    
    /**
     * Set while a commentary message is on screen, so postEvent drops further events until the
     * delayed reset clears it.
     */
    private boolean isPostingEvent;
    /**
     * Starts true so onDestroy writes nothing before a match begins. beginGame clears it and
     * backupGame sets it again after one write attempt, so each begun match is written at most
     * once.
     */
    private boolean isBackupTaken;
    /**
     * Guards the global-layout callback, which fires on every layout pass, so its setup runs only
     * once.
     */
    private boolean isLayoutDone;
    /**
     * True while a second finger is down during the human turn. It makes ACTION_MOVE slide the
     * striker and makes onFling ignore the gesture.
     */
    private boolean isStrikerPlacementOn;    
    /**
     * When true, onTouchEvent skips its pointer handling and only feeds the fling detector.
     */
    private boolean isMultiTouchDisabled;
    /**
     * Shots taken in the current match, raised by one per accepted fling. It is used for freestyle
     * scoring and for the target-mode limit.
     */
    private int shotsCount;
    
    // Target Level Data //
    private int currentTargetLevel;
    
    // Constants //
    private static final int PREV = -1;
    /**
     * Step values that scrollPressed adds to currentTargetLevel.
     */
    private static final int NEXT = 1;


    ////////// LIFECYCLE METHODS' OVERRIDES ////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Builds the screen in a fixed order: window flags and content view, fonts and layout
        // references, the inflated score board and end panel, the slider, the Board (reset at
        // once), the gesture detector, the level selector and the banner ad, and last the layout
        // listener that starts play.
        super.onCreate(savedInstanceState);

        // Hides the status bar for this activity's window.
        getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game);
                   
        // initialize boolean variables //
        isBackupTaken = true;
        isLayoutDone = false;
        isStrikerPlacementOn = false;
        isMultiTouchDisabled = false;
        isPostingEvent = false;
        shotsCount = 0;
        currentTargetLevel = 1;
        // Both static flags are forced back to true here, because a previous instance may have
        // left them false; the game stays closed until beginGame opens it.
        isGameOver = true;
        isPaused = true;
            
        // register onClick Listeners //
        findViewById(R.id.game_back_button).setOnClickListener(this);
        findViewById(R.id.audio_button).setOnClickListener(this);
        findViewById(R.id.restart_button).setOnClickListener(this);

        // get a reference to the Fonts //
        Typeface faceOffTf = Typeface.createFromAsset(getAssets(), "fonts/Face Off M54.ttf");
        Typeface arialTf = Typeface.createFromAsset(getAssets(), "fonts/Arial Bold.ttf");
               
        // The Arial typeface styles the title, the commentary and the end result; the Face Off one
        // styles the score board text, the end title and the end buttons.
        titleLabel = (TextView)this.findViewById(R.id.title_label);
        titleLabel.setTypeface(arialTf);
        
        commentaryLabel = (TextView)this.findViewById(R.id.commentary_label);
        commentaryLabel.setTypeface(arialTf);
        
        beginButton = (Button)this.findViewById(R.id.game_begin_button);
        beginButton.setOnClickListener(this);
        beginButton.setVisibility(View.INVISIBLE);
        
        // get a reference to different layout managers //
        gameLayout = (RelativeLayout)this.findViewById(R.id.game_layout);
        boardContainer = (RelativeLayout)this.findViewById(R.id.board_container);
        debugPanel = (RelativeLayout)this.findViewById(R.id.debug_layout);
        debugPanel.setVisibility(View.INVISIBLE);
    
        Button nextScrollButton = (Button)this.findViewById(R.id.next_scroll_button);
        Button prevScrollButton = (Button)this.findViewById(R.id.prev_scroll_button);
        
        nextScrollButton.setOnClickListener(this);
        prevScrollButton.setOnClickListener(this);
        
        levelLabel = (TextView)this.findViewById(R.id.level_number_label);
        
        /* 
         * Programmatically add the Score_Board layout into GameLayout
         */
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against gameLayout without attaching it. The explicit size and rules set next
        // replace its layout params, and the view is added to gameLayout further down.
        RelativeLayout scoreBoard = (RelativeLayout)inflater.inflate(
                                                                     R.layout.score_board_layout,
                                                                     gameLayout,
                                                                     false);
        
        int score_width = getResources().getDimensionPixelSize(R.dimen.score_board_width);
        int score_height = getResources().getDimensionPixelSize(R.dimen.score_board_height);
        int top_margin = getResources().getDimensionPixelSize(R.dimen.button_offset_from_edge);
        
        RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams(score_width,
                                                                                   score_height);
        // Centres the score board horizontally just below the back button, pushed down by the edge
        // offset.
        scoreParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scoreParams.addRule(RelativeLayout.BELOW, R.id.game_back_button);
        scoreParams.setMargins(0, top_margin, 0, 0);
        
        scoreBoard.setLayoutParams(scoreParams);

        // Applies the Face Off typeface to each direct child that is a TextView, Buttons included
        // since Button extends TextView. Nested children are not visited.
        int childCount = scoreBoard.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            
            View v = scoreBoard.getChildAt(i);
            
            if (v instanceof TextView) {
            
                ((TextView)v).setTypeface(faceOffTf);
            }
        }
        
        /*
         Add the "End" Dialog Layout programmatically to the gameLayout
         */
        int end_width = getResources().getDimensionPixelSize(R.dimen.end_screen_width);
        int end_height = getResources().getDimensionPixelSize(R.dimen.end_screen_height);
        
        // The end panel is inflated the same way, sized from dimensions and centred, and starts
        // invisible.
        endLayout = (RelativeLayout)inflater.inflate(
                                                      R.layout.end_layout,
                                                      gameLayout,
                                                      false);
        endLayout.setVisibility(View.INVISIBLE);
        
        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(end_width,
                                                                                 end_height);
        
        endParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        endLayout.setLayoutParams(endParams);
        
        // initialize the striker-SeekBar //
        strikerSlider = (SeekBar)this.findViewById(R.id.game_seek_bar);
        strikerSlider.setOnSeekBarChangeListener(this);
        strikerSlider.setVisibility(View.INVISIBLE);

        // create an instance of the board view //
        boardView = new Board(this, this);
        int board_width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int board_height = RelativeLayout.LayoutParams.MATCH_PARENT;

        RelativeLayout.LayoutParams boardParams = new RelativeLayout.LayoutParams(board_width,
                                                                                   board_height);
        boardView.setLayoutParams(boardParams);
        boardContainer.addView(boardView);
        boardView.resetBoard();

        // Syncs the audio button image with AudioManager.isAudio.
        updateAudio();
                
        // initialize the gesture detector //
        flingScanner = new GestureDetector(this, new FlingDetector());
                
        // initialize the GameBackup //
        this.gameBackup = new GameBackup();
        
        // create a new instance of the level-view //
        levelView = new LevelSelector(this, this);
        
        /*
         Add the levelSelector view programmatically to the gameLayout
         */
        int view_width = this.getResources().getDimensionPixelSize(R.dimen.level_selector_width);
        int view_height = this.getResources().getDimensionPixelSize(R.dimen.level_selector_height);
        
        RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams(view_width,
                                                                                   view_height);
        levelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        levelView.setLayoutParams(levelParams);
        levelView.setVisibility(View.INVISIBLE);
        
        // add the layouts to the game-layout
        gameLayout.addView(scoreBoard);
        // Added after the score board, so the end panel and then the level selector draw above it;
        // the banner added later is also raised by bringToFront in loadAdMob.
        gameLayout.addView(endLayout);
        gameLayout.addView(levelView);
                
        //AdMob code for the bottom banner
         bannerAdView = new AdView(this);
	     // Smart-banner ad anchored to the bottom centre of gameLayout.
	     bannerAdView.setAdUnitId(admob_banner_id);
	     bannerAdView.setAdSize(AdSize.SMART_BANNER);
		
	     RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	                                                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
         adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	     adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
	     bannerAdView.setLayoutParams(adParams);        
         gameLayout.addView(bannerAdView);
	    
	     loadAdMob();

        
        // register the OnGlobalLayout listener with gameLayout to setup UI once, after initial layout is done //
        ViewTreeObserver vto = gameLayout.getViewTreeObserver();
        // The listener stays registered, and isLayoutDone turns every later call into a no-op.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


			@Override
            public void onGlobalLayout() {
            
                if (!isLayoutDone) {
                
                    // Labels from the inflated layouts are fetched by id through the activity.
                    p1CountLabel = (TextView)GameActivity.this.findViewById(R.id.p1_value_label);

                    p2CountLabel = (TextView)GameActivity.this.findViewById(R.id.p2_value_label);

                    p1CaptionLabel = (TextView)GameActivity.this.findViewById(R.id.p1_caption_label);

                    p2CaptionLabel = (TextView)GameActivity.this.findViewById(R.id.p2_caption_label);

                    shotsLabel = (TextView)GameActivity.this.findViewById(R.id.shots_value_label);


                    targetCaptionLabel = (TextView)GameActivity.this.findViewById(R.id.target_caption_label);

                    targetShotsLabel = (TextView)GameActivity.this.findViewById(R.id.target_value_label);


                    endTitleLabel = (TextView)GameActivity.this.findViewById(R.id.end_title_label);

                    endResultLabel = (TextView)GameActivity.this.findViewById(R.id.end_result_label);
                    endResultLabel.setTypeface(arialTf);
                    
                    endTitleLabel.setTypeface(faceOffTf);
                    
                    replayButton = (Button)GameActivity.this.findViewById(R.id.replay_button);
                    replayButton.setOnClickListener(GameActivity.this);
                    replayButton.setTypeface(faceOffTf);
                    
                    nextLevelButton = (Button)GameActivity.this.findViewById(R.id.next_level_button);
                    nextLevelButton.setOnClickListener(GameActivity.this);
                    nextLevelButton.setTypeface(faceOffTf);
                    
                    // Set before setupForCurrentMode and updateLevelButtons, which write into the
                    // labels just fetched.
                    isLayoutDone = true;
                                    
                    setupForCurrentMode();
                    levelView.updateLevelButtons();
                    
                    // start the game-timer //
                    if (gameTimer == null) {
                        
                        gameTimer = new Timer();
                    }
                    
                    // An existing Timer is reused if present. The task runs on the Timer's own
                    // thread with no initial delay and a period of Board.framerate ms, so it only
                    // posts gameLoop to the UI thread, where the Board is touched.
                    gameTimer.schedule(new TimerTask() {
                    
                        @Override
                        public void run() {
                        
                            // Checked on the timer thread to skip posting while no game runs.
                            // gameLoop checks again on the UI thread, because the flags can change
                            // between the post and its run.
                            if (!isGameOver) {
                            
                                runOnUiThread(gameLoop);
                            }
                        }
                    }, 0, Board.framerate);                                       
                    
                    // continue or create new game, as per game-state //
                    
                    if (GAME_STATE != Constants.GS_NEW_MATCH) {
                        
                        // Any state other than GS_NEW_MATCH means an earlier activity ended with a
                        // match underway and backed it up in onDestroy, so the user chooses
                        // whether to load it or start over.
                        AlertDialog.Builder loadAlert = new AlertDialog.Builder(GameActivity.this);
                       
                        loadAlert.setTitle(R.string.load_alert_title);
                                       
                        loadAlert.setPositiveButton(R.string.load_button_label,
                                                    new DialogInterface.OnClickListener() {
                                                    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // After restoring the saved data, loadGame resumes play itself
                                // through beginGame(false, true).
                                loadGame();
                            }
                        });
                        
                        loadAlert.setNegativeButton(R.string.new_button_label,
                                                    new DialogInterface.OnClickListener() {
                                                    
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            
                                // target mode //
                                if (Board.GAME_MODE == Constants.MODE_TARGET) {
                                    
                                    // In target mode, starting over means picking a level, so the
                                    // selector is shown and no game begins until beginTargetLevel.
                                    // Other modes start at once.
                                    titleLabel.setText(R.string.title_target_mode);
                                    beginButton.setVisibility(View.INVISIBLE);
                                             
                                    levelView.setVisibility(View.VISIBLE);
                                    
                                } else {
                                    AudioManager.playAudio(AudioManager.SOUND_BEGIN);
                                    beginGame(false, false);
                                }
                            }
                        });
                        
                        AlertDialog alert = loadAlert.create();
                        alert.show();

                    } else {
                    
                        // target mode //
                        if (Board.GAME_MODE == Constants.MODE_TARGET) {
                            
                            // The same choice as the dialog's new-game branch, taken directly when
                            // no match was left unfinished.
                            titleLabel.setText(R.string.title_target_mode);
                            beginButton.setVisibility(View.INVISIBLE);
                            
                            levelView.setVisibility(View.VISIBLE);
                            
                        } else {
                            AudioManager.playAudio(AudioManager.SOUND_BEGIN);
                            beginGame(false, false);
                        }
                    }
                }
            }
        });
	}
    
    
    @Override
    protected void onStart() {
        
        super.onStart();
    }




    private void loadAdMob(){
         // Raises the banner above the views added before it, then requests an ad with the
         // emulator registered as a test device.
         bannerAdView.bringToFront();
		// Initiate a generic request to load it with an ad
		AdRequest.Builder request = new AdRequest.Builder();
		
		
         request.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		
		bannerAdView.loadAd(request.build());
		bannerAdView.setVisibility(RelativeLayout.VISIBLE);
	}
    
    
    ////////////////// MEMBER-FUNCTION OVERRIDES FROM LEVEL_VIEW_LISTENER /////////////////////////
    
    @Override
    public void beginTargetLevel(int level) {
    
        // beginGame(true, …) adds one to the level, so storing level - 1 here makes the chosen
        // level the one played: choosing 3 stores 2, and beginGame raises it back to 3.
        currentTargetLevel = level - 1;
        
        AudioManager.playAudio(AudioManager.SOUND_BEGIN);
        
        beginGame(true, false);
    }
    

    ////////////////// MEMBER-FUNCTIONS //////////////////////////

    /**
     * backupGame()
     * 
     * Functionality : This helper function saves the current-state of this game to a local den. It requires "CarromGame.ser" 
     * file to be accessible within the app's internal file-directory.
     * 
     * Input Params :
     * 1] void               2] No return value                3] Void
     * 
     * Return Value : void
     */    
    
    protected void backupGame() {
        
        // Runs only for an unfinished match that has not been written since beginGame.
        // isBackupTaken is set afterwards whether or not the write succeeded, so a failed write is
        // not retried.
        if (GAME_STATE != Constants.GS_NEW_MATCH && !isBackupTaken) {
            
            gameBackup.bkGameMode = Board.GAME_MODE;
            gameBackup.bkAILevel = Board.AI_LEVEL;
            gameBackup.bkCurrentTurn = boardView.currentTurn;
            gameBackup.bkCurrentTargetLevel = currentTargetLevel;
            gameBackup.bkShotsTaken = shotsCount;
            
            gameBackup.bkTargetShots = boardView.getTargetShots();
            
            gameBackup.bkIsQueenLocked = boardView.isQueenLocked;
            gameBackup.bkIsQueenCaptured = boardView.isQueenCaptured;
            
            // Copies the first NON_STRIKER_COUNTERS entries field by field (active flag, x, y)
            // into the backup's own entries, so the backup array must already hold at least that
            // many objects.
            CounterBackup []counterData = boardView.getCurrentCounterData();
            
            for (int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {
                
                gameBackup.bkCounterData[i].isActive = counterData[i].isActive;
                gameBackup.bkCounterData[i].x = counterData[i].x;
                gameBackup.bkCounterData[i].y = counterData[i].y;
            }
            
            try {
        
                // MODE_PRIVATE replaces any earlier backup file. The whole GameBackup object graph
                // is written with Java serialization, so it and its counter entries must be
                // Serializable.
                FileOutputStream fos = this.openFileOutput(GameBackup.backupFileName, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(gameBackup);
                oos.close();
                
            } catch (Exception e) {
            
                // error-message //
            }
        
            isBackupTaken = true;
        }
    }


    /**
     * loadGame()
     * 
     * Functionality : This helper function loads the game-data saved previously on the disk. It requires "CarromGame.ser" 
     * file to be accessible within the app's internal file-directory.
     *
     * Input Params :
     * 1] Void               2] No return value                3] Void
     *
     * Return Value : void
     */        

    protected void loadGame() {
        
        try {
        
            // The backup is read back as one serialized object and cast to GameBackup.
            FileInputStream fis = this.openFileInput(GameBackup.backupFileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // If opening or reading fails, a new game begins instead (see the catch below).
            this.gameBackup = (GameBackup) ois.readObject();
            ois.close();
            
        } catch (Exception e) {
        
            // error message //
            // Nothing usable was read, so a new game begins in the chosen mode.
            beginGame(false, false);
            return;
        }
        
        // The static mode and AI level are restored before beginGame, because beginGame and
        // setupForCurrentMode branch on them.
        Board.GAME_MODE = gameBackup.bkGameMode;
        Board.AI_LEVEL = gameBackup.bkAILevel;
        boardView.currentTurn = gameBackup.bkCurrentTurn;
        currentTargetLevel = gameBackup.bkCurrentTargetLevel;
        shotsCount = gameBackup.bkShotsTaken;

        boardView.setTargetShots(gameBackup.bkTargetShots);
        
        boardView.isQueenLocked = gameBackup.bkIsQueenLocked;
        boardView.isQueenCaptured = gameBackup.bkIsQueenCaptured;
        
        // Counter positions are applied to the board before beginGame(false, true). Its
        // withLoading flag makes the board continue from them and keeps the restored shotsCount
        // and currentTargetLevel.
        boardView.setCounterDataTo(gameBackup.bkCounterData);
        
        // Cleared so the reloaded match can be backed up again when the activity is destroyed.
        isBackupTaken = false;
        beginGame(false, true);
    }
    
    
    /**
     * setupForCurrentMode()
     *
     * Functionality : Based on the current active game's mode, this function sets up the title and the caption labels.
     *
     * Input Params :
     * 1] Void               2] No return value                3] Void
     *
     * Return Value : void
     */       

    private void setupForCurrentMode() {
             
        // Reads the static Board mode and AI level. It is called after the first layout pass and
        // from beginGame, so the label fields are already set.
        switch (Board.GAME_MODE) {
        
            case Constants.MODE_AI:
                {
                    String ai_title = this.getResources().getString(R.string.title_ai_mode);
                    
                    String ai_type = null;
                    
                    // The AI label comes from the string for the matching level and is shown in
                    // brackets after the mode title.
                    switch (Board.AI_LEVEL) {
                        
                        case Constants.AI_NOVICE:
                            ai_type = this.getResources().getString(R.string.ai_level_1_title);
                            break;
                        
                        case Constants.AI_MEDIUM:
                            ai_type = this.getResources().getString(R.string.ai_level_2_title);
                            break;
                            
                        case Constants.AI_EXPERT:
                            ai_type = this.getResources().getString(R.string.ai_level_3_title);
                            break;
                    }
                    
                    titleLabel.setText(ai_title + " (" + ai_type + ")");
    
                    // Only target mode shows the target-shot count, and only AI mode shows the
                    // commentary line.
                    targetShotsLabel.setVisibility(View.INVISIBLE);
                    targetCaptionLabel.setVisibility(View.INVISIBLE);
                    
                    commentaryLabel.setVisibility(View.VISIBLE);
    
                    // playerOne is humanPlayer //
                    p1CaptionLabel.setText(R.string.human_caption);
                    p2CaptionLabel.setText(R.string.device_caption);
                    
                }
                break;
                 
            case Constants.MODE_TARGET:
                {
                    String title = this.getResources().getString(R.string.title_target_mode);
                    titleLabel.setText(title);
                    
                    targetShotsLabel.setVisibility(View.VISIBLE);
                    targetCaptionLabel.setVisibility(View.VISIBLE);
                    targetShotsLabel.setText(String.valueOf(boardView.getTargetShots()));

                    commentaryLabel.setVisibility(View.INVISIBLE);

                    p1CaptionLabel.setText(R.string.player_one_caption);
                    p2CaptionLabel.setText(R.string.player_two_caption);
                }
                break;
                
            case Constants.MODE_FREESTYLE:
                {
                    titleLabel.setText(R.string.title_freestyle);
    
                    targetShotsLabel.setVisibility(View.INVISIBLE);
                    targetCaptionLabel.setVisibility(View.INVISIBLE);
                    commentaryLabel.setVisibility(View.INVISIBLE);
    
                    p1CaptionLabel.setText(R.string.player_one_caption);
                    p2CaptionLabel.setText(R.string.player_two_caption);
                }
                break;
                
            default: ;
        }
        
        // Queen icons are hidden on every setup; allotQueenToPlayer shows one again when the board
        // awards the queen.
        this.findViewById(R.id.p1_queen_icon).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.p2_queen_icon).setVisibility(View.INVISIBLE);
        this.refreshCounterCount();
        
    }


    /**
     * refreshCounterCount()
     *
     * Functionality : This function refreshes the player counter's count on the screen.
     *
     * Input Params :
     * 1] Void               2] No return value                3] Void
     *
     * Return Value : void
     */           
    
    private void refreshCounterCount() {
    
        // Counts come from the board for each player colour and are written as plain numbers.
        int p1 = boardView.getCounterCountForColor(Board.PLAYER_1);
        int p2 = boardView.getCounterCountForColor(Board.PLAYER_2);
        
        p1CountLabel.setText(String.valueOf(p1));
        p2CountLabel.setText(String.valueOf(p2));
    }


    /**
     * refreshShotCount()
     *
     * Functionality : This function refreshes the shots' count on the screen.
     *
     * Input Params :
     * 1] Void               2] No return value                3] Void
     *
     * Return Value : void
     */           
    
    private void refreshShotCount() {
    
        shotsLabel.setText(String.valueOf(shotsCount));
    }


    /**
     * beginGame()
     *
     * Functionality : As per the currently selected game-mode, this function initializes the 
     * boardView to start a new game or to continue a loaded one.
     *
     * Input Params :
     * 1] isNextLevel        2] withLoading
     *
     * Return Value : void
     */           

    private void beginGame(boolean isNextLevel, boolean withLoading) {
        
        // Clears every overlay first (begin button, level selector, end panel and its animation,
        // queen icons), so the new game starts on a bare board.
        beginButton.setVisibility(View.INVISIBLE);
        levelView.setVisibility(View.INVISIBLE);
        
        endLayout.clearAnimation();
        endLayout.setVisibility(View.INVISIBLE);
        this.findViewById(R.id.p1_queen_icon).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.p2_queen_icon).setVisibility(View.INVISIBLE);
        
        // Outside a reload, target mode moves up from the current level when isNextLevel is true
        // and otherwise restarts at level 1. With currentTargetLevel 2, a next-level start gives 3
        // and any other start gives 1. A reload keeps the restored level.
        if (Board.GAME_MODE == Constants.MODE_TARGET && !withLoading) {
            currentTargetLevel = isNextLevel ? currentTargetLevel + 1 : 1;
        }
            
        // The board is rebuilt before the level and target labels are written, so getTargetShots
        // already reports the value for this level.
        boardView.beginNewGame(currentTargetLevel, withLoading);
        levelLabel.setText(String.valueOf(currentTargetLevel));
        targetShotsLabel.setText(String.valueOf(boardView.getTargetShots()));
        setupForCurrentMode();
        
        // A reload keeps the restored shot count; every other start resets it to zero.
        if (!withLoading) {
            shotsCount = 0;
        }
        
        // Clears the placement and commentary state left from the previous game. A reset posted by
        // an earlier postEvent may still fire later and rewrite the commentary.
        isStrikerPlacementOn = false;
        isPostingEvent = false;
        this.refreshCounterCount();
        this.refreshShotCount();
        // Lets onDestroy back up this game. GS_MATCH_UNDERWAY marks it unfinished for the next
        // onCreate.
        isBackupTaken = false;
        GAME_STATE = Constants.GS_MATCH_UNDERWAY;
        
        // display relevant message //
        if (!withLoading) {
                        
            // The hint toast is centred and shifted down by 40% of WorldControl.BOARD_SIZE; a size
            // of 500 gives an offset of 200.
            int y_offset = (int)(WorldControl.BOARD_SIZE * 0.4);
            Toast toast;
            
            // The freestyle hint shows only while Constants.PLAY_COUNT is below 2. The target-mode
            // hint, which states the shot limit, shows on every fresh start.
            if (Board.GAME_MODE == Constants.MODE_FREESTYLE && Constants.PLAY_COUNT < 2) {
               
                String text = "Pocket all the counters in the least number of shots";
                toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, y_offset);
                toast.show();
            }
        
            if (Board.GAME_MODE == Constants.MODE_TARGET) {
            
                String text = "Pocket all the counters in " + boardView.getTargetShots() + " shots";
                toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, y_offset);
                toast.show();
            }
        }

        // These flags are cleared last, so the timer's gameLoop and onTouchEvent act only once the
        // board and labels are set up.
        isPaused = false;
        isGameOver = false;
        
        // in AI mode, let the device move if it was its turn when the game was saved //
        if (withLoading && Board.GAME_MODE == Constants.MODE_AI && boardView.currentTurn == Constants.PLAY_AI) {
        
            // A restored match in which the device was to move starts the device's move at once.
            boardView.beginAIMove();
        }
    }




    /**
     * endGameWithStatus()
     * 
     * Functionality : This function is called after a game has ended and is used to setup the end-screen using
     * the relevant message / title-labels and button-actions.
     * 
     * Input Params : 
     * int status
     * 
     * Return Value : void
     */            
    
    @Override
    public void endGameWithStatus(int status) {
        
        // Stops the game loop and marks the match finished first, so onDestroy does not back up a
        // completed match. The final counts are shown before the end panel appears.
        isGameOver = true;
        GAME_STATE = Constants.GS_NEW_MATCH;
        this.refreshCounterCount();
        this.refreshShotCount();
        
        AudioManager.playAudio(AudioManager.SOUND_GAMEOVER);
        
        switch (Board.GAME_MODE) {
            
            // Freestyle shows the shot total, offers only replay and submits the score.
            case Constants.MODE_FREESTYLE:
                {
                    endTitleLabel.setText(this.getResources().getText(R.string.end_screen_title));
                    
                    String shotsCaption = this.getResources().getString(R.string.shots_caption);
                    String result = shotsCaption + ": " + String.valueOf(shotsCount);
                    endResultLabel.setText(result);
                    
                    replayButton.setVisibility(View.VISIBLE);
                    nextLevelButton.setVisibility(View.INVISIBLE);
                                        
                    // show animated-view //
                               
                    Animation endAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomanim);
                    endLayout.setVisibility(View.VISIBLE);

                    endLayout.setAnimation(endAnimation);
                    
                    // submit scores to GPS_leaderboards //
                    this.submitScores();
                }
                break;
                
            case Constants.MODE_AI:
                {      
                    // Any status other than these two leaves the previous end-panel texts in
                    // place.
                    switch (status) {
                        
                        case Constants.END_STATUS_HUMAN_WINS:
                            endTitleLabel.setText(R.string.congrats_title);
                            endResultLabel.setText(R.string.result_human_wins);
                            break;
                            
                        case Constants.END_STATUS_DEVICE_WINS:
                            endTitleLabel.setText(this.getResources().getText(R.string.end_screen_title));
                            endResultLabel.setText(R.string.result_device_wins);
                            break;
                            
                        default:;
                    }
                                        
                    replayButton.setVisibility(View.VISIBLE);
                    nextLevelButton.setVisibility(View.INVISIBLE);
                
                    // show animated-view //
                
                    Animation endAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomanim);
                    endLayout.setVisibility(View.VISIBLE);
    
                    endLayout.setAnimation(endAnimation);
                }
                break;
                
                                
            case Constants.MODE_TARGET:
                {
                    // target shots exceeded //
                    if (status == Constants.END_STATUS_FAILURE) {
                        
                        // Failure (shot limit reached) offers replay only and unlocks nothing.
                        endTitleLabel.setText(this.getResources().getText(R.string.round_failure_title));
                        
                        endResultLabel.setText(" ");
                        
                        replayButton.setVisibility(View.VISIBLE);
                        nextLevelButton.setVisibility(View.INVISIBLE);
                    
                    } else {
                        
                        // Clearing the last level offers replay only. Any other cleared level
                        // offers the next level and shows the level number and the shots used.
                        if (currentTargetLevel == LevelSelector.MAX_LEVELS) {
                            
                            // last clear state //
                            
                            endTitleLabel.setText(R.string.congrats_title);
                            
                            endResultLabel.setText(R.string.round_all_cleared);
                            
                            replayButton.setVisibility(View.VISIBLE);
                            nextLevelButton.setVisibility(View.INVISIBLE);                            
                            
                        } else {
                            
                            String clearedTitle = "LEVEL " + currentTargetLevel + " CLEARED";
                            
                            endTitleLabel.setText(clearedTitle);
                            
                            String shotsCaption = this.getResources().getString(R.string.shots_caption);
                            String result = shotsCaption + ": " + String.valueOf(shotsCount);
                            endResultLabel.setText(result);
                            
                            replayButton.setVisibility(View.INVISIBLE);
                            nextLevelButton.setVisibility(View.VISIBLE);                            
                            
                        }
                        
                        // unlock next level //
                        int newLevel = currentTargetLevel + 1;
                        // The unlock only ever raises LEVELS_CLEARED. Clearing level 4 with
                        // MAX_LEVELS above 4 gives newLevel 5, and LEVELS_CLEARED becomes 5 unless
                        // it was already higher. At the last level, newLevel stays at MAX_LEVELS.
                        newLevel = Math.min(newLevel, LevelSelector.MAX_LEVELS);
                        
                        LevelSelector.LEVELS_CLEARED = Math.max(LevelSelector.LEVELS_CLEARED, newLevel);
                    }

                    // show animated-view //
                    
                    Animation endAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomanim);
                    // Each branch makes the panel visible and then attaches the zoom animation;
                    // beginGame clears the animation again.
                    endLayout.setVisibility(View.VISIBLE);
    
                    endLayout.setAnimation(endAnimation);
                }
                break;
                
            default: ;
        }
    }
    
    
    /**
     * submitScores()
     *
     * Functionality : This method submits scores to the leaderboard on mode completion, or keeps
     * the best score locally when not signed in.
     *
     * Input Params : 
     * 1] Void               2] No return value                3] Void
     *
     * Return Value : void
     */    
    
    private void submitScores() {
        
        // A zero shot count submits nothing. When the Google API client from MainMenu is
        // connected, the count goes to the freestyle leaderboard. Otherwise the lowest count is
        // kept in Constants.BK_FREESTYLE_SHOTS, where 0 means no score yet: a stored 12 and 9
        // shots gives 9, and a stored 0 and 9 shots also gives 9.
        if (shotsCount > 0) {
            if (MainMenu.mGoogleApiClient != null && MainMenu.mGoogleApiClient.isConnected()) {
                
                Games.Leaderboards.submitScore(MainMenu.mGoogleApiClient,
                                               GameActivity.this.getResources().getString(R.string.lb_freestyle),
                                               shotsCount);
                
            } else {
                
                // keep the best (lowest) score locally //
                if (Constants.BK_FREESTYLE_SHOTS > 0) {
                    
                    Constants.BK_FREESTYLE_SHOTS = Math.min(Constants.BK_FREESTYLE_SHOTS, shotsCount);
                    
                } else {
                    
                    Constants.BK_FREESTYLE_SHOTS = shotsCount;
                }
            }
        }
    }
    

    /**
     * scrollPressed()
     *
     * Functionality : This method moves to the next/previous target level and sets up the board for it.
     *
     * Input Params : 
     * 1] which : one of +PREV, +NEXT    2] No return value                3] Void
     *
     * Return Value : void
     */    
    
    private void scrollPressed(int which) {
        
        // calling this method only meaningful for TARGET_MODE //
        
        if (Board.GAME_MODE == Constants.MODE_TARGET) {
            
            // Only a lower bound of 1 is applied here: at level 1, PREV gives 0, which becomes 1.
            // The board is rebuilt for the new level at once, without touching shotsCount or the
            // game flags.
            currentTargetLevel += which;
            currentTargetLevel = Math.max(currentTargetLevel, 1);
            
            boardView.beginNewGame(currentTargetLevel, false);
            
            levelLabel.setText(String.valueOf(currentTargetLevel));
            targetShotsLabel.setText(String.valueOf(boardView.getTargetShots()));
            this.refreshCounterCount();
        }
    }


    /**
     * postEvent()
     *
     * Functionality : This method posts the required MSG using commentaryLabel.
     *
     * Input Params : 
     * 1] eventID            2] No return value                3] Void
     *
     * Return Value : void
     */    
 
    @Override
    public void postEvent(int eventID) {
        
        // One message at a time: while isPostingEvent is true, further events are dropped, not
        // queued. An unknown ID leaves the label text unchanged but still schedules the reset.
        if (!isPostingEvent) {
            
            isPostingEvent = true;
            
            switch (eventID) {
                
                case Constants.EVENT_HUMAN_TURN:
                    commentaryLabel.setText(R.string.com_human_turn);
                    break;
                    
                case Constants.EVENT_DEVICE_TURN:
                    commentaryLabel.setText(R.string.com_device_turn);
                    break;
                    
                case Constants.EVENT_DEVICE_SCORES:
                    commentaryLabel.setText(R.string.com_device_scores);
                    break;
                    
                case Constants.EVENT_DEVICE_QUEEN_CAPTURE:
                    commentaryLabel.setText(R.string.com_device_queen_capture);
                    break;
                    
                case Constants.EVENT_HUMAN_QUEEN_CAPTURE:
                    commentaryLabel.setText(R.string.com_human_queen_capture);
                    break;
                    
                default:;
            }
        
            // The Handler binds to the calling thread's looper, and resetCommentaryLabel runs
            // there after commentDisplayTime to clear the flag.
            Handler commentaryHandler = new Handler();
        
            commentaryHandler.postDelayed(new Runnable() {
            
                @Override
                public void run() {   
                
                    resetCommentaryLabel();                
                }
            
            }, commentDisplayTime);
        }
    }
    

    /**
     * resetCommentaryLabel()
     *
     * Functionality : This message resets commentaryLabel after a predefined interval of time.
     *
     * Input Params : 
     * 1] Void               2] No return value                3] Void
     *
     * Return Value : void
     */    
 
    private void resetCommentaryLabel() {
        
        // Restores the line for whoever is to move, then reopens postEvent. A turn value other
        // than human or AI leaves the current text.
        switch (boardView.currentTurn) {
        
            case Constants.PLAY_HUMAN:
                commentaryLabel.setText(R.string.com_human_turn);
                break;
                
            case Constants.PLAY_AI:
                commentaryLabel.setText(R.string.com_device_turn);
                break;
                
            default:;
        }
                
        isPostingEvent = false;
    }
    

    /**
     * allotQueenToPlayer()
     *
     * Functionality : This message displays queenIcon to user #color.
     *
     * Input Params : 
     * 1] Color               2] No return value                3] Void
     *
     * Return Value : void
     */    

    @Override
    public void allotQueenToPlayer(int color) {
        
        // The board colour constant selects which player's queen icon appears; any other value
        // does nothing.
        switch (color) {
        
            case Board.PLAYER_1:
                this.findViewById(R.id.p1_queen_icon).setVisibility(View.VISIBLE);
                break;
                
            case Board.PLAYER_2:
                this.findViewById(R.id.p2_queen_icon).setVisibility(View.VISIBLE);
                break;
                
            default:;
        }
    }
    

    /**
     * clearCommentLabel()
     *
     * Functionality : This helper function clears the commentLabel.
     *
     * Input Params : 
     * 1] Void               2] No return value                3] Void
     *
     * Return Value : void
     */    

    private void clearCommentLabel() {
    
        commentaryLabel.setText(" ");
    }
    

    
    ////////////////// MEMBER-FUNCTIONS FROM BOARD-LISTENER /////////////////////////

    @Override
    public void testEndInTargetMode() {
    
        // The board calls this to check the shot limit. With a target of 5, the fifth shot counted
        // by onFling makes shotsCount 5 and ends the level as a failure.
        if (shotsCount >= boardView.getTargetShots()) {
        
            endGameWithStatus(Constants.END_STATUS_FAILURE);
        }
    }

    
    @Override
    public void counterPocketed(int counterIndex, int center_x, int center_y) {
        
        // Centres a popup of popup_label_size on the pocket point and shifts it by the container's
        // offset, because the board reports coordinates inside boardContainer. A centre of 300,200
        // with size 60 and the container at 20,100 gives margins of 290,270.
        int popup_size = getResources().getDimensionPixelSize(R.dimen.popup_label_size);
        
        int left_margin = center_x - popup_size / 2;
        int top_margin =  center_y - popup_size / 2;
        
        left_margin += boardContainer.getLeft();
        top_margin += boardContainer.getTop();
        
        PopupView popupView = new PopupView(this, left_margin, top_margin);
        
        // A pocketed striker shows a red light and the queen a green one. In AI mode, other
        // counters are marked by whether they belong to the player whose turn it is, using the
        // board's index ranges (P1 for the human, P2 for the device). Other modes show a green
        // light.
        if (counterIndex == Board.INDEX_STRIKER) {
        
            popupView.setupForLightType(PopupView.RED_LIGHT);
        
        } else if (counterIndex == Board.INDEX_QUEEN) {
        
            popupView.setupForLightType(PopupView.GREEN_LIGHT);
        
        } else {
            
            if (Board.GAME_MODE == Constants.MODE_AI) {
                
                switch (boardView.currentTurn) {
                
                    case Constants.PLAY_HUMAN:
                        
                        if (counterIndex >= Board.INDEX_P1_START && counterIndex <= Board.INDEX_P1_END) {
                        
                            popupView.setupForCounterType(PopupView.SELF_COUNTER);
                        
                        } else {
                        
                            popupView.setupForCounterType(PopupView.OPP_COUNTER);
                        }
                        
                        break;
                        
                    case Constants.PLAY_AI:
                        
                        if (counterIndex >= Board.INDEX_P2_START && counterIndex <= Board.INDEX_P2_END) {
                        
                            popupView.setupForCounterType(PopupView.SELF_COUNTER);
                        
                        } else {
                        
                            popupView.setupForCounterType(PopupView.OPP_COUNTER);
                        }
                        
                        break;
                        
                    default: ;
                }
            
            } else {
            
                popupView.setupForLightType(PopupView.GREEN_LIGHT);
            }
        }
        
        // The popup is added on top of gameLayout and animated at once.
        gameLayout.addView(popupView);
        popupView.animatePopupView();
    }


    @Override
    public void resetStriker(int progresslevel) {
    
        // Moving the slider back can itself call onProgressChanged with fromUser false, which
        // places the striker during the human's turn. Counts are then refreshed and any two-finger
        // placement ends.
        strikerSlider.setProgress(progresslevel);
        this.refreshCounterCount();
        this.refreshShotCount();
        isStrikerPlacementOn = false;
    }
    
    
    @Override
    public void resetAIStriker() {

        // After the device's shot, only the counts are refreshed; the slider is left alone.
        this.refreshCounterCount();
        this.refreshShotCount();
    }


    ////////////////// MEMBER-FUNCTIONS OF ONCLICK_LISTENER /////////////////////////
    
    private void backPressed() {
    
        // isGameOver is set first, so the timer stops posting frames before the activity finishes.
        isGameOver = true;
        this.finish();
    }
    
    private void audioPressed() {
    
        // AudioManager's state is updated, the click sound is played, and the button image is
        // redrawn from AudioManager.isAudio.
        AudioManager.updateAudio();
        AudioManager.playAudio(AudioManager.SOUND_BUTTON);
        this.updateAudio();
    }
    
    /**
     * Sets the audio button background to the on or off drawable according to
     * AudioManager.isAudio; onCreate and audioPressed call it.
     */
    private void updateAudio() {
        
        Button audioButton = (Button)this.findViewById(R.id.audio_button);
        
        if (AudioManager.isAudio) {
            
            audioButton.setBackgroundResource(R.drawable.audio_button_on);
            
        } else {
            
            audioButton.setBackgroundResource(R.drawable.audio_button_off);
        }
    }


    @Override
    protected void onPause() {
    
        super.onPause();
        // The static pause flag is read by gameLoop, onTouchEvent and onProgressChanged. The timer
        // keeps running, but the board is not updated while paused.
        isPaused = true;
    }


    /**
     * Clearing the pause flag also re-enables touch and slider input; isGameOver is left as it is.
     */
    @Override
    protected void onResume() {
    
        super.onResume();
        isPaused = false;
    }


    @Override
    protected void onDestroy() {
    
        // Stops the loop, sets the board's shouldCancelTask flag and backs up only a match still
        // underway, then stops the timer: cancel ends its tasks and purge drops them from its
        // queue.
        super.onDestroy();
        
        isGameOver = true;
        boardView.shouldCancelTask = true;
        
        if (GAME_STATE == Constants.GS_MATCH_UNDERWAY) {
        
            this.backupGame();
        }
        
        if (gameTimer != null) {
            
            gameTimer.cancel();
            gameTimer.purge();
        }
    }


    @Override
    public void onClick(View view) {
    
        switch (view.getId()) {
        
            case R.id.game_back_button:
                AudioManager.playAudio(AudioManager.SOUND_BUTTON);
                this.backPressed();
                break;
                
            case R.id.restart_button:
                // Restart is offered only between shots on the human's turn, while a game runs
                // unpaused.
                if (!isGameOver && !isPaused && !boardView.isStrikeUnderway && !isStrikerPlacementOn && boardView.currentTurn == Constants.PLAY_HUMAN) {
                
                    AlertDialog.Builder restartAlert = new AlertDialog.Builder(this);
                
                    if (Board.GAME_MODE == Constants.MODE_TARGET) {
                    
                        restartAlert.setTitle(R.string.restart_level_title);
                    
                    } else {
                    
                        restartAlert.setTitle(R.string.restart_title);
                    }
                
                    restartAlert.setPositiveButton(R.string.restart_proceed_label, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
        
                            // Stops the loop and input, then uses the same level-minus-one and
                            // next-level step as replay. The new game starts 200 ms later through
                            // a Handler.
                            isGameOver = true;
                            isPaused = true;
                            boardView.shouldCancelTask = true;
                                                    
                            currentTargetLevel -= 1;
                            
                            Handler restartHandler = new Handler();
                            restartHandler.postDelayed(new Runnable() {
                            
                                @Override
                                public void run() {
                            
                                    beginGame(true, false);
                                }
                        
                            }, 200);
                        }
                    });

                    restartAlert.setNegativeButton(R.string.restart_cancel_label, null);
            
                    AlertDialog alert = restartAlert.create();
                    alert.show();
                }
                
                break;
                
            case R.id.audio_button:
                this.audioPressed();
                break;
    
            case R.id.game_begin_button:
                AudioManager.playAudio(AudioManager.SOUND_BEGIN);
                this.beginGame(false, false);
                break;
                
            case R.id.next_scroll_button:
                this.scrollPressed(NEXT);
                break;
                
            case R.id.prev_scroll_button:
                this.scrollPressed(PREV);
                break;
                
            case R.id.replay_button:
                // Level minus one followed by beginGame(true, …) plays the same level again: at
                // level 3 this stores 2, and beginGame returns it to 3. Outside target mode,
                // beginGame does not change the level.
                currentTargetLevel -= 1;
                this.beginGame(true, false);
                break;
                
            case R.id.next_level_button:
                // Moves up one level, since isNextLevel adds one in beginGame.
                this.beginGame(true, false);
                break;
    
            default: ;
        }
    }


    ////////////// IMPLEMENTING ONSEEKBARCHANGE_LISTENER METHODS /////////////////

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
    
        // Ignored unless a game runs unpaused on the human turn. The progress becomes a fraction
        // of the bar: 30 of a max of 100 gives 0.3, which is passed to the board as the striker
        // position.
        if (!isGameOver && !isPaused && boardView.currentTurn == Constants.PLAY_HUMAN) {
        
            float p = progressValue / (float)seekBar.getMax();
            
            boardView.placeStrikerAtProgressLevel(p);
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    
        // nothing //
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    
        // The board's adjustStriker is called once slider dragging ends, as it is after a
        // two-finger placement.
        boardView.adjustStriker();
    }


    /////////////////// ONCONFIGURATIONCHANGED OVERRIDE ///////////////////

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    
        super.onConfigurationChanged(newConfig);
    }


    ///////////////////// ONTOUCHEVENT OVERRIDE ///////////////////////

    private int firstPointerID;
    /**
     * start_x holds the first pointer's last x, and firstPointerID identifies that finger across
     * events so its index can be found again.
     */
    private int start_x = 0;
    

    @Override
    public boolean onTouchEvent(MotionEvent me) {
    
        boolean answer;
    
        // Touches go to the default handling unless a game runs unpaused, it is the human's turn,
        // and no strike is moving or being evaluated.
        if (isPaused || isGameOver) {
        
            answer = super.onTouchEvent(me);
        
        } else {
        
            if (boardView.currentTurn != Constants.PLAY_HUMAN) {
            
                answer = super.onTouchEvent(me);
            
            } else {
            
                if (boardView.isStrikeUnderway || boardView.isEvaluatingStrike) {
    
                    answer = super.onTouchEvent(me);
        
                } else {
                    
                    if (!isMultiTouchDisabled) {
            
                        // Masking the action gives the event type for both single- and
                        // multi-pointer events.
                        switch (me.getAction() & MotionEvent.ACTION_MASK) {
        
                            // A second finger going down starts placement mode, in which the first
                            // finger's movement slides the striker.
                            case MotionEvent.ACTION_POINTER_DOWN :
                                isStrikerPlacementOn = true;
                                break;
                
                            case MotionEvent.ACTION_POINTER_UP :
                                break;
                
                            // Records the first finger's x and its pointer id.
                            case MotionEvent.ACTION_DOWN :
                                start_x = (int)me.getX();
                                firstPointerID = me.getPointerId(0);
                                break;
                
                            case MotionEvent.ACTION_UP :
                                // Ends placement and returns before the fling detector sees the up
                                // event, so lifting the finger does not fire a shot.
                                if (isStrikerPlacementOn) {
                        
                                    isStrikerPlacementOn = false;
                                    boardView.adjustStriker();

                                    return super.onTouchEvent(me);
                                }
                                break;
                
                            case MotionEvent.ACTION_MOVE :
                                if (isStrikerPlacementOn) {
                    
                                    // The first finger's index can change as pointers come and go,
                                    // so it is looked up by id and checked against the pointer
                                    // count. dx is relative to the last move: from 200 to 215
                                    // gives 15, and 215 becomes the new start.
                                    int p_index = me.findPointerIndex(firstPointerID);
                            
                                    if (p_index >= 0 && p_index < me.getPointerCount()) {
    
                                        int x = (int)me.getX(p_index);
                                        int dx = x - start_x;
                                
                                        boardView.shiftStrikerByAmount(dx);
                                        start_x = x;
                                    }
                                }
                                break;
        
                            default: ;
                        }
                    }
    
                    // Every event in an open human turn also reaches the fling detector.
                    flingScanner.onTouchEvent(me);                    
                    answer = super.onTouchEvent(me);
                }
            }
        }
        
        return answer;
    }
    

    ////////////////// REPRESENTATION OF THE RUNNABLE OBJECT OF THE GAME-LOOP ////////////////////

    private Runnable gameLoop = new Runnable() {
    
        @Override
        public void run() {
        
            // Runs on the UI thread, and the board advances one frame only when the game is
            // neither paused nor over.
            if (!isPaused && !isGameOver) {
            
                boardView.updateBoard();
            }
        }
    };


    ///////////////////// "FLING-DETECTOR NESTED CLASS" ///////////////////

    class FlingDetector extends GestureDetector.SimpleOnGestureListener {
    
        /**
         * Returns true for every down event the detector passes in.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            
            return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        
            boolean answer = false;
        
            // A fling during a strike or during two-finger placement is ignored and not counted.
            if (!boardView.isStrikeUnderway && !isStrikerPlacementOn) {
        
                // Direction comes from the start and end positions, not from the velocity signs:
                // the magnitudes are kept, x is negative for a leftward swipe and y is positive
                // for an upward one. A swipe up and to the left with velocities -800, -1200
                // becomes -800, 1200.
                velocityX = Math.abs(velocityX);
                velocityY = Math.abs(velocityY);
            
                if (e2.getX() < e1.getX()) {
                    
                    velocityX *= -1.0f;
                }
            
                // in screen-coordinates, +ve y velocity implies moving down, but we need the reverse, moving up //
                if (e2.getY() > e1.getY()) {
                
                    velocityY *= -1.0f;
                }
                
                boardView.beginStrikeWithVelocity(velocityX, velocityY);
                // Each accepted fling counts as one shot, and testEndInTargetMode compares this
                // count with the target.
                shotsCount += 1;
                
                answer = true;
            } 
            return answer;
        }
     
    }

}
