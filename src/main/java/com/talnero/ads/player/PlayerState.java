package com.talnero.ads.player;

public enum PlayerState {
    IDLE, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, RELEASED, BUFFERING_START
}
