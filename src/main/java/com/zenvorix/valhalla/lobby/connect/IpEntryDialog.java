/*
 * A dialog with a text field and Connect/Cancel buttons: Connect hands the typed text to the
 * AddressListener and closes the dialog, while Cancel only closes it.
 */
package com.zenvorix.valhalla.lobby.connect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class IpEntryDialog extends Dialog {

	private static final String LOG_TAG = "c";
	private TextField ipField;
	private TextButton connectButton;
	
	public IpEntryDialog(String title, Skin skin, final AddressListener connectCallback) {
		super(title, skin);
		
		ipField = new TextField("", skin);
		
		add(ipField).pad(10).row();
	
		connectButton = new TextButton("Connect", skin);
		
		connectButton.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// The text is read when the button is clicked, so whatever the field holds then,
				// including an empty string, goes to the callback unchanged.
				final String ip = ipField.getText();
				
				Gdx.app.debug(LOG_TAG, "ip: " + ip);
				
				super.clicked(event, x, y);
				connectCallback.connectTo(ip);
				
				hide();
				
			}
		});
		
		add(connectButton).pad(10);
		
		TextButton cancelButton = new TextButton("Cancel", getSkin());
		
		// Cancel only hides the dialog; the AddressListener is never called on this path.
		cancelButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
			}
		});
		
		add(cancelButton).pad(10).right();
	}
}
