/*
 * Exposes the CommandBuffer that incoming per-connection input commands are collected into.
 */
package com.zenvorix.valhalla.network.server;

public interface CommandBufferHolder {

	public CommandBuffer getCommandBuffer();
}
