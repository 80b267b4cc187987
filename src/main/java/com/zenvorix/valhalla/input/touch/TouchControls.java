package com.zenvorix.valhalla.input.touch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.zenvorix.valhalla.input.aim.AimCalculator;
import com.zenvorix.valhalla.input.aim.InputState;
import com.zenvorix.valhalla.input.core.InputManager;
import com.zenvorix.valhalla.network.client.RequestSender;

import java.util.HashMap;
import java.util.Map;

/**
 * On-screen twin-stick input. The weapon wheel defaults to the right side of the screen and the
 * movement stick to the left.
 */
public class TouchControls implements InputProcessor
{
	/** Log tag. */
	private static final String TAG = "c";
    /** Pointer ID mapped to {@linkplain TouchPointer TouchPointers}. */
    private Map<Integer, TouchPointer> pointers = new HashMap<Integer, TouchPointer>();
    /** Control area mapped to {@linkplain TouchRelease TouchReleases}. */
    private Map<ControlArea, TouchRelease> releases = new HashMap<ControlArea, TouchRelease>();
    /** Control area mapped to pointer ID. */
    private Map<ControlArea, Integer> pointerIds = new HashMap<ControlArea, Integer>();
    /** Touch region around weapon wheel; touches outside it are clamped to its bound */
    public Circle weaponFireZone;
	/** Touch region inside weapon wheel in which the weapon does not fire */
	public Circle weaponAimZone;
	/** The weapon wheel center */
	private final Vector2 weaponCenter;
	/** Vector holding the current point on the weapon knob */
	public Vector2 weaponKnob;
	/** Touch region capturing touches up to max distance from origin */
	public Circle moveZone; 
	/** Vector holding movement thumb origin */
	private final Vector2 moveCenter;
	/** Vector holding the current point on the move knob */
	private Vector2 moveKnob;
	/** Simple state object updated by this class. */
	private final InputState state;
	/** Input manager. */
	private final InputManager inputManager;
    /** Game service. */
    private RequestSender requestSender;

    public TouchControls(InputState state, InputManager inputManager, RequestSender requestSender)
    {   	
    	//retrieve input state reference
    	this.state = state;
    	this.inputManager = inputManager;
    	
    	// Bind game service.
    	this.requestSender = requestSender;
    	
    	//retrieve preferences holding the last used configuration
    	Preferences pref = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
    	
    	//Define base size of controls relative to screen height
    	int controlSize = (Gdx.graphics.getHeight() / 4);
    	// Integer division happens before the float conversion. Worked example for a
    	// 1080-pixel-high screen: controlSize is 270 and the wheel radius is 90. The weapon centre
    	// defaults to (width - 337, 743) with fire radius 270. The movement centre defaults to
    	// (270, 810) with radius 225.
    	float weaponWheelRadius = controlSize / 3;
    	int weaponXDefault = (int) (Gdx.graphics.getWidth() - controlSize);
    	int weaponYDefault = (int) ((Gdx.graphics.getHeight()/4*3) - (controlSize / 4));
		// Saved preferences override the defaults. The stick2 keys hold the weapon wheel and the
		// stick1 keys hold the movement stick.
		float stick2xPreference = pref.getFloat("stick2x", weaponXDefault - (controlSize/4));
		float stick2yPreference = pref.getFloat("stick2y", weaponYDefault);
		float stick2radiusPreference = pref.getFloat("stick2radius", weaponWheelRadius);
		float stick2fireradiusPreference = pref.getFloat("stick2fireradius", controlSize);
    	
	    //weapon wheel circle setup
    	weaponFireZone = new Circle(stick2xPreference, stick2yPreference, stick2fireradiusPreference);
    	// Both weapon circles share one centre. The aim zone is the inner circle, where the knob
    	// aims without firing.
    	weaponAimZone = new Circle(stick2xPreference, stick2yPreference, stick2radiusPreference);
      	weaponCenter = new Vector2(stick2xPreference, stick2yPreference);
    	weaponKnob = new Vector2(weaponCenter);
    	
    	
    	// Movement thumb circle setup
    	int moveXDefault = controlSize;    	
        int moveYDefault = (int) ((Gdx.graphics.getHeight()/4*3));
    	float stick1xPreference = pref.getFloat("stick1x", moveXDefault);
		float stick1yPreference = pref.getFloat("stick1y", moveYDefault);
		float stick1radiusPreference = pref.getFloat("stick1radius", (float) (moveXDefault / 1.2));    	
        moveZone = new Circle(stick1xPreference, stick1yPreference, stick1radiusPreference);
    	moveCenter = new Vector2(stick1xPreference, stick1yPreference);
    	moveKnob = new Vector2(moveCenter);    	
    }
    
	@Override
	public boolean keyDown(int keycode)
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}

	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		long timestamp = Gdx.input.getCurrentEventTime();		
		TouchPointer touchPointer = new TouchPointer();
		touchPointer.startTime = timestamp;
		touchPointer.updateTime = timestamp;
		// A new touch replaces any earlier record for the same pointer id.
		this.pointers.put(pointer, touchPointer);
		
		//test if weapon stick is pressed
		if(weaponFireZone.contains(screenX, screenY))
		{
			touchPointer.control = ControlArea.WEAPON_CONTROL;
			this.updateWeapon(screenX, screenY);			
		}
		//test if movement stick is pressed
		else if(moveZone.contains(screenX, screenY))
		{
			touchPointer.control = ControlArea.MOVEMENT_CONTROL;
			updateMovement(screenX, screenY);
		}

		// Every touch sends a spectate request, even one that lands outside both zones.
		requestSender.requestSpectate();
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		long timestamp = Gdx.input.getCurrentEventTime();
		TouchPointer touchPointer = pointers.get(pointer);
		
		if (touchPointer == null)
		{
			return false;
		}
		ControlArea hitArea = touchPointer.control;
		//check for movement stick hit
		if(ControlArea.MOVEMENT_CONTROL.equals(hitArea))
		{			
			this.state.moveLeft = false;
			this.state.moveRight = false;
			this.state.jump = false;
			this.state.moveUp = false;
		}
		//check for weapon stick hit
		else if(ControlArea.WEAPON_CONTROL.equals(hitArea))
		{
			this.state.fire = false;
		}
		// A touch that began outside both zones leaves no release record.
		if(hitArea != null)
		{
			// Record a TouchRelease of the same type that was just released.
			TouchRelease touchRelease = releases.get(hitArea);
			if(touchRelease == null)
			{
				touchRelease = new TouchRelease();
				this.releases.put(hitArea, touchRelease);
			}		
			
			touchRelease.time = timestamp;
			touchRelease.x = screenX;
			touchRelease.y = screenY;
		}
		this.pointers.remove(pointer);
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{	
		// This expects touchDown to have recorded the pointer. Without that record, probe is null
		// and the next line throws.
		TouchPointer probe = pointers.get(pointer);
		
		//check to see if weapon stick is adjusted
		if(probe.control != null && probe.control  == ControlArea.WEAPON_CONTROL)
		{			
			this.updateWeapon(screenX, screenY);
		}
		//check to see if movement stick is adjusted
		else if(probe.control != null && probe.control  == ControlArea.MOVEMENT_CONTROL)
		{
			this.updateMovement(screenX, screenY);
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}
	
	private void updateWeapon(int x, int y)
	{
		//check to see if weapon stick is in firing range
		if(weaponFireZone.contains(x, y))
		{
			//enable weapon fire if weapon knob leaves the aim zone
			weaponKnob.set(x, y);
			// Inside the fire zone the knob follows the finger, and it fires only once the knob
			// leaves the inner aim zone.
			if (!weaponAimZone.contains(x, y))			
			{
				this.state.fire = true;
			}
			else
			{
				this.state.fire = false;						
			}			
		}
		//hold knob at edge of wheel if exceeded
		else
		{
			// Outside the fire zone the knob is projected onto its rim along the line from the
			// centre. Example: centre (100,100), radius 50 and touch (200,100) give a distance of
			// 100 and a knob at (150,100).
			int bX = (int) (weaponCenter.x + (weaponFireZone.radius * ((x - weaponCenter.x) / Math.sqrt(Math.pow((x - weaponCenter.x), 2) + Math.pow((y - weaponCenter.y), 2)))));
			int bY = (int) (weaponCenter.y + (weaponFireZone.radius * ((y - weaponCenter.y) / Math.sqrt(Math.pow((x - weaponCenter.x), 2) + Math.pow((y - weaponCenter.y), 2)))));			
			weaponKnob.set(bX, bY);
		}
		
		// Update the aim angle from the knob position.
		float newAngle = AimCalculator.getAngleToTarget((int)weaponKnob.x, (int)weaponKnob.y, weaponCenter);		
		this.state.aimAngle = newAngle;
	}
	
	private void updateMovement(int x, int y)
	{
		//check for left/right touch
		if(x > moveZone.x + (moveZone.radius/2))
		{
			this.state.moveRight = true;
			this.state.moveLeft = false;
		}
		else if(x < moveZone.x - (moveZone.radius/2))
		{
			this.state.moveLeft = true;
			this.state.moveRight = false;
		}		
		else
		{
			this.state.moveLeft = false;
			this.state.moveRight = false;
		}
		//check for up touch; the threshold is lower for touches near the horizontal center
		if(y < ((x > (moveZone.x + (moveZone.radius/3)) || x < (moveZone.x - (moveZone.radius/3))) ? moveZone.y - (moveZone.radius/3) : moveZone.y - (moveZone.radius/2)))
		{
			this.state.jump = true;
			this.state.moveUp = true;
		}
		else
		{	this.state.jump = false;
			this.state.moveUp = false;
		}		
	}
}
