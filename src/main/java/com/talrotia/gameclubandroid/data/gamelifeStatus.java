package com.talrotia.gameclubandroid.data;

/**
 * _new: a play that request_bonus has just granted; _old: an unfinished play resumed from the history.
 */
public enum gamelifeStatus {
    _new,
    _old
}
