/*
 * Window showing a scrollable table of text above an OK button that hides the window without
 * removing it. The table starts filled with placeholder text areas, and setText replaces them with
 * one left-aligned label per line.
 */
package com.zenvorix.valhalla.graphics.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class TextWindow extends Window
{
    private final Table content;
    private final TextArea textArea;
    private final TextButton okButton;

    public TextWindow(final String s, final Skin skin) {
        super(s, skin);
        this.content = new Table();
        final ScrollPane scrollPane = new ScrollPane(this.content);
        (this.okButton = new TextButton("OK", skin)).addListener(new ClickListener() {
            @Override
            public final void clicked(final InputEvent inputEvent, final float x, final float y) {
                super.clicked(inputEvent, x, y);
                TextWindow.this.setVisible(false);
            }
        });
        final Table group = new Table();
        group.add(scrollPane).fill().expand();
        this.add(group);
        // The textArea field keeps this area even after setText removes it from the table.
        this.textArea = new TextArea("This is the default text", skin);
        this.content.add(this.textArea).row();
        // Together with the default area, the table starts with 51 text areas until setText is
        // called.
        for (int i = 0; i < 50; ++i) {
            this.content.add(new TextArea("this is text", skin)).row();
        }
        group.row();
        group.add(this.okButton);
    }

    public final void setText(final String s) {
        // Clearing first makes each call replace the earlier rows instead of appending to them.
        this.content.clearChildren();
        // split drops trailing empty strings, so "a\nb\n" gives two labels while "a\n\nb" gives
        // three, one of them empty; a null argument throws.
        for (final String text : s.split("\n")) {
            // In libGDX, align value 8 is Align.left.
            this.content.add(new Label(text, this.getSkin())).align(8).row();
        }
    }
}
