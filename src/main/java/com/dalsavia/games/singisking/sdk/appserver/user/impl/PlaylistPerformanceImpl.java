package com.dalsavia.games.singisking.sdk.appserver.user.impl;

import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.user.PlaylistPerformance;

/**
 * Points always start at 0. Only mastery can be seeded through a constructor, and the playlist
 * stays null until setPlaylist is called.
 */
public class PlaylistPerformanceImpl implements PlaylistPerformance
{
    /** The playlist. */
    private Playlist playlist;

    /** The mastery. */
    private int mastery;

    /** The points. */
    private int points;

    /**
     * Instantiates a new playlist performance impl.
     */
    public PlaylistPerformanceImpl()
    {
        // With no argument, the playlist starts at mastery 0.
        mastery = 0;
    }

    /**
     * Instantiates a new playlist performance impl.
     * 
     * @param paramMastery
     *            the param mastery
     */
    public PlaylistPerformanceImpl(int paramMastery)
    {
        // Any value is accepted as given, including negative ones.
        mastery = paramMastery;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalsavia.games.singisking.sdk.appserver.user.PlaylistPerformance#setPlaylist
     * (com.dalsavia.games.singisking.sdk.appserver.entity.Playlist)
     */
    @Override
    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalsavia.games.singisking.sdk.appserver.user.PlaylistPerformance#getPlaylist
     * ()
     */
    @Override
    public Playlist getPlaylist()
    {
        return playlist;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalsavia.games.singisking.sdk.appserver.user.PlaylistPerformance#getMastery
     * ()
     */
    @Override
    public int getMastery()
    {
        return mastery;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalsavia.games.singisking.sdk.appserver.user.PlaylistPerformance#setMastery
     * (int)
     */
    @Override
    public void setMastery(int paramMastery)
    {
        this.mastery = paramMastery;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalsavia.games.singisking.sdk.appserver.user.PlaylistPerformance#getPoints
     * ()
     */
    @Override
    public int getPoints()
    {
        return points;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalsavia.games.singisking.sdk.appserver.user.PlaylistPerformance#addPoints
     * (int)
     */
    @Override
    public void addPoints(int incr)
    {

        // Points accumulate and a negative incr lowers the total. As with any int sum, going past
        // Integer.MAX_VALUE wraps around to negative.
        points += incr;

    }
}
