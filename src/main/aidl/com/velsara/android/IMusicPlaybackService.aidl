package com.velsara.android;

interface IMusicPlaybackService {
    void open(in long[] list, int position);
    void enqueue(in long[] list, boolean next);
    long[] getQueue();
    int getQueuePosition();
    void setQueuePosition(int index, boolean notifyPager);
    void moveQueueItem(int from, int to);
    int removeTracks(int first, int last);
    void notifyQueueChanged();
    boolean isPlaying();
    void play();
    void pause(boolean fade);
    void prev();
    void next();
    long duration();
    long position();
    void seek(long pos);
    int getShuffleMode();
    void setShuffleMode(int shuffleMode);
    int getRepeatMode();
    void setRepeatMode(int repeatMode);
    String getTrackName();
    String getArtistName();
    String getAlbumName();
    long getAlbumId();
    long getArtistId();
    long getAudioId();
    long getCurrentTrackId();
    boolean isFavorite(long audioId);
    boolean isFavourite(long audioId);
    void toggleFavorite();
    void setSleepTimer(int minutes);
    boolean isSleepTimerActive();
    void setVolume(float left, float right);
    void updateShakeListener();
    void updateProximityListener();
}
