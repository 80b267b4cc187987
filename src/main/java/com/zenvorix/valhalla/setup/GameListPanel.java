/*
 * Shows a game-mode dropdown above a vertically scrolling list of map items. Choosing a mode
 * rebuilds the list from every known map that supports that mode, and each item carries a rating
 * looked up by the map's content hash, the mode and the ranked flag. Items report clicks through
 * onSelected, which keeps a single selected item and asks the host to show its description.
 */
package com.zenvorix.valhalla.setup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zenvorix.valhalla.game.GameMode;
import com.zenvorix.valhalla.game.map.GameMap;
import com.zenvorix.valhalla.game.map.MapManager;
import com.zenvorix.valhalla.screens.SkinHolder;
import com.zenvorix.valhalla.sprites.SpriteLibrary;
import com.zenvorix.valhalla.world.client.RecordRanker;

import java.util.ArrayList;
import java.util.List;

public final class GameListPanel extends Table implements SelectionListener {
	private final MapManager mapManager;
	private final RecordRanker recordRanker;
    private final SpriteLibrary spriteLibrary;
	private final SkinHolder skinHolder;
    private final SelectBox<GameMode> modeBox;
    private final GameListHost host;
	Table entryTable;
    ScrollPane scrollPane;
    /**
     * Current selection, or null; it is reset to null whenever the list is rebuilt.
     */
    public MapListItem selected;

	public GameListPanel(final GameListHost host_,
                         GameMode[] availableModes, MapManager mapManager, RecordRanker recordRanker,
                         SpriteLibrary spriteLibrary, SkinHolder skinHolder,
                         final boolean ranked) {
		this.mapManager = mapManager;
		this.recordRanker = recordRanker;
        this.spriteLibrary = spriteLibrary;
        this.skinHolder = skinHolder;
		this.modeBox = new SelectBox<GameMode>(skinHolder.skin);
		modeBox.setItems(availableModes);
        // Every mode change rebuilds the list, using the ranked flag fixed at construction.
        modeBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SelectBox<GameMode> box = (SelectBox<GameMode>) actor;
                populateList(box.getSelected(), ranked);
            }
        });
		
		padTop(5);
		padRight(5);
		add(modeBox).right().row();
		this.host = host_;

        // create table for all selectable items
        this.entryTable = new Table();
        entryTable.padTop(5);
        entryTable.align(Align.top);

        // create scroll pane for the map selection list
        this.scrollPane = new ScrollPane(entryTable);
        // Horizontal scrolling is off and vertical is on, so a long list scrolls only up and down.
        this.scrollPane.setScrollingDisabled(true, false);

		add(scrollPane).fill().expand();
		
		// Runs last, after host and entryTable are set, because populateList needs both if this
		// raises a change event.
		modeBox.setSelectedIndex(0);
	}
	
	public void populateList(GameMode mode, boolean ranked) {
		List<GameMap> maps = mapManager.maps;
        List<GameMap> selectedMaps = new ArrayList<>();

        // Example: if map A supports RACE and ADVENTURE and map B supports only DEATHMATCH,
        // choosing RACE keeps only A.
        for(GameMap map : maps) {// filter maps by current game mode
            for (GameMode modes : map.gameModes) { // a single map may support multiple game modes
                if (modes.equals(mode)) {
                    selectedMaps.add(map);
                    // The break keeps a map from being added twice if it lists the same mode more
                    // than once.
                    break;
                }
            }
        }

		// The host is told before the old items are disposed and the new ones are built.
		host.refreshList();
		clearEntries();
		// The old items are gone, so nothing stays selected.
		selected = null;
		addEntries(selectedMaps, recordRanker, skinHolder, spriteLibrary, ranked, mode);
	}
	
	
	private void addEntries(List<GameMap> selectedMaps, RecordRanker ranker, SkinHolder skinHolder,
							SpriteLibrary spriteLibrary, boolean ranked, GameMode mode) {

		for (GameMap map: selectedMaps) {
            String hash = map.contentHash;
            int rating = ranker.getRating(hash, mode, ranked);
			final MapListItem item = new MapListItem(map,
                                                     skinHolder.skin, this, spriteLibrary, rating);
			// Each item gets its own row, spaced by 5 and stretched to the table width.
			entryTable.add(item).space(5.0F).fillX().expandX().row();
		}
	}

    /**
     * Fires the click listeners registered on the given item.
     */
    static void fireClickListeners(MapListItem item) {
        // Calls clicked directly instead of dispatching an input event, passing a null event and
        // zero coordinates, so the listeners reached this way must not rely on either.
        Array<EventListener> listeners = item.getListeners();

        for(int i = 0; i < listeners.size; ++i) {
            if (listeners.get(i) instanceof ClickListener) {
                ((ClickListener)listeners.get(i)).clicked(null, 0f, 0f);
            }
        }
    }

    /**
     * Only the previous item's pulsing flag is cleared here; the new item is stored and its map
     * name is passed to the host.
     */
    public void onSelected(MapListItem item) {
        if(this.selected != null) // deselect previous selection
            this.selected.pulsing = false;

        this.selected = item;
        host.showDescription(item.mapName);
    }

	public void clearEntries() {
		// Each map item gets dispose before clearChildren detaches it, while any other actor is
		// only removed.
		for(Actor a: entryTable.getChildren()) {
			if(a instanceof MapListItem) {
				MapListItem i = (MapListItem)a;
				i.dispose();
			}
		}
		entryTable.clearChildren();
	}
	
	
	public GameMode getSelectedMode() {
		return modeBox.getSelected();
	}
}
