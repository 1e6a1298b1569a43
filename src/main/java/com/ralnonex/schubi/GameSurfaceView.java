/*
 * Turns key presses and touches on a GL surface into game input for the renderer. Every handler
 * first asks the renderer for its screen id. When that id differs from the last one seen, the
 * handler reloads the settings and drops all held controls. On the running-game screen, fingers
 * are tied to the steer, thrust and drop controls by pointer id, according to the steering scheme.
 * The combined state is written into one reused TouchState, queued with renderer.queueInput and
 * then reset. On other screens only short taps are queued, as a touch at the down position, and
 * attach must run before any event arrives.
 */
package com.ralnonex.schubi;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

class GameSurfaceView extends GLSurfaceView {
    private GameRenderer renderer;
    /**
     * Pointer ids that currently own steering, thrust and drop. A lift clears a control only when
     * the lifted pointer id matches its owner, so each finger releases only what it pressed.
     */
    private int steerPointer;
    private int thrustPointer;
    private int dropPointer;

    /**
     * Held state of each control. It persists between events and is copied into inputState every
     * time an event is queued.
     */
    private boolean steerActive;
    private boolean thrustPressed;
    private boolean dropPressed;

    private boolean pendingFlag;
    /**
     * Last position of the steering finger in the swipe scheme (0). Each move is compared against
     * it and then overwrites it.
     */
    private float lastTouchX, lastTouchY;
    private boolean steerLeft, steerRight;

    /**
     * A single TouchState reused for every queued event; its fields are cleared right after each
     * queueInput call.
     */
    private GameRenderer.TouchState inputState;
    private int viewWidth, viewHeight;
    /**
     * Screen id seen by the previous event, used to detect a screen change.
     */
    private int lastMode;
    /**
     * Set on a finger down and cleared after each queued event, so inputState.touching is true
     * only for the event that put a finger down. downX/downY hold that down position.
     */
    private boolean touchDown;
    private float downX, downY;
    /**
     * Minimum horizontal travel per move event, in pixels, for a swipe to count as steering. It is
     * set in onSizeChanged and stays 1.0 until then.
     */
    private float steerScale;
    /**
     * Gates only the release paths (pointer up, up, cancel). Press handling checks controlScheme
     * directly.
     */
    private boolean usesTouchControls;
    private int controlScheme;
    /**
     * Button rectangles in view coordinates, copied from the renderer on every game-screen touch.
     */
    private GameRenderer.LayoutRegions touchZones;
    
    private Settings options;
	private Settings.SettingsData selection;

    /**
     * The selection copy is made immediately, so the control scheme is known before the first
     * event.
     */
    public GameSurfaceView(Context context,  Settings options) {
        super(context);
        this.options = options;
    	this.selection = this.options.new SettingsData();
    	loadSelection();
    }
    
    /**
     * Refreshes the local copy of the settings and derives the scheme. It runs again on every
     * screen change, so a scheme chosen elsewhere takes effect once the screen id changes.
     */
    private void loadSelection() {
    	options.copyTo(this.selection);
    	this.controlScheme = this.selection.steeringType;
    	// schemes 0..3 are touch based, anything else uses keys
    	this.usesTouchControls = ((this.controlScheme == 0) ||
    			(this.controlScheme == 1) ||
    			(this.controlScheme == 2) ||
    			(this.controlScheme == 3)
    		);
    }

    /**
     * Must be called before any input event, because every handler dereferences renderer and
     * inputState. GLSurfaceView throws IllegalStateException when setRenderer is called a second
     * time, so a second attach on the same view fails.
     */
    public void attach(GameRenderer newRenderer) {
        renderer = newRenderer;

        setRenderer(renderer);
        if (getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        // All input state starts cleared. inputState and touchZones are inner-class instances, so
        // they can only be built once the renderer is known.
        steerPointer = 0;
        steerActive = false;
        thrustPressed = false;
        dropPressed = false;
        	
        pendingFlag = false;
        lastTouchX = 0.0f;
        lastTouchY = 0.0f;
        steerLeft = false;
        steerRight = false;
        inputState = renderer.new TouchState();
        viewWidth = 0;
        viewHeight = 0;
        lastMode = 0;
        touchDown = false;
        downX = 0.0f;
        downY = 0.0f;
        steerScale = 1.0f;
        touchZones = renderer.new LayoutRegions();
    }

    /**
     * Key steering: A steers left, S right, K thrusts and L drops. Each branch sets both
     * directions, so pressing S while A is held switches straight to right steering. Other keys go
     * to the default handling, but only after the screen-change reset and the lastMode update have
     * run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        boolean consume = true;
        int screenId = this.renderer.getScreenState();
        
        if (screenId != this.lastMode) {
        	// mode switch - abandon all input
        	
        	loadSelection();
        	
        	inputState.reset();
        	
        	steerActive = false;
        	steerLeft = false;
        	steerRight = false;
        	
        	thrustPressed = false;
        	dropPressed = false;
        }
        
        // Updated before the key is examined, so only the first event after a switch performs the
        // reset.
        this.lastMode = screenId;

        if (keyCode == KeyEvent.KEYCODE_A) {
        	steerActive = true;
            steerLeft = true;
            steerRight = false;
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_S) {
        	steerActive = true;
            steerLeft = false;
            steerRight = true;
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_K) {
            thrustPressed = true;
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_L) {
            dropPressed = true;
            handled = true;
        }

        if(handled ) {
        	inputState.screenId = screenId;
        	inputState.rotateLeft = steerLeft;
        	inputState.rotateRight = steerRight;
        	inputState.thrust = thrustPressed;
        	inputState.dropCargo = dropPressed;
        	inputState.touching = false;
        	// touchX/touchY take whatever downX/downY hold, normally 0 because both are cleared
        	// after every queued event.
        	inputState.touchX = downX;
        	inputState.touchY = downY;
        	
        	renderer.queueInput(inputState);

        	inputState.reset();
        	touchDown = false;
        	downX = 0.0f;
        	downY = 0.0f;
        }
        
        if (!handled) {
            return super.onKeyDown(keyCode, event);
        }

        return consume;
    }
    
    /**
     * Releasing A or S clears both directions. With both keys held, lifting either one stops
     * steering until a key is pressed again.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        boolean consume = true;
        int screenId = this.renderer.getScreenState();
        
        if (screenId != this.lastMode) {
        	// mode switch - abandon all input
        	
        	loadSelection();
        	
        	inputState.reset();
        	
        	steerActive = false;
        	steerLeft = false;
        	steerRight = false;
        	
        	thrustPressed = false;
        	dropPressed = false;
        }
        
        this.lastMode = screenId;

        if (keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_S) {
            steerActive = false;
            steerLeft = false;
            steerRight = false;
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_K) {
            thrustPressed = false;
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_L) {
            dropPressed = false;
            handled = true;
        }

        if(handled ) {
        	inputState.screenId = screenId;
        	inputState.rotateLeft = steerLeft;
        	inputState.rotateRight = steerRight;
        	inputState.thrust = thrustPressed;
        	inputState.dropCargo = dropPressed;
        	inputState.touching = false;
        	inputState.touchX = downX;
        	inputState.touchY = downY;
        	
        	renderer.queueInput(inputState);

        	inputState.reset();
        	touchDown = false;
        	downX = 0.0f;
        	downY = 0.0f;
        }
        
        if (!handled) {
            return super.onKeyUp(keyCode, event);
        }

        return consume;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	this.viewWidth = w;
    	this.viewHeight = h;
    	
    	if (this.viewWidth < this.viewHeight) {
    		this.steerScale = (1.0f * this.viewWidth * 0.01f);
    	} else {
    		this.steerScale = (1.0f * this.viewHeight * 0.01f);
    	}
    }

    /**
     * On the game screen the masked action updates the held controls, and the result is queued
     * whenever the event is handled; on other screens only taps are detected. Returning true for a
     * handled ACTION_DOWN keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = false;
        boolean consume = true;
        int screenId = this.renderer.getScreenState();
        
        if (screenId != this.lastMode) {
        	// mode switch - abandon all input
        	
        	loadSelection();
        	
        	inputState.reset();
        	
        	steerActive = false;
        	steerLeft = false;
        	steerRight = false;
        	
        	thrustPressed = false;
        	dropPressed = false;
        }
        
        this.lastMode = screenId;
        
        // screen 1 is the running game
        if (screenId == 1) {
        	// Copied on every event instead of being cached, so the zone tests always use the
        	// renderer's current layout.
        	this.renderer.copyLayout(touchZones);
        	
        	// Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match their
        	// cases for any finger.
        	switch (event.getAction() & MotionEvent.ACTION_MASK) {
        	case MotionEvent.ACTION_POINTER_DOWN:
        	{
        		// A second or later finger: its data sits at the action index, not at index 0, and
        		// its id stays the same for the rest of the gesture.
        		final int pointerIndex = event.getActionIndex();
        		final int id = event.getPointerId(pointerIndex);
            
        		final float x = event.getX(pointerIndex);
        		final float y = event.getY(pointerIndex);

        		// Fixed zones for schemes 0 and 1 split the right third of the view at half
        		// height. Example: 1200x800 gives gasLeft 800 and gasBottom 400, so a touch at
        		// (900, 500) thrusts and one at (900, 100) drops, since view y grows downward.
        		final int gasBottom = viewHeight >>> 1;
        		final int gasLeft = (int)(viewWidth * (2.0f / 3.0f));
            
        		// Every down is recorded as the queued touch position, whichever control it hits.
        		this.downX = x;
        		this.downY = y;
        		this.touchDown = true;
            
        		// Scheme 1 takes the steering buttons from the layout and thrust and drop from the
        		// fixed split. The tests run in order, so a point inside a steering rectangle
        		// steers even if it also lies in the right third.
        		if (controlScheme == 1) {
        			// pointA gives the left button's minimum x and maximum y, and pointB its
        			// maximum x and minimum y. The right button uses pointC/pointD the same way.
        			if (x >= touchZones.pointA[0] &&
        					x <= touchZones.pointB[0] &&
        					y <= touchZones.pointA[1] &&
        					y >= touchZones.pointB[1]) {

        				// A new finger on a steering button takes over steerPointer. After that,
        				// the earlier steering finger's lift no longer clears steering.
        				steerPointer = id;
            		
        				steerActive = true;
        				steerLeft = true;
        				steerRight = false;
        				handled = true;
        			} else if (x >= touchZones.pointC[0] &&
        					x <= touchZones.pointD[0] &&
        					y <= touchZones.pointC[1] &&
        					y >= touchZones.pointD[1]) {
            		
        				steerPointer = id;
            		
        				steerActive = true;
        				steerLeft = false;
        				steerRight = true;
        				handled = true;
        			} else if (x >= gasLeft && y >= gasBottom) {
        				thrustPointer = id;
        				thrustPressed = true;
        				handled = true;
        			} else if (x >= gasLeft && y < gasBottom) {
        				dropPointer = id;
        				dropPressed = true;
                    
        				handled = true;
        			} else {
        				// A touch outside every zone is still handled, so the down is queued with
        				// its position.
        				handled = true;
        			}
               
        		} else if (controlScheme == 2 || controlScheme == 3) {
        			if (x >= touchZones.pointA[0] &&
        					x <= touchZones.pointB[0] &&
        					y <= touchZones.pointA[1] &&
        					y >= touchZones.pointB[1]) {

        				steerPointer = id;
            		
        				steerActive = true;
        				steerLeft = true;
        				steerRight = false;
        				handled = true;
        			} else if (x >= touchZones.pointC[0] &&
        					x <= touchZones.pointD[0] &&
        					y <= touchZones.pointC[1] &&
        					y >= touchZones.pointD[1]) {
            		
        				steerPointer = id;
            		
        				steerActive = true;
        				steerLeft = false;
        				steerRight = true;
        				handled = true;
        			} else if (x >= touchZones.pointE[0] &&
        					x <= touchZones.pointF[0] &&
        					y <= touchZones.pointE[1] &&
        					y >= touchZones.pointF[1]) {
        				thrustPointer = id;
            		
        				thrustPressed = true;
        				handled = true;
        			} else if (x >= touchZones.pointG[0] &&
        					x <= touchZones.pointH[0] &&
        					y <= touchZones.pointG[1] &&
        					y >= touchZones.pointH[1]) {
        				dropPointer = id;
        				dropPressed = true;
                    
        				handled = true;
        			} else {
        				handled = true;
        			}
               
        		} else if (controlScheme == 0) {
        			// Scheme 0 (swipe): any touch in the left two-thirds claims steering with no
        			// direction. A direction appears only once ACTION_MOVE sees enough horizontal
        			// travel.
        			if (x < gasLeft) {
        				steerActive = false;
        				steerLeft = false;
        				steerRight = false;
                    
        				steerPointer = id;
        				steerActive = true;
            		
        				steerLeft = false;
        				steerRight = false;
            		
        				// Anchor for the first move comparison.
        				lastTouchX = x;
        				lastTouchY = y;
            		
        				handled = true;
        			} else if (x >= gasLeft && y >= gasBottom) {
        				thrustPointer = id;
        				thrustPressed = true;
        				handled = true;
        			} else if (x >= gasLeft && y < gasBottom) {
        				dropPointer = id;
        				dropPressed = true;
                    
        				handled = true;
        			} else {
        				handled = true;
        			}
        		} else {
        			// Any other scheme, such as key steering (4), consumes the touch without
        			// changing controls.
        			handled = true;
        		}

        		break;
        	}

        	case MotionEvent.ACTION_DOWN:
        	{
        		// First finger of a gesture. It uses the same zone logic as ACTION_POINTER_DOWN
        		// but reads pointer index 0.
        		final int id = event.getPointerId(0);
            
        		final float x = event.getX(0);
        		final float y = event.getY(0);

        		final int gasBottom = viewHeight >>> 1;
        		final int gasLeft = (int)(viewWidth * (2.0f / 3.0f));
            
        		this.downX = x;
        		this.downY = y;
        		this.touchDown = true;
            
        		if (controlScheme == 1) {
        			if (x >= touchZones.pointA[0] &&
        					x <= touchZones.pointB[0] &&
        					y <= touchZones.pointA[1] &&
        					y >= touchZones.pointB[1]) {

        				steerPointer = id;
            		
        				steerActive = true;
        				steerLeft = true;
        				steerRight = false;
        				handled = true;
        			} else if (x >= touchZones.pointC[0] &&
        					x <= touchZones.pointD[0] &&
        					y <= touchZones.pointC[1] &&
        					y >= touchZones.pointD[1]) {
            		
        				steerPointer = id;
            		
        				steerActive = true;
        				steerLeft = false;
        				steerRight = true;
        				handled = true;
        			} else if (x >= gasLeft && y >= gasBottom) {
        				thrustPointer = id;
        				thrustPressed = true;
        				handled = true;
        			} else if (x >= gasLeft && y < gasBottom) {
        				dropPointer = id;
        				dropPressed = true;
                    
        				handled = true;
        			} else {
        				handled = true;
        			}
               
        		} else if (controlScheme == 2 || controlScheme == 3) {
        			if (x >= touchZones.pointA[0] &&
        					x <= touchZones.pointB[0] &&
        					y <= touchZones.pointA[1] &&
        					y >= touchZones.pointB[1]) {

        				steerPointer = id;
            		
        				steerActive = true;
        				steerLeft = true;
        				steerRight = false;
        				handled = true;
        			} else if (x >= touchZones.pointC[0] &&
        					x <= touchZones.pointD[0] &&
        					y <= touchZones.pointC[1] &&
        					y >= touchZones.pointD[1]) {
            		
        				steerPointer = id;
            		
        				steerActive = true;
        				steerLeft = false;
        				steerRight = true;
        				handled = true;
        			} else if (x >= touchZones.pointE[0] &&
        					x <= touchZones.pointF[0] &&
        					y <= touchZones.pointE[1] &&
        					y >= touchZones.pointF[1]) {
        				thrustPointer = id;
            		
        				thrustPressed = true;
        				handled = true;
        			} else if (x >= touchZones.pointG[0] &&
        					x <= touchZones.pointH[0] &&
        					y <= touchZones.pointG[1] &&
        					y >= touchZones.pointH[1]) {
        				dropPointer = id;
        				dropPressed = true;
                    
        				handled = true;
        			} else {
        				handled = true;
        			}
               
        		} else if (controlScheme == 0) {
        			if (x < gasLeft) {
        				steerActive = false;
        				steerLeft = false;
        				steerRight = false;
                    
        				steerPointer = id;
        				steerActive = true;
            		
        				steerLeft = false;
        				steerRight = false;
            		
        				lastTouchX = x;
        				lastTouchY = y;
            		
        				handled = true;
        			} else if (x >= gasLeft && y >= gasBottom) {
        				thrustPointer = id;
        				thrustPressed = true;
        				handled = true;
        			} else if (x >= gasLeft && y < gasBottom) {
        				dropPointer = id;
        				dropPressed = true;
                    
        				handled = true;
        			} else {
        				handled = true;
        			}
        		} else {
        			handled = true;
        		}

        		break;
        	}

        	case MotionEvent.ACTION_POINTER_UP:
        		// Only the control owned by the lifted pointer is released; the others stay held
        		// by their fingers. With a non-touch scheme, lifts stay unhandled and go to the
        		// default handling.
        		if (usesTouchControls) {
        			final int id = event.getPointerId(event.getActionIndex());
                
        			if(steerActive && id == steerPointer) {
        				steerActive = false;
        				steerLeft = false;
        				steerRight = false;
        			}

        			if(thrustPressed && id == thrustPointer) {
        				thrustPressed = false;
        			}

        			if (dropPressed && id == dropPointer) {
        				dropPressed = false;
        			}
        			handled = true;
        		}
        		break;
            
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        		if (usesTouchControls) {
        			// On ACTION_UP the remaining pointer is at index 0. ACTION_CANCEL ends every
        			// finger, so it releases all controls.
        			final int id = event.getPointerId(0);
        			final boolean cancel = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL;
            	
        			if(steerActive && (cancel || id == steerPointer)) {
        				steerActive = false;
        				steerLeft = false;
        				steerRight = false;
        			}

        			if(thrustPressed && (cancel || id == thrustPointer)) {
        				thrustPressed = false;
        			}

        			if (dropPressed && (cancel || id == dropPointer)) {
        				dropPressed = false;
        			}
        			handled = true;
        		}
        		break;
            
        	case MotionEvent.ACTION_MOVE:
        		// Only steering reacts to movement. Thrust and drop stay held wherever their
        		// finger slides.
        		if (controlScheme == 0) {
        			if (steerActive) {
        				final int pointerCount = event.getPointerCount();
                
        				// Pointer indexes can change between events, so the steering finger is
        				// found by id each time.
        				for (int i = 0; i < pointerCount; i++) {
        					if (event.getPointerId(i) == steerPointer) {
        						// Movement into the right third is skipped: the anchor is not
        						// updated, the direction stays as it was and nothing is queued.
        						if (event.getX(i) < (int)(viewWidth * (2.0f / 3.0f))) {
        							final float x = event.getX(i);
        							final float y = event.getY(i);
        							handled = true;
                                
        							final float shiftLimit = this.steerScale;
                                
        							// Direction is recomputed from this move alone. Example with
        							// steerScale 7.2 and lastTouchX 100: x = 110 steers right, x =
        							// 95 gives no direction and x = 92 steers left. The anchor
        							// moves on every event, so a drag slower than steerScale per
        							// event stops steering.
        							steerLeft = false;
        							steerRight = false;
                                
        							if (x >= lastTouchX + shiftLimit) {
        								steerRight = true;
        							} else if (x <= lastTouchX - shiftLimit) {
        								steerLeft = true;
        							}
                                
        							lastTouchX = x;
        							lastTouchY = y;
        						}
        					}
        				}
        			}
        		} else if (controlScheme == 1 || controlScheme == 2 || controlScheme == 3) {
        			if (steerActive) {
        				final int pointerCount = event.getPointerCount();

        				// Move events are queued only when they release steering.
        				handled = false;
        				for (int i = 0; i < pointerCount; i++) {
        					if (event.getPointerId(i) == steerPointer) {
        						final float x = event.getX(i);
        						final float y = event.getY(i);
                            
        						// release steering once the finger leaves its button
        						if (steerLeft) {
        							if (x < touchZones.pointA[0] || 
        									x > touchZones.pointB[0] ||
        									y > touchZones.pointA[1] ||
        									y < touchZones.pointB[1]) {
        								// Sliding back onto the button does not re-engage it; a
        								// new down is needed.
        								steerActive = false;
        								steerLeft = false;
        								steerRight = false;
        								handled = true;
        							}
        						} else if (steerRight) {
        							if (x < touchZones.pointC[0] ||
        									x > touchZones.pointD[0] ||
        									y > touchZones.pointC[1] ||
        									y < touchZones.pointD[1]) {
        								steerActive = false;
        								steerRight = false;
        								steerLeft = false;
        								handled = true;
        							}
        						}
        					}
        				}
        			}
        		}
        	}

        	// The full held state is sent, not just the change. touching is true only for the down
        	// that set touchDown.
        	if (handled) {
        		inputState.screenId = screenId;
        		inputState.rotateLeft = steerLeft;
        		inputState.rotateRight = steerRight;
        		inputState.thrust = thrustPressed;
        		inputState.dropCargo = dropPressed;
        		inputState.touching = touchDown;
        		inputState.touchX = downX;
        		inputState.touchY = downY;
            
        		renderer.queueInput(inputState);
        		inputState.reset();
        		// Clearing these after queueing stops a later key or move event from repeating
        		// this down's touch.
        		touchDown = false;
        		downX = 0.0f;
        		downY = 0.0f;
        	}
        } else { // non-game screen
        	// getAction is not masked here, so only single-finger DOWN and UP reach their cases.
        	// Other actions stay unhandled.
        	boolean tap = false;
        	switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		final float x = event.getX();
        		final float y = event.getY();
        		
        		touchDown = true;
        		downX = x;
        		downY = y;
        		handled = true;
        		break;
        	case MotionEvent.ACTION_UP:
        	{
        		// An up without a recorded down is never a tap.
        		if (touchDown) {
        			final float upX = event.getX();
        			final float upY = event.getY();

        			// A tap is an up within 15 pixels of its down (distSqr < 225). Example: down
        			// (100, 100) and up (110, 108) gives 100 + 64 = 164, a tap. An up at (112,
        			// 110) gives 244, not a tap.
        			final float distX = Math.abs(upX - downX);
        			final float distY = Math.abs(upY - downY);

        			final float distSqr = distX * distX + distY * distY;

        			final float max = 15 * 15;

        			if (distSqr < max) {
        				tap = true;
        			}
        		}
        		break;
        	}
        	}
        	
        	// only a short tap is passed on as a touch
        	if (tap) {
        		// The tap is queued at the down position, with every control flag cleared by
        		// reset.
        		inputState.reset();
        		inputState.screenId = screenId;
        		inputState.touching = true;
        		inputState.touchX = downX;
        		inputState.touchY = downY;
        		
        		renderer.queueInput(inputState);
        		
        		touchDown = false;
        		downX = 0.0f;
        		downY = 0.0f;
        		handled = true;
        	}
        }

        // Reached by unhandled actions, such as an up that was not a tap. That case also leaves
        // touchDown set until the next DOWN overwrites it.
        if (!handled) {
            return super.onTouchEvent(event);
        }

        return consume;
    }
}
