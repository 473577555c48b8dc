/*
 * One callback, given the id of the note part that was tapped.
 */
package com.obdera.construcation.education.player;

/**
 * A tap on a part of the lecture notes (Paper's page script): play from that part's time node.
 */
public interface SyncListener {

	void seekToNode(String nodeId);
}
