/*
 * Shows a fixed list of keyboard and mouse controls in a scrollable pane, with one button below
 * it, on a stage that is given this screen as its BackListener. The button calls onBack, which
 * hands the screen controller the return screen passed in at construction. show makes the stage
 * the input processor, and dispose releases the stage.
 */
package com.zenvorix.valhalla.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackAwareStage;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;

public class ControlsHelpScreen implements Screen, BackListener {
	@SuppressWarnings("unused")
	private static final String TAG = "c";
	private ScreenController screenManager;
	private BackAwareStage stage;
	private SkinHolder skinHolder;
	private Screen returnScreen;
	private TextButton thanksButton;

	public ControlsHelpScreen(SkinHolder skinHolder, ScreenController screenManager, Screen returnScreen) {
		this.screenManager=screenManager;
		this.skinHolder=skinHolder;
		this.returnScreen= returnScreen;
		// The 640x480 stretch viewport keeps the layout in fixed virtual units at any window size,
		// so the widths used below (640, 200) are in those units.
		stage=new BackAwareStage(new StretchViewport(640,480), this);


		Table scrollTable = new Table();

		ScrollPane scroller = new ScrollPane(scrollTable);


		thanksButton=new TextButton("Thanks", skinHolder.skin, "default");
		thanksButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				onBack();
			}
		});

		thanksButton.pad(10);

		Table rootTable=new Table();
		rootTable.setFillParent(true);
		// The scroller takes all the remaining space, so the button row below keeps its fixed
		// 200x50 size and the text area grows with the root table.
		rootTable.add(scroller).fill().expand();
		rootTable.row();
		rootTable.add(thanksButton).space(20).width(200).height(50);

		Table helpTable = new Table();
		// Giving the table the full virtual width gives the wrapped label a width to wrap against.
		helpTable.setWidth(640);

		String displayText="Controls:\nMoving: WASD\nAim/shooting: Mouse\nJump/Jetpack: Space\nDrop weapon: g\nFull screen: ALT+ENTER\nShow game stats: Tab";

		Label helpText = new Label(displayText, skinHolder.skin);
		helpText.setWrap(true);
		helpTable.add(helpText).align(Align.topLeft).pad(10).fillX().expand();

		scrollTable.add(helpTable).align(Align.topLeft).fillX().expand();
		scrollTable.row();

		stage.addActor(rootTable);
	}

	@Override
	public final void onBack() {
		screenManager.showScreen(returnScreen, false);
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

		stage.act(Gdx.graphics.getDeltaTime());

		stage.draw();

	}

	@Override
	public void resize(int width, int height) {
		// Passing true recenters the camera on the 640x480 virtual area, so the layout stays
		// anchored after a resize.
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
		stage.dispose();

	}
}
