/*
 * Runs a top-down JBox2D simulation of a carrom board. The constructor builds one dynamic circle
 * body per counter and the striker, four static walls around a square of BOARD_SIZE pixels, four
 * corner pocket circles and a list of spots for returned counters. Play moves forward one fixed
 * step per updateWorld call, which removes bodies that reach a pocket, flags them in strikeData
 * and applies a manual friction factor, until shouldEndStrike reports that every active body is
 * slow enough. determineAIMove reuses the same world: it snapshots the counters, simulates
 * candidate strikes, scores each with evalFunction and restores the snapshot after every trial.
 * Positions are converted between screen pixels and physics units through pixelToMKSScaleFactor,
 * and y is flipped whenever a position is handed back as pixels.
 */
package com.zalvevex.carrommania;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * Physics coordinates run from 0 to the board size on both axes, with y growing upward; values
 * handed out as pixels use BOARD_SIZE minus y, so a larger world y means nearer the top of the
 * screen.
 */
public class WorldControl
{

    /**
     * Indexed by Board counter indices, with the entry at Board.INDEX_STRIKER holding the striker;
     * an inactive body is one that is off the board, whether pocketed or unused by the current
     * layout.
     */
    private Body[] counterBody;
    /**
     * Kept so the striker's sensor flag can be switched: while it is a sensor the striker can
     * overlap counters during placement without pushing them.
     */
    private Fixture strikerFixture;

    /**
     * One flag per body, set by updateWorld when that body is pocketed and cleared only by
     * prepareForStrike, so after a strike it lists exactly what that strike pocketed.
     */
    private boolean[] strikeData;
    private PocketCircle[] pocketCircles;
    /**
     * Candidate y values, in physics units, on the vertical centre line where a returned counter
     * may be put back; filled once by the constructor and scanned in order by
     * returnCounterToBoard.
     */
    private ArrayList<Float> returnCenters;
    private WorldEventListener worldListener;
    /**
     * True while determineAIMove runs trial strikes; it mutes pocket callbacks in updateWorld and
     * sounds in the contact listener so simulated shots stay invisible and silent.
     */
    private boolean isDeterminingAIMove = false;
    private int targetShots;

    /**
     * Last velocity applied by setStrikerVelocityTo, stored already converted to physics units.
     */
    private float lastUserVx;
    private float lastUserVy;

    protected static final int POCKET_COUNT = 4;

    /**
     * Velocity chosen by the most recent determineAIMove, in physics units per second, including
     * any level skew.
     */
    protected float bestVelX = 0f;
    protected float bestVelY = 0f;

    private World gameWorld;
    /**
     * Snapshot of each non-striker counter's active flag and position, taken by backupCounterData
     * and written back by restoreCountersFromBackupData; velocities and angles are not part of it.
     */
    private CounterBackup[] counterData;

    /**
     * These pixel sizes and the scale factor have no values here; the constructor converts them
     * into body, wall and pocket sizes, so they need their values before a WorldControl is built.
     */
    protected static float dp_board_size;
    protected static int BOARD_SIZE;
    protected static int COUNTER_SIZE;
    protected static int STRIKER_SIZE;
    protected static int COUNTER_RADIUS;
    protected static int STRIKER_RADIUS;
    protected static int PADDED_RADIUS;
    protected static int BOUNDARY_THICKNESS;

    protected static final int VEL_ITERATIONS = 8;
    protected static final int POS_ITERATIONS = 3;
    /**
     * Fixed step of 0.033 s, about 30 steps per simulated second; it also scales user drag speed
     * in setStrikerVelocityTo.
     */
    protected static final float timeStep = 0.033f;
    /**
     * Striker baseline as a fraction of the board: the AI striker sits at world y = 0.84375 ×
     * BOARD_SIZE and the player's at the mirrored 0.15625 × BOARD_SIZE; on an 800-pixel board
     * these are 675 and 125 pixels.
     */
    protected static final float striker_base_y_ratio = 0.84375f;

    /**
     * Start at 0; every ghost-ball, overlap and pocket test reads them, so while they are 0 those
     * tests treat the bodies as points.
     */
    protected static float MKS_COUNTER_RADIUS = 0;
    protected static float MKS_STRIKER_RADIUS = 0;
    protected static float pixelToMKSScaleFactor = 0;
    protected final static float strikerDensity = 1.25f;
    protected final static float counterDensity = 1f;
    protected final static float counterRestitution = 0.98f;
    protected final static float counterFriction = 0.1f;
    protected final static float boundaryRestitution = 0.98f;
    protected final static float boundaryFriction = 0.1f;


    /**
     * Speed of every AI trial strike; only its direction changes, taken from the striker-to-ghost
     * vector.
     */
    protected final static float aiStrikerVel = 25f;

    /**
     * Bodies at or below this speed count as stopped: updateWorld snaps them to zero and
     * shouldEndStrike ignores them.
     */
    protected final static float speedThreshold = 0.3f;
    /**
     * Each updateWorld call multiplies every active velocity by this; with no collisions a 25-unit
     * AI strike falls to 0.3 after 219 steps, about 7.2 simulated seconds.
     */
    protected final static float boardFrictionFactor = 0.98f;

    /**
     * One instance reused by many setLinearVelocity calls, so nothing should write to its fields.
     */
    private final static Vec2 ZeroVect = new Vec2(0f, 0f);

    /**
     * Multiplies by the scale factor; with a factor of 0.01, 48 pixels become 0.48 units.
     */
    protected static float getMKSUnitForPixels(int pixels) {
        return pixels * pixelToMKSScaleFactor;
    }

    /**
     * Inverse of getMKSUnitForPixels; with a factor of 0.01, 0.48 units become 48 pixels.
     */
    protected static float getPixelsForMKSUnit(float mks) {
        return mks / pixelToMKSScaleFactor;
    }

    /**
     * Builds everything in a fixed order: bodies, walls, pockets, backup slots, return spots, then
     * the opening layout and the contact listener, because the layout methods need the bodies and
     * the return spots need the counter size.
     */
    public WorldControl(Context ctx, WorldEventListener listener)
    {

        worldListener = listener;
        // Zero gravity suits a board seen from above; speed is lost only through contacts and the
        // manual factor in updateWorld.
        gameWorld = new World(new Vec2(0f, 0f), true);

        strikeData = new boolean[Board.TOTAL_COUNTERS];
        counterBody = new Body[Board.TOTAL_COUNTERS];

        // A single definition serves every counter, so all bodies start at the origin at rest
        // until resetAllCounters and resetStriker move them.
        BodyDef counterDef = new BodyDef();
        counterDef.type = BodyType.DYNAMIC;
        counterDef.angle = 0f;
        counterDef.linearVelocity = new Vec2(0, 0);

        // These are diameters; each circle radius below is half of one.
        float counter_size = getMKSUnitForPixels(COUNTER_SIZE);
        float striker_size = getMKSUnitForPixels(STRIKER_SIZE);

        FixtureDef counterFixtureDef = new FixtureDef();
        counterFixtureDef.density = counterDensity;
        counterFixtureDef.restitution = counterRestitution;
        counterFixtureDef.friction = counterFriction;
        counterFixtureDef.shape = new CircleShape();
        counterFixtureDef.shape.m_radius = counter_size / 2f;

        FixtureDef strikerFixtureDef = new FixtureDef();
        strikerFixtureDef.density = strikerDensity;
        // The striker shares the counters' restitution and friction; only its density of 1.25
        // against 1 makes it heavier for its size.
        strikerFixtureDef.restitution = counterRestitution;
        strikerFixtureDef.friction = counterFriction;
        strikerFixtureDef.shape = new CircleShape();
        strikerFixtureDef.shape.m_radius = striker_size / 2f;

        // create bodies and their respective fixtures; the last body is the striker
        for(int i = 0; i < Board.TOTAL_COUNTERS; i++) {
            counterBody[i] = gameWorld.createBody(counterDef);
            // The striker fixture is kept for sensor toggling, and bullet mode gives it continuous
            // collision so a fast striker does not tunnel through a counter or wall between steps.
            if(i == Board.INDEX_STRIKER) {
                strikerFixture = counterBody[i].createFixture(strikerFixtureDef);
                counterBody[i].setBullet(true);
            }
            else {
                counterBody[i].createFixture(counterFixtureDef);
            }
        }

        // create board boundaries;
        float boundary_width = getMKSUnitForPixels(BOARD_SIZE);
        // boundary_width is the board edge length and boundary_height the wall thickness, both in
        // physics units.
        float boundary_height = getMKSUnitForPixels(BOUNDARY_THICKNESS);

        // The BodyDef keeps its default static type; the contact listener tells walls from moving
        // bodies by that type.
        BodyDef boundaryDef = new BodyDef();
        PolygonShape boundaryShape = new PolygonShape();

        FixtureDef boundaryFixtureDef = new FixtureDef();
        boundaryFixtureDef.restitution = boundaryRestitution;
        boundaryFixtureDef.friction = boundaryFriction;

        // Each wall is a box lying just outside the 0..board square: the left one is centred at x
        // = -thickness/2, so its inner face lies exactly on x = 0 and it spans the full board
        // height.
        boundaryDef.position = new Vec2(-boundary_height/2f, boundary_width/2f);
        boundaryShape.setAsBox(boundary_height/2f, boundary_width/2f);
        boundaryFixtureDef.shape = boundaryShape;
        Body leftBoundaryBody = gameWorld.createBody(boundaryDef);
        leftBoundaryBody.createFixture(boundaryFixtureDef);

        // The top wall's centre is at board + thickness/2, putting its inner face on y = board.
        boundaryDef.position = new Vec2(boundary_width/2f, boundary_height/2f + boundary_width);
        boundaryShape.setAsBox(boundary_width/2f, boundary_height/2f);
        boundaryFixtureDef.shape = boundaryShape;
        Body topBoundaryBody = gameWorld.createBody(boundaryDef);
        topBoundaryBody.createFixture(boundaryFixtureDef);

        boundaryDef.position = new Vec2(boundary_height/2f + boundary_width, boundary_width/2f);
        boundaryShape.setAsBox(boundary_height/2f, boundary_width/2f);
        boundaryFixtureDef.shape = boundaryShape;
        Body rightBoundaryBody = gameWorld.createBody(boundaryDef);
        rightBoundaryBody.createFixture(boundaryFixtureDef);

        boundaryDef.position = new Vec2(boundary_width/2f, -(boundary_height/2f));
        boundaryShape.setAsBox(boundary_width/2f, boundary_height/2f);
        boundaryFixtureDef.shape = boundaryShape;
        Body bottomBoundaryBody = gameWorld.createBody(boundaryDef);
        bottomBoundaryBody.createFixture(boundaryFixtureDef);

        // create the pocket circles
        pocketCircles = new PocketCircle[POCKET_COUNT];

        // The pocket size comes from a dimension resource in pixels and is converted like every
        // other size.
        float pocket_size = getMKSUnitForPixels(ctx.getResources().getDimensionPixelSize(R.dimen.pocket_size));
        float board_size = getMKSUnitForPixels(BOARD_SIZE);

        // the pocket radius is half the pocket size; pockets sit in the board corners
        PocketCircle.POCKET_RADIUS = pocket_size / 2f;
        // Both values are static on PocketCircle, so all four pockets and any later containment
        // tests share the same radius.
        PocketCircle.RADIUS_SQUARED = PocketCircle.POCKET_RADIUS * PocketCircle.POCKET_RADIUS;

        // Each centre is inset by one pocket radius from both edges, so every circle touches the
        // two walls of its corner: 0 at (r, r), 1 at (r, board−r), 2 at (board−r, board−r), 3 at
        // (board−r, r).
        pocketCircles[0] = new PocketCircle(PocketCircle.POCKET_RADIUS, PocketCircle.POCKET_RADIUS);
        pocketCircles[1] = new PocketCircle(PocketCircle.POCKET_RADIUS, board_size - PocketCircle.POCKET_RADIUS);
        pocketCircles[2] = new PocketCircle(board_size - PocketCircle.POCKET_RADIUS, board_size - PocketCircle.POCKET_RADIUS);
        pocketCircles[3] = new PocketCircle(board_size - PocketCircle.POCKET_RADIUS, PocketCircle.POCKET_RADIUS);

        // calculate the locations where a returned counter could be placed
        returnCenters = new ArrayList<>();

        // backup slots for the counters (striker excluded)
        counterData = new CounterBackup[Board.NON_STRIKER_COUNTERS];
        // Slot i mirrors body i, and counterIndex records that pairing.
        for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {
            counterData[i] = new CounterBackup();
            counterData[i].counterIndex = i;
        }

        // start from the center and alternate below and above it
        boolean isGenerating = true;
        // Spots are 1.2 counter diameters apart, leaving a gap between neighbouring returned
        // counters.
        float step_distance = 1.2f * counter_size;

        float c_y = getMKSUnitForPixels(BOARD_SIZE/2);
        int stepCount = 0;

        // With a centre of 5 and a counter size of 0.5 the step is 0.6: pass 0 adds 5 twice, pass
        // 1 adds 4.4 and 5.6, and so on, until pass 8 adds 0.2 and 9.8 and stops because 4.8 ≥
        // 4.5.
        while(isGenerating) {
            float d_y = -stepCount * step_distance;
            returnCenters.add(c_y + d_y);
            d_y = stepCount * step_distance;
            returnCenters.add(c_y + d_y);

            // Stops once the upward offset comes within one counter size of the far edge, which
            // keeps the outermost spots just inside the walls.
            if(d_y >= c_y - counter_size) {
                isGenerating = false;
            }
            stepCount++;
        }

        // The counters take their opening formation, and the striker goes to the player's baseline
        // with its sensor on.
        resetAllCounters();
        resetStriker();

        // Hit and wall sounds are driven by this listener during real play.
        CounterContactListener counterContact = new CounterContactListener();
        gameWorld.setContactListener(counterContact);

    }

    /*
        this method makes a backup of the counter info, then simulates
        strikes from several striker positions towards every pocket and
        keeps the best rated one; if no good strike is found, a direct
        shot at a counter is used instead.
     */
    protected void determineAIMove() {

        // Set before any trial so no pocket callback or sound fires while strikes are simulated;
        // cleared again before the level skew at the end.
        isDeterminingAIMove = true;

        // the queen first, then the AI's counters
        int counter_sequence[] = {0, 10, 11, 12, 13, 14,
                                  15, 16, 17, 18};

        // the placement sequence for the striker to follow
        int striker_sequence[] = {0, 1, -2, 3, -1, 4, -4};

        int sequenceLength = striker_sequence.length;

        // Everything below moves real bodies, so the snapshot taken here is what each trial and
        // the final placement restore.
        backupCounterData();

        // Starts below any score evalFunction returns, so the first trial is always recorded; the
        // >= test below lets a later equal score replace an earlier one.
        int currentShotValue = -100000;
        int score;

        // The allowed striker range is shrunk by one radius at each end so the whole disc stays
        // between Board.MIN_STRIKER_X and MAX_STRIKER_X.
        float min_x = getMKSUnitForPixels(Board.MIN_STRIKER_X);
        float max_x = getMKSUnitForPixels(Board.MAX_STRIKER_X);
        float offset = getMKSUnitForPixels(STRIKER_RADIUS);

        min_x += offset;
        max_x -= offset;

        float center_x = (min_x + max_x)/2f;
        // AI baseline in world units, truncated to whole pixels before conversion.
        float striker_y = BOARD_SIZE * striker_base_y_ratio;
        striker_y = getMKSUnitForPixels((int)striker_y);

        float mainStrikeX = 0f;
        float mainStrikeY = 0f;

        float positionalStrikeX = 0f;
        float positionalStrikeY = 0f;
        float positionalStrikeXVel = 0f;
        float positionalStrikeYVel = 0f;

        float ratedStrikeVel = aiStrikerVel;

        float striker_x;
        float b_x, b_y, ghost_x, ghost_y;    // the position from which an ideal strike can be made;
        float p_x, p_y;     // the pocketing point;

        float dx, dy;
        float shot_cos, shot_sine, dist_from_pocket;
        float dist_from_striker;
        float k_x, k_y;

        float xSpeed, ySpeed;
        float board_size = getMKSUnitForPixels(BOARD_SIZE);

        boolean isAtLeastOneValidStrike = false;
        boolean isStriking;
        boolean isGhostXOnBoard, isGhostYOnBoard;
        boolean isNextBestAvailable = false;

        for(int i = 0; i < 10; i++) {   // do this for the queen and the nine AI counters

            int bodyIndex = counter_sequence[i];
            if(!counterBody[bodyIndex].isActive())
                continue;

            // Pockets are tried from index 3 down to 0 for each target counter.
            for(int k = 3; k >= 0; k--) {   // do this for all 4 pockets

                // retrieve the pocket coordinates
                p_x = pocketCircles[k].centerX;
                p_y = pocketCircles[k].centerY;

                // retrieve the counter position
                Vec2 position = counterBody[bodyIndex].getPosition();
                b_x = position.x;
                b_y = position.y;

                // Ghost-ball point: the spot one counter radius plus one striker radius beyond the
                // counter, on the far side from the pocket, where the striker centre must be at
                // contact. Counter (4, 6) and pocket (1, 9) give dx = dy = 3, cos = sin ≈ 0.707;
                // with a radius sum of 0.5, k ≈ 0.354, so the ghost is (4.354, 5.646).
                dx = b_x >= p_x ? b_x - p_x : p_x - b_x;
                dy = b_y >= p_y ? b_y - p_y : p_y - b_y;

                dist_from_pocket = (float)Math.sqrt(dx * dx + dy * dy);
                // A counter exactly on a pocket centre gives 0/0 here; the NaN ghost coordinates
                // then fail the tests below, so that pocket is skipped.
                shot_cos = dx / dist_from_pocket;
                shot_sine = dy / dist_from_pocket;

                k_x = (MKS_COUNTER_RADIUS + MKS_STRIKER_RADIUS) * shot_cos;
                k_y = (MKS_COUNTER_RADIUS + MKS_STRIKER_RADIUS) * shot_sine;

                ghost_x = b_x >= p_x ? b_x + k_x : b_x - k_x;
                ghost_y = b_y >= p_y ? b_y + k_y : b_y - k_y;

                // find striker positions from which the shot may be ideal
                for(int j = 0; j < sequenceLength; j++) {

                    // Candidate striker spots on the AI baseline, spaced by whole striker
                    // diameters around the centre.
                    striker_x = center_x + (striker_sequence[j] * MKS_STRIKER_RADIUS * 2);

                    // A spot where the striker would overlap an active counter cannot be used and
                    // is skipped.
                    if(doesStrikerCollide(striker_x, striker_y)) {
                        continue;
                    }

                    // a few conditions must be satisfied for the position to be
                    // ideal

                    // 1. ghost_x must lie between striker and pocket on x axis
                    // 2. ghost_y must lie between striker and pocket on y axis
                    // 3. ghost_x must be on the board
                    // 4. ghost_y must be on the board

                    boolean isXMidway = ((ghost_x - striker_x) * (ghost_x - p_x) <= 0f);
                    boolean isYMidway = ((ghost_y - striker_y) * (ghost_y - p_y) <= 0f);

                    isGhostXOnBoard = (ghost_x > 0f && ghost_x < board_size);
                    isGhostYOnBoard = (ghost_y > 0f && ghost_y < board_size);

                    if(!(isXMidway && isYMidway && isGhostXOnBoard && isGhostYOnBoard))
                        continue;

                    // so the position is somewhat ideal; prepare the striker for the strike
                    isAtLeastOneValidStrike = true;

                    // reset striker to current position and velocity to zero
                    counterBody[Board.INDEX_STRIKER].setTransform(new Vec2(striker_x, striker_y), 0f);
                    counterBody[Board.INDEX_STRIKER].setLinearVelocity(ZeroVect);
                    prepareForStrike();

                    // calculate velocity
                    dx = striker_x >= ghost_x ? striker_x - ghost_x : ghost_x - striker_x;
                    dy = striker_y >= ghost_y ? striker_y - ghost_y : ghost_y - striker_y;
                    dist_from_striker = (float)Math.sqrt(dx * dx + dy * dy);

                    shot_sine = dy / dist_from_striker;
                    shot_cos = dx / dist_from_striker;

                    xSpeed = ratedStrikeVel * shot_cos;
                    ySpeed = ratedStrikeVel * shot_sine;

                    if(striker_x > ghost_x)
                        xSpeed = -xSpeed;
                    if(striker_y > ghost_y)
                        ySpeed = -ySpeed;

                    // set velocity
                    counterBody[Board.INDEX_STRIKER].setTransform(new Vec2(striker_x, striker_y), 0f);
                    counterBody[Board.INDEX_STRIKER].setLinearVelocity(new Vec2(xSpeed, ySpeed));

                    isStriking = true;

                    // Runs the trial exactly like a real turn, stepping until every active body is
                    // at or below speedThreshold.
                    while(isStriking) {
                        updateWorld();
                        if(shouldEndStrike()){
                            isStriking = false;
                        }
                    }

                    // Keeps the highest score, with ties going to the later trial, together with
                    // the striker spot and velocity that produced it.
                    score = evalFunction();
                    if(score >= currentShotValue) {
                        currentShotValue = score;
                        mainStrikeX = striker_x;
                        mainStrikeY = striker_y;
                        bestVelX = xSpeed;
                        bestVelY = ySpeed;
                    }

                    // Counters go back to the snapshot before the next trial; the striker needs no
                    // restore because each trial places it anew.
                    restoreCountersFromBackupData();
                    // Any score above 1000 means the strike pocketed something without a foul, so
                    // the remaining striker spots for this pocket are skipped; the outer loops
                    // carry on.
                    if(score > 1000) {
                        break;
                    }
                }

            }
        }


        // Below −8000 only the −20000 outcomes remain, since a foul scores −5000; in that case, or
        // when no spot qualified, the AI aims straight at a counter from the centre of its
        // baseline.
        if((!isAtLeastOneValidStrike) || (currentShotValue < -8000)) {

            // fall back to a direct shot at the queen or the first AI counter on board;
            mainStrikeX = (min_x + max_x)/2f;
            mainStrikeY = striker_y;
            striker_x = mainStrikeX;

            // The first active player-2 counter is chosen, but an active queen takes precedence;
            // if neither exists the queen index is kept.
            int counterChoice = Board.INDEX_QUEEN;

            for(int i = Board.INDEX_P2_START; i <= Board.INDEX_P2_END; i++) {
                if(counterBody[i].isActive()) {
                    counterChoice = i;
                    break;
                }
            }

            if(counterBody[Board.INDEX_QUEEN].isActive()) {
                counterChoice = Board.INDEX_QUEEN;
            }

            Vec2 c_position = counterBody[counterChoice].getPosition();
            ghost_x = c_position.x;
            ghost_y = c_position.y;

            // calculate velocity
            dx = striker_x >= ghost_x ? striker_x - ghost_x : ghost_x - striker_x;
            dy = striker_y >= ghost_y ? striker_y - ghost_y : ghost_y - striker_y;
            dist_from_striker = (float)Math.sqrt(dx * dx + dy * dy);

            shot_sine = dy / dist_from_striker;
            shot_cos = dx / dist_from_striker;

            xSpeed = ratedStrikeVel * shot_cos;
            ySpeed = ratedStrikeVel * shot_sine;

            if(striker_x > ghost_x)
                xSpeed = -xSpeed;
            if(striker_y > ghost_y)
                ySpeed = -ySpeed;

            // set velocity
            bestVelX = xSpeed;
            bestVelY = ySpeed;
        }

        // before setting striker to final ideal position, weigh final choice towards best
        // positional shot if it exists
        if(isNextBestAvailable){

            int sample = (int)(Math.random() * 6D);
            if(sample > 2){
                mainStrikeX = positionalStrikeX;
                mainStrikeY = positionalStrikeY;
                bestVelX = positionalStrikeXVel;
                bestVelY = positionalStrikeYVel;
            }
        }

        // set striker to final ideal position
        restoreCountersFromBackupData();
        counterBody[Board.INDEX_STRIKER].setTransform(new Vec2(mainStrikeX, mainStrikeY), 0f);

        isDeterminingAIMove = false;

        // randomShot is 0..9: novice skews in 6 of 10 cases and medium in 4 of 10, while other
        // levels keep the computed shot. A novice velocity of (10, 20) becomes (8.1, 21.6).
        int randomShot = (int)(Math.random() * 10D);
        switch(Board.AI_LEVEL) {
            case Constants.AI_NOVICE: {
                if(randomShot < 6) {
                    // skew the shot on easier levels;
                    bestVelX *= 0.81;
                    bestVelY *= 1.08;
                }
                break;
            }

            case Constants.AI_MEDIUM: {
                if(randomShot < 4) {
                    // skew the shot on easier levels;
                    bestVelX *= 0.83;
                    bestVelY *= 1.07;
                }
                break;
            }

            default:
                break;
        }


    }

    /*
        implements the strike evaluation function;
        potential scores are shown below:

        defeat: -20000
        severe setback: -5000
        weak: -500
        neutral: 1000
        safe attack and return: 2500
        good attack and hold: 3000
        kill shot: 5000 plus 5 per pocketed counter
        great attack and kill: 6000
        domination: 20000
     */
    private int evalFunction() {

        // Starting value stays in place when player 2 has no counters left but the queen is still
        // on the board, as well as when player 1 is cleared.
        int score = -20000;
        boolean[] strikeResults = getStrikeData();

        int p1_count = 0, p2_count = 0;

        for(int i = 0; i < Board.TOTAL_COUNTERS; i++) {

            // p1_count and p2_count count only what this strike pocketed, while p1_left and
            // p2_left count what remains on the board.
            if((i >= Board.INDEX_P1_START) && (i <= Board.INDEX_P1_END) && (strikeResults[i]))
                p1_count++;

            if((i >= Board.INDEX_P2_START) && (i <= Board.INDEX_P2_END) && (strikeResults[i]))
                p2_count++;

        }

        int p1_left = getActiveCountersForColor(Board.PLAYER_1);
        int p2_left = getActiveCountersForColor(Board.PLAYER_2);

        // A pocketed striker counts as a foul.
        boolean isFoulCommitted = strikeResults[Board.INDEX_STRIKER];
        boolean isQueenPocketed = strikeResults[Board.INDEX_QUEEN];
        boolean isQueenOnBoard = isBodyActive(Board.INDEX_QUEEN);

        // check domination
        if(p2_left == 0){
            if(!isQueenOnBoard) {
                score = 20000;
            }
        }
        else if (p1_left == 0){
            score = -20000;
        }
        else if(isFoulCommitted){
            score = -5000;
        }
        else if(isQueenPocketed){
            if(p2_count > 0)
                score = 6000;
            else
                score = 3000;
        }
        else if (p2_count > 0){

            if(p1_count > 0)
                score = 2500;
            else
                score = 5000 + (p2_count * 5);

        }
        else if (p1_count > 0){

            // Reached only when p2_count is 0, so this branch always yields −500.
            if(p2_count == 0)
                score = -500;
        }
        else {
            score = 1000;
        }

        return score;
    }

    /**
     * Overlap test for a striker centre at (sx, sy) against each active non-striker body; the test
     * is inclusive, so exact touching counts as a collision.
     */
    private boolean doesStrikerCollide(float sx, float sy){

        float r1 = MKS_STRIKER_RADIUS;
        float r2 = MKS_COUNTER_RADIUS;
        boolean checkStatus = false;
        for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++){
            if(!counterBody[i].isActive())
                continue;

            Vec2 counter_position = counterBody[i].getPosition();
            float dx = counter_position.x - sx;
            float dy = counter_position.y - sy;

            if(dx * dx + dy * dy <= (r1 + r2) * (r1 + r2)){
                checkStatus = true;
                break;
            }
        }
        return checkStatus;
    }

    /**
     * Records active flags and positions of the non-striker bodies only.
     */
    protected void backupCounterData() {
        for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++){
            counterData[i].isActive = counterBody[i].isActive();
            Vec2 position = counterBody[i].getPosition();
            counterData[i].x = position.x;
            counterData[i].y = position.y;
        }
    }

    /**
     * Returns the live snapshot array, so a later backupCounterData changes what the caller holds.
     */
    protected CounterBackup[] getCounterData(){
        return counterData;
    }

    /**
     * Copies values into the existing slots and leaves the bodies untouched until
     * restoreCountersFromBackupData runs; counters must hold at least NON_STRIKER_COUNTERS
     * entries.
     */
    protected void setCounterData(CounterBackup[] counters){
        for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++){
            counterData[i].isActive = counters[i].isActive;
            counterData[i].x = counters[i].x;
            counterData[i].y = counters[i].y;
        }
    }

    /**
     * Applies active flags and positions; velocities and spin are left as they are.
     */
    protected void restoreCountersFromBackupData(){
        for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++){
            counterBody[i].setActive(counterData[i].isActive);
            counterBody[i].setTransform(new Vec2(counterData[i].x, counterData[i].y), 0f);
        }
    }

    /**
     * Clears the board down to body 1, placed 3 padded radii below the centre in world y, which on
     * screen is 3 radii below the centre toward the player's baseline.
     */
    protected void setupForHelpMode() {

        float centerX = BOARD_SIZE / 2f;
        float centerY = BOARD_SIZE / 2f;
        float radius = PADDED_RADIUS;

        for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {

            counterBody[i].setAngularVelocity(0f);
            counterBody[i].setActive(false);
            counterBody[i].setLinearVelocity(ZeroVect);
        }

        float xco = centerX;
        float yco = centerY - (3f * radius);

        float b_x = getMKSUnitForPixels((int)xco);
        float b_y = getMKSUnitForPixels((int)yco);

        counterBody[1].setTransform(new Vec2(b_x, b_y), 0f);
        counterBody[1].setActive(true);

        resetStriker();
    }

    /**
     * Opening formation in units of PADDED_RADIUS around the board centre, with x spacing
     * stretched by 1.75; body 5, for example, sits at (cx + 3.5r, cy + 2r). Both tables hold 19
     * entries, so NON_STRIKER_COUNTERS must not exceed that.
     */
    protected void resetAllCounters() {

        float centerX = BOARD_SIZE/2f;
        float centerY = BOARD_SIZE/2f;
        float xFactor = 1.75f;

        float radius = PADDED_RADIUS;

        float[] xco = {
                centerX, centerX, centerX, centerX, centerX + (xFactor * radius), centerX + (2f * xFactor * radius), // 0, 1, 2, 3, 4, 5
                centerX - (xFactor * radius), centerX - (2f * xFactor * radius), centerX - (2f * xFactor * radius), // 6, 7, 8
                centerX + (2f * xFactor * radius), centerX, centerX - (xFactor * radius), centerX + (xFactor * radius), centerX + (xFactor * radius), // 9, 10, 11, 12, 13
                centerX + (2f * xFactor * radius), centerX + (xFactor * radius), centerX - (xFactor * radius), centerX - (xFactor * radius), // 14, 15, 16, 17
                centerX - (2f * xFactor * radius)   //18
        };

        float[] yco = {
                centerY, centerY + (4f * radius), centerY - (2f * radius), centerY - (4f * radius), centerY + radius, centerY + (2f * radius),
                centerY + radius, centerY + (2f * radius), centerY - (2f * radius), centerY - (2f * radius), centerY + (2f * radius), centerY + (3f * radius),
                centerY + (3f * radius), centerY - radius, centerY, centerY - (3f * radius), centerY - (3f * radius), centerY - radius,
                centerY
        };

        // place the queen and the counters in their starting formation;
        for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {

            // Spin and speed are cleared so a reset during motion leaves every counter still.
            counterBody[i].setAngularVelocity(0f);
            counterBody[i].setActive(true);
            counterBody[i].setLinearVelocity(ZeroVect);

            // Positions are truncated to whole pixels before conversion.
            float b_x = getMKSUnitForPixels((int) xco[i]);
            float b_y = getMKSUnitForPixels((int) yco[i]);

            counterBody[i].setTransform(new Vec2(b_x, b_y), 0f);
        }

    }

    /**
     * Puts the striker on the player's baseline at world y = BOARD_SIZE − 0.84375 × BOARD_SIZE;
     * BOARD_SIZE/2 is integer division, so an 801-pixel board centres it at 400. The sensor goes
     * on so it can be slid over counters while being placed.
     */
    protected void resetStriker() {

        float striker_x = BOARD_SIZE/2;
        float striker_y = BOARD_SIZE * striker_base_y_ratio;

        striker_y = BOARD_SIZE - striker_y;
        striker_x = getMKSUnitForPixels((int)striker_x);
        striker_y = getMKSUnitForPixels((int)striker_y);

        counterBody[Board.INDEX_STRIKER].setTransform(new Vec2(striker_x, striker_y), 0f);
        counterBody[Board.INDEX_STRIKER].setAngularVelocity(0f);
        counterBody[Board.INDEX_STRIKER].setLinearVelocity(new Vec2(0, 0));
        counterBody[Board.INDEX_STRIKER].setActive(true);

        setStrikerSensorTo(true);
        isDeterminingAIMove = false;

    }

    /**
     * Same as resetStriker but on the AI baseline at world y = 0.84375 × BOARD_SIZE, the side
     * determineAIMove plans from.
     */
    protected void resetStrikerForAI(){

        float striker_x = BOARD_SIZE/2;
        float striker_y = BOARD_SIZE * striker_base_y_ratio;

        striker_x = getMKSUnitForPixels((int)striker_x);
        striker_y = getMKSUnitForPixels((int)striker_y);

        counterBody[Board.INDEX_STRIKER].setTransform(new Vec2(striker_x, striker_y), 0f);
        counterBody[Board.INDEX_STRIKER].setAngularVelocity(0f);
        counterBody[Board.INDEX_STRIKER].setLinearVelocity(new Vec2(0, 0));
        counterBody[Board.INDEX_STRIKER].setActive(true);

        setStrikerSensorTo(true);
        isDeterminingAIMove = false;

    }

    /**
     * Advances one fixed step, then for each active body tests the pockets and applies stop and
     * friction rules; a body is tested against all four pockets until one contains it.
     */
    protected void updateWorld() {

        gameWorld.step(timeStep, VEL_ITERATIONS, POS_ITERATIONS);
        float radius;

        // check whether counter is pocketed
        for(int i = 0; i < Board.TOTAL_COUNTERS; i++) {

            if(!counterBody[i].isActive())
                continue;

            // The striker and counters have different radii, so each body is tested with its own.
            radius = i == Board.INDEX_STRIKER ? MKS_STRIKER_RADIUS : MKS_COUNTER_RADIUS;
            for(int j = 0; j < POCKET_COUNT; j++) {

                Vec2 position = counterBody[i].getPosition();
                if(pocketCircles[j].containsPoint(position.x, position.y, radius)) {
                    // A pocketed body is taken out of the simulation and stopped, and the strike's
                    // record marks it.
                    counterBody[i].setActive(false);
                    counterBody[i].setLinearVelocity(ZeroVect);

                    strikeData[i] = true;

                    if(worldListener != null){
                        if(!isDeterminingAIMove) {
                            float r_x = pocketCircles[j].centerX;
                            float r_y = pocketCircles[j].centerY;
                            r_x = getPixelsForMKSUnit(r_x);
                            r_y = getPixelsForMKSUnit(r_y);

                            // The pocket centre is reported in screen pixels, so y is flipped to
                            // match screen orientation.
                            r_y = BOARD_SIZE - r_y;

                            worldListener.counterPocketedAt(i, (int) r_x, (int)r_y);
                        }
                    }
                    break;
                }
            }

            // set counter to zero velocity if velocity falls under threshold
            Vec2 vel = counterBody[i].getLinearVelocity();
            // Snapping slow bodies to zero lets shouldEndStrike finish instead of waiting on an
            // endless slow crawl.
            if(vel.length() <= speedThreshold)
                vel.x = vel.y = 0f;

            // emulate friction
            float v_x = vel.x * boardFrictionFactor;
            float v_y = vel.y * boardFrictionFactor;

            counterBody[i].setLinearVelocity(new Vec2(v_x, v_y));
        }
    }

    /**
     * Maps progressLevel linearly onto the allowed striker range: with min 1, max 9 and a radius
     * of 0.2, 0 gives 1.2, 0.5 gives 5.0 and 1 gives 8.8; y is kept.
     */
    protected void placeStrikerAtProgressLevel(float progressLevel) {

        float min_x = getMKSUnitForPixels(Board.MIN_STRIKER_X);
        float max_x = getMKSUnitForPixels(Board.MAX_STRIKER_X);
        float offset = getMKSUnitForPixels(STRIKER_RADIUS);

        min_x += offset;

        float new_x = min_x + ((max_x - offset - min_x) * progressLevel);
        Vec2 position = counterBody[Board.INDEX_STRIKER].getPosition();
        counterBody[Board.INDEX_STRIKER].setTransform(new Vec2(new_x, position.y), 0f);

    }

    /**
     * Moves the striker off any counter it overlaps by trying shifts of whole striker diameters in
     * the order 0, +1, −1, … ±7, taking the first spot inside the range that touches no active
     * counter; if all 15 fail, the striker stays where it was.
     */
    protected void adjustStrikerPlacement() {

        float min_x = getMKSUnitForPixels(Board.MIN_STRIKER_X);
        float max_x = getMKSUnitForPixels(Board.MAX_STRIKER_X);
        float offset = getMKSUnitForPixels(STRIKER_RADIUS);

        min_x += offset;
        max_x -= offset;

        boolean isPlacementCorrect = false;
        Vec2 currentPosition = counterBody[Board.INDEX_STRIKER].getPosition();

        int sequence[] = {0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5, 6, -6, 7, -7};
        int sLength = sequence.length;
        int index = 0;
        while(!isPlacementCorrect) {

            int selectedIndex = sequence[index];
            Vec2 p1 = new Vec2(currentPosition.x + (selectedIndex * MKS_STRIKER_RADIUS * 2), currentPosition.y);
            // Spots outside the range are skipped without a collision test.
            if(!(p1.x >= min_x && p1.x <= max_x)){
                index++;
                if(index >= sLength)
                    isPlacementCorrect = true;
                continue;
            }

            boolean isColliding = false;
            for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {

                if(!counterBody[i].isActive())
                    continue;

                Vec2 p2 = counterBody[i].getPosition();

                float dx = p1.x - p2.x;
                float dy = p1.y - p2.y;

                float d2 = (dx * dx) + (dy * dy);
                float r2 = (MKS_COUNTER_RADIUS + MKS_STRIKER_RADIUS) * (MKS_COUNTER_RADIUS + MKS_STRIKER_RADIUS);

                if(d2 <= r2) {
                    isColliding = true;
                    break;
                }
            }

            if(!isColliding) {
                isPlacementCorrect = true;
                counterBody[Board.INDEX_STRIKER].setTransform(p1, 0f);
            }
            index++;
            if(index >= sLength)
                isPlacementCorrect = true;

        }
    }

    /**
     * Shifts the striker by a pixel amount and clamps it to the range: at x 8.7 with max 8.8, a
     * shift of 0.3 units stops at 8.8.
     */
    protected void shiftStrikerByAmount(int shiftAmount) {

        float min_x = getMKSUnitForPixels(Board.MIN_STRIKER_X);
        float max_x = getMKSUnitForPixels(Board.MAX_STRIKER_X);

        float offset = getMKSUnitForPixels(STRIKER_RADIUS);

        min_x += offset;
        max_x -= offset;
        float dx = getMKSUnitForPixels(shiftAmount);

        Vec2 position = counterBody[Board.INDEX_STRIKER].getPosition();
        float new_x = position.x + dx;
        new_x = Math.max(Math.min(new_x, max_x), min_x);

        counterBody[Board.INDEX_STRIKER].setTransform(new Vec2(new_x, position.y), 0f);

    }

    /**
     * Must run before a strike: it clears the pocket record, makes sure the striker is on the
     * board and turns its sensor off so it hits counters.
     */
    protected void prepareForStrike() {

        for(int i = 0; i < Board.TOTAL_COUNTERS; i++) {
            strikeData[i] = false;
        }

        counterBody[Board.INDEX_STRIKER].setActive(true);
        setStrikerSensorTo(false);
    }

    /**
     * Takes physics units directly, with no scaling.
     */
    protected void setStrikerMKSVelocityTo(float vx, float vy) {
        counterBody[Board.INDEX_STRIKER].setLinearVelocity(new Vec2(vx, vy));
    }

    /**
     * Turns a pixel drag speed into physics velocity: each component is truncated to whole pixels,
     * converted, then multiplied by 4 × 0.033 = 0.132; 300 pixels at a factor of 0.01 becomes 3
     * units and then 0.396.
     */
    protected void setStrikerVelocityTo(float vx, float vy) {

        float v_x = getMKSUnitForPixels((int)vx);
        float v_y = getMKSUnitForPixels((int)vy);

        float sensitivity = 4f; // this is to make the strike speed more dramatic;

        v_x = v_x * sensitivity * timeStep;
        v_y = v_y * sensitivity * timeStep;

        lastUserVx = v_x;
        lastUserVy = v_y;

        Vec2 striker_vel = new Vec2(v_x, v_y);
        counterBody[Board.INDEX_STRIKER].setLinearVelocity(striker_vel);
    }

    /**
     * Returns a new vector, so callers cannot change the stored values through it.
     */
    protected Vec2 getLastUserVelocity() {
        return new Vec2(lastUserVx, lastUserVy);
    }

    /**
     * True when no active body is faster than speedThreshold; inactive bodies are ignored, so an
     * empty board also ends the strike.
     */
    protected boolean shouldEndStrike() {

        for(int i = 0; i < Board.TOTAL_COUNTERS; i++) {

            if(!counterBody[i].isActive())
                continue;

            Vec2 vel = counterBody[i].getLinearVelocity();
            if(vel.length() > speedThreshold)
                return false;
        }

        return true;
    }

    /**
     * Puts one pocketed counter of the given type back on the vertical centre line at the first
     * free spot in returnCenters.
     */
    protected void returnCounterToBoard(int counterType) {

        // For the queen, or any unknown type, the range below is empty, so this index is used as
        // is; for a player type with no inactive counter it also stays at 0.
        int counterIndex = 0;

        int startIndex = 0, endIndex = -1;
        switch(counterType) {

            case Board.PLAYER_1: {
                startIndex = Board.INDEX_P1_START;
                endIndex = Board.INDEX_P1_END;
                break;
            }

            case Board.PLAYER_2: {
                startIndex = Board.INDEX_P2_START;
                endIndex = Board.INDEX_P2_END;
                break;
            }

            case Board.QUEEN: {
                counterIndex = Board.INDEX_QUEEN;
                break;
            }

            default: {
                break;
            }

        }

        // find a counter which is inactive
        for(int i = startIndex; i <= endIndex; i++) {
            if(!counterBody[i].isActive()){
                counterIndex = i;
                break;
            }
        }

        // distance is squared to compare with squared offsets: a spot is taken if any active
        // counter's centre lies within one counter diameter of it.
        float c_x =  getMKSUnitForPixels(BOARD_SIZE/2);
        float distance = getMKSUnitForPixels(COUNTER_SIZE);

        distance = distance * distance;

        // find a spot to place this counter
        boolean isPositionFound = false;

        int stepCount = 0;
        int totalCount = returnCenters.size();
        // Spots are tried from the board centre outward, alternating below and above it.
        while(!isPositionFound) {

            float c_y = returnCenters.get(stepCount);
            boolean isFound = true;

            for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {

                if(!counterBody[i].isActive())
                    continue;

                Vec2 c_position = counterBody[i].getPosition();
                float dx = c_position.x - c_x;
                float dy = c_position.y - c_y;

                if((dx * dx) + (dy * dy) <= distance){
                    isFound = false;    // fail! trying with the next location
                    break;
                }

            }

            if(isFound) {
                // found an optimum position for the counter; proceed
                counterBody[counterIndex].setTransform(new Vec2(c_x, c_y), 0f);
                counterBody[counterIndex].setLinearVelocity(new Vec2(0f, 0f));
                counterBody[counterIndex].setAngularVelocity(0f);
                counterBody[counterIndex].setActive(true);
                break;
            }

            stepCount++;

            // When every spot is blocked the counter stays off the board.
            if(stepCount >= totalCount) {

                // no free spot left; give up without placing the counter
                isPositionFound = true;
            }
        }
    }

    /**
     * Converts a body centre to screen pixels, flipping y and truncating both coordinates.
     */
    protected Point getCenterForBodyIndex(int index) {

        Vec2 b_position = counterBody[index].getPosition();
        float x = getPixelsForMKSUnit(b_position.x);
        float y = getPixelsForMKSUnit(b_position.y);

        y = BOARD_SIZE - y;

        return new Point((int)x, (int)y);
    }

    /**
     * Returns the live array, which only stays meaningful until the next prepareForStrike clears
     * it.
     */
    protected boolean[] getStrikeData() {
        return strikeData;
    }

    protected boolean isBodyActive(int bodyIndex) {
        return counterBody[bodyIndex].isActive();
    }

    protected void setStrikerSensorTo(boolean isSensor) {
        strikerFixture.setSensor(isSensor);
    }

    /**
     * Counts player counters still on the board; any other value, including the queen, gives 0.
     */
    protected int getActiveCountersForColor(int color) {

        int activeCount = 0;

        switch(color) {

            case Board.PLAYER_1: {
                for(int i = Board.INDEX_P1_START; i <= Board.INDEX_P1_END; i++) {
                    if(counterBody[i].isActive())
                        activeCount++;
                }
                break;
            }

            case Board.PLAYER_2: {
                for(int i = Board.INDEX_P2_START; i <= Board.INDEX_P2_END; i++) {
                    if(counterBody[i].isActive())
                        activeCount++;
                }
                break;
            }

            default:
                break;

        }
        return activeCount;
    }

    /**
     * Builds a practice layout: every counter is cleared, then the level picks positions in padded
     * radii around the centre (x spacing stretched by 1.9) and the body indices that fill them. In
     * level 2, body 1 sits at the centre, 10 at (cx + 1.9r, cy − 2r) and 11 at (cx − 1.9r, cy +
     * 2r).
     */
    protected void setupForTargetLevel(int level) {

        for(int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {

            counterBody[i].setAngularVelocity(0f);
            counterBody[i].setActive(false);
            counterBody[i].setLinearVelocity(ZeroVect);
        }

        float centerX = BOARD_SIZE / 2f;
        float centerY = BOARD_SIZE / 2f;
        float xFactor = 1.9f;

        float radius = PADDED_RADIUS;

        float[] xco = null, yco = null;
        int[] activeIndexes = null;
        int activeCounters = 0;

        switch(level) {

            case 1: {

                activeCounters = 1;
                xco = new float[] {centerX};
                yco = new float[] {centerY};

                activeIndexes = new int[]{1};
                targetShots = 5; // suggested number of shots
                break;
            }

            case 2: {

                activeCounters = 3;
                xco = new float[] {centerX, centerX + (xFactor * radius), centerX - (xFactor * radius)};
                yco = new float[] {centerY, centerY - (2f * radius), centerY + (2f * radius)};

                activeIndexes = new int[]{1, 10, 11};
                targetShots = 7; // suggested number of shots
                break;
            }

            case 3: {

                activeCounters = 3;
                xco = new float[] {centerX, centerX, centerX};
                yco = new float[] {centerY, centerY + (4f * radius), centerY - (4f * radius)};

                activeIndexes = new int[]{1, 10, 11};
                targetShots = 7; // suggested number of shots
                break;
            }

            case 4: {

                activeCounters = 4;
                xco = new float[] {centerX - (2f * xFactor * radius), centerX + (2f * xFactor * radius),
                       centerX - (2f * xFactor * radius), centerX + (2f * xFactor * radius)};

                yco = new float[] {centerY - (4f * radius), centerY + (4f * radius),
                       centerY + (4f * radius), centerY - (4f * radius)};

                activeIndexes = new int[]{1, 10, 11, 2};
                targetShots = 10; // suggested number of shots
                break;
            }

            case 5: {

                activeCounters = 2;
                xco = new float[] {centerX, centerX};
                yco = new float[] {centerY, centerY + (4f * radius)};

                activeIndexes = new int[]{0, 10};
                targetShots = 7; // suggested number of shots
                break;
            }

            case 6: {

                activeCounters = 5;
                xco = new float[] {centerX, centerX - (xFactor * radius), centerX - (2f * xFactor * radius),
                        centerX + (xFactor * radius), centerX + (2f * xFactor * radius)};

                yco = new float[] {centerY, centerY - (2f * radius), centerY - (4f * radius),
                        centerY + (2f * radius), centerY + (4f * radius)};

                activeIndexes = new int[]{1, 10, 2, 11, 3};
                targetShots = 12; // suggested number of shots
                break;
            }

            case 7: {

                activeCounters = 5;
                xco = new float[] {centerX, centerX - (2f * xFactor * radius), centerX + (2f * xFactor * radius),
                        centerX - (xFactor * radius), centerX + (xFactor * radius)};

                yco = new float[] {centerY, centerY, centerY,
                        centerY, centerY};

                activeIndexes = new int[]{1, 10, 2, 11, 3};
                targetShots = 12; // suggested number of shots
                break;
            }

            case 8: {
                // horizontal
                activeCounters = 3;
                xco = new float[] {centerX, centerX + (3f * xFactor * radius), centerX - (3f * xFactor * radius)};
                yco = new float[] {centerY - (6f * radius), centerY - (6f * radius), centerY - (6f * radius)};

                activeIndexes = new int[]{1, 10, 11};
                targetShots = 6; // suggested number of shots
                break;
            }

            case 9: {

                activeCounters = 2;
                xco = new float[] {centerX + (3f * xFactor * radius), centerX - (3f * xFactor * radius)};
                yco = new float[] {centerY + (6f * radius), centerY + (6f * radius)};

                activeIndexes = new int[]{1, 10};
                targetShots = 6; // suggested number of shots
                break;
            }

            case 10: {

                activeCounters = 3;
                xco = new float[] {centerX, centerX + (4f * xFactor * radius), centerX - (4f * xFactor * radius)};
                yco = new float[] {centerY, centerY, centerY};

                activeIndexes = new int[]{0, 1, 10};
                targetShots = 7; // suggested number of shots
                break;
            }

            case 11: {

                activeCounters = 2;
                xco = new float[] {centerX, centerX};
                yco = new float[] {centerY, centerY + (3f * radius)};

                activeIndexes = new int[]{0, 10};
                targetShots = 7; // suggested number of shots
                break;
            }

            case 12: {

                activeCounters = 4;
                xco = new float[] {centerX, centerX, centerX - (4f * xFactor * radius), centerX + (4f * xFactor * radius)};
                yco = new float[] {centerY - (6f * radius), centerY + (6f * radius), centerY, centerY};

                activeIndexes = new int[]{1, 2, 10, 11};
                targetShots = 12; // suggested number of shots
                break;
            }

            case 13: {

                activeCounters = 3;
                xco = new float[] {centerX, centerX + (3f * xFactor * radius), centerX - (3f * xFactor * radius)};
                yco = new float[] {centerY + (4f * radius), centerY - (4f * radius), centerY - (4f * radius)};

                activeIndexes = new int[]{10, 1, 2};
                targetShots = 6; // suggested number of shots
                break;
            }

            case 14: {

                activeCounters = 3;
                xco = new float[] {centerX, centerX + (2f * xFactor * radius), centerX - (2f * xFactor * radius)};
                yco = new float[] {centerY - (2f * radius), centerY + (2f * radius), centerY + (2f * radius)};

                activeIndexes = new int[]{10, 1, 2};
                targetShots = 6; // suggested number of shots
                break;
            }

            case 15: {

                activeCounters = 3;
                xco = new float[] {centerX, centerX + (2f * xFactor * radius), centerX - (2f * xFactor * radius)};
                yco = new float[] {centerY, centerY + (3f * radius), centerY - (3f * radius)};

                activeIndexes = new int[]{0, 1, 10};
                targetShots = 6; // suggested number of shots
                break;
            }

            // An unknown level keeps activeCounters at 0, so the board stays empty and targetShots
            // keeps its old value.
            default:
                break;
        }

        for(int i = 0; i < activeCounters; i++) {
            int counterIndex = activeIndexes[i];
            counterBody[counterIndex].setActive(true);

            // As in resetAllCounters, positions are truncated to whole pixels before conversion.
            float b_x = getMKSUnitForPixels((int) xco[i]);
            float b_y = getMKSUnitForPixels((int) yco[i]);

            counterBody[counterIndex].setTransform(new Vec2(b_x, b_y), 0f);
        }
    }

    protected int getTargetShots(){
        return targetShots;
    }

    protected void setTargetShots(int shots){
        targetShots = shots;
    }

    /**
     * Plays collision sounds during real play only; the other three callbacks are left empty.
     */
    class CounterContactListener implements ContactListener {

        @Override
        public void beginContact(Contact contact)
        {
            if(!isDeterminingAIMove){

                Fixture f1 = contact.getFixtureA();
                Fixture f2 = contact.getFixtureB();

                Vec2 v1 = f1.getBody().getLinearVelocity();
                Vec2 v2 = f2.getBody().getLinearVelocity();

                boolean shouldPlaySound = false;
                float threshold = 6f;

                // A sound plays only when either body moves faster than 6 units per second, so
                // gentle touches stay quiet.
                if(v1.length() > threshold || v2.length() > threshold){
                    shouldPlaySound = true;
                }

                if(shouldPlaySound){
                    // Two moving bodies make a hit sound; contact with a static wall makes the
                    // boundary sound.
                    if(f1.getBody().m_type != BodyType.STATIC && f2.getBody().m_type != BodyType.STATIC){
                        AudioManager.playAudio(AudioManager.SOUND_HIT);
                    }
                    else {
                        AudioManager.playAudio(AudioManager.SOUND_BOUND);
                    }
                }
            }
        }

        @Override
        public void endContact(Contact contact)
        {

        }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold)
        {

        }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse)
        {

        }
    }
}
