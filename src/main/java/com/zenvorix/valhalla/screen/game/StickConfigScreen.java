/*
 * Lets the player move and resize the on-screen touch zones. It copies the move, aim and fire
 * circles from TouchControls, flips their y from top-down to bottom-up coordinates, and draws them
 * as translucent discs under an input stage that is handed the same circles. A slider in a movable
 * window sets the aim radius as a fraction of the fire radius. onBack saves all three circles to
 * preferences, flips y back, writes them into TouchControls and returns to the previous screen.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.input.touch.TouchControls;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;

public class StickConfigScreen implements Screen, BackListener {
	private static final String TAG = "b";
	private ScreenController screenManager;
	private com.badlogic.gdx.Screen previousScreen;
	private SkinHolder skinHolder;
	/**
	 * Shared with the running game; onBack writes the edited circles back into its zones.
	 */
	private final TouchControls touchControls;
	private ShapeRenderer shapes;
	/**
	 * Working copies in drawing coordinates, with y measured from the bottom of the window. The
	 * zones in touchControls are not changed until onBack.
	 */
	private Circle aimStick;
	private Circle fireArea;
	private Circle moveStick;
	private TouchAdjustProcessor stage;
	private TextButton goBackButton;
	private Window fireAreaWindow;

	public StickConfigScreen(final SkinHolder skinHolder, ScreenController screenManager, final TouchControls touchControls, Screen previousScreen) {
		this.screenManager = screenManager;
		this.previousScreen=previousScreen;
		this.skinHolder=skinHolder;

		this.touchControls=touchControls;

		shapes=new ShapeRenderer();

		aimStick=new Circle(touchControls.weaponAimZone);
		// Example: in a 480-pixel-high window, a zone at y = 100 from the top becomes y = 380 from
		// the bottom. The flip uses the real window height, not the 640x480 viewport.
		aimStick.setY(Gdx.graphics.getHeight()-aimStick.y);
		fireArea=new Circle(touchControls.weaponFireZone);
		fireArea.setY(Gdx.graphics.getHeight()-fireArea.y);

		moveStick=new Circle(touchControls.moveZone);
		moveStick.setY(Gdx.graphics.getHeight()-moveStick.y);

		// The stage gets these same Circle objects, so any changes it makes are the ones drawn in
		// render and saved in onBack.
		stage=new TouchAdjustProcessor(new StretchViewport(640,480), this, aimStick, fireArea, moveStick);

		Preferences pref=Gdx.app.getPreferences("DEFAULT_PREFERENCES");
		goBackButton=new TextButton("Go back", skinHolder.skin, "default");
		goBackButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				onBack();
			}
		});

		goBackButton.pad(10);

		Table buttonTable=new Table();
		buttonTable.setWidth(640);
		buttonTable.setHeight(480);
		buttonTable.setPosition(0, 0);
		buttonTable.align(Align.center);
		buttonTable.add(goBackButton).space(20).width(200).height(50);

		stage.addActor(buttonTable);

		fireAreaWindow=new Window("Weapon fire area", skinHolder.skin);
		fireAreaWindow.setMovable(true);

		// Range 0 to 0.8 in steps of 0.1. The slider runs inverted: its value is 0.8 minus the
		// aim-to-fire fraction.
		Slider verticalSlider = new Slider(0f, 0.80f, 0.1f, false, skinHolder.skin);
		// Divides the saved aim radius by the current fire radius. With no saved value the
		// fraction defaults to 0.2, so the slider starts at 0.8 - 0.2 = 0.6.
		float percentage=pref.getFloat("stick2radius", fireArea.radius*0.2f)/fireArea.radius;
		float savedPercentage=verticalSlider.getMaxValue()-percentage;

		Gdx.app.debug(TAG, "savedPercentage"+savedPercentage);

		verticalSlider.setValue(savedPercentage);
		verticalSlider.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeEvent event, Actor actor) {

				Slider slider = ((Slider)actor);
				float curr=slider.getValue();
				// Undoes the inversion. A value of 0.6 gives 0.8 - 0.6 = 0.2, so a fire radius of
				// 100 gives an aim radius of 20. At the left end the aim circle is 80 percent of
				// the fire circle; at the right end it is zero.
				float percentage=(curr-slider.getMaxValue())*-1;
				aimStick.radius=fireArea.radius*percentage;
			}
		});

		fireAreaWindow.setWidth(200);
		fireAreaWindow.setHeight(50);
		fireAreaWindow.add(verticalSlider).fillX().expandX();
		// Places the window 50 units from the right edge, near the top of the 640x480 layout.
		fireAreaWindow.setPosition(640-fireAreaWindow.getWidth()-50, 380);
		stage.addActor(fireAreaWindow);
	}

	@Override
	public final void onBack() {

		Preferences preferences=Gdx.app.getPreferences("DEFAULT_PREFERENCES");
		preferences.putFloat("stick1x", moveStick.x);
		// Stored y values are flipped back to top-down form, the same form the constructor read
		// from touchControls.
		preferences.putFloat("stick1y", (moveStick.y-Gdx.graphics.getHeight())*-1);
		preferences.putFloat("stick1radius", moveStick.radius);
		preferences.putFloat("stick2x", aimStick.x);
		preferences.putFloat("stick2y", (aimStick.y-Gdx.graphics.getHeight())*-1);
		preferences.putFloat("stick2radius", aimStick.radius);
		preferences.putFloat("stick2fireradius", fireArea.radius);
		// flush writes the values to storage; until then they are held only in memory.
		preferences.flush();

		screenManager.showScreen(previousScreen, false);
		// The zones are updated in place with set, so code holding these Circle objects sees the
		// new values.
		touchControls.moveZone.set(moveStick.x, (moveStick.y-Gdx.graphics.getHeight())*-1, moveStick.radius);
		touchControls.weaponAimZone.set(aimStick.x, (aimStick.y-Gdx.graphics.getHeight())*-1, aimStick.radius);
		touchControls.weaponFireZone.set(fireArea.x, (fireArea.y-Gdx.graphics.getHeight())*-1, fireArea.radius);

	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);

	}

	@Override
	public void render(float delta) {
		// Clear screen
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Blending is on only for the shape pass, so the half-transparent discs show what lies
		// beneath. It is turned off before the stage draws.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		shapes.begin(ShapeRenderer.ShapeType.Filled);
		shapes.setColor(new Color(0.10f, 1f, 0.10f, 0.5f));
		// Draw order is move, fire, then aim, so the aim disc is drawn on top of the fire disc.
		shapes.circle(moveStick.x, moveStick.y, moveStick.radius);
		shapes.setColor(new Color(1f, 0, 0, 0.5f));
		shapes.circle(fireArea.x, fireArea.y, fireArea.radius);
		shapes.setColor(new Color(1f, 1, 1, 0.5f));
		shapes.circle(aimStick.x, aimStick.y, aimStick.radius);
		shapes.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);

		stage.act(Gdx.graphics.getDeltaTime());

		fireAreaWindow.act(delta);
		stage.draw();

	}

	@Override
	public void resize(int width, int height) {
		// Passing true recenters the camera on the 640x480 virtual area.
		stage.getViewport().update(width, height, true);

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void dispose() {
		shapes.dispose();
		stage.dispose();
	}
}
