package com.zenvorix.valhalla.world.client;

import com.zenvorix.valhalla.input.sampling.InputCommand;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Buffered input commands for a fighter.
 */
public class InputCommandBuffer
{
	private static final String TAG = "d";

	/**
	 * Provider for the local player id.
	 */
	final LocalIdProvider idProvider;

	/**
	 * Input commands added to the buffer.
	 */
	protected final CopyOnWriteArrayList<InputCommand> pendingCommands;

	/**
	 * Input commands added to the buffer, replayed during prediction.
	 */
	public final CopyOnWriteArrayList<InputCommand> sentCommands;

	public int commandCount = 0;

	public InputCommandBuffer(LocalIdProvider idProvider)
	{
		this.idProvider = idProvider;
		pendingCommands = new CopyOnWriteArrayList<>();
		sentCommands = new CopyOnWriteArrayList<>();
	}

	/**
	 * Adds a new command to the buffer.
	 *
	 * @param command the command to be added.
	 */
	public void addCommand(InputCommand command)
	{
		// Each command goes into both lists, so consuming one list does not lose it from the
		// other. Copy-on-write lets other threads iterate without locking.
		pendingCommands.add(command);

		sentCommands.add(command);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final CopyOnWriteArrayList<InputCommand> getPendingCommands()
	{
		return pendingCommands;
	}
}
