/*
 * Builds and runs a settings screen on a 640 by 480 stretched stage: the right half holds the
 * player name field, the music and sound-effect volume sliders, an in-game music checkbox and a
 * back button, and the left half holds a skin selector. Slider moves go to the sound manager at
 * once, but the name, volumes and checkbox state are written only in onBack, which the back button
 * and the stage's back handling both reach. onBack then hands control to the screen this one was
 * opened from.
 */
package com.zenvorix.valhalla.settings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zenvorix.valhalla.achievements.api.AchievementException;
import com.zenvorix.valhalla.achievements.steam.AchievementManager;
import com.zenvorix.valhalla.achievements.steam.AchievementType;
import com.zenvorix.valhalla.sound.SoundManager;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.loading.BackAwareStage;
import com.zenvorix.valhalla.loading.BackListener;
import com.zenvorix.valhalla.loading.ScreenController;
import com.zenvorix.valhalla.menu.BaseScreen;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.ui.scoreboard.SkinSelector;
import com.zenvorix.valhalla.util.prefs.PlayerNameStore;

public class SettingsScreen implements Screen, BackListener {
	private static final String TAG = "a";
	private BackAwareStage stage;
	
	private Slider musicSlider;
	private Slider effectsSlider;
	private CheckBox inGameMusicBox;
	private TextField nameField;
	private TextButton backButton;

	private final AchievementManager achievementManager;
	/**
	 * Screen that onBack shows again; this class keeps the reference but does not change it.
	 */
	private Screen prevScreen;
	private ScreenController screenManager;
	private SkinHolder skinHolder;
	private final SoundManager soundManager;
	private final SpriteLibrary spriteLibrary;

	public SettingsScreen(SkinHolder skinHolder, ScreenController screenManager, final SoundManager soundManager,
						  SpriteLibrary spriteLibrary,
						  AchievementManager achievementManager, Screen previousScreen) {
		this.prevScreen = previousScreen;
		this.screenManager = screenManager;
		this.skinHolder = skinHolder;
		this.soundManager = soundManager;
		this.spriteLibrary = spriteLibrary;
		this.achievementManager = achievementManager;
        // The stage gets this screen as its back listener, so back events it raises call onBack,
        // and the 640x480 virtual size is what the table positions below are laid out against.
        this.stage = new BackAwareStage(new StretchViewport(640, 480), this);

		// Initial volumes and the checkbox state come from this preferences file, and onBack
		// writes the same three keys back to it.
		Preferences p = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
		String name = PlayerNameStore.getPlayerName(this.achievementManager);
		boolean writeName;
		
		Label nameLabel = new Label("Your name", skinHolder.skin, "default");
		nameField = new TextField(name, skinHolder.skin, "default");

		Label iosLabel = new Label("Change name in iOS Game Center Settings", skinHolder.skin);
        iosLabel.setFontScale(0.7f);

        // On iOS with the achievement service available, the name field is disabled and a gold
        // hint label is shown; on every other platform the field stays editable.
        writeName = (Gdx.app.getType().equals(Application.ApplicationType.iOS) && achievementManager.isAvailable());

		// Missing keys default to full volume (1.0) and in-game music on.
		float sfx = p.getFloat("soundfx_volume", 1.0f);
		float music = p.getFloat("music_volume", 1.0f);
		boolean ingameMusic = p.getBoolean("ingamemusicenabled", true);
		Label musicLabel = new Label("Music volume", skinHolder.skin, "default");
		// Range 0 to 1 in steps of 0.05 gives 21 slider positions, and the value is passed
		// straight to the sound manager.
		musicSlider = new Slider(0, 1, 0.05f, false, skinHolder.skin);
		musicSlider.setValue(music);
		// The volume applies live while dragging, but it is persisted only in onBack.
		musicSlider.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Slider slider = ((Slider)actor);
				soundManager.setMusicVolume(slider.getValue());
			}
		});

		Label fxLabel = new Label("Sound effects volume", skinHolder.skin, "default");

		effectsSlider = new Slider(0, 1, 0.05f, false, skinHolder.skin);
		effectsSlider.setValue(sfx);
		effectsSlider.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Slider slider = ((Slider)actor);
				soundManager.setSoundVolume(slider.getValue());
			}
		});

		inGameMusicBox = new CheckBox("Play music in game", skinHolder.skin, "default");
		inGameMusicBox.setChecked(ingameMusic);
		// The checkbox image cell is forced to 50 by 50 to match the 50-unit row height used for
		// the other controls.
		inGameMusicBox.getImageCell().height(50f);
		inGameMusicBox.getImageCell().width(50f);

		backButton = new TextButton("Go back", skinHolder.skin, "default");
		backButton.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				onBack();
			}
		});
		backButton.pad(10);

		// The main table covers the right half of the stage: x from 320, width 320, full 480
		// height.
		Table table = new Table();
		table.setWidth(320f);
		table.setHeight(480f);
		table.setPosition(320f, 0);
		table.align(Align.center);
		table.add(nameLabel);
		table.row();
		table.add(nameField).space(20f).width(200f).height(50f);
		table.row();
        // The hint row is inserted between the name field and the music label only when editing is
        // disabled.
        if(writeName) {
            iosLabel.setColor(Color.GOLD);
            nameField.setDisabled(true);
            table.add(iosLabel).row();
        }
		table.add(musicLabel);
		table.row();
		table.add(musicSlider).width(200f).height(50f);
		table.row();
		table.add(fxLabel);
		table.row();
		table.add(effectsSlider).width(200f).height(50f);
		table.row();
		table.add(inGameMusicBox).width(200f).height(50f);
		table.row();
		table.add(backButton).space(20f).width(BaseScreen.buttonWidth).height(BaseScreen.buttonHeight);

		table.pad(5);
		stage.addActor(table);
		
		// The skin selector table fills the left half, from x 0 to 320.
		Table skinTable = new Table();
		skinTable.setWidth(320f);
		skinTable.setHeight(480f);
		skinTable.setPosition(0, 0);
		skinTable.align(Align.center);
		
		SkinSelector selector = new SkinSelector(spriteLibrary, skinHolder);
		
		skinTable.row();
		skinTable.add(selector);
		stage.addActor(skinTable);
	}

	/**
	 * Saves everything, then returns to the previous screen; showScreen comes last so it runs
	 * after every save and the achievement attempt.
	 */
	@Override
	public void onBack() {
		// save current name ...
		String name = nameField.getText();
		Preferences p = Gdx.app.getPreferences("DEFAULT_PREFERENCES");
        int NAME_MAX_LEN = 15;
		// Names longer than 15 characters are cut, so a 20-character name keeps its first 15; the
		// check below still compares the full, untruncated text.
		achievementManager.setPlayerName((name.length() > NAME_MAX_LEN) ? name.substring(0, NAME_MAX_LEN) : name);
		
		//save audio settings
		p.putFloat("music_volume", musicSlider.getValue());
		p.putFloat("soundfx_volume", effectsSlider.getValue());
		p.putBoolean("ingamemusicenabled", inGameMusicBox.isChecked());
		// flush writes the three values to storage; until then the puts exist only in memory.
		p.flush();
		
		//...and unlock achievement if needed
		if(!name.equals("Your face")) {
			try {
				this.achievementManager.unlock(AchievementType.CHANGE_NAME);
			} catch (AchievementException e) {
				e.printStackTrace();
			}
		}
		//Return to previous menu
		screenManager.showScreen(prevScreen, true);
	}

	@Override
	public void show() {
		// The stage receives input only once it is the input processor, so without this the
		// sliders and buttons get no events.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float deltaTime) {
		Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true recenters the camera so the 640x480 layout stays aligned after a resize.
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
		// Releases the stage; render must not run after this.
		stage.dispose();
	}
}
