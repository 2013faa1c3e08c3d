/*
 * Runs the help screen: a controls page that animates a finger hint over a live Board, and a rules
 * page that pages through three texts. The constructor builds and attaches the views, but widget
 * lookups and the first page setup wait for the first global layout, because setupForPage and
 * setStageTo read the real sizes of the board container. Each call to updateHelpView advances the
 * board and the current hint animation one step. fingerStage moves from DOUBLE_FINGER through
 * PANNING_DONE and SINGLE_FINGER to SWIPE_DONE, driven both by that animation and by the user's
 * touches. A touch with a second finger down pans the striker, and other touches go to a fling
 * detector that launches it.
 */
package com.zalvevex.carrommania;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpView extends RelativeLayout implements View.OnClickListener, BoardEventListener {
	/**
	 * Guards the global layout callback, which can fire many times and is never removed, so the
	 * lookups and first page setup run only once.
	 */
	private boolean isLayoutDone = false;
	private Button rulesButton;
	private Button controlsButton;
	private Button rulesNextButton;
	private Button rulesPrevButton;
	private Button doneButton;
	
	private TextView descLabel;
	private TextView rulesDescLabel;
	
	private RelativeLayout rulesLayout;
	
	private HelpViewListener helpListener;
	
	/**
	 * Set when a second finger goes down and cleared on the next ACTION_UP; while it is set, moves
	 * shift the striker and flings are ignored.
	 */
	private boolean isStrikerPlacementOn = false;
	/**
	 * Last x of the first pointer; each move shifts the striker by the change since this value and
	 * then stores the new x.
	 */
	private int start_x = 0;
	
	private GestureDetector flingScanner;
	
	protected static final int PAGE_CONTROLS = 0;
	protected static final int PAGE_RULES = 1;
	
	private static final int STAGE_DOUBLE_FINGER = 0;
	private static final int STAGE_PANNING_DONE = 1;
	private static final int STAGE_SINGLE_FINGER = 2;
	private static final int STAGE_SWIPE_DONE = 3;
	/**
	 * Current hint stage, which selects the animation branch in updateHelpView and gates the stage
	 * changes made in the touch handlers.
	 */
	private int fingerStage;
	
	protected static final int NO_OF_RULES_PAGES = 3;
	
	private boolean isControlPageOn = true;
	/**
	 * The first pointer is tracked by id because its index in later events can change as other
	 * fingers come and go.
	 */
	private int firstPointerID;
	/**
	 * One-based rules page, kept between 1 and NO_OF_RULES_PAGES by the next and previous
	 * handlers.
	 */
	private int rulesPageNumber = 1;
	private ImageView fingerView;
	
	private static final int panVelocity = 1;
	/**
	 * Signed pixels per update for the pan hint; its sign flips once, when the finger reaches the
	 * left limit.
	 */
	private float currentPanVelocity;
	
	private static final int swipeVelocity = 3;
	private float currentSwipeVelocity;
	private float initial_swipe_y;
	/**
	 * Counts how many times the swipe hint has risen one finger height and snapped back; the hint
	 * is visible only on cycles 3 to 5.
	 */
	private int swipeCycleCount;
	
	private Board boardView;
	private RelativeLayout boardContainer;
	
	private ImageView boardBoundary;
	private int boundaryThickness;
	
	private TextView titleLabel;
	
	public HelpView(Context context,HelpViewListener listener) {
		super(context);
		helpListener = listener;
		Typeface faceOffTf;
		Typeface arialTf;
		faceOffTf = Typeface.createFromAsset(context.getAssets(), "fonts/Face Off M54.ttf");
		arialTf = Typeface.createFromAsset(context.getAssets(), "fonts/Arial Bold.ttf");
		LayoutParams pParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(pParams);
		
		Resources res = this.getResources();
		boundaryThickness = res.getDimensionPixelSize(R.dimen.board_boundary_thickness);
		int f_size = res.getDimensionPixelSize(R.dimen.finger_size);
		LayoutParams fParams = new LayoutParams(f_size,f_size);
		fingerView = new ImageView(context);
		fingerView.setLayoutParams(fParams);
		fingerView.setImageResource(R.drawable.f1);
		fingerView.setVisibility(View.INVISIBLE);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both layouts are inflated without attaching, so the rules layout can later be inserted
		// inside the help layout instead of this view.
		RelativeLayout helpRootLayout = (RelativeLayout) inflater.inflate(R.layout.help_view_layout, this,false);
		helpRootLayout.setLayoutParams(pParams);
		rulesLayout = (RelativeLayout) inflater.inflate(R.layout.rules_layout, this,false);
		rulesLayout.setLayoutParams(pParams);
		rulesLayout.setVisibility(View.INVISIBLE);
		
		// The board reports game events back through the BoardEventListener methods below, which
		// all do nothing here.
		boardView = new Board(context, this);
		boardView.resetForHelp();
		boardView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		this.addView(helpRootLayout);
		// Added after the help layout so the finger hint draws above the board.
		this.addView(fingerView);
		
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		flingScanner = new GestureDetector(context,new HelpFlingDetector());
		
		ViewTreeObserver vto = helpRootLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// By this point the layout has been measured, so the board container has real
				// coordinates and sizes for placing the finger.
				if (!isLayoutDone) {
					controlsButton = (Button) HelpView.this.findViewById(R.id.help_controls_button);
					controlsButton.setTypeface(faceOffTf);
					controlsButton.setOnClickListener(HelpView.this);
					
					rulesButton = (Button) HelpView.this.findViewById(R.id.help_rules_button);
					rulesButton.setTypeface(faceOffTf);
					rulesButton.setOnClickListener(HelpView.this);
					
					doneButton = (Button) HelpView.this.findViewById(R.id.help_done_button);
					doneButton.setTypeface(faceOffTf);
					doneButton.setOnClickListener(HelpView.this);
					
					titleLabel = (TextView) HelpView.this.findViewById(R.id.help_title_label);
					titleLabel.setTypeface(faceOffTf);
					
					descLabel = (TextView) HelpView.this.findViewById(R.id.help_desc_label);
					descLabel.setTypeface(arialTf);
					
					boardBoundary = (ImageView) HelpView.this.findViewById(R.id.help_board_boundary);
					
					boardContainer = (RelativeLayout) HelpView.this.findViewById(R.id.help_board_container);
					boardContainer.addView(boardView);
					
					// Inserting the rules layout just before the rules button puts it beneath that
					// button and every later child in drawing order, so those stay visible and
					// tappable over the rules text.
					int r_index = helpRootLayout.indexOfChild(rulesButton);
					helpRootLayout.addView(rulesLayout,r_index);
					
					int c_count = rulesLayout.getChildCount();
					for (int i = 0;i<c_count;i++) {
						View child = rulesLayout.getChildAt(i);
						// Buttons extend TextView, so any buttons among these children also get
						// the title font.
						if (child instanceof TextView) {
							((TextView)child).setTypeface(faceOffTf);
						}
					}
					
					rulesNextButton = (Button)HelpView.this.findViewById(R.id.rules_next_button);
					rulesNextButton.setOnClickListener(HelpView.this);
					rulesNextButton.setTypeface(faceOffTf);
					
					rulesPrevButton = (Button)HelpView.this.findViewById(R.id.rules_prev_button);
					rulesPrevButton.setOnClickListener(HelpView.this);
					rulesPrevButton.setTypeface(faceOffTf);
					
					rulesDescLabel = (TextView)HelpView.this.findViewById(R.id.rules_desc_label);
					rulesDescLabel.setTypeface(arialTf);
					// Runs after all lookups because setupForPage touches every one of these
					// widgets.
					setupForPage(PAGE_CONTROLS);
					
					isLayoutDone = true;
				}
			}
		});
	}
	
	/*
	 * This function modifies the various views on the Help view according
	 * to the page number passed as a parameter.
	 */
	protected void setupForPage(int page_num) {
		// Page numbers other than the two constants change nothing.
		switch (page_num) {
		case PAGE_CONTROLS:
			rulesLayout.setVisibility(View.INVISIBLE);
			boardContainer.setVisibility(View.VISIBLE);
			boardBoundary.setVisibility(View.VISIBLE);
			descLabel.setVisibility(View.VISIBLE);
			rulesButton.setVisibility(View.VISIBLE);
			controlsButton.setVisibility(View.INVISIBLE);
			titleLabel.setText(R.string.help_controls_label);
			// Resetting the board restarts the demo from a fresh position each time the controls
			// page is opened.
			boardView.resetForHelp();
			
			isStrikerPlacementOn = false;
			isControlPageOn = true;
			setStageTo(STAGE_DOUBLE_FINGER);
			break;
			
		case PAGE_RULES:
			rulesLayout.setVisibility(View.VISIBLE);
			boardContainer.setVisibility(View.INVISIBLE);
			boardBoundary.setVisibility(View.INVISIBLE);
			descLabel.setVisibility(View.INVISIBLE);
			rulesButton.setVisibility(View.INVISIBLE);
			controlsButton.setVisibility(View.VISIBLE);
			fingerView.setVisibility(View.INVISIBLE);
			titleLabel.setText(R.string.help_rules_label);
			isControlPageOn = false;
			
			// Reopening the rules always starts again at page 1.
			rulesPageNumber = 1;
			setRulePageTo(rulesPageNumber);
			break;
		}
	}
	
	private void setRulePageTo(int page_num) {
		switch (page_num) {
		case 1:
			rulesDescLabel.setText(R.string.rules_page_1);
			break;
			
		case 2:
			rulesDescLabel.setText(R.string.rules_page_2);
			break;
			
		case 3:
			rulesDescLabel.setText(R.string.rules_page_3);
			break;
		}
		
		// The previous button is hidden on the first page and the next button on the last, so page
		// 2 shows both.
		if (page_num == 1) {
			rulesPrevButton.setVisibility(View.INVISIBLE);
		}
		else {
			rulesPrevButton.setVisibility(View.VISIBLE);
		}
		
		if (page_num == NO_OF_RULES_PAGES) {
			rulesNextButton.setVisibility(View.INVISIBLE);
		}
		else {
			rulesNextButton.setVisibility(View.VISIBLE);
		}
	}
	

	protected void setStageTo(int new_stage) {
		fingerStage = new_stage;
		switch (fingerStage) {
		case STAGE_DOUBLE_FINGER:
			fingerView.setImageResource(R.drawable.f2);
			// Negative so the hint first moves left; one unit is scaled by screen density, so a
			// density of 2.0 gives -2 pixels per update.
			currentPanVelocity = -(panVelocity*getResources().getDisplayMetrics().density);
			descLabel.setText(R.string.help_pan_explanation);
			// Centres the finger's left edge on the container, with its top half a finger height
			// above the container's bottom edge, so the finger overlaps that edge.
			fingerView.setX(boardContainer.getX()+(boardContainer.getWidth()/2));
			fingerView.setY(boardContainer.getY()+boardContainer.getHeight()-(fingerView.getHeight()/2));
			fingerView.setVisibility(View.VISIBLE);
			break;
			
		case STAGE_PANNING_DONE:
			break;
			
		case STAGE_SINGLE_FINGER:
			fingerView.setImageResource(R.drawable.f1);
			swipeCycleCount = 0;
			// Negative y moves the finger upward; a density of 2.0 gives -6 pixels per update.
			currentSwipeVelocity = -(swipeVelocity * getResources().getDisplayMetrics().density);
			initial_swipe_y = boardContainer.getY() + boardContainer.getHeight() - (fingerView.getHeight()/2);
			// The striker centre is in board coordinates, so adding the container's x and the
			// boundary thickness maps it into this view before centring the finger on it.
			fingerView.setX(boardContainer.getX()+boundaryThickness + boardView.getStrikerCenter().x - (fingerView.getWidth()/2));
			fingerView.setY(initial_swipe_y);
			// Starts hidden; updateHelpView shows it only during cycles 3 to 5.
			fingerView.setVisibility(View.INVISIBLE);
			descLabel.setText(R.string.help_swipe_explanation);
			break;
			
		case STAGE_SWIPE_DONE:
			break;
		}
	}
	
	/*
	 * Update the help view methods for panning and swipe will need to
	 * be called from this function.
	 */
	protected void updateHelpView() {
		if (isControlPageOn) {
			// The board advances on every call while the controls page is on, whatever the stage.
			boardView.updateBoard();
			switch (fingerStage) {
			case STAGE_DOUBLE_FINGER:
				fingerView.setVisibility(View.VISIBLE);
				float new_x = fingerView.getX()+ currentPanVelocity;
				// At the left limit the finger holds its x and the velocity flips, so the finger
				// then travels right.
				if (new_x < (boardContainer.getX() + boundaryThickness + (Board.MIN_STRIKER_X*1.5f))) {
					new_x = fingerView.getX();
					currentPanVelocity *= -1;
				}
				else if(new_x > (boardContainer.getX()+ boundaryThickness + (0.6*Board.MAX_STRIKER_X)) ) {
					setStageTo(STAGE_PANNING_DONE);
				}
				// The striker moves by the same velocity truncated toward zero, so a velocity of
				// -1.5 moves it 1 pixel while the finger moves 1.5.
				boardView.shiftStrikerByAmount((int)currentPanVelocity);
				boardView.updateStrikerView();
				fingerView.setX(new_x);
				break;
				
			case STAGE_PANNING_DONE:
				fingerView.setVisibility(View.INVISIBLE);
				break;
				
			case STAGE_SINGLE_FINGER:
				float new_y = fingerView.getY() + currentSwipeVelocity;
				// Once the finger has risen more than its own height above its start, it snaps
				// back and one cycle is counted.
				if (new_y < (initial_swipe_y - fingerView.getHeight()))  {
					new_y = initial_swipe_y; 
					swipeCycleCount+=1;
				}
				// Cycles 0 to 2 form a hidden pause and cycles 3 to 5 show the swipe; from 6 on it
				// stays hidden, since the count only grows until setStageTo resets it.
				if (swipeCycleCount >= 3 && swipeCycleCount <= 5) {
					fingerView.setVisibility(View.VISIBLE);
				}
				else {
					fingerView.setVisibility(View.INVISIBLE);
				}
				fingerView.setY(new_y);
				break;
				
			case STAGE_SWIPE_DONE:
				fingerView.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	protected void endHelpLoop() {
		// Stops both the animation and touch handling until setupForPage(PAGE_CONTROLS) sets the
		// flag again.
		isControlPageOn = false;
	}

	@Override
	public void onClick(View v) {
		AudioManager.playAudio(AudioManager.SOUND_BUTTON);
		switch (v.getId()) {
		case R.id.help_rules_button:
			setupForPage(PAGE_RULES);
			break;
			
		case R.id.help_controls_button:
			setupForPage(PAGE_CONTROLS);
			break;
			
		case R.id.help_done_button:
			helpListener.shouldDismissHelpView();
			break;
			
		case R.id.rules_next_button:
			// Clamped, so extra taps on the last page stay on page 3; the previous button below
			// clamps at 1 in the same way.
			rulesPageNumber++;
			rulesPageNumber = Math.min(rulesPageNumber, NO_OF_RULES_PAGES);
			setRulePageTo(rulesPageNumber);
			break;
			
		case R.id.rules_prev_button:
			rulesPageNumber--;
			rulesPageNumber = Math.max(1, rulesPageNumber);
			setRulePageTo(rulesPageNumber);
			break;
			
		}
	}

	/**
	 * The help board's game events need no response on this screen.
	 */
	@Override
	public void counterPocketed(int counterIndex, int pocketX, int pocketY) {
	}

	@Override
	public void resetStriker(int level) {
	}

	@Override
	public void resetAIStriker() {
	}

	@Override
	public void endGameWithStatus(int result) {
	}

	@Override
	public void testEndInTargetMode() {
		
	}

	@Override
	public void postEvent(int event_type) {
	}

	@Override
	public void allotQueenToPlayer(int player) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
	    // During a strike, or outside the controls page, touches get only the default handling.
	    if(boardView.isStrikeUnderway || (!isControlPageOn)) {
	    	return super.onTouchEvent(event);
	    }
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	    	start_x = (int)event.getX();
	    	firstPointerID = event.getPointerId(0);
	    	break;
	    	
	    case MotionEvent.ACTION_MOVE:
	    	//handle movement of striker
	    	if(isStrikerPlacementOn) {
	    		//calculate the displacement
	    		int p_index = event.findPointerIndex(firstPointerID);
	    		// The first pointer may already have lifted, in which case the move is skipped.
	    		if (p_index < 0 || p_index >= event.getPointerCount()) {
	    			break;
	    		}
	    		int x = (int) event.getX(p_index);
	    		int dx = x - start_x;
	    		boardView.shiftStrikerByAmount(dx);
	    		start_x = x;
	    	}
	    	break;
	    	
	    // A second finger starts striker placement; during the automatic pan demo it also ends
	    // that demo early and clears the text.
	    case MotionEvent.ACTION_POINTER_DOWN:
	    	isStrikerPlacementOn = true;
	    	if (fingerStage == STAGE_DOUBLE_FINGER) {
	    		setStageTo(STAGE_PANNING_DONE);
	    		descLabel.setText(" ");
	    	}
	    	break;
	    	
	    case MotionEvent.ACTION_UP:
	    	//the striker is fixed, allow the user to fling
	    	if (isStrikerPlacementOn) {
	    		// Only a finished pan stage moves on to the swipe hint.
	    		if (fingerStage == STAGE_PANNING_DONE)
		    		setStageTo(STAGE_SINGLE_FINGER);
	    		
	    		isStrikerPlacementOn = false;
		    	boardView.adjustStriker();
		    	// Returning here keeps the lift that ends a pan away from the fling detector.
		    	return super.onTouchEvent(event);
	    	}
	    	
	    }
	    // Downs, moves, non-placement lifts and other actions all reach the fling detector.
	    flingScanner.onTouchEvent(event);
	    return super.onTouchEvent(event);
	}
	
	class HelpFlingDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) { 
			// Returning true from onDown lets the detector keep tracking the gesture so that
			// onFling can fire.
			return true;
		}
		
		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
			if (boardView.isStrikeUnderway || isStrikerPlacementOn)
				return false;
			float vx = Math.abs(velocityX);
			float vy = Math.abs(velocityY);
			//get the direction
			if (e2.getX() < e1.getX())
				vx *= -1;
			if (e2.getY() > e1.getY())
				vy *= -1;
			
			boardView.beginStrikeWithVelocity(vx, vy);
			// A fling during the swipe hint completes the tutorial; any other fling just clears
			// the text.
			if (fingerStage == STAGE_SINGLE_FINGER) {
				setStageTo(STAGE_SWIPE_DONE);
				descLabel.setText(R.string.help_conclusion);
			}
			else
				descLabel.setText(" ");
			return true;
		}
	}
}
