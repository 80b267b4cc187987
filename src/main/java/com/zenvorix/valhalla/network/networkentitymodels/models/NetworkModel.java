package com.zenvorix.valhalla.network.networkentitymodels.models;

/**
 * Marker interface for network model classes
 */
public interface NetworkModel {
}
