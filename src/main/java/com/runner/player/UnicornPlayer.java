/*
 * A single shared runner character that, on each update() call, applies gravity, advances the
 * distance counter, moves its sprite and hitbox, and resolves collisions against two platform
 * layers by reading alpha values from the Background hit map. Movement is an integer state
 * machine: jump(), floatDown() and dash() are input entry points that set state and velocity, and
 * update() moves jump, dash, landing and dying states on to run or fall when the current animation
 * finishes. For collisions, checkSurroundings() calls handleWallHit() and then handleFloorHit()
 * per layer; alpha 255 counts as solid, and alpha strictly between 0 and 255 counts as a lethal
 * edge. Tuning arrays are indexed by qualityIndex, taken from the screen density level. reset()
 * must run before update(), because it creates the dash and wish effects and the animation nodes
 * that update() uses.
 */
package com.runner.player;

import android.graphics.Color;

import com.AldeBex.R;
import com.b.geometry.Vec2;
import com.game.analytics.Analytics;
import com.runner.camera.ScrollController;
import com.c.data.GameProgress;
import com.renrenix.DashEffect;
import com.renrenix.WishEffect;
import com.game.ScreenConfig;
import com.game.audio.SoundManager;
import com.game.effect2.EffectManager;
import com.game.vibration.VibrationManager;
import com.game.level.Background;
import com.game.sprite.SpriteGroup;
import com.game.sprite2.AnimatedSprite;
import com.game.sprite2.SpriteManager;

public class UnicornPlayer extends SpriteGroup {

	/**
	 * Created lazily by getInstance(); all callers share this one player.
	 */
	private static UnicornPlayer instance = null;
	
	/**
	 * Each tuning array holds three entries indexed by qualityIndex, and entries 1 and 2 are
	 * identical. Gravity is added to verticalVelocity once per update() call and is not scaled by
	 * delta.
	 */
	private final static double[] GRAVITY = {16, 22.84375, 22.84375};
	/**
	 * Probe lengths, in pixels, for the per-pixel scans in handleFloorHit: ground snapping,
	 * step/embed limit, and slope search.
	 */
	private final static int[] groundScanRange = {62, 89, 89};
	private final static int[] fallScanRange = {29, 42, 42};
	private final static int[] slopeScanRange = {35, 50, 50};
	private static int[] footOffset = {10, 15, 15};
	private static int[] dashOffset = {21, 33, 33};
	private static int[] dashHeight = {21, 33, 33};
	private static int[] hitboxWidth = {88, 135, 135};
	/**
	 * Height of the head probe above the feet, for example 48 - 10 = 38 at index 0; the wall and
	 * ledge checks sample at bounds.bottom minus this.
	 */
	private static int[] headOffset = {48 - footOffset[0], 72 - footOffset[1], 72 - footOffset[2]};
	private static int[] spriteOffsetX = {44, 68, 68};
	
	/**
	 * runSpeed = runSpeedBase + runBoost, where the boost grows by runBoostStep per 1000 distance
	 * and is capped at maxRunBoost. At index 0 that is 6 rising to 16, plus runSpeedBonus (2)
	 * while dashing.
	 */
	private final static double[] maxRunBoost = {10, 14.27734375, 14.27734375};
	private final static double[] runBoostStep = {0.5, 0.7138671875, 0.7138671875};
	private final static double[] runSpeedBase = {6, 8.56640625, 8.56640625};
	private final static double[] runSpeedBonus = {2, 2.85546875, 2.85546875};
	
	private final static double[] jumpImpulse = {-440, -628.203125, -628.203125};
	private final static int[] dyingSpeed = {32, 32, 32};
	/**
	 * Upward launch on death: 475, or 575 when deathCause is non-zero (see die()).
	 */
	private final static int[] deathLaunchSpeed = {665 - 190, 665 - 190, 665 - 190}; 
	private final static int[] deathSinkSpeed = {85, 85, 85};
	private final static double[] jumpAnimSpeed = {.4, .4, .4};
	/**
	 * 46.0 / 92 equals 0.5, so all three fall-animation speeds are the same.
	 */
	private final static double[] fallAnimSpeed = {.5, 46.0 / 92, 46.0 / 92};

	/**
	 * Values held in state; each is checked by plain equality throughout the class.
	 */
	public final static int DEFAULT_STATE = 0;
	public final static int FIRST_JUMP_STATE = 1;
	public final static int SECOND_JUMP_STATE = 2;
	public final static int FALLING_STATE = 3;
	public final static int LANDING_STATE = 4;
	public final static int DASHING_STATE = 5;
	public final static int DYING_STATE = 6;
	public final static int DEAD_STATE = 7;

	private int state = DEFAULT_STATE;
	private double verticalVelocity = 0;
	/**
	 * Grows by scrollSpeed * delta, truncated, on every living update; updateRunSpeed derives the
	 * speed tier from it.
	 */
	private int distance = 0;
	private int level = 0;
	private int lives = 3;
	/**
	 * Set only by the ledge placement in handleFloorHit. If the feet are inside solid while it is
	 * set, the next floor check kills the player.
	 */
	private boolean onGround = false;
	/**
	 * Jumps and dashes used since the last landing; jump() allows two and dash() allows three.
	 */
	private int jumpCount = 0;
	private int dashCount = 0;
	private int fairyMultiplier = 1;
	private int multiplier = 1;
	private int runSoundId = -1;
	private double scrollSpeed = 180;
	private int deathCause = 0;
	/**
	 * Last distance / 1000 seen by updateRunSpeed; a change adds one boost step.
	 */
	private int segment = 0;
	private double runSpeed = 0;
	/**
	 * Built from the index-0 tables, so it follows the base tuning whatever qualityIndex is.
	 */
	private double visualSpeed = 0;
	private double runBoost = 0;
	private double visualBoost = 0;
	/**
	 * Only ever lowered by setNearestObstacle; update() clears it once it drops below -256.
	 */
	private double nearestObstacle = Integer.MAX_VALUE;
	private boolean dashShown = false;
	private DashEffect dashEffect = null;
	private int dashShowCount = 0;
	private WishEffect wishEffect = null;
	private int jumpSoundId = -1;
	/**
	 * True only after a first jump; it gates whether the rainbowFall trail starts when the jump
	 * animation ends.
	 */
	private boolean jumping = false;
	private int[] rainbowOffsetX = new int[3];
	private int[] rainbowOffsetY = {-10, -10, -10};
	private boolean trailActive = false;
	private boolean gliding = false;
	/**
	 * Chooses which fall trail update() moves: rainbowFallFader after running off an edge,
	 * rainbowFall after a jump.
	 */
	private boolean fadeFall = false;
	private double dashSpeed = 0;
	private double dashDistance = 0;
	private double dashTime = 0;
	private int qualityIndex = 0;
	private float doubleJumpFxX = 0;
	private float doubleJumpFxY = 0;
	private int[] wishScores;
	private double airTime = 0;
	private boolean airTimeReported = false;
	private boolean invincible = false;
	/**
	 * Counts down by delta * 1000 per update; dash() refuses to start until it reaches 0 or below.
	 */
	private double dashCooldown = 0;


	/**
	 * Starts at x 0, half the screen height down. The double-jump effect offset depends on whether
	 * the screen is wider than 480.
	 */
	private UnicornPlayer() {
		super(new Vec2(0, SpriteManager.getInstance().getHeight() / 2));	
		
		if(SpriteManager.getInstance().getWidth() > 480) {
			doubleJumpFxX = 110;
			doubleJumpFxY = 16;
		} else {
			doubleJumpFxX = 30;
			doubleJumpFxY = 16;
		}
		
		qualityIndex = ScreenConfig.getInstance().getDensityLevel();
		
		lives = 3;
		
		wishScores = new int[3];
	}
	
	/**
	 * Not synchronized; the first caller creates the instance.
	 */
	public static UnicornPlayer getInstance() {
		if(instance == null) {
			instance = new UnicornPlayer();
		}
		return instance;
	}
	
	/**
	 * A fully opaque hit-map pixel is treated as solid platform.
	 */
	private boolean isOpaqueAt(final Vec2 pos, int layer) {
		return Color.alpha(Background.getInstance().getPlatformHitAt(pos, layer)) == 255;
	}
	
	/**
	 * Alpha 0 and alpha 255 both return false; only intermediate alpha marks an edge.
	 */
	private boolean isPartlyTransparentAt(final Vec2 pos, int layer) {
		int c = Color.alpha(Background.getInstance().getPlatformHitAt(pos, layer));
		return c != 0 && c != 255;
	}
	
	// A partly transparent pixel at the head or feet is an obstacle edge
	private void handleWallHit(int layer) {
		// Probes the hitbox's right edge at head height first; a hit there kills the player
		// without checking the feet.
		if(state == DASHING_STATE || state == FALLING_STATE || state == FIRST_JUMP_STATE || state == SECOND_JUMP_STATE) {
			Vec2 topXY = new Vec2(); 
			Vec2 bottomXY = new Vec2();

			topXY.setX(bounds.right);
			topXY.setY(bounds.bottom - headOffset[qualityIndex]);

			if(isPartlyTransparentAt(topXY, layer)) {
				deathCause = 2;
				die();
			} else {
				bottomXY.setX(bounds.right);
				bottomXY.setY(bounds.bottom);
				
				// An edge pixel at the feet is lethal only when the head-height pixel above it is
				// not solid, so a solid column rising past the head falls to the floor logic
				// instead.
				if(isPartlyTransparentAt(bottomXY, layer)) {
					bottomXY.setX(bounds.right);
					bottomXY.setY(bounds.bottom - headOffset[qualityIndex]);
					
					if(!isOpaqueAt(bottomXY, layer)) {
						deathCause = 2;
						die();
					}
				}
			}
		}
	}
	
	/**
	 * Runs two phases. The first covers running and dashing (embedded feet, ground snapping, slope
	 * tilt, running off edges); the second covers airborne and dashing states (head ledges,
	 * landing). A dash goes through both phases.
	 */
	private void handleFloorHit(int layer) {	
		if(state == DEFAULT_STATE || state == DASHING_STATE) {
			Vec2 bottomXY = new Vec2(); 
			int yCheck = bounds.bottom; 
	
			bottomXY.setX(bounds.right);
			bottomXY.setY(bounds.bottom);
			

			// The feet are inside solid. After a ledge placement (onGround) this is fatal;
			// otherwise the code scans up to find the surface. If it is still solid after
			// fallScanRange pixels (29 at index 0), the rise is too tall and the player dies.
			if(isOpaqueAt(bottomXY, layer)) {
				if(onGround) {
					deathCause = 2;
					die();
					return;
				}
				
				yCheck = bounds.bottom;
				int yProbe = 0;
				do {
					yCheck--;
					bottomXY.setY(yCheck);
					yProbe++;
				} while(yProbe < fallScanRange[qualityIndex] &&  isOpaqueAt(bottomXY, layer));
				
				if(yProbe >= fallScanRange[qualityIndex]) {
					deathCause = 2;
					die();
					return;
				}
				
				// While running, yCheck moves back down one pixel so the feet rest on the top
				// solid pixel; during a dash they stay one pixel above it.
				if(state == DEFAULT_STATE) {
					yCheck++;
				}

				// Shifts top by the same amount as bottom so the hitbox keeps its height.
				int deltaY = (int) position.getY() - yCheck;

				bounds.bottom = yCheck;
				bounds.top -= deltaY;

				this.position.setY(yCheck);
				verticalVelocity = 0;
				
				// Rescans upward from the new foot position to find a slope angle. With a level
				// surface, atan2(dx, 0) is 90 degrees, and subtracting 90 gives a rotation of 0.
				bottomXY.setY(bounds.bottom);
				yCheck = bounds.bottom;
				yProbe = 0;
				do {
					yCheck--;
					bottomXY.setY(yCheck);
				} while(yProbe++ < slopeScanRange[qualityIndex] && isOpaqueAt(bottomXY, layer));
				
				// tilt the sprite to follow the slope
				if(yProbe < slopeScanRange[qualityIndex]) {
					yCheck++;
					bottomXY.setY(yCheck);
					double angle = Math.toDegrees(Math.atan2(bottomXY.getX() - bounds.left, bounds.bottom - bottomXY.getY())) - 90;
					node.setRotation((float) angle);
				}
			} else {
				// Nothing solid under the right edge. While running, the code probes down from x =
				// spriteOffsetX for up to groundScanRange pixels and, if ground is found, snaps
				// the feet onto it.
				if(state == DEFAULT_STATE) {
					bottomXY.setX(spriteOffsetX[qualityIndex]);
					bottomXY.setY(bounds.bottom);
	
					yCheck = bounds.bottom;
					int yProbe = 0;
					do {
						yCheck++;
						bottomXY.setY(yCheck);
						yProbe++;
					} while(yProbe < groundScanRange[qualityIndex] &&  !isOpaqueAt(bottomXY, layer));
					
					if(yProbe < groundScanRange[qualityIndex]) {
						verticalVelocity = 0;
						int deltaY = (int) position.getY() - yCheck;
	
						bounds.bottom = yCheck;
						bounds.top -= deltaY;
		
						this.position.setY(yCheck);
					}
					
					// A second downward probe at the right edge. If it finds ground within
					// slopeScanRange, the sprite tilts toward it; if not, the player has run off
					// an edge and starts falling.
					bottomXY.setX(bounds.right);
					bottomXY.setY(bounds.bottom);
					
					yCheck = (int) bottomXY.getY();
					yProbe = 0;
					do {
						yCheck++;
						bottomXY.setY(yCheck);
					} while(yProbe++ < slopeScanRange[qualityIndex] && !isOpaqueAt(bottomXY, layer));
					
					if(yProbe < slopeScanRange[qualityIndex]) {
						bottomXY.setY(yCheck);
						double angle = Math.toDegrees(Math.atan2(bottomXY.getX() - bounds.left, bounds.bottom - bottomXY.getY())) - 90;
						node.setRotation((float) angle);
					} else {
						// Starting a fall resets the jump, dash and cooldown counters, so both
						// jumps and all three dashes are available in the air.
						if(state != DASHING_STATE) { 
							state = FALLING_STATE;
							this.showNode("fall");
							((AnimatedSprite) this.node).setSpeed(fallAnimSpeed[qualityIndex]);
							gliding = true;
							fadeFall = true;
							EffectManager.getInstance().triggerEffect(
									"rainbowFallFader", 
									new Vec2(position.getX() - rainbowOffsetX[qualityIndex], 
											 position.getY() - this.node.getHeight() + rainbowOffsetY[qualityIndex] + footOffset[qualityIndex]), 
									0.0f);
							
							SoundManager.getInstance().stopSound(runSoundId);
							
							jumpCount = 0;
							dashCount = 0;
							dashCooldown = 0;
							return;
						}
					}
				}
			}
		}
		
		// Cleared on every airborne check, so onGround only survives the frame in which a ledge
		// placement sets it.
		if(state == DASHING_STATE || state == FALLING_STATE || state == FIRST_JUMP_STATE || state == SECOND_JUMP_STATE) {
			Vec2 topXY = new Vec2(); 
			int yProbe, yCheck;

			onGround = false;
			
			topXY.setX(bounds.right);
			topXY.setY(bounds.bottom - headOffset[qualityIndex]);

			// step up onto a ledge that is low enough
			if(isOpaqueAt(topXY, layer)) {
				// Walks down from head height while the pixel stays solid, for at most
				// fallScanRange + 1 pixels. The feet then go headOffset below the first open
				// pixel, which leaves the head probe just outside the solid.
				yCheck = (int) topXY.getY();
				yProbe = 0;
				
				do {
					yCheck++;
					topXY.setY(yCheck);
					yProbe++;
				} while(yProbe <= fallScanRange[qualityIndex] && isOpaqueAt(topXY  , layer));
				
				if(yProbe > fallScanRange[qualityIndex]) {
					deathCause = 2;
					die();
					return;
				}
				
				verticalVelocity = 0;

				// Same top-and-bottom shift as elsewhere, here relative to the new foot y.
				int deltaY = (int) position.getY() - (int) topXY.getY() - headOffset[qualityIndex];

				bounds.bottom = (int) topXY.getY() + headOffset[qualityIndex];
				bounds.top -= deltaY;

				this.position.setY((int) topXY.getY() + headOffset[qualityIndex]);
				onGround = true;
				return;
			}
			
			// while airborne, solid ground at the feet means landing
			if(state != DASHING_STATE) {
				// This landing scan has no length limit; it climbs until it leaves solid and then
				// steps back one pixel onto the surface.
				Vec2 bottomXY = new Vec2(bounds.right, bounds.bottom);
				
				if(isOpaqueAt(bottomXY, layer)) {
					state = LANDING_STATE;
					this.showNode("land");
					
					yCheck = bounds.bottom;
					do {
						yCheck--;
						bottomXY.setY(yCheck);
					} while(isOpaqueAt(bottomXY, layer));
					yCheck++;
					
					int deltaY = (int) position.getY() - yCheck;

					bounds.bottom = yCheck;
					bounds.top -= deltaY;

					this.position.setY(yCheck);
					verticalVelocity = 0;
					jumpCount = 0;
					dashCount = 0;
					dashCooldown = 0;
					gliding = false;
				}
			}
		}
	}

	/**
	 * Coarse hitbox-rectangle test that gates the more expensive pixel probes.
	 */
	private boolean isTouchingAt(int layer) {
		return Background.getInstance().intersectsPlatform(bounds, layer);
	}
	
	/**
	 * Layer 0 is handled before layer 1. A death from a wall hit skips the floor handling, and
	 * layer 1 is only examined while the player is still alive.
	 */
	private void checkSurroundings() {
		if(state != DEAD_STATE && state != DYING_STATE) {
			
			if(isTouchingAt(0)) {
				handleWallHit(0);
				
				if(state == DEAD_STATE || state == DYING_STATE) {
					return;
				}
				handleFloorHit(0);
			}
			
			// Both layers can adjust position in the same frame, layer 1 working from whatever
			// layer 0 left.
			if(isTouchingAt(1)) {
				handleWallHit(1);
				
				if(state != DEAD_STATE && state != DYING_STATE) {
					handleFloorHit(1);
				}
			}
		}
	}

	/**
	 * Reads its own state through getInstance(), which returns this same object. Dead and dying
	 * players report a speed of 0.
	 */
	private void updateRunSpeed() {
		if(getInstance().getState() != UnicornPlayer.DEAD_STATE && getInstance().getState() != UnicornPlayer.DYING_STATE) {
			int d = getInstance().getDistance();

			// Example at index 0: crossing distance 3000 makes segment 3 and adds 0.5, giving a
			// speed of 6 + 1.5 = 7.5. After 20 steps the boost caps at 10.
			if(d / 1000 != segment) {
				segment = d / 1000;
				runBoost += runBoostStep[qualityIndex];
				visualBoost += runBoostStep[0];
				if(runBoost > maxRunBoost[qualityIndex]) {
					runBoost = maxRunBoost[qualityIndex];
					visualBoost = maxRunBoost[0];
				}
			}
			runSpeed = runSpeedBase[qualityIndex] + runBoost;
			visualSpeed = runSpeedBase[0] + visualBoost;
			if(getInstance().getState() == UnicornPlayer.DASHING_STATE) {
				runSpeed += runSpeedBonus[qualityIndex];
				visualSpeed += runSpeedBonus[0];
			}
			
			// Run animation speed scales from 1.5 with no boost to 2.5 at the cap.
			updateNode("run", 1.5 + runBoost / maxRunBoost[qualityIndex]);
		} else {
			runSpeed = 0;
			visualSpeed = 0;
		}
	}

	/**
	 * Per-frame order: timers and hint effects, gravity, distance, vertical move, fall-out death,
	 * animation-end transitions, bounds, collisions, dash slide and sprite placement, run speed,
	 * trail positions, run sound, air time. Collision runs after updateBounds so the probes see
	 * this frame's position.
	 */
	@Override
	public void update(double delta) {
			dashCooldown -= delta * 1000;

			wishEffect.update(delta);
			
			// Re-arms the dash hint: a cleared value lets the next obstacle reported through
			// setNearestObstacle be recorded.
			if(nearestObstacle < -256) {
				nearestObstacle = Integer.MAX_VALUE;
				dashShown = false;
			}

			// Shows the dash hint at most three times per reset, each time an obstacle comes
			// within one screen width.
			if(!dashShown && 
			   nearestObstacle < SpriteManager.getInstance().getWidth() && 
			   dashShowCount < 3) {
				dashEffect.start();
				dashShown = true;
				dashShowCount++;
			}

			dashEffect.update(delta);

			// No gravity while dashing, so a dash holds its height. Gliding adds double gravity
			// per frame, and dying uses dyingSpeed (32) instead.
			if(state != DASHING_STATE) {
				if(gliding) {
					verticalVelocity += GRAVITY[qualityIndex] * 2;
				} else if(state == DYING_STATE) {
					verticalVelocity += dyingSpeed[qualityIndex];
				} else {
					verticalVelocity += GRAVITY[qualityIndex];
				}
			}
			
			if(state != DEAD_STATE && state != DYING_STATE) {
				// Truncated each frame. At scrollSpeed 180 and delta 0.016 this adds (int) 2.88 =
				// 2, not 2.88.
				distance += (int) (scrollSpeed * delta); 
			}
			
			position.translateY(verticalVelocity * delta);
			
			// The dying head also drifts along x at deathSinkSpeed per unit of delta.
			if(state == DYING_STATE) {
				position.translateX(deathSinkSpeed[qualityIndex] * delta);
			}
			
			int levelWidth = Background.getInstance().getLevelWidth();

			// Falling past the value from getLevelWidth() kills the player with deathCause 0;
			// pixel-probe deaths use 2.
			if(position.getY() > levelWidth && state != DEAD_STATE && state != DYING_STATE) {
				deathCause = 0;
				die();
			}
			
			// Transitions taken only when the current non-looping animation has finished.
			if(((AnimatedSprite) node).isFinished()) {
				switch(state) {
				case FALLING_STATE:
					showNode("fallLoop");
					break;
				// The first jump's end clears the jump trail. The fall trail starts only if
				// jumping is still true, meaning no second jump has happened.
				case FIRST_JUMP_STATE:
					state = FALLING_STATE;
					showNode("fall");
					AnimatedSprite fSprite = (AnimatedSprite) node;
					EffectManager.getInstance().restartEffect("rainbowJump"); 
					if(jumping) {
						fadeFall = false;
						EffectManager.getInstance().triggerEffect(
								"rainbowFall", 
								new Vec2(position.getX() - rainbowOffsetX[qualityIndex], 
										 position.getY() - this.node.getHeight() + rainbowOffsetY[qualityIndex] + footOffset[qualityIndex]), 
								0.0f);
					}
					// Gliding freezes the fall animation and its trail at speed 0, matching what
					// floatDown() does mid-air.
					if(gliding) {
						fSprite.setSpeed(0);
						if(jumping) {
							EffectManager.getInstance().setEffectSpeed("rainbowFall", 0);
						}
					} else {
						fSprite.setSpeed(fallAnimSpeed[qualityIndex]);
						if(jumping) {
							EffectManager.getInstance().setEffectSpeed("rainbowFall", fallAnimSpeed[qualityIndex]);
						}
					}
					break;
				case SECOND_JUMP_STATE:
					state = FALLING_STATE;
					showNode("fall");
					AnimatedSprite fiSprite = (AnimatedSprite) node;
					if(gliding) {
						fiSprite.setSpeed(0);
					} else {
						fiSprite.setSpeed(fallAnimSpeed[qualityIndex]);
					}
					break;
				case LANDING_STATE:
					state = DEFAULT_STATE;
					showNode("run");
					break;
				// When the dash animation ends, the player resumes running if the foot point is
				// solid on the first touched layer, and falls otherwise.
				case DASHING_STATE:
					if(isTouchingAt(0)) {
						if(isOpaqueAt(position, 0)) {
							state = DEFAULT_STATE;
							showNode("run");
						} else {
							state = FALLING_STATE;
							showNode("fall");
							((AnimatedSprite) this.node).setSpeed(fallAnimSpeed[qualityIndex]);
						}
					} else if(isTouchingAt(1)) {
						if(isOpaqueAt(position, 1)) {
							state = DEFAULT_STATE;
							showNode("run");
						} else {
							state = FALLING_STATE;
							showNode("fall");
							((AnimatedSprite) this.node).setSpeed(fallAnimSpeed[qualityIndex]);
						}
					} else {
						state = FALLING_STATE;
						showNode("fall");
						((AnimatedSprite) this.node).setSpeed(fallAnimSpeed[qualityIndex]);
					}
					break;
				// die() sets the scale to 0, and each finished-animation update adds 0.02. The
				// head reaches DEAD after 40 steps (0.8) for a non-zero cause, or 50 steps (1.0)
				// for cause 0.
				case DYING_STATE:
						Vec2 scale = new Vec2();
						scale.copyFrom(node.getScale());
						
						if (deathCause != 0) {
							scale.translate(.02f, .02f);
						} else {					
							scale.translate(.02f, .02f);
						}
						node.setScale(scale);
						
						if(deathCause != 0) {
							if(scale.getX() >= .8) {
								state = DEAD_STATE;
							}
						} else {
							if(scale.getX() >= 1) {
								state = DEAD_STATE;
							}
						}

					break;
				}
			}

			updateBounds();
			checkSurroundings();
			

			// The dash slide moves at 400 * 0.5 = 200 per unit of delta; at delta 1/60 it passes
			// 20 after seven frames. It then holds while dashTime accumulates.
			if(state == DASHING_STATE) {
				dashDistance += 400 * dashSpeed * delta;
				
				if(dashDistance > 20) {
					dashSpeed = 0;
					dashTime += delta;
				} else if(dashDistance < 0) {
					dashDistance = 0;
					dashSpeed = 0;
				}
				
				// After 0.4 of held time the slide reverses at -0.25 (100 per unit of delta) until
				// the distance is clamped at 0.
				if(dashTime > .4) {
					dashSpeed = -0.25;
				}
				
				// While dashing, the sprite is drawn 100 left of position, offset by the slide
				// distance. The pivot is centred on the shorter dash body.
				node.setPosition(new Vec2(
						position.getX() - 100 + (float) dashDistance, 
						position.getY() - this.node.getHeight() + dashOffset[qualityIndex] + footOffset[qualityIndex]));
				node.setPivot(new Vec2(
						spriteOffsetX[qualityIndex], 
						(this.node.getHeight() - footOffset[qualityIndex] - dashOffset[qualityIndex] - dashHeight[qualityIndex]) / 2 + dashHeight[qualityIndex]));
			} else {
				node.setPosition(new Vec2(
						position.getX(), 
						position.getY() - this.node.getHeight() + footOffset[qualityIndex]));
				node.setPivot(new Vec2(spriteOffsetX[qualityIndex], (this.node.getHeight() - footOffset[qualityIndex]) / 2));
			}
			
			updateRunSpeed();
			
			Vec2 fxPos = new Vec2(position.getX() - rainbowOffsetX[qualityIndex], position.getY() - this.node.getHeight() + rainbowOffsetY[qualityIndex] + footOffset[qualityIndex]); 

			if(state == FIRST_JUMP_STATE) {
				EffectManager.getInstance().moveEffect("rainbowJump", fxPos, 0);
			} else if(state == FALLING_STATE) {
				if(fadeFall) {
					EffectManager.getInstance().moveEffect("rainbowFallFader", fxPos, 0);
				} else {
					EffectManager.getInstance().moveEffect("rainbowFall", fxPos, 0);
				}
			}
			
			fxPos = new Vec2(position.getX() - doubleJumpFxX, position.getY() - this.node.getHeight() - doubleJumpFxY + footOffset[qualityIndex]);
			EffectManager.getInstance().moveEffect("doubleJump", fxPos, 0);
			
			// Restarts the hoof sound once per run cycle, when the animation first reaches frame
			// 5; trailActive blocks repeats until the frame drops back below 5.
			if(state == DEFAULT_STATE) {
				AnimatedSprite aSprite = (AnimatedSprite) this.node;
		
				if(aSprite.getCurrentFrame() >= 5 && !trailActive) {
					trailActive = true;
					stopRunSound();
					startRunSound();
				} else if(aSprite.getCurrentFrame() < 5) {
					trailActive = false;
				}
			}
			
			// Air time adds up delta across every airborne state and is cleared only by reset().
			// The analytics event is sent once, when the total reaches 300.
			if(state == FIRST_JUMP_STATE || state == SECOND_JUMP_STATE || state == FALLING_STATE ) {
				airTime += delta;
				
				if(airTime >= 300 && !airTimeReported) {
					airTimeReported = true;
					
					Analytics.getInstance().logEvent("457124");
				}
			}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Ignored when level is 3 or more; otherwise it overwrites the slot for the current level.
	 */
	public void recordWishScore(int c) {
		if(level < 3) {
			wishScores[level] = c;
		}
	}

	public void setInvincible(boolean inv) {
		invincible = inv;
	}

	public int getWishScore(int level) {
		return this.level < 3 ? wishScores[level] : 0;	
	}
	
	public void stopRunSound() {
		SoundManager.getInstance().stopSound(runSoundId);
	}
	
	/**
	 * Keeps the smallest value reported until update() clears it.
	 */
	public void setNearestObstacle(double obs) {
		if(obs < nearestObstacle) {
			nearestObstacle = obs;
		}
	}

	@Override
	public void updateBounds() {
		int newX = 0;
		int newY = 0;
		
		if(node != null) {
			if(state == DASHING_STATE) {
				newX = (int) position.getX() - 100;
				newY = (int) position.getY() - this.node.getHeight() + footOffset[qualityIndex] + dashOffset[qualityIndex] + dashHeight[qualityIndex];
				
				bounds.set(newX, newY, hitboxWidth[qualityIndex], (int) position.getY());
			} else {
				newX = (int) position.getX();
				newY = (int) position.getY() - this.node.getHeight() + footOffset[qualityIndex];
				
				bounds.set(newX, newY, hitboxWidth[qualityIndex], (int) position.getY());
			}
		}
	}

	public void addDistance(int d) {
		distance += d;
	}
	
	/**
	 * Values outside 1 to 3 are ignored.
	 */
	public void setLives(int l) {
		if(l >= 1 && l <= 3) {
			lives = l;
		}
	}

	/**
	 * Only values below 3 are accepted, which keeps level inside wishScores.
	 */
	public void setLevel(int l) {
		if(l < 3) {
			level = l;
		}
	}

	public void setFairyMultiplier(int s) {
		fairyMultiplier = s;
	}

	public void setMultiplier(int m) {
		multiplier = m;
	}

	/**
	 * Restores the per-run fields and rebuilds the effects and animation nodes. lives, level and
	 * wishScores are kept across calls.
	 */
	public void reset() {
		this.position.setPosition(0, SpriteManager.getInstance().getHeight() / 2);
		state = DEFAULT_STATE;
		verticalVelocity = 0;
		distance = 0;
		onGround = false;
		jumpCount = 0;
		dashCount = 0;
		dashCooldown = 0;
		fairyMultiplier = 1;
		multiplier = 1;
		runSoundId = -1;
		segment = 0;
		runSpeed = 0;
		visualSpeed = 0;
		runBoost = 0;
		visualBoost = 0;
		nearestObstacle = Integer.MAX_VALUE;
		dashEffect = new DashEffect();
		dashShowCount = 0;
		dashShown = false;
		trailActive = false;
		gliding = false;
		fadeFall = false;
		airTime = 0;
		airTimeReported = false;
		invincible = false;
		
		// Every body animation shares this draw index; the separate head node uses
		// Integer.MAX_VALUE - 1 instead.
		Integer index = SpriteManager.getInstance().getNextIndex();

		addNode(
				"run",
				ScreenConfig.getInstance().getDrawableId("run"),
				4, 9, 36, 30.0f, 1.5, true, 
				index,
				new Vec2(1,1), true);
		
		addNode(
				"jump",
				ScreenConfig.getInstance().getDrawableId("jump"),
				1, 9, 9, 30.0f, jumpAnimSpeed[qualityIndex], false,
				index,
				new Vec2(1, 1), true);
		
		addNode(
				"fall",
				ScreenConfig.getInstance().getDrawableId("fall"),
				1, 12, 12, 30.0f, fallAnimSpeed[qualityIndex], false, 
				index,
				new Vec2(1, 1), true);

		addNode("fallLoop",
				ScreenConfig.getInstance().getDrawableId("fall_loop"),
				1, 10, 10, 30.0f, 1.0, true, 
				index,
				new Vec2(1, 1), true);
		
		addNode("land",
				ScreenConfig.getInstance().getDrawableId("land"),
				1, 1, 1, 30.0f, 1.0, false, 
				index,
				new Vec2(1, 1), true);
		
		addNode(
				"dash",
				ScreenConfig.getInstance().getDrawableId("charge"),
				4, 4, 14, 30.0f, 1.0, false, 
				index,
				new Vec2(1, 1), true);
		
		addNode(
				"head",
				ScreenConfig.getInstance().getDrawableId("separate_head"),
				1, 1, 1, 30.0f, 1.0, false, 
				Integer.MAX_VALUE - 1,
				new Vec2(1, 1), true);
		
		this.showNode("run");
		
		node.setPosition(new Vec2(
				position.getX(), position.getY() - node.getHeight() + footOffset[qualityIndex]));
		
		// The wish effect is built from the current lives, so setLives must come before reset for
		// it to match.
		wishEffect = new WishEffect(lives);
	}

	public void setDeathCause(int deathCause) {
		this.deathCause = deathCause;
	}

	public void startRunSound() {
		runSoundId = SoundManager.getInstance().playSound(R.raw.unicornrunhooves, false); 
	}

	public double getRunSpeed() {
		return runSpeed;
	}
	
	public double getVisualSpeed() {
		return visualSpeed;
	}

	public double getVerticalVelocity() {
		return verticalVelocity;
	}

	public int getDistance() {
		return distance;
	}

	public int getLives() {
		return lives;
	}

	public int getLevel() {
		return level;
	}						

	public int getState() {
		return state;
	}

	public int getFairyMultiplier() {
		return fairyMultiplier;
	}

	public int getMultiplier() {
		return multiplier;
	}
	
	public int getDeathCause() {
		return deathCause;
	}
	
	public boolean isInvincible() {
		return invincible;
	}
	
	/**
	 * Repeated calls while dying or dead do nothing. Active trails and the run sound are stopped,
	 * the explosion is placed, and the body is replaced by the head node.
	 */
	public void die() {
		if(state != DYING_STATE && state != DEAD_STATE) {
			EffectManager.getInstance().restartEffect("rainbowFall");
			EffectManager.getInstance().restartEffect("rainbowFallFader");
			EffectManager.getInstance().restartEffect("rainbowJump");
			EffectManager.getInstance().restartEffect("doubleJump");
			SoundManager.getInstance().stopSound(runSoundId);
			
			if(state == DASHING_STATE) {
				this.showNode("run");
			}
			
			EffectManager.getInstance().triggerEffect("explode", new Vec2(0, 0), 0);
			int width = EffectManager.getInstance().getEffect("explode").getNode().getWidth();
			int height = EffectManager.getInstance().getEffect("explode").getNode().getHeight();
			// Centres the explosion on the sprite using integer halves of the size difference.
			float x = position.getX() - ((width - this.node.getWidth()) / 2);
			float y = position.getY() - this.node.getHeight() - (((height - this.node.getHeight()) / 2));
			
			EffectManager.getInstance().moveEffect("explode", new Vec2(x, y), 0);
			SoundManager.getInstance().playSound(R.raw.unicorndeathexplosion, false);
			
			this.showNode("head");
			
			// For a fall-out death (cause 0), the head is moved back to a y derived from the
			// screen height and the scroll position.
			if(deathCause == 0) {
				position.setY((int)(SpriteManager.getInstance().getHeight() - ScrollController.getInstance().getPosition().getY()));
			}
			
			state = DYING_STATE;
			runSpeed = 0;
			visualSpeed = 0;
			this.recordWishScore(distance);
			// Lives stop at 0; the wish score records the distance reached in this run.
			if(lives > 0) {
				lives--;
			}
			
			// Launches the head upward, and DYING gravity later pulls it back down.
			verticalVelocity = -deathLaunchSpeed[qualityIndex];
			if(deathCause != 0) {
				verticalVelocity = -(deathLaunchSpeed[qualityIndex]  + 100);
			}
			
			// Starting from scale 0 lets the DYING branch in update() grow the head.
			node.setScale(new Vec2(0,0));
			
			ScrollController.getInstance().startSway();
			if(GameProgress.getInstance().isVibrationOn()) {
				VibrationManager.getInstance().vibrate(300);
			}
		}
	}

	/**
	 * At most two jumps before landing, running off an edge, or a dash refund resets jumpCount.
	 * Each jump sets verticalVelocity to jumpImpulse (-440 at index 0) rather than adding to it.
	 */
	public void jump() {
		if(state != DYING_STATE && state != DEAD_STATE && jumpCount < 2) {
			SoundManager.getInstance().stopSound(runSoundId);
			gliding = false;
			// The second jump clears the first jump's trails and sets jumping to false, so no fall
			// trail starts afterwards.
			if(jumpCount == 1) {
				EffectManager.getInstance().restartEffect("rainbowJump");
				EffectManager.getInstance().restartEffect("rainbowFall");
				EffectManager.getInstance().restartEffect("rainbowFallFader");
				jumping = false;

				state = SECOND_JUMP_STATE;
				this.showNode("jump");
				
				((AnimatedSprite) this.node).setSpeed(jumpAnimSpeed[qualityIndex]);
				node.reset();
				
				verticalVelocity = jumpImpulse[qualityIndex];
				SoundManager.getInstance().stopSound(jumpSoundId);
				SoundManager.getInstance().playSound(R.raw.unicorndoublejumpharp, false);
				
				node.setRotation(0);
				
				if(ScreenConfig.getInstance().getDensityLevel() == 0) {
					EffectManager.getInstance().triggerEffect(
							"doubleJump", 
							new Vec2(
									position.getX() - doubleJumpFxX,
									position.getY() - this.node.getHeight() - doubleJumpFxY + footOffset[qualityIndex]),
									0);
				} else {
					EffectManager.getInstance().triggerEffect(
							"doubleJump", 
							new Vec2(
									position.getX() - doubleJumpFxX,
									position.getY() - this.node.getHeight() - doubleJumpFxY + footOffset[qualityIndex]),
									0);
				}
			} else {
				state = FIRST_JUMP_STATE;
				this.showNode("jump");
				
				((AnimatedSprite) this.node).setSpeed(jumpAnimSpeed[qualityIndex]);
				node.reset();
				jumping = true;
				jumpSoundId = SoundManager.getInstance().playSound(R.raw.unicornjumpsparkle, false); 
				verticalVelocity = jumpImpulse[qualityIndex];
				node.setRotation(0);
				
				EffectManager.getInstance().triggerEffect(
					"rainbowJump", 
					new Vec2(
							position.getX() - rainbowOffsetX[qualityIndex], 
							position.getY() - this.node.getHeight() + rainbowOffsetY[qualityIndex] + footOffset[qualityIndex]), 
					0.0f);
				
				EffectManager.getInstance().setEffectSpeed("rainbowJump", jumpAnimSpeed[qualityIndex]);
			}
			
			// Position and pivot are refreshed straight away so the new animation lines up before
			// the next update().
			jumpCount++;
			
			node.setPosition(new Vec2(
					position.getX(), 
					position.getY() - this.node.getHeight() + footOffset[qualityIndex]));
			node.setPivot(new Vec2(spriteOffsetX[qualityIndex], (this.node.getHeight() - footOffset[qualityIndex]) / 2));
		}
	}
	
	/**
	 * Has an effect only in the air. It freezes the animation and trail, and sets gliding, which
	 * update() reads when adding gravity.
	 */
	public void floatDown() {
		if(state == FIRST_JUMP_STATE || state == SECOND_JUMP_STATE  || state == FALLING_STATE) {
			((AnimatedSprite) this.node).setSpeed(0);
			
			if(state == FIRST_JUMP_STATE) {
				EffectManager.getInstance().setEffectSpeed("rainbowJump", 0);
			} else if(state == FALLING_STATE) {
				EffectManager.getInstance().setEffectSpeed("rainbowFall", 0);
			}
			
			gliding = true;
			node.setRotation(0);
			// Only strong upward motion is damped, by a quarter each call: -400 becomes -300,
			// while -80 is left as it is.
			if(verticalVelocity < -100){
				verticalVelocity += -verticalVelocity * 0.25;
			}
			
			node.setPosition(new Vec2(
					position.getX(), 
					position.getY() - this.node.getHeight() + footOffset[qualityIndex]));
			node.setPivot(new Vec2(spriteOffsetX[qualityIndex], (this.node.getHeight() - footOffset[qualityIndex]) / 2));
		}
	}
	
	/**
	 * At most three dashes before landing or falling resets dashCount, each gated by the cooldown.
	 */
	public void dash() {
		if(state != DYING_STATE && state != DEAD_STATE && dashCount < 3 && dashCooldown <= 0) {
			dashSpeed = 0.5;
			dashTime = 0;
			dashDistance = 0;
			
			EffectManager.getInstance().restartEffect("rainbowJump");
			EffectManager.getInstance().restartEffect("rainbowFall");
			EffectManager.getInstance().restartEffect("rainbowFallFader");
			EffectManager.getInstance().restartEffect("doubleJump");
			
			SoundManager.getInstance().stopSound(runSoundId);
			
			state = DASHING_STATE;
			showNode("dash");

			SoundManager.getInstance().playSound(R.raw.unicorndashwoosh, false);
			// The cooldown grows with each dash: 750, then 1750, then 2750.
			dashCooldown = (dashCount * 1000) + 750;
	
			dashCount++;
			
			// A dash after a double jump gives back one jump.
			if(jumpCount == 2) {
				jumpCount--;
			}
			
			// With velocity zeroed and gravity skipped while dashing, the player keeps its height
			// until the dash animation ends.
			verticalVelocity = 0;
			
			node.setPosition(new Vec2(
					position.getX() - 100, position.getY() - this.node.getHeight() + dashOffset[qualityIndex] + footOffset[qualityIndex]));
			node.setPivot(new Vec2(
					spriteOffsetX[qualityIndex], (this.node.getHeight() - footOffset[qualityIndex] - dashOffset[qualityIndex] - dashHeight[qualityIndex]) / 2 + dashHeight[qualityIndex]));
		}
	}
}
