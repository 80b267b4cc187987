/*
 * Keeps every input command it is given by adding it to the inherited pendingCommands collection.
 */
package com.zenvorix.valhalla.scenario;

import com.zenvorix.valhalla.input.sampling.InputCommand;
import com.zenvorix.valhalla.world.client.InputCommandBuffer;
import com.zenvorix.valhalla.world.client.LocalIdProvider;

/*
 * Input command buffer that queues every InputCommand it receives.
 */
public final class CommandRecorder extends InputCommandBuffer {

  public CommandRecorder(LocalIdProvider player) {
    super(player);
  }

  @Override
  public void addCommand(InputCommand inputCommand) {
    // Each command is added as given; this override does no other work with it.
    pendingCommands.add(inputCommand);
  }
}
