/*
 * PlayerGame subclass that declares no members of its own, so it keeps PlayerGame's behavior
 * unchanged.
 */
package com.dalsavia.games.singisking;

public class SinglePlayerGame extends PlayerGame {
}
