/*
 * Declares no fields, so it holds no data from a reply.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

public class RewardPlaylistResponse {
}
