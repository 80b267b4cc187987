/*
 * Collects input commands per connection id, appending each batch to that connection's list and
 * creating the list on the first batch. An empty batch still creates the entry.
 * CopyOnWriteArrayList lets readers iterate a fixed snapshot while new commands are appended.
 */
package com.zenvorix.valhalla.network.server;

import com.zenvorix.valhalla.input.sampling.InputCommand;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandBuffer {
	
	// input commands per connection id
	public final ConcurrentHashMap<Integer, CopyOnWriteArrayList<InputCommand>> commandsByPlayer = new ConcurrentHashMap<Integer, CopyOnWriteArrayList<InputCommand>>();

	public void addCommands(final int connectionId, final List<InputCommand> list) {
		CopyOnWriteArrayList<InputCommand> commandsFromConnection = commandsByPlayer.get(connectionId);
		if (commandsFromConnection == null) {
			commandsFromConnection = new CopyOnWriteArrayList<InputCommand>();
			commandsByPlayer.put(connectionId, commandsFromConnection);
		}
		commandsFromConnection.addAll(list);
	}

}
