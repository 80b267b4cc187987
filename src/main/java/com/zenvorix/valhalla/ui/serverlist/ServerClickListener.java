/*
 * A click listener that reports one fixed server address to a ServerSelectListener.
 */
package com.zenvorix.valhalla.ui.serverlist;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ServerClickListener extends ClickListener {
   private final String address;
   private final ServerSelectListener listener;

   public ServerClickListener(final String address, final ServerSelectListener listener) {
      this.address = address;
      this.listener = listener;
   }

   @Override
   public final void clicked(final InputEvent event, final float x, final float y) {
      // The click position is ignored; every click reports the same address.
      listener.onServerSelected(address);
   }
}
